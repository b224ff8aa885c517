// Stand-in for mPaaS's client monitor: one instance per application.
package com.alipay.mobile.monitor.api;

import android.content.Context;

public class ClientMonitor {
    private static ClientMonitor instance;
    private final Context context;

    private ClientMonitor(Context context) {
        this.context = context;
    }

    public static synchronized ClientMonitor createInstance(Context context) {
        if (instance == null) instance = new ClientMonitor(context.getApplicationContext());
        return instance;
    }
}
