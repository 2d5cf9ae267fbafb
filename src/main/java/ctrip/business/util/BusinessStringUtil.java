/*
 * Builds request ids from a random UUID with its four hyphens removed, leaving 32 hex characters.
 */
package ctrip.business.util;

import java.util.UUID;

/**
 * String helpers for business requests.
 */
public class BusinessStringUtil {

    /** A new unique id for one request, as 32 hex digits. */
    public static String getRequestUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
