/*
 * Displays a keyword list received as plistKW0, together with a keyword received as pKW2, and lets
 * the user reorder the list by dragging. setupRecyclerView gives CategoryListAdapter both values
 * and this activity as its ViewHolderBinder, so the adapter can call bind. bind starts a drag on
 * the ItemTouchHelper built from TabTouchCallback. Leaving by either the up arrow or the back
 * button starts MainActivity with pKW2 set to the received keyword, and only the back path
 * finishes this activity.
 */
package com.selvivex.android.txts2tex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tex.ViewHolderBinder;

import java.util.ArrayList;

/**
 *
 *
 * @Classe principale per gestione riordino liste keyword
 *
 * ------------------------------------------------------
 *
 */
public class ReorderTabs extends androidx.appcompat.app.AppCompatActivity implements ViewHolderBinder {

    private RecyclerView recyclerView;
    private CategoryListAdapter adapter;
    /**
     * Read from pKW2, then passed to the adapter and sent back to MainActivity unchanged.
     */
    private String keyword;
    private ArrayList<String> keywords = new ArrayList<>();
    /**
     * Being static, this one list is shared by every instance and lasts as long as the process.
     */
    static ArrayList<String> tabList = new ArrayList<>();
    /**
     * This is set in setupRecyclerView during onCreate, and bind relies on it being
     * non-null.
     */
    androidx.recyclerview.widget.ItemTouchHelper itemTouchHelper;

    /**
     *
     *
     * @Procedure onCreate
     *
     * -----------------------------------------------------------------------------
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        keyword = extras.getString("pKW2");
        // Both reads assume the extras bundle is present, since getExtras is used without a null
        // check, and setupRecyclerView later hands this list to the adapter.
        keywords = extras.getStringArrayList("plistKW0");

        setContentView(R.layout.reorder_list_item_zero);

        final Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar installed just above, so these calls depend on
        // setSupportActionBar running first.
        getSupportActionBar().setTitle(getResources().getString(R.string.reorder));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();

                // This intent carries only pKW2 back to MainActivity, and it does not finish the
                // current activity.
                Intent backToIndex = new Intent(context, MainActivity.class);
                backToIndex.putExtra("pKW2", keyword);

                startActivity(backToIndex);
            }
        });

        setupRecyclerView();
    }

    /**
     *
     *
     * @Procedure onBackPressed
     *
     * -----------------------------------------
     *
     */
    @Override
    public void onBackPressed() {

        // super is not called; this activity finishes itself once the new MainActivity starts.
        Intent backToIndex = new Intent(ReorderTabs.this, MainActivity.class);
        backToIndex.putExtra("pKW2", keyword);
        startActivity(backToIndex);
        finish();
    }

    /**
     *
     *
     * @Procedure setupRecyclerView
     *
     * --------------------------------------------------------
     *
     */
    private void setupRecyclerView() {

        recyclerView = findViewById(R.id.recycler_view);
        // Tells RecyclerView that its own size does not depend on the adapter contents, so item
        // changes do not force it to re-measure itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity itself is passed as the ViewHolderBinder, and that is how bind gets
        // called.
        adapter = new CategoryListAdapter(this, keywords, keyword, this);
        recyclerView.setAdapter(adapter);
        // This helper, built on TabTouchCallback, is the one bind uses to start a drag.
        TabTouchCallback callback = new TabTouchCallback (adapter);
        itemTouchHelper = new androidx.recyclerview.widget.ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // With no drag or swipe flags and onMove returning false, this helper moves nothing, and
        // drag reordering is driven by the TabTouchCallback helper.
        androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback swipeHandler = new androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback(0, 0) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder rViewH, int direction) {
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder rViewH, RecyclerView.ViewHolder target) {

                return false;
            }
        };

        new androidx.recyclerview.widget.ItemTouchHelper(swipeHandler).attachToRecyclerView(recyclerView);
    }

    /**
     *
     *
     * @Procedure bind
     *
     * ------------------------------------------------------
     *
     */
    @Override
    public void bind(RecyclerView.ViewHolder viewHolder) {
        // Hands the pressed row to the attached helper, which then tracks the touch as a drag
        // until it is released.
        itemTouchHelper.startDrag(viewHolder);
    }

}
