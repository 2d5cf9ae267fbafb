/*
 * Static, mutable values that default to empty strings and zero until start-up code assigns them;
 * readers see whatever was last written.
 */
package ctrip.business.controller;

/**
 * Values sent with every request: app version, system code and channel (source) id. They are
 * read from the app's config at start.
 */
public class BusinessCommonParameter {
    public static String VERSION = "";
    public static String SYSTEMCODE = "";
    public static String SOURCEID = "";
    public static int SOURCEID_INT = 0;
    public static int APP_GRAY_RELEASE_NUM = 0;
}
