package com.galvenex.xyzw.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * The Alipay SDK's authorisation result: resultStatus, and from its "result" string
 * (success=true&result_code=200&auth_code=...) the result code and the auth code.
 */
public class AlipayAuthResult {
    private String resultStatus;
    private String result;
    private String resultCode;
    private String authCode;

    public AlipayAuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) return;
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        if (TextUtils.isEmpty(result)) return;
        for (String pair : result.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq);
            String value = removeBrackets ? removeBrackets(pair.substring(eq + 1)) : pair.substring(eq + 1);
            if ("result_code".equals(key)) resultCode = value;
            else if ("auth_code".equals(key)) authCode = value;
        }
    }

    private static String removeBrackets(String value) {
        if (value.startsWith("\"")) value = value.substring(1);
        if (value.endsWith("\"")) value = value.substring(0, value.length() - 1);
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
