package com.selvivex.android.txts2tex;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchCallback extends ItemTouchHelper.Callback {
    private final ItemTouchListener listener;

    public ItemTouchCallback(ItemTouchListener listener) {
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
                && viewHolder instanceof ItemAdapter.ItemViewHolder) {
            ItemAdapter.ItemViewHolder holder =
                    (ItemAdapter.ItemViewHolder) viewHolder;
            listener.onSwipeStarted(holder);
        }
        super.A(viewHolder, actionState);
    }

    @Override
    public void c(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.c(recyclerView, viewHolder);
        if (viewHolder instanceof ItemAdapter.ItemViewHolder) {
            ItemAdapter.ItemViewHolder holder =
                    (ItemAdapter.ItemViewHolder) viewHolder;
            listener.onSwipeFinished(holder);
        }
    }


    public interface ItemTouchListener {
        void moveItem(int oldPos, int newPos);
        void onSwipeStarted(ItemAdapter.ItemViewHolder holder);
        void onSwipeFinished(ItemAdapter.ItemViewHolder holder);
    }
}
