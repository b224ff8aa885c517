package com.obvalin.teatalk.manager;

import static com.obvalin.teatalkavsdk.ImSdkHarness.next;
import static com.obvalin.teatalkavsdk.ImSdkHarness.recorder;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.dalnetix.cinclient.brokers.RtmBroker;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.CallLogDao;
import com.obvalin.teatalkavsdk.AVControl;
import com.obvalin.teatalkavsdk.ImSdkHarness;
import com.obvalin.webrtc.AvSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A call through the core's RtmManager, beside the SDK's AVControl, to a second user on the project's own CIN
 * client and RtmBroker: the peer is invited and rings, enters, the SDK user hangs up, and the call is in the
 * call log. The peer's call goes to AVControl alone, whose answered call no ringing timeout ends; a call to
 * a user who does not exist ends when the server refuses the invite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RtmManagerTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void callRingsIsAnsweredHungUpAndLogged() throws Exception {
        Application app = sdk.start("NOTIFY_CINCLIENT_LOGON", "NOTIFY_AV_UI_SESSION_CREATED",
                "NOTIFY_AV_UI_INVITEE_RECEIVED_INVITE", "NOTIFY_AV_UI_CONNECTED", "NOTIFY_SDKAV_RECV_INVITE", "NOTIFY_AV_UI_HANG_UP");
        long me = sdk.logon("13600000001");
        LinkedBlockingQueue<Object[]> peerEvents = new LinkedBlockingQueue<Object[]>();
        long peer = sdk.peer("13600000002", peerEvents);
        RtmBroker peerRtm = new RtmBroker();
        peerRtm.init(sdk.peers.get(peer), recorder(RtmBroker.RtmListener.class, new LinkedBlockingQueue<Object[]>()));
        RtmManager rtm = RCSAppContext.getInstance().getRtmManager();

        // one-to-one audio (call type 1): the peer is invited and rings
        rtm.startCall(1, false, Collections.singletonList(peer), null, null);
        Object[] invited = next(peerEvents, "onInvited");
        String key = (String) invited[1];
        assertEquals(me, invited[2]);
        waitFor(() -> sdk.heard.contains("NOTIFY_AV_UI_SESSION_CREATED:1048577"));
        peerRtm.sendRequest(RtmBroker.sendBusy(key, peer, me, 2));
        waitFor(() -> sdk.heard.contains("NOTIFY_AV_UI_INVITEE_RECEIVED_INVITE:1048577"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("NOTIFY_AV_UI_INVITEE_RECEIVED_INVITE:1048577"));

        // the peer answers: the session starts
        peerRtm.sendRequest(RtmBroker.enterSession(key));
        waitFor(() -> sdk.heard.contains("NOTIFY_AV_UI_CONNECTED:1048577"));
        assertTrue(rtm.IsTalking());
        assertEquals(key, rtm.getCurrentAvSession().GetSessionKey());

        // the SDK user hangs up: the peer hears it, and the call is logged as an outgoing audio call
        rtm.hangUpAndRelease(key);
        Object[] quit = next(peerEvents, "onKickMenber");
        assertEquals(key, quit[1]);
        assertEquals(me, quit[2]);
        assertEquals(0, rtm.getAvSessionCount());
        Cursor log = new CallLogDao(app).queryCallLog();
        try {
            assertEquals(1, log.getCount());
            log.moveToFirst();
            assertEquals(12, log.getInt(log.getColumnIndexOrThrow("type")));
            assertEquals(1, log.getInt(log.getColumnIndexOrThrow("base_call_type")));
        } finally {
            log.close();
        }

        // 2. the peer calls: AVControl takes the invite and the user answers there; the call outlives a ringing
        // timeout (60 s), and it is the user's hang-up that ends it
        LinkedBlockingQueue<Object[]> peerResults = new LinkedBlockingQueue<Object[]>();
        peerRtm.init(sdk.peers.get(peer), recorder(RtmBroker.RtmListener.class, peerResults));
        peerRtm.sendRequest(RtmBroker.createSession(1, 1));
        String incoming = (String) next(peerResults, "onCreateSessionOK")[1];
        peerRtm.sendRequest(RtmBroker.invite(incoming, peer, "13600000002", "peer", Arrays.asList(me)));
        waitFor(() -> sdk.heard.contains("NOTIFY_SDKAV_RECV_INVITE:1048577"));
        AVControl.inst().accept(incoming, recorder(AVControl.AVDelegateExt.class, new LinkedBlockingQueue<Object[]>()));
        assertEquals(incoming, next(peerEvents, "onUserEnter")[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        AVControl.inst().hangup(incoming);
        quit = next(peerEvents, "onKickMenber");
        assertEquals(incoming, quit[1]);
        assertEquals(0L, quit[3]);

        // 3. a call through RtmManager to a user who does not exist: the server refuses the invite and the call ends
        sdk.bundles.clear();
        rtm.startCall(1, false, Collections.singletonList(999999L), null, null);
        waitFor(() -> sdk.last("NOTIFY_AV_UI_HANG_UP") != null);
        assertEquals(0, rtm.getAvSessionCount());
    }

    @Test
    public void endedSessionStopsListeningToTheOrientationSensor() {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AvSession session = new AvSession(app, "1", AvSession.SessionTypeAudio, AvSession.SessionStatusSingle, 1L, "", false);
        assertEquals(1, shadowOf(sensors).getListeners().size());
        session.Terminate();
        assertEquals(0, shadowOf(sensors).getListeners().size());
    }
}
