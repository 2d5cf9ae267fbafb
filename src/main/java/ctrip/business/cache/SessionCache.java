/*
 * Singleton holding session values keyed by SessionCacheEnum in one map behind the instance lock.
 */
package ctrip.business.cache;

import java.util.HashMap;

/**
 * Values kept for the current login session; cleared on login and logout.
 */
public class SessionCache {

    public enum SessionCacheEnum {
        isUseridRegisted,
        passengerList,
        passengerListPageIndex
    }

    /** Which kind of login widget the user logged in with. */
    public enum LoginWidgetTypeEnum {
        NormalType,
        ThirdPartType
    }

    private static final SessionCache instance = new SessionCache();
    private final HashMap<SessionCacheEnum, Object> values = new HashMap<SessionCacheEnum, Object>();

    public static SessionCache getInstance() {
        return instance;
    }

    public synchronized void put(SessionCacheEnum key, Object value) {
        values.put(key, value);
    }

    public synchronized Object get(SessionCacheEnum key) {
        return values.get(key);
    }

    public synchronized void remove(SessionCacheEnum key) {
        values.remove(key);
    }

    /**
     * Removes every key at once, so later get calls return null until values are put again.
     */
    public synchronized void clear() {
        values.clear();
    }
}
