/*
 * Wraps android.util.Log so that every message passes through one of the three tag-taking methods.
 * Those methods print only while VBookingConfig.IsDisplayLog is true, and the single-argument
 * overloads supply the fixed tag.
 */
package ctrip.vbooking.link.vbk.util;

import android.util.Log;

/**
 * 实现打印日志的封装类
 */
public class LogUtil {

    private static final String TAG = "VBooking";

    public static void i (String msg) {
        i(TAG, msg);
    }

    /**
     * The integer becomes text by string concatenation, so 42 is logged as "42".
     */
    public static void i (int msg) {
        i(TAG, msg + "");
    }

    public static void e (String msg) {
        e(TAG, msg);
    }

    public static void e (int msg) {
        e(TAG, msg + "");
    }

    public static void d (String msg) {
        d(TAG, msg);
    }

    public static void d (int msg) {
     d(TAG, msg + "");
    }

    public static void i (String tag, String msg) {
        if (VBookingConfig.IsDisplayLog)
            Log.i(tag, msg);
    }

    public static void d (String tag, String msg) {
        if (VBookingConfig.IsDisplayLog)
            Log.d(tag, msg);
    }

    public static void e (String tag, String msg) {
        if (VBookingConfig.IsDisplayLog)
            Log.e(tag, msg);
    }
}
