package com.zalvelix.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh container: a header view (the first child, a RefreshListener such as
 * ClassicalHeader) above the content. Pulling down while enabled opens the header; releasing past
 * the header's refresh height starts a refresh, which refreshComplete ends.
 */
public class JRefreshLayout extends LinearLayout {
    public interface JRefreshListener {
        void onRefresh(JRefreshLayout refreshLayout);
    }

    private JRefreshListener jRefreshListener;
    private final int touchSlop;
    private float downY;
    private boolean dragging;
    private boolean refreshing;
    private int offset;

    public JRefreshLayout(Context context) {
        this(context, null);
    }

    public JRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setJRefreshListener(JRefreshListener listener) {
        this.jRefreshListener = listener;
    }

    private RefreshListener header() {
        View first = getChildCount() > 0 ? getChildAt(0) : null;
        return first instanceof RefreshListener ? (RefreshListener) first : null;
    }

    private void setOffset(int value) {
        offset = Math.max(0, value);
        View first = getChildCount() > 0 ? getChildAt(0) : null;
        if (first instanceof RefreshListener) {
            first.getLayoutParams().height = offset;
            first.requestLayout();
            RefreshListener header = (RefreshListener) first;
            header.onScroll(this, offset, header.refreshHeight() == 0 ? 0 : offset / (float) header.refreshHeight(), refreshing);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOffset(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || header() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                    header().onPrepare(this);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        RefreshListener header = header();
        if (!dragging || header == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setOffset(Math.min((int) ((ev.getY() - downY) / 2), header.maxOffsetHeight()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset >= header.refreshHeight()) {
                    refreshing = true;
                    setOffset(header.refreshHeight());
                    header.onRefresh(this);
                    if (jRefreshListener != null) {
                        jRefreshListener.onRefresh(this);
                    }
                } else {
                    reset();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Ends a refresh: the header shows the outcome, then closes after its retention time.
     */
    public void refreshComplete(boolean success) {
        RefreshListener header = header();
        if (header == null) {
            refreshing = false;
            return;
        }
        header.onComplete(this, success);
        postDelayed(this::reset, success ? header.succeedRetention() : header.failingRetention());
    }

    private void reset() {
        refreshing = false;
        setOffset(0);
        RefreshListener header = header();
        if (header != null) {
            header.onReset(this);
        }
    }
}
