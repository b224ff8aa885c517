package com.obvalin.teatalk.manager;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.brokers.MessageHistoryBroker;
import com.dalnetix.cinclient.entity.ClientImageInfo;
import com.dalnetix.cinclient.entity.ImageTextEntity;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.config.Const;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.database.dao.FavoriteMsgDAO;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.model.FavoriteMsgFactory;
import com.obvalin.teatalk.model.FavoriteMsgInfo;
import com.obvalin.teatalk.model.PictureInfo;
import com.obvalin.teatalk.model.chat.EmoticonBean;
import com.obvalin.teatalk.model.chat.ImageInfo;
import com.obvalin.teatalk.model.chat.MessageAV;
import com.obvalin.teatalk.model.chat.MessageBillNotify;
import com.obvalin.teatalk.model.chat.MessageDraft;
import com.obvalin.teatalk.model.chat.MessageFactory;
import com.obvalin.teatalk.model.chat.MessageForward;
import com.obvalin.teatalk.model.chat.MessageImageText;
import com.obvalin.teatalk.model.chat.MessageImages;
import com.obvalin.teatalk.model.chat.MessageMultiple;
import com.obvalin.teatalk.model.chat.MessageOrganizeNotify;
import com.obvalin.teatalk.model.chat.MessageText;
import com.obvalin.teatalk.model.chat.RCSLocation;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalk.model.social.SocialTopicInfo;
import com.obvalin.teatalkavsdk.SDKProfile;

import app.common.broadcast.local.LocalBroadcast;
import chat.bill.notify.parser.BillNotifyParser;
import lib.core.app.util.process.ProcessUtils;
import lib.common.base.util.io.FileUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 消息管理器
 */
public class MessageManager extends TBaseManager implements LocalBroadcast.Listener {

    /**
     * Resolver handed to every MessageDAO and FavoriteMsgDAO call; it is set in the constructor
     * after the broadcast receiver is registered.
     */
    private ContentResolver mCr;
    /**
     * Cached messages of the current session, kept in ascending local sequence order by the
     * loaders and sortMessageBySequence. Null means nothing is loaded, and most broadcast handlers
     * then skip cache work; an empty list means loaded but empty. Several methods are synchronized
     * on this instance while they change it, and several read-modify paths iterate a copy so that
     * other threads changing the list do not break the loop.
     */
    private List<MessageBase> mMsgList = null;

    /**
     * Receiver created and registered in registerReceiver and released in onUnRegisterReceiver.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Read in receivedMessage: when the keyguard restricts input, a message for the open session
     * is left unread and only triggers an inform call.
     */
    private KeyguardManager mKeyguardManager;
    private boolean isLoadingHistoryMessage = false;
    /**
     * Index into mFontSizeArray, read from the user setting in the constructor and changed by
     * setFontSizeIndex; getFontSize falls back to index 0 when it is out of range.
     */
    private int mFontSizeIndex;

    /**
     * Indexes 0, 1 and 2 give the sizes 16, 22 and 28; any other index resolves to 16.
     */
    private int[] mFontSizeArray = {
            16, 22, 28
    };

    /**
     * Page size for history queries; it is the limit passed to MessageDAO.getSessionMessage and
     * the cap on counted messages when onGetHistoryMsg rebuilds the cache.
     */
    public static final int PAGE_MAX_COUNT = 20;
    /**
     * Local sequence last read from the database by a loader or produced by getNextLocalSequence;
     * the loaders turn a result of 0 into 100, and onGetHistoryMsg sets it to index * 100 for
     * paged history.
     */
    public long maxLocalSequence;
    /**
     * Session id of the last load; when a loader is asked for another id (compared ignoring case),
     * clearMsgList empties the cache first so messages of two sessions never mix. Starts empty, so
     * the first load with any non-empty id also clears.
     */
    private String mLastSessionId = "";
    /**
     * Set in receivedMessage when a message for the open session arrives while the keyguard is
     * active.
     */
    private boolean hasUnreadMessage;

    /**
     * Registers the broadcast receiver before storing the resolver, then reads the saved font size
     * index and the keyguard service from the application context.
     */
    public MessageManager(ContentResolver cr) {
        Trace.T();

        onRegisterReceiver();
        mCr = cr;
        mFontSizeIndex = RCSAppContext.getInstance().getSettingManager().getUserSetting().getMsgFontSizeIndex();
        mKeyguardManager = (KeyguardManager) RCSAppContext.getInstance().getContext()
                .getSystemService(Context.KEYGUARD_SERVICE);

    }

    /**
     * Hashes the string's bytes (platform default charset) with MD5 and returns them as hex via
     * CinHelper.bytes2Hex. The collectTopic methods use it to derive a message id from a file path
     * or content plus the author's user id, so collecting the same item again yields the same id
     * and finds the existing favorite record. Returns null only when MD5 is not available.
     */
    public static String buildMd5ID(String id) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return CinHelper.bytes2Hex(md5.digest(id.getBytes()));
        } catch (NoSuchAlgorithmException exception) {
        }

        return null;
    }

    /**
     * Deletes the local files that belong to a message after it leaves the cache and database.
     * Types 2 and 10 go to the branch that dispatches on the runtime class; types 14 and 15 delete
     * image paths; every other type deletes nothing.
     */
    private void deleteFiles(MessageBase message) {
        int type = message.getType();
        //文件类型，删除文件
        if ((type != 2) && type != 10) {
            // Image-text messages may hold several entries; each entry's image is deleted, and a
            // null or empty list deletes nothing.
            if (type == 14) {
                MessageImageText imageTextMessage = (MessageImageText)message;
                if (imageTextMessage.getList() != null && imageTextMessage.getList().size() > 0) {
                    for (ImageTextEntity entity : imageTextMessage.getList()) {
                        FileUtils.deleteFile(entity.getImagePath());
                    }
                }
            } else if (type == 15) {
                //以转发显示的消息，本地文件只有一个images
                MessageForward message2 = (MessageForward)message;
                FileUtils.deleteFile(message2.getImagePath());
            }
        } else {
            // A MessageMultiple loses its file and thumbnail, plus its original image only when it
            // has one and it was downloaded; a MessageImages loses the thumbnail and file of every
            // image it holds.
            if (message instanceof MessageMultiple) {
                MessageMultiple message2 = (MessageMultiple)message;
                if (message2.hasOriginImage() && message2.isOriginReady()) {
                    //删除原图文件
                    FileUtils.deleteFile(message2.getOriginPath());
                }
                FileUtils.deleteFile(message2.getFilePath());
                FileUtils.deleteFile(message2.getThumbPath());
            } else if (message instanceof MessageImages) {
                MessageImages message2 = (MessageImages)message;
                for (ClientImageInfo info : message2.getImgInfos()) {
                    FileUtils.deleteFile(info.getThumbPath());
                    FileUtils.deleteFile(info.getFilePath());
                }
            }
        }
    }

    /**
     * Gives a multi-image message its own copies of all image files before it is stored as a
     * favorite. A first pass checks every image and builds a new ClientImageInfo with fresh ids
     * and default paths; a second pass copies the files. Returns 3 as soon as any thumbnail, file
     * or required original is not ready, before anything is copied; returns 4 if a copy throws;
     * returns 0 after the message's image list has been swapped for the copies.
     */
    private int handldFavoriteImagesFiles(MessageImages message) {
        List<ClientImageInfo> list = new ArrayList<ClientImageInfo>();
        //看是否需要单独拷贝文件
        for (ClientImageInfo info : message.getImgInfos()) {
            // An early return leaves the message untouched and copies no files.
            if (!info.isThumbReady() || !info.isFileReady()) {
                return 3;
            }

            if (info.isOrigin() && !info.isOriginReady()) {
                return 3;
            }

            ClientImageInfo info2 = new ClientImageInfo();
            // The new thumbnail id is a fresh hex UUID with "_THUMB" appended, and its path is
            // derived from that id.
            info2.setThumbId(CinHelper.getHexUUID() + "_THUMB");
            info2.setThumbSize(info.getThumbSize());
            info2.setThumbPath(MessageMultiple.getDefaultThumbPath(info2.getThumbId()));
            info2.setFileId(CinHelper.getHexUUID());
            info2.setFileSize(info.getFileSize());
            info2.setFileName(info.getFileName());
            // The copy keeps the original file name but gets a path built from its own new file
            // id.
            info2.setFilePath(MessageMultiple.getDefaultFilePath(true, 10,
                    info2.getFileId(), info.getFileName()));
            // Original-size images get a third id and path; images without an original carry no
            // origin fields in the copy.
            if (info.isOrigin()) {
                info2.setOriginId(CinHelper.getHexUUID());
                info2.setOriginSize(info.getOriginSize());
                info2.setOriginPath(MessageMultiple.getDefaultOriginPath(info2.getOriginId()));
            }
            list.add(info2);
        }

        // Index i in the new list matches message.getInfo(i) because the first pass added exactly
        // one copy per image in the same order, or returned before finishing.
        try {
            for (int i = 0; i < list.size(); i++) {
                //之前已经校验所有的thumbReady
                ClientImageInfo old = message.getInfo(i);
                ClientImageInfo info2 = list.get(i);
                FileUtils.copyFile(old.getThumbPath(), info2.getThumbPath());
                FileUtils.copyFile(old.getFilePath(), info2.getFilePath());
                if (old.isOrigin()) {
                    FileUtils.copyFile(old.getOriginPath(), info2.getOriginPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a copy failure the message keeps its old image list and the caller gets 4.
            return 4;
        }

        // Reached only after every copy succeeded, so the favorite now points at the new files.
        message.setImgInfos(list);
        return 0;
    }

    /**
     * Same contract as the multi-image variant for a single-file message: 3 when the thumbnail is
     * expected but missing, when the file is not ready (except for type 9, the location type built
     * by the createMessage overload taking an RCSLocation), or when an original image exists but
     * is not ready; 4 when a copy throws; 0 otherwise. Each copied part gets a fresh id, and the
     * old path is read before the default path for the new id replaces it.
     */
    private int handldFavoriteMsgFiles(MessageMultiple message) {
        Trace.T("message.hasThumb()" + message.hasThumb() + "message.getThumbId()" + message.getThumbId()
                + "message.thumbFileExist()" + message.thumbFileExist());
        // A thumbnail counts as expected only when hasThumb is true and a thumbnail id is set.
        if (message.hasThumb() && !TextUtils.isEmpty(message.getThumbId()) && !message.thumbFileExist()) {
            return 3;
        }
        Trace.T("message.isFileReady()" + message.isFileReady() + "message.getType()" + message.getType());
        if (!message.isFileReady() && message.getType() != 9) {
            return 3;
        }

        Trace.T("message.hasOriginImage()" + message.hasOriginImage() + "message.isOriginReady()"
                + message.isOriginReady());
        if (message.hasOriginImage() && !message.isOriginReady()) {
            return 3;
        }

        String old;
        try {
            if (message.hasThumb() && !TextUtils.isEmpty(message.getThumbId())) {

                // The new id is set first; old is read after it but before setDefaultThumbPath, so
                // it still holds the path stored before the change and the copy goes from the old
                // file to the new one.
                message.setThumbId(CinHelper.getHexUUID() + "_THUMB");
                old = message.getThumbPath();
                message.setDefaultThumbPath();
                FileUtils.copyFile(old, message.getThumbPath());
            }

            // The main file is copied only when the message has no original image, has a file id
            // and is not type 9.
            if (!message.hasOriginImage() && !TextUtils.isEmpty(message.getFileId())
                    && message.getType() != 9) {
                message.setFileId(CinHelper.getHexUUID());
                old = message.getFilePath();
                message.setDefaultFilePath(true);
                FileUtils.copyFile(old, message.getFilePath());
            }

            // Any message with an origin id gets its original copied under a fresh id.
            if (!TextUtils.isEmpty(message.getOriginId())) {
                message.setOriginId(CinHelper.getHexUUID());
                old = message.getOriginPath();
                message.setDefaultOriginPath();
                FileUtils.copyFile(old, message.getOriginPath());
            }
        } catch (Exception e) {
            // A failure part-way leaves the ids and paths already changed on the message; the
            // caller only sees 4.
            return 4;
        }

        return 0;
    }

    /**
     * Handles a delivery broadcast carrying a time: every cached message of the open session whose
     * direction is not 1, whose status is 1 and whose time is strictly before dateTime moves to
     * status 2. For example, with dateTime 1000 a message at 900 changes and one at 1000 does not.
     * Does nothing when no session is open, the cache is not loaded or the session differs.
     */
    private synchronized void messageArrived(final String sessionId, long dateTime) {
        RCSSession session = null;
        if (RCSAppContext.getInstance().getSessionManager() != null) {
            session = RCSAppContext.getInstance().getSessionManager().getCurrentSession();
        }

        if ((mMsgList == null) || (session == null) || !session.getSessionId().equals(sessionId)) {
            return;
        }
        // Iterates a copy so that changes to mMsgList from unsynchronized callers cannot break the
        // loop; the message objects are shared, so the status changes still reach the cache.
        List<MessageBase> tmpMsgList = new ArrayList<MessageBase>();
        tmpMsgList.addAll(mMsgList);
        //遍历listview中全部数据，将在date时间之前发出的消息的状态改成送达
        for (MessageBase message : tmpMsgList) {
            if (message.getDirection() != 1 && message.getMsgStatus() == 1
                    && message.getDateTime() < dateTime) {
                message.setMsgStatus(2);
            }
        }
        // The refresh broadcast is posted to the main handler because this method runs on the
        // worker thread created by onReceive.
        RCSAppContext.getInstance().mHandler.post(new Runnable() {

            @Override
            public void run() {
                RCSAppContext.getInstance().getBroadcast()
                        .sendAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 0);
            }
        });
    }

    /**
     * Processes a newly stored message: reads it from the database, creates the session if needed,
     * records it as the session's last message, and then either adds it to the open chat (marking
     * it read and sending a read reply) or counts it as unread and raises a notification. Returns
     * without doing anything when the database has no such message, or when a type 57 message's
     * content fails to parse.
     */
    private void receivedMessage(final int code, final String sessionId, final String messageId, boolean mayNoticeUser, final int eventType) {
        Trace.T();
        final MessageBase message = MessageDAO.findMessage(mCr, sessionId, messageId);
        SessionManager sessionManager = RCSAppContext.getInstance().getSessionManager();
        if (message == null) {
            return;
        }

        // The three device-state flags are taken once, before any session work, and decide below
        // whether the user is looking at the chat.
        boolean appOnBackground = false;
        if (mKeyguardManager != null) {
            appOnBackground = mKeyguardManager.inKeyguardRestrictedInputMode();
        }
        boolean inMainProcess = ProcessUtils.isProcessRunning(RCSAppContext.getInstance().getContext(),
                Const.ProcessName.PROCESS_MAIN);
        boolean screenOn = ((PowerManager)RCSAppContext.getInstance().getContext().getSystemService(Context.POWER_SERVICE)).isScreenOn();

        RCSSession tmpSession = sessionManager.findSessionBySessionId(sessionId);
        Trace.T("tmpSession" + tmpSession);

        // 账务通知消息，直接用消息内容生成账务通知对象
        if (message.getType() == 57) {
            try {
                MessageBillNotify billNotifyMsg = (MessageBillNotify)message;
                billNotifyMsg.setBillNotify(BillNotifyParser.parse(billNotifyMsg.getContent()));
            } catch (Exception e) {
                // 账务通知消息解析错误，不推消息给客户端界面
                return;
            }
        }

        //新建会话
        if (code == 1048582
                || code == 1048576
                || tmpSession == null) {
            sessionManager.newSession(message, sessionId);
            tmpSession = sessionManager.findSessionBySessionId(sessionId);
            // The main tab is flagged only for messages with direction 1 and a type other than 1.
            if((message.getDirection() == 1) && (message.getType() != 1)) {
                sessionManager.notifyMainTabChange(true);
            } else {
                sessionManager.notifyMainTabChange(false);
            }
        }
        // The current session is read after any session creation so it reflects the user's open
        // chat.
        RCSSession tmpCurSession = sessionManager.getCurrentSession();
        Trace.T("currentSession" + tmpCurSession);

        int code2 = 0;
        // code2 is 0 when this message id already is the session's last message, meaning the same
        // message was processed before; it is computed before setSessionLastMessage below, which
        // would otherwise always make them equal. The unread count is later skipped when code2 is
        // 0.
        if ((messageId != null) && (tmpSession != null) && (tmpSession.getLastMessage() != null)
                && (tmpSession.getLastMessage().getMessageId() != null)
                && tmpSession.getLastMessage().getMessageId().equals(messageId)) {
            code2 = 0;
        } else {
            code2 = 1;
        }

        sessionManager.setSessionLastMessage(message, sessionId);
        // mayNoticeUser comes from onReceive as the negation of the bundle's status flag.
        RCSAppContext.getInstance().getAidlManager().setTip(mayNoticeUser);

        // The message belongs to the open chat, so it goes into the cache instead of the unread
        // count.
        if ((tmpCurSession != null) && tmpCurSession.getSessionId().equals(sessionId)) {
            // Only with both SDK profile flags set does the ordered insert apply;
            // insertCachePublic itself falls back to insertCache for session types other than 6.
            if (SDKProfile.inst().isZhaoHang() && SDKProfile.inst().isShouJiYinHang()) {
                insertCachePublic(tmpCurSession, message);
            } else {
                insertCache(tmpCurSession, message);
            }

            // Messages with direction 1 and type other than 1 are the ones acknowledged below.
            if ((message.getDirection() == 1)
                    && (message.getType() != 1)) {
                //当前会话显示时，收到消息后处理（并发送已读）

                if (inMainProcess && screenOn) {
                    // Under the keyguard the message stays unread and only the AIDL manager is
                    // told; otherwise it is marked read in the database and the session's unread
                    // count is reset to 0. The read reply below is sent in both cases, but only
                    // when the main process runs and the screen is on.
                    if (appOnBackground) {
                        hasUnreadMessage = true;
                        RCSAppContext.getInstance().getAidlManager().inform();
                    } else {
                        MessageDAO.readMessage(mCr, sessionId, messageId);
                        tmpCurSession.setUnreadCount(0);
                        if (SDKProfile.inst().isShouJiYinHang()) {
                            RCSAppContext.getInstance().getAidlManager().inform();
                        }
                    }
                    //给消息发送方发送已读回执
                    RCSAppContext.getInstance().getAidlManager()
                            .sendCinMessage(MessageBroker.readReply(RCSAppContext.getInstance().mAccount.userId,
                                    tmpCurSession.getPeerId(), true));
                }
            }
            // Refresh the open chat's list with code 1048581.
            RCSAppContext.getInstance().mHandler.post(new Runnable() {
                @Override
                public void run() {
                    RCSAppContext
                    .getInstance()
                    .getBroadcast()
                    .sendAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 1048581);

                }
            });
        } else {
            //新消息通知
            if (tmpCurSession != null && message.getType() != 1) {
                // While some other session is open, the UI gets a bundle naming this session so it
                // can show an in-chat hint.
                RCSAppContext.getInstance().mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString("session_id", sessionId);
                        RCSAppContext
                        .getInstance()
                        .getBroadcast()
                        .sendActionWithBundle("NOTIFY_MSG_NOTIFY_IN_SESSION", 1048581,
                                bundle);
                    }
                });
            }


            // For a session that is not open, direction-1 messages of a type other than 1 trigger
            // an inform call and raise the unread count, unless code is 1048582 or code2 marked a
            // repeat.
            if ((message.getDirection() == 1)
                    && (message.getType() != 1)) {
                // 非当前会话，处理notification通知
                if (inMainProcess && screenOn) {
                    RCSAppContext.getInstance().getAidlManager().inform();
                }
                if (code != 1048582 && 0 != code2) {
                    sessionManager.addToSessionUnreadCount(sessionId);
                }
            }

        }
        // For sessions of type 9, events 16 and 35 also forward the whole message object in the
        // bundle under "content".
        if((tmpSession != null) && (tmpSession.getSessionType() == 9)) {
            if((eventType == 16) || (eventType == 35)) {
                RCSAppContext.getInstance().mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        Trace.T("SESSION_TYPE_ORGANIZE_NOTIFICATION");
                        bundle.putSerializable("content", message);
                        bundle.putInt("KEY", eventType);
                        RCSAppContext
                        .getInstance()
                        .getBroadcast()
                        .sendActionWithBundle("NOTIFY_ORGANIZE_INVITE_AND_APPL", 1048581,
                                bundle);
                    }
                });
            }
        }
    }

    /**
     * Each action added here needs a matching branch in onReceive, which compares the action
     * string exactly.
     */
    private void registerReceiver() {
        Trace.T();
        mReceiver = RCSAppContext.getInstance().getBroadcast().createReceiver(this);
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("NOTIFY_SESSION_CLEAR_MSG");
        intentFilter.addAction("message_received");
        intentFilter.addAction("notify_thumb_receive");
        intentFilter.addAction("message_status_changed");
        intentFilter.addAction("message_trans_process");
        intentFilter.addAction("NOTIFY_GET_HISTORY_MSG");
        intentFilter.addAction("NOTIFY_MESSAGE_STATUS_SYNC");
        intentFilter.addAction("NOTIFY_MESSAGE_GET_UNARRIVED");
        intentFilter.addAction("NOTIFY_MESSAGE_DELETE_SINGLE");
        intentFilter.addAction("NOTIFY_ORGANIZE_NOTIFICATION_CHANGE");

        RCSAppContext.getInstance().getBroadcast().registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Inserts msg into a list already sorted by local sequence so the order holds. It appends when
     * msg is not smaller than the last element, puts it first when it is smaller than the first,
     * and otherwise scans from the end for the slot where the left neighbour is smaller and the
     * right one larger. Example: [10, 20, 30] with 25 checks i = 2 (25 < 30 and 25 > 20) and gives
     * [10, 20, 25, 30]. A value equal to an inner element, such as 20, meets no strict slot, so
     * position stays -1 and the message is not inserted.
     */
    private void resetLocalSequence(MessageBase msg) {
        if (null == mMsgList) {
            // list为空，不处理了
            return;
        }
        if (mMsgList.size() > 0) {
            int lastPosition = mMsgList.size() - 1;
            MessageBase last = mMsgList.get(lastPosition);
            if (msg.getLocalSequence() < last.getLocalSequence()) {
                int position = -1;
                //比最新的消息local都小，说明需要insert到的中间，则比每个local
                //如果比最左边的都小，则直接add头部
                if (lastPosition != 0) {
                    //比最左边大，找一个比它大的点的左边，且比它左边的消息大
                    if (msg.getLocalSequence() < mMsgList.get(0).getLocalSequence()) {
                        mMsgList.add(0, msg);
                    } else {
                        for (int i = lastPosition; i >= 1; i--) {
                            if (msg.getLocalSequence() < mMsgList.get(i).getLocalSequence()
                                && (msg.getLocalSequence() > mMsgList.get(i - 1).getLocalSequence())) {
                                position = i;
                                break;
                            }
                        }
                        if (-1 != position) {
                            mMsgList.add(position, msg);
                        }
                    }
                } else {
                    mMsgList.add(0, msg);
                }
            } else {
                mMsgList.add(msg);
            }
        } else {
            mMsgList.add(msg);
        }
    }

    /**
     * Applies a transfer progress broadcast. For a send, the session list's last message moves
     * from status 3 to 5 if it is this message. For the open session with a loaded cache, the
     * cached message gets the progress, a status change when the transfer starts, a database write
     * if that changed anything, and list-refresh and (for receives) preview-progress broadcasts.
     */
    private void updateMessageProgress(String sessionId, String messageId, int progress, int size, boolean isSend) {
        Trace.T();
        RCSSession curentSession = null;
        if (RCSAppContext.getInstance().getSessionManager() != null) {
            curentSession = RCSAppContext.getInstance().getSessionManager().getCurrentSession();
        }

        if (isSend) {
            RCSSession tmpSession = null;
            if (RCSAppContext.getInstance().getSessionManager() != null) {
                tmpSession = RCSAppContext.getInstance().getSessionManager().findSessionBySessionId(sessionId);
            }

            if (tmpSession != null) {

                MessageBase last = tmpSession.getLastMessage();
                if (RCSAppContext.getInstance().getSessionManager() != null) {
                    // just update session last message,does not chg mMsgList.
                    if (last != null && last.getMessageId().equals(messageId)) {
                        if (last.getMsgStatus() == 3) {
                            RCSAppContext.getInstance().getSessionManager()
                                    .updateLastMessageStatus(sessionId, messageId, 5);
                        }
                    }
                }
            }
        }

        if ((mMsgList != null) && (curentSession != null) && curentSession.getSessionId().equals(sessionId)) {

            MessageBase msg = findMessage(messageId);
            if (msg == null) {
                // message is wrong, let it alone
            } else {
                // Messages that need file handling are treated as MessageMultiple and keep the
                // numeric progress on the object.
                if (msg.needHandleFile()) {
                    int position = -1;
                    boolean update = false;
                    final Bundle bundle = new Bundle();
                    MessageMultiple msgMul = (MessageMultiple)msg;
                    msgMul.setProgress(progress);
                    // The first progress report flips a send from status 3 to 5 and a receive's
                    // file status from 1 to 2; later reports find the new values and cause no
                    // database write.
                    if (isSend) {
                        if (msg.getMsgStatus() == 3) {
                            msg.setMsgStatus(5);
                            update = true;
                        }
                    } else {
                        if (msg.getFileStatus() == 1) {
                            msg.setFileStatus(2);
                            update = true;
                        }
                    }

                    if (update) {
                        // 保存进datebase
                        MessageDAO.update(mCr, msg, curentSession.getSessionId());
                    }

                    if (msg.getType() == 2) {
                        ((MessageMultiple)msg).setUpdate(isSend);
                        bundle.putInt("POSITION", position);
                    }

                    RCSAppContext.getInstance().mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            RCSAppContext
                            .getInstance()
                            .getBroadcast()
                            .sendAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 0);
                        }
                    });

                    // For receives the preview screen also gets the progress under "index" and the
                    // message id.
                    if (!isSend) {
                        bundle.putInt("index", progress);
                        bundle.putString("message_id", msg.getMessageId());

                        RCSAppContext.getInstance().mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                RCSAppContext
                                .getInstance()
                                .getBroadcast()
                                .sendActionWithBundle("NOTIFY_CHAT_MESSAGE_IMAGE_PREVIEW_PROCESS", 0, bundle);
                            }
                        });
                    }
                } else {
                    // Types other than 10 and 58 without file handling only trigger refresh
                    // broadcasts.
                    if ((msg.getType() != 10)
                            && (msg.getType() != 58)) {
                        final Bundle bundle = new Bundle();
                        RCSAppContext.getInstance().mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                RCSAppContext
                                .getInstance()
                                .getBroadcast()
                                .sendAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 0);
                            }
                        });

                        if (!isSend) {
                            bundle.putInt("index", progress);
                            bundle.putString("message_id", msg.getMessageId());

                            RCSAppContext.getInstance().mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    RCSAppContext
                                    .getInstance()
                                    .getBroadcast()
                                    .sendActionWithBundle("NOTIFY_CHAT_MESSAGE_IMAGE_PREVIEW_PROCESS", 0, bundle);
                                }
                            });
                        }
                    } else {
                        final Bundle bundle = new Bundle();
                        MessageImages msgImage = (MessageImages)msg;
                        // pos takes the size argument, which onReceive reads from the bundle's
                        // "POSITION", and size takes the progress, read from "index".
                        msgImage.pos = size;
                        msgImage.size = progress;
                        bundle.putInt("POSITION", msgImage.pos);

                        RCSAppContext.getInstance().mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                RCSAppContext
                                .getInstance()
                                .getBroadcast()
                                .sendAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 0);
                            }
                        });

                        if (!isSend) {
                            bundle.putInt("index", progress);
                            bundle.putString("message_id", msg.getMessageId());

                            RCSAppContext.getInstance().mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    RCSAppContext
                                    .getInstance()
                                    .getBroadcast()
                                    .sendActionWithBundle("NOTIFY_CHAT_MESSAGE_IMAGE_PREVIEW_PROCESS", 0, bundle);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies a status broadcast. For sends with code 1 or 3 the session record's last message
     * status changes, and code 1 also re-reads the session's last message, yielding a two-element
     * array of sequences; code 6 refreshes the session's last message too. For the open session
     * the cached message then gets the server time, a recomputed time label, its new status or
     * file status, and refresh broadcasts.
     */
    private synchronized void updateMessageStatus(final String sessionId, final String messageId, long dateLong, final int code,
            final boolean isSend) {
        Trace.T(messageId + " " + code + " " + isSend);

        boolean sessionLastSet = false;
        long[] sendSuccessSequences = new long[] {
                -1, -1
        };
        // sessionLastSet stops the code 6 block below from repeating the session update; since
        // code 6 never equals 1 or 3 it only matters for those codes.
        if (isSend && (code == 3 || code == 1)) {
            if (code == 1
                    && RCSAppContext.getInstance().getSessionManager() != null) {
                sendSuccessSequences = RCSAppContext.getInstance().getSessionManager()
                        .updateSessionLastMessage(sessionId);
            }
            if (RCSAppContext.getInstance().getSessionManager() != null) {
                RCSAppContext.getInstance().getSessionManager()
                        .updateLastMessageStatus(sessionId, messageId, code);
            }
            sessionLastSet = true;

        }
        if (!sessionLastSet && code == 6) {
            if (RCSAppContext.getInstance().getSessionManager() != null) {

                RCSAppContext.getInstance().getSessionManager().updateSessionLastMessage(sessionId);

                RCSAppContext.getInstance().getSessionManager()
                        .updateLastMessageStatus(sessionId, messageId, code);
            }

        }

        RCSSession curentSession = null;
        if (RCSAppContext.getInstance().getSessionManager() != null) {
            curentSession = RCSAppContext.getInstance().getSessionManager().getCurrentSession();
        }
        if ((mMsgList == null) || (curentSession == null) || !curentSession.getSessionId().equals(sessionId)) {
            return;
        }

        final MessageBase msg = findMessage(messageId);

        if (msg == null) {
            return;
        }

        // A positive dateLong replaces the local time with the server time, so the time label must
        // be worked out again.
        if (dateLong > 0) {
            int tmpCompareResult = 0;
            long msgDate = msg.getDateTime();
            if (msgDate < dateLong) {
                tmpCompareResult = -1;
            } else if (msgDate == dateLong) {
                tmpCompareResult = 0;
            } else {
                tmpCompareResult = 1;
            }

            msg.setDatetime(dateLong);
            msg.setLocalDatetime(dateLong);

            MessageBase lastShowMsg = curentSession.getLastShowTimeMessage();
            // The time label rule matches insertCache: a message shows the time when there is no
            // anchor or it is more than 60000 ms after, or earlier than, the anchor message, and
            // then becomes the new anchor. Example: anchor at 0 ms, message at 45000 gives no
            // label; at 90000 it gets one. If the message is itself the anchor, only the anchor's
            // times move.
            if (lastShowMsg == null) {
                msg.setShowTime(true);
                curentSession.setLastShowTimeMessage(msg);
            } else if (!lastShowMsg.getMessageId().equals(msg.getMessageId())) {

                long timePeriod = msg.getDateTime() - lastShowMsg.getDateTime();
                if (timePeriod > 60000L || timePeriod < 0) {
                    msg.setShowTime(true);
                    curentSession.setLastShowTimeMessage(msg);
                } else {
                    msg.setShowTime(false);
                }
            } else {
                lastShowMsg.setDatetime(dateLong);
                lastShowMsg.setLocalDatetime(dateLong);
            }
        }
        boolean changed = false;

        // Sends always count as changed. Sequence values of -1 mean the session update above did
        // not run or returned none, so the message keeps its sequences.
        if (isSend) {
            msg.setMsgStatus(code);
            if (sendSuccessSequences[0] != -1) {
                msg.setSequence(MessageDAO.getMessageSequence(mCr, sessionId, messageId));
            }
            if (sendSuccessSequences[1] != -1) {
                msg.setLocalSequence(sendSuccessSequences[1]);
            }
            changed = true;
        } else {
            // Receives count as changed only when the file status really differs.
            changed = msg.getFileStatus() != code ? true : false;
            msg.setFileStatus(code);
        }
        // Code 6 also sets the message status and decides changed by whether that status differed;
        // both branches post the same plain refresh.
        if (code == 6) {
            changed = msg.getMsgStatus() != code ? true : false;
            msg.setMsgStatus(code);
            RCSAppContext.getInstance().mHandler.post(new Runnable() {

                @Override
                public void run() {
                    RCSAppContext
                    .getInstance()
                    .getBroadcast()
                    .sendAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 0);
                }
            });
        } else {
            RCSAppContext.getInstance().mHandler.post(new Runnable() {

                @Override
                public void run() {
                    RCSAppContext
                    .getInstance()
                    .getBroadcast()
                    .sendAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 0);
                }
            });
        }
        // Changed messages also get a multi-list refresh with position -1, the status and the id,
        // and received type 2 messages update the image preview.
        if (changed) {
            RCSAppContext.getInstance().mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Bundle bundle = new Bundle();
                    bundle.putInt("POSITION", -1);
                    bundle.putInt("status", code);
                    bundle.putString("message_id", msg.getMessageId());
                    RCSAppContext
                    .getInstance()
                    .getBroadcast()
                    .sendAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 0);
                    RCSAppContext
                    .getInstance()
                    .getBroadcast()
                    .sendActionWithBundle("NOTIFY_CHAT_MESSAGE_MULTIPLE_LIST_REFRESH", code,
                            bundle);
                    if (!isSend && msg.getType() == 2) {
                        RCSAppContext
                        .getInstance()
                        .getBroadcast()
                        .sendActionWithBundle("NOTIFY_CHAT_MESSAGE_IMAGE_PREVIEW_STATUS", 0, bundle);
                    }
                }
            });
        }
    }

    /**
     * Stores a single-file message as a favorite. A new record needs its files copied first (3 or
     * 4 passed through on failure), then its size is checked against the remaining favorite space,
     * where a negative remainder skips the check, and it is inserted and synced. A record with
     * status 3 is revived to status 2 and synced; status 1 or 2 returns 2; any other status
     * returns 0 with no change.
     */
    protected int CollectMultipleMsg(MessageMultiple message) {
        long selfId = RCSAppContext.getInstance().mAccount.userId;
        int result = 0;
        String messageId = message.getMessageId();
        FavoriteMsgInfo info = FavoriteMsgDAO.get(mCr, messageId, selfId);
        if (info == null) {
            result = handldFavoriteMsgFiles(message);
            if (result != 0) {
                return result;
            }
            FavoriteMsgInfo info2 = FavoriteMsgFactory.getInfo(false, null, message, 2);
            long remainder = RCSAppContext.getInstance().getSettingManager().getUserSetting()
                    .getFavoriteRemain();
            // compare info.size with remainder size
            if (remainder >= 0L) {
                // Example: remainder 500 and size 600 return 1 without inserting; remainder -1
                // never blocks.
                if (info2.getSize() > remainder) {
                    return 1;
                }
            }
            FavoriteMsgDAO.insert(mCr, info2, selfId);
            RCSAppContext.getInstance().getAidlManager().syncFavoriteMsg();
        } else if (info.status == 3) {
            FavoriteMsgDAO.updateStatus(mCr, message.getMessageId(), 2);
            RCSAppContext.getInstance().getAidlManager().syncFavoriteMsg();
        } else if (info.status == 2 || info.status == 1) {
            result = 2;
        }
        return result;
    }

    /**
     * Empties the cache but keeps the list object, so handlers still treat the session as loaded;
     * maxLocalSequence goes back to 0.
     */
    public void clear() {
        Trace.T();
        maxLocalSequence = 0;
        if (null != mMsgList) {
            Trace.T("aaa 42 -->" + mMsgList.size());
            mMsgList.clear();
        }
    }

    /**
     * Drops the list entirely, so handlers skip cache work until a loader builds a new list.
     */
    public synchronized void clearCache() {
        mMsgList = null;
    }

    /**
     * Deletes all database rows of the session; when it is the open session the cache is also
     * emptied and the list refreshed.
     */
    public void clearLocalMessage(RCSSession session) {
        Trace.T();
        if (session != null) {
            MessageDAO.delete(mCr, session.getSessionId());

            if (RCSAppContext.getInstance().getSessionManager() != null) {
                RCSSession curentSession = RCSAppContext.getInstance().getSessionManager().getCurrentSession();
                if ((curentSession != null) && curentSession.getSessionId().equals(session.getSessionId())) {
                    if (mMsgList != null) {
                        Trace.T("aaa 46 -->" + mMsgList.size());
                        mMsgList.clear();
                    }
                    RCSAppContext.getInstance().mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            RCSAppContext
                            .getInstance()
                            .getBroadcast()
                            .sendAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 1048581);
                        }
                    });
                }
            }
        }
    }

    /**
     * Only asks the server to clear the peer's history; local rows and the cache are untouched
     * here.
     */
    public void clearMessage(RCSSession session) {
        Trace.T();
        RCSAppContext.getInstance().getAidlManager()
                .sendCinMessage(MessageHistoryBroker.clearSession(session.getPeerId()));
    }

    public void clearMsgList() {
        Trace.T();
        if (mMsgList != null) {
            Trace.T("aaa 41 -->" + mMsgList.size());
            mMsgList.clear();
        }
    }

    /**
     * Stores a message from the database as a favorite. Type 12 becomes type 0 on this loaded
     * object only, before the favorite is built. Multi-image messages (type 10) and messages
     * needing file handling get their files copied first. Flags 2 and 8 mark the favorite as an
     * image. Existing records: status 3 is revived to 2, status 2 returns 2, any other status
     * returns 0 unchanged.
     */
    public int collect(final int flag, final String remark, final String sessionId, final String messageId) {
        int result = 0;
        MessageBase temp = MessageDAO.findMessage(mCr, sessionId, messageId);
        if (temp.getType() == 12) {
            temp.setType(0);
        }

        long selfId = RCSAppContext.getInstance().mAccount.userId;
        FavoriteMsgInfo info = FavoriteMsgDAO.get(mCr, temp.getMessageId(), selfId);
        if (info == null) {
            if (temp.getType() == 10) {
                result = handldFavoriteImagesFiles((MessageImages)temp);
                if (result != 0) {
                    return result;
                }
            } else if (temp.needHandleFile()) {
                // 这里判断是否有缩略图，文件部分
                result = handldFavoriteMsgFiles((MessageMultiple)temp);
                if (result != 0) {
                    return result;
                }
            }
            // Reset because a successful copy left result at 0 and a message without files never
            // set it.
            result = 0;

            boolean isImage = false;
            if (flag == 2 || flag == 8) {
                isImage = true;
            }
            // 收藏
            FavoriteMsgInfo info2 = FavoriteMsgFactory.getInfo(isImage, remark, temp, 2);
            long remainder = RCSAppContext.getInstance().getSettingManager().getUserSetting()
                    .getFavoriteRemain();
            // compare info.size with remainder size
            if (remainder >= 0L) {
                if (info2.getSize() > remainder) {
                    return 1;
                }
            }
            // 插入收藏
            FavoriteMsgDAO.insert(mCr, info2, selfId);
            RCSAppContext.getInstance().getAidlManager().syncFavoriteMsg();
        } else if (info.status == 3) {
            FavoriteMsgDAO.updateStatus(mCr, temp.getMessageId(), 2);
            RCSAppContext.getInstance().getAidlManager().syncFavoriteMsg();
        } else if (info.status == 2) {
            result = 2;
        }
        return result;
    }

    /**
     * collectTopicAudio:收藏商友圈中语音消息.
     */

    public int collectTopicAudio(SocialTopicInfo message, ImageInfo info) {
        // Builds a type 3 message from a topic's file info; its id is the MD5 of the file path
        // followed by the author's user id, so the same file from the same author maps to one
        // favorite.
        MessageMultiple msg = (MessageMultiple)MessageFactory.createMessage(3);
        StringBuffer sb = new StringBuffer();
        sb.append(info.filePath);
        sb.append(message.userId);
        msg.setMessageId(buildMd5ID(sb.toString()));
        msg.setFilePath(info.filePath);
        msg.setFileId(info.fileId);
        msg.setFileSize(info.fileSize);
        msg.setFileStatus(info.fileStatus);

        msg.setFrom(message.userId);
        msg.setDirection(1);
        msg.setDatetime(message.dateTime);
        return CollectMultipleMsg(msg);
    }

    /**
     * Stores a topic's text as a type 0 favorite whose id is the MD5 of the topic content plus the
     * author id, while the message content is set to the nickname argument. No files are copied.
     */
    public int collectTopicContent(SocialTopicInfo message, String nickname) {
        long selfId = RCSAppContext.getInstance().mAccount.userId;
        StringBuffer sb = new StringBuffer();
        sb.append(message.content);
        sb.append(message.userId);
        String msgId = buildMd5ID(sb.toString());
        MessageBase msg = MessageFactory.createMessage(0);
        msg.setMessageId(msgId);
        msg.setFrom(message.userId);
        msg.setDirection(1);
        msg.setContent(nickname);
        msg.setDatetime(message.dateTime);
        FavoriteMsgInfo info = FavoriteMsgDAO.get(mCr, msgId, selfId);
        int result = 0;
        if (info == null) {
            FavoriteMsgInfo info2 = FavoriteMsgFactory.getInfo(false, null, msg, 2);
            long remainder = RCSAppContext.getInstance().getSettingManager().getUserSetting()
                    .getFavoriteRemain();
            // compare info.size with remainder size
            if (remainder >= 0L) {
                if (info2.getSize() > remainder) {
                    return 1;
                }
            }
            FavoriteMsgDAO.insert(mCr, info2, selfId);
            RCSAppContext.getInstance().getAidlManager().syncFavoriteMsg();
        } else if (info.status == 3) {
            FavoriteMsgDAO.updateStatus(mCr, msg.getMessageId(), 2);
            RCSAppContext.getInstance().getAidlManager().syncFavoriteMsg();
        } else if (info.status == 2 || info.status == 1) {
            result = 2;
        }
        return result;
    }

    /**
     * Builds a type 10 message holding every topic image; the id is the MD5 of all file paths in
     * order plus the author id, so the same set of images maps to one favorite. Files are copied
     * only when no favorite with that id exists.
     */
    public int collectTopicImages(SocialTopicInfo message, List<ImageInfo> images) {
        long selfId = RCSAppContext.getInstance().mAccount.userId;
        MessageImages msg = (MessageImages)MessageFactory.createMessage(10);
        StringBuffer sb = new StringBuffer();
        for (ImageInfo info : images) {
            ClientImageInfo image = new ClientImageInfo(info.fileId, info.fileSize, info.filePath,
                    info.thumbId, info.thumbSize);
            image.setOriginId(info.originId);
            image.setOriginPath(info.originPath);
            image.setOriginSize(info.originSize);
            image.setFilePath(info.filePath);
            image.setThumbPath(info.thumbPath);
            image.setThumbStatus(info.thumbStatus);
            image.setFileStatus(info.fileStatus);
            msg.addInfo(image);
            sb.append(info.filePath);
        }
        sb.append(message.userId);
        String msgId = buildMd5ID(sb.toString());
        msg.setMessageId(msgId);
        msg.setFrom(message.userId);
        msg.setDirection(1);
        msg.setDatetime(message.dateTime);
        FavoriteMsgInfo info = FavoriteMsgDAO.get(mCr, msgId, selfId);
        int result = 0;
        if (info == null) {
            result = handldFavoriteImagesFiles(msg);
            if (result != 0) {
                return result;
            }
            FavoriteMsgInfo info2 = FavoriteMsgFactory.getInfo(false, null, msg, 2);
            long remainder = RCSAppContext.getInstance().getSettingManager().getUserSetting()
                    .getFavoriteRemain();
            // compare info.size with remainder size
            if (remainder >= 0L) {
                if (info2.getSize() > remainder) {
                    return 1;
                }
            }
            FavoriteMsgDAO.insert(mCr, info2, selfId);
            RCSAppContext.getInstance().getAidlManager().syncFavoriteMsg();
        } else if (info.status == 3) {
            FavoriteMsgDAO.updateStatus(mCr, msg.getMessageId(), 2);
            RCSAppContext.getInstance().getAidlManager().syncFavoriteMsg();
        } else if (info.status == 2 || info.status == 1) {
            result = 2;
        }
        return result;
    }
    
    /**
     * Wraps a forwarded item as a type 14 image-text message with one entry; its id is the MD5 of
     * the forward's image path plus the topic author's id. No files are copied.
     */
    public int collectTopicMessageForward(SocialTopicInfo message, MessageForward messageForward) {
        long selfId = RCSAppContext.getInstance().mAccount.userId;
        StringBuffer sb = new StringBuffer();
        int result = 0;
        sb.append(messageForward.getImagePath());
        sb.append(message.userId);
        String msgId = buildMd5ID(sb.toString());
        MessageImageText messageImagetext = new MessageImageText();
        messageImagetext.setMessageId(msgId);
        messageImagetext.setType(14);
        messageImagetext.setFrom(message.userId);
        messageImagetext.setTo(messageForward.getTo());
        messageImagetext.setDatetime(message.dateTime);
        messageImagetext.setMobiles(messageForward.getMobiles());
        messageImagetext.setUserIds(messageForward.getUserIds());
        messageImagetext.setDirection(messageForward.getDirection());
        ArrayList<ImageTextEntity> list = new ArrayList<ImageTextEntity>();
        ImageTextEntity entity = new ImageTextEntity();
        entity.setTitle(messageForward.getTitle());
        entity.setImageId(messageForward.getImageId());
        entity.setImageSize(messageForward.getImageSize());
        entity.setDate(messageForward.getDateTime());
        entity.setImagetextType(messageForward.getImagetextType());
        entity.setImagePath(messageForward.getImagePath());
        entity.setThumbStatus(messageForward.getThumbStatus());
        entity.setUrl(messageForward.getUrl());
        entity.setDescription(messageForward.getDescription());
        entity.setMessageId(messageForward.getPublicMessageId());
        list.add(entity);
        messageImagetext.setList(list);
        FavoriteMsgInfo info = FavoriteMsgDAO.get(mCr, messageImagetext.getMessageId(), selfId);
        if (info == null) {
            FavoriteMsgInfo info2 = FavoriteMsgFactory.getInfo(false, null, messageImagetext, 2);
            long remainder = RCSAppContext.getInstance().getSettingManager().getUserSetting()
                    .getFavoriteRemain();
            // compare info.size with remainder size
            if (remainder >= 0L) {
                if (info2.getSize() > remainder) {
                    Trace.T("no space " + messageImagetext.getMessageId());
                    return 1;
                }
            }
            Trace.T("inert " + messageImagetext.getMessageId());
            FavoriteMsgDAO.insert(mCr, info2, selfId);
            RCSAppContext.getInstance().getAidlManager().syncFavoriteMsg();
        } else if (info.status == 3) {
            FavoriteMsgDAO.updateStatus(mCr, msgId, 2);
            RCSAppContext.getInstance().getAidlManager().syncFavoriteMsg();
        } else if (info.status == 2 || info.status == 1) {
            result = 2;
        }
        return result;
    }

    /**
     * collectTopicVideo:收藏商友圈中视频消息.
     */

    public int collectTopicVideo(SocialTopicInfo message, ImageInfo info) {
        // Type 5 message from a topic's file info; the file name is the last path segment of the
        // file path, and the id is derived as in collectTopicAudio.
        MessageMultiple msg = (MessageMultiple)MessageFactory.createMessage(5);
        
        msg.setMessageId(buildMd5ID(new StringBuffer().append(info.filePath).append(message.userId)
                .toString()));
        msg.setThumbPath(info.thumbPath);
        msg.setThumbId(info.thumbId);
        msg.setThumbFileSize(info.thumbSize);

        msg.setThumbStatus(info.thumbStatus);

        File file = new File(info.filePath);

        msg.setFilePath(info.filePath);
        msg.setFileName(file.getName());
        msg.setFileId(info.fileId);
        msg.setFileSize(info.fileSize);
        msg.setFileStatus(info.fileStatus);

        msg.setFrom(message.userId);
        msg.setDirection(1);
        msg.setDatetime(message.dateTime);
        return CollectMultipleMsg(msg);
    }

    /**
     * Converts a forward message into a type 14 image-text message with one entry and stores it as
     * a favorite under the forward's own message id. collectType 2 marks it as an image; the
     * remark is stored with it.
     */
    public int collectTwo(final int collectType, final String remarkString, MessageForward message) {
        int result = 0;
        MessageImageText messageImagetext = new MessageImageText();
        messageImagetext.setMessageId(message.getMessageId());
        messageImagetext.setType(14);
        messageImagetext.setFrom(message.getFrom());
        messageImagetext.setTo(message.getTo());
        messageImagetext.setDatetime(message.getDateTime());
        messageImagetext.setMobiles(message.getMobiles());
        messageImagetext.setUserIds(message.getUserIds());
        messageImagetext.setDirection(message.getDirection());
        ArrayList<ImageTextEntity> list = new ArrayList<ImageTextEntity>();
        ImageTextEntity entity = new ImageTextEntity();
        entity.setTitle(message.getTitle());
        entity.setImageId(message.getImageId());
        entity.setImageSize(message.getImageSize());
        entity.setDate(message.getDateTime());
        entity.setImagetextType(message.getImagetextType());
        entity.setImagePath(message.getImagePath());
        entity.setThumbStatus(message.getThumbStatus());
        entity.setUrl(message.getUrl());
        entity.setDescription(message.getDescription());
        entity.setMessageId(message.getPublicMessageId());
        list.add(entity);
        messageImagetext.setList(list);
        long selfId = RCSAppContext.getInstance().mAccount.userId;
        FavoriteMsgInfo info = FavoriteMsgDAO.get(mCr, messageImagetext.getMessageId(), selfId);
        if (info == null) {
            FavoriteMsgInfo info2 = FavoriteMsgFactory.getInfo((collectType == 2),
                    remarkString, messageImagetext, 2);
            long remainder = RCSAppContext.getInstance().getSettingManager().getUserSetting()
                    .getFavoriteRemain();
            // compare info.size with remainder size
            if (remainder >= 0L) {
                if (info2.getSize() > remainder) {
                    Trace.T("no space " + messageImagetext.getMessageId());
                    return 1;
                }
            }
            Trace.T("inert " + messageImagetext.getMessageId());
            FavoriteMsgDAO.insert(mCr, info2, selfId);
            RCSAppContext.getInstance().getAidlManager().syncFavoriteMsg();
        } else if (info.status == 3) {
            Trace.T("update deleted" + messageImagetext.getMessageId());
            FavoriteMsgDAO.updateStatus(mCr, messageImagetext.getMessageId(), 2);
            RCSAppContext.getInstance().getAidlManager().syncFavoriteMsg();
        } else if (info.status == 2 || info.status == 1) {
            Trace.T("existed " + messageImagetext.getMessageId());
            result = 2;
        }
        return result;
    }

    /**
     * Inserts the draft into the database and then into the cache; no local sequence is assigned
     * here.
     */
    public MessageDraft createDraftMessage(RCSSession session, String content) {
        Trace.T();
        MessageDraft draft = MessageFactory.createMessage(content);
        MessageDAO.insert(mCr, draft, session.getSessionId());
        insertCache(session, draft);
        return draft;
    }

    /**
     * Type 0 with no image id or description.
     */
    public MessageBase createMessage(RCSSession session, String content) {
        Trace.T();
        return createMessage(session, 0, content, null, null);
    }

    /**
     * Records a call as a message. One-to-one sessions (type 0) get a MessageAV of type 22 for
     * video or 21 for voice, with text chosen by the call state; session types 2 and 8 get a type
     * 1 message saying the call ended. The message is stamped with the current time, status 2,
     * read, and the next local sequence, then stored and cached.
     */
    public MessageBase createMessageAV(RCSSession session, boolean isOutgoing, boolean isVideo, final int type,
            String timer, boolean remote) {
        Trace.T();

        MessageBase msgRet = null;
        int msgType;
        if (session.getSessionType() == 0) {
            if (isVideo) {
                msgType = 22;
            } else {
                msgType = 21;
            }

            MessageAV avMsg = new MessageAV();
            msgRet = avMsg;
            avMsg.setTimeLength(timer);
            avMsg.setState(type);

            // Direction 1 is given to outgoing calls here.
            msgRet.setDirection(isOutgoing ? 1 : 0);

            if (RCSAppContext.getInstance().mAccount != null) {
                msgRet.setFrom(RCSAppContext.getInstance().mAccount.userId);
            }
            msgRet.setType(msgType);

            msgRet.setMessageId(CinHelper.getHexUUID());

            // A session without a positive peer id addresses the message to the own account.
            if (session.getPeerId() > 0) {
                msgRet.setTo(session.getPeerId());
            } else {
                if (RCSAppContext.getInstance().mAccount != null) {
                    msgRet.setTo(RCSAppContext.getInstance().mAccount.userId);
                }
            }

            // State 0 shows the duration, 1 a connection failure, 2 picks one of four texts from
            // isOutgoing and remote; any other state leaves the content empty.
            switch (type) {
                case 0:
                    msgRet.setContent("通话时长 " + timer);

                    break;
                case 1:
                    msgRet.setContent("连接失败");
                    break;
                case 2:
                    msgRet.setContent(isOutgoing ?
                            (remote ? "已拒绝" : "对方已取消")
                            : (remote ? "已取消" : "对方已拒绝"));
                    break;
                default:
                    break;
            }
        } else if (session.getSessionType() == 2) {
            msgType = 1;
            msgRet = MessageFactory
                    .createMessage(msgType, CinHelper.getHexUUID());
            if (!isVideo) {
                msgRet.setContent("语音通话已结束");
            } else {
                msgRet.setContent("视频通话已结束");
            }
        } else if (session.getSessionType() == 8) {
            msgType = 1;
            msgRet = MessageFactory
                    .createMessage(msgType, CinHelper.getHexUUID());
            if (!isVideo) {
                msgRet.setContent("语音通话已结束");
            } else {
                msgRet.setContent("视频通话已结束");
            }
        }

        // Both the local and the server time are set to now because no server time exists yet.
        msgRet.setLocalDatetime(System.currentTimeMillis());
        msgRet.setDatetime(System.currentTimeMillis());

        msgRet.setMsgStatus(2);
        msgRet.setRead(true);
        msgRet.setLocalSequence(getNextLocalSequence(session));
        MessageDAO.insert(mCr, msgRet, session.getSessionId());
        insertCache(session, msgRet);
        return msgRet;
    }

    /**
     * Builds and stores a type 56 shared-link message with status 5. One fresh UUID serves as
     * file, image and thumbnail id. The thumbnail size is shareSize cast to int, which wraps for
     * sizes above Integer.MAX_VALUE. Sessions of type 1, which getNextLocalSequence counts under
     * "_multiple", are stored but not cached.
     */
    public MessageMultiple createMessageOutLink(RCSSession session, String shareId, byte mmsgDirection, String title, long shareSize,
            String shareUrl, String fileType, String desc, String msgType, String from,
            String imagepath) {
        MessageMultiple shareMessage = (MessageMultiple)MessageFactory.createMessage(56);
        shareMessage.setFrom(RCSAppContext.getInstance().mAccount.userId);
        if (session.getPeerId() > 0) {
            shareMessage.setTo(session.getPeerId());
        } else {
            shareMessage.setTo(RCSAppContext.getInstance().mAccount.userId);
        }
        shareMessage.setShareType(mmsgDirection);
        shareMessage.setMessageId(shareId);
        shareMessage.setMsgStatus(5);
        shareMessage.setLocalSequence(getNextLocalSequence(session));
        shareMessage.setTitle(title);
        shareMessage.setSize(shareSize);
        shareMessage.setShareFrom(from);
        shareMessage.setThumbFileSize((int)shareSize);
        shareMessage.setUrl(shareUrl);
        shareMessage.setFileId(CinHelper.getHexUUID());
        shareMessage.setImageId(shareMessage.getFileId());
        shareMessage.setThumbId(shareMessage.getFileId());
        if (!TextUtils.isEmpty(imagepath)) {
            shareMessage.setThumbPath(imagepath);
        }
        shareMessage.setFileType(fileType);
        if (!TextUtils.isEmpty(desc)) {
            shareMessage.setShareContent(desc);
        }
        MessageDAO.insert(mCr, shareMessage, session.getSessionId());
        if (session.getSessionType() != 1) {
            insertCache(session, shareMessage);
        }
        return shareMessage;
    }

    /**
     * Same as the main createMessage but also records the ids of mentioned users.
     */
    public MessageBase createMessageWithAt(RCSSession session, int type, String content, String atUserIds) {
        Trace.T();
        MessageBase msgRet = MessageFactory.caeateMessage(type, null, null);
        if (RCSAppContext.getInstance().mAccount != null) {
            msgRet.setFrom(RCSAppContext.getInstance().mAccount.userId);
        }
        if (session.getPeerId() > 0) {
            msgRet.setTo(session.getPeerId());
        } else {
            if (RCSAppContext.getInstance().mAccount != null) {
                msgRet.setTo(RCSAppContext.getInstance().mAccount.userId);
            }
        }

        msgRet.setMsgStatus(5);
        msgRet.setContent(content);
        msgRet.setAtUserIds(atUserIds);
        msgRet.setLocalSequence(getNextLocalSequence(session));
        MessageDAO.insert(mCr, msgRet, session.getSessionId());
        insertCache(session, msgRet);
        return msgRet;
    }

    /**
     * Unlike createMessage, the sequence is set equal to the local sequence before storing.
     */
    public MessageBase createPublicMessage(RCSSession session, int type, String content,
            String extra1, String extra2) {
        Trace.T();
        MessageBase msgRet = MessageFactory.caeateMessage(type, extra1, extra2);
        if (RCSAppContext.getInstance().mAccount != null) {
            msgRet.setFrom(RCSAppContext.getInstance().mAccount.userId);
        }

        if (session.getPeerId() > 0) {
            msgRet.setTo(session.getPeerId());
        } else {
            if (RCSAppContext.getInstance().mAccount != null) {
                msgRet.setTo(RCSAppContext.getInstance().mAccount.userId);
            }
        }
        msgRet.setMsgStatus(5);
        msgRet.setContent(content);
        msgRet.setLocalSequence(getNextLocalSequence(session));
        msgRet.setSequence(msgRet.getLocalSequence());
        MessageDAO.insert(mCr, msgRet, session.getSessionId());
        insertCache(session, msgRet);
        return msgRet;
    }

    /**
     * Adds a type 11 placeholder from the peer at the end of the cache when the cache is loaded
     * and its last element is not already type 11. It is never stored in the database; insertCache
     * gives it no time label. Returns true only when a placeholder was added.
     */
    public boolean createTypingMessage(RCSSession session) {
        Trace.T();

        if (mMsgList != null) {
            MessageBase message = null;
            boolean hasTyping = false;
            if (mMsgList.size() > 0) {
                int pos = mMsgList.size() - 1;
                MessageBase last = mMsgList.get(pos);
                if (last.getType() != 11) {
                    hasTyping = false;
                } else {
                    hasTyping = true;
                }
            } else {
                hasTyping = false;
            }
            if (hasTyping == false) {
                {
                    message = MessageFactory.createMessage(11);
                }
                if (message != null) {
                    message.setFrom(session.getPeerId());
                    insertCache(session, message);
                    return true;
                }
            }
        }
        return false;
    }

    public void deleteDraftMessage(String sessionId) {
        Trace.T();

        MessageDAO.deleteDraft(mCr, sessionId);
    }

    /**
     * Messages with direction 0 and status 3 are removed from cache and database here and true is
     * returned. All others only cause a server delete request and false; the cache entry goes away
     * later when NOTIFY_MESSAGE_DELETE_SINGLE arrives with code 1048579.
     */
    public boolean deleteMessage(final int pos, final long seq, final String sessionId) {
        Trace.T();

        MessageBase msg = mMsgList.get(pos);
        if ((msg.getDirection() == 0)
                && (msg.getMsgStatus() == 3)) {
            deleteMessage(msg, sessionId, pos, true);
            return true;
        }
        RCSAppContext.getInstance().getAidlManager()
                .sendCinMessage(MessageHistoryBroker.deleteSingleMessage(seq, msg.getSequence(), pos, sessionId));
        return false;
    }

    /**
     * Removes every cached message whose id is in msgIdList from cache and database, then deletes
     * its files. Always returns true.
     */
    public synchronized boolean deleteMessageJustChangeIsDelete(final List<String> msgIdList, final long seq, final String sessionId ) {

        for (int i = 0; i < mMsgList.size(); i++) {
            String msgIdStr = mMsgList.get(i).getMessageId();

            for (String msgId : msgIdList) {
                if (msgIdStr != null && msgIdStr.equals(msgId)) {
                    MessageBase message = mMsgList.get(i);
                    deleteMessage(message, sessionId, i, true);
                    // 删除消息中的文件
                    deleteFiles(message);
                    // Stepping i back is needed because the removal shifts the next element into
                    // slot i.
                    i--;
                    break;
                }
            }
        }
        return true;
    }

    /**
     * 删除消息
     */
    public void deleteMultipleMessage(final String messageId) {
        // Removes the first cached message with this id, deletes its row under the "_multiple"
        // session id, and makes the new last cached message the current session's last message.
        Trace.T();
        if (mMsgList != null) {
            for (int i = 0; i < mMsgList.size(); i++) {
                if (mMsgList.get(i).getMessageId().equals(messageId)) {
                    mMsgList.remove(i);
                    MessageDAO.delete(mCr, "_multiple", messageId);
                    RCSSession session = RCSAppContext.getInstance().getSessionManager()
                            .getCurrentSession();
                    if (session != null && mMsgList.size() > 0) {
                        session.setLastMessage(mMsgList.get(mMsgList.size() - 1));
                    }
                    break;
                }
            }
        }
    }

    /**
     * When the cache is null, empty or holds a single message, all of the session's messages are
     * reloaded first so the lookup below can find messages that were not cached. Then the first
     * message with the id is removed from cache and database and its files deleted. Always returns
     * true.
     */
    public synchronized boolean deleteOneMessage(final String messageId, final long seq, final String sessionId) {
        if (mMsgList == null || mMsgList.size() == 0 || mMsgList.size() == 1) {
            List<MessageBase> msgList = new ArrayList<MessageBase>();
            msgList = MessageDAO.getAllSessionMessage(mCr, sessionId);
            if (mMsgList != null && mMsgList.size() == 1) {

                Trace.T("dev msglist clear");
                mMsgList.clear();
            } else {
                mMsgList = new ArrayList<MessageBase>();
                Trace.T("dev msglist new");
            }
            if (msgList != null) {
                mMsgList.addAll(msgList);
                Trace.T("dev msglist addall");
            }

        }
        for (int i = 0; i < mMsgList.size(); i++) {
            String msgIdStr = mMsgList.get(i).getMessageId();
            if (msgIdStr != null && msgIdStr.equals(messageId)) {
                MessageBase message = mMsgList.get(i);
                deleteMessage(message, sessionId, i, true);
                // 删除消息中的文件
                deleteFiles(message);
                break;
            }
        }

        return true;
    }

    /**
     * Removes a trailing type 11 placeholder, only when the session is the open one; returns
     * whether one was removed.
     */
    public boolean deleteTypingMessage(RCSSession session) {
        Trace.T();

        if (session == null) {
            return false;
        }
        if (RCSAppContext.getInstance().getSessionManager() != null) {
            RCSSession currentSession = RCSAppContext.getInstance().getSessionManager()
                    .getCurrentSession();
            if ((currentSession != null) && currentSession.getSessionId().equals(session.getSessionId())) {
                if (mMsgList != null && mMsgList.size() > 0) {
                    int pos = mMsgList.size() - 1;
                    MessageBase last = mMsgList.get(pos);
                    if ((last.getType() == 11)) {
                        Trace.T("aaa 44 -->" + mMsgList.size());
                        mMsgList.remove(pos);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public MessageBase findMessage(String sessionId, String messageId) {
        Trace.T();

        return MessageDAO.findMessage(mCr, sessionId, messageId);
    }

    /**
     * Reads the session's draft from the database without touching the cache.
     */
    public MessageBase findSessionDraftManager(String sessionId) {
        Trace.T();

        return MessageDAO.getDraftMessage(mCr, sessionId);
    }

    /**
     * Reads the session's last message from the database without touching the cache.
     */
    public MessageBase findSessionLastManager(String sessionId) {
        Trace.T();

        return MessageDAO.getLastMessage(mCr, sessionId);
    }

    /**
     * Resends a message into a session. Types 0, 8 and 16 copy the text content; types 2, 4, 6, 7
     * and 17 pass the file path and thumbnail path as createMessage's imageId and desc arguments.
     * Any other type, or a null message, returns null.
     */
    public MessageBase forward(RCSSession session, MessageBase msg) {
        Trace.T();
        MessageMultiple msg2;
        if (msg != null) {
            switch (msg.getType()) {
                case 0:
                case 8:
                case 16: {
                    //转发
                    MessageText msg1;
                    msg1 = (MessageText)msg;
                    return createMessage(session, msg.getType(), msg1.getContent(),
                            null, null);
                }
                case 2:
                case 4:
                case 6:
                case 7:
                case 17:

                    //转发
                    msg2 = (MessageMultiple)msg;
                    return createMessage(session, msg2.getType(), msg2.getContent(), msg2.getFilePath(), msg2.getThumbPath());

                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Loads every message of the session into a new cache list and returns that list itself, so
     * callers share it with this manager. maxLocalSequence is read from the database and set to
     * 100 when it is 0.
     */
    public synchronized List<MessageBase> getAllMessages(String sessionId) {
        Trace.T();
        if (mLastSessionId != null && sessionId != null && !mLastSessionId.equalsIgnoreCase(sessionId)) {
            clearMsgList();
        }
        mLastSessionId = sessionId;
        List<MessageBase> messages = new ArrayList<MessageBase>();
        maxLocalSequence = MessageDAO.getMaxLocalSequence(mCr, sessionId);
        if (maxLocalSequence > 0) {        
            long offset = (maxLocalSequence/100 - MessageManager.PAGE_MAX_COUNT) * 100;
            if (offset < 0) {    
                offset = 0;
            }
        }

        messages = MessageDAO.getAllSessionMessage(mCr, sessionId);
        mMsgList = new ArrayList<MessageBase>();
        if (maxLocalSequence == 0) {
            maxLocalSequence = 100;
        }
        if (messages != null) {
            mMsgList.addAll(messages);
        }
        return mMsgList;
    }

    public List<MessageBase> getDateMessage(String sessionId, String date) {
        Trace.T();

        return MessageDAO.getSessionMessageByDate(mCr, sessionId, date);
    }

    /**
     * Gathers up to count messages on each side of the given message using two DAO queries keyed
     * by its id and local sequence, then returns them sorted by local sequence. A null message
     * gives an empty list. The cache is not changed.
     */
    public List<MessageBase> getEarlyLateMessage(MessageBase message, int count, String sessionid) {
        Trace.T();
        List<MessageBase> listEarly = new ArrayList<MessageBase>();
        List<MessageBase> listLately = new ArrayList<MessageBase>();
        List<MessageBase> res = new ArrayList<MessageBase>();

        if (message != null) {
            long lowerLimit = message.getLocalSequence();
            Trace.T("dev aaa first seq:" + message.getLocalSequence() + " lower: "
                    + lowerLimit);
            listEarly = MessageDAO.getSessionLateMessage(mCr, sessionid, message.getMessageId(), count,
                    lowerLimit);
        }

        if (message != null) {
            long lowerLimit = message.getLocalSequence();
            Trace.T("dev aaa first seq1:" + message.getLocalSequence() + " lower: "
                    + lowerLimit);
            listLately = MessageDAO.getSessionMessage(mCr, sessionid, message.getMessageId(), count, lowerLimit);
        }

        for (int i = listEarly.size() - 1; i >= 0; i--) {
            MessageBase early = listEarly.get(i);
            Trace.T("aaa 103 " + early.getLocalSequence());
            Trace.T("dev message :" + early.getContent());
            // Insertion order does not matter here because the list is sorted before returning.
            res.add(0, early);
        }

        for (int i = listLately.size() - 1; i >= 0; i--) {
            MessageBase early = listLately.get(i);
            Trace.T("aaa 103 " + early.getLocalSequence());
            Trace.T("dev message1 :" + early.getContent());
            res.add(0, early);
        }
        sortMessageBySequence(res);
        return res;
    }

    /**
     * Sorts the given list in place, prepends up to PAGE_MAX_COUNT messages from a DAO query keyed
     * by the first message's id and local sequence, sorts the result, and makes it the new cache.
     * An empty input skips the query and caches a sorted copy. Type 57 messages get their bill
     * content parsed, as receivedMessage does for new ones.
     */
    public List<MessageBase> getEarlyMessage(List<MessageBase> messages, String sessionId) {
        Trace.T();
        messages = sortMessageBySequence(messages);
        List<MessageBase> earlyMessages = new ArrayList<MessageBase>();
        List<MessageBase> tempMessageList = new ArrayList<MessageBase>();
        tempMessageList.addAll(messages);
        // Builds the sequence list only for the trace line.
        String temp = new String();
        for (MessageBase msg : tempMessageList) {

            temp = temp + " " + msg.getLocalSequence();
        }
        Trace.T("aaa cur sequence " + temp);
        RCSSession tmpSession = null;
        if (RCSAppContext.getInstance().getSessionManager() != null) {
            tmpSession = RCSAppContext.getInstance().getSessionManager().getCurrentSession();
        }

        MessageBase first = null;
        if (tempMessageList.size() > 0) {
            first = tempMessageList.get(0);
        }
        
        if (first != null) {
            long lowerLimit = first.getLocalSequence();
            Trace.T("aaa first seq:" + first.getLocalSequence() + " lower: "
                    + lowerLimit);
            earlyMessages = MessageDAO.getSessionMessage(mCr, sessionId, first.getMessageId(),
                    PAGE_MAX_COUNT, lowerLimit);
        }

        for (int i = earlyMessages.size() - 1; i >= 0; i--) {
            MessageBase early = earlyMessages.get(i);
            Trace.T("aaa 103 " + early.getLocalSequence()); 
            
            tempMessageList.add(0, early);
        }
        
        sortMessageBySequence(tempMessageList);
        
        synchronized (this) {
            mMsgList = tempMessageList;
        }
        final List<MessageBase> tmpMsgList = new ArrayList<MessageBase>();
        tmpMsgList.addAll(mMsgList);
        for (MessageBase msg : tmpMsgList) {
            // 历史消息转化账务消息
            if (msg.getType() == 57) {
                MessageBillNotify billNotifyMsg = (MessageBillNotify)msg;
                billNotifyMsg.setBillNotify(BillNotifyParser.parse(billNotifyMsg.getContent()));
            }
        }
        return tempMessageList;
    }

    public List<MessageBase> getFileMessage(String sessionId) {
        Trace.T();

        return MessageDAO.getSessionFileMessage(mCr, sessionId);
    }

    /**
     * Example: index 1 gives 22; index 5 or -1 gives 16.
     */
    public int getFontSize(int index) {
        Trace.T();

        if ((index >= 0) && (index < mFontSizeArray.length)) {
            return mFontSizeArray[index];
        }
        return mFontSizeArray[0];
    }

    public List<MessageBase> getImageMessage(String sessionId) {
        Trace.T();

        return MessageDAO.getSessionImageMessage(mCr, sessionId);
    }

    public int getMessageCount(String sessionId) {
        int cnt = MessageDAO.getMessageCount(mCr, sessionId);
        Trace.T(cnt);
        return cnt;
    }

    /**
     * Loads one page ending at the highest local sequence only when the cache is null or empty;
     * otherwise the existing cache is returned unchanged. A session change empties the cache
     * first, which forces the reload.
     */
    public List<MessageBase> getMessages(String sessionId) {
        Trace.T();
        if (mLastSessionId != null && sessionId != null && !mLastSessionId.equalsIgnoreCase(sessionId)) {
            clearMsgList();
        }
        mLastSessionId = sessionId;
        List<MessageBase> messages = new ArrayList<MessageBase>();
        if ((mMsgList == null) || (mMsgList.size() == 0)) {
            maxLocalSequence = MessageDAO.getMaxLocalSequence(mCr, sessionId);
            messages = MessageDAO.getSessionMessage(mCr, sessionId, null, PAGE_MAX_COUNT, maxLocalSequence);
            mMsgList = new ArrayList<MessageBase>();
        }
        if (maxLocalSequence == 0) {
            maxLocalSequence = 100;
        }
        if (messages != null) {
            mMsgList.addAll(messages);
        }
        return mMsgList;
    }

    /**
     * Always reloads: setting mMsgList to null makes the branch below run. It fetches limitcount
     * messages from the database into a new cache list.
     */
    public synchronized List<MessageBase> getMessagesLimitcount(String sessionId, int limitcount) {
        Trace.T();
        if (mLastSessionId != null && sessionId != null && !mLastSessionId.equalsIgnoreCase(sessionId)) {
            clearMsgList();
        }
        mLastSessionId = sessionId;
        mMsgList = null;
        List<MessageBase> messages = new ArrayList<MessageBase>();
        if ((mMsgList == null) || (mMsgList.size() == 0)) {
            maxLocalSequence = MessageDAO.getMaxLocalSequence(mCr, sessionId);
            if (maxLocalSequence > 0) {        
                long offset = (maxLocalSequence/100 - PAGE_MAX_COUNT) * 100;
                if (offset < 0) {    
                    offset = 0;
                }
            }
            messages = MessageDAO.getSessionMessageByCount(mCr, sessionId, limitcount);
            mMsgList = new ArrayList<MessageBase>();
        }
        if (maxLocalSequence == 0) {
            maxLocalSequence = 100;
        }
        if (messages != null) {
            mMsgList.addAll(messages);
        }
        return mMsgList;
    }
    
    /**
     * Prepends the "_multiple" messages read from fromIndex - 100 and announces completion. The
     * broadcast is sent on the calling thread, not posted to the main handler.
     */
    public synchronized void getMultipleEarlyMessage(long fromIndex) {
        Trace.T();

        List<MessageBase> messages = new ArrayList<MessageBase>();
        messages = MessageDAO.getMultipleMessage(mCr, fromIndex - 100);
        if (messages.size() > 0) {
            mMsgList.addAll(0, messages);
        }
        RCSAppContext.getInstance().getBroadcast()
                        .sendAction("NOTIFY_CHAT_MESSAGE_MULTIPLE_LOAD_COMPLETE", 1048581);
    }

    /**
     * Loads only when the cache is null or empty. fromIndex 0 starts at the highest local sequence
     * of the "_multiple" session when that session exists, keeping the previous maxLocalSequence
     * otherwise; any other value starts at fromIndex - 100, for example 500 gives 400.
     */
    public synchronized List<MessageBase> getMultipleMessage(long fromIndex) {
        Trace.T();

        if ((mMsgList == null) || (mMsgList.size() == 0)) {
            if (fromIndex == 0) {
                RCSSession multiSession = null;
                if (RCSAppContext.getInstance().getSessionManager() != null) {
                    multiSession = RCSAppContext.getInstance().getSessionManager().findSessionBySessionId("_multiple");
                }
                if (multiSession != null) {
                    maxLocalSequence = MessageDAO.getMaxLocalSequence(mCr, "_multiple");
                }
            } else {
                maxLocalSequence = fromIndex - 100;
            }
            mMsgList = MessageDAO.getMultipleMessage(mCr, maxLocalSequence);
            Trace.T("aaa 40 -->" + mMsgList.size());
        }

        return mMsgList;
    }

    /*
     * 获取当前会话下一条消息本地索引
     */
    public long getNextLocalSequence(RCSSession session) {
        // Next local sequence is the database maximum plus one; session type 1 counts under the
        // "_multiple" key. Example: maximum 57 gives 58, and an empty session gives 1, which is
        // only traced. Every create method stores its message right after calling this, so the
        // next call sees the raised maximum; two calls without an insert between them would return
        // the same value. The result is also kept in maxLocalSequence.
        long curseq;
        if (session.getSessionType() == 1) {
            //最大序列号+1
            curseq = MessageDAO.getMaxLocalSequence(mCr, "_multiple") + 1;
            if (curseq <= 1) {
                Trace.T("aaa invalid sequence");
            }
            if (curseq == 0) {
                curseq = 100;
            }
            Trace.T(curseq + " multi ");
        } else {
            //最大序列号+1
            curseq = MessageDAO.getMaxLocalSequence(mCr, session.getSessionId()) + 1;
            if (curseq <= 1) {
                Trace.T("aaa invalid sequence");
            }

            if (curseq == 0) {
                curseq = 100;
            }
            Trace.T(curseq);
        }
        maxLocalSequence = curseq;
        return curseq;
    }

    public List<MessageBase> getPersonMessage(String sessionId, String toUserId) {
        Trace.T();
        return MessageDAO.getPersonSessionMessage(mCr, sessionId, toUserId);
    }

    public int getSessionUnreadCount(String sessionId) {
        Trace.T();

        return MessageDAO.getUnreadMessageCount(mCr, sessionId);
    }

    public int getUnArrivedCount(String sessionId) {
        Trace.T();

        return MessageDAO.getUnArrivedCount(mCr, sessionId);
    }

    /**
     * Checks whether a message's files are ready to forward or share: returns 0 when they are,
     * otherwise 5 when isforward is 1 and 6 when it is 0. Type 6 checks the emoticon through
     * EmoticonManager; a MessageMultiple checks thumbnail, file (both skipped for type 9) and
     * original; a MessageImages checks every image; a MessageForward is always ready. Other
     * isforward values fall through the checks and end with 0.
     */
    public int handleForwardOrShareMessage(MessageBase msg, int isforward) {
        boolean updateEmotionStatus = true;
        if ((msg.getType() == 6)) {
            EmoticonBean emoticon = RCSAppContext.getInstance().getEmoticonManager()
                    .getEmoticonBean(((MessageMultiple)msg).getFileId());
            if (emoticon != null) {
                // 普通表情
                if (emoticon.isFileReady()) {
                    updateEmotionStatus = false;
                }
            }
            if (updateEmotionStatus) {
                if (isforward == 1) {
                    // 表示消息是转发出去的
                    return 5;
                } else if (isforward == 0) {
                    // 表示消息是分享出去的
                    return 6;
                }
            }
        } else {
            if (msg instanceof MessageMultiple) {
                MessageMultiple msgMul = (MessageMultiple)msg;
                if (msgMul.hasThumb() && !TextUtils.isEmpty(msgMul.getThumbId()) && 
                        (!msgMul.thumbFileExist()) && msg.getType() != 9) {
                    if (isforward == 1) {
                        // 表示消息是转发出去的
                        return 5;
                    } else if (isforward == 0) {
                        // 表示消息可能是分享出去的
                        return 6;
                    }
                }
                if (!msgMul.isFileReady() && msg.getType() != 9) {
                    if (isforward == 1) {
                        // 表示消息是转发出去的
                        return 5;
                    } else if (isforward == 0) {
                        // 表示消息是分享出去的
                        return 6;
                    }
                }
                if (msgMul.hasOriginImage() && !msgMul.isOriginReady()) {
                    if (isforward == 1) {
                        // 表示消息是转发出去的
                        return 5;
                    } else if (isforward == 0) {
                        // 表示消息可能是分享出去的
                        return 6;
                    }
                }
            } else if (msg instanceof MessageImages) {
                MessageImages msgImage = (MessageImages)msg;
                for (ClientImageInfo info : msgImage.getImgInfos()) {
                    if (!info.isThumbReady() || !info.isFileReady()) {
                        if (isforward == 1) {
                            return 5;
                        } else if (isforward == 0) {
                            return 6;
                        }
                        
                    }
                    //每一个图片消息的原图单独处理
                    if (info.isOrigin() && !info.isOriginReady()) {
                        if (isforward == 1) {
                            return 5;
                        } else if (isforward == 0) {
                            return 6;
                        }
                        
                    }

                }
            } else if (msg instanceof MessageForward) {
            }
        }

        return 0;
    }

    /*
     * 判断当前会话历史消息是否存在
     */
    public boolean historyExist(long userId, RCSSession curSession) {
        // Returns true when there is nothing to fetch (null session or id) or the session already
        // has local messages. Otherwise it asks the server for up to 20 offline messages of userId
        // and returns false.
        Trace.T();
        if ((curSession == null) || (curSession.getSessionId() == null)) {
            Trace.T("aaa error sessionid");
            return true;
        }
        long maxseq = MessageDAO.getMaxLocalSequence(mCr, curSession.getSessionId());
        if (maxseq > 0) {
            Trace.T("aaa curseq  " + maxseq);
            return true;
        } else {
            RCSAppContext.getInstance().getAidlManager()
                    .sendCinMessageWithFrom(MessageHistoryBroker.getOfflineMsg(true, userId, -1L, 20));
            return false;
        }
    }

    /**
     * Adds a message to the cache of the open session; nothing happens when the session is not the
     * current one or the cache is not loaded. It sets the time label, marks the message read, and
     * appends it, keeping any trailing typing placeholder last. The database is not written here;
     * callers store the message themselves.
     */
    public synchronized void insertCache(RCSSession session, MessageBase message) {
        RCSSession tmpCurSession = RCSAppContext.getInstance().getSessionManager().getCurrentSession();
        // A current session whose id is null does not cancel the insert.
        if (((tmpCurSession == null) || (session == null)) || (tmpCurSession.getSessionId() != null && tmpCurSession.getSessionId().equals(session.getSessionId()) == false)) {
            Trace.T("cancel for wrong session");
        } else {
            Trace.T();

            if (mMsgList != null) {

                if (message.getType() == 11) {
                    message.setShowTime(false);

                } else {
                    // The message shows the time when there is no anchor or it is more than 60000
                    // ms after, or earlier than, the anchor, and then becomes the anchor;
                    // otherwise its label stays as it was.
                    MessageBase lastShowTimeMsg = session.getLastShowTimeMessage();
                    if (lastShowTimeMsg == null) {
                        message.setShowTime(true);
                        session.setLastShowTimeMessage(message);
                    } else {

                        long timePeriod = message.getDateTime()
                                - lastShowTimeMsg.getDateTime();

                        if (timePeriod > 60000L || timePeriod < 0) {
                            message.setShowTime(true);
                            session.setLastShowTimeMessage(message);
                        }
                    }

                }

                // Messages shown in the open chat are marked read on the object; the database flag
                // is set elsewhere.
                message.setRead(true);

                if (mMsgList.size() > 0) {
                    int pos = mMsgList.size() - 1;
                    MessageBase last = mMsgList.get(pos);

                    // Direction 1 drops the trailing placeholder and any cached copy with the same
                    // id before appending, so a repeated delivery appears once.
                    if (message.getDirection() == 1) {
                        if (last.getType() == 11) {
                            Trace.T("aaa 47 -->" + mMsgList.size());
                            mMsgList.remove(pos);
                        }
                        List<MessageBase> tmpMsgList = new ArrayList<MessageBase>();
                        tmpMsgList.addAll(mMsgList);
                        for (MessageBase messageTmp : tmpMsgList) {
                            if ((messageTmp.getMessageId() != null)
                                    && messageTmp.getMessageId().equals(message.getMessageId())) {
                                Trace.T("remove dup msg " + messageTmp.getMessageId());
                                mMsgList.remove(messageTmp);
                                break;
                            }
                        }

                        Trace.T("aaaa 6 -->" + mMsgList.size());
                        mMsgList.add(message);
                    } else {
                        // need to refresh the typing msg to buttom
                        if (last.getType() == 11) {
                            mMsgList.remove(pos);
                            mMsgList.add(message);
                            mMsgList.add(last);
                            Trace.T("aaaa 7 -->" + mMsgList.size());
                        } else {
                            mMsgList.add(message);
                            Trace.T("aaaa 8 -->" + mMsgList.size());
                        }
                    }
                } else {
                    mMsgList.add(message);
                    Trace.T("aaaa 9 -->" + mMsgList.size());
                }

            }
        }
    }

    /**
     * 公共账号，按照sequence来排序插入消息到列表中
     */
    public synchronized void insertCachePublic(RCSSession session, MessageBase message) {
        // Session type 6 is ordered by local sequence through resetLocalSequence; all other
        // session types use insertCache.
        if (session.getSessionType() != 6) {
            insertCache(session, message);
        } else {
            RCSSession tmpCurSession = RCSAppContext.getInstance().getSessionManager().getCurrentSession();
            if (((tmpCurSession == null) || (session == null)) || (tmpCurSession.getSessionId() != null && tmpCurSession.getSessionId().equals(session.getSessionId()) == false)) {
                Trace.T("cancel for wrong session");
            } else {
                Trace.T();

                if (mMsgList != null) {

                    if (message.getType() == 11) {
                        message.setShowTime(false);

                    } else {
                        MessageBase lastShowTimeMsg = session.getLastShowTimeMessage();

                        // A message older than the last cached one leaves the time anchor alone,
                        // so a late arrival does not move the label.
                        if (mMsgList.size() > 0
                               && message.getLocalSequence() < mMsgList.get(mMsgList.size() - 1).getLocalSequence()) {
                        } else {
                            if (lastShowTimeMsg == null) {
                                message.setShowTime(true);
                                session.setLastShowTimeMessage(message);
                            } else {
                                long timePeriod = message.getDateTime()
                                        - lastShowTimeMsg.getDateTime();
                                if (timePeriod > 60000L || timePeriod < 0) {
                                    message.setShowTime(true);
                                    session.setLastShowTimeMessage(message);
                                }
                            }
                        }
                    }

                    message.setRead(true);

                    if (mMsgList.size() > 0) {
                        int pos = mMsgList.size() - 1;
                        MessageBase last = mMsgList.get(pos);

                        if (message.getDirection() == 1) {
                            if (last.getType() == 11) {
                                Trace.T("aaa 47 -->" + mMsgList.size());
                                mMsgList.remove(pos);
                            }
                            List<MessageBase> tmpMsgList = new ArrayList<MessageBase>();
                            tmpMsgList.addAll(mMsgList);
                            for (MessageBase messageTmp : tmpMsgList) {
                                if ((messageTmp.getMessageId() != null)
                                        && messageTmp.getMessageId().equals(message.getMessageId())) {
                                    Trace.T("remove dup msg " + messageTmp.getMessageId());
                                    mMsgList.remove(messageTmp);
                                    break;
                                }
                            }

                            Trace.T("aaaa 6 -->" + mMsgList.size());
                            // Inserted in local sequence order instead of appended.
                            resetLocalSequence(message);
                        } else {
                            // need to refresh the typing msg to buttom
                            if (last.getType() == 11) {
                                mMsgList.remove(pos);
                                resetLocalSequence(message);
                                mMsgList.add(last);
                                Trace.T("aaaa 7 -->" + mMsgList.size());
                            } else {
                                resetLocalSequence(message);
                                Trace.T("aaaa 8 -->" + mMsgList.size());
                            }
                        }
                    } else {
                        mMsgList.add(message);
                        Trace.T("aaaa 9 -->" + mMsgList.size());
                    }

                }
            }
        }
    }

    /**
     * Handles a history response for the open session whose peer is user_id; nothing happens if
     * the cache is not loaded. On success, unless code is 1048580 or 1048577, the latest page is
     * read off the main thread and the cache is rebuilt from it, and a read reply is sent unless
     * the SDK uses new-version history. On failure with code 1048579, the page ending at index *
     * 100 is read and merged into the cache.
     */
    protected synchronized void onGetHistoryMsg(String action, int code, final Bundle bundle) {

        long userId = bundle.getLong("user_id");
        if (mMsgList == null) {
            // message list is not initialized, should never update history msg
            return;
        }

        RCSSession session = null;
        if (RCSAppContext.getInstance().getSessionManager() != null) {
            session = RCSAppContext.getInstance().getSessionManager().getCurrentSession();
        }
        if ((session != null) && (session.getPeerId() == userId)) {
            if (bundle.getBoolean("status")) {

                // get history msg request success
                if (code != 1048580
                        && code != 1048577) {
                    // doInBackground runs the database query on a background thread; onPostExecute
                    // then rebuilds the cache on the main thread.
                    AsyncTask<Integer, Integer, List<MessageBase>> task = new AsyncTask<Integer, Integer, List<MessageBase>>() {

                        @Override
                        protected List<MessageBase> doInBackground(Integer... params) {

                            Trace.T();

                            List<MessageBase> msgs = null;
                            if (mMsgList != null) {

                                RCSSession tmpSession = null;
                                if (RCSAppContext.getInstance().getSessionManager() != null) {
                                    tmpSession = RCSAppContext.getInstance().getSessionManager()
                                            .getCurrentSession();
                                }
                                if (tmpSession != null) {
                                    maxLocalSequence = MessageDAO.getMaxLocalSequence(mCr, tmpSession.getSessionId());
                                    msgs = MessageDAO.getSessionMessage(mCr, tmpSession.getSessionId(), null,
                                            PAGE_MAX_COUNT, maxLocalSequence);
                                }
                            }
                            return msgs;
                        }

                        @Override
                        protected void onPostExecute(List<MessageBase> messages) {
                            super.onPostExecute(messages);

                            Trace.T();

                            MessageBase tmpMsg = null;

                            // Status 5 is what the create methods give new messages; the last such
                            // cached message is remembered here and added back after the rebuild.
                            List<MessageBase> tmpMsgList = new ArrayList<MessageBase>();
                            if (mMsgList != null) {
                                tmpMsgList.addAll(mMsgList);
                            }
                            for (MessageBase tMsg : tmpMsgList) {
                                if (tMsg.getMsgStatus() == 5) {
                                    tmpMsg = tMsg;
                                }
                            }

                            if (mMsgList != null) {
                                Trace.T("aaa 61 -->" + mMsgList.size());
                                mMsgList.clear();
                            } else {
                                mMsgList = new ArrayList<MessageBase>();
                            }

                            if (messages != null) {
                                int count = 0;
                                // With more than PAGE_MAX_COUNT rows, the newest rows are taken
                                // until 20 messages of a type other than 1 have been counted; type
                                // 1 rows are kept but not counted, and deleted rows are counted
                                // but not kept. Example: 3 type 1 rows among the newest 23 mean 23
                                // rows are taken.
                                if (messages.size() > PAGE_MAX_COUNT) {
                                    for (int i = messages.size() - 1; i >= 0
                                            && count < PAGE_MAX_COUNT; i--) {
                                        MessageBase msg = messages.get(i);
                                        if (msg.getType() != 1) {
                                            count++;
                                        }
                                        if (!msg.isDelete()) {
                                            Trace.T("aaaa 1 -->" + mMsgList.size());
                                            // Adding at index 0 while walking from the end keeps
                                            // the rows in their original order.
                                            mMsgList.add(0, msg);
                                        }
                                    }

                                } else {
                                    for (int i = messages.size() - 1; i >= 0; i--) {
                                        MessageBase msg = messages.get(i);
                                        if (!msg.isDelete()) {
                                            Trace.T("aaaa 2 -->" + mMsgList.size());
                                            mMsgList.add(0, msg);
                                        }
                                    }
                                }
                            }
                            if (tmpMsg != null) {
                                Trace.T("aaaa 3 -->" + mMsgList.size());
                                mMsgList.add(tmpMsg);
                            }
                            // Sorting places the re-added status 5 message by its local sequence.
                            sortMessageBySequence(mMsgList);
                            Trace.T("send NOTIFY_CHAT_MESSAGE_LIST_REFRESH");

                            RCSAppContext.getInstance().getBroadcast()
                                    .sendAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 1048583);

                        }
                    };
                    task.execute(0);
                }

                if (!SDKProfile.inst().isNewVersionHistoryMsg()) {
                    RCSAppContext.getInstance().getAidlManager()
                            .sendCinMessage(MessageBroker.readReply(RCSAppContext.getInstance().mAccount.userId,
                                    session.getPeerId(), false));
                }
            } else {
                if (code == 1048579) {
                    final long index = bundle.getLong("index");
                    AsyncTask<Integer, Integer, List<MessageBase>> task = new AsyncTask<Integer, Integer, List<MessageBase>>() {

                        @Override
                        protected List<MessageBase> doInBackground(Integer... params) {

                            List<MessageBase> msgs = null;
                            if (mMsgList != null) {

                                RCSSession tmpSession = null;
                                if (RCSAppContext.getInstance().getSessionManager() != null) {
                                    tmpSession = RCSAppContext.getInstance().getSessionManager()
                                            .getCurrentSession();
                                }
                                if (tmpSession != null) {
                                    // Example: index 7 gives 700 as the upper sequence for the
                                    // page query.
                                    maxLocalSequence = index * 100;
                                }
                                if (tmpSession != null) {
                                    msgs = MessageDAO.getSessionMessage(mCr, tmpSession.getSessionId(),
                                            null, PAGE_MAX_COUNT, maxLocalSequence);
                                }
                            }
                            return msgs;
                        }

                        @Override
                        protected void onPostExecute(List<MessageBase> messages) {
                            super.onPostExecute(messages);
                            // Keys are local sequences of messages already cached; put returns
                            // null only for a new key, so rows whose local sequence is already
                            // present, or repeated in the batch, are not added again.
                            HashMap<Long, MessageBase> hashMap = new HashMap<Long, MessageBase>();
                            if (mMsgList != null) {

                                List<MessageBase> tmpMsgList = new ArrayList<MessageBase>();
                                tmpMsgList.addAll(mMsgList);
                                for (MessageBase tmpMsg : tmpMsgList) {
                                    hashMap.put(tmpMsg.getLocalSequence(), tmpMsg);
                                }

                                if (messages != null) {
                                    int count = 0;
                                    if (messages.size() > PAGE_MAX_COUNT) {
                                        for (int i = messages.size() - 1; i >= 0
                                                && count < PAGE_MAX_COUNT; i--) {
                                            MessageBase msg = messages.get(i);
                                            if (msg.getType() != 1) {
                                                count++;
                                            }
                                            if (msg.isDelete()) {
                                                // do nothing
                                            } else if (hashMap.put(msg.getLocalSequence(), msg) == null) {
                                                Trace.T("aaaa 4 -->" + mMsgList.size());
                                                mMsgList.add(0, msg);

                                            }

                                        }

                                    } else {
                                        for (int i = messages.size() - 1; i >= 0; i--) {
                                            MessageBase msg = messages.get(i);
                                            if (msg.isDelete()) {
                                                // do nothing
                                            } else if (hashMap.put(msg.getLocalSequence(), msg) == null) {
                                                Trace.T("aaaa 5 -->" + mMsgList.size());
                                                mMsgList.add(0, msg);

                                            }
                                        }
                                    }
                                }

                                Trace.T("aaa 22 -->" + mMsgList.size());
                                sortMessageBySequence(mMsgList);
                            }
                            RCSAppContext.getInstance().getBroadcast()
                                    .sendAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 1048583);
                        }

                    };
                    task.execute(0);
                }

            }
        }
    }

    @Override
    public void onReceive(final String action, final int code, final Bundle bundle) {

        // Every broadcast is handled on a new thread so database work does not block the caller;
        // the handlers lock this instance, but the order in which two broadcasts are processed is
        // not fixed.
        Trace.T(action + " " + code + " " + (bundle == null ? "" : bundle.toString()));
        Thread tmpThread = new Thread() {

            @Override
            public void run() {
                final String sessionId = bundle.getString("session_id");
                final String messageId = bundle.getString("message_id");

                if ("message_received".equals(action)) {
                    // status true means the user is not to be notified.
                    boolean inform = !bundle.getBoolean("status");
                    // KEY 16 or 35 is passed as the event type; everything else becomes 0, which
                    // receivedMessage ignores.
                    if ((bundle.getInt("KEY") == 16) || (bundle.getInt("KEY") == 35))
                        receivedMessage(code, sessionId, messageId, inform, bundle.getInt("KEY"));
                    else
                        receivedMessage(code, sessionId, messageId, inform, 0);
                } else if ("notify_thumb_receive".equals(action)) {
                    onThumbReceive(action, code, bundle);
                } else if ("message_status_changed".equals(action)) {
                    int status = bundle.getInt("status");
                    long dateTime = bundle.getLong("datetime");
                    boolean isSend = bundle.getBoolean("DIRECTION");

                    // Status 2 runs the time-based delivery sweep; all other statuses go to
                    // updateMessageStatus with the message id.
                    if (2 == status) {
                        messageArrived(sessionId, dateTime);
                    } else {
                        updateMessageStatus(sessionId, messageId, dateTime, status, isSend);
                    }
                } else if ("message_trans_process".equals(action)) {
                    // "index" carries the progress and "POSITION" the size or image position.
                    int progress = bundle.getInt("index");
                    int size = bundle.getInt("POSITION");
                    boolean isSend = bundle.getBoolean("DIRECTION");

                    updateMessageProgress(sessionId, messageId, progress, size, isSend);

                } else if ("NOTIFY_GET_HISTORY_MSG".equals(action)) {
                    onGetHistoryMsg(action, code, bundle);
                } else if ("NOTIFY_MESSAGE_STATUS_SYNC".equals(action)) {
                    // A status sync only refreshes the open chat's list; no message changes here.
                    RCSSession curentSession = null;
                    if (RCSAppContext.getInstance().getSessionManager() != null) {
                        curentSession = RCSAppContext.getInstance().getSessionManager()
                                .getCurrentSession();
                    }
                    if (curentSession != null && curentSession.getSessionId().equals(sessionId)) {
                        Trace.T("send NOTIFY_CHAT_MESSAGE_LIST_REFRESH");
                        RCSAppContext.getInstance().mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                RCSAppContext
                                .getInstance()
                                .getBroadcast()
                                .sendAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 1048581);
                            }
                        });

                    }

                } else if ("NOTIFY_SESSION_CLEAR_MSG".equals(action)) {

                    // The current session's last message is refreshed first, whatever session the
                    // broadcast names; the cache is only emptied when the named session is the
                    // open one.
                    RCSSession curentSession = null;
                    if (RCSAppContext.getInstance().getSessionManager() != null) {
                        curentSession = RCSAppContext.getInstance().getSessionManager()
                                .getCurrentSession();
                    }
                    if ((RCSAppContext.getInstance().getSessionManager() != null)
                            && (curentSession != null)) {
                        RCSAppContext.getInstance().getSessionManager()
                                .updateSessionLastMessage(curentSession.getSessionId());
                    }
                    synchronized (MessageManager.this) {
                        if ((curentSession != null)
                                && curentSession.getSessionId().equals(sessionId)) {
                            if (mMsgList != null) {
                                Trace.T("aaa 72 -->" + mMsgList.size());
                                mMsgList.clear();
                                Trace.T("send NOTIFY_CHAT_MESSAGE_LIST_REFRESH");

                                RCSAppContext.getInstance().mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        RCSAppContext
                                        .getInstance()
                                        .getBroadcast()
                                        .sendAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 1048581);
                                    }
                                });
                            }
                        }
                    }
                } else if ("NOTIFY_MESSAGE_GET_UNARRIVED".equals(action)) {
                    RCSSession curentSession = null;
                    if (RCSAppContext.getInstance().getSessionManager() != null) {
                        curentSession = RCSAppContext.getInstance().getSessionManager()
                                .getCurrentSession();
                    }
                    synchronized (MessageManager.this) {
                        if ((curentSession != null)
                                && curentSession.getSessionId().equals(sessionId)) {
                            if (mMsgList != null) {
                                // "index" lists the sequences still not delivered. Every cached
                                // message with direction 0 and status 1 whose sequence is missing
                                // from it becomes status 2. Example: list [5, 7] changes a status
                                // 1 message with sequence 6 but not one with 7.
                                ArrayList<Long> seqs = (ArrayList<Long>)bundle
                                        .getSerializable("index");
                                HashMap<Long, Integer> maps = new HashMap<Long, Integer>();

                                for (Long curseq : seqs) {
                                    maps.put(curseq, 0);
                                }
                                MessageBase tmpMsg = null;
                                for (int i = 0; i < mMsgList.size(); i++) {
                                    tmpMsg = mMsgList.get(i);
                                    if ((tmpMsg != null) && tmpMsg.getDirection() == 0) {
                                        if (tmpMsg.getMsgStatus() == 1
                                                && !maps.containsKey(tmpMsg.getSequence())) {
                                            tmpMsg.setMsgStatus(2);
                                        }
                                    }
                                }
                                RCSAppContext.getInstance().mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        RCSAppContext
                                        .getInstance()
                                        .getBroadcast()
                                        .sendAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 1048581);
                                    }
                                });

                            }
                        }

                    }
                } else if ("NOTIFY_MESSAGE_DELETE_SINGLE".equals(action)) {
                    if (code == 1048579) {
                        RCSSession curentSession = null;
                        if (RCSAppContext.getInstance().getSessionManager() != null) {
                            curentSession = RCSAppContext.getInstance().getSessionManager()
                                    .getCurrentSession();
                        }

                        synchronized (MessageManager.this) {
                            if ((curentSession != null)
                                    && curentSession.getSessionId().equals(sessionId)) {
                                if (mMsgList != null) {

                                    // "KEY" holds the server sequence; the first cached message
                                    // with it is removed from the cache only, since the server
                                    // already deleted it, and the session's last message is
                                    // refreshed.
                                    long seq = bundle.getLong("KEY");
                                    for (int i = 0; i < mMsgList.size(); i++) {
                                        if (mMsgList.get(i).getSequence() == seq) {
                                            MessageBase message = mMsgList.get(i);
                                            deleteMessage(message, sessionId, i, false);
                                            RCSAppContext.getInstance().mHandler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    RCSAppContext
                                                    .getInstance()
                                                    .getBroadcast()
                                                    .sendAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 1048577);
                                                }
                                            });

                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if ("NOTIFY_ORGANIZE_NOTIFICATION_CHANGE".equals(action)) {
                    // Code 1048577 updates an organize notification: in the open, loaded session
                    // the matching message gets the accept state from "status", is written to the
                    // database and the bundle is passed on as NOTIFY_JOINED_NOTIFY. With no open
                    // session or no cache, the bundle is still passed on when the session exists;
                    // if another session is open with a cache, nothing happens.
                    if (code == 1048577) {
                        RCSSession curentSession = null;
                        if (RCSAppContext.getInstance().getSessionManager() != null) {
                            curentSession = RCSAppContext.getInstance().getSessionManager()
                                    .getCurrentSession();
                        }

                        synchronized (MessageManager.this) {

                            if ((curentSession != null) && curentSession.getSessionId().equals(sessionId)
                                    && (mMsgList != null)) {
                                for (int i = 0; i < mMsgList.size(); i++) {
                                    MessageBase message = mMsgList.get(i);
                                    if (messageId.equals(message.getMessageId())) {

                                        byte status = bundle.getByte("status");
                                        ((MessageOrganizeNotify) message).setmAcceptState(status);
                                        updateMessage(message, sessionId);
                                        RCSAppContext.getInstance().mHandler.post(new Runnable() {

                                            @Override
                                            public void run() {
                                                RCSAppContext
                                                        .getInstance()
                                                        .getBroadcast()
                                                        .sendActionWithBundle("NOTIFY_JOINED_NOTIFY",
                                                                1048577,
                                                                bundle);
                                            }
                                        });

                                        break;
                                    }
                                }
                            } else if ((curentSession == null) || (mMsgList == null)) {
                                RCSSession session = RCSAppContext
                                        .getInstance().getSessionManager().findSessionBySessionId(sessionId);
                                if (session != null && session.getSessionId().equals(sessionId)) {
                                    RCSAppContext.getInstance().mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            RCSAppContext
                                                    .getInstance()
                                                    .getBroadcast()
                                                    .sendActionWithBundle("NOTIFY_JOINED_NOTIFY",
                                                            1048577,
                                                            bundle);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }

            }
        };
        tmpThread.start();
    }

    @Override
    public void onRegisterReceiver() {
        Trace.T();
        // The flag in the base class keeps the receiver from being registered twice.
        if (!isRegisterReceiver()) {
            registerReceiver();
            setRegisterReceiver(true);
        }
    }

    /**
     * Puts a downloaded thumbnail path into the cached message: type 2 sets the message thumbnail,
     * 10 and 58 the image at "POSITION", 15 the forward image, 14 the image-text entry at
     * "POSITION". Type 16 changes nothing but still triggers the refresh; any other type stops
     * without one.
     */
    protected synchronized void onThumbReceive(String action, int code, Bundle bundle) {
        String sessionId = bundle.getString("session_id");
        RCSSession curentSession = RCSAppContext.getInstance().getSessionManager().getCurrentSession();
        if ((curentSession == null) || (curentSession.getSessionId().equals(sessionId) == false)) {
            return;
        }
        if (mMsgList == null) {
            Trace.T("error for mMsgList == null");
        }
        if ((curentSession != null) && curentSession.getSessionId().equals(sessionId)) {
            if (mMsgList == null) {
                // message list is not initialized
                return;
            }

            String messageId = bundle.getString("message_id");
            String path = bundle.getString("path");
            boolean change = false;

            List<MessageBase> tmpMsgList = new ArrayList<MessageBase>();
            tmpMsgList.addAll(mMsgList);
            for (MessageBase message : tmpMsgList) {
                if (messageId != null && message.getMessageId() != null
                        && message.getMessageId().equals(messageId)) {
                    int pos = bundle.getInt("POSITION");

                    if (message.getType() == 2) {
                        ((MessageMultiple)message).setThumbPath(path);
                    } else if (message.getType() == 10 || message.getType() == 58) {
                        ((MessageImages)message).getInfo(pos).setThumbPath(path);
                    } else if (message.getType() == 15) {
                        ((MessageForward)message).setImagePath(path);
                    } else if (message.getType() == 14) {
                        // 图文消息
                        ((MessageImageText)message).getList().get(pos).setImagePath(path);
                    } else if (message.getType() == 16) {
                    } else {
                        // other message type has no thumb
                        break;
                    }
                    change = true;
                    break;
                }
            }

            if (change) {
                RCSAppContext.getInstance().mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        RCSAppContext
                        .getInstance()
                        .getBroadcast()
                        .sendAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 1048583);
                    }
                });

            }
        }
    }

    @Override
    public void onUnRegisterReceiver() {
        Trace.T();

        // The flag is cleared before unregistering so onRegisterReceiver can register again later.
        setRegisterReceiver(false);
        RCSAppContext.getInstance().getBroadcast().unregisterReceiver(mReceiver);
    }

    /**
     * Clears the main tab flag, then marks every message of the session read in the database;
     * cached objects are not changed.
     */
    public void readAll(final String sessionId) {
        Trace.T();
        if (RCSAppContext.getInstance().getSessionManager() != null) {
            RCSAppContext.getInstance().getSessionManager().notifyMainTabChange(false);
        }
        MessageDAO.read(mCr, sessionId);
    }

    public void readOneMessage(final String sessionId, final String messageId) {
        Trace.T();
        if (RCSAppContext.getInstance().getSessionManager() != null) {
            RCSAppContext.getInstance().getSessionManager().notifyMainTabChange(false);
        }
        MessageDAO.readMessage(mCr, sessionId, messageId);
    }

    /*
     * 删除当前会话所有消息
     */
    public void removeAllMessages(RCSSession session) {
        // Deletes the session's rows, refreshes its last message, and when it is the open session
        // empties the cache and sends the refresh directly on the calling thread while holding the
        // lock.
        if (session == null) {
            return;
        }
        MessageDAO.delete(null, session.getSessionId());
        if (RCSAppContext.getInstance().getSessionManager() != null) {
            RCSAppContext.getInstance().getSessionManager()
                    .updateSessionLastMessage(session.getSessionId());
        }

        synchronized (this) {
            RCSSession curentSession = RCSAppContext.getInstance().getSessionManager().getCurrentSession();
            if ((curentSession != null) && curentSession.getSessionId().equals(session.getSessionId())) {
                if (mMsgList != null) {
                    Trace.T("aaa 72 -->" + mMsgList.size());
                    mMsgList.clear();
                    Trace.T("send NOTIFY_CHAT_MESSAGE_LIST_REFRESH");
                    RCSAppContext.getInstance().getBroadcast()
                            .sendAction("NOTIFY_CHAT_MESSAGE_LIST_REFRESH", 1048581);
                }
            }
        }
    }

    /**
     * Removes from the cache only the newest message with this id, searching from the end; an
     * empty id does nothing.
     */
    public void removeMessage(String msgId) {
        Trace.T();
        if ((mMsgList != null) && mMsgList.size() > 0) {
            if (TextUtils.isEmpty(msgId)) {
                return;
            }

            int pos = mMsgList.size() - 1;
            for (int i = pos; i >= 0; i--) {
                MessageBase tMsg = mMsgList.get(i);
                if (tMsg != null && tMsg.getMessageId().equals(msgId)) {
                    Trace.T("aaa 45 -->" + mMsgList.size());
                    mMsgList.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Puts speMsg in the cache slot of the cached message with the same id, keeping its position;
     * the database is not changed. Returns false when the cache is empty, the id is null or no
     * match exists.
     */
    public boolean replaceMessage(MessageBase speMsg) {
        Trace.T();
        if ((mMsgList == null) || mMsgList.size() == 0) {
            // msg list is empty
            return false;
        }
        if (speMsg.getMessageId() == null) {
            // invalid mid
            return false;
        }
        int pos = 0;
        for (int i = pos; i < mMsgList.size(); i++) {
            MessageBase tMsg = mMsgList.get(i);
            if (tMsg != null && tMsg.getMessageId().equals(speMsg.getMessageId())) {
                mMsgList.remove(i);
                mMsgList.add(i, speMsg);
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the cached message as listened so the list shows it at once; setMessageListen writes
     * the same flag to the database.
     */
    public synchronized void setCacheVoiceListen(String messageId) {
        if (mMsgList == null) {
            return;
        }

        if ((mMsgList != null) && mMsgList.isEmpty()) {
            return;
        }

        List<MessageBase> tmpMsgList = new ArrayList<MessageBase>();
        tmpMsgList.addAll(mMsgList);
        for (MessageBase msg : tmpMsgList) {
            if (TextUtils.isEmpty(msg.getMessageId())) {
                Trace.T("error messageid empty " + msg.getFrom() + " " + msg.getTo()
                        + " " + msg.getType());
                continue;
            }
            if (msg.getMessageId().equals(messageId)) {
                msg.setListen(true);
                break;
            }

        }
    }

    public void setFontSizeIndex(int index) {
        Trace.T();
        // Any index is stored; getFontSize maps one out of range to the smallest size.
        mFontSizeIndex = index;
        //当前会话字体大小索引
        RCSAppContext.getInstance().getSettingManager().getUserSetting().setMsgFontSizeIndex(mFontSizeIndex);
    }

    public void setMessageListen(RCSSession session, MessageBase msg) {
        Trace.T();
        // Missing resolver, session or message skip the database update.
        if ((mCr == null) || (session == null) || (msg == null)) {
            return;
        }
        MessageDAO.updateMessageListenStatus(mCr, session.getSessionId(), msg.getMessageId());
    }

    public synchronized void setMsgList(List<MessageBase> msgList) {

        Trace.T();
        // The caller's list becomes the cache itself, so later changes through either reference
        // are shared.
        mMsgList = msgList;
        Trace.T("aaa 51 -->" + mMsgList.size());
    }

    /**
     * Sorts in place by ascending local sequence and returns the same list. Comparing the sign of
     * the long difference avoids casting it to int, which would cut off high bits.
     * Collections.sort is stable, so messages with equal sequences keep their relative order.
     */
    public List<MessageBase> sortMessageBySequence(List<MessageBase> messages) {
        Trace.T();
        Trace.T("aaa 74   " + messages.size());
        Collections.sort(messages, new Comparator<MessageBase>() {

            @Override
            public int compare(MessageBase msg1, MessageBase msg2) {
                long msg1Local = msg1.getLocalSequence();
                long msg2Local = msg2.getLocalSequence();

                long diff = msg1Local - msg2Local;
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                }
                return 0;
            }

        });
        return messages;
    }

    public void updateMessage(MessageBase message, String sessionId) {
        Trace.T();

        MessageDAO.update(mCr, message, sessionId);
    }

    /**
     * Linear search of the cache by message id; a null id or an unloaded cache returns null.
     */
    private synchronized MessageBase findMessage(String messageId) {

        Trace.T();
        MessageBase findedMsg = null;
        if (mMsgList != null) {
            for (int i = 0; i < mMsgList.size(); i++) {
                findedMsg = mMsgList.get(i);
                if ((messageId != null) && (findedMsg.getMessageId() != null)
                        && findedMsg.getMessageId().equals(messageId)) {
                    return findedMsg;
                }
            }
        }
        return null;
    }

    /**
     * Builds an outgoing message of the given type, with imageId and desc handed to the factory,
     * from the own account to the peer (or to itself without a positive peer id), with status 5
     * and the next local sequence. It is stored before it is cached, so the next
     * getNextLocalSequence call sees this sequence.
     */
    public MessageBase createMessage(RCSSession session, int type, String content, String imageId,
            String desc) {
        Trace.T();
        MessageBase msgRet = MessageFactory.caeateMessage(type, imageId, desc);
        if (RCSAppContext.getInstance().mAccount != null) {
            msgRet.setFrom(RCSAppContext.getInstance().mAccount.userId);
        }

        if (session.getPeerId() > 0) {
            msgRet.setTo(session.getPeerId());
        } else {
            if (RCSAppContext.getInstance().mAccount != null) {
                msgRet.setTo(RCSAppContext.getInstance().mAccount.userId);
            }
        }
        msgRet.setMsgStatus(5);
        msgRet.setContent(content);
        msgRet.setLocalSequence(getNextLocalSequence(session));
        MessageDAO.insert(mCr, msgRet, session.getSessionId());
        insertCache(session, msgRet);
        return msgRet;
    }

    public List<MessageBase> getDateMessage(String sessionId, String date, int page, int count) {
        Trace.T();
        return MessageDAO.getSessionMessageByDate(mCr, sessionId, date, page, count);
    }

    public List<MessageBase> getFileMessage(String sessionId, int page, int count) {
        Trace.T();
        return MessageDAO.getSessionFileMessage(mCr, sessionId, page, count);

    }

    public List<MessageBase> getImageMessage(String sessionId, int page, int count) {
        Trace.T();
        return MessageDAO.getSessionImageMessage(mCr, sessionId, page, count);
    }

    public int getMessageCount(String sessionId, boolean topayments) {
        int cnt = MessageDAO.getMessageCount(mCr, sessionId, topayments);
        Trace.T(cnt);
        return cnt;
    }

    public List<MessageBase> getPersonMessage(String sessionId, String toUserId, int page, int count) {
        Trace.T();
        return MessageDAO.getPersonSessionMessage(mCr, sessionId, toUserId, page, count);
    }

    public MessageDraft createDraftMessage(RCSSession session, String content, byte[] inputByte) {

        Trace.T();
        MessageDraft draft = MessageFactory.createMessageDraft(content, inputByte);
        MessageDAO.insert(mCr, draft, session.getSessionId());
        insertCache(session, draft);
        return draft;
    }

    /**
     * Same lookup as getFontSize(int) using the stored index.
     */
    public int getFontSize() {
        Trace.T();
        if ((mFontSizeIndex >= 0) && (mFontSizeIndex < mFontSizeArray.length)) {
            return mFontSizeArray[mFontSizeIndex];
        }
        return mFontSizeArray[0];
    }

    public List<MessageBase> getImageMessage(String sessionId, String messageId) {
        Trace.T();
        return MessageDAO.getSessionImageMessage(mCr, sessionId, messageId);
    }

    /**
     * Finds the cached message by id and applies the same rule as the position-based overload:
     * direction 0 with status 3 is deleted locally and true returned; anything else sends a server
     * delete request carrying the found position and returns false. An id not in the cache returns
     * false.
     */
    public boolean deleteMessage(String msgId, long seq, String sessionId) {

        final String msgEntry = msgId;
        int position = 0;
        for (position = 0; position < mMsgList.size(); position++) {
            String msgIdStr = mMsgList.get(position).getMessageId();
            if (msgIdStr != null && msgIdStr.equals(msgEntry)) {
                break;
            }
        }
        if (position >= mMsgList.size()) {
            Trace.T(msgId + " not found");
            return false;
        }

        MessageBase msg = mMsgList.get(position);

        if (msg.getDirection() != 0
                || msg.getMsgStatus() != 3) {
            Trace.T(msgId + " remote");
            RCSAppContext.getInstance().getAidlManager()
                    .sendCinMessage(MessageHistoryBroker.deleteSingleMessage(seq, msg.getSequence(), position, sessionId));
        } else {
            Trace.T(msgId + " local");
            deleteMessage(msg, sessionId, position, true);
            return true;
        }

        return false;
    }

    /**
     * Multi-image message for public sessions; like the other public variant its sequence equals
     * its local sequence.
     */
    public MessageBase createPublicMessage(RCSSession session, List<ClientImageInfo> clientImageInfo) {
        Trace.T();
        MessageBase msgRet = MessageFactory.createMessage(null, clientImageInfo);
        msgRet.setFrom(RCSAppContext.getInstance().mAccount.userId);
        if (session.getPeerId() > 0) {
            msgRet.setTo(session.getPeerId());
        } else {
            msgRet.setTo(RCSAppContext.getInstance().mAccount.userId);
        }

        msgRet.setMsgStatus(5);
        msgRet.setLocalSequence(getNextLocalSequence(session));
        msgRet.setSequence(msgRet.getLocalSequence());
        MessageDAO.insert(mCr, msgRet, session.getSessionId());
        insertCache(session, msgRet);
        return msgRet;
    }

    public MessageBase createMessage(RCSSession session, PictureInfo pictureInfo, String messageId, String from) {
        Trace.T();
        MessageBase msgRet = MessageFactory.createMessage(RCSAppContext.getInstance().getContext(),
                pictureInfo, messageId, from);
        // Whatever sender the factory set, the own account's user id replaces it here.
        msgRet.setFrom(RCSAppContext.getInstance().mAccount.userId);
        if (session.getPeerId() > 0) {
            msgRet.setTo(session.getPeerId());
        } else {
            msgRet.setTo(RCSAppContext.getInstance().mAccount.userId);
        }
        msgRet.setMsgStatus(5);
        msgRet.setLocalSequence(getNextLocalSequence(session));
        MessageDAO.insert(mCr, msgRet, session.getSessionId());
        insertCache(session, msgRet);
        return msgRet;
    }

    /**
     * Deletes only the database row; the cache is not touched.
     */
    public void deleteMessage(String sessionId, String msgId) {
        Trace.T();
        MessageDAO.delete(mCr, sessionId, msgId);
    }

    /*
     * 删除当前会话消息指定ID消息，会话列表中更新最后消息
     */
    private synchronized void deleteMessage(MessageBase msg, String sessionId, int pos, boolean changeDb) {
        // Removes a message from the cache and, when changeDb is set, from the database, then
        // refreshes the session's last message. If the removed message carried a time label and is
        // not last, the label moves to the next message of a type other than 1 found from pos + 1
        // up to, but not including, the last element; example: with 5 messages and pos 1, indexes
        // 2 and 3 are checked. If the removed message was the session's anchor, that message
        // becomes the anchor.
        MessageBase curMessage = null;
        MessageBase tmpMsgBase = null;
        Trace.T();

        if (pos < (mMsgList.size() - 1)) {
            if (msg.isShowTime()) {

                for (int i = pos + 1; i < (mMsgList.size() - 1); i++) {
                    tmpMsgBase = mMsgList.get(i);

                    if ((tmpMsgBase.getType() == 1)) {
                        // skipped
                    } else {
                        curMessage = tmpMsgBase;
                        break;
                    }
                }

                if (curMessage != null) {
                    curMessage.setShowTime(true);

                    RCSSession tmpCurSession = null;

                    if (RCSAppContext.getInstance().getSessionManager() != null) {
                        tmpCurSession = RCSAppContext.getInstance().getSessionManager()
                                .getCurrentSession();
                    }
                    if ((tmpCurSession != null)
                            && msg.getMessageId().equals(tmpCurSession.getLastShowTimeMessage().getMessageId())) {

                        tmpCurSession.setLastShowTimeMessage(curMessage);
                    }
                }
            }
        }

        Trace.T("aaa 48 -->" + mMsgList.size());
        mMsgList.remove(msg);
        if (changeDb) {
            MessageDAO.delete(mCr, sessionId, msg.getMessageId());
        }
        // 更新会话的最后一条消息
        RCSAppContext.getInstance().getSessionManager().updateSessionLastMessage(sessionId);
    }

    /**
     * Multi-image message stored as type 58 with a text content alongside the images.
     */
    public MessageBase createMessage(RCSSession session, List<ClientImageInfo> clientImageInfo, String messages) {
        Trace.T();
        MessageBase msgRet = MessageFactory.createMessage(null, clientImageInfo);
        msgRet.setType(58);
        msgRet.setContent(messages);
        msgRet.setFrom(RCSAppContext.getInstance().mAccount.userId);
        if (session.getPeerId() > 0) {
            msgRet.setTo(session.getPeerId());
        } else {
            msgRet.setTo(RCSAppContext.getInstance().mAccount.userId);
        }
        msgRet.setMsgStatus(5);
        msgRet.setLocalSequence(getNextLocalSequence(session));
        MessageDAO.insert(mCr, msgRet, session.getSessionId());
        insertCache(session, msgRet);
        return msgRet;
    }

    private synchronized void deleteMessage(MessageBase msg, String sessionId, int pos) {
        MessageBase curMessage = null;
        Trace.T();

        // When pos is the last index and more than one message is cached, the session found by id
        // gets the second-to-last cached message as its last message. The time label handling
        // below matches the four-argument overload; nothing is removed from the list.
        if (pos == (mMsgList.size() - 1)) {
            RCSSession tmpCurSession = null;
            if ((RCSAppContext.getInstance().getSessionManager() != null) && (mMsgList.size() > 1)) {
                tmpCurSession = RCSAppContext.getInstance().getSessionManager()
                        .findSessionBySessionId(sessionId);
                tmpCurSession.setLastMessage(mMsgList.get(mMsgList.size() - 2));
            }
        }
        if (pos < (mMsgList.size() - 1)) {
            if (msg.isShowTime()) {

                for (int i = pos + 1; i < (mMsgList.size() - 1); i++) {
                    MessageBase tmpMsgBase = mMsgList.get(i);

                    if ((tmpMsgBase.getType() == 1)) {
                        // skipped
                    } else {
                        curMessage = tmpMsgBase;
                        break;
                    }
                }

                if (curMessage != null) {
                    curMessage.setShowTime(true);

                    RCSSession tmpCurSession = null;
                    if (RCSAppContext.getInstance().getSessionManager() != null) {
                        tmpCurSession = RCSAppContext.getInstance().getSessionManager()
                                .getCurrentSession();
                    }
                    if ((tmpCurSession != null)
                            && msg.getMessageId().equals(tmpCurSession.getLastShowTimeMessage().getMessageId())) {

                        tmpCurSession.setLastShowTimeMessage(curMessage);
                    }
                }
            }
        }

    }

    public MessageBase createMessage(RCSSession session, List<ClientImageInfo> clientImageInfo) {
        Trace.T();
        MessageBase msgRet = MessageFactory.createMessage(null, clientImageInfo);

        msgRet.setFrom(RCSAppContext.getInstance().mAccount.userId);
        if (session.getPeerId() > 0) {
            msgRet.setTo(session.getPeerId());
        } else {
            msgRet.setTo(RCSAppContext.getInstance().mAccount.userId);
        }
        msgRet.setMsgStatus(5);
        msgRet.setLocalSequence(getNextLocalSequence(session));
        MessageDAO.insert(mCr, msgRet, session.getSessionId());
        insertCache(session, msgRet);
        return msgRet;
    }

    /**
     * Builds a type 6 emoticon message. When the emoticon is known, its icon supplies the
     * thumbnail id (icon id plus "_THUMB") and size, and its width and height are kept in the
     * latitude and longitude fields; an unknown emoticon gets no thumbnail.
     */
    public MessageBase createMessage(RCSSession session, String content, String imageId, int imageSize) {
        Trace.T();
        int type = 6;
        MessageMultiple msgRet = (MessageMultiple)MessageFactory.createMessage(type);
        msgRet.setFrom(RCSAppContext.getInstance().mAccount.userId);
        if (session.getPeerId() > 0) {
            msgRet.setTo(session.getPeerId());
        } else {
            msgRet.setTo(RCSAppContext.getInstance().mAccount.userId);
        }
        msgRet.setMsgStatus(5);
        msgRet.setLocalSequence(getNextLocalSequence(session));
        msgRet.setContent(content);
        msgRet.setFileId(imageId);
        msgRet.setFileSize(imageSize);
        EmoticonBean emoticon = RCSAppContext.getInstance().getEmoticonManager()
                .getEmoticonBean(imageId);

        if (emoticon != null) {
            msgRet.setThumbId(emoticon.getIconId() + "_THUMB");
            msgRet.setThumbFileSize(emoticon.getIconSize());

            msgRet.setLatitude(emoticon.getWidth());
            msgRet.setLongitude(emoticon.getHeight());
        }
        MessageDAO.insert(mCr, msgRet, session.getSessionId());
        insertCache(session, msgRet);
        return msgRet;

    }

    /**
     * Builds a type 9 location message with the address as content.
     */
    public MessageBase createMessage(RCSSession session, RCSLocation location, String fileId, String messageId) {
        Trace.T();
        int type = 9;
        MessageMultiple msgRet = (MessageMultiple)MessageFactory.createMessage(type);
        msgRet.setFrom(RCSAppContext.getInstance().mAccount.userId);
        if (session.getPeerId() > 0) {
            msgRet.setTo(session.getPeerId());
        } else {
            msgRet.setTo(RCSAppContext.getInstance().mAccount.userId);
        }
        msgRet.setMsgStatus(5);
        msgRet.setLocalSequence(getNextLocalSequence(session));
        msgRet.setContent(location.address);
        // Coordinates are stored as degrees times 1e6, truncated toward zero; example: 12.25
        // becomes 12250000 and -12.25 becomes -12250000.
        long latitude = (long)(location.latitude * 1E06);
        long longitude = (long)(location.longitude * 1E06);
        msgRet.setLatitude(latitude);
        msgRet.setLongitude(longitude);
        // The thumbnail id is the given message id plus "_LOCATION", or a fresh UUID with the same
        // suffix.
        if (!TextUtils.isEmpty(messageId)) {
            msgRet.setThumbId(messageId + "_LOCATION");
        } else {
            msgRet.setThumbId(CinHelper.getHexUUID() + "_LOCATION");
        }

        File file;
        // A given fileId is used as the thumbnail path; its size is the file length cast to int,
        // which File.length reports as 0 for a missing file. Otherwise the bundled default map
        // image is used.
        if (!TextUtils.isEmpty(fileId)) {
            msgRet.setThumbPath(fileId);
            file = new File(fileId);
            msgRet.setThumbFileSize((int) file.length());
        } else {
            String path = DirectoryBuilder.DIR_IMAGE + "mapDefault_Thumb.jpg";

            file = new File(path);
            msgRet.setThumbPath(path);
            msgRet.setThumbFileSize((int)file.length());
        }

        MessageDAO.insert(mCr, msgRet, session.getSessionId());
        insertCache(session, msgRet);
        return msgRet;
    }

    public MessageForward createMessage(RCSSession session, String messageId, String fileId, long fileSize,
                                        String type, long lenght, String imgType, long imgTextType, String url,
                                        final String pubiccountId) {

        // Builds a type 15 forward message: messageId goes to the title, type to the description,
        // lenght to the platform id, imgType to the platform name when not empty, and pubiccountId
        // to the public message id. An image id gives the image a default thumbnail path derived
        // from it; imgTextType -1 leaves the image-text type unset. Type 1 sessions are stored but
        // not cached.
        MessageForward msgRet = (MessageForward)MessageFactory.createMessage(15);
        msgRet.setFrom(RCSAppContext.getInstance().mAccount.userId);
        if (session.getPeerId() > 0) {
            msgRet.setTo(session.getPeerId());
        } else {
            msgRet.setTo(RCSAppContext.getInstance().mAccount.userId);
        }
        msgRet.setMsgStatus(5);
        msgRet.setLocalSequence(getNextLocalSequence(session));
        msgRet.setTitle(messageId);
        if (!TextUtils.isEmpty(fileId)) {
            msgRet.setImageId(fileId);
            msgRet.setImageSize(fileSize);
            msgRet.setImagePath(MessageForward.getDefaultThumbPath(fileId));
        }

        msgRet.setDescription(type);
        msgRet.setPlatformId(lenght);
        if (!TextUtils.isEmpty(imgType)) {
            msgRet.setPlatformName(imgType);
        }
        if (imgTextType != -1) {
            msgRet.setImagetextType(imgTextType);
        }
        msgRet.setUrl(url);
        msgRet.setPublicMessageId(pubiccountId);
        MessageDAO.insert(mCr, msgRet, session.getSessionId());
        if (session.getSessionType() != 1) {
            insertCache(session, msgRet);
        }
        return msgRet;
    }

    public MessageBase createMessage(RCSSession session, int type, String name, long id, String orgname,
            String headPortraitId, String uri, String mobileNum) {

        Trace.T();
        // Contact-card message: the content is the contact's user id as text, and the name, head
        // image id, department, mobile number and uri are kept on the MessageText.
        MessageText msgRet = (MessageText)MessageFactory.caeateMessage(type, null, null);
        if (RCSAppContext.getInstance().mAccount != null) {
            msgRet.setFrom(RCSAppContext.getInstance().mAccount.userId);
        }
        if (session.getPeerId() > 0) {
            msgRet.setTo(session.getPeerId());
        } else {
            if (RCSAppContext.getInstance().mAccount != null) {
                msgRet.setTo(RCSAppContext.getInstance().mAccount.userId);
            }
        }

        msgRet.setMsgStatus(5);
        msgRet.setContent(String.valueOf(id));
        msgRet.setName(name);
        msgRet.setUserId(id);
        msgRet.setHeadId(headPortraitId);
        msgRet.setDepartment(orgname);
        msgRet.setMobileNum(mobileNum);
        msgRet.setUri(uri);
        msgRet.setLocalSequence(getNextLocalSequence(session));
        MessageDAO.insert(mCr, msgRet, session.getSessionId());
        insertCache(session, msgRet);
        return msgRet;

    }

}
