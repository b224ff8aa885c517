// Stand-in for the Alipay SDK's AuthTask (Alipay sign-in): the SDK, the Alipay app and its signed-in user, who
// approves. authV2 reads the request (authInfo, "key=value&..."); an auth request (method
// alipay.open.auth.sdk.code.get) gets resultStatus 9000 with result "success=true&result_code=200&auth_code=..."
// and the code that Alipay issued for the signed-in account (standin.alipay.AlipayAuthCodes); any other request
// gets 4000 (failed).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import standin.alipay.AlipayAuthCodes;

public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> request = new HashMap<>();
        for (String pair : String.valueOf(authInfo).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) request.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        Map<String, String> result = new HashMap<>();
        if (!"alipay.open.auth.sdk.code.get".equals(request.get("method"))) {
            result.put("resultStatus", "4000");
            result.put("memo", "not an authorisation request");
            result.put("result", "");
            return result;
        }
        String code = AlipayAuthCodes.approve(request.get("app_id"));
        result.put("resultStatus", "9000");
        result.put("memo", "");
        result.put("result", "success=true&result_code=200&auth_code=" + code + "&user_id=" + AlipayAuthCodes.signedInUser());
        return result;
    }
}
