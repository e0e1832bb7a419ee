/*
 * A fragment for one tab page of a category. It lists the level-1 provider rows whose item key
 * starts with category|tabName|, with that prefix stripped off. Rows can be reordered by drag
 * through ItemTouchCallback, wired to the ScheduleListAdapter, with the drag started from bind. A
 * right swipe hides a row by giving its key the "hDdN|" prefix, and a Snackbar offers an undo. A
 * tap opens ItemAdd for that item, and the floating button opens it for a new .tex or .txt item
 * while storage and the MAX_ITEMS limit allow. onResume reloads the visible and hidden lists from
 * the provider, so changes made elsewhere show up.
 */
package com.selvivex.android.txts2tex;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tex.StorageUtils;
import app.tex.ViewHolderBinder;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class Tab1 extends Fragment implements ViewHolderBinder{


    /**
     * Tab index from ARG_PAGE; it picks the tab name from MainActivity and is passed on to
     * ItemAdd.
     */
    private int page;
    String tabName = "Empty";
    String category = "Empty";
    private static String SEPARATOR = "|";
    /**
     * Visible item names without the category|tabName| prefix; the adapter is built over this
     * list, and a swipe or undo changes it by position.
     */
    ArrayList<String> items = new ArrayList<>();
    /**
     * Names of hidden rows under this tab; counted with items against MAX_ITEMS.
     */
    ArrayList<String> hiddenItems = new ArrayList<>();
    ArrayList<String> extraItems = new ArrayList<>();
    ScheduleListAdapter adapter;

    private CoordinatorLayout coordinatorLayout;
    ItemTouchHelper itemTouchHelper;

    String note="";

    private int sum (int a, int b){
        return a+b;
    }

    /**
     * The cap covers visible and hidden items together, e.g. 15 visible plus 5 hidden is 20, which
     * blocks adding.
     */
    private int MAX_ITEMS = 20;

    /**
     * Rejects a whole inserted chunk if any of its characters is the key separator: returning ""
     * drops the input, and returning null keeps it unchanged, so pasting "a|b" inserts nothing and
     * shows a dialog naming "|".
     */
    private InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            char c;
            for(int i=start;i<end;i++)
            {
                c=source.charAt(i);
                if (SEPARATOR.contains(Character.toString(c))) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.not_all_char) +
                            "  " + Character.toString(c));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * The page goes into the fragment arguments, which onCreate reads when there is no saved
     * state.
     */
    public static Tab1 newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        Tab1 f = new Tab1();
        f.setArguments(args);
        return f;
    }

    String firstValue = null;
    String secondValue = null;
    boolean flag = false;

    /**
     * For a new item pKW1 is empty, pmpos is the current count of visible items, and pNOTE_EXT
     * carries the chosen extension.
     */
    private void openItemAdd(String pKW2, String pKW0,String ny, int pNum){
        Intent intent = new Intent(getActivity(), ItemAdd.class);
        intent.putExtra("pmPage",pNum);
        intent.putExtra("pmpos",items.size());
        intent.putExtra("pKW0", pKW0);
        intent.putExtra("pKW1","");
        intent.putExtra("pKW2", pKW2);
        intent.putExtra("pNOTE_EXT", ny);
        startActivity(intent);
    }

    /**
     * Title-only, non-cancelable dialog that closes only through its negative button.
     */
    private void showMessage(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(str);
        builder.setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.negative_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Long-press drag is off in ItemTouchCallback, so calling this is how a drag on a row gets
     * started.
     */
    @Override
    public void bind(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    // Hidden items are stored with the "hDdN|" prefix.
    public void hideItem(String pKW2, String pKW0,String pKW1){

        // Finds the level-1 row by its exact visible key and rewrites it with the prefix, e.g.
        // "Work|Docs|a.tex" becomes "hDdN|Work|Docs|a.tex"; the visible query's LIKE pattern must
        // match from the first character, so the prefixed row drops out of it.
        final ContentValues values = new ContentValues();
        values.put("item", "hDdN|" + pKW2 + SEPARATOR + pKW0 + SEPARATOR + pKW1);
        values.put("level", 1);
        getActivity().getContentResolver().update(ItemProvider.CONTENT_URI, values,
                "item=? AND level=?",
                new String[]{pKW2 + SEPARATOR + pKW0 + SEPARATOR + pKW1, "1"});
    }



    public void unhideItem(String pKW2, String pKW0,String pKW1){

        // Reverses hideItem by matching the prefixed key and writing back the plain one.
        final ContentValues values = new ContentValues();
        values.put("item", pKW2 + SEPARATOR + pKW0 + SEPARATOR + pKW1);
        values.put("level", 1);
        getActivity().getContentResolver().update(ItemProvider.CONTENT_URI, values,
           "item=? AND level=?",new String[]{"hDdN|" + pKW2 + SEPARATOR + pKW0 + SEPARATOR + pKW1 , "1"});
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the values come from onSaveInstanceState; on first creation the host
        // must be MainActivity, which resolves the tab name and category.
        if (savedInstanceState != null) {
            tabName = savedInstanceState.getString("myKW0");
            page = savedInstanceState.getInt("myPage");
            category = savedInstanceState.getString("myKW2");
        } else {
            page = getArguments().getInt("ARG_PAGE");
            MainActivity mt = (MainActivity) getActivity();
            tabName = mt.getTabName(page);
            category = mt.getCurrentCategory();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab1_no_ads, container, false);

        final RecyclerView rvAnimals = view.findViewById(R.id.rvAnimals);
        final TextView empty_view = view.findViewById(R.id.empty_view);
        rvAnimals.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets this fragment as its binder, which is how it reaches bind.
        adapter = new ScheduleListAdapter(getActivity(), page, items, category, tabName, this);


        // The adapter serves as the ItemTouchListener, so drag moves and selection changes go
        // straight to it.
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(rvAnimals);

        rvAnimals.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                rvAnimals, new RecyclerTouchListener.RowClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Opens the existing item; pKW1 is the stripped name at the tapped position.
                Intent intent= new Intent(getActivity(), ItemAdd.class);
                intent.putExtra("pmPage",page);
                intent.putExtra("pKW0", tabName);
                intent.putExtra("pKW1", items.get(position));
                intent.putExtra("pKW2", category);
                startActivity(intent);
            }
            @Override
            public void onItemLongClick(View view, int position) {
            }

        }));

        // A second helper on the same RecyclerView handles only right swipes, and onMove returns
        // false so it never drags; drags go through the first helper.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  RecyclerView.ViewHolder target) {
                return false;
            }
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

                // The position is kept so that undo can reinsert at the same spot, e.g. swiping
                // "c" from [a, b, c, d] leaves [a, b, d], and undo puts "c" back at index 2.
                int position = viewHolder.getAdapterPosition();
                String item = items.get(position);

                hideItem(category, tabName, items.get(position));
                items.remove(position);

                // Moving the name to hiddenItems keeps the MAX_ITEMS total unchanged by hiding.
                hiddenItems.add(item);

                // Swaps to the empty view when the last visible row is hidden.
                if (items.isEmpty()) {
                    rvAnimals.setVisibility(View.GONE);
                    empty_view.setVisibility(View.VISIBLE);
                } else {
                    rvAnimals.setVisibility(View.VISIBLE);
                    empty_view.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();

                Snackbar snackbar = Snackbar
                        .make(rvAnimals, getResources().getString(R.string.hiding_it),
                                Snackbar.LENGTH_LONG);
                snackbar.setAction(getResources().getString(R.string.hiding_undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Restores the provider key first, then the in-memory lists, so a later
                        // reload agrees with what is shown.
                        unhideItem(category, tabName, item);
                        items.add(position, item);
                        hiddenItems.remove(item);

                        if (items.isEmpty()) {
                            rvAnimals.setVisibility(View.GONE);
                            empty_view.setVisibility(View.VISIBLE);
                        } else {
                            rvAnimals.setVisibility(View.VISIBLE);
                            empty_view.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();
                    }
                });
                snackbar.show();
            }
        };

        ItemTouchHelper itemTouchHelper2 = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper2.attachToRecyclerView(rvAnimals);

        Uri CONTENT_URI = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level/items");
        String[] cols = {
                "id", "item", "level", "note"
        };
        // Column index 1 is "item" in the cols order; replacing the category|tabName| prefix turns
        // "Work|Docs|a.tex" into "a.tex".
        Cursor cursor2 = getActivity().getContentResolver().query(CONTENT_URI, cols, " item LIKE ? and level =?", new String[]{category + SEPARATOR + tabName + SEPARATOR +"%","1"}, null);
        while (cursor2.moveToNext()) {
            String temp = cursor2.getString(1).replace(category +SEPARATOR+tabName+SEPARATOR, "");
            items.add(temp);
        }
        if (cursor2 != null && !cursor2.isClosed()) {cursor2.close();}

        coordinatorLayout = view.findViewById(R.id.myCoordinatorLayout);

        FloatingActionButton fabIte = view.findViewById(R.id.floatingButtonIte);
        fabIte.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                AlertDialog.Builder builder;

                // When free space is short, only a warning dialog is built, and no add option is
                // offered.
                if( StorageUtils.hasFreeDataSpace() == false){
                    builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getResources().getString(R.string.not_enough_storage));
                    builder.setMessage("Free up space on your device!").setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) { }
                            });
                    builder.setCancelable(false);
                }else{
                    // Returns early, so in this branch no builder is shown; showMessage shows its
                    // own dialog.
                    if(sum(items.size(), hiddenItems.size()) >= MAX_ITEMS) {
                        showMessage(getResources().getString(R.string.ite_max_num));
                        return;
                    } else {
                        builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(getResources().getString(R.string.add_tex_or_txt));
                        // The positive button adds a .tex item, the negative button a .txt item,
                        // and the neutral button only closes.
                        builder.setPositiveButton(getResources().getString(R.string.tex_file), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                openItemAdd(category,tabName,".tex",page);
                            }
                        }).setNeutralButton(getResources().getString(R.string.negative_button), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                        }).setNegativeButton(getResources().getString(R.string.txt_file), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                openItemAdd(category,tabName,".txt",page);
                            }
                        });


                    }

                }

                // Reached from both the storage warning and the add dialog branch.
                AlertDialog alert = builder.create();
                alert.show();
            }
        });


            // Set after the initial query, so the first layout already has the loaded rows.
            rvAnimals.setAdapter(adapter);

        // An empty tab shows empty_view in place of the list.
        if (items.isEmpty()) {
            rvAnimals.setVisibility(View.GONE);
            empty_view.setVisibility(View.VISIBLE);
        } else {
            rvAnimals.setVisibility(View.VISIBLE);
            empty_view.setVisibility(View.GONE);
        }

        return view;
    }
    @Override
    public void onResume() {
        // onResume runs after onCreateView, so both lists are rebuilt here from the provider,
        // replacing the rows loaded in onCreateView and picking up edits made in ItemAdd.
        super.onResume();

        Uri CONTENT_URI2 = Uri.parse("content://com.selvivex.android.txts2tex.provider.Level/items");
        getActivity().getContentResolver().query(CONTENT_URI2, null, null, null, "item").close();

        items.clear();

        String[] cols0 = {
                "id", "item", "level", "note"
        };

        //Repopulate items
        Cursor cursor = getActivity().getContentResolver().query(CONTENT_URI2, cols0, " item LIKE ? and level =?", new String[]{category + SEPARATOR + tabName + SEPARATOR + "%", "1"}, null);
        while (cursor.moveToNext()) {
            String temp = cursor.getString(1).replace(category +SEPARATOR+tabName+SEPARATOR, "");
            items.add(temp);
        }
        cursor.close();

        hiddenItems.clear();

        //Repopulate hiddenItems
        Cursor cursor2 = getActivity().getContentResolver().query(CONTENT_URI2, cols0, " item LIKE ? and level =?", new String[]{"hDdN|"+ category + SEPARATOR + tabName + SEPARATOR +"%","1"}, null);
        while (cursor2.moveToNext()) {
            String temp = cursor2.getString(1).replace("hDdN|"+category +SEPARATOR+tabName+SEPARATOR, "");
            hiddenItems.add(temp);
        }
        if (cursor2 != null && !cursor2.isClosed()) {cursor2.close();}

        adapter.notifyDataSetChanged();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are the ones onCreate reads back.
        outState.putString("myKW0", tabName);
        outState.putString("myKW2", category);
        outState.putInt("myPage", page);
    }

}
