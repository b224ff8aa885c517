/*
 * Hosts the core side of the binder link. onCreate initializes CoreContext with the application
 * context, and onBind returns CoreContext's mCoreDispatcher. The static sendToMain helpers push
 * notifications to the main side through that same dispatcher. doInitCoreService initializes the
 * SDK core and then CoreContext.
 */
package com.obvalin.teatalkavsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;
import com.obvalin.teatalk.config.Const;
import com.obvalin.teatalkavsdk.SDKApp;

public class CoreService extends Service {

    /**
     * One shared empty Bundle, passed by the overloads that carry no payload.
     */
    private static final Bundle emptyBundle = new Bundle();

    public static void doInitCoreService() {
        Trace.T();
        SDKApp.app().initialize_core_service(CoreContext.getInstance().getContext());
        CoreContext.getInstance().init();
    }

    public static boolean isBinderAlive() {
        return CoreContext.getInstance().mCoreDispatcher != null
                && CoreContext.getInstance().mCoreDispatcher.isBinderAlive();
    }

    /**
     * Drops the notification silently when there is no dispatcher or its binder is dead.
     */
    public static void sendToMain(String action, int type, Bundle bundle) {
        if (CoreContext.getInstance().mCoreDispatcher == null
                || !CoreContext.getInstance().mCoreDispatcher.isBinderAlive()) {
            return;
        }

        Trace.F(action);

        CoreContext.getInstance().mCoreDispatcher.sendToMain(action, type, bundle);
    }

    public static void sendToMain(String action, int type) {
        sendToMain(action, type, emptyBundle);
    }

    public static void sendToMain(String action, boolean result) {
        // The boolean is turned into a notification type by Const.NOTIFY_TYPE.getResultType.
        sendToMain(action, Const.NOTIFY_TYPE.getResultType(result), emptyBundle);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return CoreContext.getInstance().mCoreDispatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CoreContext.initialize(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        Trace.T("killProcess");
        super.onDestroy();
        // Killing its own process after destruction takes all in-process state down with the
        // service.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Trace.T("");
        // START_STICKY asks the system to recreate the service after the process is killed.
        return START_STICKY;
    }

}
