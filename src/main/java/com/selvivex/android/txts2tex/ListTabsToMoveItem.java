/*
 * Lets the user move one level-1 entry, keyed "category|item|tab", to one or more level-0 item
 * names of the same category under the same tab. onCreate reads the extras, loads the category's
 * level-0 names and shows them as checkboxes. The move button checks free storage, gathers the
 * checked names into the static lists and asks for confirmation. An AsyncTask then copies the
 * source record's fields into instance fields, cancels its reminder, deletes the source row and
 * inserts one row per chosen name. Names whose visible or hidden key already exists are collected
 * as failures, and each gets a dialog to overwrite, discard or cancel.
 */
package com.selvivex.android.txts2tex;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import app.tex.CheckItem;
import app.tex.CheckItemAdapter;
import app.tex.ReminderItem;
import app.tex.ReminderUtils;
import app.tex.StorageUtils;

/**
 * Row keys are built by joining category, item name and tab with the separator. For example
 * "Work", "Call" and "Mon" give "Work|Call|Mon".
 */
public class ListTabsToMoveItem extends AppCompatActivity {
    /**
     * Parallel to selectedPositions: entry k is the checked name and selectedPositions k is its
     * index in entries. These lists are static, so every instance shares them, and they are
     * cleared at the start of each move.
     */
    static ArrayList<String> selectedItems = new ArrayList<>();
    static ArrayList<Integer> selectedPositions = new ArrayList<>();
    /**
     * failedItems, failedPositions and failedExisting are parallel lists with one entry per chosen
     * name whose key already existed. failedExisting is true when the match was the hidden key.
     */
    static ArrayList<String> failedItems = new ArrayList<>();
    static ArrayList<Integer> failedPositions = new ArrayList<>();
    static ArrayList<Boolean> failedExisting = new ArrayList<>();
    private static String separator =  "|";
    private ArrayList<CheckItem> entries = new ArrayList<>();
    private CheckItemAdapter adapter;
    private RecyclerView recyclerView;
    private Button moveButton;

    private ArrayList<String> itemNames = new ArrayList<>();
    private String category;
    private String itemName;

    private String tabName;
    /**
     * The source record's fields are filled by the background task and read again by the conflict
     * dialog handlers after it finishes.
     */
    private String note = "";
    private String remDate = "";
    private long createDate = 0L;
    private int remStatus = 0;
    private String noteExt = "";
    private int pageIndex;
    private int currentPos;
    final Context context = this;

    private ProgressDialog progressDialog;

    // Hidden items are stored with the "hDdN|" prefix in front of the category.
    public static boolean existsHiddenItem(String pCategory, String pItem, String pTabName) {

        // For example "Work", "Call" and "Mon" give "hDdN|Work|Call|Mon".
        String selHiddenItem = "hDdN" + separator + pCategory + separator + pItem + separator + pTabName;
        // Opens the database file read-only by its path instead of going through the content
        // provider, and closes it again before returning. The row count decides the result, and
        // level is not part of the match.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getDataDirectory().getAbsolutePath() + "/data/com.selvivex.android.txts2tex/databases/LevelReminder",
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("Select * from levTable where item=?", new String[] { selHiddenItem });
        int count = cursor.getCount();
        cursor.close();
        db.close();

        if (count > 0) {
            return  true;
        }
        else {
            return  false;
        }

    }

    public static boolean existsItem(String pCategory, String pItem, String pTabName) {

        // Same check as existsHiddenItem but on the unprefixed key "category|item|tab". Any row
        // with that exact item value counts, whatever its level.
        String selItem = pCategory + separator + pItem + separator + pTabName;
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getDataDirectory().getAbsolutePath() + "/data/com.selvivex.android.txts2tex/databases/LevelReminder",
                null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("Select * from levTable where item=?", new String[] { selItem });
        int count = cursor.getCount();
        cursor.close();
        db.close();

        if (count > 0) {
            return  true;
        }
        else {
            return  false;
        }

    }

    /**
     * Fills itemNames with the names of the category's level-0 rows, stripping the "category|"
     * prefix from each. For example, with category "Work" the row "Work|Call" yields "Call". Any
     * earlier names are cleared first.
     */
    private void loadItemNames(String pCategory) {

        Uri allItemsUri = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level/items");
        itemNames.clear();
        String[] dbColumnNames = {"id", "item", "level", "note"};
        Cursor cursor = getContentResolver().query(allItemsUri, dbColumnNames, " item LIKE ? and level =?",
                new String[] { pCategory + separator + "%" , "0" }, null );
        while (cursor.moveToNext()) {
            int indexItem = cursor.getColumnIndex("item");
            // replace removes every occurrence of the prefix, not only the leading one.
            itemNames.add(cursor.getString(indexItem).replace(pCategory + separator,""));
        }
        if( !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Must run after loadItemNames and setContentView: entries are built from itemNames, and
     * findViewById needs the inflated layout.
     */
    private void initViews() {

        recyclerView = findViewById(R.id.recycler_view);
        moveButton =    findViewById(R.id.btn_move_sel_item);

        // One unchecked CheckItem per name, in itemNames order, so index i in entries is index i
        // in itemNames.
        for (int i = 0; i < itemNames.size(); i++) {
            CheckItem item = new CheckItem(itemNames.get(i), false);
            entries.add(item);
        }

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CheckItemAdapter(entries);
        recyclerView.setAdapter(adapter);

        moveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {

               AlertDialog.Builder dialogBuilder;
                // When free space is short, only an information dialog is built, and its OK button
                // closes the activity without moving anything.
                if (!StorageUtils.hasFreeDataSpaceAlt()) {
                    dialogBuilder = new AlertDialog.Builder(ListTabsToMoveItem.this);
                    dialogBuilder.setTitle(getResources().getString(R.string.not_enough_storage));
                    dialogBuilder
                            .setMessage("Free up space on your device!")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                    dialogBuilder.setCancelable(false);
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                }
                else {
                    // Clears the shared lists so results from an earlier move on any instance do
                    // not mix into this one.
                    selectedItems.clear();
                    selectedPositions.clear();
                    failedItems.clear();
                    failedPositions.clear();
                    failedExisting.clear();

                    // Collects the checked names and their indexes. For example, checking rows 0
                    // and 2 gives selectedPositions [0, 2].
                    for (int i = 0; i < entries.size(); i++) {
                        if (entries.get(i).isChecked()) {
                            selectedItems.add(entries.get(i).getText());
                            selectedPositions.add(i);
                        }
                    }

                    if (selectedItems.size() == 0) {
                        Snackbar.make( v, getResources().getString(R.string.no_item_sel), Snackbar.LENGTH_LONG).show();
                        // Returning here skips the dialog creation below, so no confirmation is
                        // shown when nothing is checked.
                        return;
                    } else {
                        dialogBuilder = new AlertDialog.Builder(ListTabsToMoveItem.this);
                        dialogBuilder.setTitle(getResources().getString(R.string.ad_move_item));
                        dialogBuilder
                                .setMessage(getResources().getString(R.string.ok_move))
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {



                                        new AsyncTask<Void, Void, Void>() {
                                            @Override
                                            protected Void doInBackground(Void... voids) {

                                                // Resets the shared record fields so that values
                                                // from an earlier run cannot carry over.
                                                note = "";
                                                remDate = "";
                                                createDate = 0L;
                                                remStatus = 0;
                                                noteExt = "";
                                                ReminderItem reminderItem;
                                                ItemProvider.ItemLookup itemLookup = new ItemProvider.ItemLookup(context);
                                                // Looks up the source record by its full key; its
                                                // note, dates, status and extended note are reused
                                                // for every new row.
                                                reminderItem = itemLookup.getItemByName(category + separator + itemName + separator + tabName);
                                                note = reminderItem.getNote();
                                                createDate = reminderItem.getCreaDate();
                                                remDate = reminderItem.getRemDate();
                                                remStatus = reminderItem.getRemStatus();
                                                noteExt = reminderItem.getNoteExt();

                                                if (remDate != null) {
                                                    // The source reminder is cancelled by its creation
                                                    // date only when it has a reminder date.
                                                    ReminderUtils.cancelReminderById(context, createDate);
                                                }

                                                // The source row is deleted before the existence
                                                // checks, so the source's own key no longer counts
                                                // as existing when the user picks the item's current
                                                // name.
                                                deleteLevelOneItem(category, itemName, tabName);

                                                for (int i = 0; i < selectedItems.size(); i++) {
                                                    // Each chosen name is checked against the hidden key
                                                    // first. Either match marks the name as failed, and
                                                    // no row is inserted for it.
                                                    boolean existingHiddenItem = existsHiddenItem(category, selectedItems.get(i) , tabName);

                                                    if (existingHiddenItem || existsItem(category, selectedItems.get(i) , tabName)) {
                                                        failedItems.add(selectedItems.get(i));
                                                        failedPositions.add(selectedPositions.get(i));
                                                        failedExisting.add(existingHiddenItem);
                                                    } else {
                                                        long creaDate;
                                                        // A name equal to the source item keeps the original
                                                        // creation date; any other name gets the current
                                                        // time. For example, moving "Call" to "Call" and
                                                        // "Email" keeps createDate for "Call" and stamps
                                                        // "Email" with now.
                                                        if (selectedItems.get(i).equals(itemName)) {
                                                            creaDate = createDate;
                                                        }
                                                        else {
                                                            creaDate = System.currentTimeMillis();
                                                        }

                                                        // The new row is a level-1 copy of the source record
                                                        // under the chosen name, with the creation date
                                                        // picked above.
                                                        ContentValues mValues = new ContentValues();
                                                        mValues.put("item", category + separator + selectedItems.get(i)  + separator +tabName);
                                                        mValues.put("level", 1);
                                                        mValues.put("note", note);
                                                        mValues.put("remdate", remDate);
                                                        mValues.put("creadate", creaDate);
                                                        mValues.put("remstatus", remStatus);
                                                        mValues.put("note_ext", noteExt);

                                                        getContentResolver().insert(ItemProvider.CONTENT_URI, mValues);
                                                        // A reminder is scheduled only when a reminder date
                                                        // exists and remStatus is 1, using the new row's
                                                        // creation date.
                                                        if (remDate != null) {
                                                            if (remStatus == 1) {
                                                                if (selectedItems.get(i).equals(itemName)) {
                                                                    ReminderUtils.scheduleReminder(getApplicationContext(), remDate, creaDate, category, itemName, tabName);
                                                                } else {
                                                                    ReminderUtils.scheduleReminder(getApplicationContext(), remDate, creaDate, category, selectedItems.get(i), tabName);
                                                                }
                                                            }
                                                        }

                                                    }

                                                }

                                                return null;
                                            }

                                            // Runs on the UI thread before doInBackground; the
                                            // indeterminate, non-cancelable dialog blocks input
                                            // while rows change.
                                            protected void onPreExecute() {
                                                progressDialog = new ProgressDialog(context);
                                                progressDialog.setTitle("Moving item ...");
                                                progressDialog.setMessage("Please wait.");
                                                progressDialog.setCancelable(false);
                                                progressDialog.setIndeterminate(true);
                                                progressDialog.show();
                                            }

                                            @Override
                                            protected void onPostExecute(Void result) {
                                                // Runs on the UI thread after the background work,
                                                // so the failed lists are complete here.
                                                if (progressDialog != null) {
                                                    progressDialog.dismiss();
                                                }

                                                // With no conflicts the activity closes and
                                                // MainActivity is reopened on the saved page.
                                                if (failedItems.size() != 0) {

                                                    // One builder is reused. Each pass resets the title,
                                                    // message and buttons and then creates a separate
                                                    // dialog, so each dialog's handlers keep that pass's
                                                    // hidden flag, name and index.
                                                    final  AlertDialog.Builder duplicateB =
                                                            new AlertDialog.Builder(ListTabsToMoveItem.this);

                                                    for (int i = 0; i < failedItems.size(); i++) {
                                                        final boolean hidden = failedExisting.get(i);
                                                        final String name = failedItems.get(i);
                                                        // position is the index in the failed lists, not the
                                                        // row index. Only the handlers of the dialog at
                                                        // index 0 close the activity.
                                                        final int position = i;
                                                        if (!hidden) {
                                                            duplicateB
                                                                    .setTitle(tabName + " " + getResources().getString(R.string.item_ins_tab) + " " + name);
                                                        }
                                                        else {
                                                            duplicateB
                                                                    .setTitle(tabName + " " + getResources().getString(R.string.item_ins_hid_tab) + " " + name);
                                                        }
                                                        duplicateB
                                                                .setMessage(getResources().getString(R.string.ok_rep))
                                                                .setCancelable(false)
                                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog,
                                                                                        int id) {
                                                                        // Overwriting stamps the current time as the new
                                                                        // creation date of the existing row.
                                                                        long creaDate = System.currentTimeMillis();
                                                                        if (!hidden) {
                                                                            // For a visible conflict, the existing row's
                                                                            // reminder is cancelled by key, and its note, dates
                                                                            // and status are replaced with the moved record's
                                                                            // values. The reminder is then rescheduled under the
                                                                            // same rule used for inserts.
                                                                            ReminderUtils.cancelReminder(context, category, name, tabName);
                                                                            updateItem(tabName, note, name, creaDate, remDate,
                                                                                    remStatus);
                                                                            if (remDate != null) {
                                                                                if (remStatus == 1) {
                                                                                    ReminderUtils.scheduleReminder(getApplicationContext(), remDate, creaDate, category, name, tabName);
                                                                                }
                                                                            }
                                                                        }
                                                                        else {
                                                                            // For a hidden conflict, the cancel uses the
                                                                            // "hDdN|"-prefixed category, while the new reminder
                                                                            // is scheduled with the plain category.
                                                                            ReminderUtils.cancelReminder(context, "hDdN"+ "|" + category, name, tabName);
                                                                            updateHiddenItem(tabName, note, name, creaDate, remDate,
                                                                                    remStatus);
                                                                            if (remDate != null) {
                                                                                if (remStatus == 1) {
                                                                                    ReminderUtils.scheduleReminder(getApplicationContext(), remDate, creaDate, category, name, tabName);
                                                                                }
                                                                            }
                                                                        }
                                                                        dialog.cancel();
                                                                        // Toast
                                                                        Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_rep), Toast.LENGTH_LONG);
                                                                        toast.show();
                                                                        if (position == 0) {
                                                                            finish();
                                                                        }
                                                                    }
                                                                })
                                                                .setNeutralButton(getResources().getString(R.string.discard_button),
                                                                        new DialogInterface.OnClickListener() {
                                                                            // Discard keeps the existing row and passes the
                                                                            // saved fields of the deleted source, including its
                                                                            // original creation date, to
                                                                            // ItemRecords.addReminder. Its reminder is
                                                                            // rescheduled under the original date when it is
                                                                            // active.
                                                                            public void onClick(DialogInterface dialog,int id) {
                                                                                dialog.cancel();
                                                                                // Insert previous reminder
                                                                                ItemRecords.addReminder(context, category, itemName, tabName, note, remDate,
                                                                                        createDate, remStatus, noteExt);
                                                                                if (remDate != null && remStatus == 1) {
                                                                                    ReminderUtils.scheduleReminder(getApplicationContext(), remDate, createDate, category, itemName, tabName);
                                                                                }
                                                                                // Toast
                                                                                Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_disc), Toast.LENGTH_SHORT);
                                                                                toast.show();
                                                                                if (position == 0) {
                                                                                    finish();
                                                                                }
                                                                            }
                                                                        })
                                                                .setNegativeButton(getResources().getString(R.string.negative_button),
                                                                        new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                // Same restore as discard, but without a toast. At
                                                                                // index 0 this button also reopens MainActivity on
                                                                                // the saved page.
                                                                                dialog.cancel();
                                                                                // Insert previous reminder
                                                                                ItemRecords.addReminder(context, category, itemName, tabName, note, remDate,
                                                                                        createDate, remStatus, noteExt);
                                                                                if (remDate != null && remStatus == 1) {
                                                                                    ReminderUtils.scheduleReminder(getApplicationContext(), remDate, createDate, category, itemName, tabName);
                                                                                }
                                                                                if (position == 0) {
                                                                                    finish();
                                                                                    Intent mIntent = new Intent(ListTabsToMoveItem.this, MainActivity.class);
                                                                                    mIntent.putExtra("pmPage", pageIndex);
                                                                                    startActivity(mIntent);
                                                                                }
                                                                            }
                                                                        }
                                                                 );
                                                        AlertDialog alertDialog = duplicateB.create();
                                                        alertDialog.show();
                                                    }

                                                } else {
                                                    finish();
                                                    Intent mIntent = new Intent(ListTabsToMoveItem.this, MainActivity.class);
                                                    mIntent.putExtra("pmPage", pageIndex);
                                                    startActivity(mIntent);
                                                }
                                            }
                                        }.execute((Void) null);

                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.negative_button), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                    // Shows whichever builder was prepared above: the storage warning or the move
                    // confirmation.
                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Deletes only the level-1 row whose item exactly equals the built key. Rows of other levels
     * with the same key stay.
     */
    public void deleteLevelOneItem (String pCategory, String pItemName, String pTabName) {
        Uri currentItemUri = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level/items");
        getContentResolver().delete(currentItemUri, "item=? AND level=?",
                new String[]{pCategory + separator + pItemName + separator + pTabName, "1"});
    }

    /**
     * Rewrites the note, level, creation date, reminder date and status of every level-1 row whose
     * item is the hidden key. The key is built from the category field, not from a parameter, so
     * onCreate must have set it. When no row matches, nothing is updated.
     */
    public void updateHiddenItem(String pTabName,  String pNote, String pItemName, long creaDate, String pRemDate, int pRemStatus) {

        Uri allItemsUri = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level/items");
        String[] dbColumnNames = {"id", "item", "level", "remdate", "creadate", "note", "remstatus"};
        Cursor cursor = getContentResolver().query(allItemsUri, dbColumnNames, " item = ? and level =? ",
                new String[] { "hDdN" + "|" + category + separator + pItemName + separator + pTabName, "1"}, null );
        if (cursor.moveToFirst()) {
            do {
                int indexItem = cursor.getColumnIndex("item");
                String pItem = cursor.getString(indexItem);
                ContentValues values = new ContentValues();
                values.put("item", "hDdN" + "|" + category + separator + pItemName + separator + pTabName);
                values.put("note", pNote);
                values.put("level", 1);
                values.put("creadate", creaDate);
                values.put("remdate", pRemDate);
                values.put("remstatus", pRemStatus);
                // Each update is matched by the item value read from the row, together with level
                // 1.
                getContentResolver().update(ItemProvider.CONTENT_URI,values, "item=? AND level=?",
                        new String[] { pItem, "1"});
            }
            while (cursor.moveToNext());

        }

        if( !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Same as updateHiddenItem, but for the unprefixed key "category|item|tab".
     */
    public void updateItem(String pTabName,  String pNote, String pItemName, long creaDate, String pRemDate, int pRemStatus) {

        Uri allItemsUri = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level/items");
        String[] dbColumnNames = {"id", "item", "level", "remdate", "creadate", "note", "remstatus"};
        Cursor cursor = getContentResolver().query(allItemsUri, dbColumnNames, " item = ? and level =? ",
                new String[] { category + separator + pItemName + separator + pTabName, "1"}, null );
        if (cursor.moveToFirst()) {
            do {
                int indexItem = cursor.getColumnIndex("item");
                String pItem = cursor.getString(indexItem);
                ContentValues values = new ContentValues();
                values.put("item", category + separator + pItemName + separator + pTabName);
                values.put("note", pNote);
                values.put("level", 1);
                values.put("creadate", creaDate);
                values.put("remdate", pRemDate);
                values.put("remstatus", pRemStatus);
                getContentResolver().update(ItemProvider.CONTENT_URI,values, "item=? AND level=?",
                        new String[] { pItem, "1"});
            }
            while (cursor.moveToNext());

        }

        if( !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Opens MainActivity on the saved page. super is not called, so this activity is not finished
     * here.
     */
    @Override
    public void onBackPressed()
    {
        Intent j = new Intent(ListTabsToMoveItem.this, MainActivity.class);
        j.putExtra("pmPage", pageIndex);
        startActivity(j);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        // pmPage and pcurrPos default to 0 when absent. The pKW0 to pKW2 extras must be present,
        // because getExtras returns null for an intent without extras, and the getString calls
        // would then throw.
        pageIndex = getIntent().getIntExtra("pmPage",0);
        currentPos = getIntent().getIntExtra("pcurrPos",0);
        itemName = extras.getString("pKW0");
        tabName = extras.getString("pKW1");
        category = extras.getString("pKW2");

        // Names are loaded before the layout and views are set up, because initViews builds its
        // checkbox list from itemNames.
        loadItemNames(category);

        setContentView(R.layout.list_tabs_to_move_item);

        initViews();
    }

}
