package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.await;
import static com.obvalin.teatalkavsdk.ImSdkHarness.recorder;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;

import com.dalnetix.cinclient.CinClient;
import com.dalnetix.cinclient.brokers.DataDownloadBroker;
import com.dalnetix.cinclient.brokers.DataUploadBroker;
import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.chat.MessageMultiple;
import com.obvalin.teatalk.model.chat.RCSSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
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
        CinClient peerClient = sdk.peers.get(peer);
        RCSSession session = RCSAppContext.getInstance().getSessionManager().createSession(peer, null, 0);

        File document = file(app, "report.pdf", 100 * 1024);
        File video = file(app, "clip.mp4", 20 * 1024);
        File thumb = new File(app.getFilesDir(), "clip.jpg");
        FileOutputStream out = new FileOutputStream(thumb);
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();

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
                download(peerClient, peerEvents, (String) fileIn[8], (Integer) fileIn[9]));
        assertEquals("clip.mp4", videoIn[10]);
        assertArrayEquals(Files.readAllBytes(video.toPath()),
                download(peerClient, peerEvents, (String) videoIn[8], (Integer) videoIn[9]));
        assertArrayEquals(Files.readAllBytes(thumb.toPath()),
                download(peerClient, peerEvents, (String) videoIn[11], (Integer) videoIn[12]));

        // in: the peer sends a file and a video
        Map<String, File> files = new HashMap<String, File>();
        String fileId = upload(peerClient, Files.readAllBytes(document.toPath()), me);
        String videoId = upload(peerClient, Files.readAllBytes(video.toPath()), me);
        String thumbId = upload(peerClient, Files.readAllBytes(thumb.toPath()), me);
        String fileMsg = send(peerClient, me, MessageBroker.TYPE_FILE,
                MessageBroker.getFileBody(fileId, (int) document.length(), "in.pdf"));
        String videoMsg = send(peerClient, me, MessageBroker.TYPE_VEDIO,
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

    /** The peer sends a message of one body to `to`; returns its id. */
    static String send(CinClient client, long to, byte type, CinBody body) throws InterruptedException {
        LinkedBlockingQueue<Object[]> sent = new LinkedBlockingQueue<Object[]>();
        MessageBroker broker = new MessageBroker();
        broker.init(client, recorder(MessageBroker.MessageBrokerListener.class, sent));
        String messageId = CinHelper.getHexUUID();
        broker.sendRequest(MessageBroker.getMessageRequest(to, messageId, type, messageId,
                new ArrayList<CinBody>(Collections.singletonList(body))), messageId);
        await(sent, "onSendOk");
        return messageId;
    }

    /** The peer uploads data over CIN file transfer in packets of 8 KB; returns the file id. */
    static String upload(CinClient client, byte[] data, long to) throws InterruptedException {
        String fileId = CinHelper.getHexUUID();
        LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
        DataUploadBroker up = new DataUploadBroker();
        up.init(client, recorder(DataUploadBroker.DataUploadListener.class, calls));
        up.sendRequest(DataUploadBroker.start(fileId, data.length, to));
        await(calls, "onStartNeedUpload");
        for (int off = 0; off < data.length; off += 8192) {
            byte[] packet = java.util.Arrays.copyOfRange(data, off, Math.min(data.length, off + 8192));
            up.sendRequest(DataUploadBroker.transport(fileId, packet, off));
        }
        up.sendRequest(DataUploadBroker.confirm(fileId));
        await(calls, "onUploadProcess");
        return fileId;
    }

    /** The peer downloads a file; the data arrives as dataDownloadReceived events. */
    static byte[] download(CinClient client, LinkedBlockingQueue<Object[]> events, String fileId, int size)
            throws InterruptedException {
        DataDownloadBroker down = new DataDownloadBroker();
        down.init(client, recorder(DataDownloadBroker.DataDownloadListener.class, new LinkedBlockingQueue<Object[]>()));
        down.sendRequest(DataDownloadBroker.start(fileId, size, 0, 8192, 1));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        while (data.size() < size) {
            Object[] chunk = await(events, "dataDownloadReceived");
            assertEquals(fileId, chunk[1]);
            data.write((byte[]) chunk[2], 0, ((byte[]) chunk[2]).length);
        }
        return data.toByteArray();
    }
}
