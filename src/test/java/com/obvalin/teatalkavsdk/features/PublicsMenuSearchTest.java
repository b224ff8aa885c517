package com.obvalin.teatalkavsdk.features;

import static com.obvalin.teatalkavsdk.ImSdkHarness.first;
import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.entity.ImageTextEntity;
import com.dalnetix.cinclient.entity.PublicEntity;
import com.dalnetix.cinclient.entity.PublicMenuEntity;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.ContactItemViewModel;
import com.obvalin.teatalkavsdk.ImSdkHarness;
import com.obvalin.teatalkavsdk.Publics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import standin.imserver.ImServer;

/**
 * Public accounts: search by name finds both matching accounts, the card and menu of a followed account come from
 * the IM server stand-in into the SDK's public list, a menu click is answered by the account in its session, its
 * last image-text comes back with its text; the menu of an account the server
 * does not know fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublicsMenuSearchTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static boolean menu(long me, long publicId) throws InterruptedException {
        List<Boolean> result = Collections.synchronizedList(new ArrayList<Boolean>());
        Publics.inst().getMenu(me, publicId, result::add);
        return first(result);
    }

    private static List<ContactItemViewModel> followed(long me) throws InterruptedException {
        List<List<ContactItemViewModel>> focus = Collections.synchronizedList(new ArrayList<List<ContactItemViewModel>>());
        Publics.inst().loadPublicGetFocus(me, new Publics.loadPublicGetFocusResult() {
            @Override
            public void onFocus(List<ContactItemViewModel> list) {
                focus.add(list);
            }
        });
        return first(focus);
    }

    @Test
    public void searchCardMenuAndClick() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON", "NOTIFY_PUBLIC_GET_FOCUS_UI");
        long me = sdk.logon("13200000001");
        // the core syncs the followed list at logon: its answer, handled after the follow below, would drop the account
        waitFor(() -> sdk.heard.contains("NOTIFY_PUBLIC_GET_FOCUS_UI:1048579"));
        ImServer.addPublicAccount(600000000011L, "Bank News");
        ImServer.addPublicAccount(600000000012L, "Bank Offers");
        ImServer.addPublicAccount(600000000013L, "City Info");
        ImServer.addPublicAccount(600000000014L, "Nobody");
        ImServer.addPublicAccount(600000000015L, "Nothing");
        ImServer.addPublicMenu(600000000011L, "Rates", "rates");
        ImServer.addPublicMenu(600000000011L, "Branches", "branches");

        List<List<PublicEntity>> found = Collections.synchronizedList(new ArrayList<List<PublicEntity>>());
        Publics.inst().searchPublics(me, 1, 0, 10, "Bank", found::add);
        TreeSet<String> names = new TreeSet<String>();
        for (PublicEntity p : first(found)) {
            names.add(p.getName());
        }
        assertEquals("[Bank News, Bank Offers]", names.toString());

        // (the followed list is loaded first: PublicManager reads it when the follow result comes)
        assertEquals(0, followed(me).size());
        List<Boolean> followed = Collections.synchronizedList(new ArrayList<Boolean>());
        Publics.inst().setFocus(me, 600000000011L, true, (Publics.setFocusResult) followed::add);
        assertEquals(true, first(followed));
        assertEquals(1, followed(me).size());

        List<ContactItemViewModel> card = Collections.synchronizedList(new ArrayList<ContactItemViewModel>());
        Publics.inst().getCard(me, 600000000012L, (Publics.getCardResultTwo) card::add);
        assertEquals("Bank Offers", first(card).name);

        assertEquals(true, menu(me, 600000000011L));
        List<String> titles = new ArrayList<String>();
        for (PublicEntity p : RCSAppContext.getInstance().getPublicAccountsManager().getFocusPublicList()) {
            for (PublicMenuEntity item : p.parseMenuBlob()) {
                titles.add(item.getTitle() + "=" + item.getKey());
            }
        }
        assertEquals("[Rates=rates, Branches=branches]", titles.toString());

        List<Boolean> clicked = Collections.synchronizedList(new ArrayList<Boolean>());
        Publics.inst().sendMenuMsg(me, 600000000011L, "rates", clicked::add);
        assertEquals(true, first(clicked));
        // the account answers the click in its session (it has sent no image-text yet: the item's title)
        waitFor(() -> RCSAppContext.getInstance().getSessionManager().findSession(600000000011L, null) != null
                && RCSAppContext.getInstance().getSessionManager().findSession(600000000011L, null).getLastMessage() != null);
        assertEquals("Rates", RCSAppContext.getInstance().getSessionManager().findSession(600000000011L, null)
                .getLastMessage().getContent());

        // its last image-text, with its text
        ImServer.sendAsPublicAccount(600000000011L, me, MessageBroker.TYPE_PUBLIC_IMAGETEXT, MessageBroker.getImageTextBody(
                "pm-1", "600000000011", "Bank News", 1, "Rates today", 100, "img-1", 10, "rates are up"));
        List<List<ImageTextEntity>> last = Collections.synchronizedList(new ArrayList<List<ImageTextEntity>>());
        Publics.inst().getPublicLastImageText(me, 600000000011L, last::add);
        ImageTextEntity item = first(last).get(0);
        assertEquals("Rates today rates are up pm-1", item.getTitle() + " " + item.getDescription() + " " + item.getMessageId());

        assertEquals(false, menu(me, 600000000099L));

        // the card of an account the server does not know fails, and that request is not told of the next card
        List<Boolean> unknown = Collections.synchronizedList(new ArrayList<Boolean>());
        Publics.inst().getCard(me, 600000000098L, (Publics.getCardResult) unknown::add);
        assertEquals(false, first(unknown));
        List<Boolean> known = Collections.synchronizedList(new ArrayList<Boolean>());
        Publics.inst().getCard(me, 600000000012L, (Publics.getCardResult) known::add);
        assertEquals(true, first(known));
        assertEquals(Collections.singletonList(false), unknown);
    }
}
