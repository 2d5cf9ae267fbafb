/*
 * Wraps android.util.Log. The debug calls check xlgEnabled on every call, while error, fatal,
 * trace and metric calls always write; a null tag falls back to TAG.
 */
package ctrip.foundation.util;

import android.util.Log;

import ctrip.business.controller.CtripConfig;

import java.util.Map;

/**
 * App log. Debug output goes to logcat in test builds only; errors always do. Traces and metrics
 * are written under the tag "trace" / "metrics" with their name and values.
 */
public class LogUtil {

    private static final String TAG = "CtripLog";

    /** Whether verbose (developer) logging is on: in test builds. */
    public static boolean xlgEnabled() {
        return CtripConfig.isTestEnv();
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (xlgEnabled()) {
            // String.valueOf turns a null message into the text "null", so Log never receives a
            // null message.
            Log.d(tag == null ? TAG : tag, String.valueOf(msg));
        }
    }

    public static void d(String msg, Throwable tr) {
        if (xlgEnabled()) {
            Log.d(TAG, String.valueOf(msg), tr);
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag == null ? TAG : tag, String.valueOf(msg), tr);
    }

    /** A fatal-level message. */
    public static void f(String tag, String msg) {
        Log.wtf(tag == null ? TAG : tag, String.valueOf(msg));
    }

    public static void logTrace(String name, Map<String, ?> tags) {
        // The map is printed with its toString, so logTrace("open", {page=home}) writes "open
        // {page=home}" and a null map prints "null".
        Log.i("trace", name + " " + tags);
    }

    public static void logMetrics(String name, Number value, Map<String, ?> tags) {
        // logMetrics("load", 120, {page=home}) writes "load=120 {page=home}" at info level under
        // the tag "metrics".
        Log.i("metrics", name + "=" + value + " " + tags);
    }
}
