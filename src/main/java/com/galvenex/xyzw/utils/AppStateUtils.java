/*
 * Warns the user with a long toast when the app's process is no longer in the foreground while one
 * of its screens is meant to be showing. warnIfBackground checks the visibility flag or the
 * current activity first, and only then asks isAppForeground.
 */
package com.galvenex.xyzw.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.galvenex.xyzw.AppManager;
import com.galvenex.xyzw.BaseActivity;
import com.zalvelix.common.utils.ToastUtils2;

import java.util.List;

public class AppStateUtils {

    /**
     * Scans the running processes for one whose name equals this package and whose importance is
     * exactly IMPORTANCE_FOREGROUND. A null process list, or no such process, yields false.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcess : runningAppProcesses) {
                if (runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && runningAppProcess.processName.equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Public flag that callers set directly; warnIfBackground reads it as "a screen of ours is
     * visible".
     */
    public static boolean activityVisible;

    public static void warnIfBackground(Context context) {
        // Either condition is enough: the flag, or the current activity being a BaseActivity.
        if (activityVisible || AppManager.getInstance().currentActivity() instanceof BaseActivity) {
            if (!isAppForeground(context)) {
                ToastUtils2.showLong("已经切换到后台运行，请谨慎使用！");
            }
        }
    }
}
