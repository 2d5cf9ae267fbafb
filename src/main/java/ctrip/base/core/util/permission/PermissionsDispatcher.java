/*
 * Checks runtime permissions and tells a first request apart from a permanent denial.
 * checkPermissions reports the result through the listener, and requestPermissions asks the
 * system. requestPermissions records each asked permission in a private preferences file, and
 * checkPermissions reads that record. The record is needed because
 * shouldShowRequestPermissionRationale is false both before the first request and after "don't ask
 * again". The expected order is check first, then request when the listener chooses to.
 */
package ctrip.base.core.util.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks runtime permissions and reports through a PermissionListener. The permission strings
 * handed back are the caller's own objects, in the caller's order.
 */
public class PermissionsDispatcher {

    /**
     * All granted: onPermissionsGranted with every permission. Otherwise
     * onShowRequestPermissionRationale with the missing ones; the flag is true when the system
     * would show no dialog any more for one of them (denied with "don't ask again").
     * The listener decides whether to call requestPermissions.
     */
    public static void checkPermissions(Activity activity, int requestCode, PermissionListener listener, String... permissions) {
        if (listener == null) {
            return;
        }
        if (activity == null || permissions == null || permissions.length == 0) {
            // The error callback gets empty results and the caller's array, which may itself be
            // null or empty.
            listener.onPermissionsError(requestCode, new int[0], "no activity or no permissions", permissions);
            return;
        }
        try {
            List<String> missing = new ArrayList<String>();
            // results keeps the same index as permissions, and is what onPermissionsGranted
            // receives.
            int[] results = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                results[i] = ContextCompat.checkSelfPermission(activity, permissions[i]);
                if (results[i] != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permissions[i]);
                }
            }
            if (missing.isEmpty()) {
                listener.onPermissionsGranted(requestCode, results, permissions);
                return;
            }
            boolean permanentlyDenied = false;
            for (String permission : missing) {
                // Example: a permission never requested has rationale false and no record, so it
                // is not permanent; after a denial with "don't ask again" it has rationale false
                // and a record, so it is. One such permission sets the flag for the whole set.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                        && hasAskedBefore(activity, permission)) {
                    permanentlyDenied = true;
                }
            }
            listener.onShowRequestPermissionRationale(requestCode, permanentlyDenied, missing.toArray(new String[missing.size()]));
        } catch (Exception e) {
            // Any exception during the checks is reported through onPermissionsError instead of
            // propagating.
            listener.onPermissionsError(requestCode, new int[0], String.valueOf(e), permissions);
        }
    }

    /**
     * Asks the system; the answer arrives in the activity's onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        if (activity == null || permissions == null || permissions.length == 0) {
            return;
        }
        // Recorded before the system request, so a later checkPermissions can treat a missing
        // rationale as a permanent denial.
        markAsked(activity, Arrays.asList(permissions));
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    private static final String PREFS = "ctrip_permission_asked";

    private static boolean hasAskedBefore(Activity activity, String permission) {
        return activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE).getBoolean(permission, false);
    }

    private static void markAsked(Activity activity, List<String> permissions) {
        android.content.SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE).edit();
        for (String permission : permissions) {
            editor.putBoolean(permission, true);
        }
        // apply writes to disk asynchronously, but the in-memory value is visible to
        // hasAskedBefore at once.
        editor.apply();
    }
}
