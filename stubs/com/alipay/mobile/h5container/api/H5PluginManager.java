// Stand-in for the Nebula H5 container's plugin manager: service-level plugins shared by every page.
package com.alipay.mobile.h5container.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class H5PluginManager {
    private final List<H5Plugin> plugins = new CopyOnWriteArrayList<>();
    private final List<H5EventFilter> filters = new CopyOnWriteArrayList<>();

    public boolean register(H5Plugin plugin) {
        if (plugin == null || plugins.contains(plugin)) return false;
        H5EventFilter filter = new H5EventFilter();
        plugin.onPrepare(filter);
        plugins.add(plugin);
        filters.add(filter);
        return true;
    }

    /** Each registered plugin whose filter names the action, in registration order. */
    public List<H5Plugin> pluginsFor(String action) {
        List<H5Plugin> result = new java.util.ArrayList<>();
        for (int i = 0; i < plugins.size(); i++) {
            if (filters.get(i).hasAction(action)) result.add(plugins.get(i));
        }
        return result;
    }
}
