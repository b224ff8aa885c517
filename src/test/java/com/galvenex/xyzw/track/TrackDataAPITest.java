package com.galvenex.xyzw.track;

import static org.junit.Assert.assertFalse;

import com.galvenex.xyzw.network.BackendTestSupport;
import com.zalvelix.common.track.db.TrackDbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
}
