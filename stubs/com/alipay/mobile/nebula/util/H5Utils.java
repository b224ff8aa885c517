// Stand-in for Nebula's H5Utils: the container's provider registry (interface name -> the app's implementation).
package com.alipay.mobile.nebula.util;

import java.util.concurrent.ConcurrentHashMap;

public class H5Utils {
    private static final ConcurrentHashMap<String, Object> PROVIDERS = new ConcurrentHashMap<>();

    public static void setProvider(String name, Object provider) {
        if (name == null) return;
        if (provider == null) PROVIDERS.remove(name);
        else PROVIDERS.put(name, provider);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getProvider(String name) {
        return name == null ? null : (T) PROVIDERS.get(name);
    }
}
