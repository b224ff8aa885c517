package com.zalvelix.common.guide.convenientbanner.holder;

import android.view.View;

/**
 * Supplies a ConvenientBanner's page layout and the holder for a page view.
 */
public interface HolderCreator {
    Holder createHolder(View itemView);

    int getLayoutId();
}
