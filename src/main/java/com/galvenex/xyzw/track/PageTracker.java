package com.galvenex.xyzw.track;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5Page;

import java.util.HashMap;
import java.util.Map;

public class PageTracker {
    private static PageTracker instance;
    private static Map<String, Long> pageStartTimes = new HashMap<>();

    private PageTracker() {
    }

    public static PageTracker getInstance() {
        if (instance == null) {
            synchronized (PageTracker.class) {
                if (instance == null) {
                    instance = new PageTracker();
                }
            }
        }
        return instance;
    }

    public void trackPageExit(Context context, H5Page h5Page) {
        try {
            if (!TrackDataPrivate.trackEnabled) {
                return;
            }
            JSONObject properties = new JSONObject();
            String url = h5Page.getUrl();
            // The key drops the query string, so "a/b?x=1" and "a/b?x=2" share one entry.
            String page = url.indexOf("?") != -1 ? url.substring(0, url.indexOf("?")) : url;
            long startTime = System.currentTimeMillis();
            long entryTime = getInstance().consumeStartTime(page);
            properties.put("track_path", url);
            properties.put("view_name", url);
            properties.put("track_time", startTime);
            // duration_time is the time since this page's entry. For example, an entry at 1000
            // and an exit at 4000 give 3000. A value of 0 means no entry was recorded, so the
            // field is omitted.
            if (entryTime != 0) {
                properties.put("duration_time", startTime - entryTime);
            }
            properties.put("page_url", url);

            properties.put("page_title", h5Page.getTitle());
            TrackDataAPI.getInstance().track(context, properties, 7);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the entry, so each recorded time is used for at most one exit event. Returns 0 when
     * absent.
     */
    public long consumeStartTime(String page) {
        Long startTime = pageStartTimes.get(page);
        pageStartTimes.remove(page);
        return startTime == null ? 0 : startTime;
    }

    public void trackPageEnter(Context context, H5Page h5Page) {

        try {
            if (!TrackDataPrivate.trackEnabled) {
                return;
            }
            JSONObject properties = new JSONObject();
            String url = h5Page.getUrl();
            long startTime = System.currentTimeMillis();
            String page = url.indexOf("?") != -1 ? url.substring(0, url.indexOf("?")) : url;
            // A later entry of the same page overwrites the earlier time.
            getInstance().recordStartTime(page, startTime);
            properties.put("track_path", url);
            properties.put("view_name", url);
            properties.put("track_time", startTime);
            properties.put("page_url", url);
            properties.put("page_title", h5Page.getTitle());
            // Event type 6 marks an entry and 7 marks an exit.
            TrackDataAPI.getInstance().track(context, properties, 6);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordStartTime(String page, Long startTime) {
        pageStartTimes.put(page, startTime);
    }
}
