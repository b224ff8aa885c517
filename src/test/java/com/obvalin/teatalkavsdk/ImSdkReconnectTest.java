package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.receiver.FinAlarmReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

/**
 * Connection state through the AIDL path, and the core's reaction to network changes: losing the
 * network marks the connection bad, and with the network back the connection is logged on again (which starts
 * the check of the host's state again, stopped when the host's process went away).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSdkReconnectTest {

    private static final String LOGON = "NOTIFY_CINCLIENT_LOGON:1048579";
    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static void network(Application app, boolean up) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, up,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        // the active network first: setting none clears the per-type infos the receiver reads
        cm.setActiveNetworkInfo(up ? mobile : null);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void networkLossAndReturn() throws Exception {
        Application app = sdk.start("NOTIFY_CINCLIENT_LOGON");
        sdk.logon("13400000001");
        assertEquals(2, SDKApp.app().get_connect_state());
        // the core's first app-state check sends a keep-alive, whose answer marks the link good: let it pass first
        waitFor(() -> FinAlarmReceiver.mIsForeground != 0);
        // the host process goes away: the check reports it in the background once and stops, till the next logon
        String host = CoreContext.getInstance().mCoreDispatcher.getClientProcessName();
        CoreContext.getInstance().mCoreDispatcher.setClientProcessName(null);
        waitFor(() -> FinAlarmReceiver.mIsForeground == 2);
        CoreContext.getInstance().mCoreDispatcher.setClientProcessName(host);

        network(app, false);
        waitFor(() -> SDKApp.app().get_connect_state() == -1);
        assertEquals(-1, SDKApp.app().get_connect_state());
        assertEquals(0, CoreContext.netWorkState.getNetworkType());     // the receiver read no network

        // with the mobile network back the receiver drops the link and logs on again over it
        network(app, true);
        waitFor(() -> Collections.frequency(sdk.heard, LOGON) == 2);
        assertEquals(2, Collections.frequency(sdk.heard, LOGON));
        assertEquals(2, SDKApp.app().get_connect_state());
        assertEquals(1, CoreContext.netWorkState.getNetworkType());
        assertTrue(CoreContext.getInstance().mCinClient.isConnected());
        waitFor(() -> FinAlarmReceiver.mIsForeground == 1);
        assertEquals(1, FinAlarmReceiver.mIsForeground);
    }
}
