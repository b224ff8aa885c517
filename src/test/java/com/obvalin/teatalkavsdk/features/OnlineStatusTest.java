package com.obvalin.teatalkavsdk.features;

import static com.obvalin.teatalkavsdk.ImSdkHarness.await;
import static com.obvalin.teatalkavsdk.ImSdkHarness.recorder;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dalnetix.cinclient.brokers.OnlineStatusBroker;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalkavsdk.Contacts;
import com.obvalin.teatalkavsdk.ImSdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Online status through the SDK's online status manager and the IM server stand-in: the SDK user sets its own
 * status, which another user then reads; it asks for the status of two users (one who set one, one who did not);
 * a later change of one of them is told to it and lands on that contact's card and in the contact cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OnlineStatusTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    private OnlineStatusBroker statusBroker(long peer, LinkedBlockingQueue<Object[]> calls) {
        OnlineStatusBroker broker = new OnlineStatusBroker();
        broker.init(sdk.peers.get(peer), recorder(OnlineStatusBroker.OnlineStatusListener.class, calls));
        return broker;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void ownStatusAndTwoOthers() throws Exception {
        Application app = sdk.start("NOTIFY_CINCLIENT_LOGON", "NOTIFY_CHANGE_SELF_ONLINE_STATUS",
                "NOTIFY_GET_USERS_ONLINE_STATUS", "NOTIFY_UPDATA_ONLINE_STSTUS");
        long me = sdk.logon("13200000001");
        LinkedBlockingQueue<Object[]> bCalls = new LinkedBlockingQueue<Object[]>();
        long b = sdk.peer("13200000002", bCalls);
        long c = sdk.peer("13200000003", new LinkedBlockingQueue<Object[]>());
        OnlineStatusBroker bStatus = statusBroker(b, bCalls);
        final TContact[] bob = new TContact[1];
        Contacts.inst().fetch_contact_detail(b, new Contacts.GetCardResult() {
            @Override
            public void onCard(TContact card) {
                bob[0] = card;
            }

            @Override
            public void onFailed(int error) {
            }
        });
        waitFor(() -> bob[0] != null);

        RCSAppContext.getInstance().getOnlineStatusManager().changeSelfOnlineStatus((byte) 2);
        waitFor(() -> sdk.heard.contains("NOTIFY_CHANGE_SELF_ONLINE_STATUS:1048579"));
        assertEquals(2, sdk.last("NOTIFY_CHANGE_SELF_ONLINE_STATUS").getByte("status"));
        bStatus.sendRequest(OnlineStatusBroker.getUsersOnlineStatus(b, Arrays.asList(me)));
        assertEquals(Byte.valueOf((byte) 2), ((Map<Long, Byte>) await(bCalls, "onGetUsersOnlineStatusOk")[1]).get(me));

        bStatus.sendRequest(OnlineStatusBroker.changeSelfOnlineStatus(b, (byte) 3));
        await(bCalls, "onChangeSelfOnlineStatusOk");
        RCSAppContext.getInstance().getOnlineStatusManager().getUsersOnlineStatus(Arrays.asList(b, c, 29999L));
        waitFor(() -> sdk.heard.contains("NOTIFY_GET_USERS_ONLINE_STATUS:1048579"));
        HashMap<Long, Byte> expected = new HashMap<Long, Byte>();
        expected.put(b, (byte) 3);
        expected.put(c, (byte) 1);
        assertEquals(expected, sdk.last("NOTIFY_GET_USERS_ONLINE_STATUS").getSerializable("content"));

        // b changes again: the SDK user asked for it, so it is told
        bStatus.sendRequest(OnlineStatusBroker.changeSelfOnlineStatus(b, (byte) 4));
        waitFor(() -> sdk.heard.contains("NOTIFY_UPDATA_ONLINE_STSTUS:1048579"));
        assertEquals(b, sdk.last("NOTIFY_UPDATA_ONLINE_STSTUS").getLong("user_id"));
        assertEquals(4, RCSContactDataDAO.getContactByUserId(app.getContentResolver(), b).getOnLineStatus());
        assertEquals(4, RCSAppContext.getInstance().getContactManager().getContactByUserId(b).getOnLineStatus());
    }
}
