/*
 * Records the hybrid package flow as timestamped lines in a bounded in-memory list shared by all
 * threads. It also reports load and download metrics through LogUtil.logMetrics with string tags.
 * Both metric paths add errorCode and errorDesc tags, using H5Error.None when no error is given,
 * and download metrics are also written to the kept log.
 */
package ctrip.android.view.h5.util;

import ctrip.android.view.h5.pkg.H5DownloadedPackageModel;
import ctrip.android.view.h5.pkg.H5Error;
import ctrip.foundation.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Logs and metrics of the hybrid container and its package downloads.
 */
public class H5LogUtil {
    private static final String TAG = "H5Package";
    private static final int kMaxKeptLogs = 500;
    private static final LinkedList<String> keptLogs = new LinkedList<String>();

    /**
     * Log of the package flow: kept in memory (the last 500 lines, shown by H5LogActivity) and
     * written to the debug log when the xlg log is on.
     */
    public static void xlgLog(String msg) {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. Only
        // the kept line gets the timestamp; the debug log gets msg alone.
        String line = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + msg;
        synchronized (keptLogs) {
            keptLogs.addLast(line);
            // Drops the oldest lines until at most 500 remain, which is normally one line per
            // call.
            while (keptLogs.size() > kMaxKeptLogs) {
                keptLogs.removeFirst();
            }
        }
        if (LogUtil.xlgEnabled()) {
            LogUtil.d(TAG, msg);
        }
    }

    /** The kept log lines, oldest first. */
    public static ArrayList<String> getKeptLogs() {
        synchronized (keptLogs) {
            // Returns a copy made under the lock, so callers can iterate over it while other
            // threads keep logging.
            return new ArrayList<String>(keptLogs);
        }
    }

    public static void clearKeptLogs() {
        synchronized (keptLogs) {
            keptLogs.clear();
        }
    }

    public static void logForHybridLoad(String metricName, double seconds, String url, H5Error error) {
        HashMap<String, String> tags = new HashMap<String, String>();
        tags.put("url", url == null ? "" : url);
        addError(tags, error);
        LogUtil.logMetrics(metricName, seconds, tags);
    }

    public static void logForHybridDownload(String metricName, double seconds, H5DownloadedPackageModel model, H5Error error) {
        HashMap<String, String> tags = new HashMap<String, String>();
        if (model != null) {
            tags.put("productName", model.productName == null ? "" : model.productName);
            tags.put("pkgId", model.pkgId == null ? "" : model.pkgId);
            tags.put("pkgDataVersion", String.valueOf(model.pkgDataVersion));
            tags.put("pkgURL", model.pkgURL == null ? "" : model.pkgURL);
        }
        addError(tags, error);
        LogUtil.logMetrics(metricName, seconds, tags);
        // The model is added through its own toString, or as "null" when it is absent.
        xlgLog(metricName + " " + model + " " + (error == null ? "" : error.description));
    }

    private static void addError(HashMap<String, String> tags, H5Error error) {
        H5Error e = error == null ? H5Error.None : error;
        tags.put("errorCode", String.valueOf(e.code));
        tags.put("errorDesc", e.description);
    }
}
