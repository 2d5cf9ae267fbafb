/*
 * Singleton owning one OkHttp connection pool that requests share; closeAll empties it so later
 * requests connect anew.
 */
package ctrip.business.comm;

import com.squareup.okhttp.ConnectionPool;

/**
 * Keeps the connections that business requests reuse. Closing them makes the next request open a
 * fresh connection, for example after the server address changed.
 */
public class KeepAliveManager {

    private static final KeepAliveManager instance = new KeepAliveManager();
    /**
     * At most 5 idle connections, each kept for 5 × 60 × 1000 = 300000 ms, that is five minutes.
     */
    private final ConnectionPool connectionPool = new ConnectionPool(5, 5 * 60 * 1000L);

    public static KeepAliveManager getInstance() {
        return instance;
    }

    public ConnectionPool getConnectionPool() {
        return connectionPool;
    }

    public void closeAll() {
        connectionPool.evictAll();
    }
}
