/*
 * Lists the hidden notes of one title in one category as checkable rows and restores the checked
 * ones. onCreate reads the names, title and category from the intent extras before setUpViews
 * builds a CheckItem for each name. Restoring rewrites each level-1 row from
 * "hDdN|category|title|name" to "category|title|name" after the user confirms, then closes the
 * activity.
 */
package com.selvivex.android.txts2tex;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import app.tex.CheckItem;
import app.tex.CheckItemAdapter;

import java.util.ArrayList;

public class ListHiddenItemCurrentTab extends AppCompatActivity {

    private RecyclerView recyclerView;
    /**
     * One unchecked CheckItem per hidden name, built once in setUpViews. The adapter and the
     * select-all box both work on these objects.
     */
    private ArrayList<CheckItem> entries = new ArrayList<CheckItem>();
    private CheckBox selectAllBox;
    private Button restoreButton;
    private CheckItemAdapter adapter;
    private ArrayList<String> hiddenItems = new ArrayList<String>();
    /**
     * Static, so it is shared by every instance of this activity. It is cleared at the start of
     * each restore click and then refilled from the checked entries.
     */
    static ArrayList<String> selectedItems = new ArrayList<String>();
    private String title;
    private String category;
    private static String SEPARATOR = "|";

    private void setUpViews() {
        recyclerView = findViewById(R.id.recycler_view);
        selectAllBox = findViewById(R.id.chk_select_all);
        restoreButton = findViewById(R.id.btn_rest_sel_item);

        // Builds entries in the same order as the names from the intent, with all boxes unchecked.
        for (int i = 0; i < hiddenItems.size(); i++) {
            entries.add(new CheckItem(hiddenItems.get(i), false));
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CheckItemAdapter(entries);
        recyclerView.setAdapter(adapter);

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets every entry to the box's new state rather than flipping each one, so mixed
                // selections become uniform.
                if(selectAllBox.isChecked()){
                    for(CheckItem entry : entries){
                        entry.setChecked(true);
                    }
                }else{
                    for(CheckItem entry : entries){
                        entry.setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first prevents names from an earlier click, or from another instance
                // through the static list, from being restored again.
                selectedItems.clear();
                Uri mList = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level/items");

                for (int i = 0; i < entries.size(); i++) {
                    if (entries.get(i).isChecked()) {
                        selectedItems.add(entries.get(i).getText());
                    }
                }
                if (selectedItems.size() == 0) {
                    Snackbar.make(view, getResources()
                            .getString(R.string.no_item_sel), Snackbar.LENGTH_LONG).show();
                } else {
                    // Dialog for the user to decide whether he really
                    // wants to restore the selected items to their
                    // previous category.
                    AlertDialog.Builder aDialog = new AlertDialog.Builder(ListHiddenItemCurrentTab.this);
                    aDialog.setTitle(getResources()
                            .getString(R.string.ad_rest_it));
                    aDialog.setMessage(
                            getResources().getString(R.string.ok_res)).setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Actual restore
                                    for (int i = 0; i < selectedItems.size(); i++) {
                                        // Builds the stored hidden form and the visible form of
                                        // the same note. For example, category "Work", title
                                        // "Notes" and name "a.txt" turn "hDdN|Work|Notes|a.txt"
                                        // into "Work|Notes|a.txt".
                                        String current_str_to_delete_hdn = "hDdN" + "|" + category + SEPARATOR
                                                + title + SEPARATOR + selectedItems.get(i);
                                        String current_str_restored = category + SEPARATOR
                                                + title + SEPARATOR + selectedItems.get(i);
                                        ContentValues levelCategoryValues = new ContentValues();
                                        levelCategoryValues.put("item", current_str_restored);
                                        levelCategoryValues.put("level", 1);
                                        // Matches on the exact hidden text and level 1, so only
                                        // that one note row is rewritten. A name with no matching
                                        // row changes nothing.
                                        getContentResolver().update(mList, levelCategoryValues,
                                                "item=? AND level=?",
                                                new String[]{current_str_to_delete_hdn, Integer.toString(1)});
                                    }
                                    // After restoring, close this activity
                                    finish();
                                }
                            }).setNegativeButton(getResources().getString(
                            R.string.negative_button), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog adialog = aDialog.create();
                    adialog.show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // list of hidden words
        hiddenItems = bundle.getStringArrayList("plistHiddenKW1");
        title = bundle.getString("pKW0");
        category = bundle.getString("pKW2");

        setContentView(R.layout.list_hidden_item_one);
        setUpViews();
    }
}
