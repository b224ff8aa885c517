/*
 * Detects taps on RecyclerView items by watching touch events without consuming them, and reports
 * the tapped child and its adapter position to a RecyclerItemClickCallback.
 */
package com.galvenex.xyzw.track.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class OnRecyclerViewItemClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private View lastChildView;
    private RecyclerView recyclerView;

    public OnRecyclerViewItemClickListener(Context context, RecyclerItemClickCallback callback) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) when the child
                // has no known adapter position, and that value is passed on unchanged. Long
                // presses are ignored by the empty override below.
                if (lastChildView != null && callback != null) {
                    callback.onRecyclerItemClick(recyclerView, lastChildView, recyclerView.getChildAdapterPosition(lastChildView));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // The event reaches the gesture detector before lastChildView and recyclerView are
        // updated, so a tap reported on the up event names the child found under the earlier down
        // or move event.
        lastChildView = recyclerView.findChildViewUnder(event.getX(), event.getY());
        this.recyclerView = recyclerView;
        // Returning false means the listener never intercepts, so the RecyclerView and its
        // children handle every touch as usual.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    public interface RecyclerItemClickCallback {
        void onRecyclerItemClick(RecyclerView parent, View view, int position);
    }

}
