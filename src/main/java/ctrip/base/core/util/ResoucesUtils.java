/*
 * Returns a string resource through the globally held context, or an empty string while that
 * context is null.
 */
package ctrip.base.core.util;

import ctrip.foundation.FoundationContextHolder;

/**
 * Reads resources through the application context.
 */
public class ResoucesUtils {

    public static String getString(int resId) {
        if (FoundationContextHolder.context == null) {
            return "";
        }
        return FoundationContextHolder.context.getResources().getString(resId);
    }
}
