package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.await;
import static com.obvalin.teatalkavsdk.ImSdkHarness.recorder;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.entity.MessageBase;
import com.obvalin.feiliao.utils.media.voice.IVoiceChatPlayerEventListener;
import com.obvalin.feiliao.utils.media.voice.IVoiceChatRecorderEventListener;
import com.obvalin.feiliao.utils.media.voice.OpenCoreAmr;
import com.obvalin.feiliao.utils.media.voice.VoiceChatRecorder;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.chat.MessageMultiple;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalkavsdk.audio.AmrUtils;
import com.obvalin.teatalkavsdk.audio.AudioHelper;
import com.obvalin.teatalkavsdk.audio.ContinuePlay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Voice messages both ways: two clips recorded with the SDK's recorder (the microphone is a tone from
 * ShadowAudioRecord) and AMR-encoded by the codec stand-in are uploaded over CIN file transfer and sent;
 * the other client receives and downloads both. Two voice messages from that client are downloaded by
 * the SDK into the message database and played one after the other (AudioHelper, ContinuePlay); the
 * second comes without the AMR file prefix and plays from a copy that AmrUtils gives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSdkVoiceTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void voiceMessagesBothWays() throws Exception {
        Application app = sdk.start("NOTIFY_CINCLIENT_LOGON");
        long me = sdk.logon("13300000011");
        LinkedBlockingQueue<Object[]> peerEvents = new LinkedBlockingQueue<Object[]>();
        long peer = sdk.peer("13300000012", peerEvents);
        RCSSession session = RCSAppContext.getInstance().getSessionManager().createSession(peer, null, 0);

        // out: recorded, sent as the public-account facade does it (length from OpenCoreAmr), received, downloaded
        File[] clips = {record(app, "clip1.amr", 10), record(app, "clip2.amr", 15)};
        for (File clip : clips) {
            MessageMultiple voice = (MessageMultiple) RCSAppContext.getInstance().getMessageManager()
                    .createMessage(session, 3, null, clip.getPath(), null);
            voice.setTotalTime(OpenCoreAmr.computePeriodInMillisec(voice.getRate(), clip.getPath()) / 1000);
            RCSAppContext.getInstance().getMessageManager().updateMessage(voice, session.getSessionId());
            RCSAppContext.getInstance().getAidlManager().sendMessage(session.getSessionType(), session.getSessionId(),
                    voice.getMessageId(), null);
        }
        Object[][] heard = {await(peerEvents, "voiceReceived"), await(peerEvents, "voiceReceived")};
        for (Object[] in : heard) {
            // the uploads run side by side, so either message may come first; the clips differ in length
            File clip = clips[(Integer) in[9] == clips[0].length() ? 0 : 1];
            assertEquals(me, in[2]);
            assertEquals(clip.length(), ((Integer) in[9]).longValue());
            assertEquals(OpenCoreAmr.AMR_MODE_74, in[10]);
            assertEquals(1, in[11]);
            assertArrayEquals(Files.readAllBytes(clip.toPath()), sdk.download(peer, peerEvents, (String) in[8],
                    (Integer) in[9]));
        }

        // in: two voice messages from the peer, the second without the "#!AMR\n" prefix, downloaded by the SDK
        List<String> ids = new ArrayList<String>();
        byte[][] sent = new byte[clips.length][];
        for (int i = 0; i < clips.length; i++) {
            byte[] data = Files.readAllBytes(clips[i].toPath());
            data = sent[i] = i == 0 ? data : java.util.Arrays.copyOfRange(data, 6, data.length);
            String fileId = sdk.upload(peer, data);
            ids.add(sdk.send(peer, me, MessageBroker.TYPE_VOICE,
                    MessageBroker.getVoiceBody(fileId, data.length, OpenCoreAmr.AMR_MODE_74, i + 1)));
        }
        List<MessageMultiple> received = new ArrayList<MessageMultiple>();
        waitFor(() -> {
            received.clear();
            for (String id : ids) {
                MessageBase m = RCSAppContext.getInstance().getMessageManager().findMessage(session.getSessionId(), id);
                if (m instanceof MessageMultiple && ((MessageMultiple) m).isFileReady() && m.getFileStatus() == 3) {
                    received.add((MessageMultiple) m);
                }
            }
            return received.size() == ids.size();
        });
        assertEquals(2, received.size());
        for (int i = 0; i < received.size(); i++) {
            MessageMultiple m = received.get(i);
            assertArrayEquals(sent[i], Files.readAllBytes(new File(m.getFilePath()).toPath()));
            assertEquals(i + 1, m.getTotalTime());
            assertEquals(OpenCoreAmr.AMR_MODE_74, m.getRate());
        }

        // played as a chat screen does: the first clip, and on its end ContinuePlay names the next
        RCSAppContext.getInstance().getSessionManager().setCurrentSession(session);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(
                1000 * seconds(AudioHelper.getInstance().getAudioPath()), 0));
        LinkedBlockingQueue<Object[]> played = new LinkedBlockingQueue<Object[]>();
        IVoiceChatPlayerEventListener listener = recorder(IVoiceChatPlayerEventListener.class, played);
        for (MessageMultiple m : received) {
            ContinuePlay.regist(m, nextId -> played.add(new Object[]{"next", nextId}));
        }
        assertTrue(received.get(0).playAudioNew(listener));
        waitFor(() -> played.size() >= 3);
        List<String> events = new ArrayList<String>();
        for (Object[] e : played) {
            events.add(e[0] + (e.length > 1 ? " " + e[1] : ""));
        }
        assertEquals("[next " + received.get(1).getMessageId() + ", onPlaybackOk, onPlaybackStopped]", events.toString());
        assertEquals(received.get(0).getFilePath(), AudioHelper.getInstance().getAudioPath());

        // the next one lacks the prefix: it plays from a copy that has it
        played.clear();
        assertTrue(received.get(1).playAudioNew(listener));
        waitFor(() -> played.size() >= 2);
        assertEquals("onPlaybackOk", played.poll()[0]);
        String copy = AudioHelper.getInstance().getAudioPath();
        assertEquals(received.get(1).getFilePath() + "h", copy);
        assertTrue(AmrUtils.checkAmrHeader(copy));
        assertEquals(OpenCoreAmr.AMR_MODE_74, AmrUtils.getAmrModeFromFile(copy));
        assertArrayEquals(Files.readAllBytes(clips[1].toPath()), Files.readAllBytes(new File(copy).toPath()));
    }

    private static int seconds(String amr) {
        try {
            return AudioHelper.getAmrDuration(new File(amr));
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Records a clip of `reads` tenths of a second of a 440 Hz tone with the SDK's recorder (AMR 7.4). */
    private static File record(Application app, String name, int reads) throws Exception {
        AtomicInteger left = new AtomicInteger(reads);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                if (left.getAndDecrement() <= 0) {
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
                }
                return size;
            }
        });
        File out = new File(app.getFilesDir(), name);
        LinkedBlockingQueue<Object[]> events = new LinkedBlockingQueue<Object[]>();
        VoiceChatRecorder rec = new VoiceChatRecorder();
        rec.setEventListener(recorder(IVoiceChatRecorderEventListener.class, events));
        rec.setRecorderConfig(OpenCoreAmr.AMR_MODE_74, true, out.getPath());
        rec.startRecording();
        await(events, "onRecordingStarted");
        waitFor(() -> left.get() < 0);
        rec.stopRecording();
        ((Thread) ReflectionHelpers.getField(rec, "encoding")).join();
        assertEquals(6 + reads * 5 * 20, out.length());
        return out;
    }
}
