/*
 * Measures device-wide traffic as deltas from a baseline. initNetValue snapshots four counters
 * into static fields, and each getter subtracts its snapshot from a fresh reading. Wi-Fi is
 * derived as total minus mobile. All public methods share the class lock, so a getter never reads
 * a baseline that is half written.
 */
package ctrip.android.crunner.performance.utils;

import android.net.TrafficStats;

/**
 * Network traffic of the device since initNetValue(), split into mobile and Wi-Fi (all traffic
 * that is not mobile), in bytes. Before initNetValue() the counts run from boot.
 */
public class NetFlowUtil {

    /**
     * These baselines are written only by initNetValue and read by the four getters under the same
     * lock.
     */
    private static long sMobileRx;
    private static long sMobileTx;
    private static long sWifiRx;
    private static long sWifiTx;

    /** Takes the current counters as the starting point. */
    public static synchronized void initNetValue() {
        sMobileRx = mobileRx();
        sMobileTx = mobileTx();
        sWifiRx = wifiRx();
        sWifiTx = wifiTx();
    }

    /** Bytes received over mobile data since initNetValue(). */
    public static synchronized long get_r_add_mobile() {
        // If a counter reads lower than its baseline, the result is 0 instead of a negative
        // number.
        return Math.max(0, mobileRx() - sMobileRx);
    }

    /** Bytes sent over mobile data since initNetValue(). */
    public static synchronized long get_t_add_mobile() {
        return Math.max(0, mobileTx() - sMobileTx);
    }

    /** Bytes received over Wi-Fi since initNetValue(). */
    public static synchronized long get_r_add_wifi() {
        return Math.max(0, wifiRx() - sWifiRx);
    }

    /** Bytes sent over Wi-Fi since initNetValue(). */
    public static synchronized long get_t_add_wifi() {
        return Math.max(0, wifiTx() - sWifiTx);
    }

    private static long mobileRx() {
        return known(TrafficStats.getMobileRxBytes());
    }

    private static long mobileTx() {
        return known(TrafficStats.getMobileTxBytes());
    }

    private static long wifiRx() {
        // For example, a total of 10000 and a mobile count of 4000 give 6000. If mobile ever
        // exceeds total, the result is 0.
        return Math.max(0, known(TrafficStats.getTotalRxBytes()) - mobileRx());
    }

    private static long wifiTx() {
        return Math.max(0, known(TrafficStats.getTotalTxBytes()) - mobileTx());
    }

    /** TrafficStats.UNSUPPORTED (-1) counts as 0. */
    private static long known(long value) {
        return value == TrafficStats.UNSUPPORTED ? 0 : value;
    }
}
