/*
 * Provides a process-wide singleton facade that an app uses to start, sign in to, configure and
 * tear down the messaging and audio/video SDK. initialize_sdk and repeat_initialize_sdk run only
 * in the UI process: they build an RCSApplication, then start the feature modules whose SDKProfile
 * flags are on. initialize_core_service builds a separate RCSApplication for the service process
 * and exits the process when DirectoryBuilder.ROOT_NAME is still null, which initProcessName feeds
 * through DirectoryBuilder.updateRootName. logon runs a CheckPasswordWorker on a background
 * thread, and m_reg_listener stores the account and starts the session on the main thread. Many
 * other methods forward to the shared RCSAppContext, whose state logoff and kickoff clear.
 */
package com.obvalin.teatalkavsdk;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dalnetix.cinclient.brokers.GroupBroker;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.RCSAppContext;
import com.obvalin.teatalk.application.RCSApplication;
import com.obvalin.teatalk.config.Const;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.config.SystemParamsConfig;
import com.obvalin.teatalk.core.worker.CheckPasswordWorker;
import com.obvalin.teatalk.database.dao.UserAccountDAO;
import com.obvalin.teatalk.model.UserAccount;
import com.obvalin.teatalk.model.chat.RCSSession;

import com.galvenex.xyzw.utils.AppLogger;
import lib.core.app.util.process.ProcessUtils;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class SDKApp {

    /**
     * Context captured by logon before its thread starts; both the background password check and
     * the posted account insert in onCheckSmsOk read it, so it is only valid after a logon call.
     */
    private Context m_resp_context;

    /**
     * Singleton created lazily by app(); the private constructor prevents any other instance.
     */
    static private SDKApp g_app = null;

    /**
     * Handler on the main looper; onCheckSmsOk posts the account insert and logon through it, so
     * that work runs on the UI thread whatever thread the worker calls back on.
     */
    private Handler m_front = new Handler(Looper.getMainLooper());

    /**
     * Static flag exposed only through isHttp() and setIsHttp(); nothing in this class branches on
     * it.
     */
    static boolean isHttp = false;

    /**
     * RCSApplication for the UI process; once non-null, initialize_sdk refuses to run again and
     * repeat_initialize_sdk reuses it.
     */
    private RCSApplication m_app;

    /**
     * RCSApplication for the core-service process, set by initialize_core_service; is_service()
     * reports whether it exists.
     */
    private RCSApplication m_servie;

    /**
     * Scans the services ActivityManager reports as running and compares each component class name
     * exactly with serviceName, so a fully qualified class name is needed; an empty list gives
     * false.
     */
    public static boolean isServiceExisted(Context context, String serviceName) {
        boolean isExisted = false;
        List<ActivityManager.RunningServiceInfo> serviceList = ((ActivityManager) context
                .getSystemService(context.ACTIVITY_SERVICE))
                .getRunningServices(Integer.MAX_VALUE);

        if (serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(serviceName) == true) {
                isExisted = true;
                Trace.T("dana isserviceExisted classname:" + serviceName);
                break;
            }
        }
        return isExisted;
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static SDKApp app() {
        if (g_app == null) {
            g_app = new SDKApp();
        }
        return g_app;
    }

    public static boolean isHttp() {
        return isHttp;
    }

    public static void setIsHttp(boolean isHttp) {
        SDKApp.isHttp = isHttp;
    }

    private SDKApp() {

    }

    /**
     * Dispatches on the intent's "type" extra. Only the VOIP type forwards anything; the IM and
     * both social types are only logged, and a missing, empty or unknown type is logged and
     * ignored.
     */
    public void check_launch_params(Intent intent) {
        String type = intent.getStringExtra("type");

        if (type == null || type.length() == 0) {
            Trace.T("false");
            return;
        }

        if (type.equals("NOTIFICATION_TYPE_IM")) {
            Trace.T("后台服务收到消息");

        } else if (type.equals("NOTIFICATION_TYPE_VOIP")) {
            Trace.T("后台服务收到音视频邀");
            Bundle b = intent.getExtras();
            // The whole extras bundle is rebroadcast unchanged, including the "type" extra itself.
            RCSAppContext.getInstance().getBroadcast().sendNotifyWithBundle("NOTIFY_AV_SESSION_INVITED", 1048576, b);

        } else if (type.equals("NOTIFICATION_TYPE_SOCIAL_FRIENDS")) {
            Trace.T("后台服务收到朋友圈系统消息");

        } else if (type.equals("NOTIFICATION_TYPE_SOCIAL_CONTENTS")) {
            Trace.T("后台服务收到朋友圈消息");

        } else {
            Trace.T("error");
        }
    }

    /**
     * 获取channel，直接从数据库获取的
     */
    public String get_channel_id() {
        return UserAccountDAO.getChannelID();
    }

    public String get_oppen_id() {
        return UserAccountDAO.getOppenID();
    }

    public byte get_connect_state() {
        // The state comes from the AIDL manager; repeat_initialize_sdk treats any value other than
        // 1 or 2 as a reason to restart the keep-alive service.
        byte state = RCSAppContext.getInstance().getAidlManager().getConnectState();

        Trace.T(state);
        return state;
    }

    public boolean is_service() {
        return m_servie != null;
    }

    /**
     * A null or empty processName falls back to the package name, and the same value then goes to
     * both the directory root name and Const.ProcessName.PROCESS_MAIN.
     */
    public void initProcessName(Context context, String processName) {
        if (processName == null || processName.length() == 0) {
            processName = context.getPackageName();
        }

        DirectoryBuilder.updateRootName(processName);
        Const.ProcessName.PROCESS_MAIN = processName;
    }


    /**
     * Both bounds are exclusive: 10000 and 99999 give false, while 10001 and 99998 give true.
     */
    public boolean isSystem(long userId) {

        if (userId > 10000 && userId < 99999) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * This and the next two classify an id by delegating to GroupBroker, unlike isSystem, which
     * uses a fixed numeric range.
     */
    public boolean isPublicAccount(long userId) {
        return GroupBroker.isPPServiceId(userId);
    }

    public boolean isUser(long userId) {
        return GroupBroker.isValidUserId(userId);
    }

    public boolean isGroup(long userId) {
        return GroupBroker.isGroupId(userId);
    }

    /**
     * Returns false without side effects when m_app already exists, when context is null or not an
     * Application, or when the current process is not the UI process; an empty ui_process_name
     * means the package name.
     */
    public boolean initialize_sdk(Context context, String ui_process_name) {
        if (m_app != null) {
            Trace.T("cancel repeat sdk init");
            return false;
        }

        if (context == null || !Application.class.isInstance(context)) {
            Trace.T("error invalid param: context must be Application");
            return false;
        }

        String procName = null;
        procName = ProcessUtils.getProcessName(context);

        if (ui_process_name == null || ui_process_name.length() == 0){
            ui_process_name = context.getPackageName();
        }

        Trace.T("process: " + procName + "  ui: " + ui_process_name);

        // A null procName from ProcessUtils passes this check and is treated as the UI process.
        if (procName != null && procName.equals(ui_process_name) == false){
            Trace.T("not ui process");
            return false;
        }

        Trace.T();
        // The RCSApplication is set up first, and the modules follow it: IMControl always, every
        // other module only when its SDKProfile flag is on.
        m_app = new RCSApplication();
        m_app.initialize_by_sdk((Application) context);


        if (SDKProfile.inst().isVoipEnabled()) {
            AVControl.initialize();
        }

        IMControl.initialize();

        if (SDKProfile.inst().isContactsEnabled()) {
            Contacts.initialize();
        }

        if (SDKProfile.inst().isGroupEnabled()) {
            Groups.initialize();
        }

        if (SDKProfile.inst().isOrganizeEnabled()) {
            Organizes.initialize();
        }

        if (SDKProfile.inst().isOrganizeNotifyEnabled()) {
            OrgNotifys.initialize();
        }

        if (SDKProfile.inst().isSocialEnabled()) {
            SocialCircles.initialize();
        }

        if (SDKProfile.inst().isWebIMEnabled()) {
            WebIMs.initialize();
        }

        if (SDKProfile.inst().isPublicEnabled()) {
            Publics.initialize();
        }

        if (SDKProfile.inst().isFavoriteMsgEnabled()) {
            FavoriteMsgs.initialize();
        }

        if (SDKProfile.inst().isBuriedPointEnabled()) {
            BuriedPoints.initialize();
        }

        if (SDKProfile.inst().isSettingMsgAndPaws()) {
            SettingMsgAndPaws.initialize();
        }

        if (SDKProfile.inst().isOpenDevice()) {
            Devices.initialize();
        }

        // Registers mWatcher only after every enabled module has started; repeat_initialize_sdk
        // registers it again each time it reaches its end.
        mWatcher.regReceiver();
        return true;
    }

    //仅供sdkui2.0 调试用，可以重复调用初始化函数来重新维持对service的连接
    public boolean repeat_initialize_sdk(Context context, String ui_process_name) {
        if (m_app != null) {
            if (isServiceExisted(context, "com.obvalin.teatalkavsdk.service.CoreService")) {
                Trace.T("dana cancel coreservice repeat sdk init");

                // Keep2 is restarted when it is not running or when the connection state is
                // neither 1 nor 2; the state may be queried twice, once per comparison.
                if (!isServiceExisted(context, "com.obvalin.teatalkavsdk.service.Keep2") ||
                        (app().get_connect_state() != 1
                                && app().get_connect_state() != 2)) {
                    Trace.T("dana need startkeep2new");
                    if (RCSAppContext.getInstance() != null) {
                        Trace.T("dana startkeep2new");
                        RCSAppContext.getInstance().startKeep2New();

                    }
                }

                // Returns false whether or not a restart was triggered, so the result does not
                // tell the caller which happened.
                return false;
            }
        }

        if (context == null || !Application.class.isInstance(context)) {
            Trace.T("dana error invalid param: context must be Application");
            return false;
        }

		String procName = null;
		procName = ProcessUtils.getProcessName(context);

		if (ui_process_name == null || ui_process_name.length() == 0){
			ui_process_name = context.getPackageName();
		}

		Trace.T("dana process: " + procName + "  ui: " + ui_process_name);

		if (procName != null && procName.equals(ui_process_name) == false){
			Trace.T("dana not ui process");
			return false;
		}

        Trace.T();
        // When CoreService was not found, an existing m_app is kept, and initialize_by_sdk runs
        // again on the same object.
        if (m_app == null) {
            m_app = new RCSApplication();
        }

        m_app.initialize_by_sdk((Application) context);

        if (SDKProfile.inst().isVoipEnabled()) {
            AVControl.initialize();
        }

        IMControl.initialize();

        if (SDKProfile.inst().isContactsEnabled()) {
            Contacts.initialize();
        }

        if (SDKProfile.inst().isGroupEnabled()) {
            Groups.initialize();
        }

        if (SDKProfile.inst().isOrganizeEnabled()) {
            Organizes.initialize();
        }

        if (SDKProfile.inst().isOrganizeNotifyEnabled()) {
            OrgNotifys.initialize();
        }

        if (SDKProfile.inst().isSocialEnabled()) {
            SocialCircles.initialize();
        }

        if (SDKProfile.inst().isWebIMEnabled()) {
            WebIMs.initialize();
        }

        if (SDKProfile.inst().isPublicEnabled()) {
            Publics.initialize();
        }

        if (SDKProfile.inst().isFavoriteMsgEnabled()) {
            FavoriteMsgs.initialize();
        }

        if (SDKProfile.inst().isBuriedPointEnabled()) {
            BuriedPoints.initialize();
        }

        if (SDKProfile.inst().isSettingMsgAndPaws()) {
            SettingMsgAndPaws.initialize();
        }

        if (SDKProfile.inst().isOpenDevice()) {
            Devices.initialize();
        }

        mWatcher.regReceiver();

        return true;
    }

    /**
     * 如果条件允许，可以在Application的onCreate()函数中调用此函数执行sdk初始化
     */
    public boolean initialize_core_service(Context context) {
        // A second call returns false once m_servie exists.
        if (m_servie != null) {
            Trace.T("cancel repeat service init");
            return false;
        }

        if (DirectoryBuilder.ROOT_NAME == null) {
            Trace.T("没有在Application的onCreate()函数调用sdk的初始化，导致错误退出");
            // Terminates the whole process, not just this call, when no directory root name has
            // been set.
            System.exit(-1);
        }

        Trace.T();
        // The cast throws ClassCastException when context is not an Application.
        Application app = (Application) context;

        // Loads SQLCipher's native libraries before the service RCSApplication is built and
        // initialized.
        SQLiteDatabase.loadLibs(app);

        m_servie = new RCSApplication();

        m_servie.initialize_by_service(app);
        return true;
    }

    /**
     * Returns the navigation or ACP address slot selected by SystemParamsConfig.env_key; the
     * initial empty string is always replaced.
     */
    public String getServerAddr(boolean isNav) {
        String addr = "";

        if (isNav == true) {
            addr = SystemParamsConfig.NAV_ADDRESS_ARRAY[SystemParamsConfig.env_key];

        } else {
            addr = SystemParamsConfig.ACP_ADDRESS_ARRAY[SystemParamsConfig.env_key];
        }

        return addr;
    }

    /**
     * Each address needs a colon after at least one character: indexOf(':') <= 0 rejects "host"
     * (-1) and ":8080" (0) but accepts "host:8080" (4). Nothing is written unless both pass, and
     * only the env_key slot of each array changes.
     */
    public boolean setServerAddr(String nav_addr, String acp_addr) {
        if (nav_addr == null || nav_addr.length() == 0
                || nav_addr.indexOf(':') <= 0) {
            Trace.T(nav_addr + " nav addr error");
            return false;
        }

        if (acp_addr == null || acp_addr.length() == 0
                || acp_addr.indexOf(':') <= 0) {
            Trace.T(nav_addr + " nav addr error");
            return false;
        }

        SystemParamsConfig.NAV_ADDRESS_ARRAY[SystemParamsConfig.env_key] = nav_addr;
        SystemParamsConfig.ACP_ADDRESS_ARRAY[SystemParamsConfig.env_key] = acp_addr;

        Trace.T("nav addr: " + nav_addr + " acp addr: " + acp_addr);
        return true;
    }

    /**
     * Reads the in-memory account and returns 0 when none is loaded, unlike get_saved_reg_id,
     * which reads the database.
     */
    public long get_self_userId() {
        return RCSAppContext.getInstance().mAccount == null ? 0 : RCSAppContext.getInstance().mAccount.userId;
    }

    /**
     * Returns the in-memory account's name field, or an empty string when no account is loaded.
     */
    public String get_reg_id() {
        return RCSAppContext.getInstance().mAccount == null ? "" : RCSAppContext.getInstance().mAccount.name;
    }

    public long get_saved_reg_id() {
        // Reads the active user row through UserAccountDAO instead of memory; 0 means there is no
        // active user.
        UserAccount account = UserAccountDAO.getActiveUser(null);

        if (account == null) {
            return 0;
        }

        return account.userId;
    }

    /**
     * Returns the active account's password through getPwdStr, or an empty string when there is no
     * active user row.
     */
    public String get_pwd() {
        UserAccount account = UserAccountDAO.getActiveUser(null);

        if (account == null) {
            return "";
        }

        return account.getPwdStr();
    }

    /**
     * Counts as logged in only when an in-memory account exists with a positive userId, so an
     * account with userId 0 is treated as logged out.
     */
    public boolean is_logined() {
        boolean state = (RCSAppContext.getInstance().mAccount != null && RCSAppContext.getInstance().mAccount.userId > 0);
        Trace.T(state ? "true" : "false");
        return state;
    }

    /**
     * Returns false when there is no RCSAppContext instance; otherwise it returns
     * mActiveUserInitFlag unchanged.
     */
    public boolean is_init_finished() {
        if (RCSAppContext.getInstance() == null) {
            return false;
        }

        return RCSAppContext.getInstance().mActiveUserInitFlag == false ? false : true;
    }

    /**
     * Registration callbacks that logon hands to every CheckPasswordWorker it starts. Only failure
     * and SMS-check success do anything; every other callback only logs.
     */
    private CheckPasswordWorker.RegisterWorkerListener m_reg_listener = new CheckPasswordWorker.RegisterWorkerListener() {

        @Override
        public void onRegisterFailed(String errMsg) {
            Trace.T();

            Bundle b = new Bundle();
            b.putString("error_msg", errMsg);
            // Passes the worker's error text under the "error_msg" key with
            // SDK_NOTIFY_UI_REGISTER.
            RCSAppContext.getInstance().getBroadcast().sendNotifyWithBundle("SDK_NOTIFY_UI_REGISTER", 1048580, b);
        }

        @Override
        public void onResetPwdOk() {
            Trace.T();
        }

        @Override
        public void onCheckSmsOk(long fetion, String password, String lts, String displayName, String mobile) {

            Trace.T("id:" + fetion + " name:" + displayName);

            final long userid = fetion;
            final String pwd = password;
            final String token = lts;
            final String name = displayName;
            final String phone = mobile;

            // Builds the account to persist with status 1 and the same mobile value in both
            // mobileNum and phoneNumber.
            final UserAccount account = new UserAccount();
            account.userId = userid;
            account.setPwd(pwd);
            account.setToken(token);
            account.mobileNum = phone;
            account.phoneNumber = phone;
            account.name = name;
            account.status = 1;

            // The posted task inserts the account through m_resp_context, so logon must have set
            // that context. It then notifies the UI on SDK_NOTIFY_UI_REGISTER, starts the AIDL
            // logon and loads data, in that order.
            m_front.post(new Runnable() {

                @Override
                public void run() {
                    Trace.T("begin logon");
                    UserAccountDAO.insert(m_resp_context.getContentResolver(), account);

                    RCSAppContext.getInstance().getBroadcast().sendNotify("SDK_NOTIFY_UI_REGISTER", 1048579);

                    RCSAppContext.getInstance().getAidlManager().logon();
                    RCSAppContext.getInstance().initData();
                }
            });
        }

        @Override
        public void onGetSmsOk(String mobile) {
            Trace.T();
        }

        @Override
        public void onNeedVerifycation(String picCodeId, byte[] picCodeImage) {
            Trace.T();
        }

        @Override
        public void onPicCodeCheckError(String reason) {
            Trace.T();
        }
    };

    /**
     * Rejects a null context, a null or empty username and a null password, though an empty
     * password is accepted. When an account is already in memory it returns true without starting
     * anything; otherwise it starts the check on a new thread and returns true at once, and the
     * outcome arrives through m_reg_listener.
     */
    public boolean logon(Context context, String username, String pwd) {

        if (context == null || username == null || username.length() == 0
                || pwd == null) {
            Trace.T("参数错误");
            return false;
        }

        final String fna_number = username;
        final String fna_password = pwd;

        Trace.T("number:" + fna_number);

        if (RCSAppContext.getInstance().mAccount != null) {
            return true;
        }

        m_resp_context = context;

        new Thread() {

            public void run() {
                String username = fna_number;
                TelephonyManager tm = (TelephonyManager) m_resp_context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // The telephony device id is what checkPwd receives as its channel argument.
                String channel = tm.getDeviceId();
                String deviceName = Build.BRAND;
                String deviceVersion = Build.VERSION.RELEASE;

                CheckPasswordWorker worker = new CheckPasswordWorker(m_resp_context, 1);
                // Gives the worker the stored region version, the username as mobile number and
                // m_reg_listener before checkPwd starts.
                worker.setRegVersion(RCSAppContext.getInstance().getSettingManager().getCommonSetting().getCurrentRegionVersion());
                worker.setMobile(fna_number);
                worker.setListener(m_reg_listener);

                Trace.T("checkPwd: " + username + " " + channel);
                worker.checkPwd(fna_password, username, worker.getLanguage(
                        RCSAppContext.getInstance().getSettingManager().getCommonSetting()),
                        channel, deviceName, deviceVersion);
            }
        }.start();

        return true;
    }

    /**
     * Only the avinvite action does anything; every other action is only logged. A null action
     * throws NullPointerException at the equals call.
     */
    public void on_forground_activation(Intent intent) {
        String action = intent.getAction();
        final Bundle extras = intent.getExtras();
        Trace.T(action);

        if (action.equals("com.obvalin.teatalk.invoke_foreground.avinvite")) {
            // 延迟1秒再通知界面收到音视频邀请
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    Trace.T();
                    RCSAppContext.getInstance().getBroadcast().sendNotifyWithBundle("NOTIFY_AV_SESSION_INVITED", 1048576, extras);
                }
            }, 1000);
        }
    }

    /**
     * Ignores a null array or a count of 0; otherwise it passes the same ids and count to the
     * smiley manager, with width and height, and to the AIDL manager.
     */
    public void set_smiley_resources(int[] resIds, int count, int width, int height) {
        if (resIds == null || count == 0) {
            Trace.T("参数错误");
            return;
        }
        Trace.T();
        RCSAppContext.getInstance().getSmileyManager().init_out_resources(resIds, count, width, height);
        RCSAppContext.getInstance().getAidlManager().initSmileyResources(resIds, count);
    }

    public void set_unicode_smiley_resources(int sim) {
        RCSAppContext.getInstance().getSmileyManager().setSmileyUnicode(sim);
    }


    /**
     * 提供给notification center使用，用于推送消息
     */
    public void putNotificationCenterParams(String name, Bundle bundle) {
        RCSAppContext.getInstance().getAidlManager().putNotificationCenterParams(name, bundle);
    }

    /**
     * The three notification-center setters differ only in the type code they pass on: 2 for
     * social friends, 3 for social content and 1 for messages.
     */
    public void setSocialFriendsNotificationCenter(String ncName) {
        RCSAppContext.getInstance().getAidlManager().setNotificationCenter(ncName, 2);
    }

    public void setSocialContentNotificationCenter(String ncName) {
        RCSAppContext.getInstance().getAidlManager().setNotificationCenter(ncName, 3);
    }

    public void setMessageNotificationCenter(String ncName) {
        RCSAppContext.getInstance().getAidlManager().setNotificationCenter(ncName, 1);
    }

    /**
     * Applies the flag on both sides: the AIDL manager receives it, and AppLogger drops to level 0
     * when logging is on or rises to 4 when it is off.
     */
    public void setLogOpen(boolean is_log) {
        RCSAppContext.getInstance().getAidlManager().setLogOpen(is_log);
        if (is_log) {
            AppLogger.setLevel(0);
        } else {
            AppLogger.setLevel(4);
        }
    }

    /**
     * A null builder is logged and ignored; the same holds for the social builder below.
     */
    public void set_notification_builder(NotificationBuilder builder) {
        if (builder == null) {
            Trace.T("参数错误");
            return;
        }
        Trace.T();
        RCSAppContext.getInstance().getAidlManager().setNotificationBuilder(builder);
    }

    public void set_social_notification_builder(SocialNotificationBuilder builder) {
        if (builder == null) {
            Trace.T("参数错误");
            return;
        }
        Trace.T();
        RCSAppContext.getInstance().getAidlManager().setSocialNotificationBuilder(builder);
    }

    /**
     * Stops AV, clears the in-memory account and self contact, sets loadDataFlag, empties the ACP
     * state, updates the stored account status and calls RCSAppContext.logoff(). It then clears
     * the current session, the session and message managers, and the group, organize and tag
     * managers.
     */
    public void logoff(final Context context) {
        if (context == null) {
            Trace.T("参数错误");
            return;
        }

        Trace.T();

        if (AVControl.inst() != null) {
            AVControl.inst().onSDKLogoff();
        }
        RCSAppContext.getInstance().mAccount = null;
        RCSAppContext.getInstance().setSelfContact(null);
        RCSAppContext.getInstance().loadDataFlag = true;

        com.obvalin.teatalkavsdk.zhaohang.RegApi.inst().setAcpState(
                com.obvalin.teatalkavsdk.zhaohang.RegApi.AcpState.ACP_EMPTY);

        UserAccountDAO.updateStatus(context.getContentResolver());

        RCSAppContext.getInstance().logoff();

        // getSessionManager() is used only after getSessionManagerNoCreate() returns non-null; the
        // message manager below is handled the same way.
        if (RCSAppContext.getInstance().getSessionManagerNoCreate() != null) {

            if (IMControl.inst() != null) {
                final RCSSession ss = IMControl.inst().getCurrentSession();
                if (ss != null) {
                    // The current session is detached through the call that matches its type: 0 by
                    // the contact's user id, 2 by group, 6 by public account (only when Publics
                    // exists). Any other type is left alone before the session manager is cleared.
                    if (ss.getSessionType() == 0) {
                        if (ss.getContact() != null) {
                            IMControl.inst().removeCurrentSession(ss.getContact().getUserId(), null);
                        }
                    } else if (ss.getSessionType() == 2) {
                        if (ss.getGroup() != null) {
                            IMControl.inst().removeGroupAsCurrentSession(ss.getGroup());
                        }
                    } else if (ss.getSessionType() == 6) {
                        if (ss.getPublicAccount() != null && Publics.inst() != null) {
                            Publics.inst().removePublicAsCurrentSession(ss.getPublicAccount());
                        }
                    }
                }
            }

            RCSAppContext.getInstance().getSessionManager().clear();
        }

        if (RCSAppContext.getInstance().getMessageManagerNoCreate() != null) {
            RCSAppContext.getInstance().getMessageManager().clear();
        }

        // The settings reset runs on an AsyncTask, so it may finish after logoff returns. It sets
        // the block-list version to 0, empties the log-off and force-upgrade texts and sets both
        // show flags to false.
        AsyncTask task = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                if (RCSAppContext.getInstance().getSettingManager() != null) {
                    if (RCSAppContext.getInstance().getSettingManager().getUserSetting() != null) {
                        RCSAppContext.getInstance().getSettingManager().getUserSetting().setBlockListVersion(0);
                    }

                    if (RCSAppContext.getInstance().getSettingManager().getCommonSetting() != null) {
                        RCSAppContext.getInstance().getSettingManager().getCommonSetting().setLogOffErrorMsg("");
                        RCSAppContext.getInstance().getSettingManager().getCommonSetting().setIsShowLogOffErrorMsg(false);

                        RCSAppContext.getInstance().getSettingManager().getCommonSetting().setIsShowForceUpgradeErrorMsg(false);
                        RCSAppContext.getInstance().getSettingManager().getCommonSetting().setForceUpgradeDownloadUrl("");
                        RCSAppContext.getInstance().getSettingManager().getCommonSetting().setForceUpgradeErrorMsg("");
                    }
                }

                return null;
            }
        };
        task.execute();

        if (RCSAppContext.getInstance().getGroupManager() != null) {
            RCSAppContext.getInstance().getGroupManager().clean();
        }

        if (RCSAppContext.getInstance().getOrganizeManager() != null) {
            RCSAppContext.getInstance().getOrganizeManager().clean();
        }

        if (RCSAppContext.getInstance().getTagManager() != null) {
            RCSAppContext.getInstance().getTagManager().clean();
        }

    }


    /**
     * Performs the same teardown as logoff, except that it never calls RCSAppContext.logoff() and
     * resets the settings synchronously on the calling thread instead of through an AsyncTask.
     */
    public void kickoff(final Context context) {
        if (context == null) {
            Trace.T("参数错误");
            return;
        }

        Trace.T();

        if (AVControl.inst() != null) {
            AVControl.inst().onSDKLogoff();
        }
        RCSAppContext.getInstance().mAccount = null;
        RCSAppContext.getInstance().setSelfContact(null);
        RCSAppContext.getInstance().loadDataFlag = true;

        com.obvalin.teatalkavsdk.zhaohang.RegApi.inst().setAcpState(com.obvalin.teatalkavsdk.zhaohang.RegApi.AcpState.ACP_EMPTY);

        UserAccountDAO.updateStatus(context.getContentResolver());

        if (RCSAppContext.getInstance().getSessionManagerNoCreate() != null) {

            if (IMControl.inst() != null) {
                final RCSSession ss = IMControl.inst().getCurrentSession();
                if (ss != null) {
                    if (ss.getSessionType() == 0) {
                        if (ss.getContact() != null) {
                            IMControl.inst().removeCurrentSession(ss.getContact().getUserId(), null);
                        }
                    } else if (ss.getSessionType() == 2) {
                        if (ss.getGroup() != null) {
                            IMControl.inst().removeGroupAsCurrentSession(ss.getGroup());
                        }
                    } else if (ss.getSessionType() == 6) {
                        if (ss.getPublicAccount() != null && Publics.inst() != null) {
                            Publics.inst().removePublicAsCurrentSession(ss.getPublicAccount());
                        }
                    }
                }
            }

            RCSAppContext.getInstance().getSessionManager().clear();
        }

        if (RCSAppContext.getInstance().getMessageManagerNoCreate() != null) {
            RCSAppContext.getInstance().getMessageManager().clear();
        }

        if (RCSAppContext.getInstance().getSettingManager() != null) {
            if (RCSAppContext.getInstance().getSettingManager().getUserSetting() != null) {
                RCSAppContext.getInstance().getSettingManager().getUserSetting().setBlockListVersion(0);
            }

            if (RCSAppContext.getInstance().getSettingManager().getCommonSetting() != null) {
                RCSAppContext.getInstance().getSettingManager().getCommonSetting().setLogOffErrorMsg("");
                RCSAppContext.getInstance().getSettingManager().getCommonSetting().setIsShowLogOffErrorMsg(false);

                RCSAppContext.getInstance().getSettingManager().getCommonSetting().setIsShowForceUpgradeErrorMsg(false);
                RCSAppContext.getInstance().getSettingManager().getCommonSetting().setForceUpgradeDownloadUrl("");
                RCSAppContext.getInstance().getSettingManager().getCommonSetting().setForceUpgradeErrorMsg("");
            }
        }

        if (RCSAppContext.getInstance().getGroupManager() != null) {
            RCSAppContext.getInstance().getGroupManager().clean();
        }

        if (RCSAppContext.getInstance().getOrganizeManager() != null) {
            RCSAppContext.getInstance().getOrganizeManager().clean();
        }

        if (RCSAppContext.getInstance().getTagManager() != null) {
            RCSAppContext.getInstance().getTagManager().clean();
        }

    }

    /**
     * Receiver registered at the end of initialization; its filter gains NOTIFY_LOG_OFF and
     * NOTIFY_LOG_OUT, and onReceive only logs the action.
     */
    SDKReceiver mWatcher = new SDKReceiver() {

        @Override
        public void onAddAction(IntentFilter filter) {
            filter.addAction("NOTIFY_LOG_OFF");
            filter.addAction("NOTIFY_LOG_OUT");
        }

        @Override
        public void onReceive(String action, int reason, Bundle data) {

            Trace.T(action);
        }
    };


}
