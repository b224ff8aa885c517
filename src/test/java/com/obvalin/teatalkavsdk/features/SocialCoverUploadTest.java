package com.obvalin.teatalkavsdk.features;

import static com.obvalin.teatalkavsdk.ImSdkHarness.await;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.dalnetix.cinclient.brokers.DataDownloadBroker;
import com.dalnetix.cinclient.brokers.social.SocialCoverBroker;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalkavsdk.ImSdkHarness;
import com.obvalin.teatalkavsdk.SocialCircles;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The SDK user picks a picture as their social circle cover: it is uploaded and set on the IM server
 * stand-in, kept as the user's own cover, and another user fetches the same picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialCoverUploadTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void ownCoverIsUploadedAndSeenByOthers() throws Exception {
        Application app = sdk.start("NOTIFY_CINCLIENT_LOGON");
        long me = sdk.logon("13800000001");
        long b = sdk.peer("13800000002", new LinkedBlockingQueue<Object[]>());

        File picture = new File(app.getCacheDir(), "cover.jpg");
        Files.write(picture.toPath(), ImSdkHarness.jpeg(64, 40));
        List<Boolean> set = Collections.synchronizedList(new ArrayList<Boolean>());
        assertTrue(SocialCircles.inst().UploadCoverImage(app, Uri.fromFile(picture), (uri, ok) -> set.add(ok)));
        waitFor(() -> !set.isEmpty());
        assertEquals(true, set.get(0));

        TContact self = new TContact();
        self.setUserId(me);
        File mine = new File(SocialCircles.inst().GetPersonCoverImagePath(self));
        assertTrue(mine.getPath(), mine.isFile());
        byte[] uploaded = Files.readAllBytes(mine.toPath());

        // b asks the server for the SDK user's cover and downloads it
        LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
        SocialCoverBroker covers = new SocialCoverBroker();
        covers.init(sdk.peers.get(b), ImSdkHarness.recorder(SocialCoverBroker.SocialCoverListener.class, calls));
        covers.sendRequest(SocialCoverBroker.getCover(me));
        Object[] got = await(calls, "onGetCoverOk");
        assertEquals(mine.getName(), got[2]);
        DataDownloadBroker files = new DataDownloadBroker();
        files.init(sdk.peers.get(b), ImSdkHarness.recorder(DataDownloadBroker.GetFileURLListener.class, calls));
        files.sendRequest(DataDownloadBroker.getFileUrl(mine.getName(), "cover", mine.getName(), uploaded.length));
        String url = (String) await(calls, "onGetFileUrlOK")[4];
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(uploaded, in.readAllBytes());
        }
    }
}
