package com.obvalin.teatalk.manager;

import android.content.ContentResolver;
import android.os.Bundle;

import com.dalnetix.cinclient.entity.MessageBase;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.core.worker.SessionUtil;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.database.dao.SessionDAO;
import com.obvalin.teatalk.model.Organize;
import com.obvalin.teatalk.model.RCSGroup;
import com.obvalin.teatalk.model.chat.RCSSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * UI-side cache of the sessions list: the open (current) session, each session's last message and
 * unread count. Changes of the total unread count are broadcast as
 * NOTIFY_SESSION_UNREAD_COUNT_CHANGE (int "total_count", boolean "has_new").
 */
public class SessionManager {

    private final ContentResolver mCr;
    private final List<RCSSession> mSessions = new ArrayList<RCSSession>();
    private RCSSession mCurrentSession;

    public SessionManager(ContentResolver cr) {
        mCr = cr;
    }

    /** Reloads the visible sessions with their last message and unread count from the database. */
    public void refreshFromDB() {
        List<RCSSession> sessions = SessionDAO.getSessions(mCr, null, null);
        synchronized (mSessions) {
            mSessions.clear();
            if (sessions != null) {
                for (RCSSession session : sessions) {
                    if (session.isShow()) {
                        loadState(session);
                        mSessions.add(session);
                    }
                }
            }
        }
        sortSessionList();
        notifyMainTabChange(false);
    }

    private void loadState(RCSSession session) {
        session.setLastMessage(MessageDAO.getLastMessage(mCr, session.getSessionId()));
        session.setUnreadCount(MessageDAO.getUnreadMessageCount(mCr, session.getSessionId()));
    }

    public void clear() {
        synchronized (mSessions) {
            mSessions.clear();
        }
        mCurrentSession = null;
    }

    public RCSSession getCurrentSession() {
        return mCurrentSession;
    }

    public void setCurrentSession(RCSSession session) {
        mCurrentSession = session;
    }

    public void clearCurrentSession() {
        mCurrentSession = null;
    }

    public RCSSession findSessionBySessionId(String sessionId) {
        if (sessionId == null) {
            return null;
        }
        synchronized (mSessions) {
            for (RCSSession session : mSessions) {
                if (sessionId.equals(session.getSessionId())) {
                    return session;
                }
            }
        }
        return null;
    }

    /**
     * The session with this peer, from the list or else from the database (a hidden one is shown
     * again and joins the list). number is the peer's mobile number, used when the peer has no id.
     */
    public RCSSession findSession(long peerId, String number) {
        synchronized (mSessions) {
            for (RCSSession session : mSessions) {
                if ((peerId > 0 && session.getPeerId() == peerId)
                        || (peerId <= 0 && number != null && number.equals(session.getMobileNumber()))) {
                    return session;
                }
            }
            if (peerId <= 0) {
                return null;
            }
            RCSSession session = SessionUtil.findSession(mCr, peerId);
            if (session != null) {
                loadState(session);
                mSessions.add(session);
                sortSessionList();
            }
            return session;
        }
    }

    public RCSSession getSessionByPublicId(long publicId) {
        return findSession(publicId, null);
    }

    /** The session with this peer, created (with its message table) when there is none. */
    public RCSSession createSession(long peerId, String number, int sessionType) {
        RCSSession session = findSession(peerId, number);
        if (session == null) {
            Trace.T(peerId + " " + sessionType);
            session = SessionUtil.creatSession(sessionType, peerId, mCr, 0);
            if (number != null) {
                session.setMobileNumber(number);
                SessionDAO.update(mCr, session);
            }
            synchronized (mSessions) {
                mSessions.add(session);
            }
            sortSessionList();
        }
        return session;
    }

    /** A session the core created for a received message joins the list. */
    public void newSession(MessageBase message, String sessionId) {
        RCSSession session;
        synchronized (mSessions) {
            session = findSessionBySessionId(sessionId);
            if (session == null) {
                session = SessionDAO.getSessionBySessionId(mCr, sessionId);
                if (session == null) {
                    Trace.T("error no session " + sessionId);
                    return;
                }
                mSessions.add(session);
            }
            // read again even when cached: the core has stored the message (and its unread mark) first
            loadState(session);
            setSessionLastMessage(message, session);
        }
    }

    public void deleteSession(RCSSession session) {
        if (session == null) {
            return;
        }
        synchronized (mSessions) {
            mSessions.remove(session);
        }
        if (mCurrentSession != null && mCurrentSession.equals(session)) {
            mCurrentSession = null;
        }
        SessionDAO.delete(mCr, session.getPeerId());
        notifyMainTabChange(false);
    }

    public void setSessionLastMessage(MessageBase message, String sessionId) {
        RCSSession session = findSessionBySessionId(sessionId);
        if (session != null) {
            setSessionLastMessage(message, session);
        }
    }

    public void setSessionLastMessage(MessageBase message, RCSSession session) {
        synchronized (mSessions) {
            if (session.getLastMessage() == null || message.getDateTime() >= session.getLastMessage().getDateTime()) {
                session.setLastMessage(message);
            }
            if (!mSessions.contains(session)) {
                mSessions.add(session);
            }
        }
        sortSessionList();
    }

    /**
     * Reloads the session's last message from the database. Returns its server and local sequence,
     * or -1 for each when there is none.
     */
    public long[] updateSessionLastMessage(String sessionId) {
        long[] sequences = new long[]{-1, -1};
        RCSSession session = findSessionBySessionId(sessionId);
        if (session == null) {
            return sequences;
        }
        MessageBase last = MessageDAO.getLastMessage(mCr, sessionId);
        session.setLastMessage(last);
        if (last != null) {
            sequences[0] = last.getSequence();
            sequences[1] = last.getLocalSequence();
        }
        sortSessionList();
        return sequences;
    }

    public void updateLastMessageStatus(String sessionId, String messageId, int status) {
        RCSSession session = findSessionBySessionId(sessionId);
        if (session != null && session.getLastMessage() != null && messageId != null
                && messageId.equals(session.getLastMessage().getMessageId())) {
            session.getLastMessage().setMsgStatus(status);
        }
    }

    /**
     * The core has stored the message as unread before the UI hears of it, so the count is the stored one: a message
     * that newSession already counted on another thread is not counted twice.
     */
    public void addToSessionUnreadCount(String sessionId) {
        RCSSession session = findSessionBySessionId(sessionId);
        if (session != null) {
            session.setUnreadCount(MessageDAO.getUnreadMessageCount(mCr, sessionId));
            notifyMainTabChange(true);
        }
    }

    /** The total unread count changed (a session was read): tell the UI. */
    public void resetSessionUnreadCount() {
        notifyMainTabChange(false);
    }

    public int getTotalUnreadCount() {
        int total = 0;
        synchronized (mSessions) {
            for (RCSSession session : mSessions) {
                total += session.getUnreadCount();
            }
        }
        return total;
    }

    /** Broadcasts the total unread count; hasNew marks a newly arrived message. */
    public void notifyMainTabChange(boolean hasNew) {
        Bundle bundle = new Bundle();
        bundle.putInt("total_count", getTotalUnreadCount());
        bundle.putBoolean("has_new", hasNew);
        RCSAppContext.getInstance().getBroadcast().sendActionWithBundle("NOTIFY_SESSION_UNREAD_COUNT_CHANGE",
                1048581, bundle);
    }

    /** Top sessions first, then by the time of the last message, newest first. */
    public void sortSessionList() {
        synchronized (mSessions) {
            Collections.sort(mSessions, new Comparator<RCSSession>() {
                @Override
                public int compare(RCSSession a, RCSSession b) {
                    if (a.isTop() != b.isTop()) {
                        return a.isTop() ? -1 : 1;
                    }
                    return Long.compare(time(b), time(a));
                }
            });
        }
    }

    private static long time(RCSSession session) {
        return session.getLastMessage() == null ? 0 : session.getLastMessage().getDateTime();
    }

    public void onGroupInfoChange(RCSGroup group) {
        if (group == null) {
            return;
        }
        RCSSession session = findSession(group.groupId, null);
        if (session != null) {
            session.setGroup(group);
            RCSAppContext.getInstance().getBroadcast().sendAction("NOTIFY_SESSION_LIST_REFRESH", 1048581);
        }
    }

    public void onOrganizeInfoChange(Organize organize) {
        if (organize == null) {
            return;
        }
        RCSSession session = findSession(organize.groupId, null);
        if (session != null) {
            session.setOrganize(organize);
            RCSAppContext.getInstance().getBroadcast().sendAction("NOTIFY_SESSION_LIST_REFRESH", 1048581);
        }
    }

    public void onGroupRemove(long groupId) {
        RCSSession session = findSession(groupId, null);
        if (session != null) {
            deleteSession(session);
            RCSAppContext.getInstance().getBroadcast().sendAction("NOTIFY_SESSION_LIST_REFRESH", 1048581);
        }
    }
}
