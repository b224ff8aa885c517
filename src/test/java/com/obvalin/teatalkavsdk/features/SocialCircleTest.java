package com.obvalin.teatalkavsdk.features;

import static com.obvalin.teatalkavsdk.ImSdkHarness.first;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.dalnetix.cinclient.brokers.social.SocialBodyUtil;
import com.dalnetix.cinclient.brokers.social.SocialContactBroker;
import com.dalnetix.cinclient.brokers.social.SocialContentBroker;
import com.dalnetix.cinclient.brokers.social.SocialCoverBroker;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.social.SocialTopicInfoDAO;
import com.obvalin.teatalk.model.social.SocialComment;
import com.obvalin.teatalk.model.social.SocialContactNotify;
import com.obvalin.teatalk.model.social.SocialTopicInfo;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalkavsdk.ImSdkHarness;
import com.obvalin.teatalkavsdk.SocialCircles;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Social circle facade through the core's tasks and the IM server stand-in: two topics posted, refreshed and
 * loaded with their details, praised and commented, one deleted; a friend request answered by the other user brings
 * that user's topic into the feed, their cover into the cover directory and
 * their praise and comment on the SDK user's topic into its notifications,
 * a third user's request lands in the friend notifications and is accepted, dropping b drops b's topic and replies;
 * a comment on a topic the server does not know fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialCircleTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static boolean post(String text) throws InterruptedException {
        List<Boolean> sent = Collections.synchronizedList(new ArrayList<Boolean>());
        SocialCircles.inst().SendTopic(text, null, null, null, sent::add);
        return first(sent);
    }

    /** Refreshes the feed from the server and loads it with details: "text(praises,comments)" newest first. */
    private static List<SocialTopicInfo> feed() throws InterruptedException {
        List<Boolean> refreshed = Collections.synchronizedList(new ArrayList<Boolean>());
        SocialCircles.inst().RefreshTopicsFromServer(null, null, refreshed::add);
        assertEquals(true, first(refreshed));
        List<ArrayList<SocialTopicInfo>> loaded = Collections.synchronizedList(new ArrayList<ArrayList<SocialTopicInfo>>());
        SocialCircles.inst().LoadTopics(null, null, loaded::add);
        return first(loaded);
    }

    private static String show(List<SocialTopicInfo> topics) {
        List<String> out = new ArrayList<String>();
        for (SocialTopicInfo t : topics) {
            List<String> comments = new ArrayList<String>();
            for (SocialComment c : t.commentIds) {
                comments.add(c.content);
            }
            out.add(t.content + "(" + t.praiseMap.size() + "," + comments + ")");
        }
        return out.toString();
    }

    private static boolean invitesFrom(long user, List<SocialContactNotify> into) {
        List<ArrayList<SocialContactNotify>> got = Collections.synchronizedList(new ArrayList<ArrayList<SocialContactNotify>>());
        SocialCircles.inst().LoadFriendsNotifications(got::add);
        try {
            for (SocialContactNotify n : first(got)) {
                if (n.fromId == user && n.type == 1) {
                    into.add(n);
                }
            }
        } catch (InterruptedException e) {
            return true;
        }
        return !into.isEmpty();
    }

    private static SocialTopicInfo parcelled(SocialTopicInfo topic) {
        Parcel parcel = Parcel.obtain();
        topic.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return SocialTopicInfo.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void aTopicKeepsItsMentionsThroughTwoParcels() {
        SocialTopicInfo topic = new SocialTopicInfo();
        topic.atUserIds = new ArrayList<Long>(Collections.singletonList(7L));
        topic.mBlob = topic.toBlob();
        assertEquals(Collections.singletonList(7L), parcelled(parcelled(topic)).atUserIds);
    }

    @Test
    public void topicsPraiseCommentDeleteAndFriend() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON", "NOTIFY_SOCIAL_SEND_PRAISE", "NOTIFY_SOCIAL_SEND_COMMENT",
                "NOTIFY_SOCIAL_DELETE_TOPIC", "NOTIFY_SOCIAL_APPLY_FRIEND");
        long me = sdk.logon("13100000001");
        long b = sdk.peer("13100000002", new LinkedBlockingQueue<Object[]>());

        assertEquals(true, post("first topic"));
        assertEquals(true, post("second topic"));
        List<SocialTopicInfo> topics = feed();
        assertEquals("[second topic(0,[]), first topic(0,[])]", show(topics));
        // a topic not stored here is fetched from the server
        SocialTopicInfoDAO.delete(null, topics.get(1).topicId);
        List<SocialTopicInfo> found = Collections.synchronizedList(new ArrayList<SocialTopicInfo>());
        SocialCircles.inst().FindTopic(topics.get(1).topicId, found::add);
        assertEquals("first topic", first(found).content);

        SocialCircles.inst().PraiseTopic(topics.get(1), true);
        waitFor(() -> sdk.heard.contains("NOTIFY_SOCIAL_SEND_PRAISE:1048579"));
        SocialCircles.inst().SendComment(topics.get(1), null, "nice one");
        waitFor(() -> sdk.heard.contains("NOTIFY_SOCIAL_SEND_COMMENT:1048579"));
        assertEquals("[second topic(0,[]), first topic(1,[nice one])]", show(feed()));

        RCSAppContext.getInstance().getSocialContentManager().deleteTopic(topics.get(0));
        waitFor(() -> sdk.heard.contains("NOTIFY_SOCIAL_DELETE_TOPIC:1048579"));
        assertEquals("[first topic(1,[nice one])]", show(feed()));

        // b answers the SDK user's friend request; b's topic then shows in the SDK user's feed
        TContact contact = new TContact();
        contact.setUserId(b);
        List<Boolean> asked = Collections.synchronizedList(new ArrayList<Boolean>());
        SocialCircles.inst().RequestAddSocialFriend(contact, (c, ok) -> asked.add(ok));
        assertEquals(true, first(asked));
        SocialContentBroker broker = new SocialContentBroker();
        broker.init(sdk.peers.get(b), ImSdkHarness.recorder(SocialContentBroker.SocialContentListener.class,
                new LinkedBlockingQueue<Object[]>()));
        broker.sendRequest(SocialContactBroker.processAddFriendApplication(me, true, ""));
        broker.sendRequest(SocialContentBroker.publishTopic(0, null,
                new ArrayList<CinBody>(Collections.singletonList(SocialBodyUtil.getTextBody("hello from b")))));
        waitFor(() -> {
            try {
                return feed().size() == 2;
            } catch (InterruptedException e) {
                return true;
            }
        });
        List<SocialTopicInfo> withFriend = feed();
        assertEquals("[hello from b(0,[]), first topic(1,[nice one])]", show(withFriend));
        assertEquals(b, withFriend.get(0).userId);
        // b's cover: uploaded over CIN, set, then fetched by the SDK user into the cover directory
        byte[] cover = new byte[2048];
        java.util.Arrays.fill(cover, (byte) 5);
        broker.sendRequest(SocialCoverBroker.setCover(sdk.upload(b, cover), cover.length));
        List<Boolean> coverFetched = Collections.synchronizedList(new ArrayList<Boolean>());
        waitFor(() -> {
            coverFetched.clear();
            SocialCircles.inst().RefreshCover(contact, coverFetched::add);
            try {
                return first(coverFetched) && new File(SocialCircles.inst().GetPersonCoverImagePath(contact)).length() == 2048;
            } catch (InterruptedException e) {
                return true;
            }
        });
        assertArrayEquals(cover, Files.readAllBytes(new File(SocialCircles.inst().GetPersonCoverImagePath(contact)).toPath()));

        assertTrue(SocialCircles.inst().isNewTopicArrive());
        assertEquals(b, SocialCircles.inst().getNewTopicSender());

        // b praises and comments on the SDK user's topic: two unread notifications
        broker.sendRequest(SocialContentBroker.publishPraise(withFriend.get(1).topicId));
        broker.sendRequest(SocialContentBroker.publishComment(withFriend.get(1).topicId, 0, 0, "well said"));
        waitFor(() -> SocialCircles.inst().getUnreadSocialNotifyCount() == 2);
        assertEquals(2, SocialCircles.inst().getUnreadSocialNotifyCount());
        assertEquals("[hello from b(0,[]), first topic(2,[nice one, well said])]", show(feed()));

        // c asks the SDK user; the request lands in the friend notifications and is accepted
        long c = sdk.peer("13100000003", new LinkedBlockingQueue<Object[]>());
        broker.init(sdk.peers.get(c), ImSdkHarness.recorder(SocialContentBroker.SocialContentListener.class,
                new LinkedBlockingQueue<Object[]>()));
        broker.sendRequest(SocialContactBroker.addFriendApplication(me, "", "hi, c here", "", ""));
        List<SocialContactNotify> invites = new ArrayList<SocialContactNotify>();
        waitFor(() -> invitesFrom(c, invites));
        assertEquals(1, invites.size());
        List<Boolean> accepted = Collections.synchronizedList(new ArrayList<Boolean>());
        SocialCircles.inst().AcceptSocialFriendInvite(invites.get(0), true, (n, ok) -> accepted.add(ok));
        assertEquals(true, first(accepted));

        // the SDK user drops b: b's topic, praise and comment leave the feed
        List<Boolean> dropped = Collections.synchronizedList(new ArrayList<Boolean>());
        SocialCircles.inst().DeleteSocialFriend(contact, (f, ok) -> dropped.add(ok));
        assertEquals(true, first(dropped));
        assertEquals("[first topic(1,[nice one])]", show(feed()));

        sdk.heard.clear();
        SocialTopicInfo gone = new SocialTopicInfo();
        gone.topicId = 499999L;
        SocialCircles.inst().SendComment(gone, null, "anyone?");
        waitFor(() -> sdk.heard.contains("NOTIFY_SOCIAL_SEND_COMMENT:1048580"));
        assertTrue(sdk.heard.toString(), sdk.heard.contains("NOTIFY_SOCIAL_SEND_COMMENT:1048580"));
    }
}
