package com.obvalin.teatalkavsdk.features;

import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.entity.ImageTextEntity;
import com.dalnetix.cinclient.entity.MessageBase;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.model.ContactItemViewModel;
import com.obvalin.teatalk.model.chat.MessageImageText;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalkavsdk.ImSdkHarness;
import com.obvalin.teatalkavsdk.Publics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.imserver.ImServer;

/**
 * Public account messages: once the account is followed, an image-text message with two articles from a public account lands in its session;
 * the SDK user's answer to the account is sent (status 1); a message to an account the server does not know
 * fails (status 3); a web page of the account that asks for authorisation gets the server's data and token, one of an
 * unknown account is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublicMessagesTest {

    private static final long BANK = 600000000021L;

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    private static int send(RCSSession session, String text) throws InterruptedException {
        MessageBase msg = RCSAppContext.getInstance().getMessageManager().createMessage(session, text);
        RCSAppContext.getInstance().getSessionManager().setSessionLastMessage(msg, session);
        RCSAppContext.getInstance().getAidlManager().sendMessage(session.getSessionType(), session.getSessionId(),
                msg.getMessageId(), null);
        waitFor(() -> MessageDAO.findMessage(null, session.getSessionId(), msg.getMessageId()).getMsgStatus() != 5);
        return MessageDAO.findMessage(null, session.getSessionId(), msg.getMessageId()).getMsgStatus();
    }

    private static void loadFollowed(long me) throws InterruptedException {
        List<Object> focus = new java.util.concurrent.CopyOnWriteArrayList<Object>();
        Publics.inst().loadPublicGetFocus(me, new Publics.loadPublicGetFocusResult() {
            @Override
            public void onFocus(List<ContactItemViewModel> list) {
                focus.add(list);
            }
        });
        waitFor(() -> !focus.isEmpty());
    }

    private static String authorize(long publicId, String url) throws InterruptedException {
        List<String> result = new java.util.concurrent.CopyOnWriteArrayList<String>();
        Publics.inst().webpageAuthorized(5, publicId, url, new Publics.WebpageAuthorizedResult() {
            @Override
            public void onUrl(boolean authorized, String url, byte[] body) {
                result.add(authorized + " " + url + " " + (body == null ? null : new String(body)));
            }

            @Override
            public void onFailed(String err) {
                result.add("failed " + err);
            }
        });
        waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void imageTextInAnswerOutUnknownAccountFails() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON");
        long me = sdk.logon("12900000001");
        ImServer.addPublicAccount(BANK, "Bank News");
        // (the followed list is loaded first: PublicManager reads it when the follow result comes)
        loadFollowed(me);
        List<Boolean> followed = new java.util.concurrent.CopyOnWriteArrayList<Boolean>();
        Publics.inst().setFocus(me, BANK, true, (Publics.setFocusResult) followed::add);
        waitFor(() -> !followed.isEmpty());
        loadFollowed(me);

        ImServer.sendAsPublicAccount(BANK, me, MessageBroker.TYPE_PUBLIC_IMAGETEXT,
                MessageBroker.getImageTextBody("pm-1", String.valueOf(BANK), "Bank News", 1, "Rates today", 100, "img-1", 10,
                        "rates are up"),
                MessageBroker.getImageTextBody("pm-2", String.valueOf(BANK), "Bank News", 1, "New branch", 100, "img-2", 10,
                        "opening soon"));
        waitFor(() -> RCSAppContext.getInstance().getSessionManager().findSession(BANK, null) != null
                && RCSAppContext.getInstance().getSessionManager().findSession(BANK, null).getLastMessage() != null);
        RCSSession session = RCSAppContext.getInstance().getSessionManager().findSession(BANK, null);
        List<String> titles = new ArrayList<String>();
        for (ImageTextEntity e : ((MessageImageText) session.getLastMessage()).getList()) {
            titles.add(e.getTitle());
        }
        assertEquals("[Rates today, New branch]", titles.toString());

        assertEquals(1, send(session, "thanks"));
        RCSSession unknown = RCSAppContext.getInstance().getSessionManager().createSession(600000000099L, null,
                session.getSessionType());
        assertEquals(3, send(unknown, "hello?"));

        // web pages of the account: one that asks for authorisation gets the server's data and token in its body
        String page = "http://127.0.0.1/rates?redirect=zhu";
        assertEquals("false " + "http://127.0.0.1/rates null", authorize(BANK, "http://127.0.0.1/rates"));
        String granted = authorize(BANK, page);
        assertTrue(granted, granted.startsWith("true " + page + " data=") && granted.contains("&token="));
        assertEquals("failed not authorised", authorize(600000000099L, page));
    }
}
