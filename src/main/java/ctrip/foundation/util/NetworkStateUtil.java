/*
 * Reads the connectivity and telephony services through FoundationContextHolder.context. Every
 * method falls back to false, "None" or "" when that context is null or a system call throws, so
 * callers never see an exception. checkNetworkState and getNetworkTypeInfo share activeNetwork, so
 * they always agree on what counts as connected.
 */
package ctrip.foundation.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import ctrip.foundation.FoundationContextHolder;

/**
 * The device's network: whether it is connected, its type ("WIFI", "2G", "3G", "4G", "None",
 * "Unknown") and the mobile carrier's name.
 */
public class NetworkStateUtil {

    public static boolean checkNetworkState() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static String getNetworkTypeInfo() {
        NetworkInfo info = activeNetwork();
        // A network that exists but is not yet connected reports "None", which matches
        // checkNetworkState returning false.
        if (info == null || !info.isConnected()) {
            return "None";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Any other connected type, such as Ethernet or Bluetooth, gives "Unknown".
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "Unknown";
        }
        // Only the listed subtypes map to 2G, and only LTE maps to 4G; every other subtype,
        // including NETWORK_TYPE_UNKNOWN and newer ones, falls to "3G".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            default:
                return "3G";
        }
    }

    public static String getCarrierName() {
        Context context = FoundationContextHolder.context;
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing service and a null operator name both give "", so callers can use the
            // result without a null check.
            String name = tm == null ? null : tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    private static NetworkInfo activeNetwork() {
        Context context = FoundationContextHolder.context;
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Null when the system reports no active network; the catch turns failures of the
            // service lookups into the same null.
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }
}
