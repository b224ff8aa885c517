/*
 * Started service that, on every start command, spawns a thread to check whether CoreContext is
 * initialized. If it is not, the thread starts CoreService by its action within this package. It
 * returns START_STICKY so that the system recreates it after being killed. checkKeepService, which
 * starts Keep2 only on Lollipop or later, is not called from the code here.
 */
package com.obvalin.teatalkavsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.obvalin.enterprise.addin.log.Trace;
import com.obvalin.teatalk.application.CoreContext;

public class KeepExist extends Service {

    protected void checkCoreService() {
        if (CoreContext.getInstance() != null && CoreContext.getInstance().isInited()) {
            return;
        }
        Trace.T("");
        try {
            String PKG_NAME = getPackageName();
            Intent service = new Intent();
            service.setAction("com.obvalin.teatalkavsdk.service.CoreService");
            service.setPackage(PKG_NAME);
            startService(service);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected void checkKeepService() {
        // JobScheduler, which Keep2 extends, is available only from Lollipop on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        Trace.T("");
        try {
            String PKG_NAME = getPackageName();
            Intent service = new Intent();
            service.setAction("com.obvalin.teatalkavsdk.service.Keep2");
            service.setPackage(PKG_NAME);
            startService(service);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Trace.T("");
        // The check runs on a new thread, off the main thread that delivers onStartCommand.
        new Thread(){
            @Override
            public void run() {
                checkCoreService();
            }
        }.start();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }
}
