package com.galvenex.xyzw.track;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.galvenex.xyzw.R;
import com.galvenex.xyzw.activity.SwitchCityActivity;
import com.galvenex.xyzw.activity.WeatherAlertActivity;
import com.galvenex.xyzw.config.H5PageUrls;
import com.galvenex.xyzw.network.BackendTestSupport;
import com.zalvelix.common.track.db.TrackDbManager;
import com.zalvelix.common.track.model.TrackUpload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Tracking: a recorded event is copied to the upload table, sent to the backend, and the table is
 * emptied once the backend has taken it.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackDataAPITest {

    @Test
    public void recordedEvent_isUploadedThenTheUploadTableIsEmptied() throws Exception {
        BackendTestSupport.startBackend();
        TrackDataAPI.getInstance().track(RuntimeEnvironment.getApplication(), "natureReg");
        ShadowLooper.idleMainLooper();

        TrackDataAPI.getInstance().insertTrackToUpload();

        assertFalse(TrackDbManager.getInstance().loadUploadRecords().isEmpty());
        BackendTestSupport.await(() -> TrackDbManager.getInstance().loadUploadRecords().isEmpty());
    }

    @Test
    public void openingAnH5Page_isStoredAsAnOpenPageEvent() {
        Intent intent = new Intent().putExtra("h5Url", H5PageUrls.flagshipUrl);
        Robolectric.buildActivity(SwitchCityActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();

        TrackDbManager.getInstance().copyStoreToUpload();

        assertTrue(TrackDbManager.getInstance().loadUploadRecords().stream().anyMatch(r ->
                H5PageUrls.flagshipUrl.equals(r.getPageUrl()) && "openH5Page".equals(r.getTrackName())));
    }

    @Test
    public void copiedPoint_keepsItsReleaseChannel() {
        TrackDbManager.getInstance().insertPoint(JSON.parseObject("{track_name:'click',track_path:'p',track_time:'t',os_type:'Android',"
                + "unit_type:'u',system_version:'15',location:'0_0',city_name:'c',screen_size:'1_1',app_version:'1',release_channel:'store'}", TrackUpload.class));

        TrackDbManager.getInstance().copyStoreToUpload();

        assertTrue(TrackDbManager.getInstance().loadUploadRecords().stream().anyMatch(r -> "store".equals(r.getReleaseChannel())));
    }

    @Test
    public void listTapAfterAPauseWithoutStop_isStoredAsAClick() throws Exception {
        BackendTestSupport.startBackend();
        // TrackDataAPI.init registers once per process, for the first test's application
        TrackDataPrivate.registerTracking(RuntimeEnvironment.getApplication());
        ActivityController<WeatherAlertActivity> alerts = Robolectric.buildActivity(WeatherAlertActivity.class).setup();
        RecyclerView list = alerts.get().findViewById(R.id.rv_alert);
        BackendTestSupport.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        alerts.pause().resume();

        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        TrackDbManager.getInstance().copyStoreToUpload();

        assertTrue(TrackDbManager.getInstance().loadUploadRecords().stream().anyMatch(r ->
                r.getViewItemContent() != null && r.getViewItemContent().contains("rv_alert")));
    }
}
