/*
 * Formats and parses dates with a new SimpleDateFormat per call in the default locale, and
 * supplies fixed pattern strings for callers to pass in.
 */
package com.dalsazo.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String millis2String(long millis, String pattern) {
        // Millis count from the epoch and are shown in the device's default time zone.
        return date2String(new Date(millis), pattern);
    }

    /**
     * null when text does not match pattern.
     */
    public static Date string2Date(String text, String pattern) {
        try {
            // Parses from the start of text and ignores anything after a full match.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String date2String(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String getYMFormat() {
        return "yyyy年MM月";
    }

    public static String getHMSFormatOfLine() {
        return "yyyy-MM-dd HH:mm:ss";
    }

    public static String getNoHMSChineseFormat() {
        return "yyyy年MM月dd日";
    }

    public static String getNoUnitChineseFormat() {
        return "yyyyMMdd";
    }
}
