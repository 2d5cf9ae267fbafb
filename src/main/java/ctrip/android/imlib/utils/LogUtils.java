/*
 * Wraps android.util.Log with a default tag. String.valueOf turns a null message into the text
 * "null" before it reaches Log.
 */
package ctrip.android.imlib.utils;

import android.util.Log;

/**
 * Log of the chat SDK, under the tag "CTChat" unless one is given.
 */
public class LogUtils {

    private static final String TAG = "CTChat";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Warnings can only use the default tag.
     */
    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
