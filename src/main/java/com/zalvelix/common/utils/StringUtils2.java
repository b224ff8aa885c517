package com.zalvelix.common.utils;

public final class StringUtils2 {

    /**
     * 返回指定分隔符后面的字符串
     * @param str 字符串
     * @param sep 分隔符
     * @return 指定分隔符后面的字符串
     */
    public static String substringAfterLast(String str, String sep ){
        // Returns null when sep is absent; a null str throws. Example: "a/b/c" with "/" gives "c",
        // trimmed.
        if ( str.contains(sep) ) {
            return str.substring(
                    str.lastIndexOf(sep) + sep.length()
            ).trim();
        }
        return null;
    }

    /**
     * 返回指定分隔符前面的字符串
     * @param str 字符串
     * @param sep 分隔符
     * @return 指定分隔符前面的字符串
     */
    public static String substringBefore(String str, String sep ){
        if ( str.contains(sep) ) {
            // Splits at the first occurrence and does not trim: "a/b/c" gives "a". Returns null
            // when sep is absent.
            return str.substring( 0, str.indexOf(sep)  );
        }
        return null;
    }
}
