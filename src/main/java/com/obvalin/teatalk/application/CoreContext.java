/*
 * Holds process-wide core state as a single instance created by initialize: the module registry,
 * database providers, settings, network client, task queue and notification managers. init runs on
 * the caller's thread: it discovers module services in the app's own package, registers providers,
 * and posts a runnable that loads resources and the active user on the work handler. getProver
 * blocks callers until init marks providers ready. initActiveUser brings up per-user storage,
 * notification centers, logon and the persisted task queue, and logout tears these down. A polling
 * thread reports foreground and background changes of the client process to the dispatcher.
 */
package com.obvalin.teatalk.application;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dalnetix.cinclient.CinClient;
import com.obvalin.enterprise.addin.db.DBMemProvider;
import com.obvalin.enterprise.addin.db.EnterprizeAddrbookDAO;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.core.SysContactObserver;
import com.obvalin.teatalk.core.worker.LogonWorker;
import com.obvalin.teatalk.database.dao.TaskQueueDAO;
import com.obvalin.teatalk.database.dao.UserAccountDAO;
import com.obvalin.teatalk.manager.DelayMessageManager;
import com.obvalin.teatalk.manager.InternationalManager;
import com.obvalin.teatalk.manager.NewsAlertManager;
import com.obvalin.teatalk.manager.SDKNotificationContext;
import com.obvalin.teatalk.manager.SDKResourceMessage;
import com.obvalin.teatalk.manager.SDKResourceSocial;
import com.obvalin.teatalk.manager.SettingManager;
import com.obvalin.teatalk.manager.social.SocialContactNotificationManager;
import com.obvalin.teatalk.manager.social.SocialContentNotificationManager;
import com.obvalin.teatalk.model.NetworkState;
import com.obvalin.teatalk.model.UserAccount;
import com.obvalin.teatalk.module.CoreModule;
import com.obvalin.teatalk.receiver.FinAlarmReceiver;
import com.obvalin.teatalk.receiver.NetWorkChangeReceiver;
import com.obvalin.teatalk.settings.CommonSetting;
import com.obvalin.teatalk.task.Task;
import com.obvalin.teatalk.task.TaskQueue;
import com.obvalin.teatalkavsdk.ISDKMessageNotificationCenter;
import com.obvalin.teatalkavsdk.ISDKSocialContentNotificationCenter;
import com.obvalin.teatalkavsdk.ISDKSocialFriendsNotificationCenter;
import com.obvalin.teatalkavsdk.NetLocker;
import com.obvalin.teatalkavsdk.SDKProfile;
import com.obvalin.teatalkavsdk.contacts.PhoneBookRunner;
import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.BaseProvider;
import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBProvider;
import com.obvalin.teatalkavsdk.guagua.database.provider.sqlcipher.DBUserProvider;
import com.obvalin.teatalkavsdk.service.CoreDispatcher;

import app.base.BaseComponent;
import com.galvenex.xyzw.utils.AppLogger;
import lib.core.app.util.process.ProcessUtils;
import base.common.lib.util.resource.ResourceInitializer;
import base.common.lib.util.resource.DbFileLoader;

import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CoreContext 初始化时模块注册、dispatcher和cinclient存放的地方，以及自己的worker
 */
public class CoreContext extends BaseComponent
{

    private static final String TAG = "CoreContext";

    /**
     * Set by initialize; getInstance returns null until then, including while the first
     * constructor runs, since the field is assigned only after the constructor returns.
     */
    private static CoreContext instance;

    public static CoreContext getInstance()
    {
        return instance;
    }

    public static void initialize(Context ctx)
    {
        // Later calls keep the first instance and ignore their context.
        if (instance == null)
            instance = new CoreContext(ctx);
    }

    /* == INSTANCE FIELD ================================================== */
    public UserAccount mActiveUser = null;

    public PhoneBookRunner mPhoneBookRunner = null;

    public LogonWorker mLogonWorker = null;

    // core的统一处理调度器
    public CoreDispatcher mCoreDispatcher = new CoreDispatcher();

    public SysContactObserver mSysContactObserver = null;

    // connection
    public CinClient mCinClient;

    // 推送对象
    public ISDKMessageNotificationCenter mNewsAlertManager = null;

    // 推送对象
    public ISDKSocialFriendsNotificationCenter mSocialContactNotificationManager = null;

    // 推送对象
    public ISDKSocialContentNotificationCenter mSocialContentNotificationManager = null;

    // 推送相关的共享数据
    private SDKNotificationContext mNotificationContext = new SDKNotificationContext();

    // 资源回调
    public SDKResourceSocial mResouceSocial = null;

    public SDKResourceMessage mResouceMessage = null;

    public DelayMessageManager mDelayMessageManager = new DelayMessageManager();

    /**
     * Keyed by each module's getName; filled by initModules and walked by logout.
     */
    private Map<String, CoreModule> moduleMap = new HashMap<String, CoreModule>();

    /**
     * Maps a provider name to its provider; filled by initProviders and read through getProver, so
     * reads wait for init.
     */
    private Map<String, BaseProvider> mProviders = new HashMap<String, BaseProvider>();

    /**
     * Becomes true at the end of init; getProver waits on this object's monitor until then.
     */
    private boolean mProvidersInited = false;

    public TaskQueue mTaskQueue = null;

    /**
     * In-memory enterprise database, created at most once by initMemDB.
     */
    private DBMemProvider mMemDB;

    /**
     * While false, initProviders registers both the common and the user database providers.
     */
    private boolean isJiaMi = false;

    private SettingManager mSettingManager = null;

    /**
     * Instantiates a class by name through its no-argument constructor; each of the three caught
     * reflection failures is printed and yields null, which initModules skips.
     */
    private Object createModule(String moduleName)
    {
        try
        {
            Class<?> clazz = Class.forName(moduleName);
            return clazz.newInstance();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private void initMemDB()
    {
        // Runs only when the enterprise profile is enabled, and only once, because a second call
        // finds mMemDB already set.
        if (!SDKProfile.inst().isEnterpriseEnabled())
            return;
        if (mMemDB != null)
            return;
        Trace.T();

        mMemDB = new DBMemProvider();
        DBMemProvider.initDBUserHelper();
    }

    private void initModules(Context context)
    {
        // Clearing first means a repeated call starts from an empty registry.
        moduleMap.clear();

        final String packageName = context.getPackageName();
        final PackageManager packagemanager = context.getPackageManager();

        // Asks the package manager for services that handle the action "cake.core.module";
        // services from other packages are skipped below.
        final List<ResolveInfo> plugins = packagemanager.queryIntentServices(new Intent(
                "cake.core.module"), 0);

        if (plugins != null)
        {
            for (ResolveInfo res : plugins)
            {
                if (!packageName.equals(res.serviceInfo.packageName))
                    continue;

                CoreModule cf = (CoreModule) createModule(res.serviceInfo.name);
                if (cf != null)
                {
                    Trace.T("Core Module Name:" + cf.getName(context));
                    // A module whose name matches an earlier one replaces it in the map, although
                    // both have had init called.
                    moduleMap.put(cf.getName(context), cf);
                    cf.init(context);
                }
            }
        }

    }

    private void initProviders()
    {
        Trace.T();
        // The common provider creates its database here; the user provider is only registered, and
        // initActiveUser gives it its per-user helper later.
        if (!isJiaMi)
        {
            // 初始化DB
            DBProvider pro = new DBProvider();
            pro.createDB(getContext());
            mProviders.put("com.obvalin.teatalkavsdk.guagua.common", pro);
            DBUserProvider user = new DBUserProvider();
            mProviders.put("com.obvalin.teatalkavsdk.guagua.user", user);
        }
        initMemDB();

    }

    /**
     * Posted by init to the work handler, so locale, directories, resources and the active user
     * are set up off the caller's thread and in this order.
     */
    private Runnable initRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            Trace.T("CoreContext init");
            // The language index from the common settings sets the app locale before anything else
            // loads.
            InternationalManager.getInstance().setAppLocale(context.getResources(), getSettingManager().getCommonSetting().getLanguageIndex());
            DirectoryBuilder.createDir();
            initResource();
            initActiveUser();
            Trace.T("CoreContext init finish");
        }
    };

    private void initResource()
    {
        try
        {
            // Loads the bundled py.db asset, then runs the resource initializer; any failure,
            // including a missing asset, is swallowed, so the runnable still goes on to
            // initActiveUser.
            InputStream inptu = context.getAssets().open("py.db");
            DbFileLoader.load(inptu);
            ResourceInitializer.init(context);
        }
        catch (Exception e)
        {
        }
    }

    public CoreContext(Context ctx)
    {
        super(ctx);
    }

    /**
     * 设置当前User信息；初始化各种属性
     * 
     */
    public UserAccount initActiveUser()
    {
        // Locking on this makes the runnable wait while init holds the same monitor, so getProver
        // below finds providers ready.
        synchronized (this)
        {
            Trace.T();
            // Reads the active account through the content resolver; null takes the no-user branch
            // and skips every per-user step.
            mActiveUser = UserAccountDAO.getActiveUser(getContext().getContentResolver());

            if (mActiveUser != null)
            {
                Trace.T("active user exist");
                ((DBUserProvider) getProver("com.obvalin.teatalkavsdk.guagua.user")).initDBUserHelper(context,
                        mActiveUser.userId);
                getSettingManager().initUser(getContext());

                try
                {
                    // If building the message resource throws, the exception is printed and
                    // mResouceMessage keeps its previous value.
                    mResouceMessage = new SDKResourceMessage();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Saved notification centers are restored before the defaults below, and the
                // defaults are created only for types still null, so a saved class takes priority
                // over the built-in manager.
                restoreNotificationCenter();
                Trace.T("1");
                // 横切面管理器
                if (mNewsAlertManager == null)
                    mNewsAlertManager = new NewsAlertManager();
                Trace.T("2");
                // Unlike the notification managers, the social resource is replaced on every call.
                mResouceSocial = new SDKResourceSocial();
                // 朋友圈管理器
                if (mSocialContactNotificationManager == null)
                    mSocialContactNotificationManager = new SocialContactNotificationManager();
                if (mSocialContentNotificationManager == null)
                    mSocialContentNotificationManager = new SocialContentNotificationManager();
                Trace.T("3");

                mLogonWorker = LogonWorker.getInstance();
                mLogonWorker.logon();
                // 初始化TaskQueue
                initTaskQueue();
                try
                {
                    // Contact watching is set up only when the profile enables contacts; it relies
                    // on mPhoneBookRunner, which init creates, and any exception here is printed
                    // without stopping the remaining setup.
                    if (SDKProfile.inst().isContactsEnabled())
                    {
                        mSysContactObserver = new SysContactObserver(null);
                        mSysContactObserver.register();
                        mPhoneBookRunner.onSysContactChange();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                mDelayMessageManager.init();
            }
            else
            {
                Trace.T("active user not exist");
                AppLogger.log(TAG, "CoreContext >> initActiveUser >> null");
            }
            AppLogger.log(TAG, "CoreContext >> initActiveUser >> INIT CORE end" + (mActiveUser == null ? " no active user" : mActiveUser.toString()));
            // Returns the loaded account, or null when none is active.
            return mActiveUser;
        }
    }

    public DBMemProvider getMemDB()
    {
        return mMemDB;
    }

    public Map<String, CoreModule> getModuleMap()
    {
        return moduleMap;
    }

    public synchronized BaseProvider getProver(String provider)
    {
        try
        {
            // Loops rather than waiting once, so a wakeup that arrives before the flag is set
            // waits again; an interrupted wait is printed and the lookup runs at once.
            while (!mProvidersInited)
            {
                wait();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // A name that initProviders did not register gives null.
        return mProviders.get(provider);
    }

    public SettingManager getSettingManager()
    {
        // Created lazily, so callers that run before init still get a manager; init later replaces
        // it with a new one.
        if (mSettingManager == null)
            mSettingManager = new SettingManager(context);
        return mSettingManager;
    }

    /**
     * Holding the monitor for the whole method keeps getProver and initActiveUser blocked until
     * the providers exist and the flag is set.
     */
    @Override
    public synchronized void init()
    {
        Trace.T("INIT CORE");
        // 初始化各种模块
        initModules(context);
        initProviders();
        mSettingManager = new SettingManager(context);
        mPhoneBookRunner = new PhoneBookRunner();
        // 线程方式启动联系人管理器
        mPhoneBookRunner.runLooper();
        // Only queued here; the runnable's initActiveUser cannot enter its synchronized block
        // until this method returns.
        workHandler.post(initRunnable);
        Trace.T("INIT CORE FINISHED");
        // The flag is set and waiters are woken only after modules, providers and settings are in
        // place.
        mProvidersInited = true;
        notifyAll();
        
        // The connectivity receiver is registered on the application context rather than on the
        // component's own context.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        NetWorkChangeReceiver receiver = new NetWorkChangeReceiver();
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    private void initTaskQueue()
    {
        // The queue starts paused when there is no network connection; persisted tasks are then
        // added back in the order the DAO returns them.
        mTaskQueue = new TaskQueue(getBroadcast());
        mTaskQueue.setPause(!netWorkState.isNetworkConnected());
        mTaskQueue.start();

        List<Task> tasks = TaskQueueDAO.queryAll(getInstance().getContext().getContentResolver());
        Task task = null;
        int size = tasks.size();
        for (int j = 0; j < size; j++)
        {
            task = tasks.get(j);
            AppLogger.log("InitTask", "i = " + j + "   " + task.taskId);
            mTaskQueue.addTask(task, false);
        }

    }
    
    /**
     * Static, so every caller shares one network state; logout resets it.
     */
    public static NetworkState netWorkState = new NetworkState();

    /**
     * Reports the same flag getProver waits on.
     */
    public boolean isInited()
    {
        return mProvidersInited;
    }

    public void initCinClient(CinClient cinClient)
    {
        // The previous client is disconnected before it is replaced, then the dispatcher's workers
        // are rebuilt for the new client.
        if (mCinClient != null)
            mCinClient.disconnect(false);
        mCinClient = cinClient;
        mCoreDispatcher.initWorkers();
    }

    /**
     * 退出登录时清空数据
     */
    public synchronized void logout()
    {
        // Teardown order: modules are told first, then contacts and the address book; the task
        // queue is paused and cleared; observers, notifications, delayed messages and the alarm
        // are cleared; only then are the client connection and active user dropped.
        Trace.T();

        Collection<CoreModule> list = moduleMap.values();
        for (CoreModule module : list)
        {
            module.onLogout(context);
        }

        if (mPhoneBookRunner != null)
            mPhoneBookRunner.onLogoff();

        EnterprizeAddrbookDAO.onLogoff();

        // 清除缓存
        if (CoreContext.getInstance().mTaskQueue != null)
        {
            // The queue is paused and cleared here, and destroyed further down after the client is
            // disconnected.
            CoreContext.getInstance().mTaskQueue.setPause(true);
            CoreContext.getInstance().mTaskQueue.clear();
        }
        if (SDKProfile.inst().isContactsEnabled())
        {
            if (CoreContext.getInstance().mSysContactObserver != null)
                CoreContext.getInstance().mSysContactObserver.stopAll();
        }
        // 横切面管理器
        if (CoreContext.getInstance().mNewsAlertManager != null)
            CoreContext.getInstance().mNewsAlertManager.clearNotification();
        if (CoreContext.getInstance().mSocialContactNotificationManager != null)
            CoreContext.getInstance().mSocialContactNotificationManager.clearNotification();
        if (CoreContext.getInstance().mSocialContentNotificationManager != null)
            CoreContext.getInstance().mSocialContentNotificationManager.clearNotification();

        if (CoreContext.getInstance().mDelayMessageManager != null)
            CoreContext.getInstance().mDelayMessageManager.clean();

        FinAlarmReceiver.cancelAlarm(getContext());

        // Nulling the client after disconnecting means a later initCinClient finds nothing to
        // disconnect.
        if (mCinClient != null)
        {
            mCinClient.disconnect(false);
            mCinClient = null;
        }
        if (mActiveUser != null)
        {
            AppLogger.log("CoreContext", "CoreContext >> logout >> getActiveUser " + mActiveUser);
            mActiveUser = null;
        }

        if (mTaskQueue != null)
            mTaskQueue.destory();
        if (netWorkState != null)
            netWorkState.setNetworkState((byte) 0);

        NetLocker.INSTANCE.unlock(getContext());
    }

    /**
     * Instantiates notificationCenter by name and installs it for type 1 (messages), 2 (social
     * friends) or 3 (social content); the object must implement that type's interface. The old
     * manager's notifications are cleared, the new one gets the shared notification context, and
     * the name is saved for restoreNotificationCenter. A wrong interface, any other type or any
     * exception returns false and keeps the current manager; type 4, for example, creates an
     * instance, matches no branch and returns false.
     */
    public boolean setNotificationCenter(String notificationCenter, int type)
    {
        try
        {
            Class<?> clazz = Class.forName(notificationCenter);
            Object obj = clazz.newInstance();
            if (type == 1)
            {
                if (!(obj instanceof ISDKMessageNotificationCenter))
                {
                    Trace.T("消息推送对象  类型错误");
                    return false;
                }
                if (mNewsAlertManager != null)
                    mNewsAlertManager.clearNotification();
                Trace.T("消息推送对象设置");
                mNewsAlertManager = (ISDKMessageNotificationCenter) obj;
                mNewsAlertManager.setContext(mNotificationContext);
                saveNotificationCenter(notificationCenter, type);

                return true;
            }

            if (type == 2)
            {
                if (!(obj instanceof ISDKSocialFriendsNotificationCenter))
                {
                    Trace.T("朋友圈好友推送对象  类型错误");
                    return false;
                }
                if (mSocialContactNotificationManager != null)
                    mSocialContactNotificationManager.clearNotification();
                Trace.T("朋友圈好友推送对象设置");
                mSocialContactNotificationManager = (ISDKSocialFriendsNotificationCenter) obj;
                mSocialContactNotificationManager.setContext(mNotificationContext);
                saveNotificationCenter(notificationCenter, type);

                return true;
            }

            if (type == 3)
            {
                if (!(obj instanceof ISDKSocialContentNotificationCenter))
                {
                    Trace.T("朋友圈内容推送对象  类型错误");
                    return false;
                }
                if (mSocialContentNotificationManager != null)
                    mSocialContentNotificationManager.clearNotification();
                Trace.T("朋友圈内容推送对象设置");
                mSocialContentNotificationManager = (ISDKSocialContentNotificationCenter) obj;
                mSocialContentNotificationManager.setContext(mNotificationContext);
                saveNotificationCenter(notificationCenter, type);

                return true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        Trace.T("异常");
        return false;
    }

    /**
     * Reinstalls the saved class name for each of the three types; an empty saved name skips that
     * type and keeps whatever manager is set.
     */
    private void restoreNotificationCenter()
    {
        Trace.T();
        final CommonSetting cs = getSettingManager().getCommonSetting();
        String notificationCenter = cs.getNotificationCenter(1);
        String notificationSocialFriendsCenter = cs.getNotificationCenter(2);
        String notificationSocialContentCenter = cs.getNotificationCenter(3);

        if (notificationCenter.length() > 0)
            setNotificationCenter(notificationCenter, 1);
        if (notificationSocialFriendsCenter.length() > 0)
            setNotificationCenter(notificationSocialFriendsCenter, 2);
        if (notificationSocialContentCenter.length() > 0)
            setNotificationCenter(notificationSocialContentCenter, 3);

    }

    private void saveNotificationCenter(String notificationCenter, int type)
    {
        Trace.T(notificationCenter + " " + type);
        final CommonSetting cs = getSettingManager().getCommonSetting();
        cs.saveNotificationCenter(notificationCenter, type);
    }

    public void clearBuriedPoint()
    {

    }

    public void startBuriedPoint()
    {

    }

    /**
     * Replaces the manager that getSettingManager returns; a later init overwrites it.
     */
    public void setSettingManager(SettingManager mSettingManager)
    {
        this.mSettingManager = mSettingManager;
    }

    /**
     * Polls the client process once a second and tells the dispatcher when it moves between
     * foreground and background; the loop ends when the client is no longer found, and start can
     * run it again.
     */
    private Thread mCheckClientAppStatus = new Thread()
    {
        private final int Background = 1;
        private final int Front = 2;
        private final int NotExist = 0;

        // When this is evaluated during the first construction, getInstance is still null, so the
        // state starts as NotExist and the first Background or Front seen counts as a change.
        private int mState = DetectClientAppState();
        // Cleared by run when the client disappears, and set again by start.
        public boolean mRun = true;
        // The thread that runs the loop: this one, or a new one once polling has ended, since a
        // thread can be started only once.
        private Thread mRunner = this;

        // Returns NotExist when the singleton, its context, its dispatcher or the client process
        // name is missing; otherwise ProcessUtils decides between Background and Front.
        private int DetectClientAppState()
        {
            if (getInstance() == null)
                return NotExist;

            Context c = getInstance().getContext();

            if (c == null)
                return NotExist;

            if (getInstance().mCoreDispatcher == null)
                return NotExist;

            String packageName = getInstance().mCoreDispatcher.getClientProcessName();

            if (packageName == null || packageName.isEmpty())
                return NotExist;

            // 如果主程进程在后台
            if (!ProcessUtils.isForeground(c, packageName))
                return Background;

            return Front;
        }

        private void notifyClientAppStateChange(boolean forground)
        {
            if (getInstance() == null)
                return;

            if (getInstance().mCoreDispatcher == null)
                return;

            Trace.T();
            getInstance().mCoreDispatcher.onClientAppStateChange(forground);
        }

        @Override
        public void run()
        {
            Trace.T("mCheckClientAppStatus");

            // Only state changes are reported: after the initial NotExist, polls of Front, Front,
            // Background send true and then false.
            while (mRun)
            {
                try
                {
                    // An interrupted sleep is ignored, so that poll simply runs early.
                    sleep(1000);
                }
                catch (Exception e)
                {
                }

                int newState = DetectClientAppState();

                if (newState == mState)
                    continue;

                mState = newState;

                switch (newState)
                {
                    case Background:
                        Trace.T("mCheckClientAppStatus background");
                        notifyClientAppStateChange(false);
                        break;
                    case Front:
                        Trace.T("mCheckClientAppStatus front");
                        notifyClientAppStateChange(true);
                        break;
                    // A vanished client is reported as background, then the loop stops with mState
                    // left at NotExist.
                    case NotExist:
                        notifyClientAppStateChange(false);
                        mRun = false;
                        break;
                }
            }

            Trace.T("mCheckClientAppStatus not exist");
        };

        @Override
        public void start()
        {
            // Setting mRun first lets a loop that is still alive keep polling.
            mRun = true;

            if (mRunner.isAlive())
            {
                Trace.T("mCheckClientAppStatus cancel");
                return;
            }

            Trace.T("mCheckClientAppStatus");
            // The first call starts this thread itself; later calls wrap this object in a new
            // Thread, whose run calls this run method.
            if (getState() == State.NEW)
                super.start();
            else
                (mRunner = new Thread(this)).start();
        };
    };

    /**
     * Public entry point for the app-state poller; repeated calls return at once while a poll loop
     * is alive.
     */
    public void startListenAppState()
    {
        Trace.T();
        mCheckClientAppStatus.start();
    }

}
