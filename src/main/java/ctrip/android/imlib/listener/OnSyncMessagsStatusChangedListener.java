/*
 * Declares a callback that receives either LOADING or FINISHED.
 */
package ctrip.android.imlib.listener;

/**
 * State of a conversation/message sync with the server.
 */
public interface OnSyncMessagsStatusChangedListener {

    enum SyncStatus {
        LOADING,
        FINISHED
    }

    void onChanged(SyncStatus status);
}
