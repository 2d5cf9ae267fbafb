/*
 * Stateless static helpers that work from a Context. They cover package and build facts,
 * connectivity, the notification app-op and a private preferences file. They also start intents
 * for the browser, the audio player and the file picker, parse query strings and build
 * external-storage paths. Most of them catch the expected failure and return a default or log it
 * instead of throwing.
 */
package ctrip.vbooking.link.vbk.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Small helpers of the app: version, network, preferences, browser, audio, files.
 */
public class AndroidUtil {

    /**
     * Request code for the picker started by showFileChooser. The activity's onActivityResult
     * receives it and can use it to tell this result apart.
     */
    public static final int FILE_SELECT_CODE = 104;

    private static final String PREFS = "vbk_settings";
    private static final String KEY_CLIENT_ID = "client_id";

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing package and a null versionName both give "".
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean getDebugOrRelease(Context context) {
        // True when FLAG_DEBUGGABLE is set on the installed application.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * "WIFI", "MOBILE" or "NONE".
     */
    public static String GetNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any connected type other than TYPE_WIFI, such as ethernet, is reported as "MOBILE".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    /**
     * Whether the user allows this app's notifications.
     */
    public static boolean checkOp(Context context) {
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo info = context.getApplicationInfo();
            // Asks AppOps about the post-notification operation for this app's uid. Only
            // MODE_ALLOWED counts as allowed.
            int mode = ops.checkOpNoThrow("android:post_notification", info.uid, context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            // Any failure, such as a missing AppOps service, counts as allowed.
            return true;
        }
    }

    /**
     * Reads and writes share the private file vbk_settings. A missing key reads as "", and writes
     * use apply(), which returns before the value is saved.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getClientIdFromSharedPreference(Context context) {
        return getString(context, KEY_CLIENT_ID);
    }

    public static void putClientIdToSharedPreference(Context context, String clientId) {
        putString(context, KEY_CLIENT_ID, clientId);
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A non-activity context has no task to start into, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("no browser for " + url);
        }
    }

    public static void playAudio(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "audio/*");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("no player for " + url);
        }
    }

    public static void showFileChooser(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any MIME type is accepted, and CATEGORY_OPENABLE limits the picker to content that can
        // be opened as a stream.
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(Intent.createChooser(intent, null), FILE_SELECT_CODE);
        } catch (ActivityNotFoundException e) {
            LogUtil.e("no file manager");
        }
    }

    /**
     * Splits on '&', then splits each pair at its first '='. Pairs with no '=' or an empty name
     * are dropped, and a repeated name keeps its first position but takes the last value. For
     * example, "a=1&b=x+y&=z&c&a=2" gives {a=2, b="x y"}. Decoding uses UTF-8, and an invalid %
     * escape throws IllegalArgumentException.
     */
    public static Map<String, String> splitQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (query == null) {
            return result;
        }
        for (String pair : query.split("&")) {
            int idx = pair.indexOf('=');
            if (idx > 0) {
                result.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }
        }
        return result;
    }

    /**
     * A file {@code name} in folder {@code dir} of the external storage, the folder made if needed.
     */
    public static File newFile(String dir, String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        // The mkdirs result is ignored and the file itself is never created. Callers get only a
        // File to write to.
        folder.mkdirs();
        return new File(folder, name);
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
