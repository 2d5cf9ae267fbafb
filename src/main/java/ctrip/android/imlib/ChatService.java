/*
 * An Android Service whose binder forwards each IXmppFacade call to the current
 * XmppConnectionAdapter. The adapter is fetched through getConnection, which reads and swaps the
 * field under one lock. onCreate builds the first adapter and starts CTChatSyncManager; onDestroy
 * stops the sync manager, disconnects and drops all remote listeners. Connection listeners and the
 * delivery receipt listener are recorded both here and on the adapter, which lets resetConnection
 * move them to a new adapter. Sync listeners live in CTChatSyncManager and are not touched by a
 * reset.
 */
package ctrip.android.imlib;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.service.CTChatSyncManager;
import ctrip.android.imlib.service.XmppConnectionAdapter;
import ctrip.android.imlib.service.aidl.ICTChatSyncListener;
import ctrip.android.imlib.service.aidl.IConnectionListener;
import ctrip.android.imlib.service.aidl.IDeliveryReceipt;
import ctrip.android.imlib.service.aidl.IXmppFacade;
import ctrip.android.imlib.utils.LogUtils;

/**
 * The chat service CTChatClient binds to. It owns the XMPP connection (an XmppConnectionAdapter)
 * and the sync source, and hands out an {@link IXmppFacade} binder. Listeners given to the facade
 * are kept here too, so that a reset connection (a new adapter) gets them again.
 */
public class ChatService extends Service {

    private XmppConnectionAdapter connection;
    /**
     * RemoteCallbackList holds binder listeners from other processes and drops a listener when its
     * process dies; resetConnection walks this list.
     */
    private final RemoteCallbackList<IConnectionListener> connectionListeners = new RemoteCallbackList<>();
    /**
     * Only one delivery receipt listener is held, so a second add replaces the first here.
     */
    private IDeliveryReceipt deliveryReceipt;
    /**
     * Guards only the connection field; the listener records are not under it.
     */
    private final Object lock = new Object();

    /**
     * Stub methods called from another process run on binder threads, so several can run at once,
     * alongside a reset.
     */
    private final IXmppFacade.Stub facade = new IXmppFacade.Stub() {

        @Override
        public boolean isConnected() throws RemoteException {
            return getConnection().isAuthentificated();
        }

        @Override
        public boolean loginSync(String username, String password, String reason, boolean isExp)
                throws RemoteException {
            return getConnection().loginSync(username, password, reason, isExp);
        }

        @Override
        public void resetConnection() throws RemoteException {
            ChatService.this.resetConnection();
        }

        @Override
        public void disconnect() throws RemoteException {
            getConnection().disconnect();
        }

        @Override
        public void addConnectionListener(IConnectionListener listener) throws RemoteException {
            if (listener != null) {
                // Registered in the list, so a reset can carry it over, and on the current
                // adapter, so this connection reports to it now.
                connectionListeners.register(listener);
                getConnection().addConnectionListener(listener);
            }
        }

        @Override
        public void removeConnectionListener(IConnectionListener listener) throws RemoteException {
            if (listener != null) {
                connectionListeners.unregister(listener);
                getConnection().removeConnectionListener(listener);
            }
        }

        @Override
        public void addCTChatSyncListner(ICTChatSyncListener listener) throws RemoteException {
            CTChatSyncManager.addSyncListener(listener);
        }

        @Override
        public void removeCTChatSyncListener(ICTChatSyncListener listener) throws RemoteException {
            CTChatSyncManager.removeSyncListener(listener);
        }

        @Override
        public void addDeliveryReceiptListener(IDeliveryReceipt listener) throws RemoteException {
            deliveryReceipt = listener;
            getConnection().setDeliveryReceiptListener(listener);
        }

        @Override
        public void removeDeliveryReceiptListener(IDeliveryReceipt listener) throws RemoteException {
            // Cleared even when a different listener is passed, so the next reset attaches none.
            deliveryReceipt = null;
            getConnection().removeDeliveryReceiptListener(listener);
        }

        @Override
        public void sendMessage(CTChatMessage message) throws RemoteException {
            getConnection().sendMessage(message);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d("ChatService onCreate");
        synchronized (lock) {
            connection = new XmppConnectionAdapter(this);
        }
        CTChatSyncManager.start(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return facade;
    }

    @Override
    public void onDestroy() {
        LogUtils.d("ChatService onDestroy");
        CTChatSyncManager.stop(this);
        synchronized (lock) {
            if (connection != null) {
                connection.disconnect();
            }
        }
        connectionListeners.kill();
        super.onDestroy();
    }

    /**
     * Recreates the adapter when it is missing, so callers never get null.
     */
    XmppConnectionAdapter getConnection() {
        synchronized (lock) {
            if (connection == null) {
                connection = new XmppConnectionAdapter(this);
            }
            return connection;
        }
    }

    /**
     * Closes the current connection and replaces it with a fresh adapter that carries the same
     * listeners; the next loginSync connects again.
     */
    void resetConnection() {
        // Built outside the lock, so constructing it does not hold up binder calls; only the swap
        // happens under the lock.
        XmppConnectionAdapter fresh = new XmppConnectionAdapter(this);
        XmppConnectionAdapter old;
        synchronized (lock) {
            old = connection;
            connection = fresh;
        }
        if (old != null) {
            // The old connection is disconnected after the swap, so calls that arrive meanwhile
            // already go to the fresh adapter.
            old.disconnect();
        }
        // beginBroadcast must always be paired with finishBroadcast, hence the finally; listeners
        // whose process died are not in the count.
        int count = connectionListeners.beginBroadcast();
        try {
            for (int i = 0; i < count; i++) {
                IConnectionListener listener = connectionListeners.getBroadcastItem(i);
                if (old != null) {
                    old.removeConnectionListener(listener);
                }
                fresh.addConnectionListener(listener);
            }
        } finally {
            connectionListeners.finishBroadcast();
        }
        if (deliveryReceipt != null) {
            fresh.setDeliveryReceiptListener(deliveryReceipt);
        }
    }
}
