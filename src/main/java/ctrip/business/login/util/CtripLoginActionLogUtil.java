/*
 * Writes login SDK action traces through LogUtil, tagging each with its description and the app
 * package name taken from the context set by initApp.
 */
package ctrip.business.login.util;

import android.content.Context;

import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Action log of the login SDK: each user action is recorded as a trace with its code and a
 * description.
 */
public class CtripLoginActionLogUtil {

    private static Context appContext;

    public static void initApp(Context context) {
        // Keeps the application context rather than the one passed, so a screen context is not
        // held in a static field.
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static void logCode(String code, String description) {
        Map<String, Object> tags = new HashMap<String, Object>();
        tags.put("desc", description);
        // Before initApp has run, the package tag is empty text rather than null.
        tags.put("app", appContext == null ? "" : appContext.getPackageName());
        LogUtil.logTrace(code, tags);
    }
}
