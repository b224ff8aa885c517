// Stand-in for the mPaaS QuinoxlessFramework: setup binds the application, init starts the services
// (H5 container, RPC, scan, share, task scheduling) and then runs the app's onPostInit.
package com.alipay.mobile.framework.quinoxless;

import android.app.Application;

import com.alipay.android.phone.scancode.export.ScanService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.framework.service.ShareService;
import com.alipay.mobile.framework.service.common.RpcService;
import com.alipay.mobile.framework.service.common.TaskScheduleService;
import com.alipay.mobile.h5container.service.H5Service;

public class QuinoxlessFramework {
    private static Application application;
    private static IInitCallback initCallback;

    public static void setup(Application app, IInitCallback callback) {
        application = app;
        initCallback = callback;
        LauncherApplicationAgent.getInstance().attach(app);
    }

    public static void init() {
        if (application == null) throw new IllegalStateException("QuinoxlessFramework.setup was not called");
        MicroApplicationContext context = LauncherApplicationAgent.getInstance().getMicroApplicationContext();
        H5Service h5Service = new H5Service(application);
        context.registerService(H5Service.class.getName(), h5Service);
        context.registerService(RpcService.class.getName(), new RpcService());
        context.registerService(ScanService.class.getName(), new ScanService());
        context.registerService(ShareService.class.getName(), new ShareService());
        context.registerService(TaskScheduleService.class.getName(), new TaskScheduleService());
        if (initCallback != null) initCallback.onPostInit();
    }
}
