/*
 * Parses numbers that arrive as text, without ever throwing.
 */
package ctrip.android.imlib.utils;

import android.text.TextUtils;

/**
 * Lenient conversions: a missing or malformed number gives the default.
 */
public class StringUtils {

    public static long toLong(String value) {
        return toLong(value, 0L);
    }

    /**
     * The value is trimmed first, so " 42 " gives 42. "4.2", "abc" or a value outside the long
     * range give the default.
     */
    public static long toLong(String value, long defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Same rules as toLong. "3000000000" is out of int range and gives the default.
     */
    public static int toInt(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Two nulls are equal; null never equals a string.
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        if (a == null) {
            return b == null;
        }
        // Compares without regard to case, so "Abc" equals "aBC".
        return a.equalsIgnoreCase(b);
    }
}
