/*
 * Every conversation query turns an SDK callback into a blocking call: a CountDownLatch is counted
 * down in the callback and awaited for WAIT_SECONDS, then whatever the callback delivered is used.
 * loadConversations feeds both getUserLastMessage and returnChatHasMessage, which then ask the
 * client for each conversation's unread count. Both delete methods share deleteConversation. The
 * pull alone runs on its own thread and reports through a listener instead of returning.
 */
package ctrip.base.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ctrip.android.chat.utils.ChatLoginUtil;
import ctrip.android.chat.utils.Constants;
import ctrip.android.chat.utils.LoginInOrOutModel;
import ctrip.android.tour.im.utils.CtripChatStatusManager;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.im.ui.LatestActivity;
import ctrip.android.view.h5.plugin.H5BusinessJob;
import ctrip.base.core.http.SOAHTTPUtil;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.foundation.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app's entry to the chat SDK: start-up, the message list screen, and the conversation
 * queries the H5 pages make. The query methods block (up to WAIT_SECONDS) and must run off the
 * main thread.
 */
public class ChatUtil {

    /**
     * Upper bound for each blocking SDK call; a slower SDK answer is treated as no answer.
     */
    private static final long WAIT_SECONDS = 10;
    /** Sync type of a pull asked for by a page. */
    private static final int SYNC_TYPE_PAGE = 2;

    /**
     * Registers the client id and environment, starts the chat client, and logs the member in to
     * the chat server when the app is logged in. Safe to call many times: the client starts once
     * and a login already running is not repeated.
     */
    public static void initChatSDK(Context context) {
        // A null context does nothing.
        if (context == null) {
            return;
        }
        try {
            // The application context is preferred, so the SDK is registered with an app-wide
            // context rather than the calling screen.
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            String clientId = BusinessController.getAttribute(CacheKeyEnum.client_id);
            // A missing client id is registered as an empty string. The environment is the same
            // FAT, UAT or PRO value the HTTP gateway uses.
            CTChatClient.register(app, clientId == null ? "" : clientId, SOAHTTPUtil.getEnvType());
            CTChatClient.init(app);
            // Each chat screen runs this step; a chat login that already succeeded is kept.
            if (ChatLoginUtil.isLogin() && LoginInOrOutModel.getInstance().getCurrentLoginStatus()
                    != CtripChatStatusManager.UserLoginStatus.loginsuccess) {
                // Login runs only when the app has a logged-in member and the chat status is
                // anything other than loginsuccess.
                LoginInOrOutModel.getInstance().doLoginIn(null);
            }
        } catch (Exception e) {
            // Any failure during start-up is logged and not rethrown.
            LogUtil.e("ChatUtil", "initChatSDK failed: " + e);
        }
    }

    /**
     * Opens the list of conversations.
     */
    public static void invokeMessagePage(Activity activity, String from) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, LatestActivity.class);
        // A null from is passed as an empty string.
        intent.putExtra("from", from == null ? "" : from);
        activity.startActivity(intent);
    }

    private static CTChatClient client() {
        // The client is looked up with the chat business code on every call, not cached here.
        return CTChatClient.getInstance(Constants.CHAT_BIZ_CODE);
    }

    /**
     * Pulls private and group conversations with their messages from the server, then reports
     * success (or failure when the user is not logged in to chat) to the page.
     */
    public static void pullChatAndGroupChatMessage(final H5BusinessJob.BusinessResultListener listener) {
        // The pull runs on a new thread named ChatPull, and the listener is called on that thread,
        // not on the main one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = new JSONObject();
                boolean ok = ChatLoginUtil.isLogin();
                try {
                    if (ok) {
                        CTChatClient.pullConversationInfos(true, SYNC_TYPE_PAGE);
                    }
                    // error is 0 after a pull and 1 when the user is not logged in to chat. An
                    // exception from the pull also ends in failure, with no error key in result.
                    result.put("error", ok ? 0 : 1);
                } catch (Exception e) {
                    ok = false;
                }
                if (listener != null) {
                    listener.businessResult(ok ? H5BusinessJob.eBusinessResultCode.BusinessResultCode_Sucess
                            : H5BusinessJob.eBusinessResultCode.BusinessResultCode_Failed, result, ok ? null : "not login");
                }
            }
        }, "ChatPull").start();
    }

    /**
     * The local conversations (at most 20), newest first as the SDK keeps them; empty when the chat
     * client is not logged in or does not answer in time.
     */
    @SuppressWarnings("unchecked")
    static List<CTConversationInfo> loadConversations() {
        // The list is filled from the SDK callback, which may run on another thread.
        final List<CTConversationInfo> list = new ArrayList<CTConversationInfo>();
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            client().getConversations(true, false, new CTChatResultCallBack() {
                @Override
                public void onResult(ErrorCode errorCode, Object returnValue, Exception exception) {
                    if (errorCode == ErrorCode.SUCCESS && returnValue instanceof List) {
                        for (Object item : (List<Object>) returnValue) {
                            if (item instanceof CTConversationInfo) {
                                list.add((CTConversationInfo) item);
                            }
                        }
                    }
                    // Counted down on every answer, failed ones included, so the wait ends as soon
                    // as the SDK replies.
                    latch.countDown();
                }
            });
            // After WAIT_SECONDS the wait gives up, and the list holds whatever has arrived,
            // possibly nothing.
            latch.await(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            LogUtil.e("ChatUtil", "getConversations failed: " + e);
        }
        // A copy is returned, so entries the callback adds after a timeout never change the list
        // the caller iterates.
        synchronized (list) {
            return new ArrayList<CTConversationInfo>(list);
        }
    }

    /**
     * One entry per conversation: partnerId, title, avatarUrl, unreadCount, lastActivityTime and,
     * when there is one, the last message (lastMessage text, lastMessageTime).
     */
    public static JSONArray getUserLastMessage() {
        JSONArray array = new JSONArray();
        // Each conversation costs one more SDK call for its unread count.
        for (CTConversationInfo info : loadConversations()) {
            try {
                JSONObject item = new JSONObject();
                item.put("partnerId", info.getPartnerId());
                item.put("type", info.getType());
                item.put("title", info.getTitle());
                item.put("avatarUrl", info.getAvatarUrl());
                // counted from the stored messages: the list's own field is filled only by a sync
                item.put("unreadCount", client().getUnreadMessageCountByConversationId(info.getPartnerId()));
                item.put("lastActivityTime", info.getLastActivityTime());
                CTChatMessage message = info.getChatMessage();
                if (message != null) {
                    Object content = message.getContent();
                    // A text message gives its text; any other content is stored as
                    // String.valueOf(content), which is "null" when the content is missing.
                    item.put("lastMessage", content instanceof CTChatTextMessage
                            ? ((CTChatTextMessage) content).getContent() : String.valueOf(content));
                    item.put("lastMessageTime", message.getSentTime());
                }
                array.put(item);
            } catch (Exception e) {
                LogUtil.e("ChatUtil", "bad conversation: " + e);
            }
        }
        return array;
    }

    /**
     * {"hasMessage": true when any conversation has unread messages, "unreadCount": total}.
     */
    public static JSONObject returnChatHasMessage() {
        JSONObject result = new JSONObject();
        int unread = 0;
        for (CTConversationInfo info : loadConversations()) {
            // Negative counts are clamped to 0: counts of 2, -1 and 3 add up to 5, so hasMessage
            // is true.
            unread += Math.max(0, client().getUnreadMessageCountByConversationId(info.getPartnerId()));
        }
        try {
            result.put("hasMessage", unread > 0);
            result.put("unreadCount", unread);
        } catch (Exception e) {
            LogUtil.e("ChatUtil", e.toString());
        }
        return result;
    }

    /** Deletes the private conversation with this partner: 1 when done, 0 otherwise. */
    public static int delUserMessageList(String id) {
        return deleteConversation(id);
    }

    /** Deletes the group conversation with this group id: 1 when done, 0 otherwise. */
    public static int delGroupMessageList(String id) {
        // Shares deleteConversation with delUserMessageList, so only the id tells the two kinds
        // apart.
        return deleteConversation(id);
    }

    private static int deleteConversation(String id) {
        // A null or empty id returns 0 without calling the SDK.
        if (id == null || id.length() == 0) {
            return 0;
        }
        // A one-element array, so the callback can hand its result back to this method.
        final int[] result = {0};
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            client().deleteConversation(id, new CTChatResultCallBack() {
                @Override
                public void onResult(ErrorCode errorCode, Object returnValue, Exception exception) {
                    result[0] = errorCode == ErrorCode.SUCCESS ? 1 : 0;
                    latch.countDown();
                }
            });
            // On timeout result[0] stays 0, even if the deletion completes later.
            latch.await(WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            LogUtil.e("ChatUtil", "delete failed: " + e);
        }
        return result[0];
    }
}
