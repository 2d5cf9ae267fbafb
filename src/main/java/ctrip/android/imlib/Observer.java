/*
 * Holds two observer interfaces, one for messages and one for conversations; each has a
 * single-item form and a list form, so a batch arrives in one call.
 */
package ctrip.android.imlib;

import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;

import java.util.List;

/**
 * The observer interfaces through which the managers hand new messages and changed
 * conversations to the client, which passes them on to the registered listeners.
 */
public class Observer {

    public interface IChatMessageObserver {
        void notifyMessage(CTChatMessage message);

        void notifyMessageList(List<CTChatMessage> list);
    }

    public interface IConversationObserver {
        void notifyConversation(CTConversationInfo conversation);

        void notifyConversationList(List<CTConversationInfo> conversationList);
    }
}
