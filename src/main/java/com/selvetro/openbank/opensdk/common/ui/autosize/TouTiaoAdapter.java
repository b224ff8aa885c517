package com.selvetro.openbank.opensdk.common.ui.autosize;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 今日头条屏幕适配方案: 按设计图宽度(或高度)改写 DisplayMetrics, 使屏幕正好是 designSize 个单位。
 * 只改写 UnitsManager 中打开的单位(dp, sp, 副单位 MM 通过 xdpi)。
 */
public class TouTiaoAdapter {
    private static volatile TouTiaoAdapter sInstance;
    private final UnitsManager mUnitsManager = new UnitsManager();

    private TouTiaoAdapter() {
    }

    /**
     * 全局唯一; context 只为与调用方式一致。
     */
    public static TouTiaoAdapter getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TouTiaoAdapter.class) {
                if (sInstance == null) {
                    sInstance = new TouTiaoAdapter();
                }
            }
        }
        return sInstance;
    }

    public UnitsManager getmUnitsManager() {
        return mUnitsManager;
    }

    public void autoConvertDensity(Activity activity, float designSize, boolean isBaseOnWidth) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int screenSize = isBaseOnWidth ? metrics.widthPixels : metrics.heightPixels;
        if (screenSize <= 0 || designSize <= 0) {
            return;
        }
        float density = screenSize / designSize;
        float fontScale = metrics.density == 0 ? 1 : metrics.scaledDensity / metrics.density;
        if (mUnitsManager.isSupportSP()) {
            metrics.scaledDensity = (mUnitsManager.isSupportDP() ? density : metrics.density) * fontScale;
        }
        if (mUnitsManager.isSupportDP()) {
            metrics.density = density;
            metrics.densityDpi = (int) (density * 160);
        }
        if (mUnitsManager.getSupportSubunits() == Subunits.MM) {
            // 1mm = xdpi / 25.4 px
            metrics.xdpi = density * 25.4f;
        }
    }
}
