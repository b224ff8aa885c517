/*
 * Opens app-store pages and URLs from the application context, adding FLAG_ACTIVITY_NEW_TASK since
 * no Activity starts them. openUrlOrMarket tries a VIEW intent for the URL and falls back to
 * openMarket with the package name when nothing resolves it, while checkDebuggable caches the
 * app's debuggable flag in a static field.
 */
package com.zalvelix.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/******
 *
 *   应用商店
 *
 *****/
public final class AppStoreUtils {

    /**
     * 打开指定应用商店app
     */
    public static void openMarket(String pkgname, String type) {
        try {
            if(TextUtils.isEmpty(pkgname)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + pkgname);
            Intent intent=new Intent(Intent.ACTION_VIEW, uri);
            if(!TextUtils.isEmpty(type)) {
                // A non-empty type pins the intent to that store package; otherwise any app
                // handling market URIs may answer.
                intent.setPackage(type);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppUtils.getApp().startActivity(intent);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * 打开指定链接或者指定应用商店指定应用
     */
    public static boolean openUrlOrMarket(String packageName, String url) {
        PackageManager packageManager = AppUtils.getApp().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An empty result means startActivity would throw, so the market fallback runs and false
        // is returned.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        if (!list.isEmpty()) {
            AppUtils.getApp().startActivity(intent);
            return true;
        } else {
            openMarket(packageName,""); //打不开就跳转到应用商店app
             return false;
        }
    }

    private static Boolean debuggable;

    public static void checkDebuggable(Context context) {
        // Set once; later calls keep the first value.
        if (debuggable == null) {
            debuggable = context.getApplicationInfo() != null
                    && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }
}
