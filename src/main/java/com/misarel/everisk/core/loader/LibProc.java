package com.misarel.everisk.core.loader;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.misarel.everisk.core.agent.Conf;
import com.misarel.everisk.core.exception.ExceptionHandler;
import com.misarel.everisk.core.loaderUtils.BdManger;
import com.misarel.everisk.core.loaderUtils.LogKey;
import com.misarel.everisk.core.loaderUtils.LogS;
import com.misarel.everisk.core.loaderUtils.Utils;
import com.misarel.everisk.core.loaderUtils.reflect.Reflect;

/**
 * LibProc
 */
public class LibProc extends LogS {
    public Context userContext = null;
    private static final String LOADER_RISKD_FLAG   = "/data/local/tmp/riskd";
    private static final String LOADER_RISKV_FLAG   = "data/local/tmp/riskv";
    private static final String LOADER_UPDATE_FLAG  = "data/local/tmp/riskd_notupdate";

    private volatile static int counter = 0;
    private static String callerName = null;
    private static LibProc myInstance = null;

    private LibProc(Context context) {
        super();
        userContext = context.getApplicationContext();
    }

    /**
     * Returns "" when no running process has this pid or the lookup throws. isMainProccess then
     * treats the caller as the main process, because "" has no ':'.
     */
    public static synchronized String getProcessName(Context context) {
        String processName = "";
        try {

            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            for (ActivityManager.RunningAppProcessInfo appProcess : am
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                    break;
                }
            }
            d("processName: " + processName);
        } catch (Exception e) {
            e(e);
        }

        return processName;
    }

    /**
     * Every call from the main process is counted and logged. Only the first call that gets past
     * the instance check loads the native library and starts the worker thread. Later calls return
     * true at once, and non-main processes return false.
     */
    public synchronized static boolean init(Context c) {
        try {
            if (isMainProccess(c)) {
                d("init Everisk:true");
                counter++;

                w("RiskStubAPI.init called counter:[" + counter + "].");

                callerName = Utils.getSdkCallerName();

                w("RiskStubAPI.init called caller:[" + callerName
                        + "].");

                if (myInstance != null) {
                    return true;
                }

                if (c != null && (c instanceof Context)) {
                    // The exception watcher is set up before the worker thread starts.
                    ExceptionHandler.getInstance().Init();
                    myInstance = new LibProc(c);
                    // These two calls run only on API level 28 and above.
                    if (Build.VERSION.SDK_INT >= 28) {
                        Reflect.passAllApis(c);
                        Utils.closeAndroidPDialog();
                    }
                    loadLibrary();
                    // Plugin updates stay enabled unless the "riskd_notupdate" risk state is set.
                    PluginManager.myInstance().pluginUpdate = !BdManger.getRiskState("riskd_notupdate");
                    // setLibProc must come before start, otherwise CheckEnv in the worker sees no
                    // LibProc.
                    new ProcessThread().setLibProc(myInstance).start();
                    key(LogKey.LoaderInitSuccess);
                    return true;
                } else {
                    key(LogKey.LoaderInitFailedAsCtxError);
                }

            }
        } catch (Exception e) {
            e(e);
        }
        return false;
    }

    /**
     * On Android a secondary process is named "package:suffix", so only a name without ':' counts
     * as the main process.
     */
    public static boolean isMainProccess(Context c) {
        boolean isMain = false;
        String processName = getProcessName(c);
        if (!processName.contains(":")) {
            isMain = true;
            d("isMainProccess: true");
        } else {
            d("isMainProccess: false");
        }
        return isMain;
    }

    private static void loadLibrary(){
        try {
            // The library name carries Conf.getMultiSdkID() as a suffix.
            System.loadLibrary("LoaderRiskStub" + Conf.getMultiSdkID());
        } catch (Exception e) {
            e(e);
        }
    }

    /**
     * Returns null before a successful init and only logs a warning.
     */
    public static LibProc myInstance() {
        synchronized (LibProc.class) {
            if (myInstance == null) {
                w("EveriskLog-Loader", "invoke instance method before initialization.");
            }

            return myInstance;
        }
    }

    public String getCallerName() {
        return callerName;
    }
}
