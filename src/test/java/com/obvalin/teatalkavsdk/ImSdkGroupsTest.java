package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.RCSGroup;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalk.model.sync.TContact;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Groups facade through the core and the IM server stand-in: two groups created with other users as
 * members, listed and each found with its members, a group message from a member arrives in the group's session, quitting a group
 * removes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSdkGroupsTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static TContact contact(long uid) {
        TContact c = new TContact();
        c.setUserId(uid);
        return c;
    }

    /** The groups Groups.load_groups hands back, by id. */
    private static String groupIds() throws InterruptedException {
        final List<String> out = Collections.synchronizedList(new ArrayList<String>());
        // the manager keeps only a weak reference to the callback, as a screen would hold it
        Groups.LoadGroupResult result = new Groups.LoadGroupResult() {
            @Override
            public void onGroupList(List<RCSGroup> groups) {
                TreeSet<Long> ids = new TreeSet<Long>();
                for (RCSGroup g : groups) {
                    ids.add(g.groupId);
                }
                out.add(ids.toString());
            }
        };
        Groups.inst().load_groups(result);
        waitFor(() -> !out.isEmpty());
        java.lang.ref.Reference.reachabilityFence(result);
        return out.get(0);
    }

    @Test
    public void createListMessageAndQuit() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON", "NOTIFY_GROUP_CREATED", "NOTIFY_GROUP_QUIT", "message_received");
        sdk.logon("13700000001");
        long b = sdk.peer("13700000002", new LinkedBlockingQueue<Object[]>());
        long c = sdk.peer("13700000003", new LinkedBlockingQueue<Object[]>());

        Groups.inst().create_group("team one", Arrays.asList(contact(b), contact(c)));
        waitFor(() -> sdk.heard.contains("NOTIFY_GROUP_CREATED:1048579"));
        long teamOne = sdk.last("NOTIFY_GROUP_CREATED").getLong("group_id");
        sdk.heard.clear();
        Groups.inst().create_group("team two", Collections.singletonList(contact(b)));
        waitFor(() -> sdk.heard.contains("NOTIFY_GROUP_CREATED:1048579"));
        long teamTwo = sdk.last("NOTIFY_GROUP_CREATED").getLong("group_id");

        waitFor(() -> Groups.inst().get_detail_by_group_id(teamOne) != null
                && Groups.inst().get_detail_by_group_id(teamTwo) != null);
        waitFor(() -> Groups.inst().get_group_memeber_count(Groups.inst().get_detail_by_group_id(teamOne)) == 3
                && Groups.inst().get_group_memeber_count(Groups.inst().get_detail_by_group_id(teamTwo)) == 2);
        assertEquals(3, Groups.inst().get_group_memeber_count(Groups.inst().get_detail_by_group_id(teamOne)));
        assertEquals(2, Groups.inst().get_group_memeber_count(Groups.inst().get_detail_by_group_id(teamTwo)));
        assertEquals("team one", Groups.inst().get_detail_by_group_id(teamOne).groupName);   // kept after the server sync
        assertEquals("[" + teamOne + ", " + teamTwo + "]", groupIds());

        // member b writes to team one
        MessageBroker broker = new MessageBroker();
        broker.init(sdk.peers.get(b), null);
        ArrayList<CinBody> bodies = new ArrayList<CinBody>(Collections.singletonList(MessageBroker.getTextBody("hi team")));
        broker.sendRequest(MessageBroker.getGroupMessageRequest(teamOne, MessageBroker.TYPE_TEXT, CinHelper.getHexUUID(), bodies),
                "g1");
        waitFor(() -> RCSAppContext.getInstance().getSessionManager().findSession(teamOne, null) != null
                && RCSAppContext.getInstance().getSessionManager().findSession(teamOne, null).getUnreadCount() == 1);
        RCSSession session = RCSAppContext.getInstance().getSessionManager().findSession(teamOne, null);
        assertNotNull(session);
        assertEquals(1, session.getUnreadCount());
        assertEquals("hi team", session.getLastMessage().getContent());

        Groups.inst().quit_group(Groups.inst().get_detail_by_group_id(teamTwo));
        waitFor(() -> sdk.heard.contains("NOTIFY_GROUP_QUIT:1048579"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("NOTIFY_GROUP_QUIT:1048579"));
        waitFor(() -> Groups.inst().get_detail_by_group_id(teamTwo) == null);
        assertEquals(null, Groups.inst().get_detail_by_group_id(teamTwo));
        assertNotNull(Groups.inst().get_detail_by_group_id(teamOne));
        assertEquals("[" + teamOne + "]", groupIds());
    }
}
