package com.zalvelix.common.utils;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.annotation.NonNull;

public final class AppUtils {
    private static final String TAG = "h";

    @SuppressLint("StaticFieldLeak")
    private static Application application;

    /**
     * Return the application.
     *
     * @return the application
     */
    public static Application getApp() {
        if (application != null) return application;

        // Throws until init has stored the Application, so init must run before any helper that
        // reads the app.
        throw new NullPointerException("u should init first");
    }

    public static void init(@NonNull final Application application) {
        LogUtils.logInfo(TAG, "init()");
        AppUtils.application = application;
        // Passing false turns every LogUtils call off, including the init() line logged just
        // above.
        LogUtils.init(false, "xy日志");
    }
}
