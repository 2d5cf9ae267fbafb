/*
 * Builds formatting and parsing on fixed patterns in GMT+8. Current dates come from CtripTime, so
 * they follow the server-corrected clock, and strings are reduced to their digits before a strict
 * parse. Every parse failure ends as null rather than an exception.
 */
package ctrip.foundation.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the app writes them: digit strings yyyyMMdd (date) and yyyyMMddHHmmss (date and
 * time), in GMT+8. Separators are ignored when reading, so "2016-05-01 08:30:00" works too.
 */
public class DateUtil {

    private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+8");

    public static Calendar getCurrentCalendar() {
        return CtripTime.getCurrentCalendar();
    }

    /** Today as yyyyMMdd. */
    public static String getCurrentDate() {
        return format(getCurrentCalendar(), "yyyyMMdd");
    }

    /** Tomorrow as yyyyMMdd. */
    public static String getNextDate() {
        Calendar calendar = getCurrentCalendar();
        // The calendar is a fresh instance, so adding a day does not affect other callers; month
        // and year roll over.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return format(calendar, "yyyyMMdd");
    }

    /** The day of a yyyyMMdd string (time 00:00), or null when it is not a date. */
    public static Calendar getCalendarByDateStr(String dateStr) {
        String digits = digits(dateStr);
        // Fewer than 8 digits gives null; extra digits such as a time part are cut off after the
        // first 8.
        if (digits == null || digits.length() < 8) {
            return null;
        }
        return parse(digits.substring(0, 8), "yyyyMMdd");
    }

    /**
     * The moment of a yyyyMMddHHmmss string (yyyyMMddHHmm and yyyyMMdd also accepted), or null when
     * it is not one.
     */
    public static Calendar getCalendarByDateTimeStr(String dateTimeStr) {
        String digits = digits(dateTimeStr);
        if (digits == null) {
            return null;
        }
        // The longest pattern that fits wins: 10 digits parse as yyyyMMdd with the last 2 ignored,
        // and 13 digits as yyyyMMddHHmm.
        if (digits.length() >= 14) {
            return parse(digits.substring(0, 14), "yyyyMMddHHmmss");
        } else if (digits.length() >= 12) {
            return parse(digits.substring(0, 12), "yyyyMMddHHmm");
        } else if (digits.length() >= 8) {
            return parse(digits.substring(0, 8), "yyyyMMdd");
        }
        return null;
    }

    private static String digits(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Only ASCII digits are kept, so dashes, colons and spaces vanish, and a string with no
        // digits gives "".
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static Calendar parse(String text, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(ZONE);
            // Strict parsing rejects out-of-range fields such as month 13 or hour 25 instead of
            // rolling them over, and parse then returns null.
            format.setLenient(false);
            Calendar calendar = Calendar.getInstance(ZONE);
            calendar.setTime(format.parse(text));
            return calendar;
        } catch (Exception e) {
            return null;
        }
    }

    private static String format(Calendar calendar, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(ZONE);
        return format.format(calendar.getTime());
    }
}
