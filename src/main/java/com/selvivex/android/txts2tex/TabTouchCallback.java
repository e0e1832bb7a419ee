package com.selvivex.android.txts2tex;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class TabTouchCallback extends ItemTouchHelper.Callback {
    private final TabTouchListener listener;

    public TabTouchCallback(TabTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean q() {
        return false;
    }

    @Override
    public boolean r() {
        return false;
    }

    @Override
    public int k(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return ItemTouchHelper.Callback.t(dragFlags, 0);
    }

    @Override
    public boolean y(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        listener.moveItem(viewHolder.j(), target.j());
        return true;
    }

    @Override
    public void B(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void A(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && viewHolder instanceof TabAdapter.TabViewHolder) {
            TabAdapter.TabViewHolder holder =
                    (TabAdapter.TabViewHolder) viewHolder;
            listener.onSwipeStarted(holder);
        }
        super.A(viewHolder, actionState);
    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.c(recyclerView, viewHolder);
        if (viewHolder instanceof TabAdapter.TabViewHolder) {
            TabAdapter.TabViewHolder holder =
                    (TabAdapter.TabViewHolder) viewHolder;
            listener.onSwipeFinished(holder);
        }
    }


    public interface TabTouchListener {
        void moveItem(int oldPos, int newPos);
        void onSwipeStarted(TabAdapter.TabViewHolder holder);
        void onSwipeFinished(TabAdapter.TabViewHolder holder);
    }
}
