package app.common.broadcast.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** The SDK's in-process notifications: delivered on the main thread to receivers whose filter has the action. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalBroadcastTest {
    private String action;
    private int code;
    private Bundle bundle;

    @Test
    public void aNotificationReachesOnlyRegisteredMatchingReceivers() {
        LocalBroadcast broadcast = new LocalBroadcast(RuntimeEnvironment.getApplication());
        BroadcastReceiver receiver = broadcast.createReceiver(new LocalBroadcast.Receiver() {
            @Override
            public void onReceive(String a, int c, Bundle b) {
                action = a;
                code = c;
                bundle = b;
            }
        });
        IntentFilter filter = new IntentFilter("NOTIFY_SESSION_LIST_REFRESH");
        broadcast.registerReceiver(receiver, filter);

        Bundle data = new Bundle();
        data.putString("session_id", "S1");
        broadcast.sendNotifyWithData("NOTIFY_SESSION_LIST_REFRESH", 1048579, data);
        broadcast.sendNotify("NOTIFY_OTHER", 1048580);
        assertNull(action);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("NOTIFY_SESSION_LIST_REFRESH", action);
        assertEquals(1048579, code);
        assertEquals("S1", bundle.getString("session_id"));

        broadcast.c("NOTIFY_SESSION_LIST_REFRESH", 1048581);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, bundle.size());

        action = null;
        broadcast.unregister(receiver);
        broadcast.c("NOTIFY_SESSION_LIST_REFRESH", 1048581);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(action);
    }
}
