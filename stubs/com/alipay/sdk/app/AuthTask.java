// Stand-in for the Alipay SDK's AuthTask (Alipay sign-in). authV2 needs the Alipay app to authorise; when it
// is not installed the result is resultStatus 4000 (failed) with the reason in memo.
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        try {
            activity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            result.put("resultStatus", "4000");
            result.put("memo", "Alipay is not installed");
            result.put("result", "");
            return result;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp?appId=20000067&" + authInfo));
        intent.setPackage(ALIPAY_PACKAGE);
        activity.startActivity(intent);
        // The Alipay app answers to its own callback; this caller gets no authorisation code.
        result.put("resultStatus", "6001");
        result.put("memo", "authorisation handed to the Alipay app");
        result.put("result", "");
        return result;
    }
}
