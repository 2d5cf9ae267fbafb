// A request from the service side to sync conversations (type as in CTChatClient.pullConversationInfos).
package ctrip.android.imlib.service.aidl;

interface ICTChatSyncListener {
    void notifySync(int type);
}
