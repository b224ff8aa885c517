/*
 * Callbacks taking a JRefreshLayout for each stage of a pull-to-refresh cycle (trigger, release,
 * finish with a success flag, reset, scroll with offset and drag rate), plus getters for how long
 * the header stays after success or failure, its docking height and the maximum scroll offset.
 */
package com.zalvelix.common.ui.widget;

public interface RefreshListener {

    /**
     * 触发刷新时调用
     */
    void onPrepare(final JRefreshLayout refreshLayout);

    /**
     * 释放刷新时调用
     */
    void onRefresh(final JRefreshLayout refreshLayout);

    /**
     * 刷新结束时调用
     */
    void onComplete(final JRefreshLayout refreshLayout, final boolean success);

    /**
     * 重置时调用
     */
    void onReset(final JRefreshLayout refreshLayout);

    /**
     * 滚动时调用
     */
    void onScroll(final JRefreshLayout refreshLayout, final int offset, final float dragRate, final boolean refreshing);

    /**
     * 刷新完成后头部消失的时间
     */
    long succeedRetention();

    /**
     * 刷新失败后头部消失的时间
     */
    long failingRetention();

    /**
     * 触发刷新时头部停靠的高度
     */
    int refreshHeight();

    /**
     * 最大滚动高度
     */
    int maxOffsetHeight();
}
