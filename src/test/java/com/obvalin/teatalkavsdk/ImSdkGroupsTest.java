package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.contact;
import static com.obvalin.teatalkavsdk.ImSdkHarness.contacts;
import static com.obvalin.teatalkavsdk.ImSdkHarness.await;
import static com.obvalin.teatalkavsdk.ImSdkHarness.recorder;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.dalnetix.cinclient.QRCodeUtil;
import com.dalnetix.cinclient.brokers.GroupBroker;
import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.GroupDAO;
import com.obvalin.teatalk.database.dao.GroupMappingDAO;
import com.obvalin.teatalk.model.RCSGroup;
import com.obvalin.teatalk.model.SearchResultInfo;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalk.model.sync.TContact;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;

import standin.imserver.ImServer;

/**
 * Groups facade through the core and the IM server stand-in, one test per job, each on two groups: create and list,
 * quit (by the user and by a member), rename (by the user and by a member), members and the server's detail, invite
 * (by the user and by a member), remove a member (by the user, and by a member's creator), join by a QR code, the
 * user's group QR code scanned by a peer, admin change there and back, group messages both ways. The peers are
 * the project's own CIN client. The SDK is started once for the class (it keeps process-wide state).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSdkGroupsTest {

    private static ImSdkHarness sdk;
    private static long me;
    private static int nextMobile = 10;
    /** The peers' names (the stand-in names a user by the mobile number). */
    private static final java.util.Map<Long, String> names = new java.util.HashMap<Long, String>();

    @Before
    public void logOn() throws Exception {
        if (sdk == null) {
            sdk = new ImSdkHarness();
            sdk.start("NOTIFY_CINCLIENT_LOGON", "NOTIFY_GROUP_CREATED", "NOTIFY_GROUP_QUIT", "message_received",
                    "NOTIFY_GROUP_UPDATE", "NOTIFY_GROUP_MEMBER_INVITE", "NOTIFY_GROUP_MEMBER_CHANGED",
                    "NOTIFY_GROUP_KICK_USER", "NOTIFY_GROUP_CHANGE_ADMIN");
            me = sdk.logon("13700000001");
        }
        sdk.heard.clear();
        sdk.bundles.clear();
    }

    @AfterClass
    public static void tearDown() {
        if (sdk != null) {
            sdk.stop();
        }
    }

    /** A new peer on the project's CIN client; its events go to calls. */
    private static long peer(LinkedBlockingQueue<Object[]> calls) throws Exception {
        String mobile = "137000001" + (nextMobile++);
        long uid = sdk.peer(mobile, calls);
        names.put(uid, mobile);
        return uid;
    }

    private static GroupBroker groupBroker(long peer, LinkedBlockingQueue<Object[]> calls) {
        GroupBroker broker = new GroupBroker();
        broker.init(sdk.peers.get(peer), recorder(GroupBroker.GroupBrokerListener.class, calls));
        return broker;
    }

    private static Set<Long> members(long groupId) {
        return new TreeSet<Long>(GroupMappingDAO.getGroupMemberUserId(null, groupId));
    }

    private static Set<Long> set(long... uids) {
        Set<Long> out = new TreeSet<Long>();
        for (long uid : uids) {
            out.add(uid);
        }
        return out;
    }

    /** Creates a group through the facade and waits until its details and members are stored. */
    private static long create(String name, long... others) throws InterruptedException {
        Set<Long> known = new HashSet<Long>();
        for (Object[] b : new ArrayList<Object[]>(sdk.bundles)) {
            if (b[0].equals("NOTIFY_GROUP_CREATED")) {
                known.add(((Bundle) b[1]).getLong("group_id"));
            }
        }
        Groups.inst().create_group(name, contacts(others));
        long[] id = new long[1];
        waitFor(() -> {
            for (Object[] b : new ArrayList<Object[]>(sdk.bundles)) {
                Bundle data = (Bundle) b[1];
                if (b[0].equals("NOTIFY_GROUP_CREATED") && data.containsKey("VERSION") && !known.contains(data.getLong("group_id"))) {
                    id[0] = data.getLong("group_id");
                    return true;
                }
            }
            return false;
        });
        Set<Long> all = set(others);
        all.add(me);
        waitFor(() -> members(id[0]).equals(all) && GroupDAO.getGroup(null, id[0]).creatorId == me);
        assertEquals(all, members(id[0]));
        return id[0];
    }

    /** The text of the last message of the group's session, once it is text. */
    private static String lastText(long groupId) {
        RCSSession session = RCSAppContext.getInstance().getSessionManager().findSession(groupId, null);
        return session == null || session.getLastMessage() == null ? null : session.getLastMessage().getContent();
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

    /** Joins a group by its QR code (as Groups.join_group is given it): "ok" or "failed". */
    private static String join(long groupId, long sharer) throws InterruptedException {
        List<String> result = Collections.synchronizedList(new ArrayList<String>());
        Groups.inst().join_group(groupId, sharer, "", new Groups.on_join_group() {
            @Override
            public void onOK() {
                result.add("ok");
            }

            @Override
            public void onFailed(int state) {
                result.add("failed");
            }
        });
        return ImSdkHarness.first(result);
    }

    @Test
    public void createListAndQuit() throws Exception {
        long b = peer(new LinkedBlockingQueue<Object[]>());
        LinkedBlockingQueue<Object[]> cEvents = new LinkedBlockingQueue<Object[]>();
        long c = peer(cEvents);

        long teamOne = create("team one", b, c);
        long teamTwo = create("team two", b);
        assertEquals(3, Groups.inst().get_group_memeber_count(Groups.inst().get_detail_by_group_id(teamOne)));
        assertEquals(2, Groups.inst().get_group_memeber_count(Groups.inst().get_detail_by_group_id(teamTwo)));
        assertEquals("team one", Groups.inst().get_detail_by_group_id(teamOne).groupName);   // kept after the server sync
        assertTrue(groupIds(), groupIds().contains(teamOne + ", " + teamTwo));
        assertEquals(teamOne, await(cEvents, "onGroupJoined")[1]);

        // a search by a group's name finds it, though the user has no social-circle contacts
        List<SearchResultInfo> found = GroupMappingDAO.searchGroup("team one");
        assertEquals(1, found.size());
        assertEquals(teamOne, ((RCSGroup) found.get(0).getObject()).groupId);

        // the user quits team two
        Groups.inst().quit_group(Groups.inst().get_detail_by_group_id(teamTwo));
        waitFor(() -> sdk.heard.contains("NOTIFY_GROUP_QUIT:1048579"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("NOTIFY_GROUP_QUIT:1048579"));
        waitFor(() -> Groups.inst().get_detail_by_group_id(teamTwo) == null);
        assertNull(Groups.inst().get_detail_by_group_id(teamTwo));
        assertTrue(members(teamTwo).isEmpty());
        assertTrue(groupIds().contains(String.valueOf(teamOne)));
        assertTrue(!groupIds().contains(String.valueOf(teamTwo)));

        // member c quits team one: the user sees c leave
        groupBroker(c, new LinkedBlockingQueue<Object[]>()).sendRequest(GroupBroker.quit(teamOne, "c"));
        waitFor(() -> members(teamOne).equals(set(me, b)));
        assertEquals(set(me, b), members(teamOne));
        waitFor(() -> (names.get(c) + "退出了讨论组").equals(lastText(teamOne)));
        assertEquals(names.get(c) + "退出了讨论组", lastText(teamOne));
    }

    @Test
    public void renameByUserAndByMember() throws Exception {
        LinkedBlockingQueue<Object[]> bEvents = new LinkedBlockingQueue<Object[]>();
        long b = peer(bEvents);
        long one = create("rename one", b);
        long two = create("rename two", b);

        // the user renames both: stored, and the member hears it
        for (long group : new long[]{one, two}) {
            assertTrue(Groups.inst().change_group_name(Groups.inst().get_detail_by_group_id(group), "new " + group));
        }
        waitFor(() -> ("new " + one).equals(GroupDAO.getGroup(null, one).groupName)
                && ("new " + two).equals(GroupDAO.getGroup(null, two).groupName));
        assertEquals("new " + one, GroupDAO.getGroup(null, one).groupName);
        assertEquals("new " + two, GroupDAO.getGroup(null, two).groupName);
        waitFor(() -> sdk.heard.contains("NOTIFY_GROUP_UPDATE:1048579"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("NOTIFY_GROUP_UPDATE:1048579"));
        waitFor(() -> ("new " + one).equals(Groups.inst().get_detail_by_group_id(one).groupName));
        assertEquals("new " + one, Groups.inst().get_detail_by_group_id(one).groupName);
        Object[] heard = await(bEvents, "onGroupInfoChanged");
        assertTrue(heard[1].equals(one) || heard[1].equals(two));

        // member b renames both: the user's store and the group's session show it
        GroupBroker broker = groupBroker(b, new LinkedBlockingQueue<Object[]>());
        for (long group : new long[]{one, two}) {
            broker.sendRequest(GroupBroker.updateGroupInfo(group, "by b " + group, names.get(b), null));
        }
        waitFor(() -> ("by b " + one).equals(GroupDAO.getGroup(null, one).groupName)
                && ("by b " + two).equals(GroupDAO.getGroup(null, two).groupName));
        assertEquals("by b " + one, GroupDAO.getGroup(null, one).groupName);
        assertEquals("by b " + two, GroupDAO.getGroup(null, two).groupName);
        waitFor(() -> String.valueOf(lastText(one)).startsWith(names.get(b) + "更改讨论组名称为by b " + one)
                && String.valueOf(lastText(two)).startsWith(names.get(b) + "更改讨论组名称为by b " + two));
        assertTrue(lastText(one), lastText(one).startsWith(names.get(b) + "更改讨论组名称为by b " + one));
        assertTrue(lastText(two), lastText(two).startsWith(names.get(b) + "更改讨论组名称为by b " + two));
    }

    @Test
    public void membersAndServerDetail() throws Exception {
        long b = peer(new LinkedBlockingQueue<Object[]>());
        long c = peer(new LinkedBlockingQueue<Object[]>());
        long one = create("members one", b, c);
        long two = create("members two", c);

        for (long group : new long[]{one, two}) {
            Set<Long> expected = group == one ? set(me, b, c) : set(me, c);
            // the members the store holds, as a screen asks for them
            List<List<TContact>> got = Collections.synchronizedList(new ArrayList<List<TContact>>());
            Groups.on_group_members listener = new Groups.on_group_members() {
                @Override
                public void onMembers(RCSGroup g, List<TContact> members) {
                    got.add(new ArrayList<TContact>(members));
                }

                @Override
                public void onMembersUpdate(RCSGroup g, List<TContact> members) {
                }
            };
            Groups.inst().get_group_members(Groups.inst().get_detail_by_group_id(group), false, listener);
            waitFor(() -> !got.isEmpty());
            Set<Long> ids = new TreeSet<Long>();
            for (TContact m : got.get(0)) {
                ids.add(m.getUserId());
            }
            assertEquals(expected, ids);

            // the server's own account of the group
            List<Object[]> detail = Collections.synchronizedList(new ArrayList<Object[]>());
            Groups.inst().get_group_detail_from_server(group, new Groups.on_get_group_detail_result() {
                @Override
                public void onResult(String content, int count, List<TContact> members) {
                    Set<Long> ids = new TreeSet<Long>();
                    for (TContact m : members) {
                        ids.add(m.getUserId());
                    }
                    detail.add(new Object[]{content, count, ids});
                }

                @Override
                public void onFailed() {
                    detail.add(new Object[]{"failed"});
                }

                @Override
                public void onDeleted() {
                    detail.add(new Object[]{"deleted"});
                }
            });
            waitFor(() -> !detail.isEmpty());
            assertEquals(group == one ? "members one" : "members two", detail.get(0)[0]);
            assertEquals(expected.size(), detail.get(0)[1]);
            assertEquals(expected, detail.get(0)[2]);
        }
    }

    @Test
    public void inviteByUserAndByMember() throws Exception {
        LinkedBlockingQueue<Object[]> bEvents = new LinkedBlockingQueue<Object[]>();
        long b = peer(bEvents);
        LinkedBlockingQueue<Object[]> cEvents = new LinkedBlockingQueue<Object[]>();
        long c = peer(cEvents);
        LinkedBlockingQueue<Object[]> dEvents = new LinkedBlockingQueue<Object[]>();
        long d = peer(dEvents);
        long e = peer(new LinkedBlockingQueue<Object[]>());
        long one = create("invite one", b);
        long two = create("invite two", b);

        // the user invites c and d into both groups: mapped at once, the invitees and member b hear it
        for (long group : new long[]{one, two}) {
            sdk.heard.clear();
            assertTrue(Groups.inst().invite_contacts(Groups.inst().get_detail_by_group_id(group), contacts(c, d)));
            waitFor(() -> sdk.heard.contains("NOTIFY_GROUP_MEMBER_INVITE:1048579"));
            assertTrue(sdk.heard.toString(), sdk.heard.contains("NOTIFY_GROUP_MEMBER_INVITE:1048579"));
            assertEquals(set(me, b, c, d), members(group));
            assertEquals(group, await(cEvents, "onGroupJoined")[1]);
            assertEquals(group, await(dEvents, "onGroupJoined")[1]);
            Object[] update = await(bEvents, "onGroupBuddyUpdate");
            assertEquals(group, update[1]);
            assertEquals(set(c, d), new TreeSet<Long>(((java.util.Map<Long, String>) update[5]).keySet()));
        }

        // member b invites e into both: the user maps e and tells it in the group's session
        GroupBroker broker = groupBroker(b, new LinkedBlockingQueue<Object[]>());
        for (long group : new long[]{one, two}) {
            ArrayList<CinBody> invitee = new ArrayList<CinBody>(Collections.singletonList(GroupBroker.buildInviteBody(e, names.get(e))));
            broker.sendRequest(GroupBroker.inviteBuddy(group, names.get(b), invitee));
        }
        waitFor(() -> members(one).contains(e) && members(two).contains(e));
        assertEquals(set(me, b, c, d, e), members(one));
        assertEquals(set(me, b, c, d, e), members(two));
        waitFor(() -> (names.get(e) + "被" + names.get(b) + "加入了讨论组").equals(lastText(one))
                && (names.get(e) + "被" + names.get(b) + "加入了讨论组").equals(lastText(two))
                && sdk.heard.contains("NOTIFY_GROUP_MEMBER_CHANGED:1048577"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("NOTIFY_GROUP_MEMBER_CHANGED:1048577"));
        assertEquals(names.get(e) + "被" + names.get(b) + "加入了讨论组", lastText(one));
        assertEquals(names.get(e) + "被" + names.get(b) + "加入了讨论组", lastText(two));
    }

    @Test
    public void removeMembers() throws Exception {
        long b = peer(new LinkedBlockingQueue<Object[]>());
        LinkedBlockingQueue<Object[]> cEvents = new LinkedBlockingQueue<Object[]>();
        long c = peer(cEvents);
        LinkedBlockingQueue<Object[]> dEvents = new LinkedBlockingQueue<Object[]>();
        long d = peer(dEvents);
        long group = create("remove", b, c, d);

        // the creator removes c and d: unmapped, the removed ones hear it; the creator cannot be removed
        assertTrue(!Groups.inst().remove_group_member(Groups.inst().get_detail_by_group_id(group), contact(me)));
        for (long gone : new long[]{c, d}) {
            TContact member = contact(gone);
            member.setRcsName(names.get(gone));
            assertTrue(Groups.inst().remove_group_member(Groups.inst().get_detail_by_group_id(group), member));
        }
        waitFor(() -> members(group).equals(set(me, b)) && sdk.heard.contains("NOTIFY_GROUP_KICK_USER:1048579"));
        assertEquals(set(me, b), members(group));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("NOTIFY_GROUP_KICK_USER:1048579"));
        assertTrue(((java.util.Map<?, ?>) await(cEvents, "onGroupBuddyLeave")[5]).containsKey(c));
        assertTrue(((java.util.Map<?, ?>) await(dEvents, "onGroupBuddyLeave")[5]).containsKey(c));   // d is told of c
        assertTrue(((java.util.Map<?, ?>) await(dEvents, "onGroupBuddyLeave")[5]).containsKey(d));

        // b's group with the user and c: b removes c (the user sees c go), then the user
        LinkedBlockingQueue<Object[]> created = new LinkedBlockingQueue<Object[]>();
        GroupBroker broker = groupBroker(b, created);
        broker.sendRequest(GroupBroker.createGroup(b, names.get(b), "b's", Arrays.asList(me, c)));
        long theirs = (Long) await(created, "onCreateGroupOk")[1];
        waitFor(() -> members(theirs).equals(set(me, b, c)));
        assertEquals(set(me, b, c), members(theirs));
        broker.sendRequest(GroupBroker.kickUser(theirs, c, names.get(b), names.get(c)));
        waitFor(() -> members(theirs).equals(set(me, b)));
        assertEquals(set(me, b), members(theirs));
        waitFor(() -> (names.get(c) + "被移出了讨论组").equals(lastText(theirs)));
        assertEquals(names.get(c) + "被移出了讨论组", lastText(theirs));

        broker.sendRequest(GroupBroker.kickUser(theirs, me, names.get(b), "me"));
        waitFor(() -> GroupDAO.getGroup(null, theirs) == null);
        assertNull(GroupDAO.getGroup(null, theirs));
        assertTrue(members(theirs).isEmpty());
        waitFor(() -> sdk.last("NOTIFY_GROUP_QUIT") != null);
        assertTrue(sdk.last("NOTIFY_GROUP_QUIT").getBoolean("is_removed"));
        waitFor(() -> Groups.inst().get_detail_by_group_id(theirs) == null);
        assertNull(Groups.inst().get_detail_by_group_id(theirs));
    }

    @Test
    public void joinByQrCode() throws Exception {
        LinkedBlockingQueue<Object[]> bEvents = new LinkedBlockingQueue<Object[]>();
        long b = peer(bEvents);
        LinkedBlockingQueue<Object[]> created = new LinkedBlockingQueue<Object[]>();
        GroupBroker broker = groupBroker(b, created);
        long[] groups = new long[2];
        for (int i = 0; i < 2; i++) {
            broker.sendRequest(GroupBroker.createGroup(b, names.get(b), "open " + i, new ArrayList<Long>()));
            groups[i] = (Long) await(created, "onCreateGroupOk")[1];
        }

        for (long group : groups) {
            // the code b's app shows (group id, sharer, name), as the user's app reads it
            String code = QRCodeUtil.getGroupQRCode("https://qr.example/", group, b, names.get(b));
            assertEquals(QRCode.QR_TYPE_GROUP, QRCode.getQRType(code));
            assertEquals("ok", join(QRCode.getIdFromCode(code), b));
            waitFor(() -> members(group).equals(set(me, b)) && GroupDAO.getGroup(null, group).creatorId == b);
            assertEquals(set(me, b), members(group));
            assertEquals(group == groups[0] ? "open 0" : "open 1", GroupDAO.getGroup(null, group).groupName);
            waitFor(() -> "你加入了讨论组".equals(lastText(group)));
            assertEquals("你加入了讨论组", lastText(group));
            Object[] update = await(bEvents, "onGroupBuddyUpdate");
            assertEquals(group, update[1]);
            assertTrue(((java.util.Map<?, ?>) update[5]).containsKey(me));
            assertEquals(Boolean.FALSE, update[6]);   // by the code, not invited
        }
        waitFor(() -> Groups.inst().get_detail_by_group_id(groups[0]) != null
                && Groups.inst().get_detail_by_group_id(groups[1]) != null);
        assertTrue(groupIds(), groupIds().contains(groups[0] + ", " + groups[1]));

        // a group that does not exist cannot be joined
        assertEquals("failed", join(900000099999L, b));
    }

    @Test
    public void groupQrCodeScannedByPeer() throws Exception {
        long b = peer(new LinkedBlockingQueue<Object[]>());
        LinkedBlockingQueue<Object[]> cEvents = new LinkedBlockingQueue<Object[]>();
        long c = peer(cEvents);
        long one = create("qr one", b);
        long two = create("qr two", b);
        String self = RCSAppContext.getInstance().getSelfContact().getRcsName();

        GroupBroker broker = groupBroker(c, new LinkedBlockingQueue<Object[]>());
        for (long group : new long[]{one, two}) {
            String code = Groups.inst().getGroupQRCode(group);
            assertTrue(code, code.startsWith("http://127.0.0.1:" + ImServer.httpPort() + "/qr/"));   // nav's base
            assertEquals(QRCode.QR_TYPE_GROUP, QRCode.getQRType(code));
            assertEquals(group, QRCode.getIdFromCode(code));
            assertEquals(self, QRCode.getUserNameFromCode(code));
            assertEquals(me, QRCode.getSourceIdFromCode(code));
            // c scans it and enters: the user maps c and tells it in the group's session
            broker.sendRequest(GroupBroker.enterGroup(QRCode.getIdFromCode(code), names.get(c),
                    QRCode.getSourceIdFromCode(code), ""));
            waitFor(() -> members(group).contains(c));
            assertEquals(set(me, b, c), members(group));
            waitFor(() -> (names.get(c) + "通过" + self + "分享的二维码加入了讨论组").equals(lastText(group)));
            assertEquals(names.get(c) + "通过" + self + "分享的二维码加入了讨论组", lastText(group));
        }
    }

    @Test
    public void adminChangeThereAndBack() throws Exception {
        LinkedBlockingQueue<Object[]> bEvents = new LinkedBlockingQueue<Object[]>();
        long b = peer(bEvents);
        long one = create("admin one", b);
        long two = create("admin two", b);

        GroupBroker broker = groupBroker(b, new LinkedBlockingQueue<Object[]>());
        for (long group : new long[]{one, two}) {
            sdk.heard.clear();
            Groups.inst().change_group_admin(Groups.inst().get_detail_by_group_id(group), b);
            waitFor(() -> sdk.heard.contains("NOTIFY_GROUP_CHANGE_ADMIN:1048579"));
            assertEquals(group, sdk.last("NOTIFY_GROUP_CHANGE_ADMIN").getLong("group_id"));
            assertEquals(b, GroupDAO.getGroup(null, group).creatorId);
            assertEquals(group, await(bEvents, "onGroupCreaterChangedNotify")[1]);
            // no longer the creator: the user can remove no one
            waitFor(() -> Groups.inst().get_detail_by_group_id(group).creatorId == b);
            assertTrue(!Groups.inst().remove_group_member(Groups.inst().get_detail_by_group_id(group), contact(b)));

            // b hands it back: the user hears it, stores it and is told in the session
            broker.sendRequest(GroupBroker.changeGroupAdmin(b, group, me));
            waitFor(() -> GroupDAO.getGroup(null, group).creatorId == me);
            assertEquals(me, GroupDAO.getGroup(null, group).creatorId);
            waitFor(() -> "您已经变成本群群主".equals(lastText(group)));
            assertEquals("您已经变成本群群主", lastText(group));
            waitFor(() -> Groups.inst().get_detail_by_group_id(group).creatorId == me);
            assertEquals(me, Groups.inst().get_detail_by_group_id(group).creatorId);
        }
    }

    @Test
    public void groupMessagesBothWays() throws Exception {
        LinkedBlockingQueue<Object[]> bEvents = new LinkedBlockingQueue<Object[]>();
        long b = peer(bEvents);
        long one = create("talk one", b);
        long two = create("talk two", b);

        MessageBroker broker = new MessageBroker();
        broker.init(sdk.peers.get(b), recorder(MessageBroker.MessageBrokerListener.class, new LinkedBlockingQueue<Object[]>()));
        for (long group : new long[]{one, two}) {
            // b writes: the group's session counts it unread
            ArrayList<CinBody> bodies = new ArrayList<CinBody>(Collections.singletonList(MessageBroker.getTextBody("hi " + group)));
            // unencrypted: the broker's encryption would take the SDK user's token, which this JVM's CinHelper holds
            broker.sendRequest(MessageBroker.getGroupMessageRequest(group, MessageBroker.TYPE_TEXT, CinHelper.getHexUUID(), bodies,
                    false), "g" + group);
            // the count is raised after the last text is shown
            waitFor(() -> ("hi " + group).equals(lastText(group))
                    && RCSAppContext.getInstance().getSessionManager().findSession(group, null).getUnreadCount() > 0);
            RCSSession session = RCSAppContext.getInstance().getSessionManager().findSession(group, null);
            assertEquals("hi " + group, lastText(group));
            assertEquals(1, session.getUnreadCount());

            // the user answers in the session: b receives it as a group message from the user
            MessageBase reply = RCSAppContext.getInstance().getMessageManager().createMessage(session, "back " + group);
            RCSAppContext.getInstance().getSessionManager().setSessionLastMessage(reply, session);
            RCSAppContext.getInstance().getAidlManager().sendMessage(session.getSessionType(), session.getSessionId(),
                    reply.getMessageId(), null);
            Object[] in = await(bEvents, "textMessageReceived");
            assertEquals(1, in[1]);                 // a group session
            assertEquals(me, in[2]);
            assertEquals(group, in[3]);
            assertEquals("back " + group, in[8]);
        }
    }
}
