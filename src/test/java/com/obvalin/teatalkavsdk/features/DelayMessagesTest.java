package com.obvalin.teatalkavsdk.features;

import static com.obvalin.teatalkavsdk.ImSdkHarness.await;
import static com.obvalin.teatalkavsdk.ImSdkHarness.recorder;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.dalnetix.cinclient.brokers.GroupBroker;
import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.GroupDAO;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.manager.DelayMessageManager;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalk.receiver.FinAlarmReceiver;
import com.obvalin.teatalkavsdk.ImSdkHarness;
import com.obvalin.teatalkavsdk.content.InnerProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import standin.imserver.ImServer;

/**
 * Delay messages: a peer creates a group with the user and writes into it at once while the user is away. At the
 * next log-on the group's messages arrive right behind its join notice, before the group is initialised (no
 * creator yet), so the core holds them; once the group is loaded both are delivered into its session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DelayMessagesTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    /** The texts from a user in the session, newest first. */
    private static List<String> textsFrom(RCSSession session, long from) {
        List<String> out = new ArrayList<String>();
        for (MessageBase m : MessageDAO.getSessionMessage(RuntimeEnvironment.getApplication().getContentResolver(),
                session.getSessionId())) {
            if (m.getFrom() == from && m.getType() == 0) {
                out.add(m.getContent());
            }
        }
        return out;
    }

    @Test
    public void groupMessagesHeldUntilTheGroupIsLoaded() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON", "NOTIFY_GROUP_CREATED", "message_received");
        long me = ImServer.addUser("13600000001", "secret");
        LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
        long b = sdk.peer("13600000002", calls);

        GroupBroker groups = new GroupBroker();
        groups.init(sdk.peers.get(b), recorder(GroupBroker.GroupBrokerListener.class, calls));
        groups.sendRequest(GroupBroker.createGroup(b, "13600000002", "at once", Arrays.asList(me)));
        long group = (Long) await(calls, "onCreateGroupOk")[1];
        MessageBroker messages = new MessageBroker();
        messages.init(sdk.peers.get(b), recorder(MessageBroker.MessageBrokerListener.class, calls));
        for (String text : new String[]{"first", "second"}) {
            ArrayList<CinBody> bodies = new ArrayList<CinBody>(Collections.singletonList(MessageBroker.getTextBody(text)));
            messages.sendRequest(MessageBroker.getGroupMessageRequest(group, MessageBroker.TYPE_TEXT, CinHelper.getHexUUID(),
                    bodies), text);
            await(calls, "onSendOk");
        }
        // the peer's logon started the core's app-state watch in this JVM; its first report, which keeps the core's
        // connection alive (or opens it again), is let by before the user's logon opens that connection
        waitFor(() -> FinAlarmReceiver.mIsForeground != 0);

        sdk.logon("13600000001");
        // both are held (in memory and in the user's database): the core posts them from the main looper, which
        // stands still until the test idles it
        DelayMessageManager held = CoreContext.getInstance().mDelayMessageManager;
        for (long end = System.currentTimeMillis() + 60000; held.getMessageCount() < 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(2, held.getMessageCount());
        assertEquals(2, delayedRows());

        waitFor(() -> {
            RCSSession s = RCSAppContext.getInstance().getSessionManager().findSession(group, null);
            return s != null && textsFrom(s, b).size() == 2;
        });
        RCSSession session = RCSAppContext.getInstance().getSessionManager().findSession(group, null);
        assertEquals(Arrays.asList("second", "first"), textsFrom(session, b));    // newest first
        assertEquals(b, GroupDAO.getGroup(null, group).creatorId);
        waitFor(() -> sdk.heard.contains("message_received:1048582"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("message_received:1048582"));
        // nothing left held, in memory or in the user's database
        assertEquals(0, held.getMessageCount());
        waitFor(() -> delayedRows() == 0);
        assertEquals(0, delayedRows());
    }

    private static int delayedRows() {
        Cursor c = InnerProvider.query(Uri.parse("content://com.obvalin.teatalkavsdk.guagua.user/delay_message"), null, null,
                null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
