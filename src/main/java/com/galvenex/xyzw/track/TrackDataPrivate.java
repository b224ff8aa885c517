/*
 * Collects analytics events from activities and views and passes them to TrackDataAPI.track with a
 * numeric event type: 3 for a resumed screen, 4 for a paused screen and 5 for a view or item
 * interaction. registerTracking installs an ActivityLifecycleTracker subclass that records the
 * screen events and, while an activity is resumed, keeps a global layout listener on its root view
 * that calls hookView. Item clicks reach trackAdapterItemClick and trackRecyclerItemClick through
 * the tracker's callback. Those methods and trackViewOnClick all finish in trackViewEvent. The
 * static state (trackEnabled, lastResumeTime and ignoredActivities) is shared by all these paths.
 */
package com.galvenex.xyzw.track;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.track.c.ActivityLifecycleTracker;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackDataPrivate {

    /**
     * Public so PageTracker can read it too; when false, the lifecycle callbacks skip screen
     * events and listener handling, but trackAppViewScreen itself does not check it.
     */
    public static boolean trackEnabled = true;
    /**
     * Updated on every tracked resume and sent as the extra time argument of every screen event,
     * so a pause event carries the latest resume time of any activity.
     */
    private static long lastResumeTime;
    /**
     * Holds canonical class names; duplicates are allowed, and one removeIgnoredActivity call
     * removes only one copy.
     */
    private static List<String> ignoredActivities = new ArrayList<>();

    /**
     * Returns null when the view or its context is null, when no Activity is found, or when an
     * exception is caught.
     */
    private static Activity findActivity(View v) {
        if (v == null) {
            return null;
        }
        Activity activity = null;
        try {

            Context context = v.getContext();
            if (context == null) {
                return null;
            }

            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                // Unwraps nested wrappers through getBaseContext until an Activity or a
                // non-wrapper context is reached; a null base context also ends the loop.
                while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (context instanceof Activity) {
                    activity = (Activity) context;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return activity;
    }

    /**
     * Every field has a fallback, so the returned map always holds the same six keys.
     */
    public static Map<String, Object> getDeviceInfo(Context context) {
        Map<String, Object> deviceInfo = new HashMap<>();
        deviceInfo.put("os_type", "Android");

        {
            String version = Build.VERSION.RELEASE;
            deviceInfo.put("system_version", version == null ? "UNKNOWN" : version);
        }
        {
            if (TextUtils.isEmpty(Build.MODEL)) {
                deviceInfo.put("unit_type", "UNKNOWN");
            } else {
                deviceInfo.put("unit_type", Build.MODEL.trim());
            }
        }
        {
            String versionName = "UNKNOWN";
            // Any exception here is logged, and app_version reports whatever versionName held at
            // that point; it stays "UNKNOWN" only when getPackageInfo fails.
            try {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
                String appName = context.getResources().getString(packageInfo.applicationInfo.labelRes);
            } catch (Exception e) {
                e.printStackTrace();
            }
            deviceInfo.put("app_version", versionName);
        }
        {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Width and height in pixels joined by an underscore, for example 1080 by 2340 gives
            // "1080_2340".
            deviceInfo.put("screen_size", String.format("%s_%s", dm.widthPixels, dm.heightPixels));
        }

        deviceInfo.put("channel_number", "Android");
        // Callers get a read-only view and cannot add or change entries.
        return Collections.unmodifiableMap(deviceInfo);
    }

    /**
     * Branch order matters: Button and ActionMenuItemView are tested before TextView, and
     * RadioGroup is tested before the general ViewGroup case, because RadioGroup is itself a
     * ViewGroup.
     */
    private static String getViewText(View view) {
        if (view == null) {
            return null;
        }
        if (view instanceof Button) {
            return ((Button) view).getText().toString();
        } else if (view instanceof ActionMenuItemView) {
            return ((ActionMenuItemView) view).getText().toString();
        } else if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        } else if (view instanceof ImageView) {
            CharSequence contentDescription = view.getContentDescription();
            if (contentDescription == null) {
                contentDescription = "";
            }
            return contentDescription.toString();
        } else if (view instanceof RadioGroup) {
            try {
                RadioGroup radioGroup = (RadioGroup) view;
                // The checked button is looked up through the hosting Activity; with nothing
                // checked, no button is found and the method falls through to return null.
                Activity activity = findActivity(view);
                if (activity != null) {
                    RadioButton radioButton = activity.findViewById(radioGroup.getCheckedRadioButtonId());
                    if (radioButton != null) {
                        return radioButton.getText().toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view instanceof RatingBar) {
            // Numeric widgets report their value as text, for example a rating of 3.5 gives "3.5"
            // and a progress of 40 gives "40".
            float rating = ((RatingBar) view).getRating();
            return String.valueOf(rating);
        } else if (view instanceof SeekBar) {
            int progress = ((SeekBar) view).getProgress();
            return String.valueOf(progress);
        } else if (view instanceof ViewGroup) {
            StringBuilder viewText = new StringBuilder();

            // Any other container yields the concatenated text of its visible descendants, with no
            // separator, so "Hello" and "World" become "HelloWorld".
            return collectViewText(viewText, view);
        }
        return null;
    }

    public static void addIgnoredActivity(Class<?> activity) {
        if (activity == null) {
            return;
        }
        ignoredActivities.add(activity.getCanonicalName());
    }

    /**
     * Each call registers another set of lifecycle callbacks, so repeated calls would record every
     * event more than once.
     */
    @TargetApi(14)
    public static void registerTracking(final Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(application, new ActivityLifecycleTracker.TrackItemCallback() {
            @Override
            public void onRecyclerItemClick(RecyclerView recyclerView, View view, int position) {
                trackRecyclerItemClick(recyclerView, view, position);
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                trackAdapterItemClick(adapterView, view, position, id);
            }

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A selection is reported exactly like a click, while onNothingSelected records
                // nothing.
                trackAdapterItemClick(adapterView, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        }) {
            // Keyed by Activity: an entry is created on create, attached on resume, detached on
            // stop and dropped on destroy.
            private final Map<Activity, ViewTreeObserver.OnGlobalLayoutListener> layoutListeners = new HashMap<>();

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);
                if (trackEnabled) {

                    ViewGroup rootView = getRootView(activity, true);
                    // The listener keeps the activity and the root view obtained at creation, so
                    // hookView always runs against that same root.
                    globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            hookView(activity, rootView);
                        }
                    };
                    // The listener is only stored here; it is not attached until
                    // onActivityResumed, so layout passes before the first resume do not reach
                    // hookView.
                    layoutListeners.put(activity, globalLayoutListener);
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                super.onActivityPaused(activity);
                if (trackEnabled) {
                    trackAppViewScreen(activity, 4, System.currentTimeMillis());
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                super.onActivityResumed(activity);
                if (trackEnabled) {
                    // Set before the event is sent, so the resume event carries this value both as
                    // its own time and as the extra time argument.
                    lastResumeTime = System.currentTimeMillis();
                    ViewTreeObserver.OnGlobalLayoutListener listener = layoutListeners.get(activity);
                    // No listener exists when tracking was disabled while the activity was being
                    // created.
                    if (listener != null) {
                        getRootView(activity, true).getViewTreeObserver()
                                .addOnGlobalLayoutListener(listener);
                    }
                    trackAppViewScreen(activity, 3, lastResumeTime);
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                super.onActivityStopped(activity);
                if (trackEnabled) {
                    // Detaching on stop means hookView runs only while the activity is between
                    // resume and stop.
                    getRootView(activity, true).getViewTreeObserver()
                            .removeOnGlobalLayoutListener(layoutListeners.get(activity));
                }
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                super.onActivityDestroyed(activity);
                // Runs even when tracking is off, so the map does not keep destroyed activities
                // alive.
                layoutListeners.remove(activity);
            }
        });
    }

    public static void removeIgnoredActivity(Class<?> activity) {
        if (activity == null) {
            return;
        }
        if (ignoredActivities.contains(activity.getCanonicalName())) {
            ignoredActivities.remove(activity.getCanonicalName());
        }
    }

    /**
     * The nested view_itemcontent holds the adapter id, the parent's resource name, the position
     * as a string (2 becomes "2") and, if not empty, the item's visible text. The adapter view,
     * not the item, is passed on, so view_itemtype names the adapter view class.
     */
    public static void trackAdapterItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            JSONObject properties = new JSONObject();
            JSONObject elementContent = new JSONObject();
            elementContent.put("view_itemid", id);
            elementContent.put("view_parent_id", getViewResourceName(adapterView));
            elementContent.put("view_position", String.valueOf(position));
            String content = collectViewText(new StringBuilder(), view);
            if (!TextUtils.isEmpty(content)) {
                elementContent.put("view_itemname", content);
            }
            properties.put("view_itemcontent", elementContent);

            trackViewEvent(properties, adapterView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackRecyclerItemClick(RecyclerView recyclerView, View view, int position) {
        try {
            JSONObject properties = new JSONObject();
            JSONObject elementContent = new JSONObject();
            // Unlike adapter items, the item id here is the item view's resource entry name.
            elementContent.put("view_itemid", getViewResourceName(view));
            elementContent.put("recyclerView_id", getViewResourceName(recyclerView));
            elementContent.put("view_position", String.valueOf(position));
            String content = collectViewText(new StringBuilder(), view);
            if (!TextUtils.isEmpty(content)) {
                elementContent.put("view_itemname", content);
            }
            // A banner is recognised only when the RecyclerView's grandparent is a Banner; the
            // banner's resource name is then added.
            if (recyclerView.getParent().getParent() instanceof Banner) {
                Banner bannerView = (Banner) recyclerView.getParent().getParent();
                elementContent.put("banner_id", getViewResourceName(bannerView));
            }
            properties.put("view_itemcontent", elementContent);
            trackViewEvent(properties, view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    public static void trackAppViewScreen(Activity activity, int eventType, long eventTime) {
        if (activity == null) {
            return;
        }

        try {
            if (ignoredActivities.contains(activity.getClass().getCanonicalName())) {
                return;
            }
            JSONObject properties = new JSONObject();

            properties.put("track_path", activity.getClass().getCanonicalName());
            properties.put("view_name", getPageName(activity.getClass().getSimpleName()));
            properties.put("track_time", eventTime);
            TrackDataAPI.getInstance().track(activity, properties, eventType, lastResumeTime);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no catch of its own; every caller wraps it. When no Activity is found, view_name is left
     * out, track_path becomes "UNKNOWN" and a null activity is passed to track.
     */
    public static void trackViewEvent(JSONObject properties, View view) {
        properties.put("view_itemtype", view.getClass().getCanonicalName());
        properties.put("track_time", System.currentTimeMillis());
        Activity activity = findActivity(view);
        if (activity != null) {
            properties.put("view_name", activity.getClass().getCanonicalName());
            properties.put("track_path", activity.getClass().getCanonicalName());
        } else {
            properties.put("track_path", "UNKNOWN");
        }

        TrackDataAPI.getInstance().track(activity, properties, 5);
    }

    @Keep
    public static void trackViewOnClick(View view) {
        try {
            JSONObject properties = new JSONObject();
            JSONObject elementContent = new JSONObject();
            elementContent.put("view_itemid", getViewResourceName(view));
            properties.put("view_itemcontent", elementContent);
            // Here view_itemname is placed at the top level, while the item methods put it inside
            // view_itemcontent.
            properties.put("view_itemname", getViewText(view));
            trackViewEvent(properties, view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a view without an id, or when the id has no resource entry, because the
     * resulting exception is caught.
     */
    public static String getViewResourceName(View view) {
        String resourcesName = null;
        try {
            if (view.getId() != View.NO_ID) {
                resourcesName = view.getContext().getResources().getResourceEntryName(view.getId());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resourcesName;
    }

    /**
     * Appends to the given builder and returns its whole contents. Children are visited depth
     * first in order, and any child that is not VISIBLE is skipped with its subtree; the
     * visibility of the starting view itself is not checked.
     */
    public static String collectViewText(StringBuilder textBuilder, View view) {
        try {
            if (view == null) {
                return textBuilder.toString();
            }
            if (view instanceof ViewGroup) {
                int childCount = ((ViewGroup) view).getChildCount();

                for (int i = 0; i < childCount; ++i) {
                    View v = ((ViewGroup) view).getChildAt(i);
                    if (v.getVisibility() == View.VISIBLE) {
                        String consumedText;
                        if (v instanceof ViewGroup) {
                            // Nested containers recurse here rather than through getViewText, so a
                            // nested RadioGroup contributes the text of all its visible buttons,
                            // not just the checked one.
                            collectViewText(textBuilder, v);
                        } else {
                            consumedText = getViewText(v);
                            if (!TextUtils.isEmpty(consumedText)) {
                                textBuilder.append(consumedText);
                            }
                        }
                    }
                }
            } else {
                String consumedText = getViewText(view);
                if (!TextUtils.isEmpty(consumedText)) {
                    textBuilder.append(consumedText);
                }
            }
            return textBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Text gathered before the failure is still returned.
            return textBuilder.toString();
        }
    }

    /**
     * Known simple class names map to fixed screen labels; other names are returned unchanged, and
     * an empty or null name gives "UNKNOWN".
     */
    public static String getPageName(String page) {
        if (TextUtils.isEmpty(page)) {
            return "UNKNOWN";
        } else {
            switch (page) {
                case "LoginActivity":
                    return "LoginUI";
                case "AuthStepOneActivity":
                    return "RegisterUI";
                case "HomeFragment":
                    return "HomeUI";
                case "SearchActivity":
                    return "SearchUI";
                case "ToolsCaptureActivity":
                    return "ScanUI";
                case "WeatherDetailsActivity":
                    return "WeatherUI";
                case "SplashActivity":
                    return "SplashUI";
                case "MineFragment":
                    return "MyUI";
                case "SystemSettingActivity":
                    return "SettingUI";
                case "UnregisterActivity":
                    return "UnRegisterUI";
                case "AuthTwoActivity":
                    return "AuthUI";
                default:
                    return page;
            }
        }
    }
}
