/*
 * Formats, parses and compares dates using two shared formatters, one with date and time to the
 * second and one with date only. Most helpers are thin chains: formatDateDaysAfter passes the
 * date-only formatter to formatDaysAfter, which formats the result of daysFromNow.
 * describeRelativeDay parses text, counts whole calendar days from today by a path that depends on
 * the API level, and attaches a label chosen by that distance. The millisecond helpers convert
 * between epoch milliseconds and text, and parseMillis returns -1 on failure.
 */
package com.zalvelix.common.utils;

import android.annotation.SuppressLint;
import android.os.Build;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    /**
     * Full-timestamp pattern; formatDateTime, nowDateTime and parseDateTime all use this single
     * instance.
     */
    @SuppressLint("SimpleDateFormat")
    private static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @SuppressLint("SimpleDateFormat")
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static String formatDaysAfter(int days, DateFormat outputFormat) {
        return outputFormat.format(daysFromNow(days));
    }

    /**
     * Moves the current moment by whole calendar days and keeps the time of day; negative values
     * move back, so -1 gives the same clock time yesterday.
     */
    public static Date daysFromNow(int days) {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    public static String formatDateDaysAfter(int days) {
        return formatDaysAfter(days, dateFormat);
    }

    public static String formatChineseDate(Date date) {
        return new SimpleDateFormat("", Locale.CHINA).format(date);
    }

    /**
     * Formats the parsed date and appends a label chosen by its distance in days from today.
     */
    public static String describeRelativeDay(String dateText, String pattern, DateFormat outputFormat) {
        String label;
        String suffix = "";
        try {
            Date parsedDate = new SimpleDateFormat(pattern, Locale.CHINA).parse(dateText);
            long days;
            // java.time is not available before API 26, so both dates are cut to midnight and
            // their millisecond gap is divided by one day. A date two days ahead gives 172800000 /
            // 86400000 = 2.
            if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Calendar currentCal = Calendar.getInstance();
                currentCal.set(Calendar.HOUR_OF_DAY, 0);
                currentCal.set(Calendar.SECOND, 0);
                currentCal.set(Calendar.MINUTE, 0);
                currentCal.set(Calendar.MILLISECOND, 0);

                Calendar dateCal = Calendar.getInstance();
                dateCal.setTime(parsedDate);
                dateCal.set(Calendar.HOUR_OF_DAY, 0);
                dateCal.set(Calendar.MINUTE, 0);
                dateCal.set(Calendar.SECOND, 0);
                dateCal.set(Calendar.MILLISECOND, 0);
                days = dateCal.getTimeInMillis() - currentCal.getTimeInMillis();
                days = days / (1000 * 60 * 60 * 24);
            } else {
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);
                LocalDate now = LocalDate.now();
                LocalDate dateTime = null;
                try {
                    LocalDateTime dateTime1 = LocalDateTime.parse(dateText, formatter);
                    dateTime = dateTime1.toLocalDate();
                }catch (Exception ex){
                    // the pattern may hold no time part, or the text be one only the lenient parser reads
                    dateTime = parsedDate.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
                }
                // Counts whole days between the two local dates and is negative for past dates;
                // with today on the 10th and a date on the 12th it gives 2.
                days = now.until(dateTime, ChronoUnit.DAYS);
            }
            // Distances -1 through 2 each get a fixed label; any other distance falls back to
            // formatChineseDate of the parsed date.
            switch (((int) days)) {
                case -1:
                    label = "";
                    break;
                case 0:
                    label = "";
                    break;
                case 1:
                    label = "";
                    break;
                case 2:
                    label = "";
                    break;
                default:
                    label = formatChineseDate(parsedDate);
                    break;
            }
            // Reached only after a successful parse: the date is reformatted with outputFormat and
            // the label is then attached.
            dateText = outputFormat.format(parsedDate);
            suffix = label;
        }catch (ParseException e) {
            e.printStackTrace();
        }
        return dateText+suffix;
    }

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    public static String nowDateTime() {
        return formatDateTime(System.currentTimeMillis());
    }

    public static String nowFormatted(DateFormat outputFormat) {
        return formatMillis(System.currentTimeMillis(), outputFormat);
    }

    /**
     * Argument order does not matter because the gap is absolute. unit is one unit's length in
     * milliseconds, so 90000 ms with unit 60000 truncates to 1, and unit 0 throws
     * ArithmeticException.
     */
    public static long diffInUnits(long firstMillis, long secondMillis, int unit) {
        return divide(Math.abs(firstMillis - secondMillis), unit);
    }

    public static String formatDateTime(long millis) {
        return formatMillis(millis, dateTimeFormat);
    }

    public static String formatMillis(long millis, DateFormat outputFormat) {
        return outputFormat.format(new Date(millis));
    }

    private static long divide(long value, int divisor) {
        return value / divisor;
    }

    public static long parseDateTime(String text) {
        return parseMillis(text, dateTimeFormat);
    }

    /**
     * Returns epoch milliseconds, or -1 after printing the stack trace when the text does not
     * match inputFormat.
     */
    public static long parseMillis(String text, DateFormat inputFormat) {
        try {
            return inputFormat.parse(text).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
