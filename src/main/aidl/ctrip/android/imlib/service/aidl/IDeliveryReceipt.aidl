// Send results (acks) and incoming messages, reported by ChatService to the chat client.
package ctrip.android.imlib.service.aidl;

import ctrip.android.imlib.service.CTChatMessage;

interface IDeliveryReceipt {
    void sendMessageAck(in CTChatMessage message);
    void receviceMessage(in CTChatMessage message);
}
