/*
 * Dispatches named calls to module handlers: a name's host, the text before its first '/', picks a
 * BusObject from a static, lock-guarded map keyed by lower-cased host. callData returns the
 * handler's answer directly, while asyncCallData hands the listener to the handler.
 */
package ctrip.business.bus;

import android.content.Context;

import java.util.HashMap;

/**
 * Routes calls between modules by name. A bus name is "host/action"; the call goes to the
 * BusObject registered for host (hosts are matched ignoring case). A name whose host has no
 * BusObject answers null and does nothing.
 */
public class Bus {

    /**
     * Keys are lower-cased on both register and lookup, which makes host matching ignore case.
     */
    private static final HashMap<String, BusObject> busObjects = new HashMap<String, BusObject>();

    /** Registers busObject for its host, replacing any earlier one. */
    public static void register(BusObject busObject) {
        // A null object or null host is ignored, so it can never be found.
        if (busObject == null || busObject.getHost() == null) {
            return;
        }
        synchronized (busObjects) {
            busObjects.put(busObject.getHost().toLowerCase(), busObject);
        }
    }

    public static void unregister(String host) {
        if (host == null) {
            return;
        }
        synchronized (busObjects) {
            busObjects.remove(host.toLowerCase());
        }
    }

    /** The BusObject that answers bizName, or null. */
    public static BusObject findBusObject(String bizName) {
        if (bizName == null) {
            return null;
        }
        // Only the text before the first slash counts: "Hotel/detail/1" looks up "hotel"; a name
        // without a slash is all host.
        int slash = bizName.indexOf('/');
        String host = (slash < 0 ? bizName : bizName.substring(0, slash)).toLowerCase();
        synchronized (busObjects) {
            return busObjects.get(host);
        }
    }

    public static Object callData(Context context, String bizName, Object... params) {
        BusObject busObject = findBusObject(bizName);
        if (busObject == null) {
            return null;
        }
        return busObject.doDataJob(context, bizName, params);
    }

    public static void asyncCallData(Context context, String bizName, BusObject.AsyncCallResultListener listener, Object... params) {
        BusObject busObject = findBusObject(bizName);
        // With no handler for the host the listener is never called.
        if (busObject != null) {
            busObject.doAsyncDataJob(context, bizName, listener, params);
        }
    }
}
