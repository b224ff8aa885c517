package com.galvenex.xyzw.auth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the authInfo string of Alipay's app authorisation (alipay.open.auth.sdk.code.get). The app holds no
 * signing key, so the string ends with the parameters and an empty signature.
 */
public class AuthInfoSigner {

    public static Map<String, String> buildAuthInfo(String pid, String appId, String targetId) {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("apiname", "com.alipay.account.auth");
        map.put("method", "alipay.open.auth.sdk.code.get");
        map.put("app_id", appId);
        map.put("app_name", "mc");
        map.put("biz_type", "openservice");
        map.put("pid", pid);
        map.put("product_id", "APP_FAST_LOGIN");
        map.put("scope", "kuaijie");
        map.put("target_id", targetId);
        map.put("auth_type", "AUTHACCOUNT");
        map.put("sign_type", "RSA2");
        return map;
    }

    /**
     * The parameters in key order, URL-encoded, each followed by "&", ready for the "sign=" part.
     */
    public static String sign(Map<String, String> map) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            builder.append(entry.getKey()).append('=').append(encode(entry.getValue())).append('&');
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
