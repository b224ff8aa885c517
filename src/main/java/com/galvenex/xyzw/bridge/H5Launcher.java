package com.galvenex.xyzw.bridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebBackForwardList;

import com.alipay.mobile.nebula.webview.APWebView;
import com.galvenex.xyzw.MyApplication;
import com.galvenex.xyzw.activity.ElderModeActivity;
import com.galvenex.xyzw.utils.AppLogger;
import com.mpaas.nebula.adapter.api.MPNebula;

/**
 * Opens H5 pages and mini apps in the mPaaS container, and keeps the elder-mode switch.
 */
public class H5Launcher {
    private static final String PREFS = "H5Launcher";
    private static final String KEY_ELDER_MODE = "elderMode";

    public static void openUrl(String url) {
        openUrlWithBundle(url, null);
    }

    public static void openUrlWithBundle(String url, Bundle bundle) {
        AppLogger.debugPair("H5Launcher openUrl", url);
        MPNebula.startUrl(url, bundle);
    }

    public static void openMiniAppWithUrl(String appId, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        MPNebula.startApp(appId, bundle);
    }

    public static void openMiniAppById(String appId) {
        MPNebula.startApp(appId, null);
    }

    public static boolean isElderMode() {
        return prefs().getBoolean(KEY_ELDER_MODE, false);
    }

    public static void setElderMode(boolean elderMode) {
        prefs().edit().putBoolean(KEY_ELDER_MODE, elderMode).apply();
    }

    public static void openElderMode() {
        startElderModeActivity();
    }

    public static void startElderModeActivity() {
        Context context = MyApplication.getAppContext();
        Intent intent = new Intent(context, ElderModeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A page address that is not http(s) or a local file goes to the system, and the page stops loading it.
     */
    public static boolean interceptUrl(APWebView webView, String url) {
        if (url == null || url.startsWith("http") || url.startsWith("file:") || url.startsWith("about:")) {
            return false;
        }
        webView.stopLoading();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            webView.getContext().startActivity(intent);
        } catch (Exception e) {
            AppLogger.logError("H5Launcher interceptUrl", e);
        }
        return true;
    }

    /**
     * Goes back to the first page of the web view's history.
     */
    public static void goBackToStart(APWebView webView) {
        WebBackForwardList history = webView.copyBackForwardList();
        int steps = -history.getCurrentIndex();
        if (steps < 0 && webView.canGoBackOrForward(steps)) {
            webView.goBackOrForward(steps);
        }
    }

    private static android.content.SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
