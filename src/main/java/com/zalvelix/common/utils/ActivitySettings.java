package com.zalvelix.common.utils;

import android.app.Activity;
import android.view.WindowManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 界面默认设置: the window settings every activity gets once, when it is created (the keyboard
 * resizes the content instead of covering it, and stays hidden until a field is tapped).
 */
public class ActivitySettings {
    private static final Map<Activity, ActivitySettings> APPLIED = new WeakHashMap<>();

    private final int softInputMode;

    private ActivitySettings(int softInputMode) {
        this.softInputMode = softInputMode;
    }

    public static ActivitySettings getDefault(Activity activity) {
        return new ActivitySettings(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public static boolean isApplied(Activity activity) {
        return APPLIED.containsKey(activity);
    }

    public static void apply(Activity activity, ActivitySettings settings) {
        activity.getWindow().setSoftInputMode(settings.softInputMode);
        APPLIED.put(activity, settings);
    }
}
