/*
 * Fetches offline email data in two request kinds, each tagged with an event number so that
 * onResponseOk and onRespNotOk can route the response. The count request is sent by
 * sendGetOfflineRequest, and its response is stored as session infos before the subclass hook
 * receives the raw bytes. The message request is built by getOfflineMsg. Its response is matched
 * to the account's session, which is created or re-shown under a shared lock, and each body is
 * parsed as a bill notification or as emails. Any new message is deduplicated by id and then saved
 * and alerted. Finally a history notification is posted whose code reflects whether anything new
 * arrived.
 */
package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.BaseBroker;
import com.dalnetix.cinclient.entity.ConversionInfo;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.dalnetix.cintransaction.cinmessage.CinResponse;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.core.event.CinClientMessageEventImpl;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.database.dao.SessionDAO;
import com.obvalin.teatalk.database.dao.SessionInfoDAO;
import com.obvalin.teatalk.model.chat.MessageFactory;
import com.obvalin.teatalk.model.chat.MessagePublicEmail;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalk.model.chat.SessionFactory;
import com.obvalin.teatalkavsdk.SDKProfile;
import com.obvalin.teatalkavsdk.content.InnerProvider;
import com.obvalin.teatalkavsdk.guagua.database.provider.ProviderExecSQL;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class EMailOfflineNotifications extends BaseBroker {
    /**
     * Receives the whole count response serialized back to bytes, after its session infos have
     * been stored.
     */
    protected abstract void onGetOfflineCountOK(byte[] content);

    /**
     * Runs when a count request fails, and is also called directly by sendGetOfflineRequest when
     * no request can be sent.
     */
    protected abstract void onGetOfflineCountFailed();

    public EMailOfflineNotifications() {
        this.setCinClient(CoreContext.getInstance().mCinClient);
    }

    /**
     * These numbers are stored in each request built below, and the response callbacks switch on
     * them to route each response to its handler.
     */
    public static final int EVENT_GET_OFFFLINE_COUNT = 2;
    public static final int EVENT_GET_OFFFLINE_MSG = 3;

    /**
     * Returns the session whose id is the account id, creating it with type 7 if absent. It sets
     * sessionChanged[0] when the session had to be created or re-shown; the one-element array lets
     * the caller read that flag back.
     */
    private RCSSession findEMailSession(long sessionId, boolean[] sessionChanged) {
        RCSSession session;
        // Synchronizing on a string literal locks the interned String instance, so this block is
        // serialized against any code in the process that locks the same literal. This keeps two
        // responses from both inserting the same session.
        synchronized ("SessionDAO") {
            session = SessionDAO.getSession(null, sessionId);
            if (session == null) {
                Trace.T("new session " + sessionId);
                sessionChanged[0] = true;
                session = SessionFactory.createSession(sessionId, 7);

                SessionDAO.insert(null, session);

                // Each session keeps its messages in its own table named message followed by the
                // session id, for example message42; IF NOT EXISTS makes the statement a no-op
                // when the table already exists.
                ProviderExecSQL.execSQL(CoreContext.getInstance().getContext().getContentResolver(), String
                        .format("CREATE TABLE IF NOT EXISTS message%s (msg_id TEXT,msg_direction INTEGER,msg_content TEXT,msg_type INTEGER,msg_from INT64,msg_to INT64,msg_datatime INT64,msg_local_datatime INT64,msg_thumb_status INTEGER,msg_status INTEGER,msg_file_status INTEGER,msg_read INTEGER,msg_sequence INT64,msg_local_sequence INT64,msg_delete INTEGER,msg_tos BLOB,msg_multimedia BLOB,message_listen INTEGER DEFAULT 0,message_at INTEGER DEFAULT 0,message_atuserids TEXT,message_ROBOT_FLAG INTEGER,message_channelid TEXT);",
                                session.getSessionId()));
            }
            // A session that exists but is hidden is shown again, and that also counts as a
            // change.
            if (!session.isShow()) {
                SessionDAO.showSession(null, session.getSessionId(), "MessageHistoryWorker");
                session.setShow(true);
                sessionChanged[0] = true;
            }
        }
        return session;
    }

    public static CinRequest getOfflineCount(long userId) {
        CinRequest req = getRequest((byte) 86, EVENT_GET_OFFFLINE_COUNT);
        addHeader(req, (byte) 1, userId);
        return req;
    }

    /**
     * Returns null when there is no current user; InnerProvider.local_query() decides which
     * context supplies the user id.
     */
    public static CinRequest getOfflineMsg(boolean request_more, long from_time, long to_time, int session_limit) {
        long userId = 0;
        if (InnerProvider.local_query()) {
            if (CoreContext.getInstance().mActiveUser == null)
                return null;
            userId = CoreContext.getInstance().mActiveUser.userId;
        } else {
            if (RCSAppContext.getInstance().mAccount == null)
                return null;
            userId = RCSAppContext.getInstance().mAccount.userId;
        }
        CinRequest req = getRequest((byte) 86, EVENT_GET_OFFFLINE_MSG);
        addHeader(req, (byte) 1, userId);
        addHeader(req, (byte) 18, from_time);
        addHeader(req, (byte) 21, to_time);
        addHeader(req, (byte) -5, session_limit);
        // Header 19 is added only when more is requested; the response handler tests whether the
        // header is present, not its value.
        if (request_more)
            addHeader(req, (byte) 19, 1L);
        return req;
    }

    private void onGetOfflineCount(CinResponse res) {
        Trace.T();

        List<ConversionInfo> listInfo = new ArrayList<ConversionInfo>();
        // Each response body becomes one ConversionInfo. With no body the list stays empty, yet
        // the empty batch is still inserted, the sync status still set and the success hook still
        // called.
        if (res.getBody() != null) {
            for (CinBody body : res.getBodys()) {
                ConversionInfo info = new ConversionInfo();
                info.parseFromMsg(CinHelper.parseMsgFromBody(body));
                listInfo.add(info);
            }
        }
        Trace.T(listInfo.size());
        ContentResolver contentResolver = CoreContext.getInstance().getContext().getContentResolver();
        SessionInfoDAO.insertBatch(contentResolver, listInfo);
        CoreContext.getInstance().getSettingManager().getUserSetting().setSessionInfoSyncStatus(1048579);
        onGetOfflineCountOK(res.toBytes());
    }

    private void onGetOfflineMsg(CinTransaction trans, CinResponse res) {
        // The parameters are read back from the request that produced this response.
        CinRequest req = trans.request();
        long account = getLong(req, (byte) 1);
        long to_time = getLong(req, (byte) 21);
        int session_limit = (int) getLong(req, (byte) -5);
        boolean oldMsg = trans.request().containsHeader((byte) 19);

        boolean[] hasNewMsg = new boolean[1];
        boolean[] sessionChanged = new boolean[1];
        // The session is found or created before the bodies are checked, so a response without
        // bodies can still leave a new session behind, and it posts no notification.
        RCSSession session = findEMailSession(account, sessionChanged);

        if (res.getBodys() == null) {
            Trace.T("null");
            return;
        } else {
            Trace.T(res.getBodys().size());
        }

        for (CinBody body : res.getBodys()) {
            CinMessage msg = CinHelper.parseMsgFromBody(body);

            // resource type 4 is a bill notification
            if (4L == msg.getHeader((byte) 13).getInt64()) {
                this.parserBillNotify(msg, session, hasNewMsg);
                continue;
            }
            // A missing From or To is passed on as user id 0.
            this.parseEMailBodys(msg.getBodys(), account, to_time,
                    session_limit, session, sessionChanged[0],
                    msg.From == null ? 0 : msg.From.getInt64(),
                    msg.To == null ? 0 : msg.To.getInt64(), hasNewMsg);
        }

        Bundle b = new Bundle();
        b.putLong("user_id", account);
        b.putBoolean("status", oldMsg);
        b.putLong("index", to_time);

        // A plain request always posts 1048579. For a request for more, new messages in a changed
        // session give 1048582, new messages in an unchanged session give 1048576, and no new
        // messages give 1048577; for example, two fresh emails arriving in an existing, shown
        // session give 1048576.
        int event = 1048579;
        if (oldMsg) {
            if (hasNewMsg[0]) {
                if (sessionChanged[0]) {
                    event = 1048582;
                } else {
                        event = 1048576;
                }
            } else {
                    event = 1048577;
            }
            SessionInfoDAO.updateStatus(CoreContext.getInstance().getContext()
                    .getContentResolver(), account, 1048579);
        }

        Trace.T("send NOTIFY_GET_HISTORY_MSG");
        CoreService.sendToMain("NOTIFY_GET_HISTORY_MSG", event, b);
    }

    private void onParsedEMail(long account, long last_msg_time,
                               long local_time, MessagePublicEmail msg, RCSSession session,
                               boolean[] hasNewMsg) {
        // A stored sequence above zero means a message with this id is already in the session, so
        // the duplicate is dropped and hasNewMsg keeps its value.
        long nOld = MessageDAO.getMessageSequence(null,
                session.getSessionId(), msg.getMessageId());
        if (nOld > 0) {
            Trace.T(
                    "error drop rep msg  " + msg.getMessageId() + " " + nOld + " " + msg.getSequence()
            );
            return;
        }
        Trace.T(msg.getMessageId());

        //!!保存数据
        MessageDAO.insert(null, msg, session.getSessionId());

        // The alert is raised only for messages that were actually inserted.
        CoreContext.getInstance().mNewsAlertManager.notify(msg, session.getSessionType());

        hasNewMsg[0] = true;
    }

    private void parseEMailBodys(List<CinBody> bodys, long account,
                                 long last_msg_time, long local_time, RCSSession session,
                                 boolean isSessionNotify, long from_user_id, long to_user_id,
                                 boolean[] hasNewMsg) {
        if (bodys == null)
            return;
        Trace.T(bodys.size());

        for (CinBody body : bodys) {
            Trace.T("email public tips");
            CinMessage email_content = CinHelper.parseMsgFromBody(body);
            // Headers 1 to 8 of each email carry, in order, the push name, title, sender bytes,
            // send time, receive time, URL, attachment flag and description.
            String Pushname = email_content.getHeader((byte) 1).getString();
            String title = email_content.getHeader((byte) 2).getString();
            byte[] sender = email_content.getHeader((byte) 3).getValue();
            long time_sender = email_content
                    .getHeader((byte) 4)
                    .getInt64();
            long time_received = email_content
                    .getHeader((byte) 5)
                    .getInt64();
            String url = email_content.getHeader((byte) 6).getString();
            boolean fujian = email_content
                    .getHeader((byte) 7)
                    .getInt64() == 1; // 有无附件
            String discription = email_content.getHeader((byte) 8).getString();

            MessagePublicEmail msg = (MessagePublicEmail) CinClientMessageEventImpl.buildMessage(
            4,
            20,
            from_user_id, to_user_id, sender, 0L, time_sender, time_received);
            msg.setName(Pushname);
            msg.setTitle(title);
            msg.setUrl(url);
            msg.setFujian(fujian);
            msg.setDescription(discription);
            // The local sequence is the message sequence times 100, so sequence 12 gives 1200.
            msg.setLocalSequence(msg.getSequence() * 100);

            // Each email gets its own map of part names.
            Map<String, String> content_m = new LinkedHashMap<String, String>();
            // 邮件中分的内容段
            if (email_content.getBodys() != null)
            for (CinBody con : email_content.getBodys()) {
                CinMessage body_content = CinHelper.parseMsgFromBody(con);
                // A method 2 sub-body adds a name-to-content entry, and a repeated name replaces
                // the earlier value. A method 3 sub-body replaces the URL taken from header 6. Any
                // other sub-body sets the mail content, so the last such sub-body wins.
                if (body_content.isMethod((byte) 2)) {
                    String headerName = body_content.getHeader((byte) 1).getString();
                    String contentType = body_content.getBody().getString();
                    content_m.put(headerName, contentType);
                } else if (body_content
                        .isMethod((byte) 3)) {
                    String Url = body_content.getBody().getString();
                    msg.setUrl(Url);
                } else {
                    String Content = body_content.getBody().getString();
                    msg.setMail_content(Content);
                }
            }
            msg.setContent_m(content_m);

            onParsedEMail(account, last_msg_time, local_time, msg, session,
                    hasNewMsg);
        }
    }

    private void parserBillNotify(CinMessage msg, RCSSession session,
                                  boolean[] hasNewMsg) {
        // Bill notifications take the sender from header 3, the time from header 21 and the
        // sequence from header 6. They are deduplicated against the same session before
        // saveAndNotify stores them.
        long from_user_id = msg.From.getInt64();
        long to_user_id = msg.To.getInt64();
        byte[] sender = msg.getHeader((byte) 3).getValue();
        long time_header = msg.getHeader((byte) 21).getInt64();
        long seq = msg.getHeader((byte) 6).getInt64();
        MessageBase bill = MessageFactory.createMessageBillNotify(
                msg.getBody().getString(), to_user_id, from_user_id, time_header,
                sender, seq);

        long nOld = MessageDAO.getMessageSequence(null,
                session.getSessionId(), bill.getMessageId());
        if (nOld > 0) {
            return;
        }

        CinClientMessageEventImpl.saveAndNotify(5, bill);
        hasNewMsg[0] = true;
    }

    @Override
    public void onResponseOk(CinTransaction trans, CinResponse res) {
        // Events other than the two defined above are ignored.
        int event = this.getEvent(trans);
        switch (event) {
            case EVENT_GET_OFFFLINE_COUNT:
                this.onGetOfflineCount(res);
                return;
            case EVENT_GET_OFFFLINE_MSG:
                this.onGetOfflineMsg(trans, res);
                return;
        }
    }

    @Override
    public void onRespNotOk(byte res_body, CinTransaction trans) {
        int event = this.getEvent(trans);
        switch (event) {
            case EVENT_GET_OFFFLINE_COUNT:
                Trace.T("error EVENT_GET_OFFFLINE_COUNT");
                onGetOfflineCountFailed();
                return;
            case EVENT_GET_OFFFLINE_MSG:
                // A failed message request is only traced, and no history notification is posted
                // for it.
                Trace.T("error EVENT_GET_OFFFLINE_MSG");
                return;
        }
    }

    public void sendGetOfflineRequest() {
        // Without an active user, or with email notifications turned off in the SDK profile, the
        // failure hook runs at once and no request is sent.
        if (CoreContext.getInstance().mActiveUser == null || !SDKProfile.inst().isGetEMailNotification()) {
            onGetOfflineCountFailed();
            return;
        }
        Trace.T();
        this.sendRequest(getOfflineCount(CoreContext.getInstance().mActiveUser.userId));
    }
}
