/*
 * Formats each action-log call as one debug line: its kind, its key, then the map's toString.
 * Entry order within a map follows the map's own implementation, so tag order in the line is not
 * fixed.
 */
package ctrip.android.imlib.utils;

import android.util.Log;

import java.util.Map;

/**
 * The chat SDK's action log (codes, traces and monitor metrics). It writes them to the log under
 * the tag "CTChatUBT"; there is no analytics agent inside the SDK.
 */
public class CtripActionLogUtil {

    private static final String TAG = "CTChatUBT";

    public static void logCode(String code, Map<String, Object> params) {
        Log.d(TAG, "code " + code + " " + params);
    }

    public static void logTrace(String key, Map params) {
        Log.d(TAG, "trace " + key + " " + params);
    }

    public static void logTrace(String key, String data) {
        Log.d(TAG, "trace " + key + " " + data);
    }

    public static void logMonitor(String key, Double value, Map<String, String> tags) {
        Log.d(TAG, "monitor " + key + "=" + value + " " + tags);
    }
}
