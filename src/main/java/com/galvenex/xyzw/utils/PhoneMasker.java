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
     * Parses "yyyy-MM-dd HH:mm:ss"; null or unparseable text gives null.
     */
    public static Date parseDate(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * True when date lies within [start, end]; a null bound is open.
     */
    public static boolean isWithinRange(Date date, Date start, Date end) {
        if (start != null && date.before(start)) {
            return false;
        }
        return end == null || !date.after(end);
    }
}
