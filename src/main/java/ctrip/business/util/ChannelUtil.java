/*
 * Reads distribution-channel settings, combining one override kept in the private ChannelInfo
 * preferences file with the app's manifest meta-data. Only sourceId can be overridden; the other
 * ids and the channel phone always come from meta-data through metaData, which turns a missing key
 * or any lookup failure into "". getChannelInfo gathers the four ids into one ChannelInfo.
 */
package ctrip.business.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The channel the app was distributed through. Values stored with
 * writeChannelInfoToSharedPreference win; otherwise they come from the manifest meta-data
 * SOURCE_ID, ALLIANCE_ID, OU_ID, S_ID and CHANNEL_TELEPHONE.
 */
public class ChannelUtil {

    /**
     * The same file name is used by the reader and the writer; changing it orphans any stored
     * sourceId.
     */
    private static final String PREFS_NAME = "ChannelInfo";

    public static class ChannelInfo {
        /**
         * Fields start as "" and are filled only with results that are never null.
         */
        public String alianceId = "";
        public String ouId = "";
        public String sId = "";
        public String sourceId = "";
    }

    public static String getSourceId(Context context) {
        if (context == null) {
            return "";
        }
        String stored = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("sourceId", "");
        // A stored empty value counts as absent, so after writing "" (which removes the key) the
        // meta-data value returns.
        return stored.length() > 0 ? stored : metaData(context, "SOURCE_ID");
    }

    public static String getChannelTelephone(Context context) {
        return metaData(context, "CHANNEL_TELEPHONE");
    }

    /** Stores sourceId as the app's channel; "" clears it. */
    public static void writeChannelInfoToSharedPreference(Context context, String sourceId) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (sourceId == null || sourceId.length() == 0) {
            editor.remove("sourceId");
        } else {
            editor.putString("sourceId", sourceId);
        }
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a following getSourceId sees the new value.
        editor.apply();
    }

    /** The installed version code as text, or "" when unknown. */
    public static String getAppVersionCode(Context context) {
        if (context == null) {
            return "";
        }
        try {
            // Any failure, including a missing package, gives "" rather than a number.
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    public static ChannelInfo getChannelInfo(Context context) {
        ChannelInfo info = new ChannelInfo();
        info.sourceId = getSourceId(context);
        info.alianceId = metaData(context, "ALLIANCE_ID");
        info.ouId = metaData(context, "OU_ID");
        info.sId = metaData(context, "S_ID");
        return info;
    }

    private static String metaData(Context context, String key) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = appInfo.metaData;
            // get returns whatever type the manifest value was parsed as, so a numeric value such
            // as 1234 arrives as an Integer and toString gives "1234"; a missing key gives "".
            Object value = meta == null ? null : meta.get(key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
