/*
 * Measures this app's network traffic since the switch was last turned on. Turning it on records
 * the app's current received and sent byte counters as a baseline and schedules a sampler on a
 * single background thread. Every 10 seconds the sampler stores the growth since that baseline and
 * logs it. Turning it off cancels the sampler but keeps the last stored values, which the getters
 * keep returning.
 */
package ctrip.android.test;

import android.net.TrafficStats;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * While switched on, measures the app's network traffic every 10 seconds as the bytes received
 * and sent since collection started, and logs them.
 */
public class CollectBackFlowPerformance {

    private static final String TAG = "CollectBackFlow";
    private static CollectBackFlowPerformance sInstance;

    /**
     * One thread is enough because only one sampler is ever scheduled at a time.
     */
    private final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);
    /**
     * Non-null exactly while sampling is on; collectPerformanceData uses it to ignore repeated on
     * or off calls.
     */
    private ScheduledFuture<?> sampling;
    private long startRx;
    private long startTx;
    /**
     * volatile because the sampler thread writes these and any caller thread reads them through
     * the getters.
     */
    private volatile long lastRx;
    private volatile long lastTx;

    public static synchronized CollectBackFlowPerformance getInstance() {
        if (sInstance == null) {
            sInstance = new CollectBackFlowPerformance();
        }
        return sInstance;
    }

    public synchronized void collectPerformanceData(boolean on) {
        // A second "on" while already sampling changes nothing, so the baseline is not reset and
        // no second sampler is scheduled.
        if (on && sampling == null) {
            final int uid = Process.myUid();
            // Baseline for this session. Later readings subtract it: with 1,000 bytes received at
            // start and 5,000 at a sample, the stored value is 4,000.
            startRx = TrafficStats.getUidRxBytes(uid);
            startTx = TrafficStats.getUidTxBytes(uid);
            // Fixed delay: the first sample comes 10 seconds after switching on, and each later
            // one 10 seconds after the previous one ends. Until the first sample the getters still
            // return the previous session's values, or 0 if there was none.
            sampling = executor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    lastRx = TrafficStats.getUidRxBytes(uid) - startRx;
                    lastTx = TrafficStats.getUidTxBytes(uid) - startTx;
                    Log.i(TAG, "rxBytes=" + lastRx + " txBytes=" + lastTx);
                }
            }, 10, 10, TimeUnit.SECONDS);
        } else if (!on && sampling != null) {
            // cancel(false) lets a sample that is already running finish rather than interrupting
            // it.
            sampling.cancel(false);
            sampling = null;
        }
    }

    /**
     * The latest received-byte growth, not a live reading; it changes only when the sampler runs.
     */
    public long getReceivedBytes() {
        return lastRx;
    }

    public long getSentBytes() {
        return lastTx;
    }
}
