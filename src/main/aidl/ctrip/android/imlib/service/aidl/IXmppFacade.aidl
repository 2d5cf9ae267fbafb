// What ChatService hands out to the chat client when it binds.
package ctrip.android.imlib.service.aidl;

import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.service.aidl.ICTChatSyncListener;
import ctrip.android.imlib.service.aidl.IConnectionListener;
import ctrip.android.imlib.service.aidl.IDeliveryReceipt;

interface IXmppFacade {
    boolean isConnected();
    boolean loginSync(String username, String password, String reason, boolean isExp);
    void resetConnection();
    void disconnect();
    void addConnectionListener(IConnectionListener listener);
    void removeConnectionListener(IConnectionListener listener);
    void addCTChatSyncListner(ICTChatSyncListener listener);
    void removeCTChatSyncListener(ICTChatSyncListener listener);
    void addDeliveryReceiptListener(IDeliveryReceipt listener);
    void removeDeliveryReceiptListener(IDeliveryReceipt listener);
    void sendMessage(in CTChatMessage message);
}
