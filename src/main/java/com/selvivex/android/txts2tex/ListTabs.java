/*
 * Lets the user tick tabs of one category and, after a confirm dialog, deletes each ticked tab's
 * rows through the content provider. onCreate reads the category name and the tab names from the
 * intent. setupViews then builds one unchecked CheckItem per tab and wires a select-all box and a
 * delete button. The delete handler fills the shared static selectedTabs, and removeTabs handles
 * each tab in one pass: it cancels the reminders of its matching rows, then deletes those rows.
 * Confirming only finishes the activity.
 */
package com.selvivex.android.txts2tex;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tex.CheckItem;
import app.tex.CheckItemAdapter;
import app.tex.ReminderReceiver;
import app.tex.ReminderUtils;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * delete tabs
 *
 */
@SuppressWarnings("WeakerAccess,deprecation")
public class ListTabs extends AppCompatActivity {
    private ReminderReceiver dataHelper;
    private RecyclerView recyclerView;
    private CheckBox selectAllBox;
    private Button deleteButton;
    private CheckItemAdapter adapter;
    private ArrayList<CheckItem> items = new ArrayList<>();
    /**
     * Static and shared by all instances; refilled from the ticked items on each delete press.
     */
    static ArrayList<String> selectedTabs = new ArrayList<>();
    private ArrayList<String> tabNames = new ArrayList<>();
    /**
     * Category the listed tabs belong to; it forms the first segment of every item pattern built
     * in removeTabs.
     */
    private String category;
    private static String separator = "|";
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Expects extras carrying both keys: the owning category and the tab names to list.
        category = extras.getString("pKW2");
        tabNames = extras.getStringArrayList("plistKW0");
        setContentView(R.layout.list_item_zero);
        dataHelper = new ReminderReceiver();
        setupViews();
    }

    /**
     * For each label, reminders are cancelled before the deletes so that the rows holding the
     * reminder data can still be read. Example: category "Work" and tab "Home" select the level 0
     * row that is exactly "Work|Home" and the level 1 rows starting with "Work|Home|" or
     * "hDdN|Work|Home|".
     */
    private void removeTabs(ArrayList<String> tLabels) {
        for (int i = 0; i < tLabels.size(); i++) {
            Uri uri = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level" + "/items");
            String[] projection = new String[] { "id", "item", "level", "remdate", "creadate", "note", "remstatus" };
            // Each pattern ends with the separator before the %, so "Work|Home|%" matches items
            // nested under tab "Home" but not under a tab such as "HomeOffice".
            String[] itemTexts = new String[] { category + separator + tLabels.get(i) + separator + "%", "hDdN|" + category + separator + tLabels.get(i) + separator + "%", "1" };
            String where = " item LIKE ? or item LIKE ? and level =? ";
            Cursor cursor = getContentResolver().query(uri, projection, where, itemTexts, null);
            if (cursor.moveToFirst()) {
                do {
                    // The creation timestamp doubles as the reminder id used for cancellation.
                    long _idItem = cursor.getLong(cursor.getColumnIndex("creadate"));
                    String itemDate = cursor.getString(cursor.getColumnIndex("remdate"));
                    // Any row with a reminder date has its reminder cancelled; the status column
                    // is not checked here.
                    if (itemDate != null) {
                        ReminderUtils.cancelReminderById(context, _idItem);
                    }
                } while (cursor.moveToNext());
            }
            // Closed before the deletes that follow in the same loop iteration.
            if (!cursor.isClosed()) {
                cursor.close();
            }
            // level 0
            getContentResolver().delete(uri, "item" + "=? AND " + "level" + "=?",
                    new String[] { category + separator + tLabels.get(i), "0" });
            //level 1
            getContentResolver().delete(uri, "item" + " LIKE ? AND " + "level" + "=?",
                    new String[] { category + separator + tLabels.get(i) + separator + "%", "1" });
            //level 1
            getContentResolver().delete(uri, "item" + " LIKE ? AND " + "level" + "=?",
                    new String[] { "hDdN" + "|" + category + separator + tLabels.get(i) + separator + "%", "1" });
        }
    }

    private void setupViews() {
        recyclerView = findViewById(R.id.recycler_view);
        selectAllBox = findViewById(R.id.chk_select_all);
        deleteButton = findViewById(R.id.btn_delete_sel_item);
        // Adds one unchecked row per tab name, in the received order; the adapter shares this
        // list.
        for (int i = 0; i < tabNames.size(); i++) {
            items.add(new CheckItem(tabNames.get(i), false));
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CheckItemAdapter(items);
        recyclerView.setAdapter(adapter);

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the box's state onto every item; notifyDataSetChanged redraws all rows.
                if ((selectAllBox).isChecked())
                    for (CheckItem item : items) item.setChecked(true);
                else
                    for (CheckItem item : items) item.setChecked(false);
                adapter.notifyDataSetChanged();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Emptied first so that earlier presses leave no stale names.
                selectedTabs.clear();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isChecked()) {
                        selectedTabs.add(items.get(i).getText());
                    }
                }
                // With nothing ticked, only a snackbar is shown and no dialog opens.
                if (selectedTabs.size() == 0) {
                    Snackbar.make(view, getResources().getString(R.string.no_item_sel), Snackbar.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ListTabs.this);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.ad_del_tab));
                    // Not cancelable: only OK or the negative button closes it.
                    alertDialogBuilder.setMessage(getResources().getString(R.string.ok_del)).setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    removeTabs(selectedTabs);
                                    // No new activity is started here; finishing returns to the
                                    // previous activity on the back stack, if any.
                                    ListTabs.this.finish();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.negative_button), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            }
        });

    }
}
