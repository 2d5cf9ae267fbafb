/*
 * ACTION_DIAL needs no call permission, since the dialer only shows the number.
 */
package ctrip.base.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import ctrip.foundation.util.LogUtil;

/**
 * Opens the phone dialer with a number filled in; the user places the call.
 */
public class CallUtil {

    /**
     * @param activity  the screen that starts the dialer
     * @param telNumber number to dial; dashes and spaces are dropped
     * @param pageCode  code of the calling page, only logged (may be null)
     * @param extra     business tag, only logged (may be null)
     */
    public static void makeCall(Activity activity, String telNumber, String pageCode, String extra) {
        if (activity == null || TextUtils.isEmpty(telNumber)) {
            return;
        }
        // Only dashes and spaces are removed. For example, "12-34 56" becomes "123456", and any
        // other character stays in the tel: URI.
        String number = telNumber.replace("-", "").replace(" ", "");
        LogUtil.d("CallUtil", "call " + number + " page=" + pageCode + " extra=" + extra);
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            // NEW_TASK opens the dialer in its own task rather than on top of the calling screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            // A device without a dialer only logs the failure; the caller is not told.
            LogUtil.e("CallUtil", "no dialer: " + e.getMessage());
        }
    }
}
