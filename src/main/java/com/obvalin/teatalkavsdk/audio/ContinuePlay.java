/*
 * Keeps an ordered static queue of voice messages for the current chat session, so finished
 * playback can start the next one. regist inserts a message by date time or updates the listener
 * of one already queued, and clears the queue when the session changes. remove drops an entry.
 * AudioHelper calls playNext on completion, which removes the finished entry and notifies the next
 * entry's listener. The queue and session id are plain static state with no locking.
 */
package com.obvalin.teatalkavsdk.audio;

import com.dalnetix.cinclient.entity.MessageBase;
import com.obvalin.teatalk.model.chat.MessageMultiple;
import com.obvalin.teatalkavsdk.IMControl;

import java.util.ArrayList;
import java.util.List;

public class ContinuePlay {

    public String messageId;
    public long dateTime;
    public String fileId;
    public ContinuePlayListener listener;

    /**
     * The session the queue belongs to; regist sets it, and playNext does nothing unless it
     * matches the current session.
     */
    static String sessionId;

    public interface ContinuePlayListener {
        void onContinuePlayStarted(String messageId);
    }

    /**
     * Ascending by dateTime when entries come through regist; entries with equal times keep
     * insertion order.
     */
    static List<ContinuePlay> continuePlayList = new ArrayList<>();

    private ContinuePlay() {
    }

    /**
     * The message must be a MessageMultiple, because the cast throws ClassCastException otherwise.
     */
    private ContinuePlay(MessageBase messagex, ContinuePlayListener listener) {
        this.messageId = messagex.getMessageId();
        this.dateTime = messagex.getDateTime();

        MessageMultiple msg = (MessageMultiple) messagex;
        this.fileId = msg.getFileId();
        this.listener = listener;
    }


    /**
     * getCurrentSession must be non-null here, unlike in playNext, which checks for null. Example:
     * with queued times 10 and 30, registering 20 sets needInsert to 1 at the entry with 30 and
     * inserts there, giving 10, 20, 30. Registering an id already present only swaps its listener.
     */
    public static void regist(MessageBase message, ContinuePlayListener listener) {
        if (sessionId != null && !sessionId.equals(IMControl.inst().getCurrentSession().getSessionId()))
            continuePlayList.clear();

        sessionId = IMControl.inst().getCurrentSession().getSessionId();

        int needInsert = -1;

        for (int i = 0; i < continuePlayList.size(); i++) {
            ContinuePlay cp = continuePlayList.get(i);
            if (cp.messageId.equals(message.getMessageId())) {
                cp.listener = listener;
                return;
            }
            if (needInsert == -1 && cp.dateTime > message.getDateTime()) {
                needInsert = i;
            }
        }

        ContinuePlay cp = new ContinuePlay(message, listener);
        if (needInsert == -1) {
            continuePlayList.add(cp);
        } else {
            continuePlayList.add(needInsert, cp);
        }
    }

    /**
     * Removes the first entry with that id; breaking right after removal stops the for-each from
     * continuing over the modified list.
     */
    public static void remove(String messageId) {
        for (ContinuePlay cp : continuePlayList) {
            if (cp.messageId.equals(messageId)) {
                continuePlayList.remove(cp);
                break;
            }
        }
    }

    /**
     * Removes the finished entry only when a later entry exists, then tells that next entry's
     * listener its id; the last entry stays queued. If the listener plays the message through
     * AudioHelper, that completion calls playNext again and the chain continues.
     */
    public static void playNext(String currentNoteId) {
        if (IMControl.inst().getCurrentSession() == null
                || !IMControl.inst().getCurrentSession().getSessionId().equals(sessionId))
            return;

        for (int i = 0; i < continuePlayList.size(); i++) {
            ContinuePlay cp = continuePlayList.get(i);
            if (cp.messageId.equals(currentNoteId)) {
                if (i < continuePlayList.size() - 1) {
                    ContinuePlay cpn = continuePlayList.get(i + 1);
                    continuePlayList.remove(i);
                    if (cpn.listener != null) {
                        cpn.listener.onContinuePlayStarted(cpn.messageId);
                    }
                }
                return;
            }
        }
    }

}
