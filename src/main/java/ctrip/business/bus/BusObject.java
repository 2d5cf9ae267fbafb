/*
 * Abstract handler for every bus name under one host; Bus matches names to it through getHost, and
 * subclasses do the work synchronously or through the listener.
 */
package ctrip.business.bus;

import android.content.Context;

/**
 * Handles the bus names of one host (the part of a bus name before '/'). Register it with
 * Bus.register.
 */
public abstract class BusObject {

    /**
     * Fixed at construction; Bus lower-cases it as its key, and a null host is never registered.
     */
    private final String host;

    public BusObject(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public abstract Object doDataJob(Context context, String bizName, Object... params);

    public abstract void doAsyncDataJob(Context context, String bizName, AsyncCallResultListener listener, Object... params);

    public abstract Object doURLJob(Context context, String url);

    public abstract void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener);

    /**
     * Receives the result of an asynchronous bus call.
     */
    public interface AsyncCallResultListener {
        void asyncCallResult(String resultCode, Object... results);
    }
}
