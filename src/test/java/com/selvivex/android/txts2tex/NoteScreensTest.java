/*
 * Robolectric tests that drive the note screens of notebook "Work", whose title "Intro" every test
 * starts with. The screens covered are the first title page of MainActivity, ItemAdd, ItemEdit,
 * the checked-list screens and ListTabsToMoveItem. Each test seeds records through ItemRecords,
 * launches a screen with intent extras and acts on views and dialogs through Host. It then reads
 * the results back in three places: stored keys through Host.items, fields through
 * ItemProvider.ItemLookup, and alarm counts through the AlarmManager shadow. Note keys take the
 * form notebook|title|name, and notes seeded under "hDdN|Work" come back with that prefix in front
 * of the whole key.
 */
package com.selvivex.android.txts2tex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.tex.ReminderItem;
import app.tex.ReminderUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The note screens. */
@RunWith(RobolectricTestRunner.class)
public class NoteScreensTest {

    /**
     * Set fresh by Host.setUp before every test, so no records or alarms carry over between tests.
     */
    private Application app;
    /**
     * Finds a stored note by its full key, for example "Work|Intro|a", and exposes its text, date,
     * creation time, status and extension.
     */
    private ItemProvider.ItemLookup lookup;

    @Before
    public void setUp() throws Exception {
        // Notebook and title must exist before any note is stored under them; the other helpers
        // all assume "Work" and "Intro".
        app = Host.setUp();
        lookup = new ItemProvider.ItemLookup(app);
        ItemRecords.addItem(app, "Work");
        ItemRecords.addCategoryItem(app, "Work", "Intro");
    }

    /**
     * Every note seeded here gets the ".txt" extension; a null date with status 0 gives a note
     * with no reminder.
     */
    private void note(String title, String name, String text, String date, long created, int status) {
        ItemRecords.addReminder(app, "Work", title, name, text, date, created, status, ".txt");
    }

    /** Stores the note with its date and status and schedules its reminder. */
    private void noteWithReminder(String name, long created) {
        // Status 1 is stored with the date, which matches a note whose reminder is still pending.
        note("Intro", name, "text", "2030-01-01 10:00", created, 1);
        // Scheduling happens after storing, so each call adds exactly one alarm to what alarms()
        // counts.
        ReminderUtils.scheduleReminder(app, "2030-01-01 10:00", created, "Work", "Intro", name);
    }

    private int alarms() {
        // Counts alarms the shadow still holds, so tests can check whether a screen cancelled or
        // kept a reminder.
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size();
    }

    private RecyclerView notesOfFirstTitle() {
        // Opens MainActivity on notebook "Work" through extra "pKW2".
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("pKW2", "Work")).setup().get();
        // The idle lets the pager lay out its first page before that page is searched.
        Host.idle(100);
        ViewPager pager = main.findViewById(R.id.pager);
        // Takes the first RecyclerView under the pager's first child; with only "Intro" present
        // that page lists Intro's notes.
        return Host.findAll(pager.getChildAt(0), RecyclerView.class).get(0);
    }

    private static String text(RecyclerView list, int row) {
        // The row must already be laid out, since findViewByPosition gives null for a position
        // with no view; the row's first TextView holds the note name.
        return Host.findAll(list.getLayoutManager().findViewByPosition(row), TextView.class).get(0).getText().toString();
    }

    private ActivityController<ItemAdd> itemAddScreen(String note, String ext) {
        // The extras are "pKW0" for the title, "pKW1" for the note name (empty for a new note),
        // "pKW2" for the notebook and "pNOTE_EXT" for the extension; the controller is returned so
        // a test can drive the lifecycle.
        return Robolectric.buildActivity(ItemAdd.class, new Intent(app, ItemAdd.class).putExtra("pKW0", "Intro")
                .putExtra("pKW1", note).putExtra("pKW2", "Work").putExtra("pNOTE_EXT", ext)).setup();
    }

    private ItemAdd itemAdd(String note, String ext) {
        return itemAddScreen(note, ext).get();
    }

    private <T extends android.app.Activity> T checkList(Class<T> type, String listKey, String... names) {
        // Names go in under listKey in the given order, and row indexes in the tests follow that
        // order, so row 1 of ("a", "b") is b.
        T screen = Robolectric.buildActivity(type, new Intent(app, type).putExtra("pKW2", "Work").putExtra("pKW0", "Intro")
                .putStringArrayListExtra(listKey, new ArrayList<>(Arrays.asList(names)))).setup().get();
        // The idle gives the list time to bind its rows before check() reaches them.
        Host.idle(100);
        return screen;
    }

    private static void check(android.app.Activity screen, int row) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Clicks the first CheckBox in the row of R.id.recycler_view; the row must be on screen.
        Host.findAll(list.getLayoutManager().findViewByPosition(row), CheckBox.class).get(0).performClick();
    }

    @Test
    public void tab1ListsNotesAndOpensThemForEditingOrMoving() {
        note("Intro", "a", "x", null, 1L, 0);
        note("Intro", "b", "y", null, 2L, 0);
        RecyclerView list = notesOfFirstTitle();

        // Rows follow insertion order, so a, created first, is row 0.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("a", text(list, 0));
        ((View) list.getParent()).findViewById(R.id.floatingButtonIte).performClick();
        // The positive button of the dialog raised by the add button leads to ItemAdd for a ".tex"
        // note in the current title.
        Host.click(DialogInterface.BUTTON_POSITIVE);
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(ItemAdd.class.getName(), add.getComponent().getClassName());
        assertEquals(".tex", add.getStringExtra("pNOTE_EXT"));
        assertEquals("Intro", add.getStringExtra("pKW0"));

        // A plain touch on row 1 opens b for editing, while a long click on row 0's name opens
        // ListTabsToMoveItem for a.
        Host.touch(list, 1, false);
        assertEquals("b", shadowOf(app).getNextStartedActivity().getStringExtra("pKW1"));
        Host.findAll(list.getLayoutManager().findViewByPosition(0), TextView.class).get(0).performLongClick();
        Intent move = shadowOf(app).getNextStartedActivity();
        assertEquals(ListTabsToMoveItem.class.getName(), move.getComponent().getClassName());
        assertEquals("a", move.getStringExtra("pKW1"));
    }

    @Test
    public void tab1SwipeHidesANoteAndUndoBringsItBack() {
        note("Intro", "a", "x", null, 1L, 0);
        note("Intro", "b", "y", null, 2L, 0);
        RecyclerView list = notesOfFirstTitle();

        // The swipe keeps a stored but rewrites its key with the "hDdN|" prefix, keeps its place
        // in the order and takes it off the list.
        Host.swipe(list, 0);
        assertEquals(Arrays.asList("hDdN|Work|Intro|a", "Work|Intro|b"), Host.items(app, 1));
        assertEquals(1, list.getAdapter().getItemCount());

        // The undo action is found by its text compared ignoring case, anywhere under the list's
        // root view.
        View undo = Host.findAll(list.getRootView(), TextView.class).stream()
                .filter(v -> app.getString(R.string.hiding_undo).equalsIgnoreCase(v.getText().toString())).findFirst().get();
        undo.performClick();
        assertEquals(Arrays.asList("Work|Intro|a", "Work|Intro|b"), Host.items(app, 1));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void tab1DragKeepsEachNotesFieldsInTheNewOrder() {
        // The two notes differ in text, date, creation time and status, so any field left behind
        // by the drag would show up in the assertions.
        note("Intro", "a", "text a", "2030-01-01 10:00", 11L, 1);
        note("Intro", "b", "text b", null, 12L, 2);
        RecyclerView list = notesOfFirstTitle();

        // Drags row 0 by its R.id.imageView handle to position 1, which swaps a and b.
        Host.drag(list, 0, R.id.imageView, 1);

        // Only the order changes; each key keeps all of its own fields.
        assertEquals(Arrays.asList("Work|Intro|b", "Work|Intro|a"), Host.items(app, 1));
        ReminderItem a = lookup.getItemByName("Work|Intro|a");
        assertEquals("text a", a.getNote());
        assertEquals("2030-01-01 10:00", a.getRemDate());
        assertEquals(11L, a.getCreaDate());
        assertEquals(1, a.getRemStatus());
        assertEquals(2, lookup.getItemByName("Work|Intro|b").getRemStatus());
        assertEquals("b", text(list, 0));
    }

    @Test
    public void tab1RefusesANoteBeyondTwenty() {
        // Intro ends up holding twenty notes: nineteen numbered ones and one literally named
        // "hDdN".
        for (int i = 0; i < 19; i++) note("Intro", "n" + i, "", null, i, 0);
        note("Intro", "hDdN", "", null, 99L, 0);
        // A further note is stored under "hDdN|Work" beside the twenty.
        ItemRecords.addReminder(app, "hDdN|Work", "Intro", "h", "", null, 100L, 0, ".txt");
        RecyclerView list = notesOfFirstTitle();

        ((View) list.getParent()).findViewById(R.id.floatingButtonIte).performClick();

        // With that count reached, the add button shows the ite_max_num dialog instead of starting
        // ItemAdd.
        assertEquals(app.getString(R.string.ite_max_num), Host.dialogTitle());
    }

    @Test
    public void itemAddSavesANewNoteOnBack() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // spKW2 is set beforehand so the test can prove the pause and resume leave it alone.
        prefs.edit().putString("spKW2", "Work").commit();
        ActivityController<ItemAdd> controller = itemAddScreen("", ".txt");
        ItemAdd add = controller.get();
        ((EditText) add.findViewById(R.id.add_item)).setText("plan");
        ((EditText) add.findViewById(R.id.item_note)).setText("some text");
        // A pause keeps the drafts; the resume takes them back and leaves other settings.
        controller.pause().resume();
        assertEquals("Work", prefs.getString("spKW2", null));
        // After resume, the draft key shNTEXT no longer exists.
        assertFalse(prefs.contains("shNTEXT"));

        // Back saves without any dialog: the key comes from the add_item text and the extension
        // from "pNOTE_EXT", with no date.
        add.onBackPressed();

        ReminderItem saved = lookup.getItemByName("Work|Intro|plan");
        assertEquals("some text", saved.getNote());
        assertEquals(".txt", saved.getNoteExt());
        assertEquals(null, saved.getRemDate());
        assertTrue(add.isFinishing());
        // On finishing, the screen starts an activity that carries the notebook back in "pKW2".
        assertEquals("Work", shadowOf(app).getNextStartedActivity().getStringExtra("pKW2"));

        add = itemAdd("", ".tex");
        add.onBackPressed();
        // An empty name is replaced by a timestamp such as "2030-01-01 10:00:00"; the note is the
        // second stored one, so it sits at index 1 after plan.
        assertTrue(Host.items(app, 1).get(1).matches("Work\\|Intro\\|\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void itemAddRenamesAStoredNoteThroughTheDialog() {
        // Created at 5, which lets the test check that the rename keeps the creation time.
        note("Intro", "plan", "old", null, 5L, 0);
        ItemAdd add = itemAdd("plan", ".txt");
        // Opening an existing note fills item_note with its stored text.
        assertEquals("old", ((EditText) add.findViewById(R.id.item_note)).getText().toString());
        ((EditText) add.findViewById(R.id.add_item)).setText("plan2");
        ((EditText) add.findViewById(R.id.item_note)).setText("new");

        shadowOf(add).clickMenuItem(R.id.menu_save);
        // The save menu asks for confirmation, and the positive button performs the rename.
        Host.click(DialogInterface.BUTTON_POSITIVE);

        // The old key plan is gone rather than copied, so exactly one note remains.
        assertEquals(Arrays.asList("Work|Intro|plan2"), Host.items(app, 1));
        assertEquals("new", lookup.getItemByName("Work|Intro|plan2").getNote());
        assertEquals(5L, lookup.getItemByName("Work|Intro|plan2").getCreaDate());

        // Only the note changes, under the same title and date: the reminder stays scheduled.
        noteWithReminder("plan3", 6L);
        // Only the text of plan3 is edited; its name and date stay as stored.
        add = itemAdd("plan3", ".txt");
        ((EditText) add.findViewById(R.id.item_note)).setText("new");
        shadowOf(add).clickMenuItem(R.id.menu_save);
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("new", lookup.getItemByName("Work|Intro|plan3").getNote());
        // The single alarm from noteWithReminder survives the save.
        assertEquals(1, alarms());
    }

    @Test
    public void itemAddColoursLatexKeywords() {
        ItemAdd add = itemAdd("", ".tex");
        EditText note = add.findViewById(R.id.item_note);
        // The first line is a LaTeX comment that itself contains \section; the second line starts
        // with the keyword.
        note.setText("% \\section\n\\section{A} plain");

        // The comment is blue, and the keyword is coloured on the line after it, not inside it.
        ForegroundColorSpan[] spans = note.getText().getSpans(0, note.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(Color.parseColor("#0000FF"), spans[0].getForegroundColor());
        assertEquals(Color.parseColor("#E42217"), spans[1].getForegroundColor());
        // "% \\section\n" is 11 characters, so the red span starts at offset 11.
        assertEquals("% \\section\n".length(), note.getText().getSpanStart(spans[1]));
        // The span ends at 11 + 8 = 19, so it covers "\section" but not "{A}" or "plain".
        assertEquals("% \\section\n\\section".length(), note.getText().getSpanEnd(spans[1]));
    }

    @Test
    public void itemAddClearsAReminderDate() {
        note("Intro", "plan", "text", "2030-01-01 10:00", 5L, 1);
        ItemAdd add = itemAdd("plan", ".txt");
        TextView date = add.findViewById(R.id.date_time_view);
        // The stored reminder date shows in date_time_view when the screen opens.
        assertEquals("2030-01-01 10:00", date.getText().toString());

        date.performClick();
        // The positive button of the dialog raised by the date view clears the date; the view then
        // shows no_time_picked.
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.no_time_picked), date.getText().toString());
        add.onBackPressed();
        // Back on a note whose date changed asks first, and the positive button saves.
        Host.click(DialogInterface.BUTTON_POSITIVE);

        ReminderItem saved = lookup.getItemByName("Work|Intro|plan");
        assertEquals(null, saved.getRemDate());
        // Clearing the date also resets the status from 1 to 0.
        assertEquals(0, saved.getRemStatus());

        // Cleared and renamed to a free title: the old reminder is cancelled as well.
        noteWithReminder("plan3", 6L);
        add = itemAdd("plan3", ".txt");
        add.findViewById(R.id.date_time_view).performClick();
        Host.click(DialogInterface.BUTTON_POSITIVE);
        ((EditText) add.findViewById(R.id.add_item)).setText("plan4");
        add.onBackPressed();
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(null, lookup.getItemByName("Work|Intro|plan4").getRemDate());
        // The alarm scheduled for plan3 is cancelled along with the cleared date.
        assertEquals(0, alarms());
    }

    @Test
    public void itemEditRenamesAndDeletesANote() {
        note("Intro", "a", "text", null, 5L, 0);
        // A note named c is stored under "hDdN|Work", ready for the rename clash later in the
        // test.
        ItemRecords.addReminder(app, "hDdN|Work", "Intro", "c", "hidden", null, 6L, 0, ".txt");
        // ItemEdit also takes "pmPage" and "pmpos", both 0 here; the same Intent is reused and
        // only "pKW1" changes in later steps.
        Intent edit = new Intent(app, ItemEdit.class).putExtra("pKW0", "Intro").putExtra("pKW1", "a")
                .putExtra("pKW2", "Work").putExtra("pmPage", 0).putExtra("pmpos", 0);
        ItemEdit screen = Robolectric.buildActivity(ItemEdit.class, edit).setup().get();
        EditText name = screen.findViewById(R.id.curr_item);
        // The name field is given focus before its text changes, matching how a user would edit
        // it.
        shadowOf(screen).setCurrentFocus(name);
        name.setText("b");
        ((EditText) screen.findViewById(R.id.item_note)).setText("changed");

        // The date view is clicked, but none of its dialog buttons is pressed.
        screen.findViewById(R.id.date_time_view).performClick();
        // Back saves the new name and text at once, with no dialog; b stays ahead of the "hDdN"
        // key in the order.
        screen.onBackPressed();
        assertEquals(Arrays.asList("Work|Intro|b", "hDdN|Work|Intro|c"), Host.items(app, 1));
        assertEquals("changed", lookup.getItemByName("Work|Intro|b").getNote());
        assertTrue(screen.isFinishing());

        // Onto a hidden note's name: OK restores it with the edited text.
        screen = Robolectric.buildActivity(ItemEdit.class, edit.putExtra("pKW1", "b")).setup().get();
        name = screen.findViewById(R.id.curr_item);
        shadowOf(screen).setCurrentFocus(name);
        name.setText("c");
        // Renaming b onto c, a name already held under the "hDdN" prefix, raises a dialog before
        // anything is saved.
        screen.onBackPressed();
        Host.click(DialogInterface.BUTTON_POSITIVE);
        // OK leaves a single visible c carrying b's edited text, and the "hDdN" key is gone.
        assertEquals(Arrays.asList("Work|Intro|c"), Host.items(app, 1));
        assertEquals("changed", lookup.getItemByName("Work|Intro|c").getNote());

        screen = Robolectric.buildActivity(ItemEdit.class, edit.putExtra("pKW1", "c")).setup().get();
        // The delete menu asks for confirmation, and the positive button removes the note.
        shadowOf(screen).clickMenuItem(R.id.menu_delete);
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Host.items(app, 1).size());
    }

    @Test
    public void listItemCurrentTabDeletesTheCheckedNotes() {
        note("Intro", "a", "", null, 1L, 0);
        note("Intro", "b", "", null, 2L, 0);
        ListItemCurrentTab screen = checkList(ListItemCurrentTab.class, "plistKW1", "a", "b");

        screen.findViewById(R.id.btn_delete_sel_item).performClick();
        // Deleting with nothing checked shows no_item_sel and leaves every note in place.
        assertTrue(Host.shows(screen, app.getString(R.string.no_item_sel)));
        check(screen, 1);
        screen.findViewById(R.id.btn_delete_sel_item).performClick();
        Host.click(DialogInterface.BUTTON_POSITIVE);

        // Row 1 is b, so only a remains.
        assertEquals(Arrays.asList("Work|Intro|a"), Host.items(app, 1));
    }

    @Test
    public void listHiddenItemCurrentTabRestoresTheCheckedNotes() {
        ItemRecords.addReminder(app, "hDdN|Work", "Intro", "a", "", null, 1L, 0, ".txt");
        ItemRecords.addReminder(app, "hDdN|Work", "Intro", "b", "", null, 2L, 0, ".txt");
        ListHiddenItemCurrentTab screen = checkList(ListHiddenItemCurrentTab.class, "plistHiddenKW1", "a", "b");

        // Row 0 is a, so only a loses its "hDdN" prefix; b stays under it.
        check(screen, 0);
        screen.findViewById(R.id.btn_rest_sel_item).performClick();
        Host.click(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("Work|Intro|a", "hDdN|Work|Intro|b"), Host.items(app, 1));
    }

    /**
     * Titles Intro, Ideas and En_, note a in Intro, with a done reminder, and in En_; moves
     * Intro's a to the titles checked by row and waits for the dialog on the name En_ already
     * holds.
     */
    private void moveNoteOfIntroTo(int... rows) throws Exception {
        // The titles are added in the order Intro, Ideas, En_, which fixes rows 0, 1 and 2 of the
        // move screen.
        ItemRecords.addCategoryItem(app, "Work", "Ideas");
        ItemRecords.addCategoryItem(app, "Work", "En_");
        // Status 2 with a date is the done reminder the test for the neutral button relies on.
        note("Intro", "a", "source", "2030-01-01 10:00", 1L, 2);
        // En_ already holds a note named a, so moving there clashes.
        note("En_", "a", "old", null, 2L, 0);
        Intent move = new Intent(app, ListTabsToMoveItem.class).putExtra("pKW0", "Intro").putExtra("pKW1", "a")
                .putExtra("pKW2", "Work");
        ListTabsToMoveItem screen = Robolectric.buildActivity(ListTabsToMoveItem.class, move).setup().get();
        // The idle lets the title list bind before rows are checked.
        Host.idle(100);
        for (int row : rows) check(screen, row);
        screen.findViewById(R.id.btn_move_sel_item).performClick();
        // The positive button confirms the move of a to the checked titles.
        Host.click(DialogInterface.BUTTON_POSITIVE);
        // A progress dialog shows while the move runs.
        Host.await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && Host.dialogTitle().contains(app.getString(R.string.item_ins_tab)));
    }

    @Test
    public void listTabsToMoveItemCopiesANoteAndOffersToReplaceATakenName() throws Exception {
        // End shares a prefix with En_ and holds its own a, to catch a replacement that matches
        // more than the exact title.
        note("End", "a", "other", null, 3L, 0);
        // Rows 1 and 2 are Ideas and En_.
        moveNoteOfIntroTo(1, 2);
        // The clash dialog names the note, then item_ins_tab, then the title that already holds
        // it.
        assertEquals("a " + app.getString(R.string.item_ins_tab) + " En_", Host.dialogTitle());
        // The copy into Ideas is already stored while the clash dialog waits.
        assertEquals("source", lookup.getItemByName("Work|Ideas|a").getNote());

        // The positive button replaces En_'s a with the source text and removes a from Intro.
        Host.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("source", lookup.getItemByName("Work|En_|a").getNote());
        assertFalse(Host.items(app, 1).contains("Work|Intro|a"));
        // Only the exact name is replaced; "_" matches no other title.
        assertEquals("other", lookup.getItemByName("Work|End|a").getNote());
    }

    @Test
    public void listTabsToMoveItemDiscardKeepsTheNoteWhereItWas() throws Exception {
        moveNoteOfIntroTo(2);
        // The neutral button keeps both notes as they were.
        Host.click(DialogInterface.BUTTON_NEUTRAL);

        assertEquals("source", lookup.getItemByName("Work|Intro|a").getNote());
        assertEquals("old", lookup.getItemByName("Work|En_|a").getNote());
        // The restored note's reminder was done, so none is scheduled again.
        assertEquals(0, alarms());
    }
}
