/*
 * Callback through which a send reports its progress, one call per state change, with a text
 * beside the status.
 */
package ctrip.android.imlib.callback;

import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.service.CTChatMessage;

/**
 * Reports each state of a sent message: SENDING once it is handed off, then SENT or ERROR.
 */
public interface CTChatSendMessageCallBack {
    void onSent(CTChatMessage message, MessageSendStatus status, String msg);
}
