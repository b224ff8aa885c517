package com.obvalin.teatalk.core.worker;

import android.content.ContentResolver;
import android.os.Bundle;

import com.dalnetix.cinclient.brokers.MessageHistoryBroker;
import com.dalnetix.cinclient.entity.ConversionInfo;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cintransaction.CinTransaction;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.MessageUtil;
import com.obvalin.teatalk.core.event.CinClientMessageEventImpl;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.database.dao.SessionDAO;
import com.obvalin.teatalk.database.dao.SessionInfoDAO;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalkavsdk.service.CoreService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Offline and history messages. After logon the count of unread messages per conversation is fetched
 * (into session_info), then the messages of every conversation with unread ones, which are stored like
 * messages received live. Also clears a conversation, deletes one message and syncs arrived states on
 * the server's word.
 */
public class MessageHistoryWorker extends MessageHistoryBroker implements MessageHistoryBroker.MessageHistoryListener {

    /** Peer id -> true once its history has been fetched. */
    public static Map<Long, Boolean> HistoryMsgFlag = new ConcurrentHashMap<Long, Boolean>();

    /** Told when the messages of every conversation the history count listed have been fetched. */
    public interface UnreadMsgDownloadWatcher {
        void onFinished();
    }

    private UnreadMsgDownloadWatcher mWatcher;
    private int mPendingFetches;

    public MessageHistoryWorker() {
        init(CoreContext.getInstance().mCinClient, this);
    }

    public void setWatcher(UnreadMsgDownloadWatcher watcher) {
        mWatcher = watcher;
    }

    public synchronized void resetFetchHistoryCount() {
        mPendingFetches = 0;
    }

    private ContentResolver cr() {
        return CoreContext.getInstance().getContext().getContentResolver();
    }

    private synchronized void fetchDone() {
        if (mPendingFetches > 0) {
            mPendingFetches--;
        }
        if (mPendingFetches == 0 && mWatcher != null) {
            mWatcher.onFinished();
        }
    }

    @Override
    public void onGetHistoryCountOk(byte[] data) {
        List<ConversionInfo> infos = getInfos(data);
        SessionInfoDAO.insertBatch(cr(), infos);
        List<CinRequest> requests = new ArrayList<CinRequest>();
        for (ConversionInfo info : infos) {
            if (info.unreadCount > 0) {
                requests.add(getOfflineMsg(false, info.peerId, -1, 0));
            }
        }
        Trace.T(infos.size() + " conversations, " + requests.size() + " with unread");
        synchronized (this) {
            mPendingFetches += requests.size();
        }
        if (requests.isEmpty()) {
            fetchDone();
        }
        for (CinRequest request : requests) {
            sendRequest(request);
        }
    }

    @Override
    public void onGetHistoryCountFailed() {
        Trace.T();
        fetchDone();
    }

    @Override
    public void onGetHistoryCountEMailOfflineNotificationsOk(byte[] data) {
        SessionInfoDAO.insertBatch(cr(), getInfos(data));
    }

    /**
     * Stores the messages (duplicates are dropped by saveAndNotify) and tells the UI with
     * NOTIFY_GET_HISTORY_MSG: user_id, status true, index = the count stored.
     */
    @Override
    public void onGetHistoryMsgOk(boolean emailNotification, long receiverId, long publicId, int messageVersion,
            List<CinMessage> messages, Integer state) {
        long myId = CoreContext.getInstance().mActiveUser.userId;
        int sessionType = sessionTypeOf(receiverId, publicId);
        int before = messageCount(receiverId);
        for (CinMessage cinMessage : messages) {
            MessageBase message = MessageUtil.cinMsgToEntity(false, myId, cinMessage);
            CinClientMessageEventImpl.saveAndNotifyImpl(sessionType, message);
        }
        int stored = messageCount(receiverId) - before;
        HistoryMsgFlag.put(receiverId, true);
        SessionInfoDAO.updateStatus(cr(), receiverId, 1048579);
        Bundle b = new Bundle();
        b.putLong("user_id", receiverId);
        b.putBoolean("status", true);
        b.putLong("index", stored);
        CoreService.sendToMain("NOTIFY_GET_HISTORY_MSG", stored > 0 ? 1048579 : 1048577, b);
        fetchDone();
    }

    @Override
    public void onGetHistoryMsgFailed(boolean emailNotification, long receiverId, long publicId, int messageVersion) {
        SessionInfoDAO.updateStatus(cr(), receiverId, 1048580);
        Bundle b = new Bundle();
        b.putLong("user_id", receiverId);
        b.putBoolean("status", true);
        CoreService.sendToMain("NOTIFY_GET_HISTORY_MSG", 1048580, b);
        fetchDone();
    }

    /** The messages stored with this peer (saveAndNotifyImpl's result tells only of delaying). */
    private int messageCount(long peerId) {
        RCSSession session = SessionDAO.getSession(cr(), "peer_id=?", new String[] { String.valueOf(peerId) }, false);
        return session == null ? 0 : MessageDAO.getAllSessionMessageCount(cr(), session.getSessionId());
    }

    /** saveAndNotify's kinds: 1 group or organization, 3 public account, 4 e-mail, 2 one peer. */
    private int sessionTypeOf(long peerId, long publicId) {
        RCSSession session = SessionDAO.getSession(cr(), "peer_id=?", new String[] { String.valueOf(peerId) }, false);
        if (session != null) {
            switch (session.getSessionType()) {
            case RCSSession.SESSION_TYPE_GROUP:
            case RCSSession.SESSION_TYPE_ORGANIZE:
                return 1;
            case RCSSession.SESSION_TYPE_PUBLIC_ACCOUNT:
            case RCSSession.SESSION_TYPE_PUBLIC_PLATFORM:
                return 3;
            case RCSSession.SESSION_TYPE_PUBLIC_EMAIL:
                return 4;
            default:
                return 2;
            }
        }
        return publicId > 0 ? 3 : 2;
    }

    @Override
    public void onClearSessionOk(long userId) {
        RCSSession session = SessionDAO.getSession(cr(), "peer_id=?", new String[] { String.valueOf(userId) }, false);
        Bundle b = new Bundle();
        b.putLong("user_id", userId);
        if (session != null) {
            MessageDAO.delete(cr(), session.getSessionId());
            b.putString("session_id", session.getSessionId());
        }
        CoreService.sendToMain("NOTIFY_SESSION_CLEAR_MSG", 1048579, b);
    }

    @Override
    public void onClearSessionFailed(CinTransaction tran, long userId) {
        Bundle b = new Bundle();
        b.putLong("user_id", userId);
        CoreService.sendToMain("NOTIFY_SESSION_CLEAR_MSG", 1048580, b);
    }

    /** Messages sent to userId whose sequences are not listed have arrived. */
    @Override
    public void onGetUnArrivedSequenceOk(long userId, ArrayList<Long> unArrivedSequence) {
        RCSSession session = SessionDAO.getSession(cr(), "peer_id=?", new String[] { String.valueOf(userId) }, false);
        if (session == null) {
            return;
        }
        MessageDAO.syncArrivedStatus(cr(), session.getSessionId(), unArrivedSequence);
        Bundle b = new Bundle();
        b.putString("session_id", session.getSessionId());
        b.putSerializable("index", unArrivedSequence);
        CoreService.sendToMain("NOTIFY_MESSAGE_GET_UNARRIVED", 1048579, b);
    }

    @Override
    public void onGetUnArrivedSequenceFailed(long userId) {
        Trace.T(userId);
    }

    /**
     * The request carries the session id in its sequence field and the message's sequence in its
     * public id field (MessageManager builds it so).
     */
    @Override
    public void onDeleteSingleMessageOk(long userId, int messageType, long publicId, String sequence,
            CinTransaction tran) {
        MessageDAO.delete(cr(), sequence, publicId);
        Bundle b = new Bundle();
        b.putString("session_id", sequence);
        b.putLong("KEY", publicId);
        CoreService.sendToMain("NOTIFY_MESSAGE_DELETE_SINGLE", 1048579, b);
    }

    @Override
    public void onDeleteSingleMessageFailed(long userId, int messageType, long publicId, String sequence,
            CinTransaction tran) {
        Bundle b = new Bundle();
        b.putString("session_id", sequence);
        b.putLong("KEY", publicId);
        CoreService.sendToMain("NOTIFY_MESSAGE_DELETE_SINGLE", 1048580, b);
    }
}
