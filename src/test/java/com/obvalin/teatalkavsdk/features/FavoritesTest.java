package com.obvalin.teatalkavsdk.features;

import static com.obvalin.teatalkavsdk.ImSdkHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.FavoriteMsgInfo;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalkavsdk.FavoriteMsgs;
import com.obvalin.teatalkavsdk.ImSdkHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Favourites facade: two received messages are collected, synced to the IM server stand-in (each gets the server's
 * key), collecting one again adds no copy, removing one deletes it on the server and locally,
 * a favourite the server holds but the device lost is fetched back (key list, then the message).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FavoritesTest {

    private final ImSdkHarness sdk = new ImSdkHarness();

    @After
    public void tearDown() {
        sdk.stop();
    }

    private RCSSession receive(long me, long from, String text) throws InterruptedException {
        sdk.send(from, me, MessageBroker.TYPE_TEXT, MessageBroker.getTextBody(text));
        waitFor(() -> RCSAppContext.getInstance().getSessionManager().findSession(from, null) != null
                && RCSAppContext.getInstance().getSessionManager().findSession(from, null).getLastMessage() != null
                && RCSAppContext.getInstance().getSessionManager().findSession(from, null).getLastMessage().getContent().equals(text));
        return RCSAppContext.getInstance().getSessionManager().findSession(from, null);
    }

    private static String collect(RCSSession session) throws InterruptedException {
        final List<String> result = Collections.synchronizedList(new ArrayList<String>());
        FavoriteMsgs.inst().addToFavorite(session, session.getLastMessage(), new FavoriteMsgs.onAddToFavorite() {
            @Override
            public void onResult(boolean ok, int code) {
                result.add(ok + ":" + code);
            }
        });
        return result.get(0);
    }

    private static String synced() {
        TreeSet<String> texts = new TreeSet<String>();
        for (FavoriteMsgInfo info : FavoriteMsgs.inst().getLocalFavorList()) {
            if (info.status == 1 && info.key != FavoriteMsgInfo.UNSYNCED_FAVOR_KEY && info.message != null) {
                texts.add(info.message.getContent());
            }
        }
        return texts.toString();
    }

    @Test
    public void collectTwoSyncAndRemove() throws Exception {
        sdk.start("NOTIFY_CINCLIENT_LOGON", "NOTIFY_FAVORITE_MSG_DETAIL_UPDATE", "NOTIFY_FAVORITE_MSG_REMAIN");
        long me = sdk.logon("13300000001");
        long b = sdk.peer("13300000002", new LinkedBlockingQueue<Object[]>());

        assertEquals("true:0", collect(receive(me, b, "first note")));
        waitFor(() -> synced().equals("[first note]"));
        RCSSession session = receive(me, b, "second note");
        assertEquals("true:0", collect(session));
        waitFor(() -> synced().equals("[first note, second note]"));
        assertEquals("[first note, second note]", synced());
        assertEquals("true:0", collect(session));
        assertEquals(2, FavoriteMsgs.inst().getLocalFavorList().size());

        FavoriteMsgInfo first = null;
        for (FavoriteMsgInfo info : FavoriteMsgs.inst().getLocalFavorList()) {
            first = "first note".equals(info.message.getContent()) ? info : first;
        }
        assertNotEquals(FavoriteMsgInfo.UNSYNCED_FAVOR_KEY, first.key);
        FavoriteMsgs.inst().removeServerFavor(first);
        waitFor(() -> FavoriteMsgs.inst().getLocalFavorList().size() == 1);
        assertEquals("[second note]", synced());

        // the row dropped locally comes back from the server: key list, then the message by key
        FavoriteMsgs.inst().removeFavoriteFromLocal(FavoriteMsgs.inst().getLocalFavorList().get(0));
        assertEquals(0, FavoriteMsgs.inst().getLocalFavorList().size());
        FavoriteMsgs.inst().refreshServerFavorList();
        waitFor(() -> FavoriteMsgs.inst().getLocalFavorList().size() == 1);
        // (FavoriteMsgs.getServerFavorList reads its page through the core's binder, which only a UI process has:
        // here the page is asked of the core as that method does)
        RCSAppContext.getInstance().getAidlManager().downloadFavoriteMsg(0, 20);
        waitFor(() -> sdk.heard.contains("NOTIFY_FAVORITE_MSG_DETAIL_UPDATE:1048579") && synced().equals("[second note]"));
        assertEquals("[second note]", synced());

        FavoriteMsgs.inst().getRemainSpace();
        waitFor(() -> sdk.heard.contains("NOTIFY_FAVORITE_MSG_REMAIN:1048579"));
        assertEquals(true, sdk.last("NOTIFY_FAVORITE_MSG_REMAIN").getLong("file_size") > 0);

        // removed with no callback to tell
        FavoriteMsgs.inst().removeFavorite(FavoriteMsgs.inst().getLocalFavorList().get(0), null);
        assertEquals(0, FavoriteMsgs.inst().getLocalFavorList().size());
    }
}
