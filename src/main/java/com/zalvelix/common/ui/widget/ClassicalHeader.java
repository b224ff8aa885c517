package com.zalvelix.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The usual pull-to-refresh header: one line of text telling the user what a release will do.
 */
public class ClassicalHeader extends FrameLayout implements RefreshListener {
    private final TextView textView;

    public ClassicalHeader(Context context) {
        this(context, null);
    }

    public ClassicalHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public void onPrepare(JRefreshLayout refreshLayout) {
        textView.setText("下拉刷新");
    }

    @Override
    public void onRefresh(JRefreshLayout refreshLayout) {
        textView.setText("正在刷新...");
    }

    @Override
    public void onComplete(JRefreshLayout refreshLayout, boolean success) {
        textView.setText(success ? "刷新完成" : "刷新失败");
    }

    @Override
    public void onReset(JRefreshLayout refreshLayout) {
        textView.setText("");
    }

    @Override
    public void onScroll(JRefreshLayout refreshLayout, int offset, float dragRate, boolean refreshing) {
        if (!refreshing) {
            textView.setText(dragRate >= 1 ? "释放立即刷新" : "下拉刷新");
        }
    }

    @Override
    public long succeedRetention() {
        return 500;
    }

    @Override
    public long failingRetention() {
        return 500;
    }

    @Override
    public int refreshHeight() {
        return (int) (60 * getResources().getDisplayMetrics().density);
    }

    @Override
    public int maxOffsetHeight() {
        return (int) (150 * getResources().getDisplayMetrics().density);
    }
}
