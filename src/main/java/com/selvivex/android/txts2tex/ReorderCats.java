/*
 * Displays a category list received as plistKWcat in a RecyclerView and lets the user reorder it
 * by dragging. setupRecyclerView builds a TabListAdapter and gives it this activity as its
 * ViewHolderBinder, so the adapter can call bind. bind starts a drag on the ItemTouchHelper built
 * from ListTouchCallback. Both the toolbar's up arrow and the back button start ListCats with the
 * same list object the adapter was given.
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
 * @Classe principale per gestione riordino liste categorie
 *
 * ---------------------------------------------------------
 *
 */
public class ReorderCats extends androidx.appcompat.app.AppCompatActivity implements ViewHolderBinder {

    private RecyclerView recyclerView;
    private TabListAdapter adapter;
    /**
     * onCreate replaces this with the list from the intent, and that object is passed to the
     * adapter and later sent back to ListCats.
     */
    private ArrayList<String> categories = new ArrayList<>();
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
        // getExtras is used without a null check, and setupRecyclerView runs only after this line,
        // so the adapter receives the list that came with the intent.
        categories = extras.getStringArrayList("plistKWcat");

        setContentView(R.layout.reorder_list_item_zero);

        final Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar installed by setSupportActionBar just above, so
        // that call must stay first.
        getSupportActionBar().setTitle(getResources().getString(R.string.reord_cat));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Up navigation starts ListCats directly with the current list, instead of finishing this
        // activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();

                Intent goBack = new Intent(context, ListCats.class);
                goBack.putStringArrayListExtra("plistKWcat", categories);

                startActivity(goBack);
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

        // super.onBackPressed is not called, so the back press does not finish this activity, and
        // ListCats is started with the list instead.
        Intent goBack = new Intent(ReorderCats.this, ListCats.class);
        goBack.putStringArrayListExtra("plistKWcat", categories);

        startActivity(goBack);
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
        adapter = new TabListAdapter(this, categories,this);
        recyclerView.setAdapter(adapter);
        // This helper, built on ListTouchCallback, is the one bind uses to start a drag.
        ListTouchCallback callback = new ListTouchCallback(adapter);
        itemTouchHelper = new androidx.recyclerview.widget.ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // SimpleCallback(0, 0) enables no drag or swipe directions and onMove returns false, so
        // this second helper moves nothing, and reordering comes from the ListTouchCallback
        // helper.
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
