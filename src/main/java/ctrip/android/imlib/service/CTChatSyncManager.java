/*
 * Watches connectivity in the service process and passes each real change of network state to one
 * local listener. When a connection returns, it also asks every remote sync listener to sync. All
 * state is static: start registers a single receiver and records the current state.
 * onNetworkChanged compares each new reading with the last one and drops repeats, and notifySync
 * fans out over a RemoteCallbackList. Changes are seen only after start, and stop needs a context
 * to unregister.
 */
package ctrip.android.imlib.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import ctrip.android.imlib.service.aidl.ICTChatSyncListener;
import ctrip.android.imlib.utils.LogUtils;

/**
 * The service side's sync source. It watches the device's network: every change of state is
 * passed to the network listener (the XMPP connection reconnects), and when the network comes
 * back the registered sync listeners are asked to sync with {@link #SYNC_TYPE_NETWORK}.
 */
public class CTChatSyncManager {

    /**
     * Sync type sent when the network is back (4 to 7 also send the notification sync broadcast).
     */
    public static final int SYNC_TYPE_NETWORK = 5;

    /**
     * Holds one listener only: a second setNetWorkChangeListener call replaces the first, and null
     * turns the callback off.
     */
    private static LocalNetWorkListener netWorkListener;
    /**
     * RemoteCallbackList drops clients whose process has died and matches listeners by their
     * binder, so removeSyncListener works with a proxy received in a later call.
     */
    private static final RemoteCallbackList<ICTChatSyncListener> syncListeners = new RemoteCallbackList<>();
    private static BroadcastReceiver networkReceiver;
    /**
     * The last state reported, used to drop repeated broadcasts; it is null until start runs.
     */
    private static String lastNetworkState;

    public static void setNetWorkChangeListener(LocalNetWorkListener listener) {
        netWorkListener = listener;
    }

    public static void addSyncListener(ICTChatSyncListener listener) {
        if (listener != null) {
            syncListeners.register(listener);
        }
    }

    public static void removeSyncListener(ICTChatSyncListener listener) {
        if (listener != null) {
            syncListeners.unregister(listener);
        }
    }

    /**
     * Asks every registered client to sync with the given type.
     */
    public static synchronized void notifySync(int type) {
        // beginBroadcast may not be nested, which is why this method is synchronized.
        // finishBroadcast must follow even when a callback throws something other than
        // RemoteException.
        int count = syncListeners.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                try {
                    syncListeners.getBroadcastItem(i).notifySync(type);
                } catch (RemoteException e) {
                    LogUtils.e("notifySync error; message = " + e.getMessage());
                }
            }
        } finally {
            syncListeners.finishBroadcast();
        }
    }

    /**
     * Starts watching the network; repeated calls keep one receiver.
     */
    public static synchronized void start(Context context) {
        if (networkReceiver != null || context == null) {
            return;
        }
        // Recording the state first means that a first broadcast reporting the same state is
        // ignored and does not trigger a sync.
        lastNetworkState = currentNetworkState(context);
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onNetworkChanged(currentNetworkState(context));
            }
        };
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void stop(Context context) {
        if (networkReceiver != null && context != null) {
            try {
                context.unregisterReceiver(networkReceiver);
            } catch (Exception e) {
                LogUtils.e("stop network receiver error; message = " + e.getMessage());
            }
        }
        // Cleared even when unregistering failed or no context was given, so a later start
        // registers afresh.
        networkReceiver = null;
    }

    /**
     * "NONE" when there is no connected network, else the network's type name (e.g. "WIFI").
     */
    static String currentNetworkState(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            // Example: a connected Wi-Fi network gives "WIFI". A network that is only connecting,
            // or any exception while asking, gives "NONE".
            return info.getTypeName();
        } catch (Exception e) {
            return "NONE";
        }
    }

    static synchronized void onNetworkChanged(String state) {
        // Example: WIFI followed by WIFI again is dropped. WIFI to NONE informs the listener only.
        // NONE to MOBILE informs the listener and then sends sync type 5.
        if (state == null || state.equals(lastNetworkState)) {
            return;
        }
        String previous = lastNetworkState;
        lastNetworkState = state;
        LogUtils.d("network changed from " + previous + " to " + state);
        // Read once into a local, so a concurrent replace cannot swap the listener between the
        // null check and the call. A listener failure is only logged, so the sync below still
        // runs.
        LocalNetWorkListener listener = netWorkListener;
        if (listener != null) {
            try {
                listener.onNetWorkChange(state);
            } catch (Exception e) {
                LogUtils.e("onNetWorkChange error; message = " + e.getMessage());
            }
        }
        // Switching directly between two connected types, such as WIFI to MOBILE, also triggers a
        // sync.
        if (!"NONE".equals(state)) {
            notifySync(SYNC_TYPE_NETWORK);
        }
    }
}
