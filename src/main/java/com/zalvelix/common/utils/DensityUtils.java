/*
 * Converts a dp length to whole pixels with the app's screen density.
 */
package com.zalvelix.common.utils;

public final class DensityUtils {

    public static int dp2px(float dpValue) {
        return (int) (dpValue * AppUtils.getApp().getResources().getDisplayMetrics().density + 0.5f);
    }
}
