package com.zalvelix.common.guide.convenientbanner.listener;

/**
 * Hears a tap on a ConvenientBanner page.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
