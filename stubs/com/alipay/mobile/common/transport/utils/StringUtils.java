// Stand-in for mPaaS transport's StringUtils.
package com.alipay.mobile.common.transport.utils;

public class StringUtils {
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
