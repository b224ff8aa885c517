/*
 * Serves as the application's activity lifecycle callbacks for page tracking and per-activity
 * setup. On create it records the activity with AppManager, applies default ActivitySettings if
 * none are applied and optionally grays the window; on destroy it removes the activity again.
 * Resume installs the inherited ViewEventBinder hooks on the activity's view tree and pause
 * removes them, both only while TrackDataPrivate.trackEnabled is set. Stop reports to
 * AppStateUtils.
 */
package com.galvenex.xyzw.track.c;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.galvenex.xyzw.AppManager;
import com.galvenex.xyzw.track.TrackDataPrivate;
import com.galvenex.xyzw.utils.AppStateUtils;
import com.zalvelix.common.utils.ActivitySettings;
import com.zalvelix.common.utils.SpUtils;

/*
 * Activity 页面相关埋点
 */
public class ActivityLifecycleTracker extends ViewEventBinder implements Application.ActivityLifecycleCallbacks {
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    public ActivityLifecycleTracker(Context context, TrackItemCallback callback) {
        super(context, callback);
    }

    /**
     * Gray mode is read from the isApplyGrayMode preference, which defaults to false. A saturation
     * of 0 maps every color to gray, and drawing the decor view through a hardware layer with that
     * filter grays the whole window including its children; an empty decor view is left as is.
     */
    private void applyGrayMode(@NonNull Activity activity) {
        boolean isGray = SpUtils.getInstance().getBoolean("isApplyGrayMode", false);
        if (!isGray) return;
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
        if (rootView.getChildCount() > 0) {
            Paint paint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0f);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            rootView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
        AppManager.getInstance().addActivity(activity);

        // Defaults are applied only when the activity has no settings yet, so settings applied
        // earlier are not overwritten.
        if (!ActivitySettings.isApplied(activity)) {
            ActivitySettings.apply(activity, ActivitySettings.getDefault(activity));
        }

        applyGrayMode(activity);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Hooks are installed on every resume and removed on every pause, so RecyclerView touch
        // tracking lasts while the activity is in front, also after a pause without a stop.
        if (TrackDataPrivate.trackEnabled) {
            hookActivity(activity);
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (TrackDataPrivate.trackEnabled) {
            // unhookAll detaches only the RecyclerView touch listeners. AdapterView wrappers stay
            // on their views, and the instanceof checks in hookAdapterView keep them from being
            // wrapped again on the next resume.
            unhookAll();
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        AppStateUtils.warnIfBackground(activity);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        AppManager.getInstance().removeActivity(activity);
    }

    /**
     * Receives the item events collected by the hooks: RecyclerView taps with their adapter
     * position, and AdapterView clicks, selections and cleared selections passed through
     * unchanged.
     */
    public interface TrackItemCallback {
        void onRecyclerItemClick(RecyclerView parent, View view, int position);

        void onItemClick(AdapterView<?> parent, View view, int position, long id);

        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterView<?> parent);
    }
}
