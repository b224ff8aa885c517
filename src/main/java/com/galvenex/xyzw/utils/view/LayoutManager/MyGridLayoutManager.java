/*
 * GridLayoutManager whose scrolling on each axis can be switched off at runtime through two flags
 * that start enabled. RecyclerView asks canScrollVertically and canScrollHorizontally before it
 * scrolls, so a cleared flag blocks that axis.
 */
package com.galvenex.xyzw.utils.view.LayoutManager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class MyGridLayoutManager extends GridLayoutManager {

    private boolean verticalScrollEnabled = true;   // 竖直滑动是否可用(默认可用)
    private boolean horizontalScrollEnabled = true; // 水平滑动是否可用(默认可用)

    public MyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // 设置水平滑动是否可用
    public void setHorizontalScrollEnabled(boolean horizontalScrollEnabled) {
        this.horizontalScrollEnabled = horizontalScrollEnabled;
    }

    // 设置竖直滑动是否可用
    public void setVerticalScrollEnabled(boolean verticalScrollEnabled) {
        this.verticalScrollEnabled = verticalScrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // The flag is ANDed with the grid's own answer, so it can only take scrolling away. A
        // vertical grid with this flag cleared returns false, and setting the horizontal flag true
        // never adds sideways scrolling.
        return verticalScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return horizontalScrollEnabled && super.canScrollHorizontally();
    }

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public MyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
