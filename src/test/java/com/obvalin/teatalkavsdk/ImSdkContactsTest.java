package com.obvalin.teatalkavsdk;

import static com.obvalin.teatalkavsdk.ImSdkHarness.await;
import static com.obvalin.teatalkavsdk.ImSdkHarness.recorder;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentResolver;

import com.dalnetix.cinclient.brokers.CardBroker;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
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
 * Contacts facade: the numbers of two users the SDK has not met are asked of the IM server stand-in; the two
 * name themselves on their own cards, and their cards, fetched through the core's card task, land in the contact
 * table, the active contacts and the lookup by number; a user the server does not know gets the failure, also when
 * an old row of that user is still in the contact table.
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
                result.add(card.getUserId() + " " + card.getRcsName());
            }

            @Override
            public void onFailed(int error) {
                result.add("failed");
            }
        });
        waitFor(() -> !result.isEmpty());
        return result.isEmpty() ? "no answer" : result.get(0);
    }

    private static String number(long userId) throws InterruptedException {
        final List<String> result = Collections.synchronizedList(new ArrayList<String>());
        Contacts.inst().get_number_by_id(userId, (id, number) -> result.add(id + " " + number));
        waitFor(() -> !result.isEmpty());
        return result.isEmpty() ? "no answer" : result.get(0);
    }

    /** The peer sets its own name (and mood and gender, when given) on its card with the project's card broker. */
    private void rename(long peer, String name, String mood, int gender) throws InterruptedException {
        LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
        CardBroker broker = new CardBroker();
        broker.init(sdk.peers.get(peer), recorder(CardBroker.CardBrokerListener.class, calls));
        broker.sendRequest(CardBroker.updateCard(name, mood, -1, gender, null, null, null, null, null, null, null, null, 0L,
                null, null, null, null, null, null, null, null, null, null, null, null, null, null));
        await(calls, "onUpdateCardOk");
    }

    @Test
    public void cardsOfTwoUsersAndAnUnknownOne() throws Exception {
        Application app = sdk.start("NOTIFY_CINCLIENT_LOGON");
        sdk.logon("13500000001");
        long b = sdk.peer("13500000002", new LinkedBlockingQueue<Object[]>());
        long c = sdk.peer("13500000003", new LinkedBlockingQueue<Object[]>());

        assertEquals(b + " 13500000002", number(b));
        assertEquals(c + " 13500000003", number(c));
        assertEquals("29999 null", number(29999L));

        rename(b, "Bob", null, -1);
        rename(c, "Carol", null, -1);
        assertEquals(b + " Bob", card(b));
        assertEquals(c + " Carol", card(c));
        assertEquals("failed", card(29999L));

        ContentResolver cr = app.getContentResolver();
        assertEquals("13500000003", RCSContactDataDAO.getContactByUserId(cr, c).getPhoneNumber());
        assertEquals("Bob", RCSContactDataDAO.getContactByUserId(cr, b).getName());
        TreeSet<Long> active = new TreeSet<Long>();
        for (TContact contact : Contacts.inst().get_active_contacts()) {
            active.add(contact.getUserId());
        }
        assertEquals(new TreeSet<Long>(java.util.Arrays.asList(b, c)), active);
        assertEquals(c, Contacts.inst().find_contact_by_phone_num("13500000003").get(0).getUserId());
        assertEquals("Bob", Contacts.inst().get_contact_detail(b).getRcsName());
        assertNull(Contacts.inst().find_contact_by_phone_num("13500000009"));

        // a peer whose card is fetched without its number asked first: the card's details, and found by its number
        long d = sdk.peer("13500000004", new LinkedBlockingQueue<Object[]>());
        rename(d, "Dora", "at sea", CardBroker.GENER_MALE);
        assertEquals(d + " Dora", card(d));
        TContact dora = Contacts.inst().get_contact_detail(d);
        assertEquals(Arrays.asList("Dora", "at sea", CardBroker.GENER_MALE, "13500000004"),
                Arrays.asList(dora.getNickName(), dora.getMood(), dora.getGender(), dora.getMobileNum()));
        assertEquals(d, Contacts.inst().find_contact_by_phone_num("13500000004").get(0).getUserId());

        // a contact kept from before whose user the server no longer knows: the fetch fails, not the stale card
        CinMessage gone = new CinMessage((byte) 1);
        gone.addHeader(new CinHeader(CardBroker.HEADER_RCS_NAME, "Gone"));
        RCSContactDataDAO.insertRCSData(cr, 29998L, "13500000008", "Gone", "1000", gone.toBytes());
        assertEquals("failed", card(29998L));

        // a user not in the contacts: nothing to delete, and nothing thrown
        Contacts.inst().deleteNotonBaseContact("13500000019", 29997L);
        assertNull(Contacts.inst().get_contact_detail(29997L));
    }
}
