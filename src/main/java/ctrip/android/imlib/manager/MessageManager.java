/*
 * Holds at most one sync listener per conversation in a process-wide singleton and forwards the
 * start and finish events of that conversation's message pull to it. add, remove and notify all go
 * through key(), so they match on the lowercased id whatever the conversation type. Every access
 * to the map takes its lock, but notify calls the listener outside that lock. destroy() empties
 * the map and drops the instance, so the next getInstance() builds a fresh one.
 */
package ctrip.android.imlib.manager;

import ctrip.android.imlib.chatenum.ConversationType;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one message-sync listener per conversation and tells it when a server pull of that
 * conversation's messages starts and ends.
 */
public class MessageManager {

    public enum MessageSyncStatus {
        START,
        FINISHED_SUCCESS,
        FINISHED_FAILED
    }

    /**
     * Told about the message syncs of one conversation.
     */
    public interface OnConversactionMessageSyncListener {
        void onMessageSyncStatusChanged(ConversationType conversationType, String conversationId,
                                        MessageSyncStatus status);
    }

    private static MessageManager instance;

    /**
     * Keyed by key(conversationId); a later add for the same id replaces the earlier listener.
     */
    private final Map<String, OnConversactionMessageSyncListener> listeners = new HashMap<>();

    private MessageManager() {
    }

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /**
     * Drops every listener (logout).
     */
    public static synchronized void destroy() {
        if (instance != null) {
            synchronized (instance.listeners) {
                instance.listeners.clear();
            }
        }
        instance = null;
    }

    /**
     * The key ignores the conversation type and the id's case, because a sync may report either
     * type for a conversation.
     */
    private static String key(String conversationId) {
        // Example: "GroupA" and "groupa" share one listener. A null id maps to the empty key, but
        // add never stores anything under it because it rejects a null id.
        return conversationId == null ? "" : conversationId.toLowerCase();
    }

    public void addMessageSyncListener(ConversationType conversationType, String conversationId,
                                       OnConversactionMessageSyncListener listener) {
        // A null listener or a null id is ignored without error.
        if (listener == null || conversationId == null) {
            return;
        }
        synchronized (listeners) {
            listeners.put(key(conversationId), listener);
        }
    }

    public void removeMessageSyncListener(ConversationType conversationType, String conversationId) {
        synchronized (listeners) {
            listeners.remove(key(conversationId));
        }
    }

    public void notifyMessageSyncListener(ConversationType conversationType, String conversationId,
                                          MessageSyncStatus status) {
        OnConversactionMessageSyncListener listener;
        // Only the lookup runs under the lock, so a listener that adds or removes listeners does
        // not run while the lock is held.
        synchronized (listeners) {
            listener = listeners.get(key(conversationId));
        }
        if (listener != null) {
            // The caller's original id and type are passed on, not the lowercased key.
            listener.onMessageSyncStatusChanged(conversationType, conversationId, status);
        }
    }
}
