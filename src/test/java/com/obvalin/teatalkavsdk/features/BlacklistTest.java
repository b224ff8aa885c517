package com.obvalin.teatalkavsdk.features;

import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;

import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalkavsdk.Contacts;
import com.obvalin.teatalkavsdk.ImSdkHarness;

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
 * Blacklist through the Contacts facade and the IM server stand-in: two contacts are blacklisted at once (one
 * result per contact, both flagged in the contact table), then one is taken off again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BlacklistTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static TContact contact(long uid) throws InterruptedException {
        final List<TContact> cards = Collections.synchronizedList(new ArrayList<TContact>());
        Contacts.inst().fetch_contact_detail(uid, new Contacts.GetCardResult() {
            @Override
            public void onCard(TContact card) {
                cards.add(card);
            }

            @Override
            public void onFailed(int error) {
            }
        });
        waitFor(() -> !cards.isEmpty());
        return cards.get(0);
    }

    private TreeSet<Long> blacklistResults(int kind) {
        TreeSet<Long> ids = new TreeSet<Long>();
        synchronized (sdk.bundles) {
            for (Object[] b : sdk.bundles) {
                android.os.Bundle data = (android.os.Bundle) b[1];
                if (b[0].equals("NOTIFY_HANDLE_BLACK_LIST") && data.getLong("index") == kind) {
                    ids.add(data.getLong("user_id"));
                }
            }
        }
        return ids;
    }

    @Test
    public void twoContactsBlacklistedAndOneTakenOff() throws Exception {
        Application app = sdk.start("NOTIFY_CINCLIENT_LOGON", "NOTIFY_HANDLE_BLACK_LIST");
        sdk.logon("13300000001");
        long b = sdk.peer("13300000002", new LinkedBlockingQueue<Object[]>());
        long c = sdk.peer("13300000003", new LinkedBlockingQueue<Object[]>());
        TContact bob = contact(b);
        TContact carol = contact(c);
        ContentResolver cr = app.getContentResolver();

        Contacts.inst().add_black_list(Arrays.asList(bob, carol));
        waitFor(() -> blacklistResults(1).size() == 2);
        assertEquals(new TreeSet<Long>(Arrays.asList(b, c)), blacklistResults(1));
        assertTrue(RCSContactDataDAO.getSingleDataByUserId(cr, b).isBlack());
        assertTrue(RCSContactDataDAO.getSingleDataByUserId(cr, c).isBlack());

        Contacts.inst().remove_from_black_list(Collections.singletonList(bob));
        waitFor(() -> !blacklistResults(0).isEmpty());
        assertEquals(new TreeSet<Long>(Arrays.asList(b)), blacklistResults(0));
        assertFalse(RCSContactDataDAO.getSingleDataByUserId(cr, b).isBlack());
        assertTrue(RCSContactDataDAO.getSingleDataByUserId(cr, c).isBlack());
    }
}
