package com.galvenex.xyzw.utils;

import java.net.URLDecoder;

public class UrlUtils {

    /**
     * URL-decodes the text as UTF-8; null or undecodable text gives "".
     */
    public static String decode(String url) {
        if (url == null) {
            return "";
        }
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            AppLogger.logError("decode url", e);
            return "";
        }
    }
}
