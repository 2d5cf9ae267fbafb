/*
 * Declares an empty class with no members or behaviour.
 */
package ctrip.vbooking.link.vbk.util;

public class H5LocalCdnUtil {
}
