package com.zalvelix.common.guide.convenientbanner.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hears a ConvenientBanner's scrolling and the page it settles on.
 */
public interface PageChangeListener {
    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    void onPageSelected(int position);
}
