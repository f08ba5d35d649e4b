/*
 * Watches touches passing through a RecyclerView without consuming them and feeds them to a
 * GestureDetector. On a tap-up or a long press it finds the child under the finger and reports
 * that child with its adapter position. The RecyclerView is taken from each intercepted event
 * before the detector sees it, so lookups use the view that delivered the touch.
 */
package com.melneria.photogifeditor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a single tap or a long press on a RecyclerView's child into a callback with the child's
 * adapter position.
 */
public class RecyclerItemListener implements RecyclerView.OnItemTouchListener {

    public interface ItemCallback {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private ItemCallback callback;
    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    public RecyclerItemListener(Context context, ItemCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findChild(e);
                if (child != null) {
                    // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a child
                    // whose adapter position is not known, and that value is passed on unchanged.
                    RecyclerItemListener.this.callback.onItemClick(child, recyclerView.getChildAdapterPosition(child));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = findChild(e);
                if (child != null) {
                    RecyclerItemListener.this.callback.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    private View findChild(MotionEvent e) {
        return recyclerView == null ? null : recyclerView.findChildViewUnder(e.getX(), e.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        recyclerView = rv;
        gestureDetector.onTouchEvent(e);
        // Returning false lets scrolling and the children keep receiving every event, so taps are
        // observed here rather than taken over.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
