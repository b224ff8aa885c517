package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.contact;
import static com.obvalin.teatalkavsdk.ImSdkHarness.await;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalnetix.cinclient.brokers.OrganizeBroker;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.database.dao.OrganizeDAO;
import com.obvalin.teatalk.database.dao.SessionDAO;
import com.obvalin.teatalk.model.Organize;
import com.obvalin.teatalk.model.chat.MessageOrganizeNotify;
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
 * Organizes facade for the user who runs organizations, through the core and the IM server stand-in: two
 * organizations created with other users (who are told), loaded from the server's list with their members, details
 * fetched, renamed, message setting and admin changed, a member invited (who accepts) and one removed, an application
 * admitted, found by search, and one dismissed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSdkOrganizesTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static Organize org(long id) {
        return Organizes.inst().get_detail_by_organize_id(id);
    }

    /** As stored (the manager's cache follows renames, not settings or admins). */
    private static Organize stored(long id) {
        return OrganizeDAO.getOrganize(null, id);
    }

    private static int members(long id) {
        return Organizes.inst().get_organize_memeber_count(id);
    }

    /** The organizations Organizes.load_Organizes hands back, by id. */
    private static String organizeIds() throws InterruptedException {
        final List<String> out = Collections.synchronizedList(new ArrayList<String>());
        // the manager keeps only a weak reference to the callback, as a screen would hold it
        Organizes.LoadOrganizeResult result = new Organizes.LoadOrganizeResult() {
            @Override
            public void onOrganizeList(List<Organize> list) {
                List<Long> ids = new ArrayList<Long>();
                for (Organize o : list) {
                    ids.add(o.groupId);
                }
                Collections.sort(ids);
                out.add(ids.toString());
            }
        };
        Organizes.inst().load_Organizes(result);
        waitFor(() -> !out.isEmpty());
        java.lang.ref.Reference.reachabilityFence(result);
        return out.get(0);
    }

    private long created(String name, long... members) throws InterruptedException {
        sdk.heard.clear();
        Organizes.inst().create_Organize(name, ImSdkHarness.contacts(members), "notice of " + name, "about " + name, "");
        waitFor(() -> sdk.heard.contains("NOTIFY_ORGANIZE_CREATED:1048579"));
        return sdk.last("NOTIFY_ORGANIZE_CREATED").getLong("organize_id");
    }

    @Test
    public void runOrganizations() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON", "NOTIFY_ORGANIZE_LIST_REFRESH", "NOTIFY_ORGANIZE_CREATED", "NOTIFY_ORGANIZE_INFO_UPDATE",
                "NOTIFY_ORGANIZE_UPDATE_SET", "NOTIFY_ORGANIZE_UPDATE_ADMIN", "NOTIFY_ORGANIZE_MEMBER_INVITE",
                "NOTIFY_ORGANIZE_KICK_USER", "NOTIFY_ORGANIZE_SEEK", "NOTIFY_ORGANIZE_SEEK_RESULT", "NOTIFY_ORGANIZE_DISMISS",
                "NOTIFY_ORGANIZE_NOTIFICATION_CHANGE", "message_received");
        long a = sdk.logon("13900000001");
        // the organizations the core fetches at logon (none yet)
        waitFor(() -> sdk.heard.contains("NOTIFY_ORGANIZE_LIST_REFRESH:1048579"));
        LinkedBlockingQueue<Object[]> bCalls = new LinkedBlockingQueue<Object[]>();
        LinkedBlockingQueue<Object[]> cCalls = new LinkedBlockingQueue<Object[]>();
        long b = sdk.peer("13900000002", bCalls);
        long c = sdk.peer("13900000003", cCalls);
        OrganizeBroker cBroker = new OrganizeBroker();
        cBroker.init(sdk.peers.get(c), ImSdkHarness.recorder(OrganizeBroker.OrganizeBrokerListener.class, cCalls));

        // two organizations; the members are told
        long dev = created("dev team", b, c);
        long ops = created("ops team", b);
        // the notice is the proclamation, the introduction the introduction (as OrganizeWorker reads them)
        assertEquals(Arrays.asList("notice of dev team", "about dev team"),
                Arrays.asList(stored(dev).groupProclamation, stored(dev).groupIntroduction));
        Object[] joined = await(bCalls, "onOrganizeJoined");
        assertEquals(Arrays.asList(dev, a, "dev team"), Arrays.asList(joined[1], joined[2], joined[3]));
        assertEquals(ops, await(bCalls, "onOrganizeJoined")[1]);

        // the server's list fills the organizations and their members
        Organizes.inst().get_organize_list();
        waitFor(() -> members(dev) == 3 && members(ops) == 2);
        assertEquals(3, members(dev));
        assertEquals(2, members(ops));
        assertEquals("dev team", org(dev).groupName);
        assertEquals(a, org(dev).creatorId);
        assertEquals("[" + dev + ", " + ops + "]", organizeIds());

        // details from the server
        final List<Object[]> detail = Collections.synchronizedList(new ArrayList<Object[]>());
        Organizes.on_get_organize_detail_result details = new Organizes.on_get_organize_detail_result() {
            @Override
            public void onResult(String name, int count, List<TContact> list) {
                TreeSet<Long> ids = new TreeSet<Long>();
                for (TContact t : list) {
                    ids.add(t.getUserId());
                }
                detail.add(new Object[]{name, count, ids.toString()});
            }

            @Override
            public void onFailed() {
                detail.add(new Object[]{"failed"});
            }

            @Override
            public void onDeleted() {
                detail.add(new Object[]{"deleted"});
            }
        };
        Organizes.inst().get_organize_detail_from_server(dev, details);
        waitFor(() -> !detail.isEmpty());
        assertEquals(Arrays.asList("dev team", 3, new TreeSet<Long>(Arrays.asList(a, b, c)).toString()),
                Arrays.asList(detail.get(0)));

        // renamed: stored, and the members are told
        assertTrue(Organizes.inst().change_organize_info(org(dev), "dev guild", "n", "i", "x",
                Organizes.MODIFY_ORGANIZE_NAME));
        waitFor(() -> "dev guild".equals(org(dev).groupName) && sdk.heard.contains("NOTIFY_ORGANIZE_INFO_UPDATE:1048577"));
        assertEquals("dev guild", org(dev).groupName);
        assertTrue(sdk.heard.contains("NOTIFY_ORGANIZE_INFO_UPDATE:1048577"));
        Object[] renamed = await(bCalls, "onOrganizeInfoChanged");
        assertEquals(Arrays.asList(dev, a, "dev guild"), Arrays.asList(renamed[1], renamed[2], renamed[3]));

        // initialised again from the server, from the stored version
        sdk.heard.clear();
        Organizes.inst().initializeOrganize(dev);
        waitFor(() -> sdk.heard.contains("NOTIFY_ORGANIZE_INFO_UPDATE:1048579"));
        assertEquals(Arrays.asList("dev guild", "n", "i"),
                Arrays.asList(stored(dev).groupName, stored(dev).groupProclamation, stored(dev).groupIntroduction));

        // message setting
        Organizes.inst().updateOrganizeSet(dev, Organizes.GROUP_MSG_NOT_RECEIVE);
        waitFor(() -> sdk.heard.contains("NOTIFY_ORGANIZE_UPDATE_SET:1048579"));
        assertEquals(Organizes.GROUP_MSG_NOT_RECEIVE, stored(dev).msgType);

        // b made admin: stored, and b is told
        Organizes.inst().upDateAdmin(org(dev), b, (byte) 0);
        waitFor(() -> sdk.heard.contains("NOTIFY_ORGANIZE_UPDATE_ADMIN:1048579"));
        assertEquals(b, stored(dev).admin);
        Object[] admin = await(bCalls, "upDataAdminNotify");
        assertEquals(Arrays.asList(dev, a, b, 0), Arrays.asList(admin[1], admin[2], admin[3], admin[4]));

        // c invited into ops team accepts; the inviter's members grow
        assertTrue(Organizes.inst().invite_contacts(org(ops), Collections.singletonList(contact(c))));
        waitFor(() -> sdk.heard.contains("NOTIFY_ORGANIZE_MEMBER_INVITE:1048579"));
        Object[] invite = await(cCalls, "organizeNotifyReceived");
        assertEquals(Arrays.asList(ops, a), Arrays.asList(invite[1], invite[9]));
        cBroker.sendRequest(OrganizeBroker.entryGroup(c, ops, "c", 0, a, "13900000001",
                CinHelper.bytes2Hex((byte[]) invite[3])), "accept");
        await(cCalls, "onGroupInvite");
        waitFor(() -> members(ops) == 3);
        assertEquals(3, members(ops));

        // c removed from dev guild, and told
        sdk.heard.clear();
        assertTrue(Organizes.inst().remove_organize_member(org(dev), new ArrayList<TContact>(Arrays.asList(contact(c)))));
        waitFor(() -> sdk.heard.contains("NOTIFY_ORGANIZE_KICK_USER:1048579") && members(dev) == 2);
        assertEquals(2, members(dev));
        Object[] left = await(cCalls, "onOrganizeBuddyLeave");
        assertEquals(dev, left[2]);

        // c applies to dev guild again; the application lands in the notices and is admitted
        cBroker.sendRequest(OrganizeBroker.enterGroup(dev, c, "c"), "apply");
        waitFor(() -> SessionDAO.getSession(null, Organizes.ORGANIZEID) != null && !MessageDAO.getAllSessionMessage(null,
                SessionDAO.getSession(null, Organizes.ORGANIZEID).getSessionId()).isEmpty());
        String notices = SessionDAO.getSession(null, Organizes.ORGANIZEID).getSessionId();
        MessageOrganizeNotify apply = (MessageOrganizeNotify) MessageDAO.getAllSessionMessage(null, notices).get(0);
        assertEquals(Arrays.asList(dev, c, 1, -1),
                Arrays.asList(apply.getFrom(), apply.getmInviteId(), apply.getmNotifyType(), apply.getmAcceptState()));
        Organizes.inst().yesOrNoAccept(dev, 0, c, "13900000003", apply.getMessageId());
        waitFor(() -> sdk.heard.contains("NOTIFY_ORGANIZE_NOTIFICATION_CHANGE:1048577") && members(dev) == 3);
        assertEquals(0, ((MessageOrganizeNotify) MessageDAO.getAllSessionMessage(null, notices).get(0)).getmAcceptState());
        assertEquals(3, members(dev));

        // found by search (and then fetched)
        sdk.heard.clear();
        Organizes.inst().seekOrganize("ops");
        // (an init still under way from the admission also tells SEEK_RESULT, so the search's own answer is waited for)
        waitFor(() -> sdk.heard.contains("NOTIFY_ORGANIZE_SEEK:1048579") && sdk.heard.contains("NOTIFY_ORGANIZE_SEEK_RESULT:1048579"));
        assertEquals(Collections.singletonList(ops), sdk.last("NOTIFY_ORGANIZE_SEEK").getSerializable("list"));

        // ops team dismissed: gone here, and the members are told
        Organizes.inst().dismissOrganize(org(ops));
        waitFor(() -> sdk.heard.contains("NOTIFY_ORGANIZE_DISMISS:1048579") && org(ops) == null);
        assertNull(org(ops));
        assertEquals(ops, await(bCalls, "onDismissNotify")[1]);
        assertEquals("[" + dev + "]", organizeIds());
        // and its details are reported as deleted
        detail.clear();
        Organizes.inst().get_organize_detail_from_server(ops, details);
        waitFor(() -> !detail.isEmpty());
        assertEquals("deleted", detail.get(0)[0]);
    }
}
