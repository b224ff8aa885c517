package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dalnetix.cinclient.entity.MessageBase;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.PictureInfo;
import com.obvalin.teatalk.model.chat.RCSSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A picture message: the SDK uploads the file over the protocol's file transfer and the other
 * client receives the image message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSdkFileTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void pictureReachesThePeer() throws Exception {
        Application app = sdk.start("NOTIFY_CINCLIENT_LOGON");
        long me = sdk.logon("13300000001");
        LinkedBlockingQueue<Object[]> peerEvents = new LinkedBlockingQueue<Object[]>();
        long peer = sdk.peer("13300000002", peerEvents);

        File picture = new File(app.getFilesDir(), "picture.jpg");
        java.nio.file.Files.write(picture.toPath(), ImSdkHarness.jpeg(16, 16));
        PictureInfo info = new PictureInfo();
        info.path = picture.getPath();
        info.name = picture.getName();
        info.size = picture.length();

        RCSSession session = RCSAppContext.getInstance().getSessionManager().createSession(peer, null, 0);
        MessageBase message = RCSAppContext.getInstance().getMessageManager().createMessage(session, info,
                picture.getPath(), "thumb-1");
        RCSAppContext.getInstance().getSessionManager().setSessionLastMessage(message, session);
        RCSAppContext.getInstance().getAidlManager().sendMessage(session.getSessionType(), session.getSessionId(),
                message.getMessageId(), null);

        Object[] in = await(peerEvents, "imageReceived");
        assertEquals(me, in[2]);
    }
}
