package ctrip.base.init;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import ctrip.foundation.util.LogUtil;

/**
 * Extra data for crash reports: key/value pairs and the user id attached to later reports.
 */
public class CrashToolInit {

    public static void putUserData(Context context, String key, String value) {
        if (context == null || key == null) {
            return;
        }
        try {
            CrashReport.putUserData(context, key, value == null ? "" : value);
        } catch (Throwable e) {
            LogUtil.e("CrashToolInit", "putUserData failed: " + e);
        }
    }

    public static void setBuglyUserId(String userId) {
        if (userId == null) {
            return;
        }
        try {
            CrashReport.setUserId(userId);
        } catch (Throwable e) {
            LogUtil.e("CrashToolInit", "setUserId failed: " + e);
        }
    }
}
