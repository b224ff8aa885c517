// Stand-in for the Nebula H5 container service: makes pages (createPage), keeps the page stack (getTopH5Page),
// the service-level plugin manager, the app's H5WebDriverHelper hooks (web view created/destroyed), and the page-scope plugin classes that MPNebula.registerH5Plugin names.
// callFromTopPage(action, param) is the entry point for native callers (the app's driver and tests): it
// delivers a jsapi call to the top page as if its JavaScript had made it.
package com.alipay.mobile.h5container.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.api.H5Bundle;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5PluginManager;
import com.alipay.mobile.h5container.api.H5WebDriverHelper;
import com.alipay.mobile.nebula.activity.H5ResultForwarder;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebulacore.ui.H5Activity;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class H5Service {
    /** Page-scope plugin class name -> the actions it was registered for. */
    private static final Map<String, List<String>> PAGE_PLUGINS = Collections.synchronizedMap(new LinkedHashMap<String, List<String>>());

    private final H5PluginManager pluginManager = new H5PluginManager();
    private final List<H5Page> pages = new CopyOnWriteArrayList<>();

    public H5Service(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity activity) {
                    for (H5Page page : pages) {
                        if (page.getActivity() == activity) page.release();
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }
            });
        }
    }

    public static void registerPagePlugin(String className, String[] actions) {
        PAGE_PLUGINS.put(className, actions == null ? new ArrayList<String>() : Arrays.asList(actions));
    }

    /** Page-scope plugin classes registered for the action. */
    public List<String> pagePluginClassesFor(String action) {
        List<String> result = new ArrayList<>();
        synchronized (PAGE_PLUGINS) {
            for (Map.Entry<String, List<String>> entry : PAGE_PLUGINS.entrySet()) {
                if (entry.getValue().contains(action)) result.add(entry.getKey());
            }
        }
        return result;
    }

    public H5Page createPage(Activity activity, H5Bundle bundle) {
        H5Page page = new H5Page(activity, bundle == null ? new H5Bundle(null) : bundle, this);
        pages.add(page);
        if (activity instanceof FragmentActivity && !(activity instanceof H5Activity)) {
            H5ResultForwarder.attach((FragmentActivity) activity);
        }
        H5WebDriverHelper driverHelper = H5Utils.getProvider(H5WebDriverHelper.class.getName());
        if (driverHelper != null) driverHelper.onWebViewCreated(page.getWebView());
        return page;
    }

    public void removePage(H5Page page) {
        pages.remove(page);
        H5WebDriverHelper driverHelper = H5Utils.getProvider(H5WebDriverHelper.class.getName());
        if (driverHelper != null) driverHelper.onWebViewDestroyed(page.getWebView());
    }

    public H5PluginManager getPluginManager() {
        return pluginManager;
    }

    /** The latest page still open. */
    public H5Page getTopH5Page() {
        for (int i = pages.size() - 1; i >= 0; i--) {
            H5Page page = pages.get(i);
            Activity activity = page.getActivity();
            if (!page.isExited() && (activity == null || !activity.isFinishing())) return page;
        }
        return null;
    }

    /**
     * Delivers a jsapi call to the top page's plugins and returns the JSON results they send back: a live
     * list, to which answers that arrive later (network, dialogs, activity results) are added.
     * Returns null when no page is open.
     */
    public static List<JSONObject> callFromTopPage(String action, JSONObject param) {
        H5Service service = LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .findServiceByInterface(H5Service.class.getName());
        H5Page page = service == null ? null : service.getTopH5Page();
        if (page == null) return null;
        return page.dispatch(action, param, null).getResults();
    }
}
