package com.obvalin.teatalk.receiver;

import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalkavsdk.ImSdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * While a call manager listens (RtmManager registers it so during an IM call), a phone call ringing in
 * and ending is told to that listener and to the app, and kept as the SDK's phone-call state.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneStateReceiverTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static void phone(Application app, int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPhoneCallIsToldToTheApp() throws Exception {
        Application app = sdk.start("NOTIFY_PHONE_INCOMING_RINGING", "NOTIFY_PHONE_IDLE");
        LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
        PhoneStateReceiver receiver = PhoneStateReceiver.registePhoneStateReceiver(app,
                ImSdkHarness.recorder(PhoneStateReceiver.PhoneStateListener.class, calls));

        phone(app, TelephonyManager.CALL_STATE_RINGING);
        ImSdkHarness.await(calls, "onIncomingRing");
        waitFor(() -> sdk.heard.contains("NOTIFY_PHONE_INCOMING_RINGING:1048577"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("NOTIFY_PHONE_INCOMING_RINGING:1048577"));
        assertTrue(RCSAppContext.getInstance().isInPhoneCall());

        phone(app, TelephonyManager.CALL_STATE_IDLE);
        ImSdkHarness.await(calls, "onIncomingIdle");
        waitFor(() -> sdk.heard.contains("NOTIFY_PHONE_IDLE:1048577"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("NOTIFY_PHONE_IDLE:1048577"));
        assertFalse(RCSAppContext.getInstance().isInPhoneCall());
        PhoneStateReceiver.unRegistPhoneStateReceiver(app, receiver);
    }
}
