/*
 * Writes messages to android.util.Log at debug, info, warning or error level, under one tag fixed
 * at construction.
 */
package ctrip.android.bundle.log;

import android.util.Log;

/**
 * Stands in for the host's plug-in bundle framework: a logger that writes to logcat under the
 * simple name of its class.
 */
public class LogcatLogger {

    private final String tag;

    public LogcatLogger(Class<?> owner) {
        // A null class gives the fixed tag "LogcatLogger".
        this.tag = owner == null ? "LogcatLogger" : owner.getSimpleName();
    }

    public LogcatLogger(String tag) {
        this.tag = tag;
    }

    public void d(String message) {
        // String.valueOf turns a null message into "null".
        Log.d(tag, String.valueOf(message));
    }

    public void i(String message) {
        Log.i(tag, String.valueOf(message));
    }

    public void w(String message) {
        Log.w(tag, String.valueOf(message));
    }

    public void e(String message) {
        Log.e(tag, String.valueOf(message));
    }

    public void e(String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
