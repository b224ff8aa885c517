package com.obvalin.teatalk.receiver;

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
import com.obvalin.teatalkavsdk.ImSdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The IM link breaks; when a network (Wi-Fi) comes up the core connects and logs on again at once,
 * without waiting for the retry alarm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetWorkChangeReceiverTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void aNetworkComingUpReconnects() throws Exception {
        Application app = sdk.start("NOTIFY_CINCLIENT_LOGON");
        sdk.logon("13600000001");
        CoreContext core = CoreContext.getInstance();

        // the socket closes under the logged-on client (its callback still attached, as on a network error)
        core.mCinClient.disconnect(true);
        waitFor(() -> CoreContext.netWorkState.getNetworkState() == 0);
        assertEquals(0, CoreContext.netWorkState.getNetworkState());

        sdk.heard.clear();
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        cm.setActiveNetworkInfo(wifi);
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        waitFor(() -> sdk.heard.contains("NOTIFY_CINCLIENT_LOGON:1048579"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("NOTIFY_CINCLIENT_LOGON:1048579"));
        assertTrue(core.mCinClient.isConnected());
        assertEquals(2, CoreContext.netWorkState.getNetworkType());
        waitFor(() -> CoreContext.netWorkState.getNetworkState() == 2);
        assertEquals(2, CoreContext.netWorkState.getNetworkState());
    }
}
