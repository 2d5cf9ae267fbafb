/*
 * Null-tolerant helpers for checking, comparing, converting and escaping strings; most return a
 * fixed fallback such as false, 0 or "" instead of throwing. emptyOrNull trims before testing and
 * isEmpty does not, so " " is blank to the first and non-empty to the second.
 */
package ctrip.foundation.util;

import android.net.Uri;

/**
 * String checks and small conversions.
 */
public class StringUtil {

    /** True for null, "" and text of blanks only. */
    public static boolean emptyOrNull(String str) {
        // trim strips every character up to the space character, so tabs and line breaks also
        // count as blank.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /** Null-safe equality; two nulls are equal. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Checks pairs of {value, name}: the first empty value appends "name can't be empty" to
     * errorInfo and gives false.
     */
    public static boolean checkEmptyOrNull(String[][] params, StringBuilder errorInfo) {
        if (params == null) {
            return true;
        }
        // Pairs are checked in order and checking stops at the first empty value, so errorInfo
        // gets at most one message per call; null or zero-length pairs are skipped.
        for (String[] pair : params) {
            if (pair == null || pair.length == 0) {
                continue;
            }
            if (emptyOrNull(pair[0])) {
                if (errorInfo != null) {
                    // For {{"", "phone"}} this appends "phone can't be empty"; a pair without a
                    // name reports "param".
                    errorInfo.append(pair.length > 1 ? pair[1] : "param").append(" can't be empty");
                }
                return false;
            }
        }
        return true;
    }

    /** The number in str, or 0 when it is not one. */
    public static int toInt(String str) {
        if (emptyOrNull(str)) {
            return 0;
        }
        try {
            // " 42 " gives 42 and "+5" gives 5, while "4.2", "abc" and values beyond int range
            // such as "3000000000" all end in the catch and give 0.
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 1 when str is made of digits only, 0 otherwise (also for empty text). */
    public static int isNumString(String str) {
        if (isEmpty(str)) {
            return 0;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only ASCII digits pass and nothing is trimmed, so "-3", "1.5" and " 7" all give 0.
            if (c < '0' || c > '9') {
                return 0;
            }
        }
        return 1;
    }

    /** Replaces every occurrence of from by to; null str stays null. */
    public static String replaceStr(String str, String from, String to) {
        // An empty from returns str unchanged; String.replace with an empty target would insert to
        // between every character.
        if (str == null || isEmpty(from)) {
            return str;
        }
        // A null replacement removes the matches, so replaceStr("a-b", "-", null) gives "ab".
        return str.replace(from, to == null ? "" : to);
    }

    /** Removes spaces, tabs and line breaks. */
    public static String replaceBlank(String str) {
        if (str == null) {
            return "";
        }
        // \s already covers tab, carriage return and newline, so every whitespace character is
        // removed; null gives "" here, unlike replaceStr, which keeps null.
        return str.replaceAll("\\s*|\t|\r|\n", "");
    }

    /** Doubles single quotes, so the text can stand inside a quoted SQL literal. */
    public static String escapeSql(String str) {
        if (str == null) {
            return "";
        }
        // O'Neil becomes O''Neil; every other character passes through unchanged.
        return str.replace("'", "''");
    }

    /** True for http(s) URLs of the app's own sites (hosts under ".example"). */
    public static boolean isCtripURL(String url) {
        if (emptyOrNull(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url.trim());
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (scheme == null || host == null) {
                return false;
            }
            scheme = scheme.toLowerCase();
            host = host.toLowerCase();
            // The leading dot lets "m.example" match but not "badexample"; the lowercasing above
            // makes both tests case-insensitive.
            return ("http".equals(scheme) || "https".equals(scheme))
                    && (host.equals("example") || host.endsWith(".example"));
        } catch (Exception e) {
            return false;
        }
    }
}
