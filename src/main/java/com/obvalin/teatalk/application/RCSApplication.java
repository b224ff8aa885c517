/*
 * Android Application that sets up per-process singletons and tracks open activities by class
 * name. onCreate reads the running process name: the main process builds RCSAppContext and calls
 * init on it, while the core process installs a CinClient tracer and builds CoreContext without
 * init. initialize_by_sdk and initialize_by_service repeat those two paths for a host Application
 * passed in from outside. The static mApplication and context are overwritten by whichever of
 * these runs last.
 */
package com.obvalin.teatalk.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.dalnetix.cinclient.CinClient;
import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.common.CrashReporter;
import com.obvalin.teatalk.config.Const;
import com.obvalin.teatalk.config.DirectoryBuilder;
import com.obvalin.teatalk.core.CinClientTracer;
import com.obvalin.teatalk.database.dao.BuriedPointDAO;
import com.obvalin.teatalk.utils.PushUtils;
import com.obvalin.teatalkavsdk.SDKProfile;

import app.base.BaseComponent;
import com.galvenex.xyzw.utils.AppLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RCSApplication extends Application {
    public static final String CHANNELID = "30001";
    private static final String TAG = RCSApplication.class.getSimpleName();
    private static Application mApplication;
    /**
     * Holds RCSAppContext or CoreContext depending on the path taken; the crash-browser and
     * other-process branches of onCreate leave it unassigned.
     */
    public static BaseComponent context;
    /**
     * Keyed by activity simple class name, so at most one activity per class is tracked; null
     * until onCreate or an initialize method runs, and each of those starts a new empty map.
     */
    private Map<String, Activity> mCacheActivities;
    private Context m_external_app;

    public static Application getInstance() {
        return mApplication;
    }

    public void addActivity(Activity activity) {
        if (mCacheActivities != null) {
            String className = activity.getClass().getSimpleName();
            // Removing first moves a re-added class to the end of the insertion order, since put
            // on an existing key keeps its old position; e.g. entries A, B then adding A again
            // gives B, A.
            if (mCacheActivities.containsKey(className)) {
                mCacheActivities.remove(className);
            }
            mCacheActivities.put(className, activity);
        }
    }

    public void finishAllActivity() {
        if (mCacheActivities != null && !mCacheActivities.isEmpty()) {
            // Values are copied out first because the loop below removes map entries, which would
            // break iteration over the live entry set.
            List<Activity> list = new ArrayList<>();
            for (Map.Entry<String, Activity> entry: mCacheActivities.entrySet()) {
                list.add(entry.getValue());
            }

            for (Activity activity: list) {
                mCacheActivities.remove(activity.getClass().getSimpleName());
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * 获取当前进程的name
     */
    public String getCurProcessName() {
        // Matches this process's pid against the running app processes; returns null when none
        // matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager =
                (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess: mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Main-process setup as in onCreate, but owned by the host Application, which also becomes
     * what getInstance returns.
     */
    public void initialize_by_sdk(Application externalApp) {
        Trace.T();
        CrashReporter.attachCurrentThreadUncatchExceptionHandler(DirectoryBuilder.RCS_ROOT + ".crash", "4.2.0");
        this.m_external_app = externalApp;
        mApplication = (Application) m_external_app;
        mCacheActivities = new LinkedHashMap<String, Activity>();
        RCSAppContext.initialize(m_external_app);
        context = RCSAppContext.getInstance();
        context.init();
    }

    /**
     * Core-process setup for a host Application; calls no init, and starts Huawei push only when
     * the SDK profile enables it.
     */
    public void initialize_by_service(Application externalApp) {
        Trace.T();
        CrashReporter.attachCurrentThreadUncatchExceptionHandler(DirectoryBuilder.RCS_ROOT + ".crash", "4.2.0");
        this.m_external_app = externalApp;
        mApplication = (Application) m_external_app;
        mCacheActivities = new LinkedHashMap<String, Activity>();
        CinClient.setTracer(new CinClientTracer());
        CoreContext.initialize(m_external_app);
        context = CoreContext.getInstance();
        if (SDKProfile.inst().isHuaweiPushEnable()) {
        	PushUtils.initPush(CoreContext.getInstance().getContext());
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        long mcurrenttime = System.currentTimeMillis();
        mApplication = this;
        mCacheActivities = new LinkedHashMap<String, Activity>();
        // 初始化RCS总入口
        String processname = getCurProcessName();
        AppLogger.log("RCSApplication", "init RCSApplication getProcessName delay:"
                + (System.currentTimeMillis() - mcurrenttime) + this.toString());
        AppLogger.log(TAG, processname);
        CrashReporter.attachCurrentThreadUncatchExceptionHandler(DirectoryBuilder.RCS_ROOT + ".crash", "4.2.0");
        // Only PROCESS_MAIN and PROCESS_CORE get a context; the crash browser and other processes
        // just log a trace.
        if (processname.equals(Const.ProcessName.PROCESS_MAIN)) {
            Trace.T("PROCESS_MAIN");
            RCSAppContext.initialize(this);
            context = RCSAppContext.getInstance();
            context.init();
        } else if (processname.equals(Const.ProcessName.PROCESS_CORE)) {
            Trace.T("PROCESS_CORE");
            CinClient.setTracer(new CinClientTracer());
            CoreContext.initialize(this);
            context = CoreContext.getInstance();
        } else if (processname.equals("com.obvalin.teatalk:CrashBroswer")) {
            Trace.T("PROCESS_CRASH");
        } else {
            // other process
            Trace.T("Other process, you need do something at here");
        }
        // Runs in every process after the branch, recording a fixed buried-point entry through the
        // content resolver.
        BuriedPointDAO.updateBuriedPoint(getContentResolver(), null, 100L, 100L, 1000L,
                1001001000L, 0, 1L, 0L, "");
        AppLogger.log("RCSApplication", "init RCSApplication all delay:"
                + (System.currentTimeMillis() - mcurrenttime));
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        String processname = getCurProcessName();

        processname.equals(Const.ProcessName.PROCESS_MAIN);
    }

    @Override
    @SuppressLint("NewApi")
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Removes by class name, so any instance of a class drops whichever instance of that class is
     * tracked.
     */
    public void removeActivity(Activity activity) {
        if (mCacheActivities != null) {
            String className = activity.getClass().getSimpleName();
            if (mCacheActivities.containsKey(className)) {
                mCacheActivities.remove(className);
            }
        }
    }
}
