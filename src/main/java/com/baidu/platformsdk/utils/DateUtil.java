package com.baidu.platformsdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates to text and back with a pattern; text that does not parse gives null. */
public class DateUtil {

    public static String format(Date date, String pattern) {
        // A null date gives "". A new formatter is made on each call because SimpleDateFormat is
        // not thread-safe.
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static Date parse(String text, String pattern) {
        try {
            // Null text, a bad pattern or text that does not parse all end in the catch and give
            // null.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (Exception e) {
            return null;
        }
    }
}
