package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obvalin.teatalk.model.sync.TContact;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Contacts facade: the cards of two other users are fetched from the IM server stand-in through the
 * core's card task; a user the server does not know gets the failure.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImSdkContactsTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static String card(long userId) throws InterruptedException {
        final List<String> result = Collections.synchronizedList(new ArrayList<String>());
        Contacts.inst().fetch_contact_detail(userId, new Contacts.GetCardResult() {
            @Override
            public void onCard(TContact card) {
                result.add(String.valueOf(card.getUserId()));
            }

            @Override
            public void onFailed(int error) {
                result.add("failed");
            }
        });
        waitFor(() -> !result.isEmpty());
        return result.isEmpty() ? "no answer" : result.get(0);
    }

    @Test
    public void cardsOfTwoUsersAndAnUnknownOne() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON");
        sdk.logon("13500000001");
        long b = sdk.peer("13500000002", new LinkedBlockingQueue<Object[]>());
        long c = sdk.peer("13500000003", new LinkedBlockingQueue<Object[]>());

        assertEquals(String.valueOf(b), card(b));
        assertEquals(String.valueOf(c), card(c));
        assertEquals("failed", card(29999L));
    }
}
