/*
 * A process-wide map from code to any object, with every access guarded by the instance lock.
 */
package ctrip.sender.commonality.httpsender.system;

import java.util.HashMap;

/**
 * Memory cache of marketing-activity data, keyed by activity code. Cleared when the user changes.
 */
public class CtripMarketActivityManager {

    private static final CtripMarketActivityManager instance = new CtripMarketActivityManager();

    private final HashMap<String, Object> cache = new HashMap<String, Object>();

    public static CtripMarketActivityManager getInstance() {
        return instance;
    }

    public synchronized void put(String code, Object data) {
        cache.put(code, data);
    }

    /**
     * Gives null both for an unknown code and for a code stored with a null value; HashMap also
     * accepts a null code.
     */
    public synchronized Object get(String code) {
        return cache.get(code);
    }

    public synchronized void cleanCache() {
        cache.clear();
    }
}
