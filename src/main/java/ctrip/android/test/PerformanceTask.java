/*
 * Takes one snapshot each time it runs: Java heap in use and the maximum heap, both in KB, and the
 * app's total received and sent bytes. The snapshot is logged and stored in a static field shared
 * by every instance. Other code reads the latest snapshot through getLastSample without holding a
 * reference to the running task.
 */
package ctrip.android.test;

import android.net.TrafficStats;
import android.os.Process;
import android.util.Log;

/**
 * One performance sample: Java heap in use and the bytes this app has received and sent so far.
 * Each run logs the sample and keeps it as the latest.
 */
public class PerformanceTask implements Runnable {

    private static final String TAG = "PerformanceTask";
    /**
     * Static and volatile, because the scheduler's thread writes it and other threads read it; it
     * stays "" until the first run.
     */
    private static volatile String sLastSample = "";

    public static String getLastSample() {
        return sLastSample;
    }

    @Override
    public void run() {
        Runtime runtime = Runtime.getRuntime();
        // In-use heap is total minus free: with 64 MB total and 16 MB free this gives 49,152 KB.
        long usedKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
        long maxKb = runtime.maxMemory() / 1024;
        int uid = Process.myUid();
        // These are the app's running totals as TrafficStats reports them, not the growth since a
        // start point as in CollectBackFlowPerformance.
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        String sample = "time=" + System.currentTimeMillis() + " heapUsedKB=" + usedKb
                + " heapMaxKB=" + maxKb + " rxBytes=" + rx + " txBytes=" + tx;
        sLastSample = sample;
        Log.i(TAG, sample);
    }
}
