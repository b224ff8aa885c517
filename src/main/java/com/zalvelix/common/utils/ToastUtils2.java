/*
 * Shows toasts one at a time from any thread by posting each one to the main looper. There the
 * previous toast is cancelled, a new one is built with the shared position and colors, and it is
 * shown. Static fields hold that shared style and the single current toast, so all callers use one
 * placement and replace each other's messages.
 */
package com.zalvelix.common.utils;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class ToastUtils2 {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static int gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private static int xOffset = 0;
    /**
     * 64 dp converted to pixels and rounded, so density 2.0 gives 128.5, which is cast to 128; it
     * is read from the application when the class loads.
     */
    private static int yOffset = (int) (AppUtils.getApp().getResources().getDisplayMetrics().density * 64 + 0.5);
    /**
     * A color field set to 0xFFFFFFFF means keep the toast's default look, and applyColors skips
     * that value.
     */
    private static int backgroundColor = 0xFFFFFFFF;
    private static int textColor = 0xFFFFFFFF;
    private static Toast toast = null;

    /**
     * 取消
     */
    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    /**
     * 应用颜色和背景
     */
    private static void applyColors() {
        // Any failure here, such as a toast without a view, is printed and ignored, so the toast
        // still shows with its default look.
        try {
            View view = toast.getView();
            TextView textView = view.findViewById(android.R.id.message);
            Drawable bg = view.getBackground();

            if (bg!= null && backgroundColor!= 0xFFFFFFFF ) {
                bg.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.SRC_IN));
            }

            if (textView != null && textColor != 0xFFFFFFFF) {
                textView.setTextColor(textColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示
     */
    private static void showResIdWithDuration(@StringRes int res_id, int duration) {
        showToast(AppUtils.getApp().getResources().getText(res_id).toString(), duration);
    }

    private static void showToast(final CharSequence charSequence, final int duration) {
        // Posting to the main handler lets callers on any thread show toasts and keeps every read
        // and write of the toast field on one thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelToast();
                toast = Toast.makeText(AppUtils.getApp(), charSequence, duration);
                toast.setGravity(gravity, xOffset, yOffset);
                applyColors();
                toast.show();
            }
        });
    }

    public static void showLong(@NonNull CharSequence charSequence) {
        showToast(charSequence, Toast.LENGTH_LONG);
    }

    public static void showShortRes(@StringRes int res_id) {
        showResIdWithDuration(res_id, Toast.LENGTH_SHORT);
    }

    public static void showShort(@NonNull CharSequence charSequence) {
        showToast(charSequence, Toast.LENGTH_SHORT);
    }
}
