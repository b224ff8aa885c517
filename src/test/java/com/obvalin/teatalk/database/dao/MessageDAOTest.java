package com.obvalin.teatalk.database.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;

import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.core.worker.SessionUtil;
import com.obvalin.teatalk.database.CoreDb;
import com.obvalin.teatalk.model.chat.MessageFactory;
import com.obvalin.teatalk.model.chat.MessagePlainText;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalkavsdk.guagua.database.provider.ProviderExecSQL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Outgoing messages of a session sent before the peer's receipt time are marked arrived, later ones not. */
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

    private static MessageBase sent(long sequence, long time, String content) {
        MessageBase m = MessageFactory.createMessage(0, CinHelper.getHexUUID());
        m.setDirection(0);
        m.setFrom(1L);
        m.setTo(300L);
        m.setSequence(sequence);
        m.setDatetime(time);
        m.setMsgStatus(1);
        m.setRead(true);
        m.setContent(content);
        return m;
    }

    @Test
    public void sentMessagesBeforeTheReceiptTimeArrive() {
        MessageBase early = sent(5, 100, "a");
        MessageBase late = sent(6, 900, "b");
        MessageDAO.insert(cr, early, session.getSessionId());
        MessageDAO.insert(cr, late, session.getSessionId());

        MessageDAO.updateMessageArrivedStatus(cr, session.getSessionId(), 500);

        assertEquals(2, MessageDAO.findMessageStatus(cr, session.getSessionId(), early.getMessageId()));
        assertEquals(1, MessageDAO.findMessageStatus(cr, session.getSessionId(), late.getMessageId()));
    }

    @Test
    public void aStoredPlainTextMessageKeepsItsUrl() {
        MessagePlainText m = (MessagePlainText) MessageFactory.createMessage(13, CinHelper.getHexUUID());
        m.setPublicMessageId(CinHelper.getHexUUID());
        m.setFrom(1L);
        m.setTo(300L);
        m.setTitle("Rates today");
        m.setUrl("http://127.0.0.1/rates");
        MessageDAO.insert(cr, m, session.getSessionId());

        MessagePlainText back = (MessagePlainText) MessageDAO.findMessage(cr, session.getSessionId(), m.getMessageId());
        assertEquals("http://127.0.0.1/rates", back.getUrl());
    }

    @Test
    public void aStoredBillNoticeKeepsTheServersTime() {
        MessageBase m = MessageFactory.createMessageBillNotify("{}", 1L, 300L, 7, new byte[]{1, 2}, 1700000000000L);
        MessageDAO.insert(cr, m, session.getSessionId());

        assertEquals(1700000000000L, MessageDAO.findMessage(cr, session.getSessionId(), m.getMessageId()).getDateTime());
    }

    @Test
    public void aStatementRunsWithItsBoundArguments() {
        MessageBase m = sent(5, 100, "a");
        MessageDAO.insert(cr, m, session.getSessionId());
        String sql = "UPDATE message" + session.getSessionId() + " SET msg_status = ? WHERE msg_id = ?";
        ProviderExecSQL.execSQL(cr, sql, new String[]{"3", m.getMessageId()}, ProviderExecSQL.CONTENT_URI_EXEC);
        assertEquals(3, MessageDAO.findMessageStatus(cr, session.getSessionId(), m.getMessageId()));
        ProviderExecSQL.execSQL(cr, sql, new String[]{"4", m.getMessageId()});
        assertEquals(4, MessageDAO.findMessageStatus(cr, session.getSessionId(), m.getMessageId()));
    }
}
