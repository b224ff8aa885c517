/*
 * Turns callbacks from the CIN client into local database writes and notifications to the main
 * process. Each notification goes through CoreService.sendToMain with a name, a type code and
 * usually a Bundle. Handlers reach shared state through the CoreContext singleton: the active
 * user, the settings manager, the core dispatcher's workers and the resource message lookups.
 * Discussion-group and organize membership, admin and owner changes also write a read system text
 * message into the affected session through groupNotifyMessage or organizeNotifyMessage. Those
 * helpers create the session and its own message table the first time they see it. onLogonOK sets
 * the connected state and then sends follow-up requests (own card, public focus list, offline
 * organize messages) through the dispatcher's workers.
 */
package com.obvalin.teatalk.core.event;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dalnetix.cinclient.CinClientEvent;
import com.dalnetix.cinclient.brokers.CardBroker;
import com.dalnetix.cinclient.brokers.GroupBroker;
import com.dalnetix.cinclient.brokers.OrganizeBroker;
import com.dalnetix.cinclient.brokers.PublicBroker;
import com.dalnetix.cinclient.entity.ConfUserInfoEntity;
import com.dalnetix.cinclient.entity.MessageBase;
import com.dalnetix.cinclient.entity.PublicPPMessageEntity;
import com.dalnetix.cintransaction.cinmessage.CinBody;
import com.dalnetix.cintransaction.cinmessage.CinMessage;
import com.dalnetix.util.CinHelper;
import com.obvalin.enterprise.addin.db.EnterprizeAddrbookDAO;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.config.Const;
import com.obvalin.teatalk.core.worker.FavoriteMsgSyncer;
import com.obvalin.teatalk.core.worker.MessageWorker;
import com.obvalin.teatalk.core.worker.ProfileWatcherWorker;
import com.obvalin.teatalk.core.worker.SessionUtil;
import com.obvalin.teatalk.database.dao.GroupDAO;
import com.obvalin.teatalk.database.dao.GroupMappingDAO;
import com.obvalin.teatalk.database.dao.MessageDAO;
import com.obvalin.teatalk.database.dao.OrganizeDAO;
import com.obvalin.teatalk.database.dao.OrganizeMappingDAO;
import com.obvalin.teatalk.database.dao.OrganizeNotifyDAO;
import com.obvalin.teatalk.database.dao.PublicDAO;
import com.obvalin.teatalk.database.dao.SessionDAO;
import com.obvalin.teatalk.database.dao.UserAccountDAO;
import com.obvalin.teatalk.database.dao.contact.ContactNotificationDAO;
import com.obvalin.teatalk.database.dao.contact.RCSContactDataDAO;
import com.obvalin.teatalk.database.dao.social.SocialContactNotifyDAO;
import com.obvalin.teatalk.manager.social.SocialContentManager;
import com.obvalin.teatalk.model.Organize;
import com.obvalin.teatalk.model.OrganizeNotify;
import com.obvalin.teatalk.model.RCSGroup;
import com.obvalin.teatalk.model.chat.MessageFactory;
import com.obvalin.teatalk.model.chat.MessageText;
import com.obvalin.teatalk.model.chat.RCSSession;
import com.obvalin.teatalk.model.chat.SessionFactory;
import com.obvalin.teatalk.model.social.SocialContactNotify;
import com.obvalin.teatalk.model.sync.TUser;
import com.obvalin.teatalk.receiver.FinAlarmReceiver;
import com.obvalin.teatalk.settings.CommonSetting;
import com.obvalin.teatalk.settings.UserSetting;
import com.obvalin.teatalk.utils.PushUtils;
import com.obvalin.teatalkavsdk.NetLocker;
import com.obvalin.teatalkavsdk.SDKProfile;
import com.obvalin.teatalkavsdk.guagua.database.provider.ProviderExecSQL;
import com.obvalin.teatalkavsdk.service.CoreService;

import com.galvenex.xyzw.utils.AppLogger;
import lib.core.app.util.process.ProcessUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds no fields of its own, so every handler depends on CoreContext.getInstance() having been
 * set up. The only per-call state is the LogoutTask built by startLogoutTask. Several handlers
 * read mActiveUser.userId without a null check, while others fall back to 0 when there is no
 * active user.
 */
public class CinClientEventImpl implements CinClientEvent {

    /**
     * Puts the connection back into the disconnected state and leaves the next attempt to the
     * retry alarm rather than reconnecting here.
     */
    @Override
    public void onLogonFailed() {
        Trace.T("Network state: step >> onLogonFailed");
        // State 0 is the counterpart of the value 2 that onLogonOK sets once a logon succeeds.
        CoreContext.netWorkState.setNetworkState((byte) 0);
        // When no client exists yet, only the state change and the alarm take effect.
        if (CoreContext.getInstance().mCinClient != null) {
            CoreContext.getInstance().mCinClient.disconnect(false);
        }
        // The delay comes from FinAlarmReceiver.getRetryExpire(), so the retry timing is owned by
        // the receiver, not by this class.
        FinAlarmReceiver.setNextFinAlarm(CoreContext.getInstance().getContext(),
                FinAlarmReceiver.getRetryExpire());
    }

    /**
     * Called when the server demands a new registration: the account is marked, the session is
     * logged out and the main process is told to show the log-out screen.
     */
    @Override
    public void needToRegister(String error_msg) {
        // A null or empty message leaves any earlier kick-off warning in place instead of clearing
        // it.
        if (!TextUtils.isEmpty(error_msg)) {
            CoreContext.getInstance().getSettingManager().getCommonSetting()
                    .setKickoffWarning(error_msg);
        }
        AppLogger.info("Network", "Network state: step >> needToRegister");
        // The stored account status is updated before logout() runs, so the account row already
        // reflects the change when the main process reacts.
        UserAccountDAO.updateStatus(CoreContext.getInstance().getContext().getContentResolver());
        CoreContext.getInstance().logout();
        Bundle bundle = new Bundle();
        bundle.putString("error_msg", error_msg);
        // The bundle carries error_msg exactly as received, including null or empty, so the
        // receiver must handle both.
        CoreService.sendToMain("NOTIFY_LOG_OUT", 1048581, bundle);
    }

    /**
     * Applies a blacklist change in one of three modes and reports which mode with the type code.
     * clearAll empties the whole blacklist and sends an empty bundle. An add marks an existing
     * contact or creates a blacklisted row. A removal unmarks by user id only.
     */
    @Override
    public void blacklistChanged(boolean clearAll, long version, boolean isAdd, long userId,
            String name, String phoneNumber) {
        // Logs every argument on one line, which is the only record of a clearAll call's ignored
        // id, name and number.
        Trace.T(clearAll + " " + isAdd + " " + userId + " " + name + " " + phoneNumber);
        Bundle bundle = new Bundle();
        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
        int type;
        if (clearAll) {
            RCSContactDataDAO.clearBlackList(resolver);
            type = 1048581;
        } else {
            // Add and remove both carry user_id and phone_number so the main process can locate
            // the affected row.
            bundle.putLong("user_id", userId);
            bundle.putString("phone_number", phoneNumber);
            boolean updated = false;
            // Phone number is tried first, and the user id only when the number is empty. Example:
            // number "" and userId 0 leaves updated false and falls through to the insert with
            // user_id 0.
            if (isAdd) {
                if (!TextUtils.isEmpty(phoneNumber)) {
                    updated = RCSContactDataDAO.updateBlackStateByPhoneNumber(resolver,
                            phoneNumber, true);
                } else if (userId > 0) {
                    updated = RCSContactDataDAO.updateBlackStateByUserId(resolver, userId, true);
                }
                // contact not known locally yet: store it as a blacklisted entry
                if (!updated) {
                    // The new row is keyed by phone number through insertOrUpdate and carries
                    // is_black set to 1 together with the server's id and name.
                    ContentValues values = new ContentValues();
                    values.put("user_id", userId);
                    values.put("mobile_num", phoneNumber);
                    values.put("rcs_name", name);
                    values.put("is_black", 1);
                    Trace.T("insert black " + userId + " " + phoneNumber);
                    RCSContactDataDAO.insertOrUpdate(resolver, values, phoneNumber);
                }
                // Each branch picks its own type code, and the main process tells add, remove and
                // clear apart by that value alone.
                type = 1048576;
            } else {
                type = 1048578;
                // A removal looks the contact up by user id only; the phone number is still sent
                // in the bundle.
                RCSContactDataDAO.updateBlackStateByUserId(resolver, userId, false);
            }
        }
        CoreService.sendToMain("NOTIFY_HANDLE_BLACK_LIST", type, bundle);
    }

    /**
     * Forces the user to upgrade: logs out, works out a message, saves the message and download
     * address for later display, then tells the main process.
     */
    @Override
    public void forceUpdate(String content, String address) {
        // This log line uses the same step text as needToRegister.
        AppLogger.info("Network", "Network state: step >> needToRegister");
        CoreContext.getInstance().logout();
        Bundle bundle = new Bundle();
        bundle.putString("address", address);
        // A null or zero-length content is replaced first by the resource text when its id is
        // non-zero, otherwise by a built-in text, so the bundle never carries an empty message.
        if (null == content || (null != content && content.length() == 0)) {
            int contentRes = CoreContext.getInstance().mResouceMessage.getNotificationUpdatesNote();
            if (contentRes != 0) {
                content = CoreContext.getInstance().getContext().getString(contentRes);
            } else {
                content = "最新发布！快快来更新吧！";
            }
        }
        // The message and address are saved only when both the settings manager and its common
        // setting exist; the notification at the end is sent either way.
        if (CoreContext.getInstance().getSettingManager() != null) {
            CommonSetting commonSetting = CoreContext.getInstance().getSettingManager()
                    .getCommonSetting();
            if (commonSetting != null) {
                commonSetting.setIsShowForceUpgradeErrorMsg(true);
                commonSetting.setForceUpgradeErrorMsg(content);
                commonSetting.setForceUpgradeDownloadUrl(address);
            }
        }
        // The bundle holds the possibly replaced content, not the raw argument.
        bundle.putString("content", content);
        CoreService.sendToMain("NOTIFY_ONLY_UPGRADE", 1048583, bundle);
    }

    /**
     * One-shot task for a forced log-off. startLogoutTask sets tips and timer before scheduling,
     * and run relies on both being set.
     */
    private class LogoutTask extends TimerTask {
        String tips;
        Timer timer;

        @Override
        public void run() {
            // Cancelling the owning Timer from inside its own task lets this run finish but
            // schedules nothing more, so the timer's thread ends after this single run.
            timer.cancel();
            // The log-off message is saved before logout() so it is already stored when the main
            // process receives NOTIFY_LOG_OFF.
            if (CoreContext.getInstance().getSettingManager() != null) {
                CommonSetting commonSetting = CoreContext.getInstance().getSettingManager()
                        .getCommonSetting();
                if (commonSetting != null) {
                    commonSetting.setIsShowLogOffErrorMsg(true);
                    commonSetting.setLogOffErrorMsg(tips);
                }
            }
            CoreContext.getInstance().logout();
            Bundle bundle = new Bundle();
            bundle.putString("content", tips);
            // Type 0 with the same tips that were saved, so the live notice and the saved message
            // match.
            CoreService.sendToMain("NOTIFY_LOG_OFF", 0, bundle);
        }
    }

    /**
     * Handles a forced log-off in two steps. NOTIFY_PRE_LOG_OUT goes out at once on the calling
     * thread. The logout itself runs on a timer thread shortly after, so the pre-logout notice is
     * dispatched before logout() starts.
     */
    @Override
    public void logoff(String tips) {
        AppLogger.info("Network", "cinclientevent--logoff");
        // Same fallback order as forceUpdate: the given tips, then the resource text if its id is
        // non-zero, then a built-in text.
        if (null == tips || (null != tips && tips.length() == 0)) {
            int tipsRes = CoreContext.getInstance().mResouceMessage.getNotificationForceLogout();
            if (tipsRes != 0) {
                tips = CoreContext.getInstance().getContext().getString(tipsRes);
            } else {
                tips = "您的设备被强制下线了，如果不是你本人的操作，请注意帐号安全。";
            }
        }
        CoreService.sendToMain("NOTIFY_PRE_LOG_OUT", 0);
        startLogoutTask(tips);
    }

    /**
     * Creates a new Timer, and with it a new thread, on each call. LogoutTask.run cancels it, so
     * no thread outlives its one run.
     */
    private void startLogoutTask(String tips) {
        Timer timer = new Timer();
        LogoutTask logoutTask = new LogoutTask();
        logoutTask.tips = tips;
        logoutTask.timer = timer;
        // The delay is 5 milliseconds from now, and the task runs only once.
        timer.schedule(logoutTask, 5);
    }

    /**
     * Clears the stored flag that says the user id was fetched, then tells the phone-book runner,
     * which is expected to fetch it again.
     */
    @Override
    public void onGetUserIdNotify() {
        Trace.F();
        CoreContext.getInstance().getSettingManager().getUserSetting().setGetUserIdOK(false);
        CoreContext.getInstance().mPhoneBookRunner.onIDChanged();
    }

    /**
     * Forwards the server's versions and switches to the phone-book runner before signalling
     * logon. The runner already holds these values when onLogoned runs.
     */
    @Override
    public void getInfoFromServer(long pc_version, int pc_switch, int client_version,
            long name_version, long icon_version, long status) {
        CoreContext.getInstance().mPhoneBookRunner
                .onGetInfoFromServer(pc_version, pc_switch, client_version, name_version,
                        icon_version, status);
        CoreContext.getInstance().mPhoneBookRunner.onLogoned();
    }

    /**
     * Finishes a successful logon. It restores the active user if needed, stores the credential
     * and resets the retry state. It clears cached state, notifies the main process, requests the
     * user's own card and public focus list, then applies the do-not-disturb (DND) and other
     * settings. The order matters because most later steps read mActiveUser.userId.
     */
    @Override
    public void onLogonOK(int logonTime, byte[] credential, long timeStamp, long dndInterval,
            long settingValue, String openId) {
        Trace.T((long) logonTime);
        // Loads the active account from the database when the in-memory user is missing, because
        // mActiveUser.userId is read below without a null check.
        if (CoreContext.getInstance().mActiveUser == null) {
            CoreContext.getInstance().mActiveUser = UserAccountDAO.getActiveUser(null);
        }
        // The binary credential is kept as a hex string produced by CinHelper.bytes2Hex.
        CoreContext.getInstance().getSettingManager().getUserSetting()
                .setCredential(CinHelper.bytes2Hex(credential));
        // State 2 marks the connection as logged on, the opposite of the 0 set in onLogonFailed.
        CoreContext.netWorkState.setNetworkState((byte) 2);
        // Retry counting starts over, so a later failure in onLogonFailed begins a fresh retry
        // sequence.
        FinAlarmReceiver.resetRetryCount();
        // The favourites syncer's cache is dropped and the group worker is told the link is up, so
        // both start from the new connection.
        CoreContext.getInstance().mCoreDispatcher.getFavorMsgSyncer().clearCache();
        CoreContext.getInstance().mCoreDispatcher.getGroupWorker().onConnected();

        // File states held by SocialContentManager are reset on every logon.
        SocialContentManager.clearFileStates();

        AppLogger.info("Network", "Network state: step >> onLogonOK");
        // 重设下次公有链接重连时间
        FinAlarmReceiver.setNextFinAlarm(CoreContext.getInstance().getContext(), logonTime);

        // The main process hears about the logon only after the local state above has been reset.
        CoreService.sendToMain("NOTIFY_CINCLIENT_LOGON", 1048579);

        Trace.T("dev NOTIFY_CINCLIENT_LOGON");

        UserSetting userSetting = CoreContext.getInstance().getSettingManager().getUserSetting();

        long myID = CoreContext.getInstance().mActiveUser.userId;
        // The own-card request sends the stored self-card version together with the user id.
        long selfVersion = userSetting.getSelfCardVersion();

        // 拉自己的名片
        CoreContext.getInstance().mCoreDispatcher.getCardWorker()
                .sendMessage(CardBroker.takeCard(myID, selfVersion));
        // Asks the public worker for the list of public accounts this user follows.
        CoreContext.getInstance().mCoreDispatcher.getPublicWorker()
                .sendMessage(PublicBroker.requestPublicGetFocus(myID));
        // An empty or null openId leaves the stored value unchanged.
        if (!TextUtils.isEmpty(openId)) {
            UserAccountDAO.setOppenID(openId);
        }

        // The DND window is always replaced, but settingValue is stored only when it is zero or
        // more, so a negative value keeps the old setting.
        userSetting.setDNDInterval(dndInterval);
        userSetting.setDNDStart(timeStamp);
        if (settingValue >= 0) {
            userSetting.setSettingValue(settingValue);
        }

        CoreContext.getInstance().startBuriedPoint();
        ProfileWatcherWorker.navCheck();
        // Offline organize messages are requested unless SDKProfile reports isZhaoHang().
        if (!SDKProfile.inst().isZhaoHang()) {
            CoreContext.getInstance().mCoreDispatcher.getOrganizeWorker()
                    .sendMessage(OrganizeBroker.getOfflineMessage(myID));
        }
        // Acquires NetLocker with the application context after logon.
        NetLocker.INSTANCE.lock(CoreContext.getInstance().getContext());

        // The push alias is set to the user id only when the profile's push flag is enabled.
        if (SDKProfile.inst().isHuaweiPushEnable()) {
            PushUtils.setAlias(CoreContext.getInstance().getContext(), myID);
        }
    }

    /**
     * Saves the new avatar id, then asks the card worker for the thumbnail that belongs to that
     * id.
     */
    @Override
    public void selfAvatarChanged(String selfAvatarID, byte[] avatarData) {
        CoreContext.getInstance().getSettingManager().getUserSetting().setSelfAvatarId(
                selfAvatarID);
        // Reads mActiveUser.userId without a null check, so a user must be logged on.
        long myID = CoreContext.getInstance().mActiveUser.userId;
        CoreContext.getInstance().mCoreDispatcher.getCardWorker()
                .sendMessage(CardBroker.getAvatarThumb(myID, selfAvatarID));
    }

    /**
     * Applies an admin change to a locally known organize. A status of 0 makes adminUserId the
     * admin (notify type 10); any other status clears the admin (type 11). The change is saved, a
     * notify row is added, two broadcasts go out and a system message is written into the organize
     * session.
     */
    @Override
    public void upDataAdminNotify(long groupId, long userId, long adminUserId, int status) {
        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
        Organize organize = OrganizeDAO.getOrganize(resolver, groupId);
        // The admin's name comes from the contact row, or the decimal id when there is none.
        // Example: admin 42 with no contact gives "42" followed by the status text.
        TUser user = RCSContactDataDAO.getContactByUserId(resolver, adminUserId);
        String username = String.valueOf(adminUserId);
        if (user != null) {
            username = user.getDisplayName();
        }
        // An organize that is not stored locally produces no notify row, broadcast or message.
        if (organize != null) {
            OrganizeNotify notify = new OrganizeNotify();
            notify.groupId = groupId;
            notify.fromUserId = userId;
            notify.isRead = 0;
            String showStr = username;
            long myUserId = 0;
            // With no active user myUserId stays 0, so the text always uses the third-person form
            // unless adminUserId is also 0.
            if (null != CoreContext.getInstance().mActiveUser) {
                myUserId = CoreContext.getInstance().mActiveUser.userId;
            }
            if (status == 0) {
                notify.type = 10;
                organize.admin = adminUserId;
                // The first-person text is chosen only when the active user is the one whose admin
                // status changed.
                showStr = myUserId == adminUserId ? "您已成为管理员" : showStr
                        + "已成为新管理员";
            } else {
                notify.type = 11;
                organize.admin = 0;
                showStr = myUserId == adminUserId ? "您已不是管理员" : showStr
                        + "已不是管理员";
            }
            // The organize row is saved before the notify row and the broadcasts, so the main
            // process reads the new admin value.
            OrganizeDAO.updateInfo(resolver, organize);
            OrganizeNotifyDAO.insert(resolver, notify);
            Bundle payload = new Bundle();
            payload.putLong("organize_id", groupId);
            payload.putLong("user_id", adminUserId);
            payload.putByte("status", (byte) status);
            // Both broadcasts carry the same payload with the raw status narrowed to a byte.
            CoreService.sendToMain("NOTIFY_ORGANIZE_NOTIFY", 1048576, payload);
            CoreService.sendToMain("NOTIFY_ORGANIZE_UPDATA_ADMIN_RECEIVED", 1048579, payload);
            organizeNotifyMessage(groupId, showStr);
        }
    }

    /**
     * Opens the contact-upload screen directly with an empty extras bundle.
     */
    private static void startActiviy() {
        Bundle payload = new Bundle();
        Intent aka_intent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets startActivity be called from a context that is not an
        // Activity.
        aka_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        aka_intent.setAction("com.obvalin.teatalk.pc.call.upload.contact");
        aka_intent.putExtras(payload);
        CoreContext.getInstance().getContext().startActivity(aka_intent);
    }

    /**
     * The upload flag is stored first in both branches, so the main process finds it set whichever
     * path is taken.
     */
    @Override
    public void onPCUploadContactNotify() {
        CoreContext.getInstance().getSettingManager().getCommonSetting().setPCUploadContact(true);
        // main process not running: open the upload screen directly
        if (!ProcessUtils.isProcessRunning(CoreContext.getInstance().getContext(),
                Const.ProcessName.PROCESS_MAIN)) {
            // When the main process is not running a broadcast would have no listener, so the
            // screen is launched directly instead.
            startActiviy();
        } else {
            CoreService.sendToMain("NOTIFY_PC_UPLOAD_CONTACT_NOTIFICATION", 1, null);
        }
    }

    /**
     * Clears the stored upload flag when the PC cancels the upload request.
     */
    @Override
    public void onPCCancelUploadContactNotify() {
        CoreContext.getInstance().getContext();
        CoreContext.getInstance().getSettingManager().getCommonSetting().setPCUploadContact(false);
    }

    /**
     * Same effect as a cancel: the upload flag is cleared when the PC goes offline.
     */
    @Override
    public void onPCOfflineUploadContactNotify() {
        CoreContext.getInstance().getContext();
        CoreContext.getInstance().getSettingManager().getCommonSetting().setPCUploadContact(false);
    }

    /**
     * Records a discussion group the user joined. Only a group not already stored is inserted,
     * given the name and maximum size, and initialized from version 0. An existing group is left
     * untouched and no broadcast is sent.
     */
    @Override
    public void onGroupJoined(long group_id, long join_time, String group_name, int group_maxcount,
            String group_manager) {
        // With groups disabled in the SDK profile, every group handler here returns before
        // touching the database.
        if (!SDKProfile.inst().isGroupEnabled()) {
            return;
        }
        RCSGroup groupUpdate = new RCSGroup();
        groupUpdate.groupId = group_id;
        groupUpdate.groupMaxCount = group_maxcount;
        groupUpdate.groupName = group_name;
        RCSGroup group = GroupDAO.getGroup(CoreContext.getInstance().getContext()
                .getContentResolver(), group_id);
        if (group == null) {
            GroupDAO.insert(CoreContext.getInstance().getContext().getContentResolver(),
                    groupUpdate);
            // The initialize request with version 0 asks the group worker to load the group's
            // details from the start.
            CoreContext.getInstance().mCoreDispatcher.getGroupWorker()
                    .sendMessage(GroupBroker.initialize(group_id, 0));

            Bundle bundle = new Bundle();
            bundle.putLong("group_id", group_id);
            CoreService.sendToMain("NOTIFY_GROUP_CREATED", 1048576, bundle);
        }
    }

    /**
     * Applies a name, maximum size and intro change to a discussion group, creating an in-memory
     * group with version 0 when none is stored. It then broadcasts the update and posts a system
     * text naming who changed what.
     */
    @Override
    public void onGroupInfoChanged(long group_id, long fromUserId, String group_name,
            long version, int group_maxcount, String fromUserName, String intro) {
        if (!SDKProfile.inst().isGroupEnabled()) {
            return;
        }
        Trace.T("grouptest 版本 " + version);
        // The lookup passes a null resolver and leaves obtaining one to GroupDAO.
        RCSGroup group = GroupDAO.getGroup(null, group_id);
        if (group == null) {
            group = new RCSGroup();
            group.version = 0;
        }
        group.groupId = group_id;
        group.groupName = group_name;
        group.groupMaxCount = group_maxcount;
        group.intro = intro;
        // updateInfo is given the whole group object, whether it was loaded or newly built.
        GroupDAO.updateInfo(CoreContext.getInstance().getContext().getContentResolver(), group);

        Bundle bundle = new Bundle();
        bundle.putLong("group_id", group_id);
        CoreService.sendToMain("NOTIFY_GROUP_UPDATE", 1048577, bundle);

        String notifyStr;
        int notifyRes = CoreContext.getInstance().mResouceMessage.getNotificationGroupName();
        // A non-zero resource id formats the text with the sender and the new name as its two
        // arguments; otherwise the built-in pattern takes the same two values in the same order.
        if (notifyRes != 0) {
            notifyStr = CoreContext.getInstance().getContext()
                    .getString(notifyRes, fromUserName, group_name);
        } else {
            notifyStr = String.format("%1$s更改讨论组名称为%2$s", fromUserName, group_name);
        }
        // The intro sentence is appended only outside the V5 and isZhaoHang() profiles, and only
        // when intro is non-null.
        groupNotifyMessage(group_id,
                !SDKProfile.inst().isV5() && !SDKProfile.inst().isZhaoHang()
                        ? notifyStr + (intro == null ? "" : "，讨论组描述为" + intro)
                        : notifyStr);
    }

    /**
     * Adds members to a discussion group. One pass over buddys builds matching id and name lists
     * plus comma-joined strings. Contacts and mappings are then inserted under their DAO locks,
     * cards are requested, the member change is broadcast and a join text is posted. Example:
     * buddys {5:"A", 9:"B"} gives names "A,B" in map order.
     */
    @Override
    public void onGroupBuddyUpdate(long group_id, long join_time, long fromUserID,
            String fromUserName, HashMap<Long, String> buddys, boolean isFromInvite) {
        Trace.T("dev groupid:" + group_id + ",version:" + join_time + ",sourceId:" + fromUserID
                + ",sourceName:" + fromUserName);
        if (!SDKProfile.inst().isGroupEnabled()) {
            return;
        }
        CoreContext.getInstance().getContext().getContentResolver();

        ArrayList<Long> userIdlist = new ArrayList<Long>();
        ArrayList<String> userNamelist = new ArrayList<String>();
        StringBuilder nameString = new StringBuilder();
        StringBuilder idString = new StringBuilder();
        for (HashMap.Entry<Long, String> person : buddys.entrySet()) {
            userIdlist.add(person.getKey());
            userNamelist.add(person.getValue());
            nameString.append(person.getValue());
            nameString.append(",");
            idString.append(person.getKey());
            idString.append(",");
        }
        Trace.T("grouptest 加入 " + group_id + " : " + idString.toString());
        // Contact inserts share the RCSContactDataDAO.TAG lock with other writers, so batches are
        // not interleaved.
        synchronized (RCSContactDataDAO.TAG) {
            RCSContactDataDAO.fastInsert(userIdlist, userNamelist);
        }

        // Mapping rows are written under GroupMappingDAO.SyncTag, the same lock the leave handlers
        // hold while deleting mappings.
        synchronized (GroupMappingDAO.SyncTag) {
            Trace.T("GroupMappingDAO rawinert " + userIdlist.size());
            GroupMappingDAO.rawInsert(group_id, userIdlist);
        }
        // 去拉名片
        Bundle cardbundle = new Bundle();
        // The same list object is put under both keys, so the receiver sees identical requested
        // and original id lists.
        cardbundle.putSerializable("user_id_list", userIdlist);
        cardbundle.putSerializable("original", userIdlist);
        CoreService.sendToMain("NOTIFY_GET_MANY_CARD", 1048579, cardbundle);

        Bundle msgbundle = new Bundle();
        msgbundle.putLong("group_id", group_id);
        msgbundle.putSerializable("user_id", userIdlist);
        CoreService.sendToMain("NOTIFY_GROUP_MEMBER_CHANGED", 1048577, msgbundle);

        // The trailing comma is trimmed only when at least one name was appended; empty buddys
        // give "".
        String nameStr = "";
        if (nameString.length() > 0) {
            nameStr = nameString.substring(0, nameString.length() - 1).toString();
        }

        String notifyString = null;
        // Without a news alert manager notifyString stays null and groupNotifyMessage stores a
        // message with null content.
        if (CoreContext.getInstance().mNewsAlertManager != null) {
            // The resource lookup is given !isFromInvite. A zero id falls back to the invite text
            // or the QR-code text, and a non-zero id is formatted with the member names and the
            // sender.
            int notifyRes = CoreContext.getInstance().mResouceMessage.getNotificationGroupJoin(
                    !isFromInvite);
            if (notifyRes == 0) {
                if (isFromInvite) {
                    Trace.T("dev isFromInvite who:" + nameStr + ",sourceName:" + fromUserName);

                    notifyString = nameStr + "被" + fromUserName + "加入了讨论组";
                } else {
                    Trace.T("dev not isFromInvite who:" + nameStr + ",sourceName:" + fromUserName);

                    notifyString = nameStr + "通过" + fromUserName + "分享的二维码加入了讨论组";
                }
            } else {
                Trace.T("dev notifyRes:" + notifyRes + ",who:" + nameStr + ",sourceName:"
                        + fromUserName);
                notifyString = CoreContext.getInstance().getContext()
                        .getString(notifyRes, nameStr, fromUserName);
            }
        }

        groupNotifyMessage(group_id, notifyString);
    }

    /**
     * Removes members from a discussion group. A non-empty buddys means people were removed. If
     * the active user is among them, the whole group and its mappings are deleted and the method
     * returns after a quit notice. An empty buddys means leaveUserID left by itself. Either way
     * the member change is broadcast with a type code for removal or exit, followed by a system
     * text.
     */
    @Override
    public void onGroupBuddyLeave(long group_id, long discussionVersion, long leaveUserID,
            String leaveUserName, HashMap<Long, String> buddys) {
        if (!SDKProfile.inst().isGroupEnabled()) {
            return;
        }
        boolean isRemoved = false;
        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
        // Reads mActiveUser.userId without a null check.
        long myuserId = CoreContext.getInstance().mActiveUser.userId;
        Bundle bundle = new Bundle();
        bundle.putLong("group_id", group_id);
        ArrayList<Long> ids = new ArrayList<Long>();
        String nameStr = leaveUserName;
        if (buddys.size() > 0) {
            StringBuilder nameString = new StringBuilder();
            // Entries are handled in HashMap order, so members met before the active user are
            // already unmapped when the early return happens.
            for (HashMap.Entry<Long, String> person : buddys.entrySet()) {
                ids.add(person.getKey());
                nameString.append(person.getValue());
                nameString.append(",");
                if (myuserId == person.getKey()) {
                    // 删除自己
                    GroupDAO.delete(resolver, group_id);
                    synchronized (GroupMappingDAO.SyncTag) {
                        GroupMappingDAO.delete(resolver, group_id);
                    }
                    SessionDAO.getSession(resolver, group_id);
                    Trace.T("dev isremoved true");
                    isRemoved = true;

                    bundle.putBoolean("is_removed", isRemoved);
                    CoreService.sendToMain("NOTIFY_GROUP_QUIT", 1048579, bundle);

                    // groupNotifyMessage creates the session when it is missing, so this text is
                    // stored even though the group row is gone.
                    groupNotifyMessage(group_id, "你被移出了讨论组");
                    return;
                } else {
                    synchronized (GroupMappingDAO.SyncTag) {
                        GroupMappingDAO.delete(resolver, group_id, person.getKey());
                    }
                }
            }
            Trace.T("grouptest 删除 " + group_id + " : " + nameString.toString());
            // buddys is non-empty here, so at least one comma exists to trim. Example: "A,B,"
            // becomes "A,B".
            nameStr = nameString.substring(0, nameString.length() - 1).toString();
            isRemoved = true;
        } else {
            // 删除某一人
            synchronized (GroupMappingDAO.SyncTag) {
                // In the single-leave case only leaveUserID's mapping is removed, and the notice
                // uses leaveUserName.
                GroupMappingDAO.delete(resolver, group_id, leaveUserID);
            }
            ids.add(leaveUserID);
            Trace.T("grouptest 退出 " + group_id + " : " + leaveUserID);
            isRemoved = false;
        }
        bundle.putSerializable("user_id", ids);
        CoreService.sendToMain("NOTIFY_GROUP_MEMBER_CHANGED", 1048578, bundle);

        String notifyStr;
        // Removal and exit each try their resource text first and fall back to a built-in pattern
        // with the names as its one argument.
        if (isRemoved) {
            int notifyRes = CoreContext.getInstance().mResouceMessage.getNotificationChatRemove();
            if (notifyRes != 0) {
                notifyStr = CoreContext.getInstance().getContext().getString(notifyRes, nameStr);
            } else {
                notifyStr = String.format("%s被移出了讨论组", nameStr);
            }
        } else {
            int notifyRes = CoreContext.getInstance().mResouceMessage.getNotificationChatExit();
            if (notifyRes != 0) {
                notifyStr = CoreContext.getInstance().getContext().getString(notifyRes, nameStr);
            } else {
                notifyStr = String.format("%s退出了讨论组", nameStr);
            }
        }
        groupNotifyMessage(group_id, notifyStr);
    }

    /**
     * Marks a message as withdrawn. It finds the session and maps the server sequence to the local
     * message id. Unless that message is already deleted, it sets status 6 by server sequence,
     * marks the message read and broadcasts the status change. A message that cannot be found
     * locally still gets the status update and the broadcast.
     */
    @Override
    public void onUndoMessage(long sessionId, long from_userId, long serverSequence) {
        Trace.T(sessionId + " " + from_userId + " " + serverSequence);

        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();

        RCSSession session = SessionUtil.findSession(resolver, sessionId);
        // Without a local session there is no table to update, so the call only logs and returns.
        if (session == null) {
            Trace.T("error session not exist " + sessionId);
            return;
        }

        String undoMessageId = MessageDAO.messageIDFromServerSequence(resolver, session
                .getSessionId(), serverSequence);

        MessageBase msg = MessageDAO.findMessage(resolver, session.getSessionId(), undoMessageId);
        // 判断本地消息拉去的消息， 是否存在

        if (null != msg && msg.isDelete()) {
            // A message already flagged as deleted keeps that state and produces no broadcast.
            return;
        }
        // 设置消息状态
        MessageDAO.updateStatusByServerSequence(resolver, 6, session
                .getSessionId(), serverSequence);
        // The status is written by server sequence rather than by message id, so it applies even
        // when the id lookup returned nothing.
        Trace.T("undo msgID is: " + undoMessageId);
        MessageDAO.readMessage(resolver, session.getSessionId(), undoMessageId);
        MessageDAO.findMessage(resolver, session.getSessionId(), undoMessageId);

        long myuserId = 0;
        if (null != CoreContext.getInstance().mActiveUser) {
            myuserId = CoreContext.getInstance().mActiveUser.userId;
        }

        // The bundle repeats status 6 and sets DIRECTION to false, the shape the main process
        // expects for a status change.
        Bundle msgbundle = new Bundle();
        msgbundle.putString("message_id", undoMessageId);
        msgbundle.putString("session_id", session.getSessionId());
        msgbundle.putInt("status", 6);
        msgbundle.putBoolean("DIRECTION", false);

        CoreService.sendToMain("message_status_changed", 1048577, msgbundle);

    }

    /**
     * Overload taking a byte status: it only broadcasts a user status change carrying userId and
     * status, without touching the database.
     */
    @Override
    public void upDataAdminNotify(long groupId, long fromUserId, long userId, byte status) {
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", userId);
        bundle.putByte("status", status);
        CoreService.sendToMain("NOTIFY_USER_STATUS_CHANGED", 1048577, bundle);
    }

    /**
     * Stores the discussion group's new message type and broadcasts a group update with the group
     * id.
     */
    @Override
    public void onGroupSetChanged(long group_id, int msgtype) {
        if (!SDKProfile.inst().isGroupEnabled()) {
            return;
        }
        GroupDAO.updateMessageType(CoreContext.getInstance().getContext().getContentResolver(),
                group_id, msgtype);
        Bundle bundle = new Bundle();
        bundle.putLong("group_id", group_id);
        CoreService.sendToMain("NOTIFY_GROUP_UPDATE", 1048577, bundle);
    }

    /**
     * Writes a read, incoming system text into the session with the given id. Under the lock the
     * session is fetched or created. A new session gets type 2, its own message table and local
     * sequence 1; an existing one uses its highest local sequence plus 1. Example: highest 41
     * gives 42. The insert and the broadcast follow outside the lock.
     */
    private void groupNotifyMessage(long sessionId, String msg) {
        // Type 1 is cast to MessageText, and the id is a fresh hex UUID from CinHelper.
        MessageText textMsg = (MessageText) MessageFactory.createMessage(1,
                CinHelper.getHexUUID());
        textMsg.setContent(msg);
        textMsg.setRead(true);
        // Sequence 0 because the text never came from the server; ordering relies on the local
        // sequence set below.
        textMsg.setSequence(0L);
        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
        RCSSession session;
        boolean newSession = false;
        long localSequence = 1;
        // String literals are interned, so every block in the process that synchronizes on
        // "SessionDAO" shares this one lock.
        synchronized ("SessionDAO") {
            session = SessionDAO.getSession(resolver, sessionId);

            if (session == null) {
                session = SessionFactory.createSession(sessionId, 2);
                SessionDAO.insert(resolver, session);
                newSession = true;
                // each session keeps its messages in its own table
                String sql = String
                        .format(
                                "CREATE TABLE IF NOT EXISTS message%s (msg_id TEXT,msg_direction INTEGER,msg_content TEXT,msg_type INTEGER,msg_from INT64,msg_to INT64,msg_datatime INT64,msg_local_datatime INT64,msg_thumb_status INTEGER,msg_status INTEGER,msg_file_status INTEGER,msg_read INTEGER,msg_sequence INT64,msg_local_sequence INT64,msg_delete INTEGER,msg_tos BLOB,msg_multimedia BLOB,message_listen INTEGER DEFAULT 0,message_at INTEGER DEFAULT 0,message_atuserids TEXT,message_ROBOT_FLAG INTEGER,message_channelid TEXT);",
                                session.getSessionId());
                // The table name is "message" followed by the session id, which is why the session
                // must exist before the table is created.
                ProviderExecSQL
                        .execSQL(CoreContext.getInstance().getContext().getContentResolver(), sql);
            } else {
                localSequence = MessageDAO.getMaxLocalSequence(resolver, session.getSessionId());
                localSequence++;
            }
        }

        textMsg.setLocalSequence(localSequence);
        textMsg.setLocalDatetime(System.currentTimeMillis());
        textMsg.setDatetime(System.currentTimeMillis());
        // Direction 1 with read set to true stores the text as an already-read incoming line.
        textMsg.setDirection(1);

        MessageDAO.insert(resolver, textMsg, session.getSessionId());

        // a different type tells the main process that the session is new
        int statusChanged = newSession ? 1048582 : 1048576;
        // The bundle carries the message and session ids plus the text as content, for the main
        // process to display.
        Bundle bundle = MessageWorker.getMsgBundle(textMsg.getMessageId(), session
                .getSessionId());
        bundle.putString("content", msg);
        CoreService.sendToMain("message_received", statusChanged, bundle);
    }

    /**
     * Writes a read system text into an existing session looked up by its session id string;
     * nothing is written when the session does not exist. The local sequence is the current
     * maximum unchanged, so with a maximum of 41 the text is stored at 41. The broadcast always
     * uses 1048576.
     */
    private void unDoNotifyMessage(String sessionId, String msg) {

        MessageText textMsg = (MessageText) MessageFactory.createMessage(1,
                CinHelper.getHexUUID());
        textMsg.setContent(msg);
        textMsg.setRead(true);
        textMsg.setSequence(0L);
        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
        RCSSession session;
        long localSequence;
        synchronized ("SessionDAO") {
            session = SessionDAO.getSessionBySessionId(resolver, sessionId);
            if (session == null) {
                return;
            }

            localSequence = MessageDAO.getMaxLocalSequence(resolver, session.getSessionId());
        }
        textMsg.setLocalSequence(localSequence);
        textMsg.setLocalDatetime(System.currentTimeMillis());
        textMsg.setDatetime(System.currentTimeMillis());
        textMsg.setDirection(1);

        MessageDAO.insert(resolver, textMsg, session.getSessionId());

        Bundle bundle = MessageWorker.getMsgBundle(textMsg.getMessageId(), session
                .getSessionId());
        bundle.putString("content", msg);
        CoreService.sendToMain("message_received", 1048576, bundle);

    }

    /**
     * Organize version of groupNotifyMessage. It creates missing sessions with type 8 instead of 2
     * and omits the content key from the bundle; the sequence rules are the same.
     */
    private void organizeNotifyMessage(long sessionId, String msg) {
        MessageText textMsg = (MessageText) MessageFactory.createMessage(1,
                CinHelper.getHexUUID());
        textMsg.setContent(msg);
        textMsg.setRead(true);
        textMsg.setSequence(0L);
        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
        RCSSession session;
        boolean newSession = false;
        long localSequence = 1;
        synchronized ("SessionDAO") {
            session = SessionDAO.getSession(resolver, sessionId);

            if (session == null) {
                // Type 8 marks the session as an organize session, which the group path does not
                // use.
                session = SessionFactory.createSession(sessionId, 8);
                SessionDAO.insert(resolver, session);
                newSession = true;
                String sql = String
                        .format(
                                "CREATE TABLE IF NOT EXISTS message%s (msg_id TEXT,msg_direction INTEGER,msg_content TEXT,msg_type INTEGER,msg_from INT64,msg_to INT64,msg_datatime INT64,msg_local_datatime INT64,msg_thumb_status INTEGER,msg_status INTEGER,msg_file_status INTEGER,msg_read INTEGER,msg_sequence INT64,msg_local_sequence INT64,msg_delete INTEGER,msg_tos BLOB,msg_multimedia BLOB,message_listen INTEGER DEFAULT 0,message_at INTEGER DEFAULT 0,message_atuserids TEXT,message_ROBOT_FLAG INTEGER,message_channelid TEXT);",
                                session.getSessionId());
                ProviderExecSQL
                        .execSQL(CoreContext.getInstance().getContext().getContentResolver(), sql);
            } else {
                localSequence = MessageDAO.getMaxLocalSequence(resolver, session.getSessionId());
                localSequence++;
            }
        }

        textMsg.setLocalSequence(localSequence);
        textMsg.setLocalDatetime(System.currentTimeMillis());
        textMsg.setDatetime(System.currentTimeMillis());
        textMsg.setDirection(1);

        MessageDAO.insert(resolver, textMsg, session.getSessionId());

        // 1048582 for a session created just now and 1048576 otherwise, as in groupNotifyMessage.
        int statusChanged = newSession ? 1048582 : 1048576;
        Bundle bundle = MessageWorker.getMsgBundle(textMsg.getMessageId(), session
                .getSessionId());
        CoreService.sendToMain("message_received", statusChanged, bundle);
    }

    /**
     * Forwards another client's online state and the server time to the main process; nothing is
     * stored.
     */
    @Override
    public void onClientStatusChanged(long userId, boolean status, long serverTimestamp) {
        Bundle payload = new Bundle();
        payload.putLong("user_id", userId);
        payload.putBoolean("status", status);
        payload.putLong("datetime", serverTimestamp);
        CoreService.sendToMain("NOTIFY_CLIENT_STATUS_CHANGED", 1048581, payload);
    }

    /**
     * Stores the contact's online state (the DAO is passed a null resolver) before broadcasting
     * it, so the main process reads the new value.
     */
    @Override
    public void onUserStatusChanged(long userId, byte status) {
        RCSContactDataDAO.updateOnlineStatus(null, userId, status);
        Bundle payload = new Bundle();
        payload.putLong("user_id", userId);
        payload.putByte("status", status);
        CoreService.sendToMain("NOTIFY_UPDATA_ONLINE_STSTUS", 1048579, payload);
    }

    /**
     * Forwards a user-defined notification. The receiver value is logged nowhere and is not put in
     * the bundle.
     */
    @Override
    public void onUserDefinedNotify(long from, long to, String content) {
        Trace.T("dev from:" + from + " content: " + content);
        Bundle payload = new Bundle();
        payload.putLong("from", from);
        payload.putString("content", content);
        CoreService.sendToMain("NOTIFY_USER_DEFINED_NOTIFY", 1048581, payload);
    }

    /**
     * Forwards a conference answer with its key and token under the keys KEY and token, type 0.
     */
    @Override
    public void onConf200Notify(long from, long to, String key, String token) {
        Bundle payload = new Bundle();
        payload.putLong("from", from);
        payload.putLong("to", to);
        payload.putString("KEY", key);
        payload.putString("token", token);
        CoreService.sendToMain("NOTIFY_CONF_200", 0, payload);
    }

    /**
     * Passes the attendee list through as a Serializable with the conference id, receiver and
     * index.
     */
    @Override
    public void onConfAttendeeAddOrDeleteNotify(long fromConfId, long to, long index,
            ArrayList<ConfUserInfoEntity> attendees) {
        AppLogger.debug("conftest", "onConfAttendeeAddOrDeleteNotify..fromConfId : " + fromConfId);
        Bundle payload = new Bundle();
        payload.putLong("from", fromConfId);
        payload.putLong("to", to);
        payload.putLong("index", index);
        payload.putSerializable("list", attendees);
        CoreService.sendToMain("NOTIFY_CONF_ATTENDEE_ADD_OR_DELETE_NOTIFY", 0, payload);
    }

    /**
     * Forwards a conference hang-up with its key.
     */
    @Override
    public void onConfBye(long from, long to, String key) {
        Bundle payload = new Bundle();
        payload.putLong("from", from);
        payload.putLong("to", to);
        payload.putString("KEY", key);
        CoreService.sendToMain("NOTIFY_CONF_BYE", 0, payload);
    }

    /**
     * Forwards a conference deletion with its key.
     */
    @Override
    public void onConfDeleteNotify(long from, long to, String key) {
        Bundle payload = new Bundle();
        payload.putLong("from", from);
        payload.putLong("to", to);
        payload.putString("KEY", key);
        CoreService.sendToMain("NOTIFY_CONF_DELETE_NOTIFY", 0, payload);
    }

    /**
     * Forwards a VOIP answer for the given phone number with key and token.
     */
    @Override
    public void onVOIP200Notify(String mobilePhone, String key, String token) {
        Bundle payload = new Bundle();
        payload.putString("MOBILE_PHONE", mobilePhone);
        payload.putString("KEY", key);
        payload.putString("token", token);
        CoreService.sendToMain("NOTIFY_VOIP_200", 0, payload);
    }

    /**
     * Forwards a VOIP hang-up for the given phone number.
     */
    @Override
    public void onVoipBye(String mobilePhone, String key) {
        Bundle payload = new Bundle();
        payload.putString("MOBILE_PHONE", mobilePhone);
        payload.putString("KEY", key);
        CoreService.sendToMain("NOTIFY_VOIP_BYE", 0, payload);
    }

    /**
     * Hands favourite-contact changes straight to the system contact observer.
     */
    @Override
    public void onFavoriteContactChanged(long changeId, ArrayList<CinBody> bodys) {
        CoreContext.getInstance().mSysContactObserver.favoriteContactChanged(changeId, bodys);
    }

    /**
     * Queues the change as an operation on the favourites syncer, and drops it silently when the
     * dispatcher does not exist yet.
     */
    @Override
    public void onFavoriteMsgChanged(boolean isRemove, long fromId, long changeId, byte[] sessionIds) {
        if (CoreContext.getInstance().mCoreDispatcher == null)
            return;
        CoreContext.getInstance().mCoreDispatcher.getFavorMsgSyncer()
                .addOper(
                        new FavoriteMsgSyncer.FavorNotificationOper(isRemove, fromId, changeId,
                                sessionIds));
    }

    /**
     * Saves the whole organize row and broadcasts an admin update that always carries status 1,
     * whatever the admin field now holds.
     */
    private static void refreshAdminIfno(ContentResolver resolver, Organize old) {
        OrganizeDAO.update(resolver, old);
        Bundle bundle = new Bundle();
        bundle.putLong("organize_id", old.groupId);
        bundle.putByte("status", (byte) 1);
        CoreService.sendToMain("NOTIFY_ORGANIZE_UPDATE_ADMIN", 1048579, bundle);
    }

    /**
     * Adds organize members. Ids already mapped to the organize and the active user's own id are
     * removed. Names are then rebuilt from buddys so both lists stay aligned. Example: buddys
     * {1:"A", 2:"B", 3:"C"}, known {1}, self 3 leaves ids [2] and names ["B"]. The join text still
     * lists every name in buddys.
     */
    @Override
    public void onOrganizeBuddyUpdate(long organize_id, long join_time, long fromUserID,
            String fromUserName, HashMap<Long, String> buddys, int isFromInvite) {

        ArrayList<Long> userIdlist = new ArrayList<Long>();
        ArrayList<String> userNamelist = new ArrayList<String>();
        StringBuilder nameString = new StringBuilder();
        StringBuilder idString = new StringBuilder();
        for (HashMap.Entry<Long, String> person : buddys.entrySet()) {
            userIdlist.add(person.getKey());
            userNamelist.add(person.getValue());
            nameString.append(person.getValue());
            nameString.append(",");
            idString.append(person.getKey());
            idString.append(",");
        }
        Trace.T("grouptest 加入 " + organize_id + " : " + idString.toString());
        String nameStr = null;
        List<Long> oldIds = OrganizeMappingDAO.getOrganizeMemberUserId(null, organize_id);
        if (oldIds != null) {
            // removeAll compares by Long.equals, so stored ids match the boxed keys by value.
            userIdlist.removeAll(oldIds);
        }
        // Long.valueOf makes this remove(Object), deleting by value; a plain long would pick
        // remove(int) and remove by index.
        userIdlist.remove(Long.valueOf(CoreContext.getInstance().mActiveUser.userId));
        // Nothing is written or broadcast when no new member remains.
        if (userIdlist.size() <= 0) {
            return;
        }
        userNamelist.clear();
        for (Long id : userIdlist) {
            userNamelist.add(buddys.get(id));
        }
        synchronized (RCSContactDataDAO.TAG) {
            RCSContactDataDAO.fastInsert(userIdlist, userNamelist);
        }

        synchronized (OrganizeMappingDAO.SyncTag) {
            OrganizeMappingDAO.rawInsert(organize_id, userIdlist);
        }

        Bundle payload = new Bundle();
        payload.putLong("organize_id", organize_id);
        payload.putSerializable("user_id", userIdlist);
        CoreService.sendToMain("NOTIFY_ORGANIZE_MEMBER_CHANGED", 1048577, payload);

        if (CoreContext.getInstance().mNewsAlertManager != null) {
            // isFromInvite equal to 1 selects the invite text with the inviter's name; any other
            // value selects the joined-by-search text. Without a news alert manager nameStr stays
            // null.
            nameStr = isFromInvite == 1
                    ? nameString.substring(0, nameString.length() - 1).toString() + "被"
                            + fromUserName + "邀请加入了群组"
                    : nameString.substring(0, nameString.length() - 1).toString()
                            + "通过搜索加入了群组";
        }
        organizeNotifyMessage(organize_id, nameStr);
    }

    /**
     * Removes organize members and keeps the admin field in step. Both branches first add a type-4
     * notify row. A non-empty buddys means members were removed; if the active user is one of
     * them, the organize, its mappings, its session and the session's message table are deleted
     * and the method returns. Otherwise fromUserID left by itself. Clearing the admin goes through
     * refreshAdminIfno.
     */
    @Override
    public void onOrganizeBuddyLeave(int leaveType, long organize_id, long version,
            long fromUserID, String fromUserName, HashMap<Long, String> buddys) {
        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
        Organize organize = OrganizeDAO.getOrganize(resolver, organize_id);
        // An organize not stored locally is ignored completely, including the notify row.
        if (organize == null) {
            return;
        }
        long myuserId = CoreContext.getInstance().mActiveUser.userId;
        Bundle bundle = new Bundle();
        bundle.putLong("organize_id", organize_id);
        ArrayList<Long> ids = new ArrayList<Long>();
        boolean isRemoved;
        String nameStr = fromUserName;
        if (buddys != null && buddys.size() > 0) {
            OrganizeNotify orgNotify = new OrganizeNotify();
            orgNotify.groupId = organize_id;
            orgNotify.fromUserId = fromUserID;
            orgNotify.fromUserName = fromUserName;
            orgNotify.type = 4;
            orgNotify.isRead = 0;
            OrganizeNotifyDAO.insert(resolver, orgNotify);
            CoreService.sendToMain("NOTIFY_ORGANIZE_NOTIFY", 1048576);
            StringBuilder nameString = new StringBuilder();
            for (HashMap.Entry<Long, String> person : buddys.entrySet()) {
                ids.add(person.getKey());
                nameString.append(person.getValue());
                nameString.append(",");
                // On reaching the active user, everything local for the organize is dropped, so
                // later entries need no per-member delete.
                if (myuserId == person.getKey()) {
                    // 删除自己
                    OrganizeDAO.delete(resolver, organize_id);
                    synchronized (OrganizeMappingDAO.SyncTag) {
                        OrganizeMappingDAO.delete(resolver, organize_id);
                    }
                    RCSSession session = SessionDAO.getSession(resolver, organize_id);
                    if (session != null) {
                        SessionDAO.delete(resolver, organize_id);
                        // The session's message table is named "message" plus the session id, the
                        // same name the notify helpers create.
                        ProviderExecSQL
                                .deleteTable(resolver, "message" + session.getSessionId());
                    }

                    CoreService.sendToMain("NOTIFY_ORGANIZE_QUIT", 1048579, bundle);
                    CoreService.sendToMain("NOTIFY_ORGANIZE_LIST_REFRESH_UI", 1048579);
                    return;
                } else {
                    synchronized (OrganizeMappingDAO.SyncTag) {
                        OrganizeMappingDAO.delete(resolver, organize_id, person.getKey());
                    }
                }
            }
            // Checked after the loop, so the admin field is cleared once whichever removed member
            // held it.
            if (ids.contains(organize.admin)) {
                // 管理员被移出
                organize.admin = 0;
                refreshAdminIfno(resolver, organize);
            }
            // buddys is non-empty in this branch, so a trailing comma always exists to trim.
            nameStr = nameString.substring(0, nameString.length() - 1).toString();
            isRemoved = true;
        } else {
            OrganizeNotify orgNotify = new OrganizeNotify();
            orgNotify.groupId = organize_id;
            orgNotify.fromUserId = fromUserID;
            orgNotify.fromUserName = fromUserName;
            orgNotify.type = 4;
            orgNotify.isRead = 0;
            OrganizeNotifyDAO.insert(resolver, orgNotify);
            synchronized (OrganizeMappingDAO.SyncTag) {
                OrganizeMappingDAO.delete(resolver, organize_id, fromUserID);
            }
            ids.add(fromUserID);
            if (fromUserID == organize.admin) {
                // 管理员退群
                organize.admin = 0;
                refreshAdminIfno(resolver, organize);
            }
            isRemoved = false;
        }
        bundle.putSerializable("user_id", ids);
        // Type 1048578 marks removed members. The notify broadcast that follows is sent in both
        // branches, so the removal branch sends it twice.
        CoreService.sendToMain("NOTIFY_ORGANIZE_MEMBER_CHANGED", 1048578, bundle);
        CoreService.sendToMain("NOTIFY_ORGANIZE_NOTIFY", 1048576);

        String notifyStr = isRemoved ? (String.format("%s被移出了群组", nameStr)) : (String.format(
                "%s退出了群", nameStr));
        organizeNotifyMessage(organize_id, notifyStr);
    }

    /**
     * Records a type-5 notify that a user entered the organize and broadcasts it under two names
     * with the same payload.
     */
    @Override
    public void onEntryNotify(long organize_id, String fromUserName, long fromUserId) {
        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
        OrganizeNotify notify = new OrganizeNotify();
        notify.groupId = organize_id;
        notify.fromUserId = fromUserId;
        notify.fromUserName = fromUserName;
        notify.isRead = 0;
        notify.type = 5;
        OrganizeNotifyDAO.insert(resolver, notify);
        Bundle payload = new Bundle();
        payload.putLong("user_id", fromUserId);
        payload.putLong("organize_id", organize_id);
        payload.putString("USER_NAME", fromUserName);
        CoreService.sendToMain("NOTIFY_ORGANIZE_NOTIFY", 1048576, payload);
        CoreService.sendToMain("NOTIFY_ORGANIZE_ENTER", 1048576, payload);
    }

    /**
     * Records a type-7 rejection notify with the rejected user stored as approveUserId, then
     * broadcasts it; the rejecting user goes under reject_user_id.
     */
    @Override
    public void onRejectNotify(long organize_id, long join_time, long toUserId, long fromUsrId) {
        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
        OrganizeNotify notify = new OrganizeNotify();
        notify.groupId = organize_id;
        notify.fromUserId = fromUsrId;
        notify.approveUserId = toUserId;
        notify.isRead = 0;
        notify.type = 7;
        OrganizeNotifyDAO.insert(resolver, notify);
        Bundle payload = new Bundle();
        payload.putLong("organize_id", organize_id);
        payload.putLong("user_id", toUserId);
        payload.putLong("reject_user_id", fromUsrId);
        CoreService.sendToMain("NOTIFY_ORGANIZE_NOTIFY", 1048576, payload);
        CoreService.sendToMain("NOTIFY_ORGANIZE_REJECT", 1048579, payload);
    }

    /**
     * Records a type-2 notify for a join that did not complete and sends the same payload as
     * NOTIFY_ORGANIZE_ENTER and NOTIFY_ORGANIZE_NOTIFY.
     */
    @Override
    public void onNoJoinedNotify(long organize_id, long fromUserId, String fromUserName) {
        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
        OrganizeNotify notify = new OrganizeNotify();
        notify.groupId = organize_id;
        notify.fromUserId = fromUserId;
        notify.fromUserName = fromUserName;
        notify.type = 2;
        notify.isRead = 0;
        OrganizeNotifyDAO.insert(resolver, notify);
        Bundle payload = new Bundle();
        payload.putLong("organize_id", organize_id);
        payload.putLong("user_id", fromUserId);
        payload.putString("USER_NAME", fromUserName);
        CoreService.sendToMain("NOTIFY_ORGANIZE_ENTER", 1048576, payload);
        CoreService.sendToMain("NOTIFY_ORGANIZE_NOTIFY", 1048576, payload);
    }

    /**
     * Applies a new organize announcement when organizes are enabled. Only the announcement text
     * and version are saved, through updateProclamation. The broadcast uses KEY 2, while name
     * changes use KEY 1.
     */
    @Override
    public void onAnnounceChanged(long group_id, long userId, String group_name,
            long version, int group_maxcount, String sendername, String group_description) {
        if (!SDKProfile.inst().isOrganizeEnabled()) {
            return;
        }
        Trace.T("organize 版本 " + version);
        Organize organize = OrganizeDAO.getOrganize(null, group_id);
        if (organize == null) {
            organize = new Organize();
            organize.version = 0;
        }
        organize.groupId = group_id;
        organize.groupName = group_name;
        organize.groupMaxCount = group_maxcount;
        organize.groupProclamation = group_description;
        OrganizeDAO.updateProclamation(CoreContext.getInstance().getContext()
                .getContentResolver(), group_id, group_description, version);

        Bundle bundle = new Bundle();
        bundle.putString("USER_NAME", sendername);
        bundle.putString("organize_name", group_name);
        bundle.putLong("organize_id", group_id);
        bundle.putLong("user_id", userId);
        bundle.putInt("KEY", 2);
        CoreService.sendToMain("NOTIFY_ORGANIZE_INFO_UPDATE", 1048577, bundle);
    }

    /**
     * Stores the organize's message type and broadcasts an info update; unlike the group version
     * it does not check whether organizes are enabled.
     */
    @Override
    public void onOrganizeSetChanged(long organize_id, int msgtype) {
        OrganizeDAO.updateMessageType(CoreContext.getInstance().getContext()
                .getContentResolver(), organize_id, msgtype);
        Bundle payload = new Bundle();
        payload.putLong("organize_id", organize_id);
        CoreService.sendToMain("NOTIFY_ORGANIZE_INFO_UPDATE", 1048577, payload);
    }

    /**
     * Applies an organize rename. The name and version are saved through updateName, the change is
     * broadcast with KEY 1, a type-3 notify row is added and a rename text is posted into the
     * organize session.
     */
    @Override
    public void onOrganizeInfoChanged(long organize_id, long fromUserId, String organize_name,
            long version, int groupMaxCount, String group_manager) {
        if (!SDKProfile.inst().isOrganizeEnabled()) {
            return;
        }
        Trace.T("organize 版本 " + version);
        Organize organize = OrganizeDAO.getOrganize(null, organize_id);
        if (organize == null) {
            organize = new Organize();
            organize.version = 0;
        }
        organize.groupId = organize_id;
        organize.groupName = organize_name;
        organize.groupMaxCount = groupMaxCount;
        OrganizeDAO.updateName(CoreContext.getInstance().getContext().getContentResolver(),
                organize_id, organize_name, version);

        Bundle bundle = new Bundle();
        bundle.putString("USER_NAME", group_manager);
        bundle.putString("organize_name", organize_name);
        bundle.putLong("organize_id", organize_id);
        bundle.putInt("KEY", 1);
        CoreService.sendToMain("NOTIFY_ORGANIZE_INFO_UPDATE", 1048577, bundle);

        OrganizeNotify notify = new OrganizeNotify();
        notify.groupId = organize_id;
        notify.fromUserId = fromUserId;
        notify.groupName = organize_name;
        notify.fromUserName = group_manager;
        notify.isRead = 0;
        notify.type = 3;
        OrganizeNotifyDAO.insert(CoreContext.getInstance().getContext().getContentResolver(),
                notify);
        CoreService.sendToMain("NOTIFY_ORGANIZE_NOTIFY", 1048576);
        organizeNotifyMessage(organize_id, String
                .format("%1$s更改群名称为%2$s", group_manager, organize_name));
    }

    /**
     * Records a new owner on a known organize, taking its version from oldversion. An owner-change
     * text is posted only when the active user is the new owner; with no active user the id
     * compared is 0.
     */
    @Override
    public void onOrganizeCreaterChangedNotify(long organize_id, long new_creator_id,
            long kick_time, long oldversion) {
        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
        Organize organize = OrganizeDAO.getOrganize(resolver, organize_id);
        if (organize == null) {
            return;
        }
        organize.creatorId = new_creator_id;
        organize.version = oldversion;
        OrganizeDAO.update(resolver, organize);

        Bundle bundle = new Bundle();
        bundle.putLong("organize_id", organize_id);

        CoreService.sendToMain("NOTIFY_ORGANIZE_INFO_UPDATE", 1048577, bundle);

        // 如果自己是新群主
        long userId = 0;
        if (null != CoreContext.getInstance().mActiveUser) {
            userId = CoreContext.getInstance().mActiveUser.userId;
        }
        Trace.T("group creater change userId : " + new_creator_id + "and self id: " + userId);
        if (userId == new_creator_id) {
            String notifyStr;
            int notifyRes = CoreContext.getInstance().mResouceMessage.getGroupCreaterChanged();
            if (notifyRes != 0) {
                notifyStr = CoreContext.getInstance().getContext().getString(notifyRes);
            } else {
                notifyStr = "您已经变成本群群主";
            }
            organizeNotifyMessage(organize_id, notifyStr);
        }
    }

    /**
     * Discussion-group counterpart of the organize owner change. It saves only creatorId, not a
     * version, and posts its text through groupNotifyMessage.
     */
    @Override
    public void onGroupCreaterChangedNotify(long group_id, long new_creator_id, long kick_time,
            long oldversion) {
        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
        RCSGroup group = GroupDAO.getGroup(resolver, group_id);
        if (group == null) {
            return;
        }
        group.creatorId = new_creator_id;
        GroupDAO.update(resolver, group);

        Bundle bundle = new Bundle();
        bundle.putLong("group_id", group_id);
        CoreService.sendToMain("NOTIFY_GROUP_UPDATE", 1048577, bundle);

        long userId = 0;
        if (null != CoreContext.getInstance().mActiveUser) {
            userId = CoreContext.getInstance().mActiveUser.userId;
        }
        Trace.T("group creater change userId : " + new_creator_id + "and self id: " + userId);
        if (userId == new_creator_id) {
            String notifyStr;
            int notifyRes = CoreContext.getInstance().mResouceMessage.getGroupCreaterChanged();
            if (notifyRes != 0) {
                notifyStr = CoreContext.getInstance().getContext().getString(notifyRes);
            } else {
                notifyStr = "您已经变成本群群主";
            }
            groupNotifyMessage(group_id, notifyStr);
        }
    }

    /**
     * Handles an organize being dismissed. An organize that is not known locally is ignored;
     * otherwise its row is deleted, a type-8 notify row is added and two broadcasts follow.
     */
    @Override
    public void onDismissNotify(long organize_id, long oldversion) {

        Bundle payload = new Bundle();
        payload.putLong("organize_id", organize_id);
        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
        Organize old = OrganizeDAO.getOrganize(resolver, organize_id);
        if (old == null) {
            return;
        }
        OrganizeDAO.delete(resolver, organize_id);
        OrganizeNotify notify = new OrganizeNotify();
        notify.groupId = organize_id;
        notify.type = 8;
        notify.isRead = 0;
        OrganizeNotifyDAO.insert(resolver, notify);
        CoreService.sendToMain("NOTIFY_ORGANIZE_NOTIFY", 1048576, payload);
        CoreService.sendToMain("NOTIFY_ORGANIZE_DISMISS", 1048579, payload);
    }

    /**
     * Records a type-1 notify that the user was added to an organize and broadcasts it; the
     * organize row itself is not inserted here.
     */
    @Override
    public void onOrganizeJoined(long organize_id, long join_time, String organize_name,
            int organize_maxcount, String organize_creator) {
        Organize organize = new Organize();
        organize.groupId = organize_id;
        organize.groupMaxCount = organize_maxcount;
        organize.groupName = organize_name;
        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();

        OrganizeNotify notify = new OrganizeNotify();
        notify.groupId = organize_id;
        notify.fromUserId = join_time;
        notify.fromUserName = organize_creator;
        notify.groupName = organize_name;
        notify.isRead = 0;
        notify.type = 1;
        OrganizeNotifyDAO.insert(resolver, notify);

        CoreService.sendToMain("NOTIFY_ORGANIZE_NOTIFY", 1048576);
    }

    /**
     * Adds an organize joined from another device. A locally known id returns at once, so repeated
     * calls add nothing. A bare row is inserted, a type-9 notify is recorded and loading starts
     * from version 0 before the list refresh.
     */
    @Override
    public void onOrganizeJoinedSyncNotify(long organize_id, long fromUserId) {

        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
        Organize old = OrganizeDAO.getOrganize(resolver, organize_id);
        if (old != null) {
            return;
        }
        Organize organize = new Organize();
        organize.groupId = organize_id;
        OrganizeDAO.insert(resolver, organize);
        OrganizeNotify notify = new OrganizeNotify();
        notify.groupId = organize_id;
        notify.fromUserId = fromUserId;
        notify.isRead = 0;
        notify.type = 9;
        OrganizeNotifyDAO.insert(resolver, notify);
        CoreContext.getInstance().mCoreDispatcher.getOrganizeWorker().sendMessage(
                OrganizeBroker.initialize(organize_id, fromUserId, 0));
        CoreService.sendToMain("NOTIFY_ORGANIZE_LIST_REFRESH", true);
        CoreService.sendToMain("NOTIFY_ORGANIZE_NOTIFY", 1048576);

    }

    /**
     * Group counterpart of the joined-sync handler: a bare row for an unknown group,
     * initialization from version 0 and a list refresh, with no notify row.
     */
    @Override
    public void onGroupJoinedSyncNotify(long new_group_id) {
        if (!SDKProfile.inst().isGroupEnabled()) {
            return;
        }

        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();

        RCSGroup group = GroupDAO.getGroup(resolver, new_group_id);
        if (group != null) {
            return;
        }
        group = new RCSGroup();
        group.groupId = new_group_id;
        GroupDAO.insert(resolver, group);
        CoreContext.getInstance().mCoreDispatcher.getGroupWorker().sendMessage(
                GroupBroker.initialize(new_group_id, 0));
        CoreService.sendToMain("NOTIFY_GROUP_LIST_REFRESH", true);
    }

    /**
     * Following a public account upserts its row with both the attention and receive flags set to
     * 1 and requests its card. Unfollowing deletes the row. Both cases broadcast the id and the
     * new state.
     */
    @Override
    public void onPublicSetFocus(long publicId, boolean attention) {
        ContentValues cv = new ContentValues();
        if (attention) {
            cv.put("public_is_attentive", 1);
            cv.put("public_isreveive_message", 1);
            PublicDAO.insertOrUpdateOne(CoreContext.getInstance().getContext()
                    .getContentResolver(), publicId, cv);
            // The card request reads mActiveUser.userId without a null check.
            CoreContext.getInstance().mCoreDispatcher.getPublicWorker().sendMessage(
                    PublicBroker.requestPublicCardInfo(
                            CoreContext.getInstance().mActiveUser.userId, publicId));
        } else {
            PublicDAO.deleteOne(CoreContext.getInstance().getContext().getContentResolver(),
                    publicId);
        }

        Bundle b = new Bundle();
        b.putLong("PUBLIC_ID", publicId);
        b.putBoolean("KEY", attention);
        CoreService.sendToMain("NOTIFY_PUBLIC_SET_FOCUS", 1048579, b);

    }

    /**
     * Forwards public-account messages. The timestamp bytes go under message_id and the public id
     * under type, matching the keys the receiver reads.
     */
    @Override
    public void onPublicReceiveMsgNotify(long from, long to, byte[] timstamp, long pubid,
            ArrayList<PublicPPMessageEntity> contens) {
        Bundle b = new Bundle();
        b.putLong("from", from);
        b.putLong("to", to);
        b.putLong("type", pubid);
        b.putByteArray("message_id", timstamp);
        b.putSerializable("content", contens);
        CoreService.sendToMain("NOTIFY_PUBLIC_RECEIVE_MSG_NOTIFY", 1048579, b);
    }

    /**
     * Stores the alert setting and tells the main process with the boolean overload of sendToMain.
     */
    @Override
    public void onSetReceiveFriendChanged(boolean active) {
        CoreContext.getInstance().getSettingManager().getUserSetting()
                .setSocialContentNotifyAlert(active);
        CoreService.sendToMain("NOTIFY_SET_SOCIAL_CONTACT_NOTIFY", true);
    }

    /**
     * Stores the alert setting and sends the content-notify broadcast.
     */
    @Override
    public void onSetReceiveContentChanged(boolean active) {
        CoreContext.getInstance().getSettingManager().getUserSetting()
                .setSocialContentNotifyAlert(active);
        CoreService.sendToMain("NOTIFY_SET_SOCIAL_CONTENT_NOTIFY", true);

    }

    @Override
    public void onContactListChanged(long changeID, List<Long> del_list,
            List<CinMessage> add_list, List<Long> identity_list) {
    }

    /**
     * Command 3 empties both the in-memory and local enterprise address book, resets the stored
     * version to 0 and notifies. Command 1 only notifies, and any other value does nothing.
     */
    @Override
    public void onPhoneBookChanged(long eventid, long cmd) {
        if (3 == cmd) {
            EnterprizeAddrbookDAO.truncateMem(null);
            EnterprizeAddrbookDAO.truncateLocal(null);
            CoreContext.getInstance().getSettingManager().getUserSetting().setEnterprizeVersion(0);
            CoreService.sendToMain("isbindEnterprise", true);
        } else if (1 == cmd) {
            CoreService.sendToMain("isbindEnterprise", true);
        }
    }

    /**
     * Saves whether message previews are shown, then notifies the main process.
     */
    @Override
    public void onMessagePreviewChanged(boolean visible) {
        CoreContext.getInstance().getSettingManager().getUserSetting().setMessagePreview(visible);
        CoreService.sendToMain("NOTIFY_SET_MESSAGE_PREVIEW", true);
    }

    /**
     * Saves whether last-seen time is visible, then notifies the main process.
     */
    @Override
    public void onSetLastSeenChanged(boolean visible) {
        CoreContext.getInstance().getSettingManager().getUserSetting().setLastSeenVisiable(visible);
        CoreService.sendToMain("NOTIFY_SET_LAST_SEEN_VISIABLE", true);
    }

    /**
     * Saves the new DND window and makes the three notification managers reload it before the
     * result goes out. The active flag is not stored, and mNewsAlertManager is used without a null
     * check.
     */
    @Override
    public void onDNDSettingChanged(boolean active, long timeStamp, long dndinterval) {
        UserSetting setting = CoreContext.getInstance().getSettingManager().getUserSetting();
        setting.setDNDInterval(dndinterval);
        setting.setDNDStart(timeStamp);
        CoreContext.getInstance().mNewsAlertManager.reloadMsgSetting();
        CoreContext.getInstance().mSocialContactNotificationManager.reloadMsgSetting();
        CoreContext.getInstance().mSocialContentNotificationManager.reloadMsgSetting();
        CoreService.sendToMain("NOTIFY_SET_DND_RESULT", true);
    }

    /**
     * Stores the server's DND window and switch value with its version without notifying the main
     * process.
     */
    @Override
    public void getSettingFromServer(long switchVallue, long switchVersion, long DNDStart,
            long DNDInterval) {
        UserSetting setting = CoreContext.getInstance().getSettingManager().getUserSetting();
        setting.setDNDInterval(DNDInterval);
        setting.setDNDStart(DNDStart);
        setting.setSwitchValue(switchVallue);
        setting.setSwtichVersion(switchVersion);
    }

    /**
     * Saves both free SMS quotas and broadcasts them, the daily one under KEY and the monthly one
     * under index.
     */
    @Override
    public void onFreeSmsQuotaChange(long dayQuota, long monthQuota) {
        CoreContext.getInstance().getSettingManager().getUserSetting().setFreeSMSDayQuota(dayQuota);
        CoreContext.getInstance().getSettingManager().getUserSetting()
                .setFreeSMSMonthQuota(monthQuota);
        Bundle b = new Bundle();
        b.putLong("KEY", dayQuota);
        b.putLong("index", monthQuota);
        CoreService.sendToMain("NOTIFY_FREE_SMS_QUOTA", 1048579, b);
    }

    @Override
    public void onContactListNotify(ArrayList<Long> userid_list, ArrayList<String> mobilenumber,
            ArrayList<String> name) {

    }

    /**
     * Handles a contact who has just activated. The contact row is upserted by phone number,
     * user-id refresh and new-activation broadcasts are sent, and contact-notification and
     * social-notify rows are written. The new-social flag is set and a card is requested from
     * version 0.
     */
    @Override
    public void reverseContactChanged(long changeId, long userid, String mobileNumber,
            String userName) {
        // 插入新的User
        ContentResolver resolver = CoreContext.getInstance().getContext().getContentResolver();
        ContentValues contentValues = new ContentValues();
        contentValues.put("user_id", userid);
        contentValues.put("mobile_num", mobileNumber);
        contentValues.put("active_status", 1);

        // A null or empty name is not put into the values, so insertOrUpdate is never given an
        // empty name.
        if (!TextUtils.isEmpty(userName)) {
            contentValues.put("rcs_name", userName);
        }

        RCSContactDataDAO.insertOrUpdate(resolver, contentValues, mobileNumber);

        Trace.F(" NOTIFY_USER_ID_REFRESH");

        ArrayList<Long> aList = new ArrayList<Long>();
        aList.add(userid);

        Bundle b = new Bundle();
        b.putSerializable("user_id_list", aList);
        CoreService.sendToMain("NOTIFY_USER_ID_REFRESH", 1048581, b);

        // 添加通讯录动态里的新激活消息
        ContactNotificationDAO.insert(resolver, userid, mobileNumber);

        // 通讯录动态新用户激活通知
        SocialContactNotify notify = new SocialContactNotify();
        // Each notify gets a fresh hex UUID as its id, and that id is what the
        // NOTIFY_NEW_USER_ACTIVATE bundle carries.
        notify.dateTime = System.currentTimeMillis();
        notify.isRead = false;
        notify.fromId = userid;
        notify.type = 0;
        notify.rcsName = userName;
        notify.messageId = CinHelper.getHexUUID();
        SocialContactNotifyDAO.insert(resolver, notify);
        b = new Bundle();
        b.putString("message_id", notify.messageId);
        b.putLong("user_id", userid);
        b.putString("phone_number", mobileNumber);

        // The new-social flag is set before the two broadcasts, so the main process reads it as
        // already set.
        CoreContext.getInstance().getSettingManager().getUserSetting()
                .setNewSocialNotify(true);

        CoreService.sendToMain("NOTIFY_SOCIAL_NEW_NOTIFY", 1048579);
        CoreService.sendToMain("NOTIFY_NEW_USER_ACTIVATE", 1048579, b);

        CoreContext.getInstance().mCoreDispatcher.getCardWorker().sendMessage(
                CardBroker.takeCard(userid, 0L));
    }

}
