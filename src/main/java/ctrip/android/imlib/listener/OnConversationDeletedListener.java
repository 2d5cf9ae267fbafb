/*
 * Callback that receives a deleted conversation's ID and a result code.
 */
package ctrip.android.imlib.listener;

import ctrip.android.imlib.callback.CTChatResultCallBack;

public interface OnConversationDeletedListener {
    void onDeleted(String conversationID, CTChatResultCallBack.ErrorCode code);
}
