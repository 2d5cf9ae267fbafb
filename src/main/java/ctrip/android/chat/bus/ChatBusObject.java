/*
 * Handles bus calls for the "chat" host. doDataJob answers a few jobs itself and hands every other
 * name to ChatBusObjectProxy.doBusJob. The async variants wrap the same doDataJob and report "0"
 * for a non-null result and "-1" for null; URL jobs become a "chat/handleURL" data job. For the
 * conversation list it reads the local stores, checks each conversation's last message, refreshes
 * its unread count and converts it to JSON until the requested count is reached. Parameters arrive
 * as untyped Object arrays, so stringParam and intParam read them leniently, with empty or zero
 * defaults.
 */
package ctrip.android.chat.bus;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import ctrip.android.chat.ChatBusObjectProxy;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.manager.ConversationManager;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CTChatMessageUtil;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.Bus;
import ctrip.business.bus.BusObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bus object of host "chat". Besides the chat jobs of {@link ChatBusObjectProxy} it answers:
 * <ul>
 * <li>"chat/bIMUser": whether the signed-in user uses IM (preferences "IMUser"/"bIMUser").</li>
 * <li>"chat/chat_load_more_conversations_with_messages" (activityTime, limit) and
 * "chat/chat_refresh_conversations_with_messages" (activityTime, limit): the stored conversations
 * that have a last message, older than activityTime resp. newer than it (all when it is empty),
 * latest first, as a JSONArray for the H5 pages.</li>
 * <li>"chat/handleURL" (Uri): chat links, handed to the chat screens of host "tour"
 * ("chat_groupchat" is the group chat screen "tour_groupchat").</li>
 * </ul>
 */
public class ChatBusObject extends BusObject {

    public ChatBusObject(String host) {
        super(host);
    }

    /**
     * Picks a usable context in this order: the caller's application context, or the caller's own
     * context when it has none; then CommonUtil's context; then the application instance. The
     * result can still be null.
     */
    private static Context appContext(Context context) {
        if (context != null) {
            return context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (CommonUtil.getContext() != null) {
            return CommonUtil.getContext();
        }
        return CtripBaseApplication.getInstance();
    }

    @Override
    public Object doDataJob(Context context, String bizName, Object... params) {
        // An empty job name gets null and never reaches the proxy.
        if (TextUtils.isEmpty(bizName)) {
            return null;
        }
        try {
            if ("chat/bIMUser".equalsIgnoreCase(bizName)) {
                Context app = appContext(context);
                if (app == null) {
                    // With no context there are no preferences to open, so the user is reported as
                    // not an IM user.
                    return false;
                }
                SharedPreferences prefs = app.getSharedPreferences("IMUser", Context.MODE_PRIVATE);
                return prefs.getBoolean("bIMUser", false);
            } else if ("chat/chat_load_more_conversations_with_messages".equalsIgnoreCase(bizName)) {
                return conversationsWithMessages(stringParam(params, 0), intParam(params, 1), true);
            } else if ("chat/chat_refresh_conversations_with_messages".equalsIgnoreCase(bizName)) {
                return conversationsWithMessages(stringParam(params, 0), intParam(params, 1), false);
            } else if ("chat/handleURL".equalsIgnoreCase(bizName)) {
                if (params == null || params.length == 0 || !(params[0] instanceof Uri)) {
                    return false;
                }
                Uri uri = (Uri) params[0];
                // Rewrites every "/chat_groupchat" in the link to "/tour_groupchat"; the rest of
                // the link, including any query, passes unchanged.
                String link = uri.toString().replace("/chat_groupchat", "/tour_groupchat");
                // Returns the result of the tour host's job as it is.
                return Bus.callData(context, "tour/handleURL", Uri.parse(link));
            }
        } catch (Exception e) {
            // Any failure in these jobs is logged and reported as null, which the async callers
            // turn into "-1".
            LogUtils.e("chat bus job " + bizName + " error; message = " + e.getMessage());
            return null;
        }
        // the caller's own context, so that recording can show its dialog over the calling screen
        return ChatBusObjectProxy.doBusJob(context != null ? context : appContext(null), bizName, params);
    }

    @Override
    public void doAsyncDataJob(final Context context, final String bizName, final AsyncCallResultListener listener,
                               final Object... params) {
        // Each call starts a new thread, so the listener is called on that thread, not on the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = doDataJob(context, bizName, params);
                if (listener != null) {
                    // Only null counts as failure, so a job that answers false (such as bIMUser)
                    // still reports "0".
                    listener.asyncCallResult(result != null ? "0" : "-1", result);
                }
            }
        }, "ChatBusAsync").start();
    }

    @Override
    public Object doURLJob(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Parses the URL and reuses the handleURL job, so any URL given here is forwarded to the
        // tour host.
        return doDataJob(context, "chat/handleURL", Uri.parse(url));
    }

    @Override
    public void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener) {
        // Unlike doAsyncDataJob, this runs on the calling thread, and the listener is called
        // before the method returns.
        Object result = doURLJob(context, url);
        if (listener != null) {
            listener.asyncCallResult(result != null ? "0" : "-1", result);
        }
    }

    private static String stringParam(Object[] params, int index) {
        // A null array, missing index or null element gives ""; anything else gives its
        // String.valueOf.
        return params != null && params.length > index && params[index] != null ? String.valueOf(params[index]) : "";
    }

    /**
     * Accepts a Number or a numeric string. For example 20, "20" or " 20 " give 20, while "abc",
     * null or a missing value give 0.
     */
    private static int intParam(Object[] params, int index) {
        if (params != null && params.length > index && params[index] instanceof Number) {
            return ((Number) params[index]).intValue();
        }
        try {
            return Integer.parseInt(stringParam(params, index).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @param older true for conversations before activityTime, false for those after it
     */
    static JSONArray conversationsWithMessages(String activityTime, int limit, boolean older) throws JSONException {
        JSONArray result = new JSONArray();
        // When not signed in, returns an empty array rather than null, so the page always gets a
        // JSONArray.
        if (!CommonUtil.isLogin()) {
            return result;
        }
        long time = 0;
        try {
            // An empty or unparseable time becomes 0, which means no bound: every stored
            // conversation qualifies.
            time = TextUtils.isEmpty(activityTime) ? 0 : Long.parseLong(activityTime.trim());
        } catch (NumberFormatException e) {
            time = 0;
        }
        List<CTConversationInfo> conversations = CTChatConversationDbStore.instance().getConversationsWithLimit(
                older && time > 0 ? String.valueOf(time) : null, 0, true);
        if (conversations == null) {
            return result;
        }
        for (CTConversationInfo info : conversations) {
            // The list is latest first, so the first conversation at or before the time ends a
            // refresh. One with an unreadable time parses as 0 and stops it too. For example, with
            // time 1000 and times 1500, 1200, 900, only the first two are kept.
            if (!older && time > 0 && parseLong(info.getLastActivityTime()) <= time) {
                break;
            }
            // Runs before the last message is read; that message then decides whether the
            // conversation is kept.
            ConversationManager.getInstance().appendMessageInfo(info);
            CTChatMessage last = info.getChatMessage();
            if (last == null) {
                // Conversations with no last message are skipped and do not count toward the
                // limit.
                continue;
            }
            // The unread count is taken fresh from the message store by partner id before the JSON
            // is built.
            info.setUnReadCount(CTChatMessageDbStore.instance().unReadCountMessageForConversation(info.getPartnerId()));
            result.put(toJson(info, last));
            // A limit of 0 or less means no limit; a limit of 20 stops after the twentieth entry.
            if (limit > 0 && result.length() >= limit) {
                break;
            }
        }
        return result;
    }

    private static long parseLong(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject toJson(CTConversationInfo info, CTChatMessage last) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("partnerId", info.getPartnerId());
        json.put("type", info.getType());
        json.put("title", info.getTitle());
        json.put("avatarUrl", info.getAvatarUrl());
        json.put("lastActivityTime", info.getLastActivityTime());
        json.put("unReadCount", info.getUnReadCount());
        json.put("isBlock", info.getIsBlock());
        json.put("bizType", info.getBizType());
        JSONObject message = new JSONObject();
        message.put("messageId", last.getMessageId());
        message.put("localId", last.getLocalId());
        message.put("senderJId", last.getSenderJId());
        message.put("msgType", CTChatMessageUtil.getCTChatMessageType(last));
        // A null content becomes "", so the key is always present.
        message.put("content", last.getContent() == null ? "" : last.getContent().toString());
        message.put("sentTime", last.getSentTime());
        json.put("lastMessage", message);
        return json;
    }
}
