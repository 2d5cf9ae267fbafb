/*
 * Holds one stateless, static title check.
 */
package ctrip.android.personinfo.invoice;

import ctrip.foundation.util.StringUtil;

/**
 * Checks of invoice titles.
 */
public class InvoiceUtil {

    /** Longest title accepted, in characters. */
    public static final int MAX_TITLE_LENGTH = 100;

    /**
     * A title is not empty, at most 100 characters, and has no angle brackets.
     */
    public static boolean checkInvoiceTitle(String title) {
        // Null or empty fails first; length counts Java chars, so 100 passes and 101 fails.
        if (StringUtil.emptyOrNull(title) || title.length() > MAX_TITLE_LENGTH) {
            return false;
        }
        return !title.contains("<") && !title.contains(">");
    }
}
