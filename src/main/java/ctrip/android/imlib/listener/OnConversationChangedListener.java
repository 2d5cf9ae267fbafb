/*
 * Callback that receives a list of changed conversations.
 */
package ctrip.android.imlib.listener;

import ctrip.android.imlib.model.CTConversationInfo;

import java.util.List;

public interface OnConversationChangedListener {
    void onChanged(List<CTConversationInfo> conversationList);
}
