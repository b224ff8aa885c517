package com.obvalin.teatalk.database.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;

import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.core.worker.SessionUtil;
import com.obvalin.teatalk.database.CoreDb;
import com.obvalin.teatalk.model.chat.MessageFactory;
import com.obvalin.teatalk.model.chat.RCSSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Messages of a session: stored in its own table, counted unread until read, outgoing ones marked arrived. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageDAOTest {
    private ContentResolver cr;
    private RCSSession session;

    @Before
    public void setUp() {
        cr = CoreDb.open();
        session = SessionUtil.creatSession(RCSSession.SESSION_TYPE_SINGLE, 300L, cr, 0L);
    }

    private MessageBase text(int direction, long sequence, long time, String content) {
        MessageBase m = MessageFactory.createMessage(0, CinHelper.getHexUUID());
        m.setDirection(direction);
        m.setFrom(direction == 1 ? 300L : 1L);
        m.setTo(direction == 1 ? 1L : 300L);
        m.setSequence(sequence);
        m.setDatetime(time);
        m.setMsgStatus(1);
        m.setRead(direction == 0);
        m.setContent(content);
        return m;
    }

    @Test
    public void receivedMessagesAreUnreadUntilTheSessionIsRead() {
        MessageDAO.insert(cr, text(1, 1, 100, "hello"), session.getSessionId());
        MessageDAO.insert(cr, text(1, 2, 200, "\u4f60\u597d again"), session.getSessionId());

        RCSSession s = SessionDAO.getSession(cr, 300L);
        assertEquals(2, s.getUnreadCount());
        assertEquals(2, s.getTotalCount());
        assertEquals("\u4f60\u597d again", s.getLastMessage().getContent());

        MessageDAO.read(cr, session.getSessionId());
        assertEquals(0, MessageDAO.getUnreadMessageCount(cr, session.getSessionId()));
    }

    @Test
    public void sentMessagesBeforeTheReceiptTimeArrive() {
        MessageBase early = text(0, 5, 100, "a");
        MessageBase late = text(0, 6, 900, "b");
        MessageDAO.insert(cr, early, session.getSessionId());
        MessageDAO.insert(cr, late, session.getSessionId());

        MessageDAO.updateMessageArrivedStatus(cr, session.getSessionId(), 500);

        assertEquals(2, MessageDAO.findMessageStatus(cr, session.getSessionId(), early.getMessageId()));
        assertEquals(1, MessageDAO.findMessageStatus(cr, session.getSessionId(), late.getMessageId()));
    }
}
