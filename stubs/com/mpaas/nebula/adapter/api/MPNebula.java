// Stand-in for mPaaS MPNebula: registers page-scope H5 plugins, opens URLs in the container's H5Activity,
// and the offline-package (mini app) store. No offline-package server exists here: the store stays empty,
// so updates report failure and app starts without an installed package find nothing.
package com.mpaas.nebula.adapter.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.h5container.service.H5Service;
import com.alipay.mobile.nebula.appcenter.model.AppInfo;
import com.alipay.mobile.nebulacore.ui.H5Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MPNebula {
    private static final String TAG = "MPNebula";
    private static final Map<String, AppInfo> INSTALLED_APPS = new ConcurrentHashMap<>();
    private static String appVerificationKey;

    public static void registerH5Plugin(String className, String bundleName, String scope, String[] actions) {
        H5Service.registerPagePlugin(className, actions);
    }

    /** Offline packages must be signed with the key's private half; the key is kept for the package check. */
    public static void enableAppVerification(String publicKey) {
        appVerificationKey = publicKey;
    }

    public static void updateAllApp(MpaasNebulaUpdateCallback callback) {
        Log.w(TAG, "no offline-package server: update failed (verification " + (appVerificationKey != null) + ")");
        if (callback != null) callback.onResult(false, false);
    }

    public static void startUrl(String url) {
        startUrl(url, null);
    }

    public static void startUrl(String url, Bundle params) {
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        Intent intent = new Intent(context, H5Activity.class);
        Bundle extras = params == null ? new Bundle() : new Bundle(params);
        extras.putString("u", url);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens an installed offline package at its main URL (or params "url"); false when it is not installed. */
    public static boolean startApp(String appId, Bundle params) {
        AppInfo info = INSTALLED_APPS.get(appId);
        if (info == null) {
            Log.w(TAG, "offline package " + appId + " is not installed");
            return false;
        }
        String url = params == null ? null : params.getString("url");
        startUrl(url == null || url.isEmpty() ? info.main_url : url, params);
        return true;
    }
}
