/*
 * Lets the user pick items from a checkbox list and share their contents as plain text. onCreate
 * reads the item names and the category from the launching intent, then initViews builds one
 * unchecked CheckItem per name and wires the select-all box and the share button. On a confirmed
 * share, each chosen name is looked up in the item provider: its level-0 row gives a heading, and
 * the level-1 rows under it become indented lines. The joined text goes to an ACTION_SEND chooser,
 * and then the activity finishes.
 */
package com.selvivex.android.txts2tex;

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

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class ShareListTabs extends AppCompatActivity {

    private RecyclerView recyclerView;
    private CheckItemAdapter checkItemAdapter;
    private CheckBox selectAllBox;
    private Button shareButton;

    /**
     * One entry per name in itemNames, in the same order; the adapter and both click handlers read
     * and change these entries.
     */
    private ArrayList<CheckItem> checkItems = new ArrayList<>();
    private ArrayList<String> itemNames = new ArrayList<>();

    /**
     * Static, so every instance shares it; the share button clears it before each collection, so
     * it holds only the current selection.
     */
    static ArrayList<String> selectedItems = new ArrayList<>();

    private String category;

    /**
     * Rows are keyed as category|name for level 0 and category|name|child for level 1, so this
     * character splits the parts of a stored key.
     */
    private static String SEPARATOR = "|";

    /**
     * Must run after setContentView and after itemNames is set, because it looks up views and
     * copies the names into checkItems.
     */
    private void initViews(){
        recyclerView = findViewById(R.id.recycler_view);
        selectAllBox = findViewById(R.id.chk_select_all);
        shareButton = findViewById(R.id.btn_delete_sel_item);

        for (int i = 0; i < itemNames.size(); i++){
            checkItems.add(new CheckItem(itemNames.get(i), false));
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        checkItemAdapter = new CheckItemAdapter(checkItems);
        recyclerView.setAdapter(checkItemAdapter);

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets every item to the box's new state, then redraws all rows at once, because
                // each row's check is read from its item.
                if(selectAllBox.isChecked())
                    for(CheckItem item: checkItems)
                        item.setChecked(true);
                else
                    for(CheckItem item: checkItems)
                        item.setChecked(false);
                checkItemAdapter.notifyDataSetChanged();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedItems.clear();

                final Uri CONTENT_URI = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level/items");
                final String[] cols = {
                        "id", "item", "level", "note"
                };

                // Collects the text of the checked items in list order.
                for (int i = 0; i <checkItems.size(); i++)
                    if (checkItems.get(i).isChecked())
                        selectedItems.add(checkItems.get(i).getText());

                // With nothing checked only a Snackbar appears, and no dialog or share follows.
                if(selectedItems.size() == 0)
                    Snackbar.make(v, getResources().getString(R.string.no_item_sel), Snackbar.LENGTH_LONG).show();
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShareListTabs.this);
                    builder.setTitle(getResources().getString(R.string.ad_sh_it));
                    builder.setMessage(getResources().getString(R.string.ok_shar)).setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Intent intentSend = new Intent(Intent.ACTION_SEND);
                                    intentSend.setType("text/plain");

                                    String shareBody = "";

                                    for (int i = 0; i < selectedItems.size(); i++) {
                                        // Exact match on the level-0 key, e.g. category "Work" and
                                        // name "Docs" give "Work|Docs".
                                        Cursor cursor0 = getContentResolver().query(CONTENT_URI, cols, " item = ? and level =? ",
                                                new String[]{category + SEPARATOR + selectedItems.get(i), "0"}, null);
                                        if (cursor0.moveToFirst())
                                            do {
                                                // split takes a regex, and a bare "|" is
                                                // alternation, so it is escaped; index 1 of
                                                // "Work|Docs" is "Docs", and the heading becomes
                                                // "\nDocs:\n\n".
                                                shareBody = shareBody + "\n" + cursor0.getString(cursor0.getColumnIndex("item")).split("\\" + SEPARATOR)[1] + ":\n\n";
                                                // The LIKE pattern "Work|Docs|%" with level 1 finds
                                                // every child row stored under this heading.
                                                Cursor cursor1 = getContentResolver().query(CONTENT_URI, cols, " item LIKE ? and level =? ",
                                                        new String[]{category + SEPARATOR + selectedItems.get(i) + SEPARATOR + "%", "1"}, null);
                                                if (cursor1.moveToFirst())
                                                    do {
                                                        // Index 2 of "Work|Docs|a.tex" is "a.tex", which is
                                                        // added as "\t\t- a.tex\n".
                                                        shareBody = shareBody + "\t\t- " + cursor1.getString(cursor1.getColumnIndex("item")).split("\\" + SEPARATOR)[2] + "\n";

                                                    } while (cursor1.moveToNext());
                                                if (!cursor1.isClosed())
                                                    cursor1.close();
                                            } while (cursor0.moveToNext());
                                        else
                                            Snackbar.make(
                                                    getWindow().getDecorView(),
                                                    getResources().getString(R.string.no_content), Snackbar.LENGTH_LONG).show();
                                        // If no level-0 row is found, a Snackbar reports it, and
                                        // the loop goes on with the next name, so the share still
                                        // goes out with whatever text was built.
                                        if (!cursor0.isClosed())
                                            cursor0.close();
                                    }

                                    // The category becomes the subject, and the built text,
                                    // possibly empty, becomes the body.
                                    intentSend.putExtra(Intent.EXTRA_SUBJECT, category);
                                    intentSend.putExtra(Intent.EXTRA_TEXT, shareBody);
                                    startActivity(Intent.createChooser(intentSend, getResources().getString(R.string.share_lists)));
                                    finish();
                                }
                            }).setNegativeButton(getResources().getString(R.string.negative_button),new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        itemNames = bundle.getStringArrayList("plistKW0");
        category = bundle.getString("pKW2");

        // The layout must be set before initViews runs its findViewById calls.
        setContentView(R.layout.share_list_item_one);
        initViews();
    }
}
