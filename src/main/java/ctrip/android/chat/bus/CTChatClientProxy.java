/*
 * Gives business screens a chat client per business code, with calls forwarded as chat bus jobs.
 * getInstance hands out one cached proxy per code. Every public method except the needSyncData
 * overload of loadConversations goes through call, which puts that code in front of the caller's
 * arguments and passes the named job to ChatBusObjectProxy.doBusJob with CommonUtil's context.
 * Methods that return a value check its type and fall back to null or false, so a job that yields
 * nothing or something unexpected never causes a cast failure. The only shared state is the static
 * proxy map; each proxy holds just its fixed code.
 */
package ctrip.android.chat.bus;

import android.text.TextUtils;

import ctrip.android.chat.ChatBusObjectProxy;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CTChatSendMessageCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.listener.OnConnectionStatusChangedListener;
import ctrip.android.imlib.listener.OnConversationChangedListener;
import ctrip.android.imlib.listener.OnReceiveMessageListener;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The chat client as the business screens use it: one proxy per business code, whose calls go
 * through the chat bus jobs ({@link ChatBusObjectProxy#doBusJob}, "chat/...") with the business
 * code as the first argument, so they get the same treatment as bus callers (a sent message gets
 * its local id, the current user as sender and the current time). Calls without a bus job go to
 * {@link CTChatClient} directly.
 */
public class CTChatClientProxy {

    /**
     * Cache of proxies keyed by normalized business code. It is read and written only inside the
     * synchronized getInstance, which guards it.
     */
    private static final Map<String, CTChatClientProxy> proxies = new HashMap<>();

    /**
     * Always sent as the first bus-job argument. It is never null, because getInstance turns null
     * into "".
     */
    private final String bizCode;

    private CTChatClientProxy(String bizCode) {
        this.bizCode = bizCode;
    }

    public static synchronized CTChatClientProxy getInstance(String bizCode) {
        // Null and empty codes both map to "", so getInstance(null) and getInstance("") return the
        // same proxy.
        String code = TextUtils.isEmpty(bizCode) ? "" : bizCode;
        CTChatClientProxy proxy = proxies.get(code);
        if (proxy == null) {
            proxy = new CTChatClientProxy(code);
            // Created once per code and kept in the map for the life of the process; later calls
            // with the same code get this same object.
            proxies.put(code, proxy);
        }
        return proxy;
    }

    public String getBizCode() {
        return bizCode;
    }

    /**
     * Returns whatever the bus job returns. The typed methods below check that value before using
     * it.
     */
    private Object call(String name, Object... args) {
        // One slot more than the caller's arguments, for the business code; for example
        // sendMessage(m, cb) becomes [bizCode, m, cb].
        Object[] params = new Object[args.length + 1];
        params[0] = bizCode;
        // Copies the caller's arguments after the code in their original order. With no arguments
        // nothing is copied and the array holds only the code.
        System.arraycopy(args, 0, params, 1, args.length);
        return ChatBusObjectProxy.doBusJob(CommonUtil.getContext(), name, params);
    }

    public void setConnectionStatusChangedListener(OnConnectionStatusChangedListener listener) {
        call("chat/set_connection_status_changed_listener", listener);
    }

    public void removeConnectionStatusChangedListener(OnConnectionStatusChangedListener listener) {
        call("chat/remove_connection_status_changed_listener", listener);
    }

    /**
     * Listeners are registered under a key, and removeOnReceiveMessageListener takes only that
     * key, so removal must use the same key.
     */
    public void setOnReceiveMessageListener(String key, OnReceiveMessageListener listener) {
        call("chat/set_on_receive_message_listener", key, listener);
    }

    public void removeOnReceiveMessageListener(String key) {
        call("chat/remove_on_receive_message_listener", key);
    }

    public void setOnConversationChangedListener(String key, OnConversationChangedListener listener) {
        call("chat/set_on_conversation_changed_listener", key, listener);
    }

    public void removeOnConversationChangedListener(String key) {
        call("chat/remove_on_conversation_changed_listener", key);
    }

    public void sendMessage(CTChatMessage message, CTChatSendMessageCallBack callBack) {
        call("chat/send_message", message, callBack);
    }

    public void getMessages(ConversationType type, String conversationId, int number, CTChatMessage lastMessage,
                            CTChatResultCallBack callBack) {
        // The job receives these after the business code in exactly this order: type, conversation
        // id, page size, the message to page back from, then the callback.
        call("chat/get_messages", type, conversationId, number, lastMessage, callBack);
    }

    public void pullMessages(String conversationId) {
        call("chat/pull_messages", conversationId);
    }

    public void markMessageAsRead(ConversationType type, String conversationId, CTChatResultCallBack callBack) {
        call("chat/mark_message_as_read", type, conversationId, callBack);
    }

    public void doMessageReadReceipt(ConversationType type, String selfUid, String conversationId,
                                     CTChatResultCallBack callBack) {
        call("chat/do_message_read_receipt", type, selfUid, conversationId, callBack);
    }

    public void getAllUnreadMessageCount(CTChatResultCallBack callBack) {
        call("chat/get_all_unread_message_count", callBack);
    }

    public void getUnreadMessageCount(ConversationType type, String conversationId, CTChatResultCallBack callBack) {
        call("chat/get_unread_message_count", type, conversationId, callBack);
    }

    /**
     * Both returns a value and takes a callback. The return is null whenever the job yields
     * anything other than a CTConversationInfo.
     */
    public CTConversationInfo getConversation(ConversationType type, String conversationId,
                                              CTChatResultCallBack callBack) {
        Object result = call("chat/get_conversation", type, conversationId, callBack);
        return result instanceof CTConversationInfo ? (CTConversationInfo) result : null;
    }

    /**
     * A page of conversations before lastItem (a last-activity time), synced with the server.
     */
    public void loadConversations(ConversationType type, boolean containMessage, int number, String lastItem,
                                  CTChatResultCallBack callBack) {
        call("chat/load_conversations_by_page", type, containMessage, number, lastItem, callBack);
    }

    public void loadConversations(ConversationType type, boolean containMessage, int number, String lastItem,
                                  boolean needSyncData, CTChatResultCallBack callBack) {
        // Goes straight to the CTChatClient of this proxy's code, not through call. Here the
        // business code selects the client instead of being passed as the first argument.
        CTChatClient.getInstance(bizCode).loadConversations(type, containMessage, number, lastItem, needSyncData,
                callBack);
    }

    public void deleteConversation(String conversationId, CTChatResultCallBack callBack) {
        call("chat/delete_conversation", conversationId, callBack);
    }

    public boolean setUserInfo(CTChatUserInfo userInfo) {
        Object result = call("chat/set_user_info", userInfo);
        // False when the job returns null or a non-Boolean, as well as when it reports false.
        return result instanceof Boolean && (Boolean) result;
    }

    public CTChatUserInfo getUserInfo(String userId) {
        Object result = call("chat/get_user_info", userId);
        return result instanceof CTChatUserInfo ? (CTChatUserInfo) result : null;
    }

    public void getUserInfo(String userId, CTChatResultCallBack callBack) {
        // Unlike the one-argument overload, this uses a separate job and delivers its result
        // through the callback instead of returning it.
        call("chat/get_user_info_sync", userId, callBack);
    }

    public CTChatGroupInfo getGroupInfo(String groupId) {
        Object result = call("chat/get_group_info", groupId);
        return result instanceof CTChatGroupInfo ? (CTChatGroupInfo) result : null;
    }

    public void getGroupInfo(String groupId, CTChatResultCallBack callBack) {
        call("chat/get_group_info_async", groupId, callBack);
    }

    public CTChatGroupMember getGroupMember(String groupId, String userId) {
        Object result = call("chat/get_group_member", groupId, userId);
        return result instanceof CTChatGroupMember ? (CTChatGroupMember) result : null;
    }

    public void getGroupMembers(String groupId, int number, CTChatResultCallBack callBack) {
        call("chat/get_group_members", groupId, number, callBack);
    }

    public void getActivityGroupMembers(String groupId, int number, CTChatResultCallBack callBack) {
        call("chat/get_activity_group_members", groupId, number, callBack);
    }

    public boolean isInGroup(String groupId, String userId) {
        Object result = call("chat/is_in_group", groupId, userId);
        // Same guard as setUserInfo: anything other than a Boolean true reads as not in the group.
        return result instanceof Boolean && (Boolean) result;
    }

    public void updateGroupMemberNick(String groupId, String userId, String nick, CTChatResultCallBack callBack) {
        call("chat/update_group_member_nick", groupId, userId, nick, callBack);
    }

    public void muteGroup(String groupId, boolean isMute, CTChatResultCallBack callBack) {
        call("chat/mute_group", groupId, isMute, callBack);
    }

    public void mutePrivate(String partnerId, boolean isMute, CTChatResultCallBack callBack) {
        call("chat/mute_private", partnerId, isMute, callBack);
    }

    public void quitGroup(String groupId, CTChatResultCallBack callBack) {
        call("chat/quit_group", groupId, callBack);
    }

    public void createMessageThread(CTChatThreadInfo info, CTChatResultCallBack callBack) {
        call("chat/create_message_thread", info, callBack);
    }

    public void requestMessageThreadInfo(String threadId, CTChatResultCallBack callBack) {
        call("chat/request_message_thread_info", threadId, callBack);
    }

    public boolean deleteMessage(CTChatMessage message) {
        Object result = call("chat/delete_message", message);
        // Reports success only on a Boolean true from the job.
        return result instanceof Boolean && (Boolean) result;
    }

    public void updateMessage(CTChatMessage message) {
        call("chat/update_message", message);
    }
}
