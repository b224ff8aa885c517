package com.obvalin.teatalk.core.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.MessageUtil;
import com.obvalin.teatalk.database.CoreDb;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.database.dao.SessionDAO;
import com.obvalin.teatalk.database.dao.SessionInfoDAO;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalk.model.UserAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** After logon: the server's unread counts per conversation, then the messages of those with unread ones. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageHistoryWorkerTest {
    private ContentResolver cr;
    private MessageHistoryWorker worker;
    private final boolean[] finished = new boolean[1];
    private final List<CinRequest> asked = new ArrayList<CinRequest>();

    @Before
    public void setUp() {
        cr = CoreDb.open();
        UserAccount me = new UserAccount();
        me.userId = 1L;
        CoreContext.getInstance().mActiveUser = me;
        worker = new MessageHistoryWorker() {
            @Override
            public void sendRequest(CinRequest request) {
                asked.add(request);
            }
        };
        worker.setWatcher(new MessageHistoryWorker.UnreadMsgDownloadWatcher() {
            @Override
            public void onFinished() {
                finished[0] = true;
            }
        });
        worker.resetFetchHistoryCount();
    }

    private static byte[] counts(long[][] rows) {
        CinMessage reply = new CinMessage((byte) 2);
        for (long[] r : rows) {
            CinMessage c = new CinMessage((byte) 2);
            c.addHeader(new CinHeader((byte) 1, r[0]));
            c.addHeader(new CinHeader((byte) 2, r[1]));
            c.addHeader(new CinHeader((byte) 3, r[2]));
            reply.addBody(c.toBytes());
        }
        return reply.toBytes();
    }

    @Test
    public void countsAreStoredAndTheWatcherWaitsForEveryConversationWithUnread() {
        worker.onGetHistoryCountOk(counts(new long[][] { { 700, 3, 42 }, { 701, 0, 7 } }));

        assertEquals(3, SessionInfoDAO.getUnreadCount(cr, 700));
        assertEquals(42, SessionInfoDAO.getMaxSequence(cr, 700));
        assertEquals(7, SessionInfoDAO.getMaxSequence(cr, 701));
        assertEquals(1, asked.size());
        assertEquals(700L, asked.get(0).getHeader((byte) 18).getInt64());
        assertFalse(finished[0]);

        worker.onGetHistoryMsgOk(false, 700, 0, 0, new ArrayList<CinMessage>(), null);

        assertTrue(finished[0]);
        assertEquals(1048579, SessionInfoDAO.getMessageStatus(cr, 700));
        assertTrue(MessageHistoryWorker.HistoryMsgFlag.get(700L));
    }

    @Test
    public void noUnreadAnywhereFinishesAtOnceAndANewCountReplacesTheOld() {
        worker.onGetHistoryCountOk(counts(new long[][] { { 702, 5, 1 } }));
        worker.resetFetchHistoryCount();
        finished[0] = false;

        worker.onGetHistoryCountOk(counts(new long[][] { { 702, 0, 9 } }));

        assertTrue(finished[0]);
        assertEquals(0, SessionInfoDAO.getUnreadCount(cr, 702));
        assertEquals(9, SessionInfoDAO.getMaxSequence(cr, 702));
    }

    private static CinMessage textFrom(long from, long sequence, String text) {
        return text(from, 1L, sequence, text);
    }

    private static CinMessage text(long from, long to, long sequence, String text) {
        CinRequest m = new CinRequest((byte) 2);
        m.addHeader(new CinHeader((byte) 1, from));
        m.addHeader(new CinHeader((byte) 2, to));
        m.addHeader(new CinHeader((byte) 5, new byte[] { 7, 7, (byte) sequence }));
        m.addHeader(new CinHeader((byte) 6, 1000L * sequence));
        m.addHeader(new CinHeader((byte) 21, sequence));
        m.addBody(new CinBody(text));
        return m;
    }

    @Test
    public void offlineMessagesAreStoredOnceInTheirPeersSession() {
        CinMessage first = textFrom(703, 11, "offline 1");
        worker.onGetHistoryMsgOk(false, 703, 0, 0, new ArrayList<CinMessage>(Arrays.asList(first, textFrom(703, 12, "offline 2"))), null);
        worker.onGetHistoryMsgOk(false, 703, 0, 0, new ArrayList<CinMessage>(Arrays.asList(textFrom(703, 11, "offline 1"))), null);

        RCSSession session = SessionDAO.getSession(cr, 703L);
        assertEquals(2, session.getTotalCount());
        assertEquals(2, session.getUnreadCount());
        assertEquals("offline 2", MessageDAO.getLastMessage(cr, session.getSessionId()).getContent());
    }

    @Test
    public void anOfflineLocationIsStoredAsALocationWithItsPlace() {
        CinRequest m = new CinRequest((byte) 2);
        m.addHeader(new CinHeader((byte) 1, 705L));
        m.addHeader(new CinHeader((byte) 2, 1L));
        m.addHeader(new CinHeader((byte) 5, new byte[] { 7, 7, 31 }));
        m.addHeader(new CinHeader((byte) 10, (long) MessageBroker.TYPE_LOCATION));
        m.addHeader(new CinHeader((byte) 21, 31L));
        m.addBody(MessageBroker.getLocationBody(116397128L, 39916527L, "", 0, "Tiananmen Square"));

        worker.onGetHistoryMsgOk(false, 705, 0, 0, new ArrayList<CinMessage>(Arrays.asList((CinMessage) m)), null);

        MessageBase stored = MessageDAO.getLastMessage(cr, SessionDAO.getSession(cr, 705L).getSessionId());
        assertEquals(9, stored.getType());
        assertEquals("Tiananmen Square", stored.getContent());
    }

    @Test
    public void sentMessagesTheServerNoLongerListsAsUnarrivedHaveArrived() {
        RCSSession session = SessionUtil.creatSession(RCSSession.SESSION_TYPE_SINGLE, 704L, cr, 0L);
        MessageBase m1 = MessageUtil.cinMsgToEntity(false, 1, text(1, 704, 21, "to 704"));
        MessageBase m2 = MessageUtil.cinMsgToEntity(false, 1, text(1, 704, 22, "to 704 again"));
        m1.setMsgStatus(1);
        m2.setMsgStatus(1);
        MessageDAO.insert(cr, m1, session.getSessionId());
        MessageDAO.insert(cr, m2, session.getSessionId());

        worker.onGetUnArrivedSequenceOk(704, new ArrayList<Long>(Arrays.asList(22L)));

        assertEquals(2, MessageDAO.findMessageStatus(cr, session.getSessionId(), m1.getMessageId()));
        assertEquals(1, MessageDAO.findMessageStatus(cr, session.getSessionId(), m2.getMessageId()));
    }
}
