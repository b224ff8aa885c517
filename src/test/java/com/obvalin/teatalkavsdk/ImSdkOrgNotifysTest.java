package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.await;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalnetix.cinclient.brokers.OrganizeBroker;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.database.dao.OrganizeDAO;
import com.obvalin.teatalk.database.dao.SessionDAO;
import com.obvalin.teatalk.model.Organize;
import com.obvalin.teatalk.model.OrganizeNotify;
import com.obvalin.teatalk.model.chat.MessageOrganizeNotify;
import com.obvalin.teatalk.model.chat.RCSSession;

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
 * Organizations run by other users, as a member sees them through the core and the IM server stand-in: being added to
 * two, their renaming, a member leaving and a dismissal arrive as notices (OrganizeNotifyDAO, read and deleted through
 * OrgNotifys); quitting one; an application admitted (join_organize) and one refused (entryGroup); an invitation
 * accepted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSdkOrgNotifysTest {

    private final ImSdkHarness sdk = new ImSdkHarness();
    private final LinkedBlockingQueue<Object[]> bCalls = new LinkedBlockingQueue<Object[]>();
    private OrganizeBroker bBroker;
    private long bUid;

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static Organize stored(long id) {
        return OrganizeDAO.getOrganize(null, id);
    }

    private static int members(long id) {
        return Organizes.inst().get_organize_memeber_count(id);
    }

    /** The notices' types, sorted. */
    private static String types() {
        List<Integer> types = new ArrayList<Integer>();
        for (OrganizeNotify n : OrgNotifys.init().get_OrgNotifys()) {
            types.add(n.type);
        }
        Collections.sort(types);
        return types.toString();
    }

    /** b's request; returns b's answer. */
    private Object[] b(CinRequest req, String answer) throws InterruptedException {
        bBroker.sendRequest(req, answer);
        return await(bCalls, answer);
    }

    private long bCreates(String name, Long... members) throws InterruptedException {
        Object[] ok = b(OrganizeBroker.createGroup(bUid, "b", name, Arrays.asList(members),
                "notice", "about", ""), "onCreateGroupOk");
        return (Long) ok[1];
    }

    /** The notices in the organization notice session, by organization. */
    private static List<MessageOrganizeNotify> notices(long org) {
        List<MessageOrganizeNotify> out = new ArrayList<MessageOrganizeNotify>();
        RCSSession session = SessionDAO.getSession(null, Organizes.ORGANIZEID);
        if (session != null) {
            for (MessageBase m : MessageDAO.getAllSessionMessage(null, session.getSessionId())) {
                if (m.getFrom() == org) {
                    out.add((MessageOrganizeNotify) m);
                }
            }
        }
        return out;
    }

    @Test
    public void noticesOfOthersOrganizations() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON", "NOTIFY_ORGANIZE_LIST_REFRESH", "NOTIFY_ORGANIZE_NOTIFY", "NOTIFY_ORGANIZE_QUIT", "NOTIFY_ORGANIZE_DISMISS",
                "NOTIFY_ORGANIZE_NOTIFICATION_CHANGE");
        long a = sdk.logon("13900000011");
        // the organizations the core fetches at logon (none yet)
        waitFor(() -> sdk.heard.contains("NOTIFY_ORGANIZE_LIST_REFRESH:1048579"));
        long b = sdk.peer("13900000012", bCalls);
        bUid = b;
        LinkedBlockingQueue<Object[]> cCalls = new LinkedBlockingQueue<Object[]>();
        long c = sdk.peer("13900000013", cCalls);
        bBroker = new OrganizeBroker();
        bBroker.init(sdk.peers.get(b), ImSdkHarness.recorder(OrganizeBroker.OrganizeBrokerListener.class, bCalls));
        OrganizeBroker cBroker = new OrganizeBroker();
        cBroker.init(sdk.peers.get(c), ImSdkHarness.recorder(OrganizeBroker.OrganizeBrokerListener.class, cCalls));

        // added to two organizations: two notices, and the list loads them
        long north = bCreates("north", a, c);
        long south = bCreates("south", a);
        waitFor(() -> OrgNotifys.init().get_OrgNotifys().size() == 2 && sdk.heard.contains("NOTIFY_ORGANIZE_NOTIFY:1048576"));
        TreeSet<String> names = new TreeSet<String>();
        for (OrganizeNotify n : OrgNotifys.init().get_OrgNotifys()) {
            assertEquals(Arrays.asList(1, b, "13900000012"), Arrays.asList(n.type, n.fromUserId, n.fromUserName));
            names.add(n.groupName);
        }
        assertEquals("[north, south]", names.toString());
        assertTrue(sdk.heard.contains("NOTIFY_ORGANIZE_NOTIFY:1048576"));
        Organizes.inst().get_organize_list();
        waitFor(() -> members(north) == 3 && members(south) == 2);
        assertEquals(b, stored(north).creatorId);

        // renamed, a member leaves, one dismissed: each is stored and noted
        b(OrganizeBroker.updateGroupInfo(north, b, "b", "north star", "notice", "about", "", 1), "onUpdateInfoOk");
        cBroker.sendRequest(OrganizeBroker.quit(north, "c"), "quit");
        assertEquals(c, await(bCalls, "onOrganizeBuddyLeave")[4]);
        b(OrganizeBroker.dismissGroup(south, b), "dismissGroup");
        waitFor(() -> "[1, 1, 3, 4, 8]".equals(types()) && sdk.heard.contains("NOTIFY_ORGANIZE_DISMISS:1048579"));
        assertEquals("[1, 1, 3, 4, 8]", types());
        assertEquals("north star", stored(north).groupName);
        assertEquals(2, members(north));
        assertNull(stored(south));
        assertTrue(sdk.heard.contains("NOTIFY_ORGANIZE_DISMISS:1048579"));

        // a notice read, then deleted
        OrganizeNotify first = OrgNotifys.init().get_OrgNotifys().get(0);
        first.isRead = 1;
        OrgNotifys.init().upDateOrgNotify(first);
        assertEquals(1, OrgNotifys.init().get_OrgNotify(first.notify_id).isRead);
        OrgNotifys.init().delete(first.notify_id);
        assertNull(OrgNotifys.init().get_OrgNotify(first.notify_id));
        assertEquals(4, OrgNotifys.init().get_OrgNotifys().size());

        // quitting north: gone here, b is told
        assertTrue(Organizes.inst().quit_organize(stored(north)));
        waitFor(() -> sdk.heard.contains("NOTIFY_ORGANIZE_QUIT:1048579") && stored(north) == null);
        assertNull(stored(north));
        assertEquals(a, await(bCalls, "onOrganizeBuddyLeave")[4]);

        // an application admitted: the organization arrives with its notice
        long east = bCreates("east");
        final List<String> joined = Collections.synchronizedList(new ArrayList<String>());
        Organizes.inst().join_organize(east, new Organizes.on_join_organize() {
            @Override
            public void onOK() {
                joined.add("ok");
            }

            @Override
            public void onFailed(int err) {
                joined.add("failed");
            }
        });
        Object[] applied = await(bCalls, "organizeApplyNotifyReceived");
        assertEquals(Arrays.asList(east, a), Arrays.asList(applied[1], applied[8]));
        b(OrganizeBroker.yesOrNoAdoptEntry(b, east, "b", 0, a, "13900000011", CinHelper.bytes2Hex((byte[]) applied[3])),
                "onYesOrNoAdoptInvite");
        waitFor(() -> stored(east) != null && "east".equals(stored(east).groupName) && members(east) == 2
                && notices(east).size() == 1);
        assertEquals(Collections.singletonList("ok"), joined);
        assertEquals(Arrays.asList(2, 0), Arrays.asList(notices(east).get(0).getmNotifyType(), notices(east).get(0).getmAcceptState()));

        // an application refused: the pending notice says so
        long west = bCreates("west");
        Organizes.inst().entryGroup(west, "west");
        assertEquals(-1, notices(west).get(0).getmAcceptState());
        applied = await(bCalls, "organizeApplyNotifyReceived");
        b(OrganizeBroker.yesOrNoAdoptEntry(b, west, "b", 1, a, "13900000011", CinHelper.bytes2Hex((byte[]) applied[3])),
                "onYesOrNoAdoptInvite");
        waitFor(() -> notices(west).get(0).getmAcceptState() == 1);
        assertEquals(1, notices(west).size());
        assertEquals(1, notices(west).get(0).getmAcceptState());
        assertNull(stored(west));

        // then invited to it, and accepted
        b(OrganizeBroker.inviteBuddy(west, b, "b", new ArrayList<CinBody>(Collections.singletonList(
                OrganizeBroker.buildInviteBody(a, "13900000011")))), "onInviteOk");
        waitFor(() -> notices(west).size() == 2);
        MessageOrganizeNotify invite = notices(west).get(1);
        assertEquals(Arrays.asList(0, -1, b), Arrays.asList(invite.getmNotifyType(), invite.getmAcceptState(), invite.getmInviteId()));
        OrganizeNotify from = new OrganizeNotify();
        from.fromUserId = b;
        from.fromUserName = invite.getmInviteName();
        Organizes.inst().acceptEntryOrg(west, 0, from, invite.getMessageId());
        waitFor(() -> sdk.heard.contains("NOTIFY_ORGANIZE_NOTIFICATION_CHANGE:1048577") && members(west) == 2
                && "west".equals(stored(west).groupName));
        assertEquals(2, members(west));
        assertEquals(0, notices(west).get(1).getmAcceptState());
    }
}
