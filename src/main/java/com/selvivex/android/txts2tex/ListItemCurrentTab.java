/*
 * Shows a checkable list of item names passed in the launching intent and deletes the checked ones
 * after the user confirms. onCreate reads the names, a title and a project name from the extras,
 * then setupViews wraps each name in an unchecked CheckItem and binds the list to a RecyclerView
 * through CheckItemAdapter. A select-all box checks or unchecks every row. The delete button
 * collects the checked texts into the static selectedItems list and asks for confirmation. On OK,
 * each selected item has its reminder cancelled and its content-provider row deleted, and then the
 * activity closes.
 */
package com.selvivex.android.txts2tex;

import android.content.Context;
import android.content.DialogInterface;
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
import app.tex.ReminderReceiver;
import app.tex.ReminderUtils;

import java.util.ArrayList;

public class ListItemCurrentTab extends AppCompatActivity {
    private String title;
    private String projectName;
    private RecyclerView recyclerView;
    private CheckItemAdapter adapter;
    private ArrayList<CheckItem> items = new ArrayList<>();
    private ArrayList<String> itemNames = new ArrayList<>();

    /**
     * Static, so every instance shares it; the delete handler clears it before each collection so
     * names from an earlier press do not remain.
     */
    static ArrayList<String> selectedItems = new ArrayList<String>();
    private static String separator = "|";
    /**
     * Filled from the "pmPage" extra, defaulting to 0; being static, the latest launch overwrites
     * it.
     */
    private static int page=0;

    private CheckBox selectAllBox;
    private Button deleteButton;

    private ReminderReceiver helper;
    /**
     * Captured as the activity so the anonymous dialog listener can pass it to ReminderUtils.
     */
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras: getExtras returns null when there are none, and
        // this line would then throw.
        itemNames = extras.getStringArrayList("plistKW1");
        title = extras.getString("pKW0");
        projectName = extras.getString("pKW2");
        page = getIntent().getIntExtra("pmPage",0);

        setContentView(R.layout.list_item_one);
        setupViews();

        helper = new ReminderReceiver();
    }

    private void setupViews() {
        recyclerView = findViewById(R.id.recycler_view);
        selectAllBox = findViewById(R.id.chk_select_all);
        deleteButton = findViewById(R.id.btn_delete_sel_item);

        // Each name becomes one unchecked item in the same order, so positions in items match the
        // passed list.
        for (int i = 0; i < itemNames.size(); i++) {
            items.add(new CheckItem(itemNames.get(i),false));
        }

        // This sets the layout direction of the items
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CheckItemAdapter(items);
        recyclerView.setAdapter(adapter);

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every item takes the box's new state, and notifyDataSetChanged redraws all rows
                // because any of them may have changed.
                if (selectAllBox.isChecked()) {
                    for (CheckItem item : items) {
                        item.setChecked(true);
                    }
                } else {
                    for (CheckItem item : items) {
                        item.setChecked(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedItems.clear();

                Uri uri = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level/items");

                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isChecked()){
                        selectedItems.add(items.get(i).getText());
                    }
                }

                // With nothing checked only a snackbar appears; no dialog opens and nothing is
                // deleted.
                if (selectedItems.size() == 0) {
                    Snackbar.make(view , getResources().getString(R.string.no_item_sel),Snackbar.LENGTH_LONG).show();
                } else {
                    //------ AlertDialog for deleting
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ListItemCurrentTab.this);
                    String titleX;
                    titleX = getResources().getString(R.string.ad_del_it);
                    alertDialogBuilder.setTitle(titleX);

                    String messageX;
                    messageX = getResources().getString(R.string.ok_del);
                    // setCancelable(false) stops back presses and outside taps from closing the
                    // dialog, so only OK or the negative button ends it.
                    alertDialogBuilder
                            .setMessage(messageX)
                            .setCancelable(false)
                            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {

                                    // The row key joins project, title and item with "|" at level
                                    // "1"; for example, project "P", title "T" and item "a" give
                                    // "P|T|a".
                                    for (int i=0 ; i < selectedItems.size(); i++) { // remove reminders if any
                                        ReminderUtils.cancelReminder(context, projectName,title, selectedItems.get(i));
                                       getContentResolver().delete(uri, "item=? AND level=?", new String[]{projectName + separator + title + separator + selectedItems.get(i),"1"} );
                                    }
                                    // The activity closes only after every selected item has been
                                    // processed.
                                    ListItemCurrentTab.this.finish();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.negative_button),new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    //----- END of AlertDialog
                }

            }
        });
    }

}
