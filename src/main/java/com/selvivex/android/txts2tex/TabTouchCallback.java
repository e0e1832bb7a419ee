/*
 * Drag-only touch callback for the category list, typed to CategoryListAdapter.CategoryViewHolder.
 * Swipes and long-press drags are off, so a row moves only after ItemTouchHelper.startDrag is
 * called, and then only up or down. Each swap during the drag goes to the TabTouchListener as old
 * and new adapter positions. Picking up a category row and releasing it are also reported, so the
 * listener sees the start and end of each drag for that holder.
 */
package com.selvivex.android.txts2tex;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class TabTouchCallback extends ItemTouchHelper.Callback {
    private final TabTouchListener listener;

    public TabTouchCallback(TabTouchListener listener) {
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
        // Vertical drag flags with no swipe directions, which matches the disabled swipe above.
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        // Returning true makes ItemTouchHelper treat the swap as done; moving row 4 onto row 5
        // reports onRowMoved(4, 5).
        listener.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state can come with a null holder, so both checks guard the cast.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE
                && viewHolder instanceof CategoryListAdapter.CategoryViewHolder) {
            CategoryListAdapter.CategoryViewHolder holder =
                    (CategoryListAdapter.CategoryViewHolder) viewHolder;
            listener.onRowSelected(holder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The superclass runs first to reset the view, and then the listener is told the drag has
        // ended.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof CategoryListAdapter.CategoryViewHolder) {
            CategoryListAdapter.CategoryViewHolder holder =
                    (CategoryListAdapter.CategoryViewHolder) viewHolder;
            listener.onRowClear(holder);
        }
    }


    public interface TabTouchListener {
        void onRowMoved(int oldPos, int newPos);
        void onRowSelected(CategoryListAdapter.CategoryViewHolder holder);
        void onRowClear(CategoryListAdapter.CategoryViewHolder holder);
    }
}
