/*
 * Relays requests from the main app process to a separately bound core service over AIDL. Requests
 * go either as encoded CinMessage bytes or as direct calls on the remote CoreListener proxy. When
 * the service binds, the proxy is stored in mTmpCoreListener and mMainListener is registered on a
 * worker thread. Only onCoreServiceInited copies the proxy into mCoreListener, which every
 * forwarding method reads, so calls made before then are dropped, answered with a default value,
 * or buffered for replay. Message builders pick a method byte and header values and pass the
 * message to sendCinMessage, then sendRequest, which posts the IPC to one background Handler
 * thread so messages reach the core in call order.
 */
package com.obvalin.teatalkavsdk.service;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dalnetix.cinclient.brokers.CardBroker;
import com.dalnetix.cinclient.brokers.MessageBroker;
import com.dalnetix.cinclient.brokers.SDKIDToNumber;
import com.dalnetix.cinclient.entity.PublicEntity;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinHeader;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.AlphaSection;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.DeptInfor;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.EnterpriseInfo;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.view_pair;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.simpl.core.tasks.TaskResult;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.manager.RequestManager;
import com.obvalin.teatalk.model.ActiveRegion;
import com.obvalin.teatalk.model.EmoticonPackageBean;
import com.obvalin.teatalk.model.FavoriteMsgInfo;
import com.obvalin.teatalk.model.Organize;
import com.obvalin.teatalk.model.OrganizeNotify;
import com.obvalin.teatalk.model.RCSGroup;
import com.obvalin.teatalk.model.RCSTag;
import com.obvalin.teatalk.model.SearchResultInfo;
import com.obvalin.teatalk.model.UserAccount;
import com.obvalin.teatalk.model.chat.EmoticonBean;
import com.obvalin.teatalk.model.chat.MessageForward;
import com.obvalin.teatalk.model.chat.MessageMultiple;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalk.model.chat.SessionTheme;
import com.obvalin.teatalk.model.social.SocialComment;
import com.obvalin.teatalk.model.social.SocialContact;
import com.obvalin.teatalk.model.social.SocialContactNotify;
import com.obvalin.teatalk.model.social.SocialPraise;
import com.obvalin.teatalk.model.social.SocialTopic;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalkavsdk.Contacts;
import com.obvalin.teatalkavsdk.NotificationBuilder;
import com.obvalin.teatalkavsdk.SocialNotificationBuilder;

import com.galvenex.xyzw.utils.AppLogger;
import lib.core.app.util.process.ProcessUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the connection state to the core service and serves as the ServiceConnection for its
 * binding. Each instance owns one HandlerThread and one AidlTransactionManager, both created in
 * the constructor.
 */
public class MainAidlManager implements ServiceConnection {

    /**
     * Used both as the logging tag and as the name of the background HandlerThread.
     */
    public static final String TAG = MainAidlManager.class.getSimpleName();

    /**
     * Proxy received in onServiceConnected. The forwarding methods do not use it until
     * onCoreServiceInited copies it into mCoreListener.
     */
    private CoreListener mTmpCoreListener = null;
    /**
     * Proxy that every forwarding method calls. It is null until onCoreServiceInited runs and
     * again after onServiceDisconnected, which is why so many wrappers check it before calling.
     */
    private CoreListener mCoreListener;
    /**
     * Callback stub passed to the core through registerListener as soon as a binder arrives, so
     * the core has a way back into this process before it reports that it is initialized.
     */
    private MainListener.Stub mMainListener;

    /**
     * Stored so onCoreServiceInited can hand the builder to the core again. It is assigned even
     * when no core is available yet.
     */
    private NotificationBuilder mNotificationBuilder;
    private SocialNotificationBuilder mSocialNotificationBuilder;
    /**
     * Pending notification center class and type. setNotificationCenter stores them while no core
     * is available; onCoreServiceInited replays them and then clears the name.
     */
    private String mNotificationClsName;
    private int mType;
    /**
     * Pending smiley resource ids and array id, stored by initSmileyResources while no core is
     * available. A non-null array marks a replay still due in onCoreServiceInited.
     */
    private int[] m_smiley_res_ids = null;
    private int m_smiley_array = 0;
    /**
     * Handler on a dedicated HandlerThread. sendRequest posts every outgoing message here, so the
     * remote call runs off the caller's thread, one message at a time, in posting order.
     */
    private Handler mHanlder;

    /**
     * The HandlerThread is started before its Looper is taken, because getLooper on a thread that
     * is not alive returns null and the Handler could not be built.
     */
    public MainAidlManager(MainListener.Stub mainListener) {
        mMainListener = mainListener;
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mHanlder = new Handler(thread.getLooper());
        // Created here even though the field is declared after the constructor; getAvatarThumb and
        // transManager rely on it being non-null from construction on.
        mTransManager = new AidlTransactionManager();
    }

    /**
     * Registry that getAvatarThumb fills with user id and event pairs; transManager exposes it.
     */
    private AidlTransactionManager mTransManager;

    /**
     * Android delivers this callback on the main thread, so the blocking registerListener IPC is
     * moved to a new thread. The proxy goes only into mTmpCoreListener, and nothing is forwarded
     * until onCoreServiceInited promotes it. If registration throws a RemoteException, the error
     * is printed and the proxy stays stored while the listener remains unregistered.
     */
    @Override
    public void onServiceConnected(ComponentName name, final IBinder service) {
        Trace.T();
        new Thread() {
            public void run() {
                try {
                    Log.d("dev", "onServiceConnected");
                    // asInterface returns null for a null binder, which the check below covers.
                    // For a binder from another process it returns a proxy wrapping it.
                    mTmpCoreListener = CoreListener.Stub.asInterface(service);
                    if (mTmpCoreListener != null) {
                        mTmpCoreListener.registerListener(mMainListener);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }

    /**
     * Clears both proxies, so guarded wrappers return their defaults and sendRequest stops
     * posting. The stored builders and any pending notification center or smiley settings are kept
     * for the next onCoreServiceInited.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Trace.T();
        mCoreListener = null;
        mTmpCoreListener = null;
    }

    /**
     * Returns null both when the core is not initialized and when the remote call throws, so a
     * caller cannot tell "no active user" apart from "no core".
     */
    public UserAccount readActiveUser() {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.readActiveUser();
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds method byte 7 with header 13 set to 5. logon and reconnect build the same shape with
     * values 2 and 127, so the header 13 value alone selects the operation. Like every message
     * passed to sendCinMessage, it is dropped silently when no core is bound.
     */
    public void logoff() {
        Trace.T2();
        CinMessage msg = new CinMessage((byte) 7);
        msg.addHeader(new CinHeader((byte) 13, (byte) 5));
        sendCinMessage(msg);
    }

    public void logon() {
        Trace.T2();
        CinMessage msg = new CinMessage((byte) 7);
        msg.addHeader(new CinHeader((byte) 13, (byte) 2));
        sendCinMessage(msg);
    }

    public void reconnect() {
        Trace.T();
        CinMessage msg = new CinMessage((byte) 7);
        msg.addHeader(new CinHeader((byte) 13, (byte) 127));
        sendCinMessage(msg);
    }

    /**
     * The method byte depends only on type: type 6 gives method 31, and any other value gives
     * method 2 (for example, type 1 yields method 2). The sender goes in header 18, the recipient
     * in header 5, the body in header 11 and the type again in header 10. A null body just leaves
     * header 11 out.
     */
    public void sendMessage(int type, String fromUri, String toUri, String body) {
        Trace.T();
        CinMessage msg ;
        if (type == 6) {
            msg = new CinMessage((byte) 31);
        } else {
            msg = new CinMessage((byte) 2);
        }
        msg.addHeader(new CinHeader((byte) 18, fromUri));
        msg.addHeader(new CinHeader((byte) 5, toUri));
        if (body != null) {
            msg.addHeader(new CinHeader((byte) 11, body));
        }
        msg.addHeader(new CinHeader((byte) 10, type));
        sendCinMessage(msg);
    }

    /**
     * Uses the same method choice as sendMessage, but header 11 carries the mimetype, header 23
     * the nickname, and the text travels as the message body, encoded with getBytes in the
     * platform default charset. body must not be null: the NullPointerException from getBytes is
     * not caught here and reaches the caller before anything is sent.
     */
    public void sendMessageWithAt(int type, String from, String sessionId, String mimetype, String body, String nickname) {
        Trace.T();
        CinMessage msg;
        if (type == 6) {
            msg = new CinMessage((byte) 31);
        } else {
            msg = new CinMessage((byte) 2);
        }
        msg.addHeader(new CinHeader((byte) 18, from));
        msg.addHeader(new CinHeader((byte) 5, sessionId));
        msg.addHeader(new CinHeader((byte) 23, nickname));
        if (mimetype != null) {
            msg.addHeader(new CinHeader((byte) 11, mimetype));
        }
        msg.addHeader(new CinHeader((byte) 10, type));
        msg.addBody(body.getBytes());
        sendCinMessage(msg);
    }

    /**
     * Builds the same headers as sendMessageWithAt, including the nickname in header 23 and the
     * optional mimetype in header 11, but attaches no message body.
     */
    public void sendMessageWithAtAll(int type, String from, String sessionId, String mimetype, String body,
            String nickname) {
        Trace.T();
        CinMessage msg;
        if (type == 6) {
            msg = new CinMessage((byte) 31);
        } else {
            msg = new CinMessage((byte) 2);
        }
        msg.addHeader(new CinHeader((byte) 18, from));
        msg.addHeader(new CinHeader((byte) 5, sessionId));
        msg.addHeader(new CinHeader((byte) 23, nickname));
        if (mimetype != null) {
            msg.addHeader(new CinHeader((byte) 11, mimetype));
        }
        msg.addHeader(new CinHeader((byte) 10, type));
        sendCinMessage(msg);
    }

    /**
     * Resends by rebuilding the message through getMessage. The result has the same method byte
     * and headers that sendMessage would produce for the same arguments, without the trace call.
     */
    public void reSendMessage(int type, String fromUri, String toUri, String body) {
        sendCinMessage(getMessage(type,fromUri,toUri,body));
    }

    /**
     * Shared builder for reSendMessage. Type 6 maps to method 31 and any other type to 2. Header
     * 11 is added only for a non-null body, and the type always ends up in header 10.
     */
    private CinMessage getMessage(int type ,String fromUri, String toUri, String body ) {
        CinMessage msg ;
        if (type == 6) {
            msg = new CinMessage((byte) 31);
        } else {
            msg = new CinMessage((byte) 2);
        }
        msg.addHeader(new CinHeader((byte) 18, fromUri));
        msg.addHeader(new CinHeader((byte) 5, toUri));
        if (body != null)
            msg.addHeader(new CinHeader((byte) 11, body));
        msg.addHeader(new CinHeader((byte) 10, type));
        return msg;
    }

    /**
     * 发送正在输入
     */
    public void typing(long sessionId) {
        Trace.T();
        // Method 2 carrying only the session id in header 2. Unlike sendMessage, it sets no type,
        // sender or recipient header.
        CinMessage msg = new CinMessage((byte) 2);
        msg.addHeader(new CinHeader((byte) 2, sessionId));
        sendCinMessage(msg);
    }

    /**
     * Method 2 with header 13 set to 11, the user id in header 1 and the node count in header 2.
     * The header 13 value distinguishes it from a plain chat message built on the same method
     * byte.
     */
    public void clearRecord(long userId, long nodeCount) {
        Trace.T();
        CinMessage msg = new CinMessage((byte) 2);
        msg.addHeader(new CinHeader((byte) 13, (byte) 11));
        msg.addHeader(new CinHeader((byte) 1, userId));
        msg.addHeader(new CinHeader((byte) 2, nodeCount));
        sendCinMessage(msg);
    }

    /**
     * Direct remote call whose result arrives through cb. There is no null check: before
     * initialization the NullPointerException is swallowed with every other exception, so the call
     * does not happen and cb is not invoked from here.
     */
    public void TakeCard(long userId, long level, TaskResult.Stub cb) {
        try {
            mCoreListener.TakeCard(userId, level, cb);
        }
        catch (Exception e) {
        }
    }

    /**
     * Starts from the message CardBroker.takeCard builds. force true adds header 19 with value 1;
     * force false leaves the header out rather than sending 0.
     */
    public void takeCard(long userId, long level, boolean force) {
        Trace.T();
        CinMessage msg = CardBroker.takeCard(userId, level);
        if (force) {
            msg.addHeader(new CinHeader((byte) 19, 1L));
        }
        sendCinMessage(msg);
    }

    /**
     * 下载头像
     */
    public void getAvatarHD(long userId, String path) {
        Trace.T();
        // Method 15 with header 13 set to 127, the user id in header 2 and the target path in
        // header 22. uploadAvatar uses the same method byte with 126.
        CinMessage msg = new CinMessage((byte) 15);
        msg.addHeader(new CinHeader((byte) 13, 127L));
        msg.addHeader(new CinHeader((byte) 2, userId));
        msg.addHeader(new CinHeader((byte) 22, path));
        sendCinMessage(msg);
    }

    /**
     * 上传头像
     */
    public void uploadAvatar(String photoName, String filePath, String thumbPath) {
        Trace.T();

        // Method 15 with header 13 set to 126. The photo name, file path and thumbnail path go in
        // headers 22, 7 and 8.
        CinMessage msg = new CinMessage((byte) 15);
        msg.addHeader(new CinHeader((byte) 13, 126L));
        msg.addHeader(new CinHeader((byte) 22, photoName));
        msg.addHeader(new CinHeader((byte) 7, filePath));
        msg.addHeader(new CinHeader((byte) 8, thumbPath));
        sendCinMessage(msg);
    }

    /**
     * Registers the event under userId before sending, so the registration exists before the
     * request leaves. The event is added even if sendRequest then drops the message because no
     * core is bound.
     */
    public void getAvatarThumb(long userId, String savedPath, AidlTransactionManager.AidlTransEvent event) {
        Trace.T(userId + ":" + savedPath);
        mTransManager.add(userId, event);
        CinMessage msg = CardBroker.getAvatarThumb(userId, savedPath);
        sendCinMessage(msg);
    }

    public void downloadEmoticonPackage(long packageId, String token, long fileSize, boolean isDownAnnimation) {
        Trace.T();
        // Method 2 with header 13 set to 112. The token goes in header 7, the size in header 22
        // and the package id in header 18. Header 24 with value 1 is present only when
        // isDownAnnimation is true.
        CinMessage msg = new CinMessage((byte) 2);
        msg.addHeader(new CinHeader((byte) 13, 112L));
        msg.addHeader(new CinHeader((byte) 7, token));
        msg.addHeader(new CinHeader((byte) 22, fileSize));
        msg.addHeader(new CinHeader((byte) 18, packageId));
        if (isDownAnnimation) {
            msg.addHeader(new CinHeader((byte) 24, 1L));
        }
        sendCinMessage(msg);
    }

    public void downloadEmoticon(int from, long packageId, String fileId, int fileSize, String path) {
        Trace.T();
        // Method 2 with header 13 set to 104 and from in header 10. path is optional: a null path
        // leaves header 24 out.
        CinMessage msg = new CinMessage((byte) 2);
        msg.addHeader(new CinHeader((byte) 13, 104L));
        msg.addHeader(new CinHeader((byte) 7, fileId));
        msg.addHeader(new CinHeader((byte) 22, fileSize));
        msg.addHeader(new CinHeader((byte) 18, packageId));
        msg.addHeader(new CinHeader((byte) 10, from));
        if (path != null) {
            msg.addHeader(new CinHeader((byte) 24, path));
        }
        sendCinMessage(msg);
    }

    /**
     * Wraps the forward into a one-element body list. The sender's user id comes from
     * Contacts.inst().get_personal_card(); if that returns null, the call throws before anything
     * is sent. mfw.getType() is narrowed to a byte and keeps its low 8 bits, so a type of 300
     * would be sent as 44.
     */
    public void sendMessageForward(long sessionId, int type, String from, MessageForward mfw, String to) {
        Trace.T();
        ArrayList<CinBody> bodys = new ArrayList<CinBody>();
        CinBody body = MessageBroker.getPublicForwardBody(type, mfw.getTitle(), mfw.getImageId(), mfw.getImageSize(),
                mfw.getDescription(), mfw.getPlatformId(), mfw.getPlatformName(), mfw.getImagetextType(),
                mfw.getUrl(), mfw.getPublicMessageId());
        bodys.add(body);
        CinMessage msg = MessageBroker.getPublicPlatFormRequest(type, from, Contacts.inst().get_personal_card()
                .getUserId(), sessionId, (byte) mfw.getType(), mfw.getMessageId(), bodys);
        sendCinMessage(msg);
    }

    public void downloadMsgFile(String sessionId, String messageId, int size, int type) {
        Trace.T();

        // Method 2 with header 13 set to 125; the session id, message id and size go in headers
        // 18, 5 and 19. A negative type, such as -1, leaves header 22 out, so only zero and
        // positive types are sent.
        CinMessage msg = new CinMessage((byte) 2);
        msg.addHeader(new CinHeader((byte) 13, 125L));
        msg.addHeader(new CinHeader((byte) 18, sessionId));
        msg.addHeader(new CinHeader((byte) 5, messageId));
        msg.addHeader(new CinHeader((byte) 19, size));
        if (type >= 0) {
            msg.addHeader(new CinHeader((byte) 22, type));
        }

        sendCinMessage(msg);
    }

    public void downloadFavoriteMsgFile(String messageId, int fileType, int thumbnail) {
        Trace.T();

        CinMessage msg = new CinMessage((byte) 2);
        msg.addHeader(new CinHeader((byte) 13, 124L));
        msg.addHeader(new CinHeader((byte) 5, messageId));
        msg.addHeader(new CinHeader((byte) 19, fileType));
        // As in downloadMsgFile, a negative thumbnail leaves header 22 out.
        if (thumbnail >= 0) {
            msg.addHeader(new CinHeader((byte) 22, thumbnail));
        }
        sendCinMessage(msg);
    }

    public void sendMessageOutLink(long sessionId, int type, String from, MessageMultiple mmu) {
        Trace.T();
        // Builds one out-link body from the MessageMultiple fields and wraps it in a request. As
        // in sendMessageForward, the user id comes from the personal card and getType is narrowed
        // to a byte.
        CinBody bodyout = MessageBroker.getOutLinkBody(mmu.getShareType(), mmu.getTitle(), mmu.getSize(),
                mmu.getUrl(), mmu.getFileType(), mmu.getShareContent(), mmu.getImageId(), mmu.getShareFrom());

        CinMessage msg = MessageBroker.getOutLinkRequest(type, from, Contacts.inst().get_personal_card().getUserId(), sessionId, (byte) mmu.getType(), mmu.getMessageId(), bodyout);
        sendCinMessage(msg);

    }

    /**
     * Direct remote call with no result. It does nothing when the core is not initialized, and any
     * exception is discarded.
     */
    public void syncFavoriteMsg() {
        Trace.T();
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.syncFavoriteMsg();
        }
        catch (Exception e) {
        }
    }

    /**
     * Same pattern as syncFavoriteMsg: guarded by the null check, and exceptions are discarded, so
     * the caller gets no sign of whether the refresh started.
     */
    public void refreshServerFavorList() {
        Trace.T();
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.refreshServerFavorList();
        }
        catch (Exception e) {
        }
    }

    /**
     * Method 11 with header 10 set to 1. The flag is encoded by presence: forwand true adds header
     * 19 with value 1, and false sends no header 19 at all.
     */
    public void whetherMainProcessInFront(boolean forwand) {
        Trace.T();
        CinMessage msg = new CinMessage((byte) 11);
        msg.addHeader(new CinHeader((byte) 10, 1L));
        if (forwand) {
            msg.addHeader(new CinHeader((byte) 19, 1L));
        }
        sendCinMessage(msg);
    }

    /**
     * Same method 11 as whetherMainProcessInFront, but header 10 is 2 and the type is always sent
     * in header 19.
     */
    public void whetherNotifyReset(int type) {
        Trace.T();
        CinMessage msg = new CinMessage((byte) 11);
        msg.addHeader(new CinHeader((byte) 10, 2L));
        msg.addHeader(new CinHeader((byte) 19, type));
        sendCinMessage(msg);
    }

    /**
     * Method 1 with header 13 set to 64 and no other headers.
     */
    public void getFreeSms() {
        Trace.T();
        CinMessage msg = new CinMessage((byte) 1);
        msg.addHeader(new CinHeader((byte) 13, 64L));
        sendCinMessage(msg);
    }

    /**
     * The enterprise requests share method byte 64 and differ in the header 13 value: 113 here,
     * 115 in restoreLocalEnterprize and 114 in testEnterprize. These pass the value as a byte,
     * while several other builders pass a long.
     */
    public void downloadEnterprize() {
        Trace.T();
        CinMessage msg = new CinMessage((byte) 64);
        msg.addHeader(new CinHeader((byte) 13, (byte) 113));
        sendCinMessage(msg);

    }

    public void restoreLocalEnterprize() {
        Trace.T();
        CinMessage msg = new CinMessage((byte) 64);
        msg.addHeader(new CinHeader((byte) 13, (byte) 115));
        sendCinMessage(msg);

    }

    public void testEnterprize() {
        Trace.T();
        CinMessage msg = new CinMessage((byte) 64);
        msg.addHeader(new CinHeader((byte) 13, (byte) 114));
        sendCinMessage(msg);

    }

    // Enterprise Starts
    public void bindEnterprizeByEMail(String em) {
        Trace.T();

        CinMessage msg = new CinMessage((byte) 64);
        msg.addHeader(new CinHeader((byte) 13, (byte) 1));
        msg.addHeader(new CinHeader((byte) 25, em));
        sendCinMessage(msg);
    }

    /**
     * Reads the active user's mobile number from CoreContext before building anything; if no
     * active user is set, the NullPointerException propagates to the caller. The fixed string
     * "add" goes in header 10, the code in header 22 and the number in header 11.
     */
    public void joinEnterprizeByEMail(String em, String code) {
        Trace.T();
        String sourceNum = CoreContext.getInstance().mActiveUser.mobileNum;
        CinMessage msg = new CinMessage((byte) 64);
        msg.addHeader(new CinHeader((byte) 13, (byte) 3));
        msg.addHeader(new CinHeader((byte) 25, em));
        msg.addHeader(new CinHeader((byte) 22, code));
        msg.addHeader(new CinHeader((byte) 11, sourceNum));
        msg.addHeader(new CinHeader((byte) 10, "add"));
        sendCinMessage(msg);
    }

    /**
     * Method 64 with header 13 set to 4. DelEmail uses 5; neither carries any argument.
     */
    public void queryDelEMail() {
        Trace.T();
        CinMessage msg = new CinMessage((byte) 64);
        msg.addHeader(new CinHeader((byte) 13, (byte) 4));
        sendCinMessage(msg);
    }

    public void DelEmail() {
        Trace.T();
        CinMessage msg = new CinMessage((byte) 64);
        msg.addHeader(new CinHeader((byte) 13, (byte) 5));
        sendCinMessage(msg);
    }

    /**
     * Remote lookup. null covers three cases: no core, a failed call, and whatever the core
     * returns for a missing key.
     */
    public String GetSetting(Uri usersetting, String key) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.GetSetting(usersetting, key);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Write through the core, dropped without error when the core is not initialized.
     */
    public void PutSettingDAO(Uri usersetting, String key, String value) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.PutSettingDAO(usersetting, key, value);
        }
        catch (Exception e) {
        }
    }

    /**
     * The builder methods end here. The request id is the Event header's 64-bit value cast to int,
     * which keeps only the low 32 bits: 4294967297 becomes 1. Without an Event header the id is 0.
     * The whole message is logged before toBytes serializes it.
     */
    public void sendCinMessage(CinMessage msg) {
        Trace.T();
        AppLogger.log(TAG, "main send to core:" + msg.toString());
        int requestId = 0;
        if (msg.Event != null) {
            requestId = (int) msg.Event.getInt64();
        }
        sendRequest(msg.getMethod(), requestId, msg.toBytes());
    }

    /**
     * Returns early, before logging, when RCSAppContext has no account. Header 1 is filled from
     * the account's user id only when the message lacks it, so a caller-supplied header 1 wins.
     * The request id and sending follow sendCinMessage exactly.
     */
    public void sendCinMessageWithFrom(CinMessage msg) {
        if (RCSAppContext.getInstance().mAccount == null) {
            Trace.T("cancel send msg for logoff");
            return;
        }
        Trace.T();
        if (msg.getHeader((byte) 1) == null)
            msg.addHeader(new CinHeader((byte) 1, RCSAppContext.getInstance().mAccount.userId));
        AppLogger.log(TAG, "main send to core:" + msg.toString());
        int requestId = 0;
        if (msg.Event != null) {
            requestId = (int) msg.Event.getInt64();
        }
        sendRequest(msg.getMethod(), requestId, msg.toBytes());
    }

    /**
     * The null check at post time stops messages from being queued when no core is bound; such
     * messages are lost, not deferred. The Runnable reads mCoreListener again when it runs, so a
     * disconnect between post and run ends in the caught NullPointerException. All posts go to one
     * Looper, so the core receives them in call order.
     */
    public void sendRequest(final byte action, final int requestId, final byte[] data) {
        if (mCoreListener != null) {
            mHanlder.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        mCoreListener.mainToCore(action, requestId, data);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Guarded remote call. Exceptions are discarded, so the caller cannot tell whether the regions
     * were applied.
     */
    public void updateEnabledByList(ActiveRegion[] regions) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.updateEnabledByList(regions);
        }
        catch (Exception e) {
        }
    }

    /**
     * Guarded remote call with no arguments. Like the other void wrappers here, it returns
     * silently when no core is bound.
     */
    public void updateStatusUserAccountDAO() {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.updateStatusUserAccountDAO();
        }
        catch (Exception e) {
        }
    }

    /**
     * Forwards a single region id. The outcome is invisible to the caller, and there is no local
     * fallback when no core is bound.
     */
    public void updateEnabled(String regionId) {
        try {

            if (mCoreListener == null) {
                return;
            }
            mCoreListener.updateEnabled(regionId);
        }
        catch (Exception e) {
        }
    }

    public void updateNotEnabled() {
        try {

            if (mCoreListener == null) {
                return;
            }
            mCoreListener.updateNotEnabled();
        }
        catch (Exception e) {
        }
    }

    /**
     * Guarded call with no arguments; exceptions are discarded.
     */
    public void inform() {
        try {
            if (mCoreListener == null) {
                return;
            }

            mCoreListener.inform();
        }
        catch (Exception e) {
        }
    }

    /**
     * Returns 0 both when no core is bound and when the call fails, which looks the same as a
     * session with no unread messages.
     */
    public int getUnreadMessageCountMessageDAO(String sessionId) {
        try {
            if (mCoreListener == null) {
                return 0;
            }
            return mCoreListener.getUnreadMessageCountMessageDAO(sessionId);

        }
        catch (Exception e) {
        }
        return 0;
    }

    /**
     * Dropped when no core is bound. Unlike setNotificationCenter, the value is not buffered for
     * replay.
     */
    public void setTip(boolean tip) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.setTip(tip);
        }
        catch (Exception e) {
        }
    }

    /**
     * Not buffered either: a sound setting made before initialization does not reach the core
     * later.
     */
    public void setSoundOpen(boolean open) {
        try {
            if (mCoreListener == null) {
                return;
            }

            mCoreListener.setSoundOpen(open);
        }
        catch (Exception e) {
        }
    }

    /**
     * Same as setSoundOpen for vibration: no buffering, no error reported.
     */
    public void setVibrateOpen(boolean open) {
        try {
            if (mCoreListener == null) {
                return;
            }

            mCoreListener.setVibrateOpen(open);
        }
        catch (Exception e) {
        }
    }

    /**
     * null means no core, a failed call, or no matching emoticon from the core.
     */
    public EmoticonBean getCollectEmoticon(String filePath) {
        try {
            if (mCoreListener == null) {
                return null;
            }

            return mCoreListener.getCollectEmoticon(filePath);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * getSessionMessage and getSessionLateMessage pass identical arguments and differ only in the
     * remote method they call. The local fallback is null, not an empty array.
     */
    public ContentValues[] getSessionMessage(String sessionId, String messageId, int count, long sequence) {
        try {
            if (mCoreListener == null) {
                return null;
            }

            return mCoreListener.getSessionMessage(sessionId, messageId, count, sequence);
        }
        catch (Exception e) {
        }
        return null;
    }

    public ContentValues[] getSessionLateMessage(String sessionId, String messageId, int count, long sequence) {
        try {
            if (mCoreListener == null) {
                return null;
            }

            return mCoreListener.getSessionLateMessage(sessionId, messageId, count, sequence);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Fetches a number of messages for a session. null when no core is bound or the call throws.
     */
    public ContentValues[] getSessionMessageByCount(String sessionId, int count) {
        try {
            if (mCoreListener == null) {
                return null;
            }

            return mCoreListener.getSessionMessageByCount(sessionId, count);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Passes the selection and its single argument through unchanged. There is no local check of
     * either.
     */
    public void deleteSessionDAO(String selection, String arg) {
        try {
            if (mCoreListener == null) {
                return;
            }

            mCoreListener.deleteSessionDAO(selection, arg);
        }
        catch (Exception e) {
        }
    }

    /**
     * Guarded remote call; it returns silently without a core.
     */
    public void showSessionSessionDAO(String sessionId, String tag) {
        try {
            if (mCoreListener == null) {
                return;
            }

            mCoreListener.showSessionSessionDAO(sessionId, tag);
        }
        catch (Exception e) {
        }
    }

    /**
     * No null check: before initialization, the NullPointerException is caught like any other
     * exception and the delete does not happen.
     */
    public void deleteMessage(String sessionId, String messageId) {
        try {
            mCoreListener.deleteMessage(sessionId, messageId);
        }
        catch (Exception e) {
        }
    }

    /**
     * Guarded version of a session delete; failures are discarded.
     */
    public void deleteTableSessionManager(String sessionId) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.deleteTableSessionManager(sessionId);
        }
        catch (Exception e) {
        }
    }

    /**
     * Like deleteMessage, this has no null check, so with no core the NullPointerException is
     * swallowed and nothing is changed.
     */
    public void deleteJustChangeIsDelete(String sessionId, String messageId) {
        try {
            mCoreListener.deleteJustChangeIsDelete(sessionId, messageId);
        }
        catch (Exception e) {
        }
    }

    /**
     * Passes the bean list and notify Uri straight through; a failure leaves the caller with no
     * indication.
     */
    public void deleteEmoticons(List<EmoticonBean> beans, Uri emoticon) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.deleteEmoticons(beans, emoticon);
        }
        catch (Exception e) {
        }
    }

    public void deleteEmoticonsOfPackage(long packageId) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.deleteEmoticonsOfPackage(packageId);
        }
        catch (Exception e) {
        }
    }

    public void deleteEmoticonPackage(long id, Uri emoticon_package) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.deleteEmoticonPackage(id, emoticon_package);
        }
        catch (Exception e) {
        }
    }

    /**
     * Bulk insert through the core, dropped without a core.
     */
    public void bulkInsertEmoticon(List<EmoticonBean> beans) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.bulkInsertEmoticon(beans);
        }
        catch (Exception e) {
        }
    }

    public void updateEmoticonPackage(EmoticonPackageBean bean, Uri emoticonPackage) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.updateEmoticonPackage(bean, emoticonPackage);
        }
        catch (Exception e) {
        }
    }

    /**
     * Returns false both when no core is bound and when the call fails, so false does not by
     * itself mean the core rejected the package.
     */
    public boolean insertEmoticonPackage(EmoticonPackageBean bean, Uri emoticonPackage) {
        try {
            if (mCoreListener == null) {
                return false;
            }
            return mCoreListener.insertEmoticonPackage(bean, emoticonPackage);
        }
        catch (Exception e) {
        }
        return false;
    }

    public void deleteAllEmoticonPackages(Uri deleteAll) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.deleteAllEmoticonPackages(deleteAll);
        }
        catch (Exception e) {
        }
    }

    /**
     * null fallback for both the no-core and the failure case; an empty result can only come from
     * the core.
     */
    public List<EmoticonBean> getEmoticons(Uri emoticon) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getEmoticons(emoticon);
        }
        catch (Exception e) {
        }
        return null;
    }

    public List<EmoticonPackageBean> getEmoticonPackages(Uri emoticonPacakge) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getEmoticonPackages(emoticonPacakge);
        }
        catch (Exception e) {
        }
        return null;
    }

    public EmoticonPackageBean getEmoticonPackage(long eid, Uri emoticonPacakge) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getEmoticonPackage(eid, emoticonPacakge);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the core's map keyed by string; null when no core is bound or on failure.
     */
    public Map<String, EmoticonBean> getEmoticonByPackageId(long eid) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getEmoticonByPackageId(eid);
        }
        catch (Exception e) {
        }
        return null;
    }

    public void deleteFromCollect(String url) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.deleteFromCollect(url);
        }
        catch (Exception e) {
        }
    }

    public void insertEmoticon(EmoticonBean bean, Uri notify) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.insertEmoticon(bean, notify);
        }
        catch (Exception e) {
        }
    }

    /**
     * Returns the core's result, with 0 as the fallback for no core and for failure.
     */
    public int updateEmoticon(EmoticonBean bean, Uri notify) {
        try {
            if (mCoreListener == null) {
                return 0;
            }
            return mCoreListener.updateEmoticon(bean, notify);
        }
        catch (Exception e) {
        }
        return 0;
    }

    /**
     * Passes two parallel arrays; this wrapper does not check that they have the same length.
     */
    public void updateIDNumberPair(long[] ids, String[] numbers) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.updateIDNumberPair(ids, numbers);
        }
        catch (Exception e) {
        }
    }

    /**
     * No null check; with no core the NullPointerException is swallowed and nothing is deleted.
     */
    public void deleteNotify(long notifyId) {
        try {
            mCoreListener.deleteNotify(notifyId);
        }
        catch (Exception e) {
        }
    }

    public void deleteSTIDAO(String sTopicId) {
        try {
            mCoreListener.deleteSTIDAO(sTopicId);
        }
        catch (Exception e) {
        }
    }

    public void deleteSCNDAO(String id) {
        try {
            mCoreListener.deleteSCNDAO(id);
        }
        catch (Exception e) {
        }
    }

    /**
     * Without a core the NullPointerException is caught and 0 is returned, the same value used for
     * a failed call.
     */
    public int updateSCNDAO(SocialContactNotify socialContactNotify) {
        try {
            return mCoreListener.updateSCNDAO(socialContactNotify);
        }
        catch (Exception e) {
        }
        return 0;
    }

    /**
     * No null check; with no core the call does nothing and reports nothing.
     */
    public void readAllSCDAO() {
        try {
            mCoreListener.readAllSCDAO();
        }
        catch (Exception e) {
        }

    }

    /**
     * No null check, so before initialization the read status is not updated and no error reaches
     * the caller.
     */
    public void updateReadMessageStatus(String sessionId, long sequence) {
        try {
            mCoreListener.updateReadMessageStatus(sessionId, sequence);
        }
        catch (Exception e) {
        }
    }

    /**
     * Guarded lookup; null fallback.
     */
    public ContentValues findMessageMessageDAO(String sessionId, String messageId) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.findMessageMessageDAO(sessionId, messageId);

        }
        catch (Exception e) {
        }
        return null;
    }

    public void requestNetwrokState() {
        Trace.T();
        // Method 125 with no headers at all; sendCinMessage gives it request id 0 because no Event
        // header is set.
        CinMessage msg = new CinMessage((byte) 125);
        sendCinMessage(msg);
    }

    /**
     * Guarded remote conversion; null when no core is bound or on failure.
     */
    public String getPingYin(String text) {
        try {
            if (mCoreListener == null) {
                return null;
            }

            return mCoreListener.getPingYin(text);

        }
        catch (Exception e) {
        }
        return null;

    }

    /**
     * No null check; a call before initialization is swallowed.
     */
    public void onSysContactChange() {
        try {
            mCoreListener.onSysContactChange();
        }
        catch (Exception e) {
        }
    }

    public void AddDept(long parentId, String deptname) {
        Trace.T();
        // Method 64 with header 13 set to 7, the parent id in header 21 and the name in header 23.
        CinMessage msg = new CinMessage((byte) 64);
        msg.addHeader(new CinHeader((byte) 13, (byte) 7));
        msg.addHeader(new CinHeader((byte) 21, parentId));
        msg.addHeader(new CinHeader((byte) 23, deptname));
        sendCinMessage(msg);
    }

    public void JoinDept(long id) {// deptid
        Trace.T();
        // Method 64 with header 13 set to 6 and the department id in header 22.
        CinMessage msg = new CinMessage((byte) 64);
        msg.addHeader(new CinHeader((byte) 13, (byte) 6));
        msg.addHeader(new CinHeader((byte) 22, id));
        sendCinMessage(msg);
    }

    /**
     * Guarded lookup; null means no core, a failure, or no draft returned by the core.
     */
    public ContentValues getDraftMessage(String sessionId) {
        try {
            if (mCoreListener == null) {
                return null;
            }

            return mCoreListener.getDraftMessage(sessionId);

        }
        catch (Exception e) {
        }
        return null;

    }

    public List<PublicEntity> getSearchPublicList(ContentResolver cr) {
        try {
            // No null check: with no core the NullPointerException is caught and null is returned.
            return mCoreListener.getSearchPublicList();
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Sends this process's name, read through ProcessUtils from the application context.
     * onCoreServiceInited calls it right after promoting the proxy. With no core, the caught
     * NullPointerException ends the call.
     */
    public void setClientProcessName() {
        try {
            String name = ProcessUtils.getProcessName(RCSAppContext.getInstance().getContext());
            mCoreListener.setClientProcessName(name);
        }
        catch (Exception e) {
        }

    }

    public List<ContentValues> getSessionFileMessageContents(String sessionId, String order) {

        try {
            // No null check; null is returned both with no core and on failure.
            return mCoreListener.getSessionFileMessageContents(sessionId, order);

        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * A null builder is ignored and does not clear the stored one. The builder is stored before
     * the core check, so an early call is not lost: onCoreServiceInited passes the stored builder
     * on.
     */
    public void setNotificationBuilder(NotificationBuilder builder) {
        if(builder == null) {
            return;
        }
        mNotificationBuilder = builder;

        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.setNotificationBuilder(builder);
        }
        catch (Exception e) {
        }
    }

    /**
     * Completes the handshake begun in onServiceConnected. The proxy is promoted first, because
     * every setter below checks mCoreListener and would otherwise buffer again. Builders are
     * replayed on every init and stay stored, while the notification center and smiley resources
     * are replayed once and their pending fields cleared. The broadcast is sent last, after the
     * core has been configured.
     */
    public void onCoreServiceInited() {
        Trace.T();

        Log.d("dev","onCoreServiceInited");

        // If mTmpCoreListener is still null here, the setters below take their no-core branches.
        mCoreListener = mTmpCoreListener;

        setClientProcessName();

        //设置notification
        setNotificationBuilder(mNotificationBuilder);
        setSocialNotificationBuilder(mSocialNotificationBuilder);
        // Clearing the name after replay keeps a later init from resending a stale class name.
        // mType is left as it is but is only read together with the name.
        if(mNotificationClsName != null) {
            setNotificationCenter(mNotificationClsName, mType);
            mNotificationClsName = null;
        }
        //设置SmileyResources资源
        if(m_smiley_res_ids != null) {
            // The array is nulled after replay so only a fresh initSmileyResources call schedules
            // another one.
            initSmileyResources(m_smiley_res_ids, m_smiley_array);
            m_smiley_res_ids = null;
        }

        RCSAppContext.getInstance().getBroadcast().sendNotification("NOTIFY_STARTED_CORE_SERVICE", 1048577);
    }

    public PublicEntity getcurrentEntity() {
        try {
            // No null check; a missing core ends in the caught exception and a null result.
            return mCoreListener.getCurrentPublic();
        }
        catch (Exception e) {
        }
        return null;
    }

    public List<ContentValues> getSessionMessageByDateContents(String sessionId, String date, String order) {
        try {
            // No null check; null covers both the no-core and the failure case.
            return mCoreListener.getSessionMessageByDateContents(sessionId, date, order);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Without a core the values are buffered, the most recent call wins, and true is returned even
     * though nothing has reached the core yet. With a core the remote result is returned, and
     * false means the call failed or the core returned false.
     */
    public boolean setNotificationCenter(String clsName, int type) {
        try {
            if (mCoreListener == null) {
                mNotificationClsName = clsName;
                mType = type;
                return true;
            }
            return mCoreListener.setNotificationCenter(clsName, type);
        }
        catch (Exception e) {
        }
        return false;
    }

    /**
     * Declared to throw RemoteException, but the catch of Exception absorbs it, so the caller gets
     * null instead.
     */
    public List<view_pair> loadRootNodeList() throws RemoteException {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.loadRootNodeList();
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Guarded query; null fallback on no core or failure.
     */
    public List<view_pair> getAllEnterpriseEmpWithoutLine(boolean isDept) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getAllEnterpriseEmpWithoutLine(isDept);
        }
        catch (Exception e) {
        }
        return null;
    }

    public void socialSetCover(String id, int size, String imgpath) {
        // Method 98 with header 10 set to 1. The image path goes in header 7, the size in header
        // 22 and the id in header 5.
        CinMessage msg = new CinMessage((byte) 98);
        msg.addHeader(new CinHeader((byte) 10, 1L));
        msg.addHeader(new CinHeader((byte) 7, imgpath));
        msg.addHeader(new CinHeader((byte) 22, size));
        msg.addHeader(new CinHeader((byte) 5, id));
        sendCinMessage(msg);
    }

    public void socialSendTopic(String groupId, String content, long topicId, String number, long size, String url,
                                String md5, long expire) {
        // Method 98 with header 10 set to 4. content goes in header 1, topicId in 2, number in 3,
        // size in 4, md5 in 6 and expire in 7; groupId and url are both added under header 5.
        CinMessage msg = new CinMessage((byte) 98);
        msg.addHeader(new CinHeader((byte) 10, 4L));
        msg.addHeader(new CinHeader((byte) 5, groupId));
        msg.addHeader(new CinHeader((byte) 1, content));
        msg.addHeader(new CinHeader((byte) 2, topicId));
        msg.addHeader(new CinHeader((byte) 3, number));
        msg.addHeader(new CinHeader((byte) 4, size));
        msg.addHeader(new CinHeader((byte) 5, url));
        msg.addHeader(new CinHeader((byte) 6, md5));
        msg.addHeader(new CinHeader((byte) 7, expire));
        sendCinMessage(msg);
    }

    /**
     * No null check; a state set before initialization is discarded.
     */
    public void setNetworkState(byte state) {
        try {
            mCoreListener.setNetworkState(state);
        }
        catch (Exception e) {
        }
    }

    /**
     * No null check; the channel id is not buffered for later.
     */
    public void setChannelID(String channelID) {
        try {
            mCoreListener.setChannelID(channelID);
        }
        catch (Exception e) {
        }

    }

    /**
     * Same handling as setChannelID: no null check and no buffering.
     */
    public void setOppenID(String oppenID) {
        try {
            mCoreListener.setOppenID(oppenID);
        }
        catch (Exception e) {
        }
    }

    /**
     * Guarded remote call; a failure to stop is not reported.
     */
    public void stopServices() {
        try {

            if (mCoreListener == null) {
                return;
            }

            mCoreListener.stopServices();
        }
        catch (Exception e) {
        }
    }

    /**
     * As with loadRootNodeList, the declared RemoteException is absorbed by the Exception catch
     * and turned into null.
     */
    public List<view_pair> loadChildrenNodes(long deptId, boolean isDept) throws RemoteException {
        try {
            if (mCoreListener == null) {
                return null;
            }

            return mCoreListener.loadChildrenNodes(deptId, isDept);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * The section list is passed to the core as given; null when no core is bound or on failure.
     */
    public List<view_pair> getEntEmployeesBySearchKey(boolean isDept, String searchKey, List<AlphaSection> sections,
                                                      boolean bNickName) {

        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getEntEmployeesBySearchKey(isDept,

                    searchKey, sections, bNickName);
        }
        catch (Exception e) {
        }
        return null;

    }

    /**
     * Guarded remote query with null fallback.
     */
    public List<view_pair> getAllEnterpriseEmpChat(boolean isDept, List<AlphaSection> sections) {

        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getAllEnterpriseEmpChat(isDept, sections);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Declares RemoteException but returns null on any exception.
     */
    public DeptInfor getParentDetp(long deptId) throws RemoteException {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getParentDetp(deptId);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Guarded; nothing happens when no core is bound.
     */
    public void updateMessageReadStatusMessageDAO(String sessionId) {
        try {

            if (mCoreListener == null) {
                return;
            }
            mCoreListener.updateMessageReadStatusMessageDAO(sessionId);
        }
        catch (Exception e) {
        }

    }

    public void downloadMsgFileForCustom(String sessionId, String messageId, int taskId, int file, int type, String fileId, String fileName, String filePath,
                                         int fileSize, String thumbId, String thumbPath, int thumbSize) {
        Trace.T();

        // Method 14 with header 13 set to 138. The session id, message id, task id and type go in
        // headers 18, 5, 19 and 10, and the file and thumbnail details go in headers 23 and 81 to
        // 86. A negative file value leaves header 22 out, the same rule as in downloadMsgFile.
        CinMessage msg = new CinMessage((byte) 14);
        msg.addHeader(new CinHeader((byte) 13, 138L));
        msg.addHeader(new CinHeader((byte) 18, sessionId));
        msg.addHeader(new CinHeader((byte) 5, messageId));
        msg.addHeader(new CinHeader((byte) 19, taskId));
        msg.addHeader(new CinHeader((byte) 10, type));
        msg.addHeader(new CinHeader((byte) 23, fileName));
        msg.addHeader(new CinHeader((byte) 82, filePath));
        msg.addHeader(new CinHeader((byte) 81, fileSize));
        msg.addHeader(new CinHeader((byte) 83, fileId));
        msg.addHeader(new CinHeader((byte) 85, thumbId));
        msg.addHeader(new CinHeader((byte) 84, thumbPath));
        msg.addHeader(new CinHeader((byte) 86, thumbSize));
        if (file >= 0) {
            msg.addHeader(new CinHeader((byte) 22, file));
        }

        sendCinMessage(msg);
    }

    /**
     * Forwards to the remote getInvitingIDsSocialInviteDAO; null fallback.
     */
    public long[] getInvitingIDs() {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getInvitingIDsSocialInviteDAO();

        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Forwards to the remote getMessageCountTwo, while the one-argument getMessageCount calls the
     * remote getMessageCount. Returns 0 on no core or failure.
     */
    public int getMessageCount(String sessionId, boolean history) {
        try {
            if (mCoreListener == null) {
                return 0;
            }
            return mCoreListener.getMessageCountTwo(sessionId, history);

        }
        catch (Exception e) {
        }
        return 0;
    }

    /**
     * No null check; the read mark is lost without a core.
     */
    public void readMessage(String sessionId, String messageId) {
        try {

            mCoreListener.readMessage(sessionId, messageId);

        }
        catch (Exception e) {
        }
    }

    /**
     * Guarded; a database not initialized here gives the caller no sign.
     */
    public void initUserDB(long userId) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.initUserDB(userId);
        }
        catch (Exception e) {
        }
    }

    /**
     * Direct remote call with callback delivery. There is no null check, so without a core
     * callBack is not invoked from here.
     */
    public void LoadSocialList(long userId, long topicId, TaskResult.Stub callBack) {
        try {

            mCoreListener.LoadSocialList(userId, topicId, callBack);

        }
        catch (Exception e) {
        }
    }

    /**
     * Same callback pattern as LoadSocialList, with a count; no null check.
     */
    public void RefreshSocialList(long userId, long topicId, int count, TaskResult.Stub callBack) {
        try {

            mCoreListener.RefreshSocialList(userId, topicId, count, callBack);

        }
        catch (Exception e) {
        }
    }

    /**
     * Same as RefreshSocialList but calls the remote RefreshSocialListDir.
     */
    public void RefreshSocialListDir(long userId, long topicId, int count, TaskResult.Stub callBack) {
        try {

            mCoreListener.RefreshSocialListDir(userId, topicId, count, callBack);

        }
        catch (Exception e) {
        }
    }

    /**
     * Callback-based file fetch with no null check; without a core the callback is not invoked
     * from here.
     */
    public void TakeFile(String path, long size, String fileId, TaskResult.Stub callback) {
        try {

            mCoreListener.TakeFile(path, size, fileId, callback);

        }
        catch (Exception e) {
        }
    }

    /**
     * Passes three parallel arrays and a token in one call; this wrapper does not compare their
     * lengths.
     */
    public void TakeFiles(String[] paths, long[] sizes, String[] fileIds, String token, TaskResult.Stub callback) {
        try {

            mCoreListener.TakeFiles(paths, sizes, fileIds, token, callback);

        }
        catch (Exception e) {
        }
    }

    /**
     * No null check; without a core the callback is not invoked from here.
     */
    public void LoadSocial(long topicId, TaskResult.Stub callBack) {
        try {

            mCoreListener.LoadSocial(topicId, callBack);

        }
        catch (Exception e) {
        }
    }

    /**
     * Passes the caller's lists to the remote call; failures are swallowed.
     */
    public void findBaseComment(long topicId, long commentId, List<SocialComment> comments, List<SocialPraise> praises) {
        try {

            mCoreListener.findBaseComment(topicId, commentId, comments, praises);

        }
        catch (Exception e) {
        }
    }

    /**
     * Guarded query; null fallback.
     */
    public List<TContact> getDataByContactId(long id) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getDataByContactId(id);
        }
        catch (Exception e) {
        }
        return null;
    }

    public List<TContact> getDataByUserId(long id) {
        try {
            if (mCoreListener == null) {
                return null;
            }

            return mCoreListener.getDataByUserId(id);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * No null check; null covers both the no-core and the failure case.
     */
    public List<ContentValues> getPersonSessionMessageContents(String sessionId, String personId, String order) {
        try {
            return mCoreListener.getPersonSessionMessageContents(sessionId, personId, order);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * No null check; null on no core or failure.
     */
    public List<SocialTopic> getTopicsSocialTopicDAO(long max) {
        try {

            return mCoreListener.getTopicsSocialTopicDAO(max);

        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * No null check; the update is lost without a core.
     */
    public void updateSessionDAO(RCSSession session) {
        try {
            mCoreListener.updateSessionDAO(session);
        }
        catch (Exception e) {
        }
    }

    public List<ContentValues> getDraftTopicsSocialTopicInfoDAO(long limitTime) {
        try {
            return mCoreListener.getDraftTopicsSocialTopicInfoDAO(limitTime);

        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Guarded; nothing happens when no core is bound.
     */
    public void updateMessageArrivedStatus(String sessionId, long sequence) {
        try {
            if (mCoreListener == null) {
                return;
            }

            mCoreListener.updateMessageArrivedStatus(sessionId, sequence);

        }
        catch (Exception e) {
        }

    }

    /**
     * No null check; null fallback.
     */
    public List<ContentValues> getUnreadCommentsPacked(boolean unreadOnly) {
        try {
            return mCoreListener.getUnreadCommentsPacked(unreadOnly);
        }
        catch (Exception e) {
        }

        return null;
    }

    public List<ContentValues> getUnreadCommentsPackedNotify(boolean unreadOnly) {
        try {
            return mCoreListener.getUnreadCommentsPackedNotify(unreadOnly);
        }
        catch (Exception e) {
        }

        return null;
    }

    /**
     * Guarded; null rather than an empty array when no core is bound.
     */
    public long[] getGroupMemberUserIdGroupMappingDAO(long groupId) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getGroupMemberUserIdGroupMappingDAO(groupId);
        }
        catch (Exception e) {
        }

        return null;
    }

    /**
     * Guarded insert; a failure is discarded.
     */
    public void insertMessageDAO(String sessionId, ContentValues values) {
        try {
            if (mCoreListener == null) {
                return;
            }

            mCoreListener.insertMessageDAO(sessionId, values);

        }
        catch (Exception e) {
        }
    }

    public void initStatusMyEmotionPackageDAO() {
        try {
            if (mCoreListener == null) {
                return;
            }

            mCoreListener.initStatusMyEmotionPackageDAO();

        }
        catch (Exception e) {
        }
    }

    /**
     * No null check; with no core the deletion is silently skipped.
     */
    public void fastDeleteTopicsSocialNotificationsDAO(long[] topicIds) {
        try {

            mCoreListener.fastDeleteTopicsSocialNotificationsDAO(topicIds);

        }
        catch (Exception e) {
        }
    }

    /**
     * Returns the core's boolean despite the count in the name. false is also the fallback for no
     * core and for failure.
     */
    public boolean getUnreadMessageCountMessageDAOWithAt(String sessionId) {
        try {
            if (mCoreListener == null) {
                return false;
            }

            return mCoreListener.getUnreadMessageCountMessageDAOWithAt(sessionId);

        }
        catch (Exception e) {
        }
        return false;
    }

    /**
     * 0 fallback, the same value for no core, failure, or a zero sequence from the core.
     */
    public long getMessageSequence(String sessionId, String messageId) {
        try {
            if (mCoreListener == null) {
                return 0;
            }

            return mCoreListener.getMessageSequence(sessionId, messageId);

        }
        catch (Exception e) {
        }
        return 0;
    }

    public long getMaxSequence(long sessionId) {
        try {
            if (mCoreListener == null) {
                return 0;
            }
            return mCoreListener.getMaxSequence(sessionId);

        }
        catch (Exception e) {
        }
        return 0;
    }

    public List<ContentValues> getMultipleMessage(long startSeq) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getMultipleMessage(startSeq);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Guarded; passes selection and arguments through unchanged.
     */
    public RCSSession getSession(String selection, String[] selectionArgs, boolean withInfo) {
        try {
            if (mCoreListener == null) {
                return null;
            }

            return mCoreListener.getSession(selection, selectionArgs, withInfo);

        }
        catch (Exception e) {
        }
        return null;
    }

    public long getMaxLocalSequenceMessageDAO(String sessionId) {
        try {
            if (mCoreListener == null) {
                return 0;
            }
            return mCoreListener.getMaxLocalSequenceMessageDAO(sessionId);

        }
        catch (Exception e) {
        }
        return 0;
    }

    /**
     * No null check; null fallback.
     */
    public List<SocialContactNotify> getAllSocialContactNotify() {
        try {
            return mCoreListener.getAllSocialContactNotify();
        }
        catch (Exception e) {
        }
        return null;

    }

    /**
     * Same guard written the other way round: the call is made only when the proxy exists, and
     * otherwise null is returned.
     */
    public long[] getAllIdsSocialContactDAO() {
        try {
            if (mCoreListener != null) {
                return mCoreListener.getAllIdsSocialContactDAO();

            }
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * No null check; nothing happens without a core.
     */
    public void readAll() {
        try {

            mCoreListener.readAll();

        }
        catch (Exception e) {
        }
    }

    public long[] getTagByUserId(long userid) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getTagByUserId(userid);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * 0 fallback on no core or failure.
     */
    public int getGroupMemberCountGroupMappingDAO(long groupId) {
        try {
            if (mCoreListener == null) {
                return 0;
            }
            return mCoreListener.getGroupMemberCountGroupMappingDAO(groupId);
        }
        catch (Exception e) {
        }
        return 0;
    }

    /**
     * Calls the same remote getListNoParseServerFavoriteMsgDAO2 as the three-argument
     * getListNoParseFavoriteMsgDAO, with pageIndex and pageCount in the offset and limit
     * positions.
     */
    public List<FavoriteMsgInfo> getListNoParseServerFavoriteMsgDAO(long ownerId, int pageIndex, int pageCount) {

        try {
            return mCoreListener.getListNoParseServerFavoriteMsgDAO2(ownerId, pageIndex, pageCount);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * No null check; all arguments go to the core in one call, and any failure is swallowed.
     */
    public void updateBuriedPoint(String apis, long userId, long moduleId, long submoduleId, long functionId, int type, long systemId, long clickCount, String description) {
        try {
            mCoreListener.updateBuriedPoint(apis, userId, moduleId, submoduleId, functionId, type, systemId, clickCount,
                    description);
        }
        catch (Exception e) {

        }
    }

    /**
     * No null check; null fallback.
     */
    public List<FavoriteMsgInfo> getListNoParseFavoriteMsgDAO(long ownerId) {
        try {
            return mCoreListener.getListNoParseFavoriteMsgDAO(ownerId);
        }
        catch (Exception e) {
        }
        return null;
    }

    public RCSTag getTagTagDAO(String where, String[] selectionArgs) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getTagTagDAO(where, selectionArgs);

        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * false for no core, for failure, and when the core returns false.
     */
    public boolean getFavoriteSync() {
        try {
            return mCoreListener.getFavoriteSync();
        }
        catch (Exception e) {
        }

        return false;
    }

    /**
     * Guarded; 0 fallback.
     */
    public int getOrganizeMemberCountOrganizeMappingDAO(long organizeId) {

        try {
            if (mCoreListener == null) {
                return 0;
            }
            return mCoreListener.getOrganizeMemberCountOrganizeMappingDAO(organizeId);
        }
        catch (Exception e) {
        }
        return 0;
    }

    public long[] getAllUserIdGroupMappingDAO() {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getAllUserIdGroupMappingDAO();
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Forwards to the remote deleteDraftMessageDAO without a null check.
     */
    public void deleteDraft(String sessionId) {
        try {

            mCoreListener.deleteDraftMessageDAO(sessionId);

        }
        catch (Exception e) {
        }
    }

    public void upDataOrganizeNotifyIsReadDAO(long id) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.upDataOrganizeNotifyIsReadDAO(id);

        }
        catch (Exception e) {
        }

    }

    /**
     * Guarded remote call; the download is not started when no core is bound.
     */
    public void downloadFavoriteMsg(long serverKey, int pageSize) {
        Trace.T();
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.downloadFavoriteMsg(serverKey, pageSize);
        }
        catch (Exception e) {
        }

    }

    public List<OrganizeNotify> getOrganizeNotifysOrganizeNotifyDAO(String selection, String[] selectionArgs) {
        try {
            if (mCoreListener == null) {
                return null;
            }

            return mCoreListener.getOrganizeNotifysOrganizeNotifyDAO(selection, selectionArgs);

        }
        catch (Exception e) {
        }
        return null;
    }

    public List<Organize> getOrganizesOrganizeDAO(String selection, String[] selectionArgs) {
        try {
            if (mCoreListener == null) {
                return null;
            }

            return mCoreListener.getOrganizesOrganizeDAO(selection, selectionArgs);

        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * No null check; null fallback.
     */
    public FavoriteMsgInfo getWithBlob(String messageId, long ownerId) {
        try {

            return mCoreListener.getWithBlob(messageId, ownerId);

        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Guarded; unlike most wrappers here, a failure's stack trace is printed.
     */
    public void updateStatusFavoriteMsgDAO(String messageId, int status) {
        try {
            if (mCoreListener == null) {
                return;
            }
        	mCoreListener.updateStatusFavoriteMsgDAO(messageId, status);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<TContact> getDataByDummyUserIdMobile(List<Long> userIds, List<String> mobiles) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getDataByDummyUserIdMobile(userIds, mobiles);

        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the core's result, 0 on no core or failure.
     */
    public int updateMessageDAO(ContentValues values, String sessionId) {
        try {
            if (mCoreListener == null) {
                return 0;
            }

            return mCoreListener.updateMessageDAO(values, sessionId);

        }
        catch (Exception e) {
        }
        return 0;
    }

    /**
     * Catches only RemoteException. With no core, the NullPointerException is not caught and
     * reaches the caller, unlike the wrappers that catch Exception.
     */
    public Map<Long, Boolean> getHistoryFlag() {
        try {
            return mCoreListener.getHistoryFlag();
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public ContentValues getLastMessage(String sessionId) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getLastMessage(sessionId);

        }
        catch (Exception e) {
        }
        return null;
    }

    public void resetStatusMessageDAO(String sessionId) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.resetStatusMessageDAO(sessionId);
        }
        catch (Exception e) {
        }
    }

    /**
     * No null check; null fallback.
     */
    public List<SocialPraise> getSocialPraiseMap(long topicId) {
        try {
            return mCoreListener.getSocialPraiseMap(topicId);
        }
        catch (Exception e) {
        }
        return null;
    }

    public long[] getOrganizeMemberUserIdOrganizeMappingDAO(long organizeId) {
        try {
            if (mCoreListener == null) {
                return null;
            }

            return mCoreListener.getOrganizeMemberUserIdOrganizeMappingDAO(organizeId);

        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * No null check; null fallback.
     */
    public SocialContact getSocialContactDAO(long userId) {
        try {
            return mCoreListener.getSocialContactDAO(userId);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Guarded search; null on no core or failure.
     */
    public List<SearchResultInfo> searchOrganize(String psKey) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.searchOrganize(psKey);
        }
        catch (Exception e) {
        }

        return null;
    }

    public List<SearchResultInfo> searchGroup(String psKey) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.searchGroup(psKey);
        }
        catch (Exception e) {
        }

        return null;

    }

    public void deleteOrganizeNotifyOrganizeNotifyDAO(String selection, String[] selectionArgs) {
        try {
            if (mCoreListener == null) {
                return;
            }

            mCoreListener.deleteOrganizeNotifyOrganizeNotifyDAO(selection, selectionArgs);

        }
        catch (Exception e) {
        }
    }

    /**
     * No null check; without a core the request is not made and nothing is reported.
     */
    public void getOfflineMsgWithParam(boolean emailNotification, long userId, long publicId, int messageVersion, int mode) {
        try {

            mCoreListener.getOfflineMsgWithParam(emailNotification, userId, publicId, messageVersion, mode);

        }
        catch (Exception e) {
        }

    }

    public void handlePhoneBook(int action, long contactId) {
        Trace.T();

        // Method 26 with the action in header 10 and the contact id in header 21.
        CinMessage msg = new CinMessage((byte) 26);
        msg.addHeader(new CinHeader((byte) 10, action));
        msg.addHeader(new CinHeader((byte) 21, contactId));
        sendCinMessage(msg);
    }

    public List<ContentValues> getSessionImageMessageContents(String sessionId, String order) {
        try {
            // No null check; null fallback.
            return mCoreListener.getSessionImageMessageContents(sessionId, order);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * No null check; null fallback.
     */
    public ContentValues getRobotOrPublicSessionMap(int sessionType) {
        try {

            return mCoreListener.getRobotOrPublicSessionMap(sessionType);

        }
        catch (Exception e) {
        }
        return null;

    }

    public Organize getOrganizeOrganizeDAO(String selection, String[] selectionArgs) {
        try {
            if (mCoreListener == null) {
                return null;
            }

            return mCoreListener.getOrganizeOrganizeDAO(selection, selectionArgs);

        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Guarded; nothing happens when no core is bound.
     */
    public void updateStatusSessionInfoDAO(long peerId, int status) {
        try {
            if (mCoreListener == null) {
                return;
            }

            mCoreListener.updateStatusSessionInfoDAO(peerId, status);

        }
        catch (Exception e) {
        }

    }

    /**
     * Forwards to the remote getTagMemberCountTagMappingDao; 0 fallback.
     */
    public int getTagMemberCountTagMappingDAO(long id) {
        try {
            if (mCoreListener == null) {
                return 0;
            }
            return mCoreListener.getTagMemberCountTagMappingDao(id);

        }
        catch (Exception e) {
        }
        return 0;
    }

    /**
     * Forwards to the remote getTagMemeberUserIdTagMappingDao; null fallback.
     */
    public long[] getTagMemberUserIdTagMappingDAO(long tagId) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getTagMemeberUserIdTagMappingDao(tagId);
        }
        catch (Exception e) {
        }
        return null;
    }

    public void handleFavoriteContact(boolean f, String name, String number) {

    }

    /**
     * Guarded; a failure's stack trace is printed.
     */
    public void clearAtMeMessage(String sessionId) {
        try {
            if (mCoreListener == null) {
                return;

            }
            mCoreListener.clearAtMeMessage(sessionId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This overload and the three paging overloads after it call the remote ...ByPagingQuery
     * methods, while the overloads without offset and limit call the non-paging ones. There are no
     * null checks; null is returned on failure.
     */
    public List<ContentValues> getSessionMessageByDateContents(String sessionId, String date, String order, int offset, int limit) {
        try {
            return mCoreListener.getSessionMessageByDateContentsByPagingQuery(sessionId, date, order, offset, limit);
        }
        catch (Exception e) {
        }
        return null;
    }

    public List<ContentValues> getPersonSessionMessageContents(String sessionId, String personId, String order, int offset, int limit) {
        try {
            return mCoreListener.getPersonSessionMessageContentsByPagingQuery(sessionId, personId, order, offset, limit);
        }
        catch (Exception e) {
        }
        return null;
    }

    public List<ContentValues> getSessionFileMessageContents(String sessionId, String order, int offset, int limit) {
        try {
            return mCoreListener.getSessionFileMessageContentsByPagingQuery(sessionId, order, offset, limit);
        }
        catch (Exception e) {
        }
        return null;
    }

    public List<ContentValues> getSessionImageMessageContents(String sessionId, String order, int offset, int limit) {
        try {
            return mCoreListener.getSessionImageMessageContentsByPagingQuery(sessionId, order, offset, limit);
        }
        catch (Exception e) {
        }

        return null;
    }

    /**
     * Calls the same remote getListNoParseFavoriteMsgDAO2 as getListNoParseServerFavoriteMsgDAO.
     */
    public List<FavoriteMsgInfo> getListNoParseFavoriteMsgDAO(long ownerId, int offset, int limit) {
        try {
            return mCoreListener.getListNoParseFavoriteMsgDAO2(ownerId, offset, limit);

        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Forwards to the remote checkNav; guarded.
     */
    public void navCheck() {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.checkNav();
        }
        catch (Exception e) {
        }
    }

    public void navSetted() {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.navSetted();
        }
        catch (Exception e) {
        }
    }

    /**
     * Same rules as setNotificationBuilder: null is ignored, and the builder is stored first so
     * onCoreServiceInited can pass it on.
     */
    public void setSocialNotificationBuilder(SocialNotificationBuilder builder) {
        if(builder == null) {
            return;
        }
        mSocialNotificationBuilder = builder;

        try {

            if (mCoreListener == null) {
                return;
            }

            mCoreListener.setSocialNotificationBuilder(builder);

        }
        catch (Exception e) {
        }

    }

    /**
     * No null check; the delete is lost without a core.
     */
    public void deleteFavoriteMsg(String messageId) {
        try {
            mCoreListener.deleteFavoriteMsg(messageId);
        }
        catch (Exception e) {
        }
    }

    public void socialDownloadVoide(String messageId, String fileId, int fileSize, String filePath) {
        // Method 98 with header 10 set to 3, the same value socialDownloadImage uses. The message
        // id goes in header 5, the file id in 7, the path in 18 and the size in 19.
        CinMessage msg = new CinMessage((byte) 98);
        msg.addHeader(new CinHeader((byte) 10, 3L)); // 下载语音
        msg.addHeader(new CinHeader((byte) 5, messageId));
        msg.addHeader(new CinHeader((byte) 7, fileId));
        msg.addHeader(new CinHeader((byte) 18, filePath));
        msg.addHeader(new CinHeader((byte) 19, fileSize));
        sendCinMessage(msg);
    }

    public void socialDownloadImage(String messageId, int imageIndex, String fileId, int fileSize, String filePath) {
        // Same shape as socialDownloadVoide, plus the image index in header 22.
        CinMessage msg = new CinMessage((byte) 98);
        msg.addHeader(new CinHeader((byte) 10, 3L)); // 下载图片
        msg.addHeader(new CinHeader((byte) 5, messageId));
        msg.addHeader(new CinHeader((byte) 22, imageIndex));
        msg.addHeader(new CinHeader((byte) 7, fileId));
        msg.addHeader(new CinHeader((byte) 18, filePath));
        msg.addHeader(new CinHeader((byte) 19, fileSize));
        sendCinMessage(msg);
    }

    /**
     * 发布文字
     */
    public void socialSendTopic(String content) {
        // Method 98 with header 10 set to 2 and the text in header 5.
        CinMessage msg = new CinMessage((byte) 98);
        msg.addHeader(new CinHeader((byte) 10, 2L));
        msg.addHeader(new CinHeader((byte) 5, content));
        sendCinMessage(msg);
    }

    /**
     * 更改个人信息
     * 
     * @param nickname
     * @param sessionSortOrder
     * @param age
     * @param gender
     */
    public void modifyProfile(String nickname, String sessionSortOrder, int age, int gender) {
        Trace.T();

        // The profile fields are packed into a separate CinMessage whose bytes become the body of
        // the outer request. Each field is optional: null strings and negative numbers are left
        // out, so age -1 with gender 0 adds only header 69 of the two numeric fields.
        CinMessage msg = new CinRequest((byte) 1);
        msg.addHeader(new CinHeader((byte) 13, 8L)); // update
        CinMessage careCard = new CinMessage((byte) 1);
        if (nickname != null)
            careCard.addHeader(new CinHeader((byte) 66, nickname));
        if (sessionSortOrder != null)
            careCard.addHeader(new CinHeader((byte) 67, sessionSortOrder));
        if (age >= 0)
            careCard.addHeader(new CinHeader((byte) 68, age));
        if (gender >= 0)
            careCard.addHeader(new CinHeader((byte) 69, gender));

        msg.addBody(careCard.toBytes());
        sendCinMessage(msg);
    }

    /**
     * Catches only RemoteException: with no core, or with a null rq, the NullPointerException
     * reaches the caller.
     */
    public void simpleRequest(String method, String path, RequestManager.Request rq, IRequestResultInterface.Stub callback) {

        try {
            mCoreListener.simpleRequest(method, path, rq.toBytes(), callback);
        }
        catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 0 is the fallback for no core and failure, and the caller cannot tell it apart from a state
     * of 0 reported by the core.
     */
    public byte getConnectState() {
        try {
            if (mCoreListener == null)
                return 0;
            return mCoreListener.getConnectState();
        }
        catch (Exception e) {
        }
        return 0;
    }

    /**
     * Without a core the arrays are stored for onCoreServiceInited, and the last call wins. A
     * remote failure is traced and its stack printed.
     */
    public void initSmileyResources(int[] res, int smileyArray) {
        try {
            if (mCoreListener == null) {
                m_smiley_res_ids = res;
                m_smiley_array = smileyArray;
                return;
            }
            mCoreListener.initSmileyResources(res, smileyArray);
        }
        catch (Exception e) {
        	Trace.T("error ");
            e.printStackTrace();
        }
    }

    /**
     * Guarded; nothing happens when no core is bound.
     */
    public void MessageDAOdelete(String sessionId) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.MessageDAOdelete(sessionId);
        }
        catch (Exception e) {
        }
    }

    public void SDKIDToNumber(List<Long> ids) {
        // Returns early without an account. One header 18 is added per id, so an empty list sends
        // a request with only headers 13 and 1. A null element throws at longValue.
        if (RCSAppContext.getInstance().mAccount == null) {
            return;
        }
        CinMessage msg = new CinRequest((byte) 82);
        msg.addHeader(new CinHeader((byte) 13, SDKIDToNumber.ID_TO_NUMBER_EVENT));
        msg.addHeader(new CinHeader((byte) 1, RCSAppContext.getInstance().mAccount.userId));
        for (Long id : ids) {
            msg.addHeader(new CinHeader((byte) 18, id.longValue()));
        }
        sendCinMessage(msg);
    }

    public void SDKNumberToID(List<String> numbers) {
        // Mirror of SDKIDToNumber: one header 11 per number, and nothing is sent without an
        // account.
        if (RCSAppContext.getInstance().mAccount == null) {
            return;
        }
        CinMessage msg = new CinRequest((byte) 82);
        msg.addHeader(new CinHeader((byte) 13, SDKIDToNumber.NUMBER_TO_ID_EVENT));
        msg.addHeader(new CinHeader((byte) 1, RCSAppContext.getInstance().mAccount.userId));
        for (String number : numbers) {
            msg.addHeader(new CinHeader((byte) 11, number));
        }
        sendCinMessage(msg);
    }

    public void fetchEmployeeDetail(long userId) {
        Trace.T();
        // Method 64 with header 13 set to 116 and the user id in header 2.
        CinMessage msg = new CinMessage((byte) 64);
        msg.addHeader(new CinHeader((byte) 13, (byte) 116));
        msg.addHeader(new CinHeader((byte) 2, userId));
        sendCinMessage(msg);
    }

    public void queryEnterprizeAdded() {
        Trace.T();
        // Method 64 with header 13 set to 82, built as a CinRequest rather than a plain
        // CinMessage.
        CinMessage msg = new CinRequest((byte) 64);
        msg.addHeader(new CinHeader((byte) 13, (byte) 82));
        sendCinMessage(msg);
    }

    public void stopDownload(String savedPath) {
        Trace.T();
        // Method 2 with header 13 set to 103 and the saved path in header 7. stopUpload uses 102
        // with the id in header 5.
        CinMessage msg = new CinMessage((byte) 2);
        msg.addHeader(new CinHeader((byte) 13, 103L));
        msg.addHeader(new CinHeader((byte) 7, savedPath));
        sendCinMessage(msg);
    }

    public void stopUpload(String id) {
        Trace.T();
        CinMessage msg = new CinMessage((byte) 2);
        msg.addHeader(new CinHeader((byte) 13, 102L));
        msg.addHeader(new CinHeader((byte) 5, id));
        sendCinMessage(msg);
    }

    public void replyPCUploadContacts(long userId) {
        Trace.T();
    }

    /**
     * Returns the registry created in the constructor; it is never null.
     */
    public AidlTransactionManager transManager() {
        return mTransManager;
    }

    public List<String> getAllContactFavorContactDAO() {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getAllContactFavorContactDAO();
        }
        catch (Exception e) {
        }
        return null;
    }

    public List<TContact> getAllDataRCSContactDataDAO() {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getAllDataRCSContactDataDAO();
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Guarded; null fallback rather than an empty array.
     */
    public ContentValues[] getAllSessionMessage(String sessionId) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getAllSessionMessage(sessionId);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * 0 on no core or failure.
     */
    public int getAllSessionMessageCount(String sessionId) {
        try {
            if (mCoreListener == null) {
                return 0;
            }
            return mCoreListener.getAllSessionMessageCount(sessionId);
        }
        catch (Exception e) {
        }
        return 0;
    }

    public long[] getAllUserIdOrganizeMappingDAO() {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getAllUserIdOrganizeMappingDAO();
        }
        catch (Exception e) {
        }
        return null;
    }

    public List<SocialComment> getComments(String selection, String[] selectionArgs, String order) {
        try {
            return mCoreListener.getComments(selection, selectionArgs, order);
        }
        catch (Exception e) {
        }
        return null;
    }

    public List getContactIdsPhoneBookMappingDAO(String number) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getContactIdsPhoneBookMappingDAO(number);
        }
        catch (Exception e) {
        }
        return null;
    }

    public List<TContact> getDataByMobileNum(String mobileNum) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getDataByMobileNum(mobileNum);
        }
        catch (Exception e) {
        }
        return null;
    }

    public List<TContact> getDataByUserIds(List<Long> ids) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getDataByUserIds(ids);
        }
        catch (Exception e) {
        }
        return null;
    }

    public EmoticonBean getEmoticon(String filePath) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getEmoticon(filePath);
        }
        catch (Exception e) {
        }
        return null;
    }

    public String getEmoticonPackageTabIconPath(long eid) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getEmoticonPackageTabIconPath(eid);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * No null check; null fallback.
     */
    public TContact getEmployerById(long id) {
        try {
            return mCoreListener.getEmployerById(id);
        }
        catch (Exception e) {
        }
        return null;
    }

    public EnterpriseInfo getEnterpriseByUserId(long userId) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getEnterpriseByUserId(userId);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * No null check: with no core the NullPointerException is caught and null is returned.
     */
    public List<PublicEntity> getFocusPublicList(ContentResolver cr) {
        try {
            return mCoreListener.getFocusPublicList();
        }
        catch (Exception e) {
        }
        return null;
    }

    public RCSGroup getGroupGroupDAO(String where, String[] selectionArgs) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getGroupGroupDAO(where, selectionArgs);
        }
        catch (Exception e) {
        }
        return null;
    }

    public List<RCSGroup> getGroupsGroupDAO(String where, String[] selectionArgs) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getGroupsGroupDAO(where, selectionArgs);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Forwards to the remote getMessageCount; 0 fallback.
     */
    public int getMessageCount(String sessionId) {
        try {
            if (mCoreListener == null) {
                return 0;
            }
            return mCoreListener.getMessageCount(sessionId);
        }
        catch (Exception e) {
        }
        return 0;
    }

    public int getMessageStatusSessionInfoDAO(long sessionId) {
        try {
            if (mCoreListener == null) {
                return 0;
            }
            return mCoreListener.getMessageStatusSessionInfoDAO(sessionId);
        }
        catch (Exception e) {
        }
        return 0;
    }

    public OrganizeNotify getOrganizeNotifyOrganizeNotifyDAO(String where, String[] selectionArgs) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getOrganizeNotifyOrganizeNotifyDAO(where, selectionArgs);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * No null check; null fallback.
     */
    public SessionTheme getSessionThemeByUserId(long userId) {
        try {
            return mCoreListener.getSessionThemeByUserId(userId);
        }
        catch (Exception e) {
        }
        return null;
    }

    public RCSSession[] getSessionsSessionDAO(String where, String[] selectionArgs) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getSessionsSessionDAO(where, selectionArgs);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * No null check; the request is not made without a core.
     */
    public void getSinglePublicOfflineMsgWithParam(long publicId, boolean isAutoSync) {
        try {
            mCoreListener.getSinglePublicOfflineMsgWithParam(publicId, isAutoSync);
        }
        catch (Exception e) {
        }
    }

    public List<RCSTag> getTagsTagDAO(String where, String[] selectionArgs) {
        try {
            if (mCoreListener == null) {
                return null;
            }
            return mCoreListener.getTagsTagDAO(where, selectionArgs);
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * No null check; returns 0 without a core, the same as no unread comments.
     */
    public int getUnreadCommentCount() {
        try {
            return mCoreListener.getUnreadCommentCount();
        }
        catch (Exception e) {
        }
        return 0;
    }

    public int getUnreadCountSessionInfoDAO(long sessionId) {
        try {
            if (mCoreListener == null) {
                return 0;
            }
            return mCoreListener.getUnreadCountSessionInfoDAO(sessionId);
        }
        catch (Exception e) {
        }
        return 0;
    }

    /**
     * Same as getUnreadCommentCount: no null check and a 0 fallback.
     */
    public int getUnreadNotifyCount() {
        try {
            return mCoreListener.getUnreadNotifyCount();
        }
        catch (Exception e) {
        }
        return 0;
    }

    /**
     * No null check; the insert is lost without a core.
     */
    public void insertFavoriteMsgDAO(ContentValues values) {
        try {
            mCoreListener.insertFavoriteMsgDAO(values);
        }
        catch (Exception e) {
        }
    }

    public void insertSTIDAO(ContentValues values) {
        try {
            mCoreListener.insertSTIDAO(values);
        }
        catch (Exception e) {
        }
    }

    public void insertSessionDAO(RCSSession session) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.insertSessionDAO(session);
        }
        catch (Exception e) {
        }
    }

    /**
     * No null check; nothing is stored when no core is bound.
     */
    public void insertSessionThemeDAO(ContentValues values, long userId) {
        try {
            mCoreListener.insertSessionThemeDAO(values, userId);
        }
        catch (Exception e) {
        }
    }

    public void insertUserAccountDAO(UserAccount account) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.insertUserAccountDAO(account);
        }
        catch (Exception e) {
        }
    }

    /**
     * Unlike setNotificationCenter, nothing is buffered: false is returned with no core, on
     * failure, or when the core returns false.
     */
    public boolean putNotificationCenterParams(String key, Bundle params) {
        try {
            return mCoreListener.putNotificationCenterParams(key, params);
        }
        catch (Exception e) {
        }
        return false;
    }

    public void readMessageDAO(String sessionId) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.readMessageDAO(sessionId);
        }
        catch (Exception e) {
        }
    }

    public void resetStatusEmoticonDAO() {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.resetStatusEmoticonDAO();
        }
        catch (Exception e) {
        }
    }

    /**
     * No null check; the log setting is lost without a core.
     */
    public void setLogOpen(boolean open) {
        try {
            mCoreListener.setLogOpen(open);
        }
        catch (Exception e) {
        }
    }

    /**
     * No null check; false fallback.
     */
    public boolean updatePublic(PublicEntity entity) {
        try {
            return mCoreListener.updatePublic(entity);
        }
        catch (Exception e) {
        }
        return false;
    }

    /**
     * Guarded; nothing happens when no core is bound.
     */
    public void updateUnreadCountSessionInfoDAO(long sessionId, int count) {
        try {
            if (mCoreListener == null) {
                return;
            }
            mCoreListener.updateUnreadCountSessionInfoDAO(sessionId, count);
        }
        catch (Exception e) {
        }
    }

}
