package com.zalvelix.common.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup window over an activity, built from a layout: its width as a percentage of the screen,
 * gravity, dimmed background, click callbacks by view id, and an optional time after which it
 * closes by itself.
 */
public class PopupBuilder<V extends View> {
    private final Activity activity;
    private View contentView;
    private PopupWindow popupWindow;
    private int widthPercent;
    private int gravity = Gravity.CENTER;
    private boolean outsideTouchable = true;
    private float backgroundAlpha = 1f;
    private int animationStyle = -1;
    private long duration;
    private PopupListener popupListener;
    private final SparseArray<ViewCallback> callbacks = new SparseArray<>();
    private final Runnable dismissRunnable = this::dismiss;

    public PopupBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Width as a percentage of the screen width; 0 wraps the content.
     */
    public PopupBuilder<V> setWidth(int widthPercent) {
        this.widthPercent = widthPercent;
        return this;
    }

    public PopupBuilder<V> setLayoutRes(int layoutRes) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        contentView = LayoutInflater.from(activity).inflate(layoutRes, null);
        return this;
    }

    public PopupBuilder<V> setContentLayout(int layoutRes) {
        return setLayoutRes(layoutRes);
    }

    public View getContentView() {
        return contentView;
    }

    public PopupBuilder<V> setOutsideTouchable(boolean touchable) {
        this.outsideTouchable = touchable;
        return this;
    }

    /**
     * Alpha of the activity's window while the popup shows (1 leaves it as it is).
     */
    public PopupBuilder<V> setBackgroundAlpha(float alpha) {
        this.backgroundAlpha = alpha;
        return this;
    }

    public PopupBuilder<V> setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    public PopupBuilder<V> setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * Time in milliseconds after which the shown popup closes; 0 keeps it open.
     */
    public PopupBuilder<V> setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public PopupBuilder<V> setPopupListener(PopupListener listener) {
        this.popupListener = listener;
        return this;
    }

    public PopupBuilder<V> setClickListener(int viewId, ViewCallback callback) {
        callbacks.put(viewId, callback);
        return this;
    }

    public PopupBuilder<V> setOnViewClickListener(int viewId, ViewCallback callback) {
        return setClickListener(viewId, callback);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    @SuppressWarnings("unchecked")
    public void show() {
        if (contentView == null || activity.isFinishing()) {
            return;
        }
        if (popupWindow == null) {
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (widthPercent > 0) {
                width = activity.getResources().getDisplayMetrics().widthPixels * widthPercent / 100;
            }
            popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow.setOnDismissListener(() -> {
                setWindowAlpha(1f);
                if (popupListener != null) {
                    popupListener.onHidden(this);
                }
            });
        }
        popupWindow.setOutsideTouchable(outsideTouchable);
        if (animationStyle != -1) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        for (int i = 0; i < callbacks.size(); i++) {
            int id = callbacks.keyAt(i);
            ViewCallback callback = callbacks.valueAt(i);
            View view = contentView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(v -> callback.onViewClick(this, v));
            }
        }
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), gravity, 0, 0);
        setWindowAlpha(backgroundAlpha);
        if (popupListener != null) {
            popupListener.onShown(this);
        }
        // Posted on the activity's window, which stays attached while the popup's own view is
        // detached between a dismiss and the next show, so the pending dismiss can be removed.
        View decorView = activity.getWindow().getDecorView();
        decorView.removeCallbacks(dismissRunnable);
        if (duration > 0) {
            decorView.postDelayed(dismissRunnable, duration);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }
}
