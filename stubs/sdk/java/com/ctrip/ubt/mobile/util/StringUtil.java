// Stand-in for the analytics SDK's com.ctrip.ubt.mobile.util.StringUtil (the maker's UBT agent,
// served by no registry): the string helper the app uses from it.
package com.ctrip.ubt.mobile.util;

public class StringUtil {

    /** The trimmed text as an int, or the default when it is empty or not an int. */
    public static int toInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
