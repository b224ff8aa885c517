/*
 * Core-process end of a binder interface (CoreListener.Stub): the main process sends CIN message
 * bytes tagged with a protocol and an event to mainToCore, which parses them and routes each to a
 * worker. It also calls many thin methods that read or write local DAO tables, or that start
 * background Tasks whose outcome comes back through TaskResult callbacks. Most worker getters
 * create their worker on first use and attach CoreContext's current mCinClient on every call, so a
 * worker uses whatever client CoreContext holds at that moment. Settings that arrive before
 * CoreContext's resources exist, such as notification builders and smiley resources, are kept in
 * fields until they can be applied. Results go back to the main process through the MainListener
 * stored by registerListener. Foreground, background and screen changes drive keep-alive refreshes
 * through FinAlarmReceiver and a delayed timer task.
 */
package com.obvalin.teatalkavsdk.service;

import android.annotation.SuppressLint;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dalnetix.cinclient.brokers.MessageHistoryBroker;
import com.dalnetix.cinclient.brokers.SDKIDToNumber;
import com.dalnetix.cinclient.entity.PublicEntity;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.cintransaction.cinmessage.CinMessageReader;
import com.dalnetix.cintransaction.cinmessage.CinRequest;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.AlphaSection;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.DeptInfor;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.EnterpriseInfo;
import com.obvalin.enterprise.addin.addressbook.adapter_cells.view_pair;
import com.obvalin.enterprise.addin.db.EnterprizeAddrbookDAO;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.enterprise.core.worker.EnterprizeWorker;
import com.obvalin.enterprise.core.worker.NewEnterpriseWorker;
import com.obvalin.simpl.core.tasks.Task;
import com.obvalin.simpl.core.tasks.TaskResult;
import com.obvalin.simpl.core.tasks.Tasks;
import com.obvalin.simpl.core.tasks.files.DownloadFile;
import com.obvalin.simpl.core.tasks.files.DownloadFiles;
import com.obvalin.simpl.core.tasks.social.TakeCard;
import com.obvalin.simpl.core.tasks.social.TakeOneTopicDetail;
import com.obvalin.simpl.core.tasks.social.TakeTopicDetails;
import com.obvalin.simpl.core.tasks.social.TakeTopicList;
import com.obvalin.simpl.core.tasks.social.TakeTopicListDir;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.core.worker.PhoneBookDownloadWorker;
import com.obvalin.teatalk.core.data.DataTransWorker;
import com.obvalin.teatalk.core.worker.AskWorker;
import com.obvalin.teatalk.core.worker.CardWorker;
import com.obvalin.teatalk.core.worker.ConferenceWorker;
import com.obvalin.teatalk.core.worker.ContactWorker;
import com.obvalin.teatalk.core.worker.DeviceAdminWorker;
import com.obvalin.teatalk.core.worker.EMailOfflineNotifications;
import com.obvalin.teatalk.core.worker.EmoticonListWorker;
import com.obvalin.teatalk.core.worker.FavoriteMsgSyncer;
import com.obvalin.teatalk.core.worker.FavoriteMsgWorker;
import com.obvalin.teatalk.core.worker.GetFileURLWorker;
import com.obvalin.teatalk.core.worker.GroupWorker;
import com.obvalin.teatalk.core.worker.LogonWorker;
import com.obvalin.teatalk.core.worker.MessageHistoryWorker;
import com.obvalin.teatalk.core.worker.MessageWorker;
import com.obvalin.teatalk.core.worker.ModifyPasswordWorker;
import com.obvalin.teatalk.core.worker.OnlineStatusWorker;
import com.obvalin.teatalk.core.worker.OrganizeWorker;
import com.obvalin.teatalk.core.worker.PowerWorker;
import com.obvalin.teatalk.core.worker.ProfileWatcherWorker;
import com.obvalin.teatalk.core.worker.PublicWorker;
import com.obvalin.teatalk.core.worker.ReportWorker;
import com.obvalin.teatalk.core.worker.RtmWorker;
import com.obvalin.teatalk.core.worker.ServiceWorker;
import com.obvalin.teatalk.core.worker.TagWorker;
import com.obvalin.teatalk.core.worker.UploadUserActionWorker;
import com.obvalin.teatalk.core.worker.WebIMWorker;
import com.obvalin.teatalk.core.worker.social.SocialAidlHandler;
import com.obvalin.teatalk.database.dao.ActiveRegionDAO;
import com.obvalin.teatalk.database.dao.BuriedPointDAO;
import com.obvalin.teatalk.database.dao.EmoticonDAO;
import com.obvalin.teatalk.database.dao.EmoticonPackageDAO;
import com.obvalin.teatalk.database.dao.FavoriteMsgDAO;
import com.obvalin.teatalk.database.dao.GroupDAO;
import com.obvalin.teatalk.database.dao.GroupMappingDAO;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.database.dao.OrganizeDAO;
import com.obvalin.teatalk.database.dao.OrganizeMappingDAO;
import com.obvalin.teatalk.database.dao.OrganizeNotifyDAO;
import com.obvalin.teatalk.database.dao.PublicDAO;
import com.obvalin.teatalk.database.dao.SessionDAO;
import com.obvalin.teatalk.database.dao.SessionInfoDAO;
import com.obvalin.teatalk.database.dao.SessionThemeDAO;
import com.obvalin.teatalk.database.dao.SettingDAO;
import com.obvalin.teatalk.database.dao.TagDAO;
import com.obvalin.teatalk.database.dao.TagMappingDAO;
import com.obvalin.teatalk.database.dao.UserAccountDAO;
import com.obvalin.teatalk.database.dao.contact.FavorContactDAO;
import com.obvalin.teatalk.database.dao.contact.PhoneBookMappingDAO;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.database.dao.social.SocialCommentDAO;
import com.obvalin.teatalk.database.dao.social.SocialCommentNotificationsDAO;
import com.obvalin.teatalk.database.dao.social.SocialContactDAO;
import com.obvalin.teatalk.database.dao.social.SocialContactNotifyDAO;
import com.obvalin.teatalk.database.dao.social.SocialInviteDAO;
import com.obvalin.teatalk.database.dao.social.SocialTopicDAO;
import com.obvalin.teatalk.database.dao.social.SocialTopicInfoDAO;
import com.obvalin.teatalk.manager.InternationalManager;
import com.obvalin.teatalk.manager.NewsAlertManager;
import com.obvalin.teatalk.manager.RequestManager;
import com.obvalin.teatalk.manager.SmileyManager;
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
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalk.model.chat.SessionTheme;
import com.obvalin.teatalk.model.social.BaseComment;
import com.obvalin.teatalk.model.social.SocialComment;
import com.obvalin.teatalk.model.social.SocialContact;
import com.obvalin.teatalk.model.social.SocialContactNotify;
import com.obvalin.teatalk.model.social.SocialPraise;
import com.obvalin.teatalk.model.social.SocialTopic;
import com.obvalin.teatalk.model.sync.TContact;
import com.obvalin.teatalk.receiver.FinAlarmReceiver;
import com.obvalin.teatalkavsdk.Contacts;
import com.obvalin.teatalkavsdk.IDNumberPairCore;
import com.obvalin.teatalkavsdk.NotificationBuilder;
import com.obvalin.teatalkavsdk.SDKProfile;
import com.obvalin.teatalkavsdk.SocialNotificationBuilder;
import com.obvalin.teatalkavsdk.guagua.database.provider.ProviderExecSQL;
import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;

import support.core.base.device.ScreenObserver;
import com.galvenex.xyzw.utils.AppLogger;
import app.common.util.text.pinyin.PinyinConverter;
import lib.core.app.util.process.ProcessUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Remote calls on a binder stub run on binder pool threads, so several of these methods can run at
 * once; the ones that touch shared DAO tables serialize on the DAO's own lock object
 * (FavoriteMsgDAO.Tag, GroupMappingDAO.SyncTag, SocialCommentDAO.TAG and so on) rather than on
 * this object.
 */
public class CoreDispatcher extends CoreListener.Stub {
    private static final String TAG = "CoreDispatcher";
    /**
     * Main-process callback stored by registerListener. While it is null, getNavAddr returns an
     * empty string and sendToMain only writes a log line and drops the message.
     */
    private MainListener listener;

    /**
     * Worker references are filled either by initWorkers or lazily by the matching getter;
     * mainToCore reaches workers through the getters, so a missing worker is created on demand
     * instead of causing a null dereference.
     */
    private DataTransWorker mDataTransWorker;
    private CardWorker mCardWorker;
    private MessageWorker mMessageWorker;
    private ContactWorker mContactWorker;
    private GroupWorker mGroupWorker;
    private OrganizeWorker mOrganizeWorker;
    private RtmWorker mRtmWorker;
    private AskWorker mAskWorker;
    private FinAlarmReceiver mFinAlarmReceiver;
    private WebIMWorker mWebIMWorker;
    private PowerWorker mPowerWorker;
    private NewEnterpriseWorker mNewEnterpriseWorker;
    private ConferenceWorker mConferenceWorker;
    private OnlineStatusWorker mOnlineStatusWorker;
    private TagWorker mTagWork;
    private UploadUserActionWorker mUploadUserActionWork;
    private MessageHistoryWorker mMessageHistoryWorker;
    /**
     * Created only in initWorkers, never by a getter. Protocol 98 in mainToCore therefore relies
     * on initWorkers having run; before that the call on a null reference throws and the exception
     * is swallowed by mainToCore's catch block.
     */
    public SocialAidlHandler mSocialHandler;
    // Worker for service
    private ServiceWorker mServiceWorker;
    private GetFileURLWorker mGetFileURLWorker;
    private PublicWorker mPublicWorker;

    /**
     * Built once by getScreenObserver, which onClientAppStateChange calls on every state change;
     * the first such call is what starts screen on/off tracking.
     */
    private ScreenObserver mScreenObserver = null;

    /**
     * Filter used in initWorkers to register mFinAlarmReceiver for the FIN_ALARM action.
     */
    private IntentFilter intentFilter;

    // 延迟保活
    private Timer m_delaySendKeeliveTimer = null;
    // when background,activity keeplive
    private static final int LAST_SEEN_KEEPLIVE_DELAY_TIME = 15000;

    /**
     * Lazily creates the ServiceWorker and, like most getters here, re-attaches CoreContext's
     * current mCinClient on every call, not just on creation.
     */
    private ServiceWorker getServiceWorker() {
        if (mServiceWorker == null) {
            mServiceWorker = new ServiceWorker();
        }
        mServiceWorker.setCinClient(CoreContext.getInstance().mCinClient);
        return mServiceWorker;
    }
    

    /**
     * Name reported by the client through setClientProcessName; stays null until then and is only
     * returned by getClientProcessName.
     */
    private String m_clientProcessName = null;
    /**
     * Builders are stored here even when CoreContext is not ready yet, so getNotificationBuilder
     * and getSocialNotificationBuilder can hand them out later.
     */
    private NotificationBuilder m_clientNotificationBuilder = null;
    private SocialNotificationBuilder m_clientSocialNotificationBuilder = null;
    /**
     * Created on the first favorite-sync call through getFavorMsgSyncer. The logoff branch of
     * mainToCore checks it for null because logoff can come before any sync.
     */
    private FavoriteMsgSyncer mFavorMsgSyncer = null;
    public static final int ASK_EVENT_CHANGE_NOTIFY = 1;
    public static final int ASK_EVENT_CHANGE_SETTING = 2;
    public static final int ASK_EVENT_SYNC_CONATCT = 3;

    /**
     * Pending smiley resources from initSmileyResources; a null array means nothing is waiting to
     * be applied by setCacheSmileyResources.
     */
    private int[] m_smiley_res_ids = null;
    private int m_smiley_array = 0;

    /**
     * Parses the body once, then chooses a target by protocol and, for some protocols, by event.
     * Each branch returns right after handing the message off, and nothing is returned to the
     * caller: a parse failure, a missing header, a failed cast or a worker exception is caught by
     * the outer catch and only printed. Unknown protocols and events are ignored silently.
     */
    @Override
    public void mainToCore(byte protocol, int event, byte[] body)
            throws RemoteException {
        try {
            // Parsing happens inside the try, so malformed bytes end in the catch block and no
            // branch runs.
            CinMessage msg = CinMessageReader.parse(body);
            // Protocols 1 and 4 are handled before the switch: 1 goes to service(), which splits
            // on event, and 4 goes to MessageWorker.sendRequest with a null second argument.
            if (protocol == 1) {
                service(protocol, event, msg);
                return;
            } else if (protocol == 4) {
                getMessageWorker().sendRequest(msg, null);
                return;
            }
            switch (protocol) {
            // Protocol 7 splits on event; any event not listed returns without action.
            case 7:
                Trace.T("logon " + event);
                switch (event) {
                // The stored language index is applied to the app resources before reconnect, so
                // the reconnect runs with the locale already set.
                case 127:
                    Context context = CoreContext.getInstance().getContext();
                    // 同步一次本地language
                    InternationalManager
                            .getInstance()
                            .setAppLocale(
                                    context.getResources(),
                                    CoreContext.getInstance()
                                            .getSettingManager()
                                            .getCommonSetting()
                                            .getLanguageIndex());
                    CoreContext.getInstance().mLogonWorker.reconnect();
                    return;
                case 2:
                    LogonWorker.registerOk();
                    return;
                // Logs off first, then drops the favorite syncer's cache if a syncer was ever
                // created; the null check covers a logoff before any favorite sync.
                case 5:
                    CoreContext.getInstance().mLogonWorker.logoff();
                    if (mFavorMsgSyncer != null) {
                        mFavorMsgSyncer.clearCache();
                    }
                    return;
                // A new DeviceAdminWorker is made per message and not kept; protocol 15 event 2
                // and service events 12 and 13 do the same.
                case 8:
                    new DeviceAdminWorker()
                            .sendMessage(msg);
                    return;
                default:
                    return;
                }
            case 30:
                getPublicWorker().sendMessage(msg);
                return;
            // Event 96 goes to the shared PowerWorker; every other event under protocol 64 gets a
            // fresh EnterprizeWorker that is not stored.
            case 64:
                if (event == 96) {
                    getPowerWorker().sendMessage(msg);
                } else {
                    new EnterprizeWorker().sendMessage(msg);
                }
                return;
            // Casts to CinRequest, so a parsed message that is not a request throws
            // ClassCastException and ends in the outer catch.
            case 87:
                new ModifyPasswordWorker().sendRequest((CinRequest) msg);
                return;
            // Sent through an anonymous EMailOfflineNotifications whose two overrides have empty
            // bodies, so no success or failure handling takes place here.
            case 86:
                new EMailOfflineNotifications() {
                    @Override
                    protected void onGetOfflineCountFailed() {
                    }

                    @Override
                    protected void onGetOfflineCountOK(byte[] data) {
                    }
                }.sendRequest((CinRequest) msg);
                return;
            case 25:
                new ReportWorker()
                        .sendMessage(msg);
                return;
            // handlePhoneBook reads headers 10 and 21 itself; a missing header throws and ends in
            // the outer catch.
            case 26:
                handlePhoneBook(msg);
                return;
            case 27:
                new EmoticonListWorker().sendMessage(msg);
                return;
            // Only notifies observers of CoreContext.netWorkState; the message content and the
            // event are not used.
            case 125:
                CoreContext.netWorkState.notifyData();
                return;
            case 21:
                getFileURLWorker().sendMessage(msg);
                return;
            case 16:
                getGroupWorker().sendMessage(msg);
                return;
            // For event 48 the group id from header 18 triggers a member refresh in GroupWorker,
            // and then the same message is still forwarded to OrganizeWorker; both steps run for
            // that event, while other events only reach OrganizeWorker.
            case 9:
                if (event == 48) {
                    long groupid = msg.getHeader((byte) 18).getInt64();
                    getGroupWorker().onUpdateGroupMember(groupid);
                }
                getOrganizeWorker().sendMessage(msg);
                return;
            // Protocols 10 and 111 share the same upload worker.
            case 10:
            case 111:
                getUploadUserActionWorker().sendMessage(msg);
                return;
            // A message with no Event is a state report: header 10 holds a status and, when it
            // equals 1, the presence of header 19 becomes the foreground flag. For example status
            // 1 with header 19 present calls onClientAppStateChange(true), and status 1 without it
            // calls onClientAppStateChange(false). Messages that carry an Event are cast to
            // CinRequest and sent through AskWorker.
            case 11:
                if (msg.Event == null) {
                    long status = msg.getHeader((byte) 10).getInt64();
                    // The 64-bit status is narrowed to int before the comparison, so only its low
                    // 32 bits are compared with 1.
                    if ((int) status == 1) {
                        onClientAppStateChange((msg.containsHeader((byte) 19)));
                    }
                } else {
                    getAskWorker().sendRequest((CinRequest) msg);
                }
                return;
            case 12:
                getMessageWorker().sendRequest(msg, null);
                return;
            // Protocol 15 fans out by event to CardWorker, DataTransWorker, NewEnterpriseWorker,
            // OnlineStatusWorker or a one-off DeviceAdminWorker; other events fall through to the
            // final return.
            case 15:
                switch (event) {
                case 1:
                case 3:
                    getCardWorker().sendMessage(msg);
                    return;
                case 126:
                    // 上传头像事件
                    String key = msg.getHeader((byte) 22).getString();
                    String path = msg.getHeader((byte) 7).getString();
                    String serverUrl = msg.getHeader((byte) 8).getString();
                    getDataTransWorker().appendAvatarToUpload(key, path,
                            serverUrl);
                    return;
                case 127:
                    // 下载头像事件
                    long userid = msg.To.getInt64();
                    String head = msg.getHeader((byte) 22).getString();
                    getDataTransWorker().appendAvatarToDownload(userid, head);
                    return;
                case 6:
                    getNewEnterpriseWorker().sendMessage(msg);
                    return;
                case 4:
                case 5:
                case 16:
                    getOnlineStatusWorker().sendMessage(msg);
                    return;
                // Uses break instead of return, but the return right after the switch makes the
                // result the same as the other cases.
                case 2:
                    new DeviceAdminWorker().sendMessage(msg);
                    break;
                default:
                    break;
                }
                return;
            // Hands both the event and the message to MessageWorker.requestReceived; protocols 2,
            // 17 and 31 reach the same method unless their event is 90 or 91.
            case 14:
                getMessageWorker()
                        .requestReceived(event, msg);
                return;
            case 91:
                getWebImWorker()
                        .sendMessage(msg);
                return;
            case 80:
            case 81:
                getConferenceWorker()
                        .sendMessage(msg);
                return;
            // Uses the field directly; see the note on mSocialHandler about needing initWorkers
            // first.
            case 98:
                mSocialHandler.receive(msg);
                return;
            case 28:
                getRtmWorker().sendMessage(msg);
                return;
            // handleSDKNumberToID starts an asynchronous lookup; its result reaches the main
            // process later through CoreService.sendToMain.
            case 82:
                handleSDKNumberToID(msg);
                return;
            // Events 90 and 91 under these three protocols go to CardWorker; every other event
            // goes to MessageWorker.requestReceived, with a trace line naming the event.
            case 2:
            case 17:
            case 31:
                if (event != 90 && event != 91) {
                    Trace.T("alex event:" + event);
                    getMessageWorker().requestReceived(event, msg);
                } else {
                    getCardWorker().sendMessage(msg);
                }
                return;

            default:
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the channel value through UserAccountDAO; nothing else in this class reads it back.
     */
    @Override
    public void setChannelID(String channel) throws RemoteException {
        UserAccountDAO.setChannelID(channel);
    }

    @Override
    public void setOppenID(String oppen) throws RemoteException {
        UserAccountDAO.setOppenID(oppen);
    }

    /**
     * Creates the core workers directly and then calls every getter, so those that were created
     * here also get CoreContext's current mCinClient attached, and workers with no direct creation
     * here (PowerWorker, PublicWorker, WebIMWorker, AskWorker and others) are created by their
     * getter. This is also the only place mSocialHandler is created and the only place the
     * FinAlarmReceiver is registered, so it must run before protocol 98 messages or the FIN_ALARM
     * broadcast are expected.
     */
    public void initWorkers() {
        mContactWorker = new ContactWorker();
        mMessageWorker = new MessageWorker();
        mCardWorker = new CardWorker();
        mGroupWorker = new GroupWorker();
        mOrganizeWorker = new OrganizeWorker();
        mDataTransWorker = new DataTransWorker();
        mRtmWorker = new RtmWorker();
        mFinAlarmReceiver = new FinAlarmReceiver();
        mSocialHandler = new SocialAidlHandler();

        // PowerWorker is fetched first; since getPowerWorker attaches the client only on creation,
        // the client it receives is the one CoreContext holds at this point.
        getPowerWorker();
        getContactWorker();
        getMessageWorker();
        getPublicWorker();
        getCardWorker();
        getDataTransWorker();
        getGroupWorker();
        getOrganizeWorker();
        getRtmWorker();
        getWebImWorker();
        getFinAlarmReceiver();
        // A fresh filter is built on each call; calling initWorkers again also replaces
        // mFinAlarmReceiver with a new instance and registers that one.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.obvalin.teatalk.FIN_ALARM");
        // RECEIVER_NOT_EXPORTED keeps the receiver from getting broadcasts sent by other apps.
        CoreContext.getInstance().getContext()
                .registerReceiver(mFinAlarmReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        
        getAskWorker();
        getServiceWorker();
        getTagWorker();
        getMessageHistoryWorker();
        getNewEnterpriseWorker();
        getOnlineStatusWorker();

        getUploadUserActionWorker();
    }

    /**
     * Getter pattern shared by most workers below: create on first use, then set CoreContext's
     * current mCinClient on every call, so the worker always holds the client present at call
     * time, even if that client was replaced since creation.
     */
    public ContactWorker getContactWorker() {
        if (mContactWorker == null) {
            mContactWorker = new ContactWorker();
        }
        mContactWorker.setCinClient(CoreContext.getInstance().mCinClient);
        return mContactWorker;
    }

    /**
     * Unlike the other worker getters, no client is attached here; the DataTransWorker is used
     * only through its avatar upload and download queues in mainToCore.
     */
    public DataTransWorker getDataTransWorker() {
        if (mDataTransWorker == null) {
            mDataTransWorker = new DataTransWorker();
        }
        return mDataTransWorker;
    }

    /**
     * The same receiver instance is the one registered in initWorkers and the one whose
     * needKeeplive and refresh methods the timer task and onClientAppStateChange call; if it were
     * replaced here without re-registration those calls would reach an unregistered object.
     */
    public FinAlarmReceiver getFinAlarmReceiver() {
        if (mFinAlarmReceiver == null) {
            mFinAlarmReceiver = new FinAlarmReceiver();
        }
        return mFinAlarmReceiver;
    }

    public MessageWorker getMessageWorker() {
        if (mMessageWorker == null) {
            mMessageWorker = new MessageWorker();
        }
        mMessageWorker.setCinClient(CoreContext.getInstance().mCinClient);
        return mMessageWorker;
    }

    public PublicWorker getPublicWorker() {
        if (mPublicWorker == null) {
            mPublicWorker = new PublicWorker();
        }
        mPublicWorker.setCinClient(CoreContext.getInstance().mCinClient);
        return mPublicWorker;
    }


    public GroupWorker getGroupWorker() {
        if (mGroupWorker == null) {
            mGroupWorker = new GroupWorker();
        }
        mGroupWorker.setCinClient(CoreContext.getInstance().mCinClient);
        return mGroupWorker;
    }

    public OrganizeWorker getOrganizeWorker() {
        if (mOrganizeWorker == null) {
            mOrganizeWorker = new OrganizeWorker();
        }
        mOrganizeWorker.setCinClient(CoreContext.getInstance().mCinClient);
        return mOrganizeWorker;
    }

    public RtmWorker getRtmWorker() {
        if (mRtmWorker == null) {
            mRtmWorker = new RtmWorker();
        }
        mRtmWorker.setCinClient(CoreContext.getInstance().mCinClient);
        return mRtmWorker;
    }

    public CardWorker getCardWorker() {
        if (mCardWorker == null) {
            mCardWorker = new CardWorker();
        }
        mCardWorker.setCinClient(CoreContext.getInstance().mCinClient);
        return mCardWorker;
    }

    public AskWorker getAskWorker() {
        if (mAskWorker == null) {
            mAskWorker = new AskWorker();
        }
        mAskWorker.setCinClient(CoreContext.getInstance().mCinClient);
        return mAskWorker;
    }

    public TagWorker getTagWorker() {
        if (mTagWork == null) {
            mTagWork = new TagWorker();
        }
        mTagWork.setCinClient(CoreContext.getInstance().mCinClient);
        return mTagWork;
    }

    public WebIMWorker getWebImWorker() {
        if (mWebIMWorker == null) {
            mWebIMWorker = new WebIMWorker();
        }
        mWebIMWorker.setCinClient(CoreContext.getInstance().mCinClient);
        return mWebIMWorker;
    }

    public ConferenceWorker getConferenceWorker() {
        if (mConferenceWorker == null) {
            mConferenceWorker = new ConferenceWorker();
        }
        mConferenceWorker.setCinClient(CoreContext.getInstance().mCinClient);
        return mConferenceWorker;
    }

    public OnlineStatusWorker getOnlineStatusWorker() {
        if (mOnlineStatusWorker == null) {
            mOnlineStatusWorker = new OnlineStatusWorker();
        }
        mOnlineStatusWorker.setCinClient(CoreContext.getInstance().mCinClient);
        return mOnlineStatusWorker;
    }
    
    public UploadUserActionWorker getUploadUserActionWorker() {
        if (mUploadUserActionWork == null) {
            mUploadUserActionWork = new UploadUserActionWorker();
        }
        mUploadUserActionWork.setCinClient(CoreContext.getInstance().mCinClient);
        return mUploadUserActionWork;
    }
    
    public MessageHistoryWorker getMessageHistoryWorker() {
        if (mMessageHistoryWorker == null) {
            mMessageHistoryWorker = new MessageHistoryWorker();
        }
        mMessageHistoryWorker.setCinClient(CoreContext.getInstance().mCinClient);
        return mMessageHistoryWorker;
    }

    /**
     * Differs from the other getters: the client is attached only when the worker is first
     * created, and later calls return the existing worker without touching its client.
     */
    public PowerWorker getPowerWorker() {
        if (mPowerWorker != null) {
            return mPowerWorker;
        }
        mPowerWorker = new PowerWorker();
        mPowerWorker.setCinClient(CoreContext.getInstance().mCinClient);
        return mPowerWorker;
    }

    public NewEnterpriseWorker getNewEnterpriseWorker() {
        if (mNewEnterpriseWorker == null) {
            mNewEnterpriseWorker = new NewEnterpriseWorker();
        }
        mNewEnterpriseWorker.setCinClient(CoreContext.getInstance().mCinClient);
        return mNewEnterpriseWorker;
    }

    /**
     * Stores the state in the shared static netWorkState; getConnectState reads the same value
     * back.
     */
    @Override
    public void setNetworkState(byte val) throws RemoteException {
        CoreContext.netWorkState.setNetworkState(val);
    }

    /**
     * instanceof is false for null, so this does nothing when mNewsAlertManager is missing or is
     * some other implementation; setSoundOpen, setVibrateOpen and inform use the same guard.
     */
    @Override
    public void setTip(boolean isSimpl) throws RemoteException {
        if (CoreContext.getInstance().mNewsAlertManager instanceof NewsAlertManager) {
            ((NewsAlertManager) CoreContext.getInstance().mNewsAlertManager)
                    .setTip(isSimpl);
        }
    }

    @Override
    public void setSoundOpen(boolean open) throws RemoteException {
        if (CoreContext.getInstance().mNewsAlertManager instanceof NewsAlertManager) {
            ((NewsAlertManager) CoreContext.getInstance().mNewsAlertManager)
                    .setSoundOpened(open);
        }
    }

    @Override
    public void setVibrateOpen(boolean open) throws RemoteException {
        if (CoreContext.getInstance().mNewsAlertManager instanceof NewsAlertManager) {
            ((NewsAlertManager) CoreContext.getInstance().mNewsAlertManager)
                    .setShakeOpened(open);
        }
    }

    /**
     * Turns the Trace output on or off and switches AppLogger between level 0 when open and level
     * 4 when closed.
     */
    @Override
    public void setLogOpen(boolean open) throws RemoteException {
        Trace.setOpen(open);
        if (open) {
            AppLogger.setLevel(0);
        } else {
            AppLogger.setLevel(4);
        }
    }

    /**
     * The builder is kept in the field first, so it is not lost when CoreContext or its message
     * resource is still null; in that case only a cache trace is written and the builder is not
     * yet forwarded.
     */
    @Override
    public void setNotificationBuilder(NotificationBuilder nb)
            throws RemoteException {
        m_clientNotificationBuilder = nb;
        if (CoreContext.getInstance() == null
                || CoreContext.getInstance().mResouceMessage == null) {
            Trace.T("cache");
            return;
        }
        CoreContext.getInstance().mResouceMessage.setNotificationBuilder(nb);
    }

    /**
     * The readiness check looks at mResouceMessage; once that is present, the builder is handed to
     * mResouceSocial. Either way the builder stays available through getSocialNotificationBuilder.
     */
    @Override
    public void setSocialNotificationBuilder(SocialNotificationBuilder nb)
            throws RemoteException {
        m_clientSocialNotificationBuilder = nb;

        if (CoreContext.getInstance() == null
                || CoreContext.getInstance().mResouceMessage == null) {
            Trace.T("cache");
            return;
        }
        CoreContext.getInstance().mResouceSocial.setNotificationBuilder(nb);
    }

    /**
     * The arguments are passed to IDNumberPairCore.update in swapped order, numbers first and ids
     * second, matching that method's parameter order rather than this interface's.
     */
    @Override
    public void updateIDNumberPair(long[] ids, String[] numbers)
            throws RemoteException {
        IDNumberPairCore.inst().update(numbers, ids);
    }

    /**
     * Second-level router for protocol 1, chosen purely by event: service requests, contacts,
     * cards, tags, favorites and device admin. Events that are not listed return without action.
     * The casts to CinRequest throw for non-request messages; when reached from mainToCore that
     * exception is caught there, but direct callers get it.
     */
    public void service(byte protocol, int event, CinMessage msg) {
        switch (event) {
        case 3:
        case 4:
        case 33:
        case 37:
        case 38:
        case 39:
        case 70:
            getServiceWorker().sendRequest((CinRequest) msg);
            return;
        case 5:
        case 6:
            getContactWorker().sendMessage(msg);
            return;
        case 8:
        case 10:
        case 17:
            getCardWorker().sendMessage(msg);
            return;
        // Before sending the request, the stored day and month free SMS quotas are both set to -2,
        // so anything that reads them sees that value until the response updates them.
        case 64:
            CoreContext.getInstance().getSettingManager().getUserSetting()
                    .setFreeSMSDayQuota(-2L);
            CoreContext.getInstance().getSettingManager().getUserSetting()
                    .setFreeSMSMonthQuota(-2L);
            getServiceWorker().sendRequest((CinRequest) msg);
            return;
        case 65:
        case 66:
        case 67:
        case 68:
        case 69:
            getTagWorker().sendRequest((CinRequest) msg);
            return;
        // A new FavoriteMsgWorker is created per message and not kept.
        case 101:
             new FavoriteMsgWorker().sendMessage(msg);
             return;
        case 12:
        case 13:
            new DeviceAdminWorker().sendMessage(msg);
            return;
        case 119:
            // Events 119, 120, 149 and 150 all go to CardWorker, like events 8, 10 and 17 above.
            getCardWorker().sendMessage(msg);
            return;
        case 120:
            getCardWorker().sendMessage(msg);
            return;
        case 149:
        case 150:
            getCardWorker().sendMessage(msg);
            return;
        default:
            return;
        }
    }

    /**
     * Does nothing but trace "not support" when the SDK profile disables favorite sync; otherwise
     * it queues a SYNC_TO_SERVER operation on the shared syncer, creating the syncer on first use.
     */
    @Override
    public void syncFavoriteMsg() throws RemoteException {
        if (SDKProfile.inst().isSyncFavor()) {
            Trace.T();
            getFavorMsgSyncer().addOper(new FavoriteMsgSyncer.FavorOper(
                    FavoriteMsgSyncer.FavorOper.OPER.SYNC_TO_SERVER));
        } else {
            Trace.T("not support");
        }
    }

    /**
     * Same gate as syncFavoriteMsg; when enabled the refresh is delegated to the lazily created
     * syncer.
     */
    @Override
    public void refreshServerFavorList() throws RemoteException {
        if (SDKProfile.inst().isSyncFavor()) {
            Trace.T();
            getFavorMsgSyncer().refreshServerFavorList();
        } else {
            Trace.T("not support");
        }
    }

    /**
     * Same gate; serverKey and pageSize are passed through unchanged to the syncer's download
     * call.
     */
    @Override
    public void downloadFavoriteMsg(long serverKey, int pageSize) throws RemoteException {
        if (SDKProfile.inst().isSyncFavor()) {
            Trace.T();
            getFavorMsgSyncer().downloadFavoriteMsg(serverKey, pageSize);
        } else {
            Trace.T("not support");
        }
    }

    /**
     * Returns false without side effects when CoreContext has no instance; otherwise the result
     * comes from CoreContext itself.
     */
    @Override
    public boolean setNotificationCenter(String caller, int notiId)
            throws RemoteException {
        if (CoreContext.getInstance() == null) {
            Trace.T("error not initialized");
            return false;
        }
        return CoreContext.getInstance().setNotificationCenter(caller, notiId);
    }

    /**
     * Finds which notification manager owns the token and gives it the params. The managers are
     * tried in a fixed order: news alert, then social contact, then social content; the first
     * whose non-null token equals the argument receives the Bundle and the method returns true. A
     * manager that is missing or has a null token is skipped. For example, if the news alert token
     * is "a" and the social contact token is "b", passing "b" updates only the social contact
     * manager and returns true, while "c" updates nothing and returns false.
     */
    @Override
    public boolean putNotificationCenterParams(String token, Bundle params)
            throws RemoteException {
        if (CoreContext.getInstance() == null) {
            Trace.T("error not initialized");
            return false;
        }

        if (CoreContext.getInstance().mNewsAlertManager != null
                && CoreContext.getInstance().mNewsAlertManager.getToken() != null) {
            if (CoreContext.getInstance().mNewsAlertManager.getToken().equals(
                    token)) {
                CoreContext.getInstance().mNewsAlertManager
                        .setTokenParam(params);
                return true;
            }
        }

        if (CoreContext.getInstance().mSocialContactNotificationManager != null
                && CoreContext.getInstance().mSocialContactNotificationManager
                        .getToken() != null) {
            if (CoreContext.getInstance().mSocialContactNotificationManager
                    .getToken().equals(token)) {
                CoreContext.getInstance().mSocialContactNotificationManager
                        .setTokenParam(params);
                return true;
            }
        }

        if (CoreContext.getInstance().mSocialContentNotificationManager != null
                && CoreContext.getInstance().mSocialContentNotificationManager
                        .getToken() != null) {
            if (CoreContext.getInstance().mSocialContentNotificationManager
                    .getToken().equals(token)) {
                CoreContext.getInstance().mSocialContentNotificationManager
                        .setTokenParam(params);
                return true;
            }
        }

        return false;
    }

    /**
     * Asks the news alert manager for a delayed inform when it is a NewsAlertManager; otherwise
     * only the trace is written.
     */
    @Override
    public void inform() throws RemoteException {
        Trace.T();
        if (CoreContext.getInstance().mNewsAlertManager instanceof NewsAlertManager) {
            ((NewsAlertManager) CoreContext.getInstance().mNewsAlertManager)
                    .delayInform();
        }

    }

    @Override
    public void setClientProcessName(String name) throws RemoteException {
        Trace.T(name);
        m_clientProcessName = name;
    }

    /**
     * Applies the smiley resources immediately when CoreContext and its message resource exist:
     * the SmileyManager is initialised, given the ids and array, and the values are saved in the
     * common settings. Otherwise they are kept in m_smiley_res_ids and m_smiley_array, replacing
     * any earlier pending pair, until setCacheSmileyResources applies them.
     */
    @Override
    public void initSmileyResources(int[] ids, int array)
            throws RemoteException {
        if (CoreContext.getInstance() != null
                && CoreContext.getInstance().mResouceMessage != null) {
            Trace.T();
            SmileyManager.getInstance().init(
                    CoreContext.getInstance().getContext());
            SmileyManager.getInstance().init_out_resources(ids, array,
                    0, 0);
            CoreContext.getInstance().getSettingManager().getCommonSetting()
                    .saveSmileyResources(ids, array);
        } else {
            m_smiley_res_ids = ids;
            m_smiley_array = array;
            Trace.T("cache");
        }
    }

    /**
     * Replays resources cached by initSmileyResources, with the same three steps as the direct
     * path, then clears the cache so a second call returns false without repeating the work.
     * Returns false when nothing was pending. It needs CoreContext to be ready, since it uses its
     * context and settings without a null check.
     */
    public boolean setCacheSmileyResources() {
        if (m_smiley_res_ids == null) {
            Trace.T("false");
            return false;
        }
        SmileyManager.getInstance().init(
                CoreContext.getInstance().getContext());
        SmileyManager.getInstance().init_out_resources(m_smiley_res_ids,
                m_smiley_array, 0, 0);
        CoreContext.getInstance().getSettingManager().getCommonSetting()
                .saveSmileyResources(m_smiley_res_ids, m_smiley_array);
        m_smiley_res_ids = null;
        m_smiley_array = 0;
        Trace.T("true");
        return true;
    }

    /**
     * Asks the main process for the navigation address. An empty string is returned when no
     * listener is registered, when isBinderAlive is false, or when the remote call fails, so
     * callers cannot tell these cases apart from an empty address.
     */
    public String getNavAddr() {
        if (listener == null || !isBinderAlive()) {
            AppLogger.log("CoreDispatcher", "CoreDispatcherMain is Dead");
            return "";
        }
        try {
            return listener.getNavAddr();
        } catch (RemoteException e) {
            AppLogger.log("CoreDispatcher", "CoreDispatcherMain is Dead");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Propagates the main process's foreground flag to all three notification managers that exist,
     * and drives keep-alive: in the foreground both the static and the instance foregroundRefresh
     * of FinAlarmReceiver run; in the background the static backgroundRefresh runs and a delayed
     * task is scheduled. The call to getScreenObserver makes sure screen tracking has started by
     * the first state change.
     */
    public void onClientAppStateChange(boolean front) {
        Trace.T();
        if (CoreContext.getInstance().mNewsAlertManager != null) {
            CoreContext.getInstance().mNewsAlertManager
                    .setMainProcessInFront(front);
        }
        getScreenObserver();
        // A background change schedules one more SendLastSeenTask each time, so repeated
        // background reports within the delay leave several tasks pending, each running its own
        // needKeeplive check.
        if (front) {
            FinAlarmReceiver.foregroundRefresh(CoreContext.getInstance()
                    .getContext());
            getFinAlarmReceiver().foregroundRefresh();

        } else {
            FinAlarmReceiver.backgroundRefresh(CoreContext.getInstance()
                    .getContext());
            startDelaySendTimer();
        }

        if (CoreContext.getInstance().mSocialContactNotificationManager != null) {
            CoreContext.getInstance().mSocialContactNotificationManager
                    .setMainProcessInFront(front);
        }
        if (CoreContext.getInstance().mSocialContentNotificationManager != null) {
            CoreContext.getInstance().mSocialContentNotificationManager
                    .setMainProcessInFront(front);
        }

    }

    /**
     * From MainAidlManager.handlePhoneBook: 10 the action (PhoneBookDownloadWorker.PHONE_BOOK_*), 21 its value (the
     * backup a manual upload or download names).
     */
    private void handlePhoneBook(CinMessage msg) {
        long action = msg.getHeader((byte) 10).getInt64();
        long value = msg.getHeader((byte) 21).getInt64();
        // Manual upload and manual download share one call, with true meaning upload and the
        // header-21 value passed along. The open-sync action starts a download from the server
        // contact version stored in user settings. Any other action is ignored.
        if (action == PhoneBookDownloadWorker.PHONE_BOOK_MANUAL_UPLOAD || action == PhoneBookDownloadWorker.PHONE_BOOK_MANUAL_DOWNLOAD) {
            CoreContext.getInstance().mSysContactObserver.startManual(action == PhoneBookDownloadWorker.PHONE_BOOK_MANUAL_UPLOAD, value);
        } else if (action == PhoneBookDownloadWorker.PHONE_BOOK_OPEN_SYNC) {
            CoreContext.getInstance().mSysContactObserver.startDownload(
                    CoreContext.getInstance().getSettingManager().getUserSetting().getServerContactVersion());
        }
    }

    /**
     * Delegates to the static ProfileWatcherWorker.navCheck; navSetted further down uses the same
     * class.
     */
    @Override
    public void checkNav() throws RemoteException {
        ProfileWatcherWorker.navCheck();
    }
    

    /**
     * Creates the observer on first use and wires its callbacks to onNotifyOnScreenOn and
     * onNotifyOnScreenOff; later calls return the same instance, so the listener is set only once.
     */
    public ScreenObserver getScreenObserver() {
        if (mScreenObserver != null) {
            return mScreenObserver;
        }
        mScreenObserver = new ScreenObserver(CoreContext.getInstance()
                .getContext());
        mScreenObserver
                .setScreenStateListener(new ScreenObserver.ScreenStateListener() {
                    @Override
                    public void onScreenOn() {
                        onNotifyOnScreenOn();
                    }

                    @Override
                    public void onScreenOff() {
                        onNotifyOnScreenOff();
                    }
                });

        return mScreenObserver;
    }
    
    /**
     *锁屏后的处理逻辑
     */
    private void onNotifyOnScreenOff() {
        AppLogger.log(TAG,"Screen is off");
        // These static flags are what SendLastSeenTask later passes to needKeeplive, so they must
        // be set before the timer is started below.
        FinAlarmReceiver.mIsLocked = true;
        FinAlarmReceiver.mIsForeground = 2;
        startDelaySendTimer();
        ProcessUtils.isScreenOn = false;
    }
    
    /**
     * 解锁或者开屏后的逻辑
     */
    private void onNotifyOnScreenOn() {
        AppLogger.log(TAG,"Screen is on");
        // Clears the lock flag and resets FinAlarmReceiver's retry count; no timer is started
        // here, and the foreground value set on screen off is left as it is.
        FinAlarmReceiver.mIsLocked = false;
        FinAlarmReceiver.resetRetryCount();
        ProcessUtils.isScreenOn = true;
    }

    /**
     * Reuses one Timer, creating it on first use, and schedules a new SendLastSeenTask to run once
     * after LAST_SEEN_KEEPLIVE_DELAY_TIME (15000 ms); earlier pending tasks are not cancelled.
     */
    private void startDelaySendTimer() {
        if (m_delaySendKeeliveTimer == null) {
            m_delaySendKeeliveTimer = new Timer();
        }
        m_delaySendKeeliveTimer.schedule(new SendLastSeenTask(),
                LAST_SEEN_KEEPLIVE_DELAY_TIME);
    }

    /**
     * Runs on the Timer's thread once the delay has passed. It reads the current static foreground
     * and lock flags at run time, not the values at scheduling time, so a screen-on or foreground
     * change during the 15 seconds changes the result of needKeeplive.
     */
    private class SendLastSeenTask extends TimerTask {
        @Override
        public void run() {
            if (getFinAlarmReceiver().needKeeplive(
                    FinAlarmReceiver.mIsForeground, FinAlarmReceiver.mIsLocked)) {
                getFinAlarmReceiver().backgroundRefresh();
            }
        }
    }
    
    @Override
    public void insertSessionThemeDAO(ContentValues values, long userid) throws RemoteException { 
        SessionThemeDAO.insert(null, values, userid);
    }
    
    @Override
    public void deleteTableSessionManager(String sessionId) throws RemoteException {
        // The table name is built by prefixing the session id, so session id "123" drops table
        // message123; the id is appended as given.
        String table_name = "message" + sessionId;
        ProviderExecSQL.deleteTable(null, table_name);
    }
    
    @Override
    public SessionTheme getSessionThemeByUserId(long userId) throws RemoteException {
        return SessionThemeDAO.getSessionThemeByUserId(null, userId);
    }
    
    

    /**
     * Runs a request handler chosen by name: the bytes are parsed into a CinRequest, wrapped by
     * RequestManager.Builder, and passed with the result callback to a method called method on the
     * class named clazz. The parse runs before the try, so a parse failure propagates to the
     * binder caller instead of being caught.
     */
    @Override
    public void simpleRequest(String clazz, String method, byte[] request, IRequestResultInterface result) throws RemoteException {
        RequestManager.Request build = new RequestManager.Builder().build((CinRequest)CinMessageReader.parse(request));
        
        try {
            Class<?> targetClass = Class.forName(clazz);
            // getDeclaredMethod only finds a method declared on that class itself with exactly the
            // parameters (RequestManager.Request, IRequestResultInterface); inherited methods and
            // other signatures raise NoSuchMethodException, which is only printed.
            Method targetMethod = targetClass.getDeclaredMethod(method, new Class[]{RequestManager.Request.class,IRequestResultInterface.class});
            // setAccessible lets a private or package-private handler method be invoked.
            targetMethod.setAccessible(true);
            // The receiver is null, so the target must be a static method. An
            // InvocationTargetException from the handler is printed and the result callback
            // receives nothing from this method.
            targetMethod.invoke(null, new Object[]{build,result});
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        
    }

    /**
     * Shuts down the app's background services. On API 21 and newer the Keep2 job is cancelled
     * first so the scheduler does not restart it, and the Keep2 service is stopped; then KeepExist
     * and finally CoreService, the process hosting this dispatcher, are stopped. Each intent
     * carries the action name plus this app's package, so only this app's service is matched.
     */
    @Override
    @SuppressLint("NewApi")
    public void stopServices() throws RemoteException {
        Context context = CoreContext.getInstance().getContext();
        final String packageName = context.getPackageName();
        int vNum = Build.VERSION.SDK_INT;
        // JobScheduler only exists from API 21, which is why both the job cancel and the Keep2
        // stop sit inside this check.
        if(vNum >= 21) {
            JobScheduler jobScheduler=(JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);  
            jobScheduler.cancel(Keep2.kJobId);  
            Intent intent = new Intent();
            intent.setAction("com.obvalin.teatalkavsdk.service.Keep2");
            intent.setPackage(packageName);
            context.stopService(intent);
            Trace.T("Keep2 stopped");
        }
        
        Intent intent = new Intent();
        intent.setAction("com.obvalin.teatalkavsdk.service.KeepExist");
        intent.setPackage(packageName);
        context.stopService(intent);
        Trace.T("KeepExist stopped");
        
        Intent intent0 = new Intent();
        intent0.setAction("com.obvalin.teatalkavsdk.service.CoreService");
        intent0.setPackage(packageName);
        context.stopService(intent0);
        Trace.T("CoreService stopped");
    }
    
    @Override
    public void initStatusMyEmotionPackageDAO() throws RemoteException {
        EmoticonPackageDAO.initStatusMy(null);
    }
    
    @SuppressWarnings("static-access")
    @Override
    public void initUserDB(long userId) throws RemoteException {
        // Looks up the user database provider by its authority name and initialises its helper for
        // the given user. Nothing happens when no provider is found; a failed cast or any error
        // during initialisation is caught and printed.
        try {
            DBUserProvider prover = (DBUserProvider) CoreContext.getInstance().getProver("com.obvalin.teatalkavsdk.guagua.user");
            if (prover != null) {
                Trace.T();
                prover.initDBUserHelper(CoreContext.getInstance().getContext(), userId);
            } }catch (Exception e) {
                e.printStackTrace();
            }
        
    }

    /**
     * Builds the offline message request from the parameters and sends it through
     * MessageHistoryWorker, passing mode as the extra object for the response handling.
     */
    @Override
    public void getOfflineMsgWithParam(boolean emailNotification, long userId, long publicId,
                                       int messageVersion, int mode) throws RemoteException {
        CinRequest request = MessageHistoryBroker.getOfflineMsg(emailNotification, userId, publicId, messageVersion);
        getMessageHistoryWorker().sendRequestWithObj(request,mode);
    }
    
    /**
     * Builds a public-history request for a single robot or public account. The session map for
     * type 6 is reduced to just robotId: a positive stored value is kept and anything else becomes
     * -1. For example a map {42 to 100} with robotId 42 sends {42 to 100}, {42 to 0} sends {42 to
     * -1}, and a map without 42 sends an empty map. isAutoSync is passed to the worker as the
     * extra object.
     */
    @Override
    public void getSinglePublicOfflineMsgWithParam(long robotId, boolean isAutoSync)
            throws RemoteException {
        long teatalkUserId = Contacts.inst().get_personal_card().getUserId();
        HashMap<Long,Long> sessionSessionMap = SessionDAO.getRobotOrPublicSessionMap(null,6);
        // sessionMap ---> publicOfflineMap
        HashMap<Long,Long> publicOfflineMap = new HashMap<Long, Long>();
        if (sessionSessionMap != null && sessionSessionMap.size() > 0) {
            if (sessionSessionMap.containsKey(robotId)) {
                if (sessionSessionMap.get(robotId) > 0) {
                    publicOfflineMap.put(robotId, sessionSessionMap.get(robotId));
                } else {
                    publicOfflineMap.put(robotId, -1L);
                }
            }
        }
        CinRequest request = MessageHistoryBroker.getPublicHistoryMessage(teatalkUserId, publicOfflineMap);
        getMessageHistoryWorker().sendRequestWithObj(request,isAutoSync);
    }

    /**
     * Starts an asynchronous number-to-id lookup with a new SDKIDToNumber on CoreContext's client;
     * neither callback returns anything here, both forward their arrays to the main process as
     * "NOTIFY_NUMBER_TO_ID", with type 1048580 on failure and 1048579 on success.
     */
    private void handleSDKNumberToID(CinMessage msg) {
        SDKIDToNumber number = new SDKIDToNumber();
        number.init(CoreContext.getInstance().mCinClient, null);
        number.request((CinRequest) msg, new SDKIDToNumber.SDKIDToNumberResponse() {
            @Override
            public void on_response_failed(List<String> numbers, List<Long> ids, String reason) {
                Trace.T(reason);
                long[] idArray = new long[ids.size()];
                for (int i = 0; i < ids.size(); i++) {
                    idArray[i] = ids.get(i).longValue();
                }
                Bundle bundle = new Bundle();
                bundle.putStringArray("MOBILE_PHONE", numbers.toArray(new String[numbers.size()]));
                bundle.putLongArray("user_id", idArray);
                CoreService.sendToMain("NOTIFY_NUMBER_TO_ID", 1048580, bundle);
            }

            @Override
            public void on_response_num_to_ids(String[] numbers, long[] ids) {
                Trace.T("size: " + numbers.length);
                for (int i = 0; i < numbers.length; i++) {
                    Trace.T(numbers[i] + " --> " + ids[i]);
                }
                Bundle bundle = new Bundle();
                bundle.putLongArray("user_id", ids);
                bundle.putStringArray("MOBILE_PHONE", numbers);
                CoreService.sendToMain("NOTIFY_NUMBER_TO_ID", 1048579, bundle);
            }
        });
    }

    /**
     * Uses a raw ArrayList cast so any task result can be stored; data that is not an ArrayList
     * throws ClassCastException, which the calling watcher catches and prints.
     */
    private Bundle packSocialList(Object data) {
        ArrayList list = (ArrayList) data;
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("SOCIAL-LIST", list);
        return bundle;
    }

    /**
     * A non-TContact result throws ClassCastException here, caught and printed by TakeCard's
     * watcher.
     */
    private Bundle packTContact(Object data) {
        TContact contact = (TContact) data;
        Bundle bundle = new Bundle();
        bundle.putParcelable("CONTACT", contact);
        return bundle;
    }

    @Override
    public String GetSetting(Uri uri, String key) throws RemoteException {
        return SettingDAO.get(null, uri, key);
    }

    /**
     * Queues a background task for a single topic and reports back through the caller's
     * TaskResult. Failure always passes a null reason, progress is ignored, and success sends the
     * topic list packed under "SOCIAL-LIST". Exceptions thrown while calling back into the remote
     * TaskResult are caught, so a dead caller does not break the task queue.
     */
    @Override
    public void LoadSocial(long topicId, TaskResult result) throws RemoteException {
        Tasks.INSTANCE.addTask(new TakeOneTopicDetail(topicId), null, new Task.TaskWatcher() {
            @Override
            public void onFailed(Object data) {
                try {
                    result.onFailed(null);
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuc(Object data) {
                try {
                    result.onSuc(null, packSocialList(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProc(Object data) {
            }
        });
    }

    /**
     * Like LoadSocial, but progress results are also packed under "SOCIAL-LIST" and delivered
     * through onProc before the final onSuc.
     */
    @Override
    public void LoadSocialList(long userId, long topicId, TaskResult result) throws RemoteException {
        Tasks.INSTANCE.addTask(new TakeTopicDetails(topicId, userId), null, new Task.TaskWatcher() {
            @Override
            public void onFailed(Object data) {
                try {
                    result.onFailed(null);
                } catch (Exception e) {
                }
            }

            @Override
            public void onProc(Object data) {
                try {
                    result.onProc(packSocialList(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuc(Object data) {
                try {
                    result.onSuc(null, packSocialList(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void MessageDAOdelete(String sessionId) throws RemoteException {
        MessageDAO.delete(null, sessionId);
    }

    @Override
    public void PutSettingDAO(Uri uri, String key, String value) throws RemoteException {
        SettingDAO.put(null, uri, key, value);
    }

    /**
     * Failure forwards the task's data as the reason string; success reports no data, so the
     * caller learns only that the refresh finished.
     */
    @Override
    public void RefreshSocialList(long userId, long lastId, int count, TaskResult result) throws RemoteException {
        Tasks.INSTANCE.addTask(new TakeTopicList(userId, lastId, count), null, new Task.TaskWatcher() {
            @Override
            public void onFailed(Object data) {
                try {
                    result.onFailed((String) data);
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuc(Object data) {
                try {
                    result.onSuc(null, null);
                } catch (Exception e) {
                }
            }

            @Override
            public void onProc(Object data) {
            }
        });
    }

    /**
     * Success forwards the task's result as a long array under the key "IDS"; a result that is not
     * a long array throws in the cast before the callback is reached, and that exception is not
     * caught here.
     */
    @Override
    public void RefreshSocialListDir(long userId, long lastId, int count, TaskResult result) throws RemoteException {
        Tasks.INSTANCE.addTask(new TakeTopicListDir(userId, lastId, count), null, new Task.TaskWatcher() {
            @Override
            public void onFailed(Object data) {
                try {
                    result.onFailed((String) data);
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuc(Object data) {
                Bundle bundle = new Bundle();
                bundle.putLongArray("IDS", (long[]) data);
                try {
                    result.onSuc(null, bundle);
                } catch (Exception e) {
                }
            }

            @Override
            public void onProc(Object data) {
            }
        });
    }

    /**
     * The fetched contact is sent back as a Parcelable under "CONTACT"; failure passes a null
     * reason.
     */
    @Override
    public void TakeCard(long userId, long version, TaskResult result) throws RemoteException {
        Tasks.INSTANCE.addTask(new TakeCard(userId, version), null, new Task.TaskWatcher() {
            @Override
            public void onFailed(Object data) {
                try {
                    result.onFailed(null);
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuc(Object data) {
                try {
                    result.onSuc(null, packTContact(data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProc(Object data) {
            }
        });
    }

    /**
     * Progress is reported as the received byte count under "RECVED"; success and failure carry no
     * data.
     */
    @Override
    public void TakeFile(String path, long size, String fileId, TaskResult result) throws RemoteException {
        // The size is narrowed to int for DownloadFile, so only the low 32 bits are kept; a size
        // above Integer.MAX_VALUE wraps to a different value.
        Tasks.INSTANCE.addTask(new DownloadFile(fileId, (int) size, path), null, new Task.TaskWatcher() {
            @Override
            public void onFailed(Object data) {
                try {
                    result.onFailed(null);
                } catch (Exception e) {
                }
            }

            @Override
            public void onProc(Object data) {
                Bundle bundle = new Bundle();
                bundle.putLong("RECVED", (Long) data);
                try {
                    result.onProc(bundle);
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuc(Object data) {
                try {
                    result.onSuc(null, null);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The task takes its arrays in a different order from this method: paths, fileIds, sizes, then
     * token. Progress data is expected to already be a Bundle and is forwarded as is.
     */
    @Override
    public void TakeFiles(String[] paths, long[] sizes, String[] fileIds, String token, TaskResult result)
            throws RemoteException {
        Tasks.INSTANCE.addTask(new DownloadFiles(paths, fileIds, sizes, token), null, new Task.TaskWatcher() {
            @Override
            public void onFailed(Object data) {
                try {
                    result.onFailed(null);
                } catch (Exception e) {
                }
            }

            @Override
            public void onProc(Object data) {
                try {
                    result.onProc((Bundle) data);
                } catch (Exception e) {
                }
            }

            @Override
            public void onSuc(Object data) {
                try {
                    result.onSuc(null, null);
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void bulkInsertEmoticon(List<EmoticonBean> emoticons) throws RemoteException {
        EmoticonDAO.bulkInsert(null, emoticons);
    }

    @Override
    public void clearAtMeMessage(String sessionId) throws RemoteException {
        MessageDAO.clearAtMeMessage(null, sessionId);
    }

    @Override
    public void deleteAllEmoticonPackages(Uri uri) throws RemoteException {
        EmoticonPackageDAO.deleteAll(null, uri);
    }

    @Override
    public void deleteDraftMessageDAO(String sessionId) throws RemoteException {
        MessageDAO.deleteDraft(null, sessionId);
    }

    @Override
    public void deleteEmoticonPackage(long packageId, Uri uri) throws RemoteException {
        EmoticonPackageDAO.delete(null, packageId, uri);
    }

    @Override
    public void deleteEmoticons(List<EmoticonBean> emoticons, Uri uri) throws RemoteException {
        EmoticonDAO.delete(null, emoticons, uri);
    }

    @Override
    public void deleteEmoticonsOfPackage(long packageId) throws RemoteException {
        EmoticonDAO.delete(null, packageId);
    }

    @Override
    public void deleteFavoriteMsg(String id) throws RemoteException {
        // Holds FavoriteMsgDAO.Tag, the same lock the other favorite readers and writers here use,
        // so a delete cannot interleave with a list read or insert from another binder thread.
        synchronized (FavoriteMsgDAO.Tag) {
            FavoriteMsgDAO.delete(null, id);
        }
    }

    @Override
    public void deleteFromCollect(String id) throws RemoteException {
        EmoticonDAO.deleteFromCollect(null, id);
    }

    @Override
    public void deleteJustChangeIsDelete(String sessionId, String messageId) throws RemoteException {
        MessageDAO.deleteJustChangeIsDelete(null, sessionId, messageId);
    }

    @Override
    public void deleteMessage(String sessionId, String messageId) throws RemoteException {
        MessageDAO.delete(null, sessionId, messageId);
    }

    @Override
    public void deleteNotify(long id) throws RemoteException {
        synchronized (SocialCommentNotificationsDAO.TAG) {
            SocialCommentNotificationsDAO.deleteNotify(null, id);
        }
    }

    @Override
    public void deleteOrganizeNotifyOrganizeNotifyDAO(String selection, String[] selectionArgs)
            throws RemoteException {
        OrganizeNotifyDAO.delete(selection, selectionArgs);
    }

    /**
     * A null id picks the DAO overload that takes no id, while a non-null id deletes by that id.
     */
    @Override
    public void deleteSCNDAO(String id) throws RemoteException {
        if (id == null) {
            SocialContactNotifyDAO.delete(null);
        } else {
            SocialContactNotifyDAO.delete(null, id);
        }
    }

    @Override
    public void deleteSTIDAO(String id) throws RemoteException {
        // Takes SocialCommentDAO.TAG while deleting from SocialTopicInfoDAO, so it serializes with
        // the comment queries that hold that same lock.
        synchronized (SocialCommentDAO.TAG) {
            SocialTopicInfoDAO.delete(null, id);
        }
    }

    @Override
    public void deleteSessionDAO(String selection, String arg) throws RemoteException {
        SessionDAO.delete(null, selection, arg);
    }

    @Override
    public void showSessionSessionDAO(String sessionId, String tag) throws RemoteException {
        SessionDAO.showSession(null, sessionId, tag);
    }

    @Override
    public void fastDeleteTopicsSocialNotificationsDAO(long[] topicIds) throws RemoteException {
        SocialCommentNotificationsDAO.fastDeleteTopics(topicIds);
    }

    /**
     * Fills the caller's lists instead of returning a value: type 2 goes into comments, type 3
     * into praises, and any other type or a missing comment leaves both lists unchanged.
     */
    @Override
    public void findBaseComment(long topicId, long commentId, List<SocialComment> comments,
            List<SocialPraise> praises) throws RemoteException {
        synchronized (SocialCommentDAO.TAG) {
            BaseComment comment = SocialCommentDAO.findBaseComment(null, topicId, commentId);
            if (comment != null) {
                int type = comment.type;
                if (type == 2) {
                    comments.add((SocialComment) comment);
                } else if (type == 3) {
                    praises.add((SocialPraise) comment);
                }
            }
        }
    }

    @Override
    public ContentValues findMessageMessageDAO(String sessionId, String messageId) throws RemoteException {
        return MessageDAO.findMessageContent(null, sessionId, messageId);
    }

    @Override
    public List<String> getAllContactFavorContactDAO() throws RemoteException {
        return FavorContactDAO.getAllContact(null);
    }

    @Override
    public List<TContact> getAllDataRCSContactDataDAO() throws RemoteException {
        return RCSContactDataDAO.getAllDataNoParse();
    }

    @Override
    public List<view_pair> getAllEnterpriseEmpChat(boolean isDept, List<AlphaSection> sections)
            throws RemoteException {
        return EnterprizeAddrbookDAO.getAllEnterpriseEmpChat(null, isDept, sections);
    }

    @Override
    public List<view_pair> getAllEnterpriseEmpWithoutLine(boolean isDept) throws RemoteException {
        return EnterprizeAddrbookDAO.getAllEnterpriseEmpWithoutLine(null, isDept);
    }

    @Override
    public long[] getAllIdsSocialContactDAO() throws RemoteException {
        // Unboxes the id list into a primitive array for the binder interface; an empty list gives
        // an empty array.
        List<Long> allIds = SocialContactDAO.getAllIds(null);
        int size = allIds.size();
        long[] ids = new long[size];
        for (int i = 0; i < size; i++) {
            ids[i] = allIds.get(i).longValue();
        }
        return ids;
    }

    @Override
    public ContentValues[] getAllSessionMessage(String sessionId) throws RemoteException {
        // The DAO returns a raw List, which is copied into a ContentValues array sized to its
        // length.
        List contents = MessageDAO.getSessionMessageContents(sessionId);
        return (ContentValues[]) contents.toArray(new ContentValues[contents.size()]);
    }

    @Override
    public int getAllSessionMessageCount(String sessionId) throws RemoteException {
        return MessageDAO.getAllSessionMessageCount(null, sessionId);
    }

    @Override
    public List<SocialContactNotify> getAllSocialContactNotify() throws RemoteException {
        return SocialContactNotifyDAO.getAllSocialContactNotify(null);
    }

    @Override
    public long[] getAllUserIdGroupMappingDAO() throws RemoteException {
        long[] ids;
        // The DAO read and the copy both run under GroupMappingDAO.SyncTag, so the array reflects
        // one consistent snapshot of the mapping table.
        synchronized (GroupMappingDAO.SyncTag) {
            List<Long> allUserId = GroupMappingDAO.getAllUserId(null);
            int size = allUserId.size();
            ids = new long[size];
            for (int i = 0; i < size; i++) {
                ids[i] = allUserId.get(i).longValue();
            }
        }
        return ids;
    }

    @Override
    public long[] getAllUserIdOrganizeMappingDAO() throws RemoteException {
        long[] ids;
        synchronized (OrganizeMappingDAO.SyncTag) {
            List<Long> allUserId = OrganizeMappingDAO.getAllUserId(null);
            int size = allUserId.size();
            ids = new long[size];
            for (int i = 0; i < size; i++) {
                ids[i] = allUserId.get(i).longValue();
            }
        }
        return ids;
    }

    /**
     * Returns whatever setClientProcessName stored, or null if it was never called.
     */
    public String getClientProcessName() {
        return m_clientProcessName;
    }

    @Override
    public EmoticonBean getCollectEmoticon(String id) throws RemoteException {
        return EmoticonDAO.getCollectEmoticon(null, id);
    }

    @Override
    public List<SocialComment> getComments(String selection, String[] selectionArgs, String sortOrder)
            throws RemoteException {
        synchronized (SocialCommentDAO.TAG) {
            return SocialCommentDAO.getComments(null, selection, selectionArgs, sortOrder);
        }
    }

    /**
     * Reads back the value last stored by setNetworkState or by other users of netWorkState.
     */
    @Override
    public byte getConnectState() throws RemoteException {
        return CoreContext.netWorkState.getNetworkState();
    }

    @Override
    public List getContactIdsPhoneBookMappingDAO(String number) throws RemoteException {
        return PhoneBookMappingDAO.getContactIds(null, number);
    }

    @Override
    public PublicEntity getCurrentPublic() throws RemoteException {
        return PublicDAO.getCurrentPublicEntity();
    }

    @Override
    public List<TContact> getDataByContactId(long contactId) throws RemoteException {
        return RCSContactDataDAO.getDataByContactIdNoParse(contactId);
    }

    @Override
    public List<TContact> getDataByDummyUserIdMobile(List userIds, List<String> mobiles) throws RemoteException {
        return RCSContactDataDAO.getDataByDummyUserIdMobile(null, userIds, mobiles);
    }

    @Override
    public List<TContact> getDataByMobileNum(String mobileNum) throws RemoteException {
        return RCSContactDataDAO.getDataByMobileNumNoParse(mobileNum);
    }

    @Override
    public List<TContact> getDataByUserId(long userId) throws RemoteException {
        return RCSContactDataDAO.getDataByUserIdNoParse(userId);
    }

    @Override
    public List<TContact> getDataByUserIds(List userIds) throws RemoteException {
        return RCSContactDataDAO.getDataByUserIds(null, userIds);
    }

    @Override
    public ContentValues getDraftMessage(String sessionId) throws RemoteException {
        return MessageDAO.getDraftMessageContent(null, sessionId);
    }

    @Override
    public List<ContentValues> getDraftTopicsSocialTopicInfoDAO(long limitTime) throws RemoteException {
        return SocialTopicInfoDAO.getDraftTopics(limitTime);
    }

    @Override
    public EmoticonBean getEmoticon(String id) throws RemoteException {
        return EmoticonDAO.getEmoticon(null, id);
    }

    @Override
    public Map<String, EmoticonBean> getEmoticonByPackageId(long packageId) throws RemoteException {
        return EmoticonDAO.getEmoticonByPackageId(null, packageId);
    }

    @Override
    public EmoticonPackageBean getEmoticonPackage(long packageId, Uri uri) throws RemoteException {
        return EmoticonPackageDAO.getEmoticonPackage(null, packageId, uri);
    }

    @Override
    public String getEmoticonPackageTabIconPath(long packageId) throws RemoteException {
        return EmoticonPackageDAO.getEmoticonPackageTabIconPath(null, packageId);
    }

    @Override
    public List<EmoticonPackageBean> getEmoticonPackages(Uri uri) throws RemoteException {
        return EmoticonPackageDAO.getEmoticonPackages(null, uri);
    }

    @Override
    public List<EmoticonBean> getEmoticons(Uri uri) throws RemoteException {
        return EmoticonDAO.getEmoticons(null, uri);
    }

    @Override
    public TContact getEmployerById(long userId) throws RemoteException {
        return EnterprizeAddrbookDAO.getEmployerById(userId);
    }

    @Override
    public List<view_pair> getEntEmployeesBySearchKey(boolean isDept, String searchKey, List<AlphaSection> sections,
            boolean bNickName) throws RemoteException {
        return EnterprizeAddrbookDAO.getEntEmployeesBySearchKey(null, searchKey, sections, bNickName);
    }

    @Override
    public EnterpriseInfo getEnterpriseByUserId(long userId) {
        return EnterprizeAddrbookDAO.getEnterpriseByUserId(userId);
    }

    /**
     * synchronized so that concurrent binder calls create only one syncer; every call re-attaches
     * the current client, like the worker getters.
     */
    public synchronized FavoriteMsgSyncer getFavorMsgSyncer() {
        if (mFavorMsgSyncer == null) {
            mFavorMsgSyncer = new FavoriteMsgSyncer();
        }
        mFavorMsgSyncer.setCinClient(CoreContext.getInstance().mCinClient);
        return mFavorMsgSyncer;
    }

    @Override
    public boolean getFavoriteSync() {
        return FavoriteMsgDAO.FAVORITESYNC;
    }

    public GetFileURLWorker getFileURLWorker() {
        if (mGetFileURLWorker == null) {
            mGetFileURLWorker = new GetFileURLWorker();
        }
        mGetFileURLWorker.setCinClient(CoreContext.getInstance().mCinClient);
        return mGetFileURLWorker;
    }

    @Override
    public List<PublicEntity> getFocusPublicList() throws RemoteException {
        return PublicDAO.getFocusList();
    }

    @Override
    public RCSGroup getGroupGroupDAO(String selection, String[] selectionArgs) throws RemoteException {
        return GroupDAO.getGroup(null, selection, selectionArgs);
    }

    @Override
    public int getGroupMemberCountGroupMappingDAO(long groupId) throws RemoteException {
        synchronized (GroupMappingDAO.SyncTag) {
            return GroupMappingDAO.getGroupMemberCount(null, groupId);
        }
    }

    @Override
    public long[] getGroupMemberUserIdGroupMappingDAO(long groupId) throws RemoteException {
        long[] ids;
        synchronized (GroupMappingDAO.SyncTag) {
            List<Long> groupMemberUserId = GroupMappingDAO.getGroupMemberUserId(null, groupId);
            int size = groupMemberUserId.size();
            ids = new long[size];
            for (int i = 0; i < size; i++) {
                ids[i] = groupMemberUserId.get(i).longValue();
            }
        }
        return ids;
    }

    @Override
    public List<RCSGroup> getGroupsGroupDAO(String selection, String[] selectionArgs) throws RemoteException {
        return GroupDAO.getGroups(null, selection, selectionArgs);
    }

    @Override
    public Map<Long, Boolean> getHistoryFlag() {
        // Returns MessageHistoryWorker's static flag map itself, not a new map built here.
        return MessageHistoryWorker.HistoryMsgFlag;
    }

    /**
     * Unlike the other id getters, returns null instead of an empty array when there are no
     * inviting ids or the DAO returns null.
     */
    @Override
    public long[] getInvitingIDsSocialInviteDAO() throws RemoteException {
        List<Long> invitingIDs = SocialInviteDAO.getInvitingIDs();
        if (invitingIDs != null && !invitingIDs.isEmpty()) {
            int size = invitingIDs.size();
            long[] ids = new long[size];
            for (int i = 0; i < size; i++) {
                ids[i] = invitingIDs.get(i).longValue();
            }
            return ids;
        }
        return null;
    }

    @Override
    public ContentValues getLastMessage(String sessionId) throws RemoteException {
        return MessageDAO.getLastMessage(sessionId);
    }

    @Override
    public List<FavoriteMsgInfo> getListNoParseFavoriteMsgDAO(long userId) throws RemoteException {
        synchronized (FavoriteMsgDAO.Tag) {
            return FavoriteMsgDAO.getListNoParse(userId);
        }
    }

    @Override
    public List<FavoriteMsgInfo> getListNoParseFavoriteMsgDAO2(long userId, int offset, int count)
            throws RemoteException {
        synchronized (FavoriteMsgDAO.Tag) {
            return FavoriteMsgDAO.getListNoParse(userId, offset, count);
        }
    }

    @Override
    public List<FavoriteMsgInfo> getListNoParseServerFavoriteMsgDAO2(long userId, int offset, int count)
            throws RemoteException {
        synchronized (FavoriteMsgDAO.Tag) {
            return FavoriteMsgDAO.getListNoParseServer(userId, offset, count);
        }
    }

    @Override
    public long getMaxLocalSequenceMessageDAO(String sessionId) throws RemoteException {
        return MessageDAO.getMaxLocalSequence(null, sessionId);
    }

    @Override
    public long getMaxSequence(long sessionId) throws RemoteException {
        return SessionInfoDAO.getMaxSequence(null, sessionId);
    }

    @Override
    public int getMessageCount(String sessionId) throws RemoteException {
        return MessageDAO.getMessageCount(null, sessionId);
    }

    @Override
    public int getMessageCountTwo(String sessionId, boolean includeDeleted) throws RemoteException {
        return MessageDAO.getMessageCount(null, sessionId, includeDeleted);
    }

    @Override
    public long getMessageSequence(String sessionId, String messageId) throws RemoteException {
        return MessageDAO.getMessageSequence(null, sessionId, messageId);
    }

    @Override
    public int getMessageStatusSessionInfoDAO(long sessionId) throws RemoteException {
        return SessionInfoDAO.getMessageStatus(null, sessionId);
    }

    @Override
    public List<ContentValues> getMultipleMessage(long startSeq) throws RemoteException {
        return MessageDAO.getMultipleMessageContent(null, startSeq);
    }

    public NotificationBuilder getNotificationBuilder() {
        return m_clientNotificationBuilder;
    }

    @Override
    public int getOrganizeMemberCountOrganizeMappingDAO(long organizeId) throws RemoteException {
        return OrganizeMappingDAO.getOrganizeMemberCount(null, organizeId);
    }

    @Override
    public long[] getOrganizeMemberUserIdOrganizeMappingDAO(long organizeId) throws RemoteException {
        List<Long> organizeMemberUserId = OrganizeMappingDAO.getOrganizeMemberUserId(null, organizeId);
        int size = organizeMemberUserId.size();
        long[] ids = new long[size];
        for (int i = 0; i < size; i++) {
            ids[i] = organizeMemberUserId.get(i).longValue();
        }
        return ids;
    }

    @Override
    public OrganizeNotify getOrganizeNotifyOrganizeNotifyDAO(String selection, String[] selectionArgs)
            throws RemoteException {
        return OrganizeNotifyDAO.getOrganizeNotify(null, selection, selectionArgs);
    }

    @Override
    public List<OrganizeNotify> getOrganizeNotifysOrganizeNotifyDAO(String selection, String[] selectionArgs)
            throws RemoteException {
        return OrganizeNotifyDAO.getOrganizeNotifys(null, selection, selectionArgs);
    }

    @Override
    public Organize getOrganizeOrganizeDAO(String selection, String[] selectionArgs) throws RemoteException {
        return OrganizeDAO.getOrganize(null, selection, selectionArgs);
    }

    @Override
    public List<Organize> getOrganizesOrganizeDAO(String selection, String[] selectionArgs) throws RemoteException {
        return OrganizeDAO.getOrganizes(null, selection, selectionArgs);
    }

    @Override
    public DeptInfor getParentDetp(long deptId) throws RemoteException {
        return EnterprizeAddrbookDAO.getParentDetp(null, deptId);
    }

    @Override
    public List<ContentValues> getPersonSessionMessageContents(String sessionId, String personId, String order)
            throws RemoteException {
        return MessageDAO.getPersonSessionMessageContents(null, sessionId, personId, order);
    }

    @Override
    public List<ContentValues> getPersonSessionMessageContentsByPagingQuery(String sessionId, String personId,
            String order, int offset, int count) throws RemoteException {
        return MessageDAO.getPersonSessionMessageContents(null, sessionId, personId, order, offset, count);
    }

    @Override
    public String getPingYin(String text) throws RemoteException {
        return PinyinConverter.getInstance().toPinyin(text);
    }

    @Override
    public ContentValues getRobotOrPublicSessionMap(int sessionType) throws RemoteException {
        // Flattens the id map into ContentValues, which only takes String keys, so each key
        // becomes its decimal string: an entry 7 to 12 is stored as "7" with value 12.
        HashMap<Long, Long> robotOrPublicSessionMap = SessionDAO.getRobotOrPublicSessionMap(null, sessionType);
        ContentValues values = new ContentValues();
        for (Map.Entry<Long, Long> entry : robotOrPublicSessionMap.entrySet()) {
            values.put(Long.toString(entry.getKey().longValue()), entry.getValue());
        }
        return values;
    }

    @Override
    public List<PublicEntity> getSearchPublicList() throws RemoteException {
        return PublicDAO.getSearchList();
    }

    @Override
    public RCSSession getSession(String selection, String[] selectionArgs, boolean withInfo) throws RemoteException {
        return SessionDAO.getSession(null, selection, selectionArgs, withInfo);
    }

    @Override
    public List<ContentValues> getSessionFileMessageContents(String sessionId, String order)
            throws RemoteException {
        return MessageDAO.getSessionFileMessageContents(null, sessionId, order);
    }

    @Override
    public List<ContentValues> getSessionFileMessageContentsByPagingQuery(String sessionId, String order,
            int offset, int count) throws RemoteException {
        return MessageDAO.getSessionFileMessageContents(null, sessionId, order, offset, count);
    }

    @Override
    public List<ContentValues> getSessionImageMessageContents(String sessionId, String order)
            throws RemoteException {
        return MessageDAO.getSessionImageMessageContents(null, sessionId, order);
    }

    @Override
    public List<ContentValues> getSessionImageMessageContentsByPagingQuery(String sessionId, String order,
            int offset, int count) throws RemoteException {
        return MessageDAO.getSessionImageMessageContents(null, sessionId, order, offset, count);
    }

    @Override
    public ContentValues[] getSessionLateMessage(String sessionId, String messageId, int count, long sequence)
            throws RemoteException {
        List contents = MessageDAO.getSessionLateMessageContents(sessionId, messageId, count, sequence);
        return (ContentValues[]) contents.toArray(new ContentValues[contents.size()]);
    }

    @Override
    public ContentValues[] getSessionMessage(String sessionId, String messageId, int count, long sequence)
            throws RemoteException {
        List contents = MessageDAO.getSessionMessageContents(sessionId, messageId, count, sequence);
        return (ContentValues[]) contents.toArray(new ContentValues[contents.size()]);
    }

    @Override
    public ContentValues[] getSessionMessageByCount(String sessionId, int count) throws RemoteException {
        List contents = MessageDAO.getSessionMessageContents(sessionId, count);
        return (ContentValues[]) contents.toArray(new ContentValues[contents.size()]);
    }

    @Override
    public List<ContentValues> getSessionMessageByDateContents(String sessionId, String date, String order)
            throws RemoteException {
        return MessageDAO.getSessionMessageByDateContents(null, sessionId, date, order);
    }

    @Override
    public List<ContentValues> getSessionMessageByDateContentsByPagingQuery(String sessionId, String date,
            String order, int offset, int count) throws RemoteException {
        return MessageDAO.getSessionMessageByDateContents(null, sessionId, date, order, offset, count);
    }

    @Override
    public RCSSession[] getSessionsSessionDAO(String selection, String[] selectionArgs) throws RemoteException {
        List sessions = SessionDAO.getSessions(null, selection, selectionArgs);
        return (RCSSession[]) sessions.toArray(new RCSSession[sessions.size()]);
    }

    public CharSequence getSmileyCharSequence(CharSequence sequence, float size, boolean small) {
        // The float size is truncated to int, so 14.7 becomes 14.
        return SmileyManager.getInstance().getSmileyCharSequence(sequence, (int) size, small);
    }

    @Override
    public SocialContact getSocialContactDAO(long userId) throws RemoteException {
        return SocialContactDAO.get(null, userId);
    }

    public SocialNotificationBuilder getSocialNotificationBuilder() {
        return m_clientSocialNotificationBuilder;
    }

    @Override
    public List<SocialPraise> getSocialPraiseMap(long topicId) throws RemoteException {
        // The praises are copied out of the DAO's map into a new list while the comment lock is
        // held, so the caller gets them without the map keys.
        ArrayList<SocialPraise> praises = new ArrayList<>();
        synchronized (SocialCommentDAO.TAG) {
            praises.addAll(SocialCommentDAO.getSocialPraiseMap(null, topicId).values());
            return praises;
        }
    }

    @Override
    public long[] getTagByUserId(long userId) throws RemoteException {
        long[] ids;
        synchronized (TagMappingDAO.SyncTag) {
            // Java monitors are reentrant, so taking the same TagMappingDAO.SyncTag lock a second
            // time inside the first does not block.
            synchronized (TagMappingDAO.SyncTag) {
                List<Long> tagByUserId = TagMappingDAO.getTagByUserId(null, userId);
                int size = tagByUserId.size();
                ids = new long[size];
                for (int i = 0; i < size; i++) {
                    ids[i] = tagByUserId.get(i).longValue();
                }
            }
        }
        return ids;
    }

    @Override
    public int getTagMemberCountTagMappingDao(long tagId) throws RemoteException {
        synchronized (TagMappingDAO.SyncTag) {
            return TagMappingDAO.getTagMemberCount(null, tagId);
        }
    }

    @Override
    public long[] getTagMemeberUserIdTagMappingDao(long tagId) throws RemoteException {
        long[] ids;
        synchronized (TagMappingDAO.SyncTag) {
            List<Long> tagMemberUserId = TagMappingDAO.getTagMemberUserId(null, tagId);
            int size = tagMemberUserId.size();
            ids = new long[size];
            for (int i = 0; i < size; i++) {
                ids[i] = tagMemberUserId.get(i).longValue();
            }
        }
        return ids;
    }

    @Override
    public RCSTag getTagTagDAO(String selection, String[] selectionArgs) throws RemoteException {
        return TagDAO.getTag(null, selection, selectionArgs);
    }

    @Override
    public List<RCSTag> getTagsTagDAO(String selection, String[] selectionArgs) throws RemoteException {
        return TagDAO.getTags(null, selection, selectionArgs);
    }

    @Override
    public List<SocialTopic> getTopicsSocialTopicDAO(long max) throws RemoteException {
        return SocialTopicDAO.getTopics(null, max);
    }

    @Override
    public int getUnreadCommentCount() throws RemoteException {
        synchronized (SocialCommentNotificationsDAO.TAG) {
            return SocialCommentNotificationsDAO.getUnreadCommentCount(null);
        }
    }

    @Override
    public List<ContentValues> getUnreadCommentsPacked(boolean unreadOnly) throws RemoteException {
        synchronized (SocialCommentDAO.TAG) {
            return SocialCommentDAO.getUnreadCommentsPacked(null, unreadOnly);
        }
    }

    @Override
    public List<ContentValues> getUnreadCommentsPackedNotify(boolean unreadOnly) throws RemoteException {
        synchronized (SocialCommentNotificationsDAO.TAG) {
            return SocialCommentNotificationsDAO.getUnreadCommentsPackedNotify(null, unreadOnly);
        }
    }

    @Override
    public int getUnreadCountSessionInfoDAO(long sessionId) throws RemoteException {
        return SessionInfoDAO.getUnreadCount(null, sessionId);
    }

    @Override
    public int getUnreadMessageCountMessageDAO(String sessionId) throws RemoteException {
        return MessageDAO.getUnreadMessageCount(null, sessionId);
    }

    @Override
    public boolean getUnreadMessageCountMessageDAOWithAt(String sessionId) throws RemoteException {
        return MessageDAO.getUnreadMessageWithAt(null, sessionId);
    }

    @Override
    public int getUnreadNotifyCount() throws RemoteException {
        return SocialContactNotifyDAO.getUnreadNotifyCount(null);
    }

    @Override
    public FavoriteMsgInfo getWithBlob(String messageId, long ownerId) throws RemoteException {
        synchronized (FavoriteMsgDAO.Tag) {
            return FavoriteMsgDAO.getWithBlob(null, messageId, ownerId);
        }
    }

    @Override
    public void insertEmoticon(EmoticonBean bean, Uri uri) throws RemoteException {
        EmoticonDAO.insert(null, bean, uri);
    }

    @Override
    public boolean insertEmoticonPackage(EmoticonPackageBean bean, Uri uri) throws RemoteException {
        return EmoticonPackageDAO.insert(null, bean, uri);
    }

    @Override
    public void insertFavoriteMsgDAO(ContentValues values) throws RemoteException {
        synchronized (FavoriteMsgDAO.Tag) {
            FavoriteMsgDAO.insert(values);
        }
    }

    @Override
    public void insertMessageDAO(String sessionId, ContentValues values) throws RemoteException {
        MessageDAO.insert(values, sessionId);
    }

    @Override
    public void insertSTIDAO(ContentValues values) throws RemoteException {
        SocialTopicInfoDAO.insert(null, values);
    }

    @Override
    public void insertSessionDAO(RCSSession session) throws RemoteException {
        // A string literal is interned, so this lock is shared with any other code that
        // synchronizes on the same "SessionDAO" literal; updateSessionDAO and deleteSessionDAO do
        // not take it.
        synchronized ("SessionDAO") {
            SessionDAO.insert(null, session);
        }
    }

    @Override
    public void insertUserAccountDAO(UserAccount account) throws RemoteException {
        UserAccountDAO.insert(null, account);
    }

    @Override
    public List<view_pair> loadChildrenNodes(long parentId, boolean isDept) throws RemoteException {
        return EnterprizeAddrbookDAO.loadChildrenNodes(null, parentId, isDept);
    }

    @Override
    public List<view_pair> loadRootNodeList() throws RemoteException {
        return EnterprizeAddrbookDAO.loadRootNodeList(null);
    }

    @Override
    public void navSetted() throws RemoteException {
        ProfileWatcherWorker.navSetted();
    }

    /**
     * Passes the change straight to CoreContext's phone book runner, which must already exist.
     */
    @Override
    public void onSysContactChange() {
        CoreContext.getInstance().mPhoneBookRunner.onSysContactChange();
    }

    @Override
    public UserAccount readActiveUser() throws RemoteException {
        return UserAccountDAO.getActiveUser(null);
    }

    @Override
    public void readAll() throws RemoteException {
        SocialContactNotifyDAO.readAll(null);
    }

    @Override
    public void readAllSCDAO() throws RemoteException {
        synchronized (SocialCommentNotificationsDAO.TAG) {
            SocialCommentNotificationsDAO.readAll(null);
        }
    }

    @Override
    public void readMessage(String sessionId, String messageId) throws RemoteException {
        MessageDAO.readMessage(null, sessionId, messageId);
    }

    @Override
    public void readMessageDAO(String sessionId) throws RemoteException {
        MessageDAO.read(null, sessionId);
    }

    /**
     * Stores the callback and then starts a new thread that initialises the core service and
     * reports "NOTFIY_CORE_SERVICE_INITED"; the binder call returns before that work is done. The
     * listener is set first so that it is in place when the initialisation notification goes out,
     * and each call starts another initialisation thread.
     */
    @Override
    public void registerListener(MainListener listener) throws RemoteException {
        this.listener = listener;
        new Thread() {
            @Override
            public void run() {
                CoreService.doInitCoreService();
                CoreService.sendToMain("NOTFIY_CORE_SERVICE_INITED", 0);
            }
        }.start();
    }

    @Override
    public void resetStatusEmoticonDAO() throws RemoteException {
        EmoticonDAO.resetStatus(null);
    }

    @Override
    public void resetStatusMessageDAO(String sessionId) throws RemoteException {
        MessageDAO.resetStatus(null, sessionId);
    }

    @Override
    public List<SearchResultInfo> searchGroup(String key) throws RemoteException {
        return GroupMappingDAO.searchGroup(key);
    }

    @Override
    public List<SearchResultInfo> searchOrganize(String key) throws RemoteException {
        return OrganizeMappingDAO.searchOrganize(key);
    }

    /**
     * Forwards an event to the main process when a listener is registered and isBinderAlive is
     * true. A RemoteException is only logged; any other exception logs the action, the type and
     * the bundle's text, and the message is dropped either way.
     */
    public void sendToMain(String action, int type, Bundle bundle) {
        if (listener != null && isBinderAlive()) {
            try {
                listener.coreToMain(action, type, bundle);
            } catch (RemoteException e) {
                AppLogger.log("CoreDispatcher", "CoreDispatcherMain is Dead");
            } catch (Exception e) {
                Log.e("CoreDispatcher",
                        String.format("action:%s--type:%d--bundle:%s", action, Integer.valueOf(type),
                                bundle.toString()));
            }
        } else {
            AppLogger.log("CoreDispatcher", "CoreDispatcherMain is Dead");
        }
    }

    @Override
    public void upDataOrganizeNotifyIsReadDAO(long id) throws RemoteException {
        OrganizeNotifyDAO.updataIsRead(null, id);
    }

    @Override
    public void updateBuriedPoint(String apis, long userId, long moduleId, long submoduleId, long functionId, int type,
            long systemId, long clickCount, String description) throws RemoteException {
        BuriedPointDAO.updateBuriedPoint(null, apis, userId, moduleId, submoduleId, functionId, type, systemId, clickCount,
                description);
    }

    @Override
    public int updateEmoticon(EmoticonBean bean, Uri uri) throws RemoteException {
        return EmoticonDAO.update(null, bean, uri);
    }

    @Override
    public void updateEmoticonPackage(EmoticonPackageBean bean, Uri uri) throws RemoteException {
        EmoticonPackageDAO.updateItem(null, bean, uri);
    }

    @Override
    public void updateEnabled(String regionId) throws RemoteException {
        ActiveRegionDAO.updateEnabled(null, regionId);
    }

    @Override
    public void updateEnabledByList(ActiveRegion[] regions) throws RemoteException {
        // Copies the array into a list in the same order because the DAO takes a List; an empty
        // array passes an empty list.
        List<ActiveRegion> list = new ArrayList<>();
        for (int i = 0; i < regions.length; i++) {
            list.add(regions[i]);
        }
        ActiveRegionDAO.updateEnabled(null, list);
    }

    @Override
    public void updateMessageArrivedStatus(String sessionId, long sequence) throws RemoteException {
        MessageDAO.updateMessageArrivedStatus(null, sessionId, sequence);
    }

    @Override
    public int updateMessageDAO(ContentValues values, String sessionId) throws RemoteException {
        return MessageDAO.update(values, sessionId);
    }

    @Override
    public void updateMessageReadStatusMessageDAO(String sessionId) throws RemoteException {
        MessageDAO.updateMessageReadStatus(null, sessionId);
    }

    @Override
    public void updateNotEnabled() throws RemoteException {
        ActiveRegionDAO.updateNotEnabled(null);
    }

    @Override
    public boolean updatePublic(PublicEntity entity) throws RemoteException {
        return PublicDAO.updateOne(null, entity);
    }

    @Override
    public void updateReadMessageStatus(String sessionId, long sequence) throws RemoteException {
        MessageDAO.updateReadMessageStatus(null, sessionId, sequence);
    }

    @Override
    public int updateSCNDAO(SocialContactNotify notify) throws RemoteException {
        return SocialContactNotifyDAO.update(null, notify);
    }

    @Override
    public void updateSessionDAO(RCSSession session) throws RemoteException {
        SessionDAO.update(null, session);
    }

    @Override
    public void updateStatusFavoriteMsgDAO(String id, int status) throws RemoteException {
        FavoriteMsgDAO.updateStatus(null, id, status);
    }

    @Override
    public void updateStatusSessionInfoDAO(long sessionId, int status) throws RemoteException {
        SessionInfoDAO.updateStatus(null, sessionId, status);
    }

    @Override
    public void updateStatusUserAccountDAO() throws RemoteException {
        UserAccountDAO.updateStatus(null);
    }

    @Override
    public void updateUnreadCountSessionInfoDAO(long sessionId, int count) throws RemoteException {
        SessionInfoDAO.updateUnreadCount(null, sessionId, count);
    }
}
