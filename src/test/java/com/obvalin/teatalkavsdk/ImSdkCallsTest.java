package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.next;
import static com.obvalin.teatalkavsdk.ImSdkHarness.recorder;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.brokers.RtmBroker;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.webrtc.DataParser;
import com.obvalin.webrtc.UDPSocket;
import com.obvalin.webrtc.UDPSocketReceiver;
import com.obvalin.webrtc.UDPSocketSender;
import com.obvalin.webrtc.UserInfo;
import com.obvalin.webrtc.WebrtcJNIClass;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Calls through the SDK's AVControl, the core's RtmWorker (method 28) and the IM server stand-in, with a
 * second user on the project's own CIN client and RtmBroker: an outgoing audio call that the peer accepts,
 * media frames both ways through the session's UDP relay (the SDK's AVChannel/UDPSocketSender on one side,
 * the same UDP classes on the peer's), hang-up; an incoming call the SDK user refuses, with the broadcasts
 * the app listens to; a call to a user who does not exist ends in the server's refusal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSdkCallsTest {

    private final ImSdkHarness sdk = new ImSdkHarness();
    private UDPSocket peerMedia;

    @After
    public void tearDown() {
        if (peerMedia != null) {
            peerMedia.close();
        }
        sdk.stop();
    }

    /** Tells AVControl to send the local audio. */
    private static AVControl.AVDelegateExt delegate(final List<String> started) {
        return new AVControl.AVDelegateExt() {
            @Override
            public boolean on_start_audio(String session, long id) {
                started.add(session + ":" + id);
                return true;
            }

            @Override
            public boolean on_video_capture(String session, int format, byte[] data, int w, int h) {
                return true;
            }

            @Override
            public int on_start_camera(String session, android.graphics.Point max, android.graphics.Point cur) {
                return 0;
            }

            @Override
            public int on_show_local_video(String session, android.view.SurfaceView view) {
                return 0;
            }

            @Override
            public boolean on_show_remote_video(String session, long id, android.view.SurfaceView view) {
                return true;
            }

            @Override
            public void on_remove_remote_video(String session, long id) {
            }
        };
    }

    @Test
    public void aReceivedDatagramIsCountedOnce() {
        CinRequest media = new CinRequest((byte) 28);
        media.addHeader(new CinHeader((byte) 1, 7L));
        media.addBody(new byte[]{1, 2, 3});
        byte[] datagram = media.toBytes();
        DataParser parser = new DataParser();
        parser.ToReceiveData(ByteBuffer.wrap(datagram), new UserInfo());
        assertEquals(1, parser.receivePackageCounts);
        assertEquals(datagram.length, parser.receivePackageSize);
    }

    @Test
    public void callAcceptedWithMediaRefusedAndUnknown() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON", "NOTIFY_AV_UI_SESSION_CREATED", "NOTIFY_AV_UI_IN_TALK",
                "NOTIFY_AV_UI_HANG_UP", "NOTIFY_SDKAV_RECV_INVITE", "NOTIFY_SDKAV_RINGING", "NOTIFY_AV_UI_MEMBER_CHANGED");
        long me = sdk.logon("13600000001");
        LinkedBlockingQueue<Object[]> peerEvents = new LinkedBlockingQueue<Object[]>();
        long peer = sdk.peer("13600000002", peerEvents);
        CinClient peerClient = sdk.peers.get(peer);
        LinkedBlockingQueue<Object[]> peerResults = new LinkedBlockingQueue<Object[]>();
        RtmBroker peerRtm = new RtmBroker();
        peerRtm.init(peerClient, recorder(RtmBroker.RtmListener.class, peerResults));
        AVControl av = AVControl.inst();
        assertNotNull("AVControl started with the SDK", av);

        // 1. the SDK user calls the peer (one-to-one audio); the peer rings, then accepts
        List<String> started = Collections.synchronizedList(new ArrayList<String>());
        av.create(false, AVControl.SessionType_Solo, new ArrayList<Long>(Collections.singletonList(peer)), delegate(started));
        Object[] invited = next(peerEvents, "onInvited");
        String key = (String) invited[1];           // onInvited(key, from, ..., address, ...)
        assertEquals(me, invited[2]);
        String relay = (String) invited[9];
        assertNotNull(relay);
        // the server's OK to the invite has reached AVControl: the peer is waiting to answer
        waitFor(() -> sdk.last("NOTIFY_AV_UI_MEMBER_CHANGED") != null
                && sdk.last("NOTIFY_AV_UI_MEMBER_CHANGED").getSerializable("WAITING-RECV").equals(Collections.singletonList(peer)));
        peerRtm.sendRequest(RtmBroker.sendBusy(key, peer, me, 2));
        waitFor(() -> sdk.heard.contains("NOTIFY_SDKAV_RINGING:1048577"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("NOTIFY_SDKAV_RINGING:1048577"));
        peerRtm.sendRequest(RtmBroker.enterSession(key));
        waitFor(() -> sdk.heard.contains("NOTIFY_AV_UI_IN_TALK:1048577"));
        assertEquals(key, sdk.last("NOTIFY_AV_UI_IN_TALK").getString("KEY"));
        assertEquals(peer, sdk.last("NOTIFY_AV_UI_IN_TALK").getLong("user_id"));
        assertEquals(Collections.singletonList(key + ":" + me), started);

        // media: the peer joins the relay with the app's own UDP classes; the engine stand-in counts the
        // frames each side received, by sender
        String[] hostPort = relay.split(":");
        peerMedia = new UDPSocket(hostPort[0], Integer.parseInt(hostPort[1]), false, new UDPSocketReceiver(true, peer, false));
        peerMedia.start();
        UDPSocketSender peerSender = new UDPSocketSender(peerMedia, peerMedia, peer, true, false);
        peerSender.setSessionKey(key);
        WebrtcJNIClass engine = WebrtcJNIClass.getInstance();
        int[] sequence = {0};
        waitFor(() -> {
            ByteBuffer rtp = ByteBuffer.allocate(50);
            rtp.put(0, (byte) 0x80).put(1, (byte) 97).putShort(2, (short) sequence[0]++);
            peerSender.SendPacket(rtp);
            return engine.receivedFrames(peer) >= 5 && engine.receivedFrames(me) >= 5;
        });
        assertTrue("the SDK received the peer's frames", engine.receivedFrames(peer) >= 5);
        assertTrue("the peer received the SDK's frames", engine.receivedFrames(me) >= 5);

        // the SDK user hangs up: the peer hears it, the UI is told
        av.hangup(key);
        Object[] quit = next(peerEvents, "onKickMenber");
        assertEquals(key, quit[1]);
        assertEquals(me, quit[2]);
        waitFor(() -> sdk.last("NOTIFY_AV_UI_HANG_UP") != null);
        assertEquals(key, sdk.last("NOTIFY_AV_UI_HANG_UP").getString("KEY"));
        waitFor(av::is_idle);
        assertTrue(av.is_idle());
        peerMedia.close();

        // 2. the peer calls the SDK user, who is told and refuses
        sdk.bundles.clear();
        peerRtm.sendRequest(RtmBroker.createSession(1, 1));
        String incoming = (String) next(peerResults, "onCreateSessionOK")[1];
        peerRtm.sendRequest(RtmBroker.invite(incoming, peer, "13600000002", "peer", Arrays.asList(me)));
        waitFor(() -> sdk.last("NOTIFY_SDKAV_RECV_INVITE") != null);
        Bundle invite = sdk.last("NOTIFY_SDKAV_RECV_INVITE");
        assertNotNull(invite);
        assertEquals(incoming, invite.getString("KEY"));
        assertEquals(peer, invite.getLong("user_id"));
        Object[] ringing = next(peerEvents, "onPeerBusy");
        assertEquals(me, ringing[2]);
        assertEquals(2, ringing[3]);
        av.refuse(incoming);
        quit = next(peerEvents, "onKickMenber");
        assertEquals(incoming, quit[1]);
        assertEquals(me, quit[2]);
        waitFor(() -> sdk.last("NOTIFY_AV_UI_HANG_UP") != null);
        assertTrue(sdk.last("NOTIFY_AV_UI_HANG_UP").getBoolean("IS_BY_SELF"));
        waitFor(av::is_idle);
        assertTrue(av.is_idle());

        // 3. a call to a user who does not exist: the server refuses the invite and the call ends
        sdk.bundles.clear();
        av.create(false, AVControl.SessionType_Solo, new ArrayList<Long>(Collections.singletonList(999999L)), delegate(started));
        waitFor(() -> sdk.last("NOTIFY_AV_UI_HANG_UP") != null);
        assertNotNull(sdk.last("NOTIFY_AV_UI_SESSION_CREATED"));
        assertNotNull(sdk.last("NOTIFY_AV_UI_HANG_UP"));
        assertFalse(sdk.last("NOTIFY_AV_UI_HANG_UP").containsKey("IS_BY_SELF"));
        assertTrue(av.is_idle());
    }
}
