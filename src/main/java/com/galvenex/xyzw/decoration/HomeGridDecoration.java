/*
 * Supplies per-item offsets for a RecyclerView grid: every item gets the same top gap, and every
 * item gets a right gap except, when edge spacing is off, the item at the last adapter position.
 * Both gaps are floats fixed at construction and truncated to whole pixels when applied.
 */
package com.galvenex.xyzw.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HomeGridDecoration extends RecyclerView.ItemDecoration {

    /**
     * When true, the last item also keeps the right gap. All constructors but the three-argument
     * one set it to true.
     */
    private boolean includeEdge;
    /**
     * Stays 0 when only the top-spacing constructor is used, so no right gap is added.
     */
    private float rightSpacing = 0;
    private float topSpacing;

    public HomeGridDecoration(float topSpacing) {
        this.topSpacing = topSpacing;
        this.includeEdge = true;
    }

    public HomeGridDecoration(float rightSpacing, float topSpacing) {
        this.rightSpacing = rightSpacing;
        this.topSpacing = topSpacing;
        this.includeEdge = true;
    }

    public HomeGridDecoration(float rightSpacing, float topSpacing, boolean includeEdge) {
        this.rightSpacing = rightSpacing;
        this.topSpacing = topSpacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        try {
            // If the layout params are not RecyclerView params or the adapter is null, the
            // exception falls through to the catch, which applies the right gap. With 5 items, the
            // count drops to 4, so position 4 gets right 0 when includeEdge is false.
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            int itemCount = parent.getAdapter().getItemCount();
            --itemCount;
            if (includeEdge || position != itemCount) {
                outRect.right = (int) rightSpacing;
            } else {
                outRect.right = 0;
            }
        } catch (Exception e) {
            outRect.right = (int) rightSpacing;
        }
        // Set outside the try, so the top gap applies even when the lookup fails; the cast
        // truncates, e.g. 7.9 becomes 7.
        outRect.top = (int) topSpacing;
    }
}
