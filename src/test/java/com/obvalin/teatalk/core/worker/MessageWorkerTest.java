package com.obvalin.teatalk.core.worker;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;

import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.util.CinHelper;
import com.obvalin.teatalk.database.CoreDb;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.model.chat.MessageFactory;
import com.obvalin.teatalk.model.chat.RCSSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A sent message ends "arrived" whichever comes first: the server's send confirmation or the peer's arrival report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageWorkerTest {

    @Test
    public void anArrivalReportHandledBeforeTheSendConfirmationStillCounts() {
        ContentResolver cr = CoreDb.open();
        RCSSession session = SessionUtil.creatSession(RCSSession.SESSION_TYPE_SINGLE, 800L, cr, 0L);
        MessageBase sending = MessageFactory.createMessage(0, CinHelper.getHexUUID());
        sending.setDirection(0);
        sending.setFrom(1L);
        sending.setTo(800L);
        sending.setDatetime(System.currentTimeMillis());
        sending.setMsgStatus(0);
        sending.setContent("hello B");
        MessageDAO.insert(cr, sending, session.getSessionId());

        MessageWorker.messageArrived(session.getSessionId(), 5000L);
        assertEquals(0, MessageDAO.findMessageStatus(cr, session.getSessionId(), sending.getMessageId()));

        new MessageWorker().onSendOk(session.getSessionId(), sending.getMessageId(), 4000L, 31L);
        assertEquals(2, MessageDAO.findMessageStatus(cr, session.getSessionId(), sending.getMessageId()));
    }

    @Test
    public void aMessageSentAfterTheLastArrivalReportStaysSent() {
        ContentResolver cr = CoreDb.open();
        RCSSession session = SessionUtil.creatSession(RCSSession.SESSION_TYPE_SINGLE, 801L, cr, 0L);
        MessageBase sending = MessageFactory.createMessage(0, CinHelper.getHexUUID());
        sending.setDirection(0);
        sending.setTo(801L);
        sending.setMsgStatus(0);
        sending.setContent("later");
        MessageDAO.insert(cr, sending, session.getSessionId());

        MessageWorker.messageArrived(session.getSessionId(), 5000L);
        new MessageWorker().onSendOk(session.getSessionId(), sending.getMessageId(), 6000L, 32L);

        assertEquals(1, MessageDAO.findMessageStatus(cr, session.getSessionId(), sending.getMessageId()));
    }
}
