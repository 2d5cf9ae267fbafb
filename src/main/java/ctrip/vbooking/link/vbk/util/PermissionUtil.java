/*
 * On API 23 and above, asks at runtime for storage-read, camera and phone-call permissions. Only
 * the ones not yet granted are requested, in a single call. The answer arrives in the activity's
 * onRequestPermissionsResult with the caller's request code.
 */
package ctrip.vbooking.link.vbk.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public static void getPrim(Activity context, int PIM_EQQUEST_CODE){
        // Below API 23 permissions are granted at install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= 23) {

            List<String> permissionsList = new ArrayList<>();
            //读取权限
            addPermission(context, permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE);
            //相机权限
            addPermission(context, permissionsList, Manifest.permission.CAMERA);
            //电话权限
            addPermission(context, permissionsList, Manifest.permission.CALL_PHONE);

            // When all three permissions are already granted, the list is empty and no dialog is
            // shown.
            if (permissionsList.size() > 0) {//有权限没有通过，需要申请
                context.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), PIM_EQQUEST_CODE);
            }

        }

    }

    /**
     * 判断是否还有权限
     *
     * @param permissionsList
     * @param permission
     */
    private static boolean addPermission(Activity context, List<String> permissionsList, String permission) {

        boolean result = true;

        // A denied permission is added to the list as a side effect. getPrim ignores the returned
        // flag and uses only the list.
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // 没有通过
            result = false;
        } else {
            //通过
            result = true;

        }

        return result;

    }
}
