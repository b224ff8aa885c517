package com.galvenex.xyzw.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏样式: DEFAULT is a white bar with dark icons, DISCOVER a transparent bar with light icons
 * over the discover tab's header.
 */
public class StatusBarHelper {
    public static final int STYLE_DEFAULT = 110;
    public static final int STYLE_DISCOVER = 220;

    public static int initStatusBar(Activity activity) {
        setStatusBar(activity, STYLE_DEFAULT);
        return STYLE_DEFAULT;
    }

    public static int setDiscoverStatusBar(Activity activity) {
        setStatusBar(activity, STYLE_DISCOVER);
        return STYLE_DISCOVER;
    }

    public static void setStatusBar(Activity activity, int style) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        if (style == STYLE_DISCOVER) {
            window.setStatusBarColor(Color.TRANSPARENT);
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            window.setStatusBarColor(Color.WHITE);
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
