/*
 * Mutable record of one reminder entry: its id, text, note, reminder date string, creation
 * timestamp, level, status and extra note, with a getter and setter for each field and a toString
 * for logging. It holds no logic or validation, and its setters store whatever they are given,
 * null included.
 */
package app.tex;

public class ReminderItem {
    private int itemId;
    private String item;
    private String note;
    private String remDate;
    /**
     * The creation time is held as a long number, while the reminder date is held as text.
     */
    private long creaDate;
    private String level;
    private int remStatus;
    private String noteExt;

    /**
     * Text fields start empty, but remDate and level start as null, so readers of those two fields
     * must check for null before using them as strings.
     */
    public ReminderItem() {
        itemId = 0;
        item = "";
        note = "";
        remDate = null;
        creaDate = 0;
        level = null;
        remStatus = 0;
        noteExt = "";
    }

    public long getCreaDate() {
        return creaDate;
    }

    public int getItemId() {
        return itemId;
    }

    public String getItem() {
        return item;
    }

    public String getLevel() {
        return level;
    }

    public String getNote() {
        return note;
    }

    public String getNoteExt() {
        return noteExt;
    }

    public String getRemDate() {
        return remDate;
    }

    public int getRemStatus() {
        return remStatus;
    }

    public void setCreaDate(long creaDate) {
        this.creaDate = creaDate;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNoteExt(String noteExt) {
        this.noteExt = noteExt;
    }

    public void setRemDate(String remDate) {
        this.remDate = remDate;
    }

    public void setRemStatus(int remStatus) {
        this.remStatus = remStatus;
    }

    @Override
    public String toString() {
        // The output is labelled MyItem, and the note and remdate entries are separated by a space
        // with no comma.
        return "MyItem [id=" + itemId + ", item=" + item + ", note=" + note + " remdate=" + remDate + ", creadate=" + creaDate + ", level=" + level + ", remstatus=" + remStatus + ", note_ext=" + noteExt + "]";
    }
}
