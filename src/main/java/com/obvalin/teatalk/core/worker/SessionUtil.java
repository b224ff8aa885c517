/*
 * Creates and looks up chat sessions. creatSession builds a session object, inserts it through
 * SessionDAO and creates that session's own message table. findSession loads a session and marks
 * it shown if it was hidden. createSessionRequest builds an unsent CinMessage carrying a target
 * id, a type and a callback id as headers.
 */
package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;

import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.database.dao.SessionDAO;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalk.model.chat.SessionFactory;
import com.obvalin.teatalkavsdk.guagua.database.provider.ProviderExecSQL;

public class SessionUtil {

    /***
     * add new Session
     * 
     * @param sessionType
     * @param peerId
     * @param resolver
     * @return RCSSession
     */
    public synchronized static RCSSession creatSession(int sessionType, long peerId,
            ContentResolver resolver, long sessionId) {
        RCSSession session = SessionFactory.createSession(peerId,
                null, sessionType, sessionId);
        SessionDAO.insert(resolver, session);
        creatTable(CoreContext.getInstance().getContext().getContentResolver(),
                session.getSessionId());
        return session;
    }

    public static CinMessage createSessionRequest(long toId, String type, int cbId) {
        // Only builds the message: nothing is sent here, and each call returns a new instance.
        CinMessage cmsg = new CinMessage((byte) 124);
        cmsg.addHeader(new CinHeader((byte) 2, toId));
        cmsg.addHeader(new CinHeader((byte) 11, type));
        cmsg.addHeader(new CinHeader((byte) 10, cbId));
        return cmsg;
    }

    public static RCSSession findSession(ContentResolver resolver, long sessionId) {
        RCSSession session = SessionDAO.getSession(resolver, sessionId);
        // A missing session is returned as null. A hidden one is flipped both on the returned
        // object and in storage, so callers always get it back as shown.
        if (session != null)
            if (!session.isShow()) {
                session.setShow(true);
                SessionDAO.showSession(CoreContext.getInstance().getContext()
                        .getContentResolver(), session.getSessionId(), "SessionManager");
            }

        return session;
    }

    private static void creatTable(ContentResolver cr, String sid) {
        // msg_multimedia声明multimedia列
        // message_atuserids指定不同的人at消息的数据
        String sql = String
                .format("CREATE TABLE IF NOT EXISTS message%s (msg_id TEXT," // 0
                        + "msg_direction INTEGER," // 1
                        + "msg_content TEXT," // 2
                        + "msg_type INTEGER," // 3
                        + "msg_from INT64," // 4
                        + "msg_to INT64," // 5
                        + "msg_datatime INT64," // 6
                        + "msg_local_datatime INT64," // 7
                        + "msg_thumb_status INTEGER," // 8
                        + "msg_status INTEGER," // 9
                        + "msg_file_status INTEGER," // 10
                        + "msg_read INTEGER," // 11
                        + "msg_sequence INT64," // 12
                        + "msg_local_sequence INT64," // 13
                        + "msg_delete INTEGER," // 14
                        + "msg_tos BLOB," // 15
                        + "msg_multimedia BLOB," // 16
                        + "message_listen INTEGER DEFAULT 0," // 17
                        + "message_at INTEGER DEFAULT 0," // 18
                        + "message_atuserids TEXT," // 19
                        + "message_ROBOT_FLAG INTEGER," + "message_channelid TEXT" + ");", // 20, 21
                        sid);
        ProviderExecSQL.execSQL(cr, sql);
    }

}
