/*
 * Lets the user tick categories from a list handed over by the launching screen and, after a
 * confirm dialog, deletes them through the content provider. onCreate reads the category names,
 * and setupViews builds one unchecked CheckItem per name and wires a select-all box and a delete
 * button. The delete handler copies the ticked names into the shared static selectedCats.
 * removeCategories then cancels reminders for matching rows and afterwards deletes the rows level
 * by level. Both confirming and pressing Back open ListCats with the received category list.
 */
package com.selvivex.android.txts2tex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
 * delete categories
 *
 */
@SuppressWarnings("WeakerAccess,deprecation")
public class ListRemoveCats extends AppCompatActivity {
    private ReminderReceiver dataHelper;
    private RecyclerView recyclerView;
    private CheckBox selectAllBox;
    private Button deleteButton;
    private CheckItemAdapter adapter;
    private ArrayList<CheckItem> items = new ArrayList<>();
    /**
     * Static, so one list is shared by every instance; it is cleared and refilled on each delete
     * press before removeCategories reads it.
     */
    static ArrayList<String> selectedCats = new ArrayList<>();
    private ArrayList<String> categories = new ArrayList<>();
    /**
     * Joins the segments of an item value; a category's child rows begin with the category name
     * followed by this character.
     */
    private static String separator = "|";
    final Context context = this;

    @Override
    public void onBackPressed() {
        // Back does not call super, so the default finish is replaced by opening ListCats.
        returnToCategories();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Expects the launching intent to carry extras with this key; the list feeds the
        // checkboxes and is also what gets handed back to ListCats.
        categories = extras.getStringArrayList("plistKWcat");
        setContentView(R.layout.list_item_one);
        dataHelper = new ReminderReceiver();
        setupViews();
    }

    /**
     * Works in two passes: the first queries matching rows to cancel their reminders while the
     * rows still exist, and the second deletes them. In the other order there would be no rows
     * left to read the reminder ids from. Example: for label "Work", level 0 and level 1 rows
     * whose item starts with "Work|" go, as do level 1 rows starting with "hDdN|Work|" and the
     * level 2 row whose item is exactly "Work".
     */
    private void removeCategories(ArrayList<String> tLabels) {
        Uri uri = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level" + "/items");
        for (int i = 0; i < tLabels.size(); i++) {
            String[] projection = new String[] { "id", "item", "level", "remdate", "creadate", "note", "remstatus" };
            // The bind values are, in order: the plain prefix pattern, the same pattern behind
            // "hDdN|", and the level; the % matches any remainder of the item.
            String[] itemTexts = new String[] { tLabels.get(i) + separator + "%", "hDdN|" + tLabels.get(i) + separator + "%", "1" };
            String where = " item LIKE ? or item LIKE ? and level =? ";
            Cursor cursor = getContentResolver().query(uri, projection, where, itemTexts, null);
            if (cursor.moveToFirst()) {
                do {
                    String itemDate = cursor.getString(cursor.getColumnIndex("remdate"));
                    // The creation timestamp serves as the reminder id handed to
                    // cancelReminderById.
                    long _idItem = cursor.getLong(cursor.getColumnIndex("creadate"));
                    int remStatus = cursor.getInt(cursor.getColumnIndex("remstatus"));
                    // A reminder is cancelled only when the row has a reminder date and its status
                    // is 1; other rows are left alone.
                    if (itemDate != null && remStatus == 1) {
                        ReminderUtils.cancelReminderById(context, _idItem);
                    }
                } while (cursor.moveToNext());
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        for (int i = 0; i < tLabels.size(); i++) {
            // level 2
            getContentResolver().delete(uri, "item" + "=? AND " + "level" + "=?",
                    new String[] { tLabels.get(i), "2" });
            // level 0
            getContentResolver().delete(uri, "item" + " LIKE ? AND " + "level" + "=?",
                    new String[] { tLabels.get(i) + separator + "%", "0" });
            //level 1
            getContentResolver().delete(uri, "item" + " LIKE ? AND " + "level" + "=?",
                    new String[] { tLabels.get(i) + separator + "%", "1" });
            //level 1
            getContentResolver().delete(uri, "item" + " LIKE ? AND " + "level" + "=?",
                    new String[] { "hDdN" + "|" + tLabels.get(i) + separator + "%", "1" });
        }
    }

    /**
     * Starts ListCats with the same list received, under the same extra key.
     */
    private void returnToCategories() {
        Intent intent = new Intent(this, ListCats.class);
        intent.putStringArrayListExtra("plistKWcat", categories);
        startActivity(intent);
    }

    private void setupViews() {
        recyclerView = findViewById(R.id.recycler_view);
        selectAllBox = findViewById(R.id.chk_select_all);
        deleteButton = findViewById(R.id.btn_delete_sel_item);
        // Adds one unchecked row per received name, in the received order. The adapter holds this
        // same list, so changes to items show after a notify.
        for (int i = 0; i < categories.size(); i++) {
            items.add(new CheckItem(categories.get(i), false));
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CheckItemAdapter(items);
        recyclerView.setAdapter(adapter);

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the box's new state onto every item; notifyDataSetChanged then rebinds
                // all rows, since any of them may have changed.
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
                // Clearing first keeps names from an earlier press, which may since have been
                // unticked, out of this deletion.
                selectedCats.clear();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isChecked()) {
                        selectedCats.add(items.get(i).getText());
                    }
                }
                // With nothing ticked, only a snackbar appears and neither the dialog nor any
                // deletion happens.
                if (selectedCats.size() == 0) {
                    Snackbar.make(view, getResources().getString(R.string.no_item_sel), Snackbar.LENGTH_LONG).show();
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ListRemoveCats.this);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.ad_del_cat));
                    // Not cancelable, so the dialog closes only through OK or the negative button.
                    alertDialogBuilder.setMessage(getResources().getString(R.string.ok_del)).setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    removeCategories(selectedCats);
                                    // finish removes this screen; the startActivity that follows
                                    // still runs and opens ListCats.
                                    ListRemoveCats.this.finish();
                                    returnToCategories();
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
