/*
 * Process-wide singleton holding values keyed by ApplicationCacheEnum behind a lock, plus one boot
 * data model created with the cache.
 */
package ctrip.business.cache;

import ctrip.business.viewmodel.BootServiceDataModel;

import java.util.HashMap;

/**
 * Values kept for the life of the process.
 */
public class ApplicationCache {

    public enum ApplicationCacheEnum {
        sourceType,
        openId,
        cachedABTestExpModel,
        cachedMobileConfigModel,
        extSourceID
    }

    private static final ApplicationCache instance = new ApplicationCache();
    private final HashMap<ApplicationCacheEnum, Object> values = new HashMap<ApplicationCacheEnum, Object>();
    /**
     * Created once and never replaced, so every caller of getBootServiceDataModel shares this
     * object; access to its fields is not guarded by the cache's lock.
     */
    private final BootServiceDataModel bootServiceDataModel = new BootServiceDataModel();

    public static ApplicationCache getInstance() {
        return instance;
    }

    public synchronized void put(ApplicationCacheEnum key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(ApplicationCacheEnum key) {
        return values.get(key);
    }

    public synchronized void remove(ApplicationCacheEnum key) {
        values.remove(key);
    }

    /** The boot service's data; the boot request fills its fields. */
    public BootServiceDataModel getBootServiceDataModel() {
        return bootServiceDataModel;
    }

    /** The external source (marketing channel) id the app was opened with, or "". */
    public String getValidExtSourceStr() {
        // Goes through get, so it takes the cache's lock; any stored object is turned into text
        // with toString, and a missing value gives "".
        Object value = get(ApplicationCacheEnum.extSourceID);
        return value == null ? "" : value.toString();
    }
}
