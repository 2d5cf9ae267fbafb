/*
 * Holds one process-wide memory monitor state behind synchronized static accessors; the state
 * starts at STOPED until a caller sets another value.
 */
package ctrip.android.view.h5.util;

/**
 * State of the application's memory monitor: NEED once the device is found to need one,
 * RUNNING while its timer runs, STOPED after it was stopped (and before it first runs).
 */
public enum H5MemMonitorState {
    NEED, RUNNING, STOPED;

    private static H5MemMonitorState sState = STOPED;

    public static synchronized void setState(H5MemMonitorState state) {
        sState = state;
    }

    public static synchronized H5MemMonitorState getState() {
        return sState;
    }
}
