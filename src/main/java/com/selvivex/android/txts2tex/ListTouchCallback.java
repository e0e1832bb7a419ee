/*
 * Drag-only touch callback for the tab list, built the same way as the schedule list's callback
 * but typed to TabListAdapter.TabViewHolder. Swiping and long-press dragging are off, so a drag
 * must be started with ItemTouchHelper.startDrag. Rows move only vertically, and each swap goes to
 * the ListTouchListener as old and new adapter positions. The listener also hears when a tab row
 * is picked up and when it is released.
 */
package com.selvivex.android.txts2tex;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ListTouchCallback extends ItemTouchHelper.Callback {
    private final ListTouchListener listener;

    public ListTouchCallback(ListTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // Only up and down drags are allowed; swipe flags are 0.
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        // Returning true makes ItemTouchHelper treat the move as done; dragging row 0 below row 1
        // reports onRowMoved(0, 1).
        listener.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When the state returns to idle the holder can be null, so both conditions must hold
        // before the cast.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && viewHolder instanceof TabListAdapter.TabViewHolder) {
            TabListAdapter.TabViewHolder holder =
                    (TabListAdapter.TabViewHolder) viewHolder;
            listener.onRowSelected(holder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Called after release and animation, so the row is settled when onRowClear runs.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof TabListAdapter.TabViewHolder) {
            TabListAdapter.TabViewHolder holder =
                    (TabListAdapter.TabViewHolder) viewHolder;
            listener.onRowClear(holder);
        }
    }


    public interface ListTouchListener {
        void onRowMoved(int oldPos, int newPos);
        void onRowSelected(TabListAdapter.TabViewHolder holder);
        void onRowClear(TabListAdapter.TabViewHolder holder);
    }
}
