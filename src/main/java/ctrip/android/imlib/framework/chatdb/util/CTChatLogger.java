/*
 * Wraps android.util.Log so that each instance logs under one tag, taken from the class's simple
 * name or "CTChat" for a null class. Each level method runs its message through format before
 * passing it on.
 */
package ctrip.android.imlib.framework.chatdb.util;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * Log tagged with the class it serves. Messages may carry String.format patterns; a pattern that
 * does not fit its arguments is logged as written with the arguments appended, never thrown.
 */
public class CTChatLogger {

    private final String tag;

    private CTChatLogger(String tag) {
        this.tag = tag;
    }

    public static CTChatLogger getLogger(Class<?> clazz) {
        return new CTChatLogger(clazz == null ? "CTChat" : clazz.getSimpleName());
    }

    /**
     * A null pattern gives an empty string, and with no arguments the pattern is returned
     * untouched, so a lone "%" is never parsed. On a mismatch the pattern is kept and the
     * arguments are appended: ("id=%d", "x") gives "id=%d x".
     */
    private static String format(String fmt, Object... args) {
        if (fmt == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(fmt, args);
        } catch (IllegalFormatException e) {
            StringBuilder builder = new StringBuilder(fmt);
            for (Object arg : args) {
                builder.append(' ').append(arg);
            }
            return builder.toString();
        }
    }

    public void d(String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public void i(String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public void w(String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public void e(String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }
}
