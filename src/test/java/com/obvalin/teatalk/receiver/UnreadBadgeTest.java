package com.obvalin.teatalk.receiver;

import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.obvalin.teatalkavsdk.ImSdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * On a Xiaomi phone, with the host in the background, the new-message notification carries the
 * launcher badge: two messages from a peer put 2 on it (ShortcutBadger.applyNotification).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = UnreadBadgeTest.Badges.class,
        instrumentedPackages = "me.leolin.shortcutbadger")
public class UnreadBadgeTest {

    /** What reaches ShortcutBadger (on Robolectric's Notification it finds no MIUI field to write). */
    @Implements(ShortcutBadger.class)
    public static class Badges {
        static final List<Integer> counts = Collections.synchronizedList(new ArrayList<Integer>());

        @Implementation
        protected static void applyNotification(Context context, Notification notification, int badgeCount) {
            counts.add(badgeCount);
        }
    }

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void unreadCountReachesTheBadge() throws Exception {
        ShadowBuild.setManufacturer("Xiaomi");
        Application app = sdk.start("NOTIFY_CINCLIENT_LOGON", "message_received");
        long me = sdk.logon("13700000001");

        // the host goes to the background (the core polls this)
        ImSdkHarness.hostToBackground(app);

        long from = sdk.peer("13700000002", new LinkedBlockingQueue<Object[]>());
        for (String text : new String[] {"one", "two"}) {
            sdk.send(from, me, MessageBroker.TYPE_TEXT, MessageBroker.getTextBody(text));
        }

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the badge is applied to the notification before it is posted
        waitFor(() -> Badges.counts.contains(2) && !shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(Integer.valueOf(2), Badges.counts.get(Badges.counts.size() - 1));
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
