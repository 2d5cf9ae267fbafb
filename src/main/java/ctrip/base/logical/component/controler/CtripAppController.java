/*
 * Holds start-up state in static fields shared by the whole process: setters run while the app
 * starts and getters read the values anywhere later. The string setters turn null into an empty
 * string, so the string getters never return null. The three finish flags are volatile so a flag
 * written on one thread is seen on another. The send methods announce the same steps through
 * broadcasts restricted to this app's package, and do nothing before the application context
 * exists.
 */
package ctrip.base.logical.component.controler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import ctrip.business.controller.BusinessController;

import java.util.UUID;

/**
 * App-wide state set while the app starts: screen size, connection type, boot results (version
 * info, update flags) and which start-up steps have finished. The send* methods broadcast a
 * step's outcome (extra EXTRA_RESULT) to screens waiting for it.
 */
public class CtripAppController {

    public static final String ACTION_AUTO_LOGIN_CHANGE = "ctrip.app.AUTO_LOGIN_CHANGE";
    public static final String ACTION_ORDER_INFO_CHANGE = "ctrip.app.ORDER_INFO_CHANGE";
    public static final String ACTION_NOTICE_CHANGE = "ctrip.app.NOTICE_CHANGE";
    public static final String EXTRA_RESULT = "result";

    private static final String PREFS = "ctrip_app_controller";
    private static final String KEY_UUID = "mobile_uuid";

    /**
     * Plain ints that stay 0 until the setters run.
     */
    private static int windowHeight;
    private static int windowWidth;
    private static String connectType = "";
    private static String version = "";
    private static String versionInfo = "";
    private static String startUpResponseUrl = "";
    private static boolean newVersion;
    private static boolean forceUpdate;
    private static volatile boolean autoLoginFinish;
    private static volatile boolean orderInfoFinish;
    private static volatile boolean noticeGetFinish;
    /**
     * Cached after the first successful read, so later calls skip preferences.
     */
    private static String mobileUUID;

    public static int getWindowHeight() {
        return windowHeight;
    }

    public static void setWindowHeight(int height) {
        windowHeight = height;
    }

    public static int getWindowWidth() {
        return windowWidth;
    }

    public static void setWindowWidth(int width) {
        windowWidth = width;
    }

    /**
     * A UUID made on first use and kept in preferences, so it stays the same across starts.
     */
    public static synchronized String getMobileUUID() {
        if (mobileUUID != null) {
            return mobileUUID;
        }
        Context context = BusinessController.getApplication();
        // Without a context a fresh random id is returned and not cached, so calls made this early
        // each get a different value.
        if (context == null) {
            return UUID.randomUUID().toString();
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_UUID, null);
        // An empty stored value is treated as missing and replaced.
        if (stored == null || stored.length() == 0) {
            stored = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before it is cached and returned.
            prefs.edit().putString(KEY_UUID, stored).commit();
        }
        mobileUUID = stored;
        return mobileUUID;
    }

    public static String getConnectType() {
        return connectType;
    }

    public static void setConnectType(String type) {
        // Null becomes an empty string, so getConnectType never returns null.
        connectType = type == null ? "" : type;
    }

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String v) {
        version = v == null ? "" : v;
    }

    public static String getVersionInfo() {
        return versionInfo;
    }

    public static void setVersionInfo(String info) {
        versionInfo = info == null ? "" : info;
    }

    public static String getStartUpResponseUrl() {
        return startUpResponseUrl;
    }

    public static void setStartUpResponseUrl(String url) {
        startUpResponseUrl = url == null ? "" : url;
    }

    public static boolean isNewVersion() {
        return newVersion;
    }

    public static void setNewVersion(boolean b) {
        newVersion = b;
    }

    public static boolean isForceUpdate() {
        return forceUpdate;
    }

    public static void setForceUpdate(boolean b) {
        forceUpdate = b;
    }

    public static boolean isAUTO_LOGIN_FINISH() {
        return autoLoginFinish;
    }

    public static void setAUTO_LOGIN_FINISH(boolean b) {
        autoLoginFinish = b;
    }

    public static boolean isORDER_INFO_FINISH() {
        return orderInfoFinish;
    }

    public static void setORDER_INFO_FINISH(boolean b) {
        orderInfoFinish = b;
    }

    public static boolean isNOTICE_GET_FINISH() {
        return noticeGetFinish;
    }

    public static void setNOTICE_GET_FINISH(boolean b) {
        noticeGetFinish = b;
    }

    public static void sendAutoLoginChangeMessage(boolean success) {
        broadcast(ACTION_AUTO_LOGIN_CHANGE, success);
    }

    public static void sendOrderInfoChangeMessage(boolean success) {
        broadcast(ACTION_ORDER_INFO_CHANGE, success);
    }

    public static void sendCtripNoticeMessage(boolean hasNotice) {
        broadcast(ACTION_NOTICE_CHANGE, hasNotice);
    }

    private static void broadcast(String action, boolean result) {
        Context context = BusinessController.getApplication();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        // Restricting the package delivers the broadcast only to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_RESULT, result);
        context.sendBroadcast(intent);
    }
}
