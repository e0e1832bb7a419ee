/*
 * Turns raw touches on a RecyclerView into row click and long-press callbacks on a
 * RowClickListener. Each intercepted event is fed to a GestureDetector. A completed single tap
 * makes onInterceptTouchEvent report a click on the row under the finger and consume the event,
 * while a long press is reported from the detector's own callback. Rows are found from touch
 * coordinates and passed on with their adapter position.
 */
package com.selvivex.android.txts2tex;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private RowClickListener listener;

    GestureDetector gestureDetector;
    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, RowClickListener rowClickListener) {
        listener = rowClickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true on the finger-up of
                // a single tap; onInterceptTouchEvent uses that as its click signal.
                return true;
            }
            @Override
            public void onLongPress(MotionEvent e) {
                // The detector callback receives only the event, so the row is found again from
                // the press coordinates.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // Short-circuiting means the detector sees an event only when a row lies under it and a
        // listener is set.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
            // Intercepting the event keeps it from the child views, so the click is handled here
            // alone.
            return true;
        }
        return false;
    }
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {  }
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean request) { }
    public interface RowClickListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, int position);
    }
}
