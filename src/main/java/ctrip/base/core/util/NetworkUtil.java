/*
 * Rates the current network by timing HEAD requests to the gateway URL on a background thread and
 * reporting one NetworkQuality to a listener. startDetectNetworkQuality starts the thread, and
 * measure runs the probes and maps the average latency to a level. The shared detecting flag on
 * the singleton lets only one detection start while another is running.
 */
package ctrip.base.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ctrip.base.core.http.SOAHTTPUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Measures the quality of the current network by timing a few small requests to the gateway.
 */
public class NetworkUtil {

    public enum NetworkQuality {
        NONE, POOR, MODERATE, GOOD, EXCELLENT
    }

    public interface NetLevelChangeListener {
        /** Called on a worker thread. */
        void onNetLevelChanged(NetworkQuality networkQuality);
    }

    private static final int PROBES = 3;
    private static final int TIMEOUT_MS = 5000;

    /**
     * One per process; contexts passed to later getInstance calls are ignored.
     */
    private static NetworkUtil instance;

    private final Context context;
    private volatile boolean detecting;

    private NetworkUtil(Context context) {
        // Keeps the application context, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized NetworkUtil getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkUtil(context);
        }
        return instance;
    }

    /**
     * Times PROBES requests and reports the quality once: NONE without connectivity or when every
     * probe fails, else by average time (under 150 ms excellent, 400 ms good, 1000 ms moderate,
     * else poor). A detection already running makes this call do nothing.
     */
    public void startDetectNetworkQuality(final NetLevelChangeListener listener) {
        if (listener == null || detecting) {
            return;
        }
        detecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onNetLevelChanged(measure());
                } finally {
                    // Cleared in finally, so an exception from the listener still allows later
                    // detections.
                    detecting = false;
                }
            }
        }, "NetworkQuality").start();
    }

    NetworkQuality measure() {
        if (!isConnected()) {
            return NetworkQuality.NONE;
        }
        long total = 0;
        int ok = 0;
        for (int i = 0; i < PROBES; i++) {
            long start = System.currentTimeMillis();
            HttpURLConnection conn = null;
            try {
                // Only the round-trip time counts; the response code is read just to complete the
                // request, and each probe may wait up to TIMEOUT_MS for both connect and read.
                conn = (HttpURLConnection) new URL(SOAHTTPUtil.generateUrl("", false)).openConnection();
                conn.setConnectTimeout(TIMEOUT_MS);
                conn.setReadTimeout(TIMEOUT_MS);
                conn.setRequestMethod("HEAD");
                conn.getResponseCode();
                // Only successful probes add time, so failures do not inflate the total directly.
                total += System.currentTimeMillis() - start;
                ok++;
            } catch (Exception e) {
                // a failed probe counts as lost
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        if (ok == 0) {
            return NetworkQuality.NONE;
        }
        long avg = total / ok;
        // Lost probes are penalized by scaling: for example, 2 of 3 succeed with 200 ms in total,
        // so avg is 100, scaled to 100*3/2 = 150, which rates GOOD rather than EXCELLENT.
        if (ok < PROBES) {
            avg = avg * PROBES / ok;
        }
        if (avg < 150) {
            return NetworkQuality.EXCELLENT;
        } else if (avg < 400) {
            return NetworkQuality.GOOD;
        } else if (avg < 1000) {
            return NetworkQuality.MODERATE;
        }
        return NetworkQuality.POOR;
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
