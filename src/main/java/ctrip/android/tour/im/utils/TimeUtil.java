/*
 * Turns epoch milliseconds into display text. The build methods choose a pattern from how many
 * calendar days ago the time lies and whether it falls in the current year. They then format it
 * with a fresh SimpleDateFormat in the default locale. The context arguments are not read.
 */
package ctrip.android.tour.im.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of the chat screens, in the device's time zone.
 */
public class TimeUtil {

    /**
     * The "last refreshed" text under a pull-to-refresh header, e.g. "06-01 09:05".
     */
    public static String buildRefreshTimeString(long time) {
        return format("MM-dd HH:mm", time);
    }

    /**
     * The separator between chat messages: "09:05" today, "昨天 09:05" yesterday, "06-01 09:05"
     * earlier this year and "2015-06-01 09:05" before that.
     */
    public static String buildShortTimeString(Context context, long time) {
        // A future time gives a negative day count and falls through to the year check, so it is
        // shown with its date.
        int days = daysBeforeToday(time);
        if (days == 0) {
            return format("HH:mm", time);
        } else if (days == 1) {
            return "昨天 " + format("HH:mm", time);
        } else if (isThisYear(time)) {
            return format("MM-dd HH:mm", time);
        }
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * The time of a row in the conversation list: "09:05" today, "昨天" yesterday, "06-01" earlier
     * this year and "2015-06-01" before that.
     */
    public static String buildSimpleTimeString(Context context, long time) {
        int days = daysBeforeToday(time);
        if (days == 0) {
            return format("HH:mm", time);
        } else if (days == 1) {
            return "昨天";
        } else if (isThisYear(time)) {
            return format("MM-dd", time);
        }
        return format("yyyy-MM-dd", time);
    }

    private static String format(String pattern, long time) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread safe.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /**
     * Whole calendar days between the day of time and today: 0 for today, 1 for yesterday, a
     * negative number for a day in the future.
     */
    private static int daysBeforeToday(long time) {
        Calendar today = startOfDay(System.currentTimeMillis());
        Calendar day = startOfDay(time);
        long diff = today.getTimeInMillis() - day.getTimeInMillis();
        // Rounding absorbs daylight-saving days of 23 or 25 hours: a 23-hour gap gives 0.958 days,
        // which rounds to 1.
        return (int) Math.round(diff / (24d * 60 * 60 * 1000));
    }

    private static Calendar startOfDay(long time) {
        // Calendar.getInstance uses the default time zone, so day boundaries fall at local
        // midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static boolean isThisYear(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Only the year field is compared. The day-count checks run first, so 31 December of last
        // year still shows as yesterday on 1 January.
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
    }
}
