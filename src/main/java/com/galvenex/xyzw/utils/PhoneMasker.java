package com.galvenex.xyzw.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 手机号脱敏, and the date checks the home page uses for an item's validity period.
 */
public class PhoneMasker {

    /**
     * 138****0001: the middle four digits of an 11-digit number are hidden; other text is returned
     * unchanged.
     */
    public static String maskPhone(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static String mask(String phone) {
        return maskPhone(phone);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss"; null or unparseable text throws, so the caller's catch treats
     * the item as out of its validity period.
     */
    public static Date parseDate(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text);
    }

    /**
     * True when date lies within [start, end].
     */
    public static boolean isWithinRange(Date date, Date start, Date end) {
        return !date.before(start) && !date.after(end);
    }
}
