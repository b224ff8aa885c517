package com.zalvelix.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;


/**
 * Pull-to-refresh container with a caller-supplied header view placed above the content. The
 * listener hears the pull distance, whether a release would refresh, and the refresh itself;
 * setRefreshing(false) closes the header.
 */
public class SuperSwipeRefreshLayout extends LinearLayout {
    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    private OnPullRefreshListener onPullRefreshListener;
    private View headerView;
    private final int touchSlop;
    private final int refreshHeight;
    private float downY;
    private boolean dragging;
    private boolean refreshing;
    private boolean pullEnable;

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setHeaderView(View view) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        this.onPullRefreshListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        setHeaderHeight(refreshing ? refreshHeight : 0);
        if (refreshing && onPullRefreshListener != null) {
            onPullRefreshListener.onRefresh();
        }
    }

    private void setHeaderHeight(int height) {
        if (headerView != null) {
            headerView.getLayoutParams().height = Math.max(0, height);
            headerView.requestLayout();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || headerView == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - downY > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        int distance = (int) ((ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(distance);
                if (onPullRefreshListener != null) {
                    onPullRefreshListener.onPullDistance(distance);
                    boolean enable = distance >= refreshHeight;
                    if (enable != pullEnable) {
                        pullEnable = enable;
                        onPullRefreshListener.onPullEnable(enable);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                pullEnable = false;
                setRefreshing(distance >= refreshHeight);
                return true;
            default:
                return true;
        }
    }
}
