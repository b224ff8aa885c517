package com.misarel.everisk.core.loaderUtils;

import android.content.pm.PackageManager;
import android.os.Build;

import com.misarel.everisk.core.loader.LibProc;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Utils
 */
public class Utils {

    private static final String SDK_PACKAGE = "com.misarel.everisk.";

    public static void throwException(int code, String msg) throws Exception {
        throw new Exception(new LoaderErrorCode(code, msg).toString());
    }

    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.length() == 0) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            d[i] = (byte) (Character.digit(hexString.charAt(i * 2), 16) << 4
                    | Character.digit(hexString.charAt(i * 2 + 1), 16));
        }
        return d;
    }

    /**
     * The class that called into the SDK: the first frame of the stack outside the SDK's packages.
     * Null when none is found.
     */
    public static String getSdkCallerName() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement element : stack) {
            String cls = element.getClassName();
            if (!cls.startsWith(SDK_PACKAGE)) {
                return cls;
            }
        }
        return null;
    }

    /**
     * Android P shows a dialog about hidden API use; this marks it as already shown.
     */
    public static void closeAndroidPDialog() {
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = cls.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field shown = cls.getDeclaredField("mHiddenApiWarningShown");
            shown.setAccessible(true);
            shown.setBoolean(activityThread, true);
        } catch (Throwable e) {
            LogS.d("closeAndroidPDialog: " + e);
        }
    }

    public static boolean isQ() {
        return Build.VERSION.SDK_INT >= 29;
    }

    /**
     * PackageManager.PERMISSION_GRANTED (0) when the app holds the permission; -1 otherwise or
     * before the loader has a context.
     */
    public static int getPermissionSafety(String permission) {
        try {
            LibProc libProc = LibProc.myInstance();
            if (libProc != null && libProc.userContext != null) {
                return libProc.userContext.checkCallingOrSelfPermission(permission);
            }
        } catch (Exception e) {
            LogS.e(e);
        }
        return PackageManager.PERMISSION_DENIED;
    }

    public static void sleep(int seconds) {
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            LogS.e(e);
        }
    }
}
