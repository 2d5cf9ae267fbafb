/*
 * Holds the app's custom push-message permission name as a constant.
 */
package ctrip.advisor.link;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="ctrip.vbooking.link.permission.JPUSH_MESSAGE";
    }
}
