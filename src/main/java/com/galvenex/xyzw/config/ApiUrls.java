package com.galvenex.xyzw.config;

import android.text.TextUtils;

/**
 * 接口地址. The backend's base address is read from the system property "galvenex.api.base"
 * (scheme, host and port, no trailing slash), so a run can point the app at another machine; the
 * given host stays the default.
 */
public class ApiUrls {

    /**
     * 是否是线上环境 (e卡通SDK的线上/测试地址).
     */
    public static boolean enabled = true;

    private static final String DEFAULT_BASE_URL = "https://203.0.113.1:9527";

    /**
     * Retrofit base of the user service; relative endpoint names resolve under it.
     */
    public static String userApiUrl = getBaseUrl() + "/sga/user/";

    /**
     * 加密网关, routed by the header X-Request-Url.
     */
    public static String gfInterfaceUrl = getBaseUrl() + "/sga/gfInterface/request";

    /**
     * City lists (hot cities and cities by letter), read from "galvenex.city.base".
     */
    public static String cityApiUrl = System.getProperty("galvenex.city.base", "https://enjoy.selvetro.com") + "/jf-openweb/area/";

    public static String getBaseUrl() {
        return System.getProperty("galvenex.api.base", DEFAULT_BASE_URL);
    }

    /**
     * Joins the parts in order; a result that is not already an absolute http(s) URL is put under
     * getBaseUrl(). Null parts count as empty.
     */
    public static String joinUrls(String... parts) {
        StringBuilder builder = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                if (part != null) {
                    builder.append(part);
                }
            }
        }
        String url = builder.toString();
        if (url.startsWith(GalveNexZhengWuConstant.HTTP_STRING) || url.startsWith("file:")) {
            return url;
        }
        if (!TextUtils.isEmpty(url) && !url.startsWith("/")) {
            url = "/" + url;
        }
        return getBaseUrl() + url;
    }

    /**
     * 拼接第三方地址和页面路径.
     */
    public static String buildUrl(String thrdParm, String assembPath) {
        return joinUrls(thrdParm, assembPath);
    }
}
