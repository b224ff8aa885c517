// Stand-in for mPaaS MPFramework: the application context and the framework's external services.
package com.mpaas.framework.adapter.api;

import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class MPFramework {
    public static Context getApplicationContext() {
        return LauncherApplicationAgent.getInstance().getApplicationContext();
    }

    public static <T> T getExternalService(String interfaceName) {
        return LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(interfaceName);
    }
}
