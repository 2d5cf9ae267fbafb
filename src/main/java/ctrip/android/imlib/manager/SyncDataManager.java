/*
 * A single static destroy() resets the sync state kept across requests. In this order, it calls
 * into the conversation sync manager, clears the retry map and destroys the message-sync manager.
 */
package ctrip.android.imlib.manager;

/**
 * The sync state that outlives one request: the conversations waiting for a message pull, the
 * retry marks and the message-sync manager bound to the signed-in user. destroy() (at logout)
 * drops it so the next user starts a clean sync.
 */
public class SyncDataManager {

    public static void destroy() {
        // getIntance creates the pending list when nothing has used it yet; draining it discards
        // the conversations still waiting for a pull.
        ConversationSyncManager.getIntance();
        ConversationSyncManager.getActivityConversationList();
        ConversationManager.conversationReTryMap.clear();
        MessageSyncByActivityConManager.destroy();
    }
}
