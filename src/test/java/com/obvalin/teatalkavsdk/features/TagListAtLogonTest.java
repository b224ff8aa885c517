package com.obvalin.teatalkavsdk.features;

import static com.obvalin.teatalkavsdk.ImSdkHarness.await;
import static com.obvalin.teatalkavsdk.ImSdkHarness.recorder;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dalnetix.cinclient.brokers.TagBroker;
import com.obvalin.teatalk.model.RCSTag;
import com.obvalin.teatalk.receiver.FinAlarmReceiver;
import com.obvalin.teatalkavsdk.ImSdkHarness;
import com.obvalin.teatalkavsdk.Tags;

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

import standin.imserver.ImServer;

/**
 * Tags the user made on another device are downloaded when the SDK logs on (the phone-book runner's
 * server sync after logon) and land in the tag tables the Tags facade reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagListAtLogonTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    @Test
    public void tagsFromAnotherDeviceAtLogon() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON", "NOTIFY_TAG_LIST_REFRESH");
        long b = ImServer.addUser("13100000002", "secret");
        long c = ImServer.addUser("13100000003", "secret");

        // the same user on another device makes two tags, then leaves
        LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
        long me = sdk.peer("13100000001", calls);
        TagBroker tags = new TagBroker();
        tags.init(sdk.peers.get(me), recorder(TagBroker.TagBrokerListener.class, calls));
        tags.sendRequest(TagBroker.createTag("family", me, new ArrayList<Long>(Arrays.asList(b, c))));
        await(calls, "onCreateTagOK");
        tags.sendRequest(TagBroker.createTag("work", me, new ArrayList<Long>(Arrays.asList(c))));
        await(calls, "onCreateTagOK");
        sdk.peers.remove(me).disconnect(false);
        // that logon started the core's app-state watch in this JVM; its first report, which keeps the core's
        // connection alive (or opens it again), is let by before the user's logon opens that connection
        waitFor(() -> FinAlarmReceiver.mIsForeground != 0);

        assertEquals(me, sdk.logon("13100000001"));
        waitFor(() -> sdk.heard.contains("NOTIFY_TAG_LIST_REFRESH:1048579"));
        final List<List<RCSTag>> loaded = Collections.synchronizedList(new ArrayList<List<RCSTag>>());
        Tags.inst().load_tags(loaded::add);
        waitFor(() -> !loaded.isEmpty());
        TreeSet<String> names = new TreeSet<String>();
        for (RCSTag t : loaded.get(0)) {
            names.add(t.tagName);
        }
        assertEquals("[family, work]", names.toString());
        assertEquals(1, Tags.inst().getTagsByUid(b).size());
        assertEquals("family", Tags.inst().getTagsByUid(b).get(0).tagName);
        assertEquals(2, Tags.inst().getTagsByUid(c).size());
    }
}
