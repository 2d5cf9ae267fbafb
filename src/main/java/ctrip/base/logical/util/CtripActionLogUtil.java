/*
 * Keeps two shared strings, the logging environment and the last page logged. Every public log
 * method funnels into write, which joins kind, key, optional data, page and environment into one
 * debug log line. initAppEnvironment or setUBTInitEnv should run first, because entries written
 * before that carry no environment block. Both strings are volatile and replaced whole, so other
 * threads see either the old or the new value.
 */
package ctrip.base.logical.util;

import android.content.Context;

import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.foundation.util.LogUtil;

import java.util.Map;

/**
 * The app's action log (clicks, page views, traces, metrics). Each entry becomes one log line
 * tagged with the environment set by initAppEnvironment (client id, version, source id).
 */
public class CtripActionLogUtil {

    private static final String TAG = "CtripActionLog";
    /**
     * Empty until initAppEnvironment runs; write omits the environment block while it is empty.
     */
    private static volatile String sEnvironment = "";
    private static volatile String sCurrentPage = "";

    /**
     * Records who is logging; called at app start and again when the client id changes.
     */
    public static void initAppEnvironment(Context context) {
        // A missing client id is concatenated as the text "null".
        String clientId = BusinessController.getAttribute(CacheKeyEnum.client_id);
        String pkg = context == null ? "" : context.getPackageName();
        sEnvironment = "pkg=" + pkg + " cid=" + clientId + " ver=" + BusinessCommonParameter.VERSION
                + " sid=" + BusinessCommonParameter.SOURCEID;
    }

    /**
     * Called after login or logout, so the next entries carry the current user.
     */
    public static void setUBTInitEnv(Context context) {
        // Rebuilds the environment from scratch before appending uid, so repeated calls never
        // stack several uid parts; a later plain initAppEnvironment drops the uid again.
        initAppEnvironment(context);
        String userId = BusinessController.getAttribute(CacheKeyEnum.user_id);
        sEnvironment = sEnvironment + " uid=" + (userId == null ? "" : userId);
    }

    public static void logCode(String code) {
        logCode(code, null);
    }

    public static void logCode(String code, Map<String, ?> params) {
        write("code", code, params);
    }

    public static void logPage(String pageId, Map<String, ?> params) {
        // Set before write, so the page entry itself already carries its own page id.
        sCurrentPage = pageId == null ? "" : pageId;
        write("page", pageId, params);
    }

    public static String getCurrentPage() {
        return sCurrentPage;
    }

    /**
     * @param data a Map, a String, or null
     */
    public static void logTrace(String key, Object data) {
        write("trace", key, data);
    }

    public static void logMetrics(String key, Number value, Map<String, ?> tags) {
        // Example: key "load" and value 120 give the key part "load=120".
        write("metric", key + "=" + value, tags);
    }

    public static void logMonitor(String key, Number value, Map<String, ?> tags) {
        write("monitor", key + "=" + value, tags);
    }

    private static void write(String kind, String key, Object data) {
        StringBuilder line = new StringBuilder();
        // Example line: [code] c1 page=p1 {pkg=… cid=… ver=… sid=…}.
        line.append('[').append(kind).append("] ").append(key);
        if (data != null) {
            // A Map appears in its toString form, such as {a=1}.
            line.append(' ').append(String.valueOf(data));
        }
        if (sCurrentPage.length() > 0) {
            line.append(" page=").append(sCurrentPage);
        }
        if (sEnvironment.length() > 0) {
            line.append(" {").append(sEnvironment).append('}');
        }
        LogUtil.d(TAG, line.toString());
    }
}
