// Stand-in for the mPaaS framework's MicroApplicationContext: a service registry keyed by interface name.
package com.alipay.mobile.framework;

import android.app.Application;

import java.util.concurrent.ConcurrentHashMap;

public class MicroApplicationContext {
    private final ConcurrentHashMap<String, Object> services = new ConcurrentHashMap<>();
    private Application application;

    void attach(Application application) {
        this.application = application;
    }

    public Application getApplicationContext() {
        return application;
    }

    public void registerService(String interfaceName, Object service) {
        services.put(interfaceName, service);
    }

    @SuppressWarnings("unchecked")
    public <T> T findServiceByInterface(String interfaceName) {
        return (T) services.get(interfaceName);
    }
}
