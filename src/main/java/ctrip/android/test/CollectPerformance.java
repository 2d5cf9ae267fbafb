/*
 * Switches a 5-second performance sampler on and off and, while it is on, keeps a log line for
 * each reported page load. The same flag gates both, and every method is synchronized on the
 * single instance, so the switch, the stored records and the copies handed out stay consistent
 * across threads. Records collect across on and off cycles; nothing here removes them.
 */
package ctrip.android.test;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Collects page-load times and, while switched on, a performance sample (PerformanceTask) every
 * 5 seconds. Page-load times are only kept while collection is on.
 */
public class CollectPerformance {

    private static final String TAG = "CollectPerformance";
    private static CollectPerformance sInstance;

    /**
     * A single thread runs PerformanceTask; the latest sample is read through
     * PerformanceTask.getLastSample(), not from this class.
     */
    private final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);
    private ScheduledFuture<?> sampling;
    private boolean collecting;
    /**
     * Only touched inside synchronized methods, so a plain ArrayList is enough.
     */
    private final List<String> pageLoads = new ArrayList<String>();

    public static synchronized CollectPerformance getInstance() {
        if (sInstance == null) {
            sInstance = new CollectPerformance();
        }
        return sInstance;
    }

    public synchronized void collectPerformanceData(boolean on) {
        // The flag is set before the scheduler check, so setPageLoadData follows the switch at
        // once even when sampling was already in the requested state.
        collecting = on;
        if (on && sampling == null) {
            // Initial delay 0: the first sample runs immediately, and each later one starts 5
            // seconds after the previous one ends.
            sampling = executor.scheduleWithFixedDelay(new PerformanceTask(), 0, 5, TimeUnit.SECONDS);
        } else if (!on && sampling != null) {
            // A running sample is allowed to finish; no new sample starts after this.
            sampling.cancel(false);
            sampling = null;
        }
    }

    public synchronized boolean isCollecting() {
        return collecting;
    }

    /** records how long the page in front of context took to load, in milliseconds */
    public synchronized void setPageLoadData(Context context, Integer loadTimeMillis) {
        // Page loads reported while the switch is off, or with a null time, are dropped rather
        // than stored.
        if (!collecting || loadTimeMillis == null) {
            return;
        }
        // A null context still records the time, under an empty page name.
        String page = context == null ? "" : context.getClass().getName();
        // For example, an Activity class SomeActivity with 350 ms gives "...SomeActivity
        // loadTimeMs=350", using the fully qualified class name.
        String record = page + " loadTimeMs=" + loadTimeMillis;
        pageLoads.add(record);
        Log.i(TAG, record);
    }

    public synchronized List<String> getPageLoadData() {
        // Returns a snapshot copy, so callers can iterate it while new page loads are being
        // recorded.
        return new ArrayList<String>(pageLoads);
    }
}
