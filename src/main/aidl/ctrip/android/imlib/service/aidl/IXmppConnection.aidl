// One XMPP connection inside ChatService (XmppConnectionAdapter).
package ctrip.android.imlib.service.aidl;

import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.service.aidl.IConnectionListener;
import ctrip.android.imlib.service.aidl.IDeliveryReceipt;

interface IXmppConnection {
    void sendMessage(in CTChatMessage chatMessage);
    boolean loginSync(String username, String password, String reason, boolean isExp);
    boolean disconnect();
    boolean isAuthentificated();
    void addConnectionListener(IConnectionListener listener);
    void removeConnectionListener(IConnectionListener listener);
    void setDeliveryReceiptListener(IDeliveryReceipt deliveryReceiptListener);
    void removeDeliveryReceiptListener(IDeliveryReceipt deliveryReceiptListener);
}
