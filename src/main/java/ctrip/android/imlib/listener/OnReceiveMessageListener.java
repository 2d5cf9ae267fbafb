/*
 * Callback that receives a batch of incoming chat messages.
 */
package ctrip.android.imlib.listener;

import ctrip.android.imlib.service.CTChatMessage;

import java.util.List;

public interface OnReceiveMessageListener {
    public void onReceived(List<CTChatMessage> message);
}
