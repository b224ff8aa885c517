package com.obvalin.teatalkavsdk;

import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.model.RCSGroup;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalkavsdk.audio.AudioHelper;

import java.util.HashMap;

/**
 * Chat controller of the SDK: the open chat session, voice playback, and voice clips waiting for
 * their download before they play.
 */
public class IMControl {

    /** A voice clip asked to play before its file arrived; told once the file's status changes. */
    public interface PendingAudioPlayDelegate {
        void onAudioReady(String sessionId, String messageId);
    }

    private static IMControl g_inst;

    private final HashMap<String, PendingAudioPlayDelegate> mPendingPlays = new HashMap<String, PendingAudioPlayDelegate>();

    private final SDKReceiver m_receiver = new SDKReceiver() {
        @Override
        public void onAddAction(IntentFilter filter) {
            filter.addAction("message_status_changed");
        }

        @Override
        public void onReceive(String action, int reason, Bundle data) {
            if (data == null || data.getBoolean("DIRECTION")) {
                return;
            }
            String sessionId = data.getString("session_id");
            String messageId = data.getString("message_id");
            PendingAudioPlayDelegate delegate;
            synchronized (mPendingPlays) {
                delegate = mPendingPlays.remove(sessionId + ":" + messageId);
            }
            if (delegate != null) {
                delegate.onAudioReady(sessionId, messageId);
            }
        }
    };

    private IMControl() {
    }

    /**
     * Returns null until initialize() has run.
     */
    public static IMControl inst() {
        return g_inst;
    }

    protected static void initialize() {
        g_inst = new IMControl();
        g_inst.m_receiver.regReceiver();
    }

    public RCSSession getCurrentSession() {
        return RCSAppContext.getInstance().getSessionManager().getCurrentSession();
    }

    /**
     * Leaves the chat with this user: a session without messages is dropped, and the open session
     * is closed.
     */
    public void removeCurrentSession(long userId, String mobileNumber) {
        RCSSession session = RCSAppContext.getInstance().getSessionManager().findSession(userId, mobileNumber);
        removeAsCurrentSession(session);
    }

    public void removeGroupAsCurrentSession(RCSGroup group) {
        if (group == null) {
            Trace.F("parameters error");
            return;
        }
        removeAsCurrentSession(RCSAppContext.getInstance().getSessionManager().findSession(group.groupId, null));
    }

    private void removeAsCurrentSession(RCSSession session) {
        if (session == null) {
            return;
        }
        Trace.F(session.getSessionId());
        RCSSession curSession = RCSAppContext.getInstance().getSessionManager().getCurrentSession();
        if (RCSAppContext.getInstance().getMessageManager().getMessageCount(session.getSessionId(), true) < 1) {
            RCSAppContext.getInstance().getSessionManager().deleteSession(session);
            RCSAppContext.getInstance().getSessionManager().sortSessionList();
        }
        if (curSession != null && curSession.getSessionId().equals(session.getSessionId())) {
            RCSAppContext.getInstance().getSessionManager().clearCurrentSession();
            RCSAppContext.getInstance().getMessageManager().clear();
        }
        RCSAppContext.getInstance().getBroadcast().notifyActionWithData("NOTIFY_SESSION_LIST_REFRESH", 1048581, null);
    }

    /**
     * A frame of the video file at timeUs microseconds (null: a representative frame), or null when
     * the file cannot be read.
     */
    public static Bitmap getVideoFrame(String path, Long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return timeUs == null ? retriever.getFrameAtTime() : retriever.getFrameAtTime(timeUs);
        } catch (RuntimeException e) {
            Trace.T("error " + path + " " + e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Trace.T("release " + e);
            }
        }
    }

    public boolean isVoicePlaying() {
        return AudioHelper.getInstance().isPlaying();
    }

    public void stopVoicePlay() {
        AudioHelper.getInstance().stopPlayer();
    }

    public void addPendingPlay(String sessionId, String messageId, PendingAudioPlayDelegate delegate) {
        if (delegate == null) {
            return;
        }
        synchronized (mPendingPlays) {
            mPendingPlays.put(sessionId + ":" + messageId, delegate);
        }
    }
}
