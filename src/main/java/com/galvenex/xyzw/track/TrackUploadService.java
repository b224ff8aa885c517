/*
 * Runs periodic uploads of tracking data: the first intent handled schedules a static TimerTask
 * that calls TrackDataAPI.insertTrackToUpload at once and then every two minutes. Later intents do
 * nothing. The timer is static, and onDestroy only logs, so the uploads continue after the service
 * finishes handling its intent.
 */
package com.galvenex.xyzw.track;

import android.app.IntentService;
import android.content.Intent;

import com.galvenex.xyzw.utils.AppLogger;
import com.zalvelix.common.utils.DateUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TrackUploadService extends IntentService {
    private static final Timer uploadTimer = new Timer();
    private static boolean uploadScheduled;
    private static TimerTask uploadTask = new TimerTask() {
        @Override
        public void run() {
            AppLogger.debugPair("TrackUploadService", DateUtils.nowDateTime());
            TrackDataAPI.getInstance().insertTrackToUpload();
        }
    };

    public TrackUploadService() {
        super("TrackUploadService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.debugPair("TrackUploadService", "onDestroy");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A TimerTask can be scheduled only once, and a second schedule call throws; the flag
        // prevents that.
        if (!uploadScheduled) {
            // Zero initial delay, then a period of 2 × 60 × 1000 = 120000 ms.
            uploadTimer.schedule(uploadTask, 0, 2 * 60 * 1000);
            uploadScheduled = true;
        }
    }
}
