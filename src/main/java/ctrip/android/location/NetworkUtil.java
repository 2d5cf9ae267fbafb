/*
 * Builds a network label for the active connection. getNetType checks that the active network is
 * connected and available, then updateNetProvider joins a carrier label, chosen by IMSI prefix,
 * with a generation or WIFI label. isNetworkAvailable counts any non-empty label as available. All
 * methods are static and keep no state.
 */
package ctrip.android.location;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

class NetworkUtil {
    NetworkUtil() {
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    /**
     * Returns "" when there is no active connected network or when any exception is caught. For
     * example, a null context causes a NullPointerException inside the try, which leads to "".
     */
    public static String getNetType(Context context) {
        String netTypeStr = "";

        try {
            ConnectivityManager conManager = null;

            if (null == conManager) {
                conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            if (conManager == null) {
                netTypeStr = "";
            } else {
                NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                    int type = networkInfo.getType();
                    netTypeStr = updateNetProvider(context, type);
                } else {
                    netTypeStr = "";
                }
            }
        } catch (Exception e) {
            LocationLogUtil.i("获取网络类型失败：" + e);
        }

        return netTypeStr;
    }


    /**
     * Example: a mobile connection with network type LTE and an IMSI starting "46001" gives the
     * second carrier label followed by "4G". A WiFi connection gives the carrier label followed by
     * "WIFI".
     */
    private static String updateNetProvider(Context context, int type) {
        if (context == null) return "";

        String provide;
        String netTypeStr = "UnKnow";
        // All mobile types collapse to 0. Other types pass through unchanged, so
        // ConnectivityManager.TYPE_WIFI (1) reaches the WIFI branch, and any other type keeps
        // "UnKnow".
        int tempType = getSwitchedType(type);

        TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int networkType = 0;
        String IMSI = null;
        if (telMan != null) {
            // If the phone-state permission is missing, the SecurityException leaves networkType
            // at 0 and IMSI null. That gives the default carrier label and, on mobile, "UnKnow".
            try {
                networkType = telMan.getNetworkType();
                IMSI = telMan.getSubscriberId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        provide = getNetworkProvider(IMSI);

        // The raw codes 11, 12, 14 and 15 are grouped with the named constants. Any unmatched
        // code, including the default 0, keeps "UnKnow".
        if (tempType == 0) {
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case 11:
                    netTypeStr = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case 12:
                case 14:
                case 15:
                    netTypeStr = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netTypeStr = "4G";
                    break;
                default:
                    break;
            }
        } else if (tempType == 1) {
            netTypeStr = "WIFI";
        }
        // The result is never empty, because provide is always a non-empty label. This is what
        // lets isNetworkAvailable treat a non-empty string as connected.
        return provide + netTypeStr;
    }


    /**
     * A null IMSI or an unmatched prefix gives the default label. The prefixes 46000, 46002 and
     * 46007 all map to the first label.
     */
    private static String getNetworkProvider(String IMSI) {
        String provide = "未知";

        if (IMSI != null) {
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
                provide = "移动";
            } else if (IMSI.startsWith("46001")) {
                provide = "联通";
            } else if (IMSI.startsWith("46003")) {
                provide = "电信";
            } else
                provide = "未知";
        }
        return provide;
    }

    /**
     * Example: TYPE_MOBILE_HIPRI becomes 0, the same value as TYPE_MOBILE, while TYPE_WIFI is
     * returned as 1 unchanged.
     */
    private static int getSwitchedType(int type) {
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                type = 0;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Returns false for a null context, and also when getNetType finds no connected network or
     * catches an exception, since both cases give "".
     */
    public static boolean isNetworkAvailable(Context ctx) {
        boolean available = false;

        if (ctx != null) {
            String netTypeStr = NetworkUtil.getNetType(ctx);
            if(netTypeStr!=null && netTypeStr.length()!=0){
                available = true;
            }
        }

        return available;
    }
}
