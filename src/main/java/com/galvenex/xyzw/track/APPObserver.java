/*
 * Listens to lifecycle events and, through TrackDataAPI, records an app-enter entry (type 1) on
 * each ON_START and an app-exit entry (type 2) on each ON_STOP. The other events are only logged.
 * TrackDataAPI's constructor registers it on the process lifecycle, so start and stop mark the app
 * coming to and leaving the foreground.
 */
package com.galvenex.xyzw.track;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.alibaba.fastjson.JSONObject;
import com.galvenex.xyzw.utils.AppLogger;

public class APPObserver implements LifecycleObserver {

    private static final String TAG = "APPObserver";

    private Context context;
    /**
     * Set in ON_CREATE and again in each ON_START. Exit durations therefore run from the last
     * return to the foreground.
     */
    private long startTime;

    public APPObserver(Context context) {
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        AppLogger.debugPair(TAG, ">>>>>>>>>>>>>>>>> onCreate");
        startTime = System.currentTimeMillis();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        AppLogger.debugPair(TAG, ">>>>>>>>>>>>>>>>> onPause");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        AppLogger.debugPair(TAG, ">>>>>>>>>>>>>>>>> onResume");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        AppLogger.debugPair(TAG, ">>>>>>>>>>>>>>>>> onStop");
        JSONObject trackObject = new JSONObject();
        trackObject.put("track_path", "APP退出");
        trackObject.put("track_time", System.currentTimeMillis());
        // Passing startTime makes track compute duration_time as this event's track_time minus
        // startTime; for example, a start at 10,000 ms and a stop at 70,000 ms give 60,000.
        TrackDataAPI.getInstance().track(context, trackObject, 2, startTime);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        AppLogger.debugPair(TAG, ">>>>>>>>>>>>>>>>> onDestroy");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        AppLogger.debugPair(TAG, ">>>>>>>>>>>>>>>>> onStart");
        // Reset before the enter record so the next stop measures from here; for type 1 the start
        // time is passed but no duration is computed.
        startTime = System.currentTimeMillis();
        JSONObject trackObject = new JSONObject();
        trackObject.put("track_path", "APP启动");
        trackObject.put("track_time", System.currentTimeMillis());
        TrackDataAPI.getInstance().track(context, trackObject, 1, startTime);
    }
}
