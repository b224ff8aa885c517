/*
 * Static helpers for screen size, tablet detection, dp-to-px rounding and error text. It also has
 * an instance stopwatch that starts at construction and is reset by restartTimer.
 */
package com.lorvatix.mobile.abc.sipedit;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.accessibility.AccessibilityManager;

import com.lorvatix.mobile.abc.sipcryptor.SipCryptor;

public class SipUtils {
    private long startTime = System.nanoTime();
    public SipUtils() {
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static boolean isTablet(Context context) {
        // Masking with 15 keeps the screen size class; 3 or above means large or xlarge.
        int sizeLayout = context.getResources().getConfiguration().screenLayout & 15;
        boolean isTablet = sizeLayout >= 3;
        if(isTablet) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Only large layouts reach here, and the diagonal must also be at least 6 inches. For
            // example, 1080 by 1920 px at 400 dpi is about 5.5 inches, so that screen is not a
            // tablet.
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2.0D);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2.0D);
            double screenInches = Math.sqrt(x + y);
            isTablet = screenInches >= 6.0D;
            return isTablet;
        } else {
            return isTablet;
        }
    }

    public static int dpToPx(Context context, double dp) {
        double density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest integer, so 1 dp at
        // density 2.625 gives 3 px.
        return (int) (density * dp + 0.5D);
    }

    public static int dpToPxInt(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Same rounding as dpToPx, done in float arithmetic.
        return (int) (dp * density + 0.5F);
    }

    public static String getErrorMessage(int errorCode, int languageType) {
        // One code is answered here, in English when languageType is 1 and in Chinese otherwise.
        // Every other code goes to SipCryptor.getErrorMessage, with the argument order swapped.
        if(errorCode != 537071617) {
            return SipCryptor.getErrorMessage(languageType, errorCode);
        } else {
            return languageType == 1?"password length is out of range":"密码长度不在有效范围内";
        }
    }

    public static boolean isAccessibilityEnabled(AccessibilityManager accessibilityManager) {
        // Returns false for a null manager rather than throwing.
        return accessibilityManager != null && accessibilityManager.isEnabled();
    }

    public void restartTimer() {
        this.startTime = System.nanoTime();
    }

    public long getElapsedNanos() {
        return System.nanoTime() - this.startTime;
    }

    public long getElapsedMillis() {
        // Integer division truncates, so 1,999,999 ns gives 1 ms.
        return this.getElapsedNanos() / 1000000L;
    }
}
