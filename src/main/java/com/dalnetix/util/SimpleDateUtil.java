/*
 * Formats and parses dates with a new SimpleDateFormat in the default locale on every call, so no
 * formatter instance is ever shared between threads.
 */
package com.dalnetix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 基于SimpleDateFormat进行时间处理的工具类
 */
public class SimpleDateUtil {
    public static String DATE_FORMAT = "yyyy-MM-dd";
    public static String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * 按指定格式将毫秒时间转为字符串，非正数返回空串
     */
    public static String convert2String(long milliseconds, String parttern) {
        // Zero and negative times, including the epoch itself, give an empty string.
        if (milliseconds > 0) {

            SimpleDateFormat formatter = new SimpleDateFormat(parttern, Locale.getDefault());
            return formatter.format(new Date(milliseconds));
        }
        return "";
    }

    /**
     * 按指定格式将字符串解析为毫秒时间，解析失败返回0
     */
    public static long convert2long(String time, String parttern) {
        long value = 0;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                    parttern, Locale.getDefault());
            // Only ParseException is caught, so a null time or an invalid pattern still throws,
            // and a failed parse returns 0, which cannot be told apart from the epoch.
            value = simpleDateFormat.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return value;

    }
}
