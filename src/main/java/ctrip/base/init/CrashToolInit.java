/*
 * Groups crash setup with the data attached to Bugly reports. init delegates to CrashUtils, first
 * installing the tools and then checking for cached crash logs to upload. putUserData and
 * setBuglyUserId pass values to CrashReport, and they catch and log any Throwable, so a failure
 * there never reaches the caller.
 */
package ctrip.base.init;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import ctrip.base.crash.CrashUtils;
import ctrip.foundation.util.LogUtil;

/**
 * The app's crash tools: init installs the crash handler that caches reports (ctrip.base.crash)
 * and sends the reports cached by earlier runs; the rest adds data to crash reports: key/value
 * pairs and the user id attached to later reports.
 */
public class CrashToolInit {

    public static void init(Context context) {
        CrashUtils.initTools(context);
        CrashUtils.checkUploadCrashLog(context);
    }

    public static void putUserData(Context context, String key, String value) {
        // A null context or key is ignored; a null value is stored as an empty string.
        if (context == null || key == null) {
            return;
        }
        try {
            CrashReport.putUserData(context, key, value == null ? "" : value);
        } catch (Throwable e) {
            LogUtil.e("CrashToolInit", "putUserData failed: " + e);
        }
    }

    /**
     * A null id is ignored, so the previously set id stays in effect.
     */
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
