/*
 * Static device queries. Most reach the context in FoundationContextHolder through context(),
 * while a few take a Context argument. Nearly all turn a missing context, a missing service, a
 * null value or an exception into "", 0, false or an empty list, so callers get a value without
 * checks. getDeviceInfo combines several of them into one JSON object.
 */
package ctrip.business.util;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import ctrip.foundation.FoundationContextHolder;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facts about the device: identifiers, screen, memory, installed apps, Wi-Fi networks and build.
 * Identifiers the app may not read come back as "".
 */
public class DeviceInfoUtil {

    public static class AppInfo {
        public String packageName = "";
        public String appName = "";
    }

    public static class WifiExtInfo {
        public String SSID = "";
        public String BSSID = "";
        /**
         * Copied from ScanResult.level, the received signal strength in dBm, so values are usually
         * negative.
         */
        public int SignalLevel = 0;
    }

    /**
     * Re-read on every call, so results follow whatever context is held at call time and fall back
     * to defaults before one is set.
     */
    private static Context context() {
        return FoundationContextHolder.context;
    }

    public static int getSDKVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getRomVersion() {
        return Build.DISPLAY == null ? "" : Build.DISPLAY;
    }

    public static String getSerialNum() {
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    public static String getMacAddress() {
        Context context = context();
        if (context == null) {
            return "";
        }
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTelePhoneIMEI() {
        try {
            TelephonyManager tm = telephony();
            // Reading device ids can throw SecurityException without the phone-state permission;
            // the catch turns that into "".
            String id = tm == null ? null : tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getTelePhoneIMSI() {
        try {
            TelephonyManager tm = telephony();
            String id = tm == null ? null : tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidID() {
        Context context = context();
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static boolean isEmulator() {
        // True if any one sign matches: a fingerprint starting with "generic" or containing
        // "robolectric", product "google_sdk" or "sdk", or a model containing "Emulator". Because
        // && binds tighter than ||, the null check guards only the fingerprint tests.
        return Build.FINGERPRINT != null && (Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric"))
                || "google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT)
                || (Build.MODEL != null && Build.MODEL.contains("Emulator"));
    }

    public static String getEmulatorInfo() {
        // String concatenation writes a null Build field as "null".
        return "fingerprint=" + Build.FINGERPRINT + ";product=" + Build.PRODUCT + ";model=" + Build.MODEL;
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(DisplayMetrics metrics) {
        if (metrics == null) {
            return new int[]{0, 0};
        }
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int getPixelFromDip(int dip) {
        Context context = context();
        if (context == null) {
            // Without a context the dip value is returned unchanged, the same as a density of 1.
            return dip;
        }
        return getPixelFromDip(context.getResources().getDisplayMetrics(), dip);
    }

    public static int getPixelFromDip(DisplayMetrics metrics, float dip) {
        // Adding 0.5 before truncating rounds to the nearest pixel. At density 1.5, 10 dip gives
        // 15.0 + 0.5 = 15.5, so 15, and 3 dip gives 4.5 + 0.5 = 5.0, so 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics) + 0.5f);
    }

    public static boolean isTablet() {
        Context context = context();
        // The mask keeps only the size bits; LARGE and XLARGE pass, while SMALL, NORMAL and
        // UNDEFINED (0) do not.
        return context != null && (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Memory this app uses, in MB. */
    public static double getRunningMemory(Context context) {
        Runtime runtime = Runtime.getRuntime();
        // Measures only this process's Java heap in use, as allocated heap minus its free part in
        // MB. For example, 48 MB allocated with 16 MB free gives 32.0.
        return (runtime.totalMemory() - runtime.freeMemory()) / 1024.0 / 1024.0;
    }

    /** Free device memory, such as "512MB". */
    public static String getAvailMemory(Context context) {
        if (context == null) {
            return "0MB";
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(info);
        }
        // Integer division truncates, so 536,870,911 bytes gives "511MB". With no ActivityManager
        // the fresh MemoryInfo keeps availMem at 0, giving "0MB".
        return (info.availMem / 1024 / 1024) + "MB";
    }

    public static boolean isRemoteNotificationEnable() {
        Context context = context();
        // Reports whether this app's notifications are allowed; false while no context is held.
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isRoot() {
        // Looks only for an su binary at three fixed paths, so it tests for a file's existence,
        // not whether root can actually be obtained.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBluetoothPersistedStateOn() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Reports the adapter's current enabled state; a device without Bluetooth, or any
            // exception, gives false.
            return adapter != null && adapter.isEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    /** The installed apps that are not part of the system. */
    public static List<AppInfo> getAppList(Context context) {
        List<AppInfo> list = new ArrayList<AppInfo>();
        if (context == null) {
            return list;
        }
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            // Any app with FLAG_SYSTEM is skipped, including updated system apps, which keep that
            // flag.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            AppInfo info = new AppInfo();
            info.packageName = app.packageName;
            CharSequence label = pm.getApplicationLabel(app);
            info.appName = label == null ? "" : label.toString();
            list.add(info);
        }
        return list;
    }

    /** The Wi-Fi networks of the last scan. */
    public static List<WifiExtInfo> getWifiListInfo(Context context) {
        List<WifiExtInfo> list = new ArrayList<WifiExtInfo>();
        if (context == null) {
            return list;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getScanResults returns the cached results of the last scan and does not start a new one;
        // a null result gives an empty list.
        List<ScanResult> results = wifi == null ? null : wifi.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                WifiExtInfo info = new WifiExtInfo();
                info.SSID = result.SSID;
                info.BSSID = result.BSSID;
                info.SignalLevel = result.level;
                list.add(info);
            }
        }
        return list;
    }

    public static Map<String, String> getBuildExtInfo() {
        Map<String, String> map = new HashMap<String, String>();
        // String.valueOf turns a null Build field into the text "null", so no map value is ever
        // null.
        map.put("BRAND", String.valueOf(Build.BRAND));
        map.put("MANUFACTURER", String.valueOf(Build.MANUFACTURER));
        map.put("MODEL", String.valueOf(Build.MODEL));
        map.put("PRODUCT", String.valueOf(Build.PRODUCT));
        map.put("DEVICE", String.valueOf(Build.DEVICE));
        map.put("HARDWARE", String.valueOf(Build.HARDWARE));
        map.put("FINGERPRINT", String.valueOf(Build.FINGERPRINT));
        map.put("RELEASE", String.valueOf(Build.VERSION.RELEASE));
        map.put("SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
        return map;
    }

    /** Device facts sent with logins: model, OS, ids and screen. */
    public static JSONObject getDeviceInfo() {
        JSONObject json = new JSONObject();
        // If a put throws, the keys added before it stay in the object. The screen entry is
        // "width*height", such as "1080*1920", and is left out when no context is held.
        try {
            json.put("deviceModel", getDeviceModel());
            json.put("os", "Android");
            json.put("osVersion", String.valueOf(Build.VERSION.RELEASE));
            json.put("mac", getMacAddress());
            json.put("imei", getTelePhoneIMEI());
            json.put("androidId", getAndroidID());
            Context context = context();
            if (context != null) {
                int[] size = getScreenSize(context.getResources().getDisplayMetrics());
                json.put("screen", size[0] + "*" + size[1]);
            }
        } catch (Exception e) {
            // keep what was collected
        }
        return json;
    }

    private static TelephonyManager telephony() {
        Context context = context();
        // null when no context is held; callers treat that as an empty id.
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
