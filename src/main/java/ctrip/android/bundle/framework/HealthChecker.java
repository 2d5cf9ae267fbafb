/*
 * Holds message fragments registered through addFilter, and tests a throwable and each of its
 * causes against them.
 */
package ctrip.android.bundle.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the host's plug-in bundle framework: decides which uncaught exceptions are
 * known, harmless framework noise to be dropped. Filters are message fragments; none is set by
 * default, so every exception is reported.
 */
public class HealthChecker {

    private static HealthChecker sInstance;
    private final List<String> filters = new ArrayList<String>();

    public static synchronized HealthChecker getInstance() {
        if (sInstance == null) {
            sInstance = new HealthChecker();
        }
        return sInstance;
    }

    public synchronized void addFilter(String messageFragment) {
        // A null or empty fragment is dropped: every string contains the empty string, so it would
        // filter everything.
        if (messageFragment != null && messageFragment.length() > 0) {
            filters.add(messageFragment);
        }
    }

    public synchronized boolean needFilter(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            // String.valueOf gives the class name followed by the message, so a fragment can match
            // either; "OutOfMemory" matches java.lang.OutOfMemoryError. A null throwable returns
            // false.
            String text = String.valueOf(t);
            for (String filter : filters) {
                if (text.contains(filter)) {
                    return true;
                }
            }
            if (t.getCause() == t) {
                break;
            }
        }
        return false;
    }
}
