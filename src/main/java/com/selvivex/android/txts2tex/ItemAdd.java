/*
 * Edits one stored note item, either a new one, one named by the launching intent, or one a
 * reminder notification points to, and writes it back through the items content provider. Visible
 * rows are named keyword|category|title at level 1, and hidden rows carry an extra hDdN| prefix.
 * onCreate loads the row into the title, note and date views. The toolbar arrow, the back key and
 * the save menu each call readInputs and then saveNewItem or saveExistingItem, which choose
 * between a direct save and a confirmation dialog by checking existingNames and hasStoredItem.
 * Confirmed saves schedule, update or cancel the alarm through ReminderUtils, keyed by the row's
 * creation time, then finish and reopen MainActivity on currentPage; drafts live in shared
 * preferences between onPause and onResume.
 */
package com.selvivex.android.txts2tex;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selvivex.android.txts2tex.ItemProvider.ItemLookup;

import app.tex.InputFilters;
import app.tex.PrefsUtils;
import app.tex.ReminderItem;
import app.tex.ReminderUtils;
import app.tex.SyntaxHighlighter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ItemAdd extends AppCompatActivity {
    /**
     * The middle and first segments of every item name built here. They come from the pKW0 and
     * pKW2 extras or are parsed from the notification row. The update helpers read these fields
     * rather than parameters for the keyword and category.
     */
    private String category;
    private String keyword;
    /**
     * Title from the pKW1 extra, where an empty value means a new item. It stays null on the
     * hidden branch of the notification path, which onResume's null check allows for.
     */
    private String itemTitle;
    /**
     * Extension stored in the note_ext column. It selects the LaTeX watcher when it equals .tex
     * and forms the toolbar title.
     */
    private String itemNoteExt;
    private String savedContent;
    /**
     * Caps applied by the LengthFilters in initViews; pasted text longer than these is cut to the
     * limit.
     */
    private int titleMaxLength = 70;
    private int noteMaxLength = 10000;
    /**
     * Joins keyword, category and title in item names. Because | is a regex metacharacter, every
     * split here passes "\\|"; a bare | would split between every character.
     */
    static String separator = "|";
    /**
     * Values of the remstatus column: 1 goes with a scheduled alarm, defaultStatus (0) goes with a
     * null date, and 2 is stored when an item is opened from its notification or restored, and
     * makes the date show struck through.
     */
    private static int scheduledStatus = 1;
    private static int defaultStatus;
    static int hiddenStatus = 2;
    /**
     * Stays 0 until the LaTeX watcher has run its first full highlight; onCreate resets it.
     */
    int textInitialized;
    /**
     * Back does not call super. It runs the same save flow as the toolbar arrow and the menu, so
     * the screen closes only when a save path or dialog button calls finish; the empty-title
     * dialog for an existing item keeps it open.
     */
    @Override
    public void onBackPressed() {
        readInputs();
        // currentItem keeps an empty name until a load path or RestoreTask reads a stored row into
        // it, so an empty name routes to saveNewItem.
        if (!currentItem.getItem().equals("")) {
            saveExistingItem(keyword, category, currentItem, titleText, dateText, noteText, currentPage, itemNoteExt);
        } else {
            saveNewItem(keyword, category, titleText, dateText, noteText, currentPage, itemNoteExt);
        }
    }
    /**
     * Creation time in milliseconds. saveItemDirect writes it as creadate and uses it as the
     * reminder id, and loadExistingItem fills it when a stored row has none.
     */
    long creationTime;
    private void setCreationTime(long creationTimeA) {
        creationTime = creationTimeA;
    }
    private long getCreationTime() { return creationTime; }
    /**
     * Its text, copied by readInputs, picks the reminder branch of every save: the no_time_picked
     * string means no reminder.
     */
    TextView dateTimeView;
    // Progress dialog to use when restoring hidden item:
    ProgressDialog progressDialog;

    /**
     * Whitelist for noteCharFilter, which checks one char at a time with String.contains; tab and
     * newline are in it, so multi-line notes pass.
     */
    static String allowedChars = "\t\"\n\\  A\u00c0\u00c1\u00c2\u00c3\u00c4\u00c5\u00c6\u0100\u0102\u0104a\u00e0\u00e1\u00e2\u00e3\u00e4\u00e5\u00e6\u0101\u0103\u0105BbC\u00c7\u0106\u010cc\u00e7\u0107\u010dD\u010e\u0110d\u010f\u0111E\u00c8\u00c9\u00ca\u00cb\u0112\u0116\u0118\u011a\u0114e\u00e8\u00e9\u00ea\u00eb\u0113\u0117\u0119\u011b\u0115FfG\u0122\u011eg\u0123\u011fHhI\u00cc\u00cd\u00ce\u00cf\u012a\u012e\u0130i\u00ec\u00ed\u00ee\u00ef\u012b\u012f\u0131 JjK\u0136k\u0137L\u0141\u013d\u013b\u0139l\u013a\u013c\u013e\u0142MmN\u00d1\u0143\u0145\u0147n\u00f1\u0144\u0146\u0148O\u00d5\u00d4\u00d3\u00d2\u0152\u0150\u00d8\u00d6o\u00f5\u00f4\u00f3\u00f2\u00f6\u00f8\u0151\u0153 PpQqR\u0154\u0158r\u0155\u0159S\u00df\u00a7\u015a\u0160\u015es\u00df\u00a7\u015b\u0161\u015fT\u00de\u0164\u021a\u0162t\u00fe\u0165\u021b\u0163U\u00d9\u00da\u00db\u00dc\u016a\u016e\u0170\u0172u\u00f9\u00fa\u00fb\u00fc\u016b\u016f\u0171\u0173VvWwY\u00ddy\u00fdXxZ\u0179\u017b\u017dz\u017a\u017c\u017e1234567890!@#$/^&*()-':;,?.\u00f7+\u00d7=<>% ~_|{}[]`";

    /**
     * Visible titles in the current keyword and category, with the keyword|category| prefix
     * removed. loadExistingNames fills it and RestoreTask appends to it, and both save paths check
     * it for title collisions.
     */
    private ArrayList<String> existingNames = new ArrayList<String>();
    private ArrayList<String> pendingItems = new ArrayList<String>();
    /**
     * The activity itself, captured for the anonymous listeners and read by RestoreTask.
     */
    final Context context = this;
    String draftTitle = null, draftNote = null;
    /**
     * Inflates the layout and sets the input filters. It must run before any load method, since
     * those write into these views. Title input passes a 70-char cap, the filename filter and the
     * single-line filter in turn, and note input passes a 10000-char cap and noteCharFilter.
     */
    private void initViews() {
        setContentView(R.layout.add_item);
        titleEdit = findViewById(R.id.add_item);
        noteEdit = findViewById(R.id.item_note);
        titleEdit.setHint(getResources().getString(R.string.hintTxtItem));
        titleEdit.setHintTextColor(getResources().getColor(R.color.blue_grey));
        titleEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(titleMaxLength) , InputFilters.FILENAME_FILTER, InputFilters.SINGLE_LINE_FILTER});
        noteEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(noteMaxLength) , noteCharFilter });
        noteEdit.setHint(getResources().getString(R.string.hintTxtNote));
        dateTimeView = findViewById(R.id.date_time_view);
    }

    /**
     * The title reads noteExt + " File:", for example ".tex File:". The listener captures noteExt
     * at setup time and passes it to the save methods in place of itemNoteExt.
     */
    private void setupToolbar(final String noteExt){
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle(noteExt + " File:");
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Back navigation - save the item:

                readInputs();
                if (!currentItem.getItem().equals("")) {
                    saveExistingItem(keyword, category, currentItem, titleText, dateText, noteText, currentPage, noteExt);
                } else {
                    saveNewItem(keyword, category, titleText, dateText, noteText, currentPage, noteExt);
                }
            }
        });
    }

    private void loadExistingItem() {
        // The page index is only passed on to returnToMain when the editor closes.
        currentPage = getIntent().getIntExtra("pmPage", 0);

        titleEdit.setText("" + itemTitle);

        // The item from the title:
        String title = keyword + separator + category + separator + itemTitle;
        // The name keyword|category|itemTitle must match a stored row, so keyword, category and
        // itemTitle must all be set before this runs.
        ItemLookup mQuery = new ItemLookup(context);
        currentItem = mQuery.getItemByName(title);

        long creationTime = currentItem.getCreaDate();
        itemNoteExt = currentItem.getNoteExt();

        // A row without a creation time gets the current time written back, because creadate is
        // the reminder id the save dialogs use to cancel or reschedule alarms.
        if (creationTime == 0) {
            setCreationTime(System.currentTimeMillis());
            currentItem.setCreaDate(getCreationTime());
            mQuery.updateItem(currentItem);
        }

        String date = currentItem.getRemDate();
        if (date != null) {
            dateTimeView.setText(date);
            dateTimeView.setVisibility(View.VISIBLE);
            // A status of 2 keeps the date visible but draws it in the primary color with a
            // strike-through.
            if (currentItem.getRemStatus() == hiddenStatus) {
                dateTimeView.setTextColor(getResources().getColor(R.color.colorPrimary));
                dateTimeView.setPaintFlags(dateTimeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            dateTimeView.setVisibility(View.GONE);
        }
        String note = currentItem.getNote();
        noteEdit.setText(note);
    }

    /**
     * Finds the level-1 row whose creadate equals notificationCreateTime. With no match,
     * showNotFoundDialog closes the activity.
     */
    private void loadFromNotification() {
        if (!hasItemCreatedAt(notificationCreateTime)) {
            showNotFoundDialog();
        } else {
            ItemLookup mQuery = new ItemLookup(context);
            currentItem = mQuery.getItemByCreateDate(notificationCreateTime);
            String item = currentItem.getItem();
            // A hidden name has four segments: splitting hDdN|K|C|T gives [hDdN, K, C, T], so
            // keyword, category and title sit one index later than for a visible name.
            if (currentItem.getItem().startsWith("hDdN|")) {
                String itemTitleA[] = item.split("\\" + separator);
                keyword = itemTitleA[1];
                category = itemTitleA[2];
                // The title stays out of the itemTitle field: onResume would reload the item under
                // its visible name, which a hidden item does not have yet.
                loadExistingNames(keyword, category);
                showHiddenItemDialog(keyword, category, itemTitleA[3]);
            } else {
                // A visible name splits into three: K|C|T gives [K, C, T]. Opening it from the
                // notification then hides the reminder: the alarm is cancelled, remstatus becomes
                // 2 both in memory and in storage, and the date is struck through.
                String itemTitleA[] = item.split("\\" + separator);
                keyword = itemTitleA[0];
                category = itemTitleA[1];
                itemTitle = itemTitleA[2];
                loadExistingNames(keyword, category);
                // Index of the category among the keyword's category rows, later handed to
                // returnToMain.
                currentPage = findItemPosition(keyword, category);

                titleEdit.setText("" + itemTitle);
                currentItem.setRemStatus(hiddenStatus);
                String date = currentItem.getRemDate();
                long creationTime = currentItem.getCreaDate();

                if (date != null) {
                    dateTimeView.setText(date);
                    dateTimeView.setVisibility(View.VISIBLE);
                } else {
                    dateTimeView.setVisibility(View.GONE);
                }
                String note = currentItem.getNote();
                itemNoteExt = currentItem.getNoteExt();
                noteEdit.setText(note);

                // Cancel reminder:
                ReminderUtils.cancelReminderById(context, creationTime);
                // Update reminder status to "hidden":
                updateRemindStatus(keyword, category, itemTitle, hiddenStatus);
                dateTimeView.setTextColor(getResources().getColor(R.color.colorPrimary));
                dateTimeView.setPaintFlags(dateTimeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }
    }

    /**
     * A new item has no date yet. Its creation time is taken now and becomes both its creadate and
     * the id of any reminder saved for it.
     */
    private void initNewItem() {
        currentPage = getIntent().getIntExtra("pmPage", 0);
        dateTimeView.setVisibility(View.GONE);
        setCreationTime(System.currentTimeMillis());
    }

    /**
     * Checks for a hidden row named hDdN|keyword|category|title. It opens the app's LevelReminder
     * database file read-only under the data directory instead of querying the content provider,
     * and it closes both the cursor and the database before returning.
     */
    public static boolean hasStoredItem(String keyword, String category, String title) {
        String dbName = "LevelReminder";
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment
                .getDataDirectory().getAbsolutePath()
                + "/data/com.selvivex.android.txts2tex/databases/" + dbName, null,
                SQLiteDatabase.OPEN_READONLY);
        String tableName = "levTable";
        String selectQuery = "Select * from " + tableName
                + " where item=?";
        Cursor c = db.rawQuery(selectQuery, new String[] { "hDdN|" + keyword + separator + category + separator + title });
        int count = c.getCount();
        c.close();
        db.close();
        return count > 0;
    }

    /**
     * Returns true if at least one level-1 row has creadate equal to timeStamp. The notification
     * links to its row only through this value.
     */
    private boolean hasItemCreatedAt(long timeStamp) {
        Uri mUri = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level/items");
        String[] columns = new String[] { "id", "item", "level", "remdate", "creadate", "note" };
        Cursor c = getContentResolver().query(mUri, columns, " creadate = ? and level = ?", new String[] { String.valueOf(timeStamp), "1" }, null);
        int count = c.getCount();
        c.close();
        return count > 0;
    }

    /**
     * Renders millis in the default time zone as yyyy-MM-dd HH:mm:ss. saveNewItem uses the result
     * as the title when the title field was left empty.
     */
    private String formatDate(Long dateInMillis) {
        Date date = new Date(dateInMillis);

        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }

    /**
     * Called by RestoreTask on its background thread after a hidden row was renamed to its visible
     * name.
     */
    final void addExistingName (String name){
        existingNames.add(name);
    }
    /**
     * Replaces existingNames with the titles of level-1 rows whose name starts with
     * keyword|category|; for example, with K and C the row K|C|Plan adds Plan. Hidden rows begin
     * with hDdN| and do not match, so hidden titles are checked separately through hasStoredItem.
     */
    private void loadExistingNames (String keyWordName, String category) {

        Uri mUri = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level/items");
        existingNames.clear();
        String[] columns = new String[] { "id", "item", "level", "note" };
        Cursor c = getContentResolver().query( mUri, columns, " item LIKE ? and level =?", new String[]{keyWordName + separator + category + separator + "%", "1"}, null);

        while (c.moveToNext()) {
            existingNames.add(c.getString(c.getColumnIndex("item")).replace(keyWordName + separator + category + separator, ""));
        }
        if (!c.isClosed()) {
            c.close();
        }
    }
    /**
     * Shown when a notification points at a hidden row. OK restores it through
     * RestoreClickListener, Discard closes the editor and returns to MainActivity, and the
     * negative button only closes the dialog, with currentItem still holding the hidden row.
     */
    private void showHiddenItemDialog(final String keyword, final String category, final String title) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(title + " " + getResources().getString(R.string.item_is_hid));
        dialog.setMessage(getResources().getString(R.string.ok_res)).setCancelable(false).setPositiveButton("OK", new RestoreClickListener(ItemAdd.this, keyword, category, title)).setNeutralButton(
                getResources().getString(R.string.discard_button), new android.content.DialogInterface.OnClickListener() {
           @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                dialog.cancel();
                // Acknowledgment:
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_disc),Toast.LENGTH_SHORT).show();
                finish();
                returnToMain(keyword, currentPage);
            }
        }).setNegativeButton(getResources().getString(R.string.negative_button), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog.create().show();
    }
    /**
     * OK and cancelling the dialog both close the activity, since there is no row to edit.
     */
    private void showNotFoundDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setTitle(getResources().getString(R.string.not_item_found));
        dialog.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });
        dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }


    /**
     * Returns the index of the row keyword|category among level-0 rows whose name starts with
     * keyword|, in the order the provider returns them. For example, rows K|A, K|B and K|C with
     * category B give 1. With no match the loop runs out and the result equals the row count, and
     * an empty cursor gives 0.
     */
    final int findItemPosition(String keyKeyWordName, String keyCategory) {

        int position = 0;
        Uri itemsUri = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level/items");

        String[] columns = new String[]{"id", "item", "level", "note"};
        Cursor c = getContentResolver().query(
                itemsUri,
                columns,
                " item LIKE ? and level =? ",
                new String[]{
                        keyKeyWordName + separator + "%", "0"},
                null
        );

        if (c.moveToFirst()) {
            do {
                if (c.getString(c.getColumnIndex("item")).equals(keyKeyWordName + separator + keyCategory)) {
                    break;
                }
                position++;
            } while (c.moveToNext());
        }
        if (!c.isClosed()) {
            c.close();
        }
        return position;
    }

    /**
     * Hides the keyboard, then snapshots the three views into titleText, noteText and dateText,
     * which every save path reads. Callers run it just before saving.
     */
    private void readInputs() {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The title is trimmed and any line holding only spaces or tabs is dropped; the (?m) flag
        // makes ^ match at each line start. The note is kept exactly as typed.
        titleText = titleEdit.getText().toString().trim().replaceAll("(?m)^[ \t]*\r?\n", "");
        noteText = noteEdit.getText().toString();
        dateText = dateTimeView.getText().toString();
    }

    /**
     * Opens MainActivity on the given page of the keyword. Every caller calls finish just before
     * this.
     */
    private void returnToMain(String keyWordName, int currentPage) {
        Intent returnIntent = new Intent(context, MainActivity.class);
        returnIntent.putExtra("pmPage", currentPage);
        returnIntent.putExtra("pKW2", keyWordName);
        startActivity(returnIntent);
    }

    /**
     * Puts back the drafts that savePrefs wrote. The literal defaults apply only when a key is
     * missing, and setTextKeepState keeps the views' selection state.
     */
    private void restoreDraftFields() {
        SharedPreferences mysharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);

        String savedNoteText = mysharedpreferences.getString(
                "shNTEXT", "Edit Text ..."
        );
        String savedTitleText = mysharedpreferences.getString(
                "shNETITLE", "Edit Title ..."
        );
        if (wasPaused == 1) {
            noteEdit.setTextKeepState(savedNoteText);
            titleEdit.setTextKeepState(savedTitleText);
        }
    }

    /**
     * A changed date means a fresh reminder, so the result is 1; an unchanged date keeps the
     * stored status. For example, a stored date D with status 2 and a dateText of D returns 2, so
     * showModifyDialog schedules nothing, while a dateText of E, or any date against a null stored
     * date, returns 1.
     */
    private int computeRemindStatus(String keyword, String category, ReminderItem currentItem, String dateText) {
        int remindStatus;
        if (!dateText.equals(currentItem.getRemDate())) {
            remindStatus = scheduledStatus;
        } else {
            remindStatus = currentItem.getRemStatus();
        }
        return remindStatus;
    }

    /**
     * Renames the level-1 row hDdN|K|C|T to K|C|T and leaves its other columns as stored.
     * RestoreTask calls it on a background thread, and the replace-hidden dialogs call it before
     * their lookup by the visible name.
     */
    final void restoreHiddenItem(String keyword, String category, String titleText) {

        Uri itemsUri = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level/" + "items");

        String oldItem = "hDdN|" + keyword + separator + category + separator + titleText;
        String restoredItem = keyword + separator + category + separator + titleText;

        ContentValues values = new ContentValues();
        values.put("item", restoredItem);
        values.put("level", 1);
        getContentResolver().update(itemsUri, values, "item=? AND level=?", new String[] { oldItem , "1"});
    }

    /**
     * Checks run in this order: an empty title becomes a timestamp title, a visible collision asks
     * to replace, a hidden collision asks to restore and replace, and otherwise a new row is
     * inserted. The timestamp title goes through the same collision checks.
     */
    private void saveNewItem(String keyword, String category, String titleText, String dateText, String noteText, int currentPage, String noteExt) {
        if (TextUtils.isEmpty(titleText)) {
            titleText = formatDate(System.currentTimeMillis());
        }
        if (existingNames.contains(titleText)) {
            showReplaceActiveDialog(keyword, category, titleText, dateText, noteText, currentPage, noteExt);
        } else if (hasStoredItem(keyword, category, titleText)) {
            showReplaceHiddenDialog(keyword, category, titleText, dateText, noteText, currentPage, noteExt);
        } else {
            saveItemDirect(keyword, category, titleText, dateText, noteText, currentPage, noteExt);
        }
    }

    /**
     * Saving a new item under a taken visible title overwrites that row in place. The row keeps
     * its own creation date, so the new item's creationTime is not used and no row is added.
     */
    private void showReplaceActiveDialog(final String keyword, final String category,
                                         final String titleText, final String dateText, final String noteText, final int currentPage, final String noteExt) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(titleText + " " + getResources().getString(R.string.item_ins));
        dialog.setMessage(getResources().getString(R.string.ok_rep)).setCancelable(false).setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                //Replace and modify the item:
                String item = keyword + separator + category + separator + titleText;
                ItemLookup mQuery = new ItemLookup(context);
                final ReminderItem currentItem = mQuery.getItemByName(item);
                mQuery.close();
                // With a date, the status comes from computeRemindStatus against the stored row,
                // and updateReminder gets both the new date and the stored one under the row's
                // creation date. Without a date, the row gets a null date and status 0 and its
                // alarm is cancelled.
                if (!dateText.equals(getResources().getString(R.string.no_time_picked))) {
                    int remindStatus = computeRemindStatus(keyword, category, currentItem, dateText);
                    updateItemWithNote(titleText, noteText, currentItem.getCreaDate(), dateText, remindStatus, noteExt);
                    ReminderUtils.updateReminder(context, keyword, category, titleText, dateText, currentItem.getRemDate(), currentItem.getCreaDate());
                } else {
                    updateItemWithNote(titleText, noteText, currentItem.getCreaDate(), null, defaultStatus, noteExt);
                    ReminderUtils.cancelReminderById(context, currentItem.getCreaDate());
                }
                dialog.cancel();
                // Acknowledgment:
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_rep),Toast.LENGTH_LONG).show();
                finish();
                returnToMain(keyword, currentPage);
            }
        }).setNeutralButton(getResources().getString(R.string.discard_button), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                dialog.cancel();
                // Acknowledgment:
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_disc),Toast.LENGTH_SHORT).show();
                finish();
                returnToMain(keyword, currentPage);
            }
        }).setNegativeButton(getResources().getString(R.string.negative_button), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog.create().show();
    }

    /**
     * Works like showReplaceActiveDialog, but the target is a hidden row, so restoreHiddenItem
     * must run first or getItemByName would not find it under its visible name.
     */
    private void showReplaceHiddenDialog(final String keyword, final String category,
                                         final String titleText, final String dateText, final String noteText, final int currentPage, final String noteExt) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(titleText + " " + getResources().getString(R.string.item_hid));
        dialog.setMessage(getResources().getString(R.string.ok_rep_hid)).setCancelable(false).setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                //Replace and modify the item:
                restoreHiddenItem(keyword, category, titleText);
                String item = keyword + separator + category + separator + titleText;
                ItemLookup mQuery = new ItemLookup(context);
                ReminderItem currentItem = mQuery.getItemByName(item);
                mQuery.close();

                // Attempt to update reminder (just in case):
                ReminderUtils.updateReminder(context, keyword, category, titleText, dateText, currentItem.getRemDate(), currentItem.getCreaDate());

                // updateItemWithNote selects by the now-visible name, so it overwrites the row
                // just restored.
                if (!dateText.equals(getResources().getString(R.string.no_time_picked))) {
                    int remindStatus = computeRemindStatus(keyword, category, currentItem, dateText);
                    updateItemWithNote(titleText, noteText, currentItem.getCreaDate(), dateText, remindStatus, noteExt);
                } else {
                    updateItemWithNote(titleText, noteText, currentItem.getCreaDate(), null, defaultStatus, noteExt);
                }
                dialog.cancel();
                // Acknowledgment:
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_rep_hid),Toast.LENGTH_LONG).show();
                finish();
                returnToMain(keyword, currentPage);
            }
        }).setNeutralButton(getResources().getString(R.string.discard_button), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                dialog.cancel();
                // Acknowledgment:
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_disc),Toast.LENGTH_SHORT).show();
                finish();
                returnToMain(keyword, currentPage);
            }
        }).setNegativeButton(getResources().getString(R.string.negative_button), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog.create().show();
    }

    /**
     * Inserts through ItemRecords.addReminder with the creation time from initNewItem. With a
     * date, the row is stored with status 1 and an alarm is scheduled under that time; otherwise
     * the date is null and the status is 0.
     */
    private void saveItemDirect(String keyword, String category, String titleText, String dateText, String noteText, int currentPage, String noteExt) {
        //Save directly:
        if (!dateText.equals(getResources().getString(R.string.no_time_picked))) {
            ItemRecords.addReminder(context, keyword, category, titleText, noteText, dateText, getCreationTime(), scheduledStatus, noteExt);
            ReminderUtils.scheduleReminder(getApplicationContext(), dateText, getCreationTime(), keyword, category, titleText);
        } else {
            ItemRecords.addReminder(context, keyword, category, titleText, noteText, null, getCreationTime(), defaultStatus, noteExt);
        }
        //Acknowledgment:
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_sav),Toast.LENGTH_LONG).show();
        finish();
        returnToMain(keyword, currentPage);
    }

    // The item from the common editText:
    ReminderItem currentItem = new ReminderItem();

    /**
     * crTitle is the stored title, the third segment of currentItem's name. A title in
     * existingNames, which includes the item's own title, either closes without writing when
     * nothing changed or asks to replace. A hidden match asks to restore and replace. Any other
     * title is free, so showModifyDialog renames the row.
     */
    private void saveExistingItem(String keyword, String category, ReminderItem currentItem, String titleText, String dateText, String noteText, int currentPage, final String noteExt) {
        String itemTitleA[] = currentItem.getItem().split("\\" + separator);
        String crTitle = itemTitleA[2];
        // The dialog has only a close button, so an existing item cannot be saved with an empty
        // title, while a new one gets a timestamp title instead.
        if (TextUtils.isEmpty(titleText)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getResources().getString(R.string.item_empty));
            dialog.setCancelable(false).setNegativeButton(getResources().getString(R.string.negative_button), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            dialog.create().show();
        } else if (existingNames.contains(titleText)) {
            final String currentDate = currentItem.getRemDate();
            String storedNote = currentItem.getNote();
            // Unchanged means the same title and note, plus either the same date or no date picked
            // with no stored date. For example, a stored date of null with a dateText of
            // no_time_picked counts as unchanged.
            if (titleText.equals(crTitle) && noteText.equals(storedNote)
                    && (dateText.equals(currentDate)
                    ||
                    (dateText.equals(getResources().getString(R.string.no_time_picked)))
                            && currentDate == null
            )
                    ) {
                // Nothing has changed. Do nothing!
                finish();
                returnToMain(keyword, currentPage);
            } else {
                // The title is taken - ask to replace:
                showReplaceActiveExistingDialog(keyword, category, currentItem, titleText, dateText, noteText, currentPage, noteExt);
            }
        } else if (hasStoredItem(keyword, category, titleText)) {
            showReplaceHiddenExistingDialog(keyword, category, currentItem, titleText, dateText, noteText, currentPage, noteExt);
        } else {
            // The keyword changed - modify it:
            showModifyDialog(keyword, category, currentItem, titleText, dateText, noteText, currentPage, noteExt);
        }
    }

    /**
     * Also reached when the item keeps its own title but its content changed. In that case newItem
     * is the edited row itself, so its alarm is not cancelled and it is not deleted. With a
     * different title, the target row takes the edited text under its own creation date, and the
     * edited row is deleted.
     */
    private void showReplaceActiveExistingDialog(final String keyword, final String category,
                                                 final ReminderItem currentItem, final String titleText,
                                                 final String dateText, final String noteText, final int currentPage, final String noteExt) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(titleText + " " + getResources().getString(R.string.item_ins));
        dialog.setMessage(getResources().getString(R.string.ok_rep)).setCancelable(false).setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                // Update first one!
                long cTime = currentItem.getCreaDate();
                String itemTitleA[] = currentItem.getItem().split("\\" + separator);
                String crTitle = itemTitleA[2];
                String item = keyword + separator + category + separator + titleText;
                ItemLookup mQuery = new ItemLookup(context);
                ReminderItem newItem = mQuery.getItemByName(item);
                int remindStatus;
                if (!dateText.equals(getResources().getString(R.string.no_time_picked))) {
                    // The status compares dateText with the edited item's stored date, not the
                    // target's.
                    remindStatus = computeRemindStatus(keyword, category, currentItem, dateText);
                    updateItemWithNote(titleText, noteText, newItem.getCreaDate(), dateText, remindStatus, noteExt);
                    // Cancel the current reminder, unless it is the target row itself:
                    if (currentItem.getRemStatus() == scheduledStatus && !titleText.equals(crTitle)) {
                        ReminderUtils.cancelReminderById(context, cTime);
                    }
                    // Gets the target's previous date, its creation date as id and the new status.
                    ReminderUtils.updateReminderIfChanged(context, keyword, category, titleText, dateText,
                            newItem.getRemDate(), newItem.getCreaDate(), remindStatus);
                } else {
                    updateItemWithNote(titleText, noteText, newItem.getCreaDate(), null, defaultStatus, noteExt);
                    // Cancel just in case:
                    if (currentItem.getRemDate() != null) {
                        ReminderUtils.cancelReminderById(context, cTime);
                    }
                    if (newItem.getRemDate() != null) {
                        ReminderUtils.cancelReminderById(context, newItem.getCreaDate());
                    }
                }
                // Delete the old item if the title changed:
                if (!titleText.equals(crTitle)) {
                    mQuery.deleteItem(currentItem);
                }
                dialog.cancel();

                // Acknowledgment:
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_rep), Toast.LENGTH_LONG).show();
                mQuery.close();
                finish();
                returnToMain(keyword, currentPage);
            }
        }).setNeutralButton(getResources().getString(R.string.discard_button), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                dialog.cancel();
                // Acknowledgment:
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_disc), Toast.LENGTH_SHORT).show();
                finish();
                returnToMain(keyword, currentPage);
            }
        }).setNegativeButton(getResources().getString(R.string.negative_button), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog.create().show();
    }

    /**
     * Merges the edited item into a hidden row with the new title. The hidden row is restored
     * first so the lookup finds it, it then takes the edited text under its own creation date, and
     * the edited row is deleted when its title differs.
     */
    private void showReplaceHiddenExistingDialog(final String keyword, final String category,
                                                 final ReminderItem currentItem, final String titleText,
                                                 final String dateText, final String noteText, final int currentPage, final String noteExt) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(titleText + " " + getResources().getString(R.string.item_hid));
        dialog.setMessage(getResources().getString(R.string.ok_rep_hid)).setCancelable(false).setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                // Update first hidden file
                restoreHiddenItem(keyword, category, titleText);

                String item = keyword + separator + category + separator + titleText;
                ItemLookup mQuery = new ItemLookup(context);
                ReminderItem newItem = mQuery.getItemByName(item);
                long cTime = currentItem.getCreaDate();
                String itemTitleA[] = currentItem.getItem().split("\\" + separator);
                String crTitle = itemTitleA[2];
                int remindStatus;
                if (!dateText.equals(getResources().getString(R.string.no_time_picked))) {
                    remindStatus = computeRemindStatus(keyword, category, currentItem, dateText);
                    // Update first:
                    updateItemWithNote(titleText, noteText, newItem.getCreaDate(), dateText, remindStatus, noteExt);
                    // Cancel the first reminder:
                    if (currentItem.getRemStatus() == scheduledStatus) {
                        ReminderUtils.cancelReminderById(context, cTime);
                    }
                    // Update the first reminder:
                    ReminderUtils.updateReminderIfChanged(context, keyword, category,
                            titleText, dateText, newItem.getRemDate(), newItem.getCreaDate(), remindStatus);
                } else {
                    // This branch writes through updateItemFields, which leaves the target's
                    // note_ext as stored, while the dated branch writes it.
                    updateItemFields(titleText, noteText, newItem.getCreaDate(), null, defaultStatus);
                    // Cancel just in case:
                    if (currentItem.getRemDate() != null) {
                        ReminderUtils.cancelReminderById(context, cTime);
                    }
                    // Cancel just in case:
                    if (newItem.getRemDate() != null) {
                        ReminderUtils.cancelReminderById(context, newItem.getCreaDate());
                    }
                }
                if (!titleText.equals(crTitle)) {
                    mQuery.deleteItem(currentItem);
                }
                dialog.cancel();
                // Acknowledgment:
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_rep_hid), Toast.LENGTH_LONG).show();
                mQuery.close();
                finish();
                returnToMain(keyword, currentPage);
            }
        }).setNeutralButton(getResources().getString(R.string.discard_button), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                dialog.cancel();
                // Acknowledgment:
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_disc), Toast.LENGTH_SHORT).show();
                finish();
                returnToMain(keyword, currentPage);
            }
        }).setNegativeButton(getResources().getString(R.string.negative_button), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog.create().show();
    }

    /**
     * Renames the edited row in place when the new title is free. updateItemRecords finds the row
     * by storedTitle, and cTime stays as both its creadate and its reminder id.
     */
    private void showModifyDialog(final String keyword, final String category, final ReminderItem currentItem, final String titleText, final String dateText, final String noteText, final int currentPage, final String noteExt) {
        String itemTitleA[] = currentItem.getItem().split("\\" + separator);
        final String storedTitle = itemTitleA[2];
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.item_mod) + " " + storedTitle);
        dialog.setMessage(
                getResources().getString(R.string.ok_mod)
        ).setCancelable(false).setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                //Replace and modify the item:
                final long cTime = currentItem.getCreaDate();
                // Determine the new status:
                int remindStatus = computeRemindStatus(keyword, category, currentItem, dateText);
                if (!dateText.equals(getResources().getString(R.string.no_time_picked))) {
                    // The old reminder is cancelled before the row is rewritten, with or without a
                    // date. A new one is
                    // scheduled below only when a date is set and the status is 1, so a hidden
                    // reminder with an unchanged date stays off.
                    ReminderUtils.cancelReminderById(context, cTime);
                    updateItemRecords(titleText, storedTitle, noteText, cTime, dateText, remindStatus, noteExt);
                } else {
                    ReminderUtils.cancelReminderById(context, cTime);
                    updateItemRecords(titleText, storedTitle, noteText, cTime, null, defaultStatus, noteExt);
                }
                if (!dateText.equals(getResources().getString(R.string.no_time_picked)) && remindStatus == scheduledStatus) {
                    ReminderUtils.scheduleReminder(
                            getApplicationContext(),
                            dateText,
                            cTime,
                            keyword, category,
                            titleText);
                }
                dialog.cancel();
                // Acknowledgment:
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_rep), Toast.LENGTH_LONG).show();
                finish();
                returnToMain(keyword, currentPage);
            }
        }).setNeutralButton(getResources().getString(R.string.discard_button), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                dialog.cancel();
                // Acknowledgment:
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_disc), Toast.LENGTH_SHORT).show();
                finish();
                returnToMain(keyword, currentPage);
            }
        }).setNegativeButton(getResources().getString(R.string.negative_button), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        dialog.create().show();
    }

    /**
     * commit writes synchronously, so each draft is stored before onPause returns.
     */
    private void putPref(String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Scans every row sorted by name and updates the level-1 row named
     * keyword|category|storedTitle, taking keyword and category from the activity's fields. The
     * update selects by the old name, so the item column can change. For example, storedTitle Old
     * with title New turns K|C|Old into K|C|New with the given creation date.
     */
    public void updateItemRecords(String title, String storedTitle, String content, long lCreated, String date, int remindStatus, String noteExt) {

        Uri itemsUri = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level/items");
        Cursor c = getContentResolver().query(itemsUri, null, null, null, "item");
        if (c.moveToFirst()) {
            do {
                String item = c.getString(c.getColumnIndex("item"));
                if (c.getString(c.getColumnIndex("level")).equals("1")) {
                    if (item.equals(keyword + separator + category + separator + storedTitle)) {
                        ContentValues values = new ContentValues();
                        values.put("item", keyword + separator + category + separator + title);
                        values.put("note", content);
                        values.put("creadate", lCreated);
                        values.put("remdate", date);
                        values.put("level", 1);
                        values.put("remstatus", remindStatus);
                        values.put("note_ext", noteExt);
                        getContentResolver()
                                .update(
                                ItemProvider.CONTENT_URI,
                                        values,
                                        "item=? AND level=?",
                                        new String[]{
                                                item,
                                                "1"
                                        });
                    }
                }
            } while (c.moveToNext());
        }
        if (!c.isClosed()) {
            c.close();
        }
    }
    /**
     * Overwrites the level-1 row already named keyword|category|title. Because the selection uses
     * the same name that is written, it never renames a row, and with no such row nothing is
     * written. note_ext is not among the values, so it keeps its stored value.
     */
    public void updateItemFields(String title, String content, long creaDate, String remDate, int remindStatus) {

        ContentValues values = new ContentValues();
        values.put("item", keyword + separator + category + separator + title);
        values.put("note", content);
        values.put("creadate", creaDate);
        values.put("remdate", remDate);
        values.put("level", 1);
        values.put("remstatus", remindStatus);
        getContentResolver()
                .update(
                ItemProvider.CONTENT_URI,
                        values,
                        "item=? AND level=?",
                        new String[]{
                                keyword + separator + category + separator + title,
                                "1"
                        });
    }
    /**
     * Does the same update as updateItemFields and also writes note_ext.
     */
    public void updateItemWithNote(String title, String content, long creaDate, String remDate, int remindStatus, String noteExt) {

        ContentValues values = new ContentValues();
        values.put("item", keyword + separator + category + separator + title);
        values.put("note", content);
        values.put("creadate", creaDate);
        values.put("remdate", remDate);
        values.put("level", 1);
        values.put("remstatus", remindStatus);
        values.put("note_ext", noteExt);
        getContentResolver()
                .update(
                ItemProvider.CONTENT_URI,
                        values,
                        "item=? AND level=?",
                        new String[]{
                                keyword + separator + category + separator + title,
                                "1"
                        });
    }
    /**
     * Sets remstatus on every row, at any level, named exactly keyword|category|title; names with
     * the hDdN| prefix do not match.
     */
    public void updateRemindStatus(String keyword, String category, String title, int remstatus) {
        Uri itemsUri = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level" + "/items");

        ContentValues initialValues = new ContentValues();
        initialValues.put("remstatus", remstatus);
        getContentResolver().update(itemsUri, initialValues, " item = ?", new String[] { keyword + separator + category + separator + title });

    }
    /**
     * Confirming only resets the date view to the no_time_picked text and hides it. Storage and
     * the alarm change at the next save, when that text sends each save path to its no-date
     * branch.
     */
    public void askIfYouWant2DeleteAlarm(View view) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.del_rem));
        dialog.setMessage(getResources().getString(R.string.ok_del)).setCancelable(false).setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int id) {
                if (!dateTimeView.getText().toString().equals(getResources().getString(R.string.no_time_picked))) {
                    String deletedMessage = getResources().getString(R.string.no_time_picked);
                    dateTimeView.setText(deletedMessage);
                    dateTimeView.setVisibility(View.GONE); // To set the date view as 'not visible'
                }
                dialog.cancel();
            }
        }).setNegativeButton(
                getResources().getString(R.string.negative_button), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        dialog.create().show();
    }

    // Replaces characters outside allowedChars with '?':
    private InputFilter noteCharFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning null, when every char is allowed, accepts the source unchanged; sb is
            // built in the same pass for the other case.
            boolean isValidRange = true;
            // One output char per input char, so the replacement keeps the source's length and
            // span offsets.
            StringBuilder sb = new StringBuilder(end - start);
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (allowedChars.contains(Character.toString(c))) {
                    sb.append(c);
                } else {
                    isValidRange = false;
                    sb.append("?");
                }
            }

            // If all the characters are valid, return null, otherwise process the invalid chars
            if (isValidRange) {
                return null;
            }

            // Source is Spanned, keep its spans:
            if (source instanceof Spanned) {
                SpannableString ss = new SpannableString(sb);
                if (ss.length() != 0) {
                    TextUtils.copySpansFrom((Spanned) source, start, end, null, ss, 0);
                }
                return ss;
            } else {
                return sb;
            }
        }
    };

    /**
     * Blocks any insertion containing the separator. Returning an empty string drops the whole
     * inserted range, not just the |, and a dialog names the refused char. A | in a title would
     * add a segment to the name, so index 2 of the split would no longer be the title.
     */
    private InputFilter separatorFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence src, int start,
                                   int end, Spanned dst, int dstart, int dend){

            for (int i = start; i < end; i++) {
                char c = src.charAt(i);
                if (separator.contains(Character.toString(c))) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle(getResources().getString(R.string.not_all_char) + "  " +
                            Character.toString(c));
                    dialog.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                    return "";
                }
            }
            return null;
        }

    };

    /**
     * Snapshots from readInputs that are passed to the save methods.
     */
    String titleText = "";
    String noteText = "";
    String dateText = "";
    /**
     * Static, so RestoreTask can set it as ItemAdd.currentPage; all instances share it.
     */
    static int currentPage;
    EditText titleEdit, noteEdit;
    /**
     * Only .tex notes get a watcher. The first change runs highlightAll and later ones run
     * highlightCurrentLine. Once the activity was recreated or paused, every change also runs
     * highlightAll, since neither flag is cleared afterwards.
     */
    private void attachLatexWatcher(EditText title, EditText note, String ext) {
        if (".tex".equals(ext)) {
            note.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable text) {
                    if (textInitialized == 0) {
                        SyntaxHighlighter.highlightAll(text, title);
                        textInitialized = 1;
                    } else {
                        SyntaxHighlighter.highlightCurrentLine(text, note);
                    }
                    if (restoredFromState == 1 || wasPaused == 1) {
                        SyntaxHighlighter.highlightAll(text, title);
                    }
                }
            });
        }
    }
    /**
     * Views come first because both load paths write into them. Saved instance texts then replace
     * the loaded ones, and the watcher is attached last, so these setText calls do not trigger it;
     * the first change it sees is onResume's reload or an edit.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();

        // Remember the category and keyword from the Intent (we will need
        // them while saving the file):
        wasPaused = 0;
        textInitialized = 0;
        Bundle extras = getIntent().getExtras();
        // A notification supplies only a creation date. The ordinary path gets the category from
        // pKW0, the title from pKW1, the keyword from pKW2 and the extension from pNOTE_EXT.
        if (getIntent().hasExtra("fromNotification")) {
            // Load the item from notification:

            notificationCreateTime = extras.getLong("creadatefromnot", 0);
            loadFromNotification();
        } else {
            category = extras.getString("pKW0");
            keyword = extras.getString("pKW2");

            // Determine whether we load an existing item or create a new one:
            itemTitle = extras.getString("pKW1");
            itemNoteExt = extras.getString("pNOTE_EXT");

            // We will need later it during editing:
            loadExistingNames(keyword, category);
            // An empty title from the intent means a new item.
            if (!itemTitle.equals("")) {
                loadExistingItem();
            } else {
                initNewItem();
            }
        }
        // After recreation, restoredFromState stops onResume from reloading the stored note over
        // the saved texts.
        if (savedInstanceState != null) {
            restoredFromState = 1;
            savedContent = savedInstanceState.getString("origContent");
            noteEdit.setText(savedInstanceState.getString("textKey"));
            titleEdit.setText(savedInstanceState.getString("titKey"));
        }
        attachLatexWatcher(titleEdit, noteEdit, itemNoteExt);
        setupToolbar(itemNoteExt);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Create items on the App Bar:
        getMenuInflater().inflate(R.menu.editor_options_menu_one, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The save menu runs the same flow as the back key and the toolbar arrow.
        if (item.getItemId() == R.id.menu_save) {
            readInputs();
            if (!currentItem.getItem().equals("")) {
                saveExistingItem(keyword, category, currentItem, titleText, dateText, noteText, currentPage, itemNoteExt);
            } else {
                saveNewItem(keyword, category, titleText, dateText, noteText, currentPage, itemNoteExt);
            }
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * wasPaused becomes 1 at the first onPause and stays set until the activity is recreated; both
     * flags are read by onResume, restoreDraftFields and the LaTeX watcher.
     */
    int restoredFromState = 0;
    int wasPaused = 0;
    /**
     * Runs after onCreate and sets the same two texts again from the same keys.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        noteEdit.setText(savedInstanceState.getString("textKey"));
        titleEdit.setText(savedInstanceState.getString("titKey"));
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys are read back in onCreate and onRestoreInstanceState.
        super.onSaveInstanceState(outState);
        outState.putString("origContent", savedContent);
        outState.putString("textKey", noteEdit.getText().toString());
        outState.putString("titKey", titleEdit.getText().toString());
    }
    @Override
    public void onResume() {
        super.onResume();
        // The running flag is set here and in onStart and cleared in onStop.
        PrefsUtils.setBooleanPref(context, "checkIfItemAddIsRunning", true);
        // After a pause, the drafts take precedence over the stored item. clearPrefs then removes
        // the two draft keys.
        if (wasPaused == 1) {
            restoreDraftFields();
            clearPrefs();
        } else {
            // On a first resume of an existing item, the stored note is reloaded and currentItem
            // is replaced by a fresh lookup. This is skipped after recreation, so the saved
            // instance texts stay.
            if (restoredFromState == 0 && itemTitle != null && !itemTitle.equals("")) {
                titleEdit.setTextKeepState("" + itemTitle);
                String title = keyword + separator + category + separator + itemTitle;
                ItemLookup mQuery = new ItemLookup(context);
                currentItem = mQuery.getItemByName(title);
                noteEdit.setTextKeepState(currentItem.getNote());
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        PrefsUtils.setBooleanPref(context, "checkIfItemAddIsRunning", false);
    }
    /**
     * Every pause stores the current texts as drafts and marks wasPaused, so each later onResume
     * restores from them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = 1;
        savePrefs();
    }

    @Override
    public void onStart() {
        super.onStart();
        PrefsUtils.setBooleanPref(context, "checkIfItemAddIsRunning", true);
    }
    /**
     * The creadate of the row a notification refers to, from the creadatefromnot extra; it is 0
     * when the extra is missing.
     */
    long notificationCreateTime;
    /**
     * Both drafts go to the default shared preferences under shNTEXT and shNETITLE, the same keys
     * clearPrefs removes.
     */
    public void savePrefs() {
        putPref( "shNTEXT", noteEdit.getText().toString());
        putPref( "shNETITLE", titleEdit.getText().toString());
    }

    /**
     * Removes only the two draft keys that savePrefs writes; other settings stay.
     */
    public void clearPrefs() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("shNTEXT");
        editor.remove("shNETITLE");
        editor.commit();
    }
}
