package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.entity.MessageBase;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.chat.MessageMultiple;
import com.obvalin.teatalk.model.chat.RCSSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Attachments both ways over CIN file transfer: a file (larger than one batch of packets) and a video
 * with its thumbnail go from the SDK to the other client, which downloads them; a file and a video from
 * that client reach the SDK, the video's thumbnail comes by itself, and both files are downloaded into
 * the message database when the app asks for them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSdkAttachmentTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void filesAndVideosBothWays() throws Exception {
        Application app = sdk.start("NOTIFY_CINCLIENT_LOGON", "notify_thumb_receive");
        long me = sdk.logon("13300000021");
        LinkedBlockingQueue<Object[]> peerEvents = new LinkedBlockingQueue<Object[]>();
        long peer = sdk.peer("13300000022", peerEvents);
        RCSSession session = RCSAppContext.getInstance().getSessionManager().createSession(peer, null, 0);

        File document = file(app, "report.pdf", 100 * 1024);
        File video = file(app, "clip.mp4", 20 * 1024);
        File thumb = new File(app.getFilesDir(), "clip.jpg");
        Files.write(thumb.toPath(), ImSdkHarness.jpeg(16, 16));

        // out: a file and a video (thumbnail first), sent as the chat does
        MessageBase[] sent = {
                RCSAppContext.getInstance().getMessageManager().createMessage(session, 4, null, document.getPath(), null),
                RCSAppContext.getInstance().getMessageManager().createMessage(session, 5, null, video.getPath(),
                        thumb.getPath())};
        for (MessageBase m : sent) {
            RCSAppContext.getInstance().getAidlManager().sendMessage(session.getSessionType(), session.getSessionId(),
                    m.getMessageId(), null);
        }
        // the uploads run side by side, so either message may come first
        Map<String, Object[]> heard = new HashMap<String, Object[]>();
        while (heard.size() < 2) {
            Object[] e = peerEvents.poll(60, java.util.concurrent.TimeUnit.SECONDS);
            if (e == null || e[0].equals("fileReceived") || e[0].equals("videoReceived")) {
                heard.put(e == null ? "none" : (String) e[0], e);
            }
        }
        Object[] fileIn = heard.get("fileReceived");
        Object[] videoIn = heard.get("videoReceived");
        assertEquals(me, fileIn[2]);
        assertEquals("report.pdf", fileIn[10]);
        assertArrayEquals(Files.readAllBytes(document.toPath()),
                sdk.download(peer, peerEvents, (String) fileIn[8], (Integer) fileIn[9]));
        assertEquals("clip.mp4", videoIn[10]);
        assertArrayEquals(Files.readAllBytes(video.toPath()),
                sdk.download(peer, peerEvents, (String) videoIn[8], (Integer) videoIn[9]));
        assertArrayEquals(Files.readAllBytes(thumb.toPath()),
                sdk.download(peer, peerEvents, (String) videoIn[11], (Integer) videoIn[12]));

        // in: the peer sends a file and a video
        Map<String, File> files = new HashMap<String, File>();
        String fileId = sdk.upload(peer, Files.readAllBytes(document.toPath()));
        String videoId = sdk.upload(peer, Files.readAllBytes(video.toPath()));
        String thumbId = sdk.upload(peer, Files.readAllBytes(thumb.toPath()));
        String fileMsg = sdk.send(peer, me, MessageBroker.TYPE_FILE,
                MessageBroker.getFileBody(fileId, (int) document.length(), "in.pdf"));
        String videoMsg = sdk.send(peer, me, MessageBroker.TYPE_VEDIO,
                MessageBroker.getVideoBody(videoId, (int) video.length(), "in.mp4", thumbId, (int) thumb.length()));
        files.put(fileMsg, document);
        files.put(videoMsg, video);

        waitFor(() -> sdk.last("notify_thumb_receive") != null);
        MessageMultiple videoStored = (MessageMultiple) RCSAppContext.getInstance().getMessageManager()
                .findMessage(session.getSessionId(), videoMsg);
        assertNotNull(videoStored);
        assertArrayEquals(Files.readAllBytes(thumb.toPath()), Files.readAllBytes(new File(videoStored.getThumbPath()).toPath()));

        for (String id : files.keySet()) {
            RCSAppContext.getInstance().getAidlManager().downloadMsgFile(session.getSessionId(), id, 2, -1);
        }
        for (Map.Entry<String, File> e : files.entrySet()) {
            waitFor(() -> {
                MessageBase m = RCSAppContext.getInstance().getMessageManager().findMessage(session.getSessionId(), e.getKey());
                return m.getFileStatus() == 3 && ((MessageMultiple) m).isFileReady();
            });
            MessageMultiple m = (MessageMultiple) RCSAppContext.getInstance().getMessageManager()
                    .findMessage(session.getSessionId(), e.getKey());
            assertEquals(3, m.getFileStatus());
            assertArrayEquals(Files.readAllBytes(e.getValue().toPath()), Files.readAllBytes(new File(m.getFilePath()).toPath()));
        }
    }

    private static File file(Application app, String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File f = new File(app.getFilesDir(), name);
        Files.write(f.toPath(), data);
        return f;
    }
}
