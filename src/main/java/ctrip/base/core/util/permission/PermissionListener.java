/*
 * Callback contract for the outcome of a permission request, identified by request code and the
 * permissions involved, with result arrays and rationale or error details.
 */
package ctrip.base.core.util.permission;

public interface PermissionListener {
    void onPermissionsGranted(int requestCode, int[] grantResults, String... perms);

    void onPermissionsDenied(int requestCode, int[] grantResults, String... perms);

    void onShowRequestPermissionRationale(int requestCode, boolean isPermissionInPermanentlyDenied, String... perms);

    void onPermissionsError(int requestCode, int[] grantResults, String errorStack, String... perms);
}
