package com.obvalin.teatalkavsdk.features;

import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.manager.EmoticonManager;
import com.obvalin.teatalkavsdk.ImSdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Emoticons: two emoticons sent by another user are stored, fetched from the IM server stand-in over the CIN file
 * transfer (NOTIFY_SINGLE_EMOTICON_DOWNLOAD), then collected; an emoticon whose file the server lacks fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmoticonsTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    private void sendEmoticon(long peer, long me, String fileId, int size) throws InterruptedException {
        sdk.send(peer, me, MessageBroker.TYPE_EMOTICON, MessageBroker.getEmoticonBody("pkg-1", fileId, size, 48, 40, "", 0));
    }

    private static boolean ready(String fileId) {
        EmoticonManager emoticons = RCSAppContext.getInstance().getEmoticonManager();
        return emoticons.getEmoticonBean(fileId) != null && emoticons.getEmoticonBean(fileId).isFileReady();
    }

    @Test
    public void receiveDownloadAndCollect() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON", "NOTIFY_SINGLE_EMOTICON_DOWNLOAD");
        long me = sdk.logon("13000000001");
        long b = sdk.peer("13000000002", new LinkedBlockingQueue<Object[]>());
        byte[] smile = new byte[3000];
        Arrays.fill(smile, (byte) 7);
        byte[] wink = "GIF89a-wink".getBytes("UTF-8");
        String smileId = sdk.upload(b, smile);
        String winkId = sdk.upload(b, wink);

        sendEmoticon(b, me, smileId, smile.length);
        sendEmoticon(b, me, winkId, wink.length);
        waitFor(() -> ready(smileId) && ready(winkId)
                && Collections.frequency(sdk.heard, "NOTIFY_SINGLE_EMOTICON_DOWNLOAD:1048579") == 2);
        assertEquals(2, Collections.frequency(sdk.heard, "NOTIFY_SINGLE_EMOTICON_DOWNLOAD:1048579"));
        EmoticonManager emoticons = RCSAppContext.getInstance().getEmoticonManager();
        assertArrayEquals(smile, Files.readAllBytes(new File(emoticons.getEmoticonBean(smileId).getPath()).toPath()));
        assertArrayEquals(wink, Files.readAllBytes(new File(emoticons.getEmoticonBean(winkId).getPath()).toPath()));
        assertEquals(48, emoticons.getEmoticonBean(winkId).getWidth());

        emoticons.addToCollect(emoticons.getEmoticonBean(smileId));
        emoticons.addToCollect(emoticons.getEmoticonBean(winkId));
        assertEquals(2, emoticons.getCollectEmoticons().size());
        emoticons.deleteCollectEmotions(Collections.singletonList(emoticons.getEmoticonBean(smileId)));
        assertEquals(winkId, emoticons.getCollectEmoticons().get(0).getFileId());
        assertEquals(1, emoticons.getCollectEmoticons().size());

        sendEmoticon(b, me, "emo-missing", 100);
        waitFor(() -> sdk.heard.contains("NOTIFY_SINGLE_EMOTICON_DOWNLOAD:1048580"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("NOTIFY_SINGLE_EMOTICON_DOWNLOAD:1048580"));
    }
}
