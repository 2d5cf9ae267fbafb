/*
 * Keeps the current user's chat conversations in the local database and in step with a server.
 * Reads go straight to the database stores. The sync path posts paged "brief" requests, writes
 * each returned conversation and its group or user profile to the stores, and notifies an
 * observer. It then either asks for the next page or ends by handing off to the message-sync
 * manager or stopping the sync named by syncTag. A lazily created singleton holds the owner id,
 * which most public methods refresh from CommonUtil before use so that a change of user is picked
 * up. Deletion goes to the server first, then clears local messages, group info and the
 * conversation row.
 */
package ctrip.android.imlib.manager;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.CTChatMessageBuilder;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CtripHTTPCallback;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.framework.chatdb.entity.GroupInfo;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupInfoDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatThreadDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatUserInfoDbStore;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.network.CtripHttpClient;
import ctrip.android.imlib.network.request.ChatRestConfig;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CTChatLogWriteUtil;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * this class contains the methods which user can call directly
 */
public class ConversationManager {

    /**
     * context
     */
    private Context mContext = null;
    /**
     * Conversation type strings, compared case-insensitively against the "type" field of server
     * conversations when choosing group or user profile handling and the message's conversation
     * type.
     */
    public static final String CONVERATION_TYPE_CHAT = "chat";
    public static final String CONVERATION_TYPE_GROUP_CHAT = "groupchat";
    public static final long CONVERSATIONS_DATAITEM_ID = 1;
    public static final int CONVERSATIONS_DATATYPE = 1;
    /**
     * Sent as the syncType value in the monitoring map of getConversationInfoByJid, which fetches
     * a single conversation.
     */
    public static final int CONVERSATION_DATATYPE = 3;

    /**
     * owner id
     */
    private String ownerId;

    /**
     * Shared instance, created on the first getInstance call and cleared by destroy.
     */
    private static ConversationManager conversationManager = null;

    /**
     * Keyed by syncTag. A tag is given the value 1 when a conversation sync fails or the server
     * does not answer Success. Because it is only put when absent, repeated failures under one tag
     * leave a single entry.
     */
    public static HashMap<String, Object> conversationReTryMap = new HashMap<>();

    /**
     * Number of conversations asked for per request. A page that comes back with exactly this many
     * rows makes the sync request the next page.
     */
    private static final long COMMON_PAGE_SIZE = 100;

    /**
     * get instance
     *
     * @return ConversationManager
     */
    public synchronized static ConversationManager getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (conversationManager == null) {
            conversationManager = new ConversationManager();
        }
        return conversationManager;
    }

    /**
     * The context and user id are captured once, at creation. The id can go stale after a user
     * switch, which is why the public methods compare it with CommonUtil.getUserId() again.
     */
    private ConversationManager() {
        mContext = CommonUtil.getContext();
        ownerId = CommonUtil.getUserId();
    }

    /**
     * After this call, the next getInstance builds a fresh instance that reads the current user
     * id.
     */
    public static void destroy() {
        conversationManager = null;
    }

    /**
     * @param obj
     * @param messageObj
     * @param lastSyncTimeServer
     * @param isNeedGetMessage   : true: also pull the messages of the active conversations; false: stop the sync
     */
    public void pullConversationActivityFromServer(final Object obj, final Object messageObj, final String lastSyncTimeServer,
                                                   final boolean isNeedGetMessage, final int syncType, final CTChatResultCallBack callback, final String syncTag) {
        LogUtils.d("enter pullConversationActivityFromServer method lastSyncTimeServer="
                + lastSyncTimeServer);
        // Re-reads the owner id when it is empty or differs from the logged-in user
        // (case-insensitive), so the conversations written below are owned by the current user.
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
            ownerId = CommonUtil.getUserId();
        }

        // Request body: head, a page size of 100, order 1, and a start timestamp that CommonUtil
        // derives from lastSyncTimeServer. Callers pass "0" for a full sync, and recursive calls
        // pass the previous page's lastTimestamp.
        String url = ChatRestConfig.getConversationsBriefUrl();
        // prepare params
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("head", CtripHttpClient.buildRequestHead());
        requestParams.put("pageSize", COMMON_PAGE_SIZE);
        requestParams.put("order", 1);
        requestParams.put("beginTimestamp", CommonUtil.getLastSyncTimestampServer(lastSyncTimeServer));
        final JSONObject requestJson = CtripHttpClient.mapToJsonObject(requestParams);
        LogUtils.d("getConversationList requestParams = " + requestJson.toString());
        // Start time in milliseconds. Each monitor event logs the elapsed time in seconds, for
        // example 2500 ms becomes 2.5.
        final long beginTime = System.currentTimeMillis();
        // Tags for the generic sync monitor events. An exception text is added to it when a
        // request fails.
        final Map<String, String> sendMap = new HashMap<>();
        sendMap.put("syncType", syncType + "");
        sendMap.put("syncServerTime ", "0");

        // Carries the request JSON for the brief-specific monitor events, so a failed page can be
        // matched to the timestamp it asked for.
        final Map<String, String> getGetConversationsBriefSendMap = new HashMap<>();
        getGetConversationsBriefSendMap.put("requestParams", requestJson.toString());
        // Asynchronous, so this method returns at once and every outcome is reported from the
        // callbacks below.
        CtripHttpClient.asyncPostJson(url, requestJson.toString(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // On a network failure, both monitor events are logged as failures, and the sync
                // still continues to the message pull (or stops) as on success. The callback gets
                // FAILED, the tag is marked for retry, and a connection init is attempted.
                if (e != null) {
                    sendMap.put("exception", e.toString());
                    getGetConversationsBriefSendMap.put("exception", e.toString());
                }
                CtripActionLogUtil.logMonitor("o_im_sync_fail", (System.currentTimeMillis() - beginTime) / 1000d, sendMap);
                CtripActionLogUtil.logMonitor("o_im_getConversationsBrief_fail", (System.currentTimeMillis() - beginTime) / 1000d, getGetConversationsBriefSendMap);
                LogUtils.d("getConversationList onFailure; message = ");
                if (isNeedGetMessage) {
                    MessageSyncByActivityConManager.getInstance().pullMessagesFromServerByActivityConversation(messageObj, obj, syncTag);
                } else {
                    ConversationSyncManager.getIntance().stopSync(syncTag);
                }
                if (callback != null) {
                    callback.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                }
                LogUtil.d("Retry retryGetConversation e.toString():" + e.toString());
                if (!conversationReTryMap.containsKey(syncTag)) {
                    conversationReTryMap.put(syncTag, 1);
                }
                // Asks the client to set up its connection if needed, passing no listener.
                CTChatClient.mayBeInitConnnect(null);

            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Reads the whole body and decodes it as UTF-8 before parsing.
                byte[] bTemp = response.body().bytes();
                String json = new String(bTemp, "utf-8");
                LogUtils.d("getConversationList onResponse; json = " + json);
                List<CTConversationInfo> conversationInfos = null;
                try {
                    JSONObject resultJsonObject = new JSONObject(json);
                    // getJSONObject and getString throw when ResponseStatus or Ack is missing,
                    // which sends the page to the catch block and reports EXCEPTION.
                    JSONObject responseStatus = resultJsonObject.getJSONObject("ResponseStatus");
                    String ackString = responseStatus.getString("Ack");
                    if ("Success".equalsIgnoreCase(ackString)) {
                        CtripActionLogUtil.logMonitor("o_im_sync_success",
                                (System.currentTimeMillis() - beginTime) / 1000d, sendMap);
                        CtripActionLogUtil.logMonitor("o_im_getConversationsBrief_success",
                                (System.currentTimeMillis() - beginTime) / 1000d, getGetConversationsBriefSendMap);
                        CTChatLogWriteUtil.logGetConversationsBrief(true, "");
                        // The server's lastTimestamp for this page becomes the beginTimestamp of
                        // the next page request.
                        long lastTimestamp = resultJsonObject.getLong("lastTimestamp");
                        JSONArray array = resultJsonObject.getJSONArray("conversations");
                        // A page with at least one conversation also triggers the connection init.
                        if (array != null && array.length() > 0) {
                            CTChatClient.mayBeInitConnnect(null);
                        }
                        // If the logged-in user changed while the request was in flight, the page
                        // is dropped before anything is written. The callback gets FAILED and the
                        // sync is stopped, without pulling messages.
                        if (!ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
                            if (callback != null) {
                                callback.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                            }
                            ConversationSyncManager.getIntance().stopSync(syncTag);
                            return;
                        }
                        if (array == null) {
                            CTChatLogWriteUtil.logSynchronizetime(0, "conversation");
                            if (isNeedGetMessage) {
                                MessageSyncByActivityConManager.getInstance().pullMessagesFromServerByActivityConversation(messageObj, obj, syncTag);
                            } else {
                                ConversationSyncManager.getIntance().stopSync(syncTag);
                            }
                            if (callback != null) {
                                callback.onResult(CTChatResultCallBack.ErrorCode.FINISHED, null, null);
                            }
                            return;
                        }
                        // Walks each returned conversation and writes the conversation row first,
                        // then the group or user profile.
                        int returnLen = array.length();
                        conversationInfos = new ArrayList<>();
                        for (int index = 0; index < returnLen; index++) {
                            JSONObject object = array.getJSONObject(index);
                            if (object != null) {
                                // get information from object
                                String partnerId = object.optString("partnerJid", "");
                                String type = object.optString("type", "");
                                String avatar = object.optString("avatar", "");
                                String name = object.optString("name", "");
                                boolean isBlock = object.optBoolean("isBlock", true);
                                long creatAT = object.optLong("createAt", 0);
                                long lastTimestampLong = object.optLong("lastTimestamp", 0);
                                long lastMsgId = object.optLong("lastMsgId", 0);
                                // The conversation's last activity time is stored as the decimal
                                // string of the server's per-conversation lastTimestamp, for
                                // example 1700 becomes "1700".
                                String lastMsgTimestamp = String.valueOf(lastTimestampLong);
                                object.optString("lastMessage", "");
                                object.optInt("msgType", 0);

                                // insert new conversation to db;
                                CTConversationInfo conversationInfo = null;
                                // Decides whether this conversation's messages must be pulled. A
                                // conversation not yet in the database always needs a pull. An
                                // existing one needs a pull when msgIdSyncAt is empty or lower
                                // than the server's lastMsgId. For example, a stored "120" against
                                // lastMsgId 125 needs a pull, while a stored "125" against 125
                                // does not.
                                boolean isNeedLdPullMessage = false;
                                conversationInfo = CTChatConversationDbStore.instance().conversationForId(partnerId);
                                if (conversationInfo == null) {
                                    conversationInfo = new CTConversationInfo();
                                    conversationInfo.setOwnerId(ownerId);
                                    conversationInfo.setPartnerId(partnerId);
                                    isNeedLdPullMessage = true;
                                } else {
                                    String lastMsgSyncAt = conversationInfo.getMsgIdSyncAt();
                                    if (!TextUtils.isEmpty(lastMsgSyncAt)) {
                                        // A non-numeric msgIdSyncAt throws NumberFormatException.
                                        // That aborts the rest of the page through the catch
                                        // block, which reports EXCEPTION.
                                        long lastMsgSync = Long.parseLong(lastMsgSyncAt);
                                        if (lastMsgSync < lastMsgId) {
                                            isNeedLdPullMessage = true;
                                        }
                                    } else {
                                        isNeedLdPullMessage = true;
                                    }
                                }
                                // Server values overwrite the local type, avatar, title, block
                                // flag, creation time, bizType and activity time before the row is
                                // written back with insertConversation.
                                conversationInfo.setType(type);
                                conversationInfo.setAvatarUrl(avatar);
                                conversationInfo.setTitle(name);
                                conversationInfo.setIsBlock(isBlock);
                                conversationInfo.setCreateTime(creatAT + "");
                                conversationInfo.setBizType(object.optInt("bizType", 0));
                                conversationInfo.setLastActivityTime(lastMsgTimestamp);
                                CTChatConversationDbStore.instance().insertConversation(conversationInfo);
                                // insert result to return list
                                conversationInfos.add(conversationInfo);
                                // Flagged conversations are queued on the sync manager.
                                // MessageSyncByActivityConManager is invoked with the same syncTag
                                // once paging ends, whether the sync succeeded or failed.
                                if (isNeedLdPullMessage) {
                                    ConversationSyncManager.getIntance().addActivityCTConversationInfo(conversationInfo);
                                }
                                // create conversation and insert conversation
                                // in local
                                if (CONVERATION_TYPE_GROUP_CHAT.equalsIgnoreCase(type)) {
                                    // For a group chat, the existing group record is reused, or a
                                    // new one is created keyed by the conversation id with group
                                    // type "1000". In both cases the name and avatar are refreshed
                                    // from the server.
                                    GroupInfo groupInfo = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(partnerId);
                                    if (groupInfo == null) {
                                        groupInfo = new GroupInfo();
                                        groupInfo.setConversationID(partnerId);
                                        groupInfo.setGroupType("1000");
                                    }
                                    groupInfo.setGroupName(name);
                                    groupInfo.setGroupAvatar(avatar);

                                    CTChatGroupInfoDbStore.instance().insertGroupInfoWithEntity(groupInfo);
                                } else if (CONVERATION_TYPE_CHAT.equalsIgnoreCase(type)) {
                                    // For a one-to-one chat, the partner's user record is created
                                    // or updated with the server's avatar and name, so contact
                                    // lists show the same values as the conversation. Any other
                                    // type only writes the conversation row.
                                    CTChatUserInfo chatUserInfo = CTChatUserInfoDbStore.instance().userForID(partnerId);
                                    if (chatUserInfo != null) {
                                        chatUserInfo.setPortraitUrl(avatar);
                                        chatUserInfo.setNick(name);
                                    } else {
                                        chatUserInfo = new CTChatUserInfo();
                                        chatUserInfo.setUserID(partnerId);
                                        chatUserInfo.setPortraitUrl(avatar);
                                        chatUserInfo.setNick(name);
                                    }
                                    CTChatUserInfoDbStore.instance().insertUserInfo(chatUserInfo);
                                }
                            }
                        }
                        // The observer is notified once per page with that page's conversations,
                        // before the next page is requested.
                        notifyConversationObserver(obj, conversationInfos);
                        // A full page means more may remain, so the method calls itself with the
                        // page's lastTimestamp and the same tag and callback. For example, if 100
                        // rows come back, a second request follows. If 37 come back, the callback
                        // gets FINISHED and the sync ends. If the server holds exactly 100, the
                        // follow-up page returns 0 rows and ends the loop the same way.
                        if (returnLen == COMMON_PAGE_SIZE) {
                            pullConversationActivityFromServer(obj, messageObj, lastTimestamp + "", isNeedGetMessage, syncType, callback, syncTag);
                        } else {
                            if (callback != null) {
                                callback.onResult(CTChatResultCallBack.ErrorCode.FINISHED, null, null);
                            }
                            // Paging is done. The messages of the queued active conversations are
                            // pulled when asked for; otherwise the sync named by syncTag is
                            // stopped.
                            CTChatLogWriteUtil.logSynchronizetime(0, "conversation");
                            if (isNeedGetMessage) {
                                MessageSyncByActivityConManager.getInstance().pullMessagesFromServerByActivityConversation(messageObj, obj, syncTag);
                            } else {
                                ConversationSyncManager.getIntance().stopSync(syncTag);
                            }
                        }
                    } else {
                        // When Ack is not Success, the callback still receives FINISHED. The
                        // failure appears only in the monitor events, the performance log and the
                        // retry map, and the message handoff or stop runs as in the other
                        // branches.
                        if (callback != null) {
                            callback.onResult(CTChatResultCallBack.ErrorCode.FINISHED, null, null);
                        }
                        CtripActionLogUtil.logMonitor("o_im_sync_fail",
                                (System.currentTimeMillis() - beginTime) / 1000d, sendMap);
                        CtripActionLogUtil.logMonitor("o_im_getConversationsBrief_fail",
                                (System.currentTimeMillis() - beginTime) / 1000d, getGetConversationsBriefSendMap);
                        CTChatLogWriteUtil.logApiPerformance("getconversations", beginTime, 0);
                        if (isNeedGetMessage) {
                            MessageSyncByActivityConManager.getInstance().pullMessagesFromServerByActivityConversation(messageObj, obj, syncTag);
                        } else {
                            ConversationSyncManager.getIntance().stopSync(syncTag);
                        }
                        LogUtil.d("Retry retryGetConversation ackString:" + ackString);
                        if (!conversationReTryMap.containsKey(syncTag)) {
                            conversationReTryMap.put(syncTag, 1);
                        }
                    }

                } catch (Exception e) {

                    // Covers JSON errors, a bad msgIdSyncAt, and store exceptions thrown partway
                    // through a page. Rows already written for earlier entries stay in the
                    // database, and the callback gets EXCEPTION.
                    if (e != null) {
                        sendMap.put("exception", e.toString());
                    }
                    CtripActionLogUtil.logMonitor("o_im_sync_fail", (System.currentTimeMillis() - beginTime) / 1000d, sendMap);
                    CtripActionLogUtil.logMonitor("o_im_getConversationsBrief_fail", (System.currentTimeMillis() - beginTime) / 1000d, getGetConversationsBriefSendMap);
                    CTChatLogWriteUtil.logExceptionMessage(e, "pullConversationFromServer");
                    if (isNeedGetMessage) {
                        MessageSyncByActivityConManager.getInstance().pullMessagesFromServerByActivityConversation(messageObj, obj, syncTag);
                    } else {
                        ConversationSyncManager.getIntance().stopSync(syncTag);
                    }
                    if (callback != null) {
                        callback.onResult(CTChatResultCallBack.ErrorCode.EXCEPTION, null, null);
                    }
                }
            }
        });
    }

    /**
     * delete the conversation on the server
     *
     * @param partnerJid : conversation id
     */
    public boolean delRemoteConversationFromNetSync(String partnerJid) {
        // Blocks the calling thread on a synchronous POST with a timeout of 10. It returns true
        // only when the HTTP call succeeds and Ack is Success. Every other outcome returns false,
        // including a non-success Ack, an HTTP error or a parsing exception.
        String url = ChatRestConfig.getRemoveConversationUrl();
        // prepare params
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("head", CtripHttpClient.buildRequestHead());
        requestParams.put("partnerJid", partnerJid);
        JSONObject requestJson = CtripHttpClient.mapToJsonObject(requestParams);
        // sync post data with time out
        final long beginTime = System.currentTimeMillis();
        Response response = CtripHttpClient.syncPostJsonWithTimeout(url, requestJson.toString(), 10);
        try {
            if (response.isSuccessful()) {
                byte[] bTemp = response.body().bytes();
                String responseJson = new String(bTemp, "utf-8");
                JSONObject resultJsonObject = new JSONObject(responseJson);
                JSONObject responseStatus = resultJsonObject.getJSONObject("ResponseStatus");
                String ackString = responseStatus.getString("Ack");
                if ("Success".equalsIgnoreCase(ackString)) {
                    // The performance log records 1 for a confirmed removal and 0 for any other
                    // server answer.
                    CTChatLogWriteUtil.logApiPerformance("RemoveConversation", beginTime, 1);
                    return true;
                } else {
                    CTChatLogWriteUtil.logApiPerformance("RemoveConversation", beginTime, 0);
                    return false;
                }
            } else {
                CTChatLogWriteUtil.logApiPerformance("RemoveConversation", beginTime, 0);
            }
        } catch (Exception e) {
            CTChatLogWriteUtil.logExceptionMessage(e, "delRemoteConversationFromNetSync");
        }
        return false;
    }

    /**
     * Removes only the local conversation row. deleteConversation clears the conversation's
     * messages and group info before calling this.
     */
    public boolean reqDelRemoteConversationFromDB(String partnerJid) {
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
            ownerId = CommonUtil.getUserId();
        }
        boolean result = CTChatConversationDbStore.instance().deleteConversationForId(partnerJid);
        return result;
    }

    /**
     * Moves the stored last activity time forward to the received time of the conversation's
     * latest message, and never moves it backward. For example, with an activity time of "1000"
     * and a latest message received at 1500, the row is rewritten with "1500"; a message at 800
     * leaves it unchanged.
     */
    public void updateConversationActivityTime(Context context,
                                               CTConversationInfo conversationInfo) {
        if (conversationInfo != null) {
            // db get latest message to update
            long receiveTime = 0L;
            try {
                // Throws when the conversation has no message or its activity time is not numeric.
                // The catch block only logs the exception, so the row keeps its old time.
                CTChatMessage message = CTChatMessageDbStore.instance().latestMessageForConversation(
                        conversationInfo.getPartnerId());
                receiveTime = message.getReceivedTime();
                String activityTime = conversationInfo.getLastActivityTime();
                if (Long.parseLong(activityTime) < receiveTime) {
                    // The row is re-read from the database and updated there, so the caller's
                    // object is not changed by this method.
                    CTConversationInfo conversationRefresh = CTChatConversationDbStore.instance()
                            .conversationForId(conversationInfo.getPartnerId());
                    conversationRefresh.setLastActivityTime(receiveTime + "");
                    // insert new conversation to db;
                    CTChatConversationDbStore.instance().insertConversation(conversationRefresh);
                }
            } catch (Exception e) {
                CTChatLogWriteUtil.logExceptionMessage(e, "updateConversationActivityTime");
            }
        }
    }

    /**
     * @return List<CTConversationInfo>
     */
    public List<CTConversationInfo> queryConversationListFromDB(boolean isNeedAppendLastMsg) {
        // Returns every stored conversation. With isNeedAppendLastMsg set, each one also gets its
        // latest message and thread info attached.
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
            ownerId = CommonUtil.getUserId();
        }
        // all conversation in db
        List<CTConversationInfo> mConversationData = CTChatConversationDbStore.instance().allConversations();
        if (isNeedAppendLastMsg) {
            if (mConversationData != null) {
                for (int i = 0; i < mConversationData.size(); i++) {
                    appendMessageInfo(mConversationData.get(i));
                }
            }
        }
        return mConversationData;
    }

    /**
     * @return CTConversationInfo
     */
    public CTConversationInfo queryConversationFromDB(String partnerId) {
        // Returns null when no conversation with this partner id is stored.
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
            ownerId = CommonUtil.getUserId();
        }
        // get conversation data want to find
        CTConversationInfo conversationInfo = null;
        // search conversation from db
        conversationInfo = CTChatConversationDbStore.instance().conversationForId(partnerId);
        return conversationInfo;
    }

    /**
     * provide the conversation list to item ui
     * Paging queries.
     *
     * @param lastActiveTime     : last conversation active time
     * @param isNeedLastMessages : get last message in conversation
     * @param conType            : chat: single chat ; groupchat: group chat
     */
    public void getConversations(String lastActiveTime, int limit,
                                 boolean isNeedLastMessages, ConversationType conType,
                                 CTChatResultCallBack callback, CTChatClient.ConversationObserver conversationObserver,
                                 CTChatClient.MessageObserver messageObserver, int timestampDirection, boolean pullActivity) {
        // Answers from the local database first. When pullActivity is set, it may also start a
        // server sync that reports to the same callback later.
        final long beginTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
            ownerId = CommonUtil.getUserId();
        }

        // task type
        if (conType == ConversationType.chat) {
        } else if (conType == ConversationType.group_chat) {
        }
        // get active time
        if (TextUtils.isEmpty(lastActiveTime) || StringUtils.toLong(lastActiveTime) == 0) {
            // An empty or zero start time means begin from the newest conversation, using
            // Long.MAX_VALUE as the upper bound on activity time.
            lastActiveTime = "9223372036854775807";
        }
        List<CTConversationInfo> conversationList = CTChatConversationDbStore.instance().getConversationsWithLimit(
                lastActiveTime, limit, true);
        if (conversationList != null) {
            for (CTConversationInfo conversationInfo : conversationList) {
                if (isNeedLastMessages) {
                    appendMessageInfo(conversationInfo);
                }
                // Unread counts are always filled in from the message store, whether or not the
                // last messages are appended.
                conversationInfo.setUnReadCount(CTChatMessageDbStore.instance().unReadCountMessageForConversation(conversationInfo.getPartnerId()));
            }
        }

        CTChatLogWriteUtil.logGetConversation(conversationList == null ? 0 : conversationList.size(), true, "");
        // The callback is invoked synchronously with the local page and SUCCESS, so it must not be
        // null here.
        callback.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, conversationList, null);

        CTChatLogWriteUtil.logSDKApiPerformance("getConversations", beginTime, 1);
        Map<String, Object> params = new HashMap<>();
        params.put("Amount", conversationList != null ? conversationList.size() : 0);
        params.put("UID", CommonUtil.getUserId());
        params.put("Status", true);
        CtripActionLogUtil.logCode(" im_api_getmessagelist", params);

        // When the sync manager allows it, a fresh UUID tag starts a full sync from timestamp "0"
        // with syncType 2 and message pulling on. The same callback later receives FINISHED,
        // FAILED or EXCEPTION from that sync.
        if (pullActivity) {
            if (ConversationSyncManager.getIntance().isCanSync()) {
                String syncTag = UUID.randomUUID().toString();
                ConversationSyncManager.getIntance().startSync(syncTag);
                pullConversationActivityFromServer(conversationObserver, messageObserver, "0", true, 2, callback, syncTag);
            }
        }

    }

    /**
     * Attaches the conversation's latest stored message and, when that message has a thread id
     * that resolves to a stored thread, the thread info. Exceptions are only logged, which leaves
     * the conversation without a last message.
     */
    public void appendMessageInfo(CTConversationInfo conversationInfo) {
        try {
            CTChatMessage message = CTChatMessageDbStore.instance().latestMessageForConversation(
                    conversationInfo.getPartnerId());
            // The message's conversation type is taken from the conversation: "chat"
            // (case-insensitive) becomes chat, and any other value becomes group_chat.
            message.setConversationType("chat".equalsIgnoreCase(conversationInfo.getType()) ? ConversationType.chat : ConversationType.group_chat);
            if (message != null) {
                conversationInfo.setChatMessage(message);
                String threadId = message.getThreadId();
                if (!TextUtils.isEmpty(threadId)) {
                    CTChatThreadInfo threadInfo = CTChatThreadDbStore.instance().threadForId(threadId);
                    if (threadInfo != null) {
                        // The thread id is copied from the message onto the loaded thread record
                        // before attaching it.
                        threadInfo.setThreadId(threadId);
                        conversationInfo.setMessageThreadInfo(threadInfo);
                    }
                }
            }
        } catch (Exception e) {
            CTChatLogWriteUtil.logExceptionMessage(e, "appendMessageInfo");
        }
    }

    /**
     * Writes a new conversation with fixed defaults: not blocked, creation time "0", and empty
     * avatar and title. No fields are read from an existing row.
     */
    public static void insertConversation(Context cont, String type, String ownerId,
                                          String partnerId, String lastActiveTime) {
        CTConversationInfo conversationInfo = new CTConversationInfo();
        conversationInfo.setOwnerId(ownerId);
        conversationInfo.setPartnerId(partnerId);
        conversationInfo.setType(type);
        conversationInfo.setIsBlock(false);
        conversationInfo.setCreateTime("0");
        // The value "-1" stands for "now": the activity time is then the current time in
        // milliseconds as a string. Any other value is stored unchanged.
        if (!"-1".equalsIgnoreCase(lastActiveTime)) {
            conversationInfo.setLastActivityTime(lastActiveTime);
        } else {
            conversationInfo.setLastActivityTime(DateUtil.getCurrentCalendar()
                    .getTimeInMillis() + "");
        }
        conversationInfo.setAvatarUrl("");
        conversationInfo.setTitle("");
        // insert new conversation to db;
        CTChatConversationDbStore.instance().insertConversation(conversationInfo);
    }

    /**
     * @param partnerId
     * @param callback
     */
    public void getConversationInfoByJid(String partnerId, final CTChatResultCallBack callback) {
        // Refreshes one conversation's avatar, name and block flag from the server. The update
        // only applies when the conversation already exists locally.
        final String partnerJid = partnerId;
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(CommonUtil.getUserId())) {
            ownerId = CommonUtil.getUserId();
        }
        String url = ChatRestConfig.getConversationUrl();
        // prepare params
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("head", CtripHttpClient.buildRequestHead(null));
        requestParams.put("partnerJid", partnerJid);
        JSONObject requestJson = CtripHttpClient.mapToJsonObject(requestParams);
        final long beginTime = System.currentTimeMillis();
        final Map<String, String> sendMap = new HashMap<>();
        // Monitor tags use type 3 and the request start time.
        sendMap.put("syncType", "" + CONVERSATION_DATATYPE);
        sendMap.put("syncServerTime ", "" + beginTime);
        CtripHttpClient.asyncPostJson(url, requestJson.toString(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (e != null) {
                    sendMap.put("exception", e.toString());
                }
                CtripActionLogUtil.logMonitor("o_im_sync_fail", (System.currentTimeMillis() - beginTime) / 1000d, sendMap);
                CTChatLogWriteUtil.logApiPerformance("getconversation", beginTime, 0);
                if (callback != null) {
                    // A network failure reaches the callback as EXCEPTION, carrying the
                    // IOException.
                    callback.onResult(CTChatResultCallBack.ErrorCode.EXCEPTION, null,
                            e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                byte[] bTemp = response.body().bytes();
                String json = new String(bTemp, "utf-8");
                LogUtils.d("getConversationInfoByJid response ; message" + json);
                try {
                    JSONObject resultJsonObject = new JSONObject(json);
                    JSONObject responseStatus = resultJsonObject.getJSONObject("ResponseStatus");
                    String ackString = responseStatus.getString("Ack");
                    if ("Success".equalsIgnoreCase(ackString)) {
                        CtripActionLogUtil.logMonitor("o_im_sync_success",
                                (System.currentTimeMillis() - beginTime) / 1000d, sendMap);
                        CTChatLogWriteUtil.logApiPerformance("getconversation", beginTime, 1);
                        resultJsonObject.optLong("lastTimestamp", 0);
                        // getJSONObject throws when "conversation" is absent, which leads to the
                        // catch block and a FAILED result.
                        final JSONObject jsonObject = resultJsonObject.getJSONObject("conversation");
                        // The database read, the write and the callback all run later on the
                        // conversation store's read handler, not on the HTTP callback thread.
                        CTChatConversationDbStore.instance().getReadDbHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                CTConversationInfo convTemp = CTChatConversationDbStore.instance().conversationForId(partnerJid);
                                // If the conversation is not stored locally, nothing is written
                                // and the callback gets FAILED. A missing isBlock field defaults
                                // to true, and updateAt is set to the current time in
                                // milliseconds.
                                if (jsonObject != null && convTemp != null) {
                                    convTemp.setAvatarUrl(jsonObject.optString("avatar", ""));
                                    convTemp.setTitle(jsonObject.optString("name", ""));
                                    convTemp.setIsBlock(jsonObject.optBoolean("isBlock", true));
                                    convTemp.setUpdateAt(DateUtil.getCurrentCalendar().getTimeInMillis() + "");

                                    // insert new conversation to db;
                                    CTChatConversationDbStore.instance().insertConversation(convTemp, false);
                                    if (callback != null) {
                                        callback.onResult(CTChatResultCallBack.ErrorCode.SUCCESS,
                                                convTemp, null);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onResult(CTChatResultCallBack.ErrorCode.FAILED,
                                                null, null);
                                    }
                                }
                            }
                        });
                    } else {
                        // When Ack is not Success, only the failure is logged and the callback is
                        // not invoked, so callers receive no result for this request.
                        CtripActionLogUtil.logMonitor("o_im_sync_fail",
                                (System.currentTimeMillis() - beginTime) / 1000d, sendMap);
                        CTChatLogWriteUtil.logApiPerformance("getconversation", beginTime, 0);
                    }

                } catch (Exception e) {
                    if (e != null) {
                        sendMap.put("exception", e.toString());
                    }
                    CtripActionLogUtil.logMonitor("o_im_sync_fail", (System.currentTimeMillis() - beginTime) / 1000d, sendMap);
                    // Parsing errors reach the callback as FAILED. The exception itself is written
                    // to the chat log only when a callback was given.
                    if (callback != null) {
                        CTChatLogWriteUtil.logExceptionMessage(e, "getConversationInfoByJid");
                        callback.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                    }
                }
            }
        });

    }

    /**
     * Returns null when the message is null or has no partner id. Otherwise it returns the stored
     * conversation for that partner, optionally with its latest message attached.
     */
    public CTConversationInfo getConversationByMessage(CTChatMessage m, boolean isNeedAppendLastMSg) {
        CTConversationInfo conversationInfo = null;
        if (m == null) {
            LogUtils.d("message is null");
        } else {
            String partnerId = m.getPartnerJId();
            if (!TextUtils.isEmpty(partnerId)) {
                conversationInfo = queryConversationFromDB(
                        partnerId);
                if (isNeedAppendLastMSg) {
                    appendMessageInfo(conversationInfo);
                }
            }
        }
        return conversationInfo;
    }

    /**
     * @param partnerId
     * @param callback
     */
    public void deleteConversation(String partnerId, CTChatResultCallBack callback) {
        // Runs a blocking network call on the calling thread. The server removal must succeed
        // before anything local is touched. After that come the conversation's messages, its group
        // info when the type is exactly "groupchat" (case-sensitive here), and finally the
        // conversation row. If the server refuses, the local data is left as it was and the
        // callback gets FAILED.
        try {
            // If no local row exists, getType below throws, and the catch block reports EXCEPTION.
            CTConversationInfo conversationInfo = CTChatConversationDbStore.instance().conversationForId(partnerId);
            if (ConversationManager.getInstance().delRemoteConversationFromNetSync(partnerId)) {
                CTChatMessageDbStore.instance().deleteAllMessagesForConversation(partnerId);
                if ("groupchat".equals(conversationInfo.getType())) {
                    CTChatGroupInfoDbStore.instance().deleteInfoForGroupId(conversationInfo.getPartnerId());
                }
                if (ConversationManager.getInstance().reqDelRemoteConversationFromDB(partnerId)) {
                    if (callback != null) {
                        // A successful deletion is logged only when a callback was given.
                        CTChatLogWriteUtil.logDeleteConversation(conversationInfo.getType(), true);

                        callback.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                    }
                } else {
                    if (callback != null) {
                        CTChatLogWriteUtil.logDeleteConversation(conversationInfo.getType(), false);
                        callback.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                    }
                }
            } else {
                CTChatLogWriteUtil.logDeleteConversation(conversationInfo.getType(), false);
                if (callback != null) {
                    callback.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                }
            }
        } catch (Exception ignore) {
            LogUtils.e("deleteConversation error; message = " + ignore.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(ignore, "deleteConversation");
            if (callback != null) {
                callback.onResult(CTChatResultCallBack.ErrorCode.EXCEPTION, null, null);
            }

        }
    }

    /**
     * Same lookup as queryConversationFromDB, plus an optional attach of the latest message.
     */
    public CTConversationInfo getConversationByPartnerId(String partnerId, boolean needAppend) {
        CTConversationInfo conversationInfo;
        conversationInfo = queryConversationFromDB(partnerId);
        if (needAppend) {
            appendMessageInfo(conversationInfo);
        }
        return conversationInfo;
    }

    /**
     * Only objects that implement ConversationObserver are notified; any other object, or null, is
     * ignored. Exceptions thrown by the observer are logged and swallowed, so the sync that calls
     * this keeps going.
     */
    public void notifyConversationObserver(Object obj, List<CTConversationInfo> conversationInfos) {
        if (obj != null && obj instanceof CTChatClient.ConversationObserver) {
            try {
                CTChatClient.ConversationObserver conversationObserver = (CTChatClient.ConversationObserver) obj;
                conversationObserver.notifyConversationList(conversationInfos);
            } catch (Exception e) {
                LogUtils.e("notifyConversationObserver error; message = " + e.getMessage());
            }
        }
    }

    /**
     * Fetches one page of conversations for a bizType, with the caller's page size and start
     * timestamp, and does not start any sync. The callback receives new objects built from the
     * response, which are then bulk-written to the database.
     */
    public void getConversationsBrief(int pageSize, long beginTimestamp, int bizType, final CTChatResultCallBack<List<CTConversationInfo>> callback) {
        final String url = ChatRestConfig.getConversationsBriefUrl();
        // prepare params
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("head", CtripHttpClient.buildRequestHead(null));
        requestParams.put("pageSize", pageSize);
        requestParams.put("beginTimestamp", beginTimestamp);
        requestParams.put("bizType", bizType);
        JSONObject requestJson = CtripHttpClient.mapToJsonObject(requestParams);

        CtripHttpClient.asyncPostJson(url, requestJson.toString(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure is only logged and the callback is never invoked.
                LogUtils.d("getConversationsbyActiveOrder onFailure");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                LogUtils.d("getConversationsbyActiveOrder onResponse");
                // An HTTP error status or a non-Success Ack also leaves the callback uncalled.
                if (response.isSuccessful()) {
                    byte[] bTemp = response.body().bytes();
                    String json = new String(bTemp, "utf-8");
                    LogUtils.d("getConversationsbyActiveOrder response ; message" + json);
                    try {
                        JSONObject resultJsonObject = new JSONObject(json);
                        JSONObject responseStatus = resultJsonObject.getJSONObject("ResponseStatus");
                        String ackString = responseStatus.getString("Ack");
                        if ("Success".equalsIgnoreCase(ackString)) {
                            JSONArray conversations = resultJsonObject.getJSONArray("conversations");
                            List<CTConversationInfo> result = new ArrayList<>();
                            for (int i = 0; i < conversations.length(); i++) {
                                JSONObject conversationObject = conversations.optJSONObject(i);
                                CTConversationInfo conversationInfo = new CTConversationInfo();
                                // Defaults used when a field is missing: empty strings for text,
                                // false for isBlock, and 0 for the timestamps.
                                conversationInfo.setPartnerId(conversationObject.optString("partnerJid"));
                                conversationInfo.setType(conversationObject.optString("type"));
                                conversationInfo.setAvatarUrl(conversationObject.optString("avatar"));
                                conversationInfo.setTitle(conversationObject.optString("name"));
                                conversationInfo.setIsBlock(conversationObject.optBoolean("isBlock"));
                                conversationInfo.setCreateTime(String.valueOf(conversationObject.optLong("createAt")));
                                conversationInfo.setLastActivityTime(String.valueOf(conversationObject.optLong("lastTimestamp")));
                                // The server's lastMessage text is turned into a local text
                                // message. It can be null when building that message fails.
                                conversationInfo.setChatMessage(toCTChatMessage(conversationObject.optString("type"),
                                        conversationObject.optInt("msgType"),
                                        conversationObject.optString("lastMessage"),
                                        conversationInfo.getPartnerId()));
                                result.add(conversationInfo);
                            }
                            // The callback runs before the database insert, so a caller that
                            // queries the database right away may not see these rows yet.
                            if (callback != null) {
                                callback.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, result, null);
                            }
                            CTChatConversationDbStore.instance().insertConversations(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Builds a text message from the conversation's last-message body. "chat" maps to chat,
     * "groupchat" to group_chat, and any other type to normal. Builder exceptions are swallowed
     * and null is returned.
     */
    private CTChatMessage toCTChatMessage(String type, int msgType, String msgBody, String partnerJid) {
        CTChatMessage result = null;
        try {
            ConversationType conversationType = ConversationType.normal;
            if (CONVERATION_TYPE_CHAT.equalsIgnoreCase(type)) {
                conversationType = ConversationType.chat;
            } else if (CONVERATION_TYPE_GROUP_CHAT.equalsIgnoreCase(type)) {
                conversationType = ConversationType.group_chat;
            }
            result = CTChatMessageBuilder.createTextMessage(conversationType, partnerJid, msgBody);
        } catch (Exception ignore) {
        }
        return result;
    }
}
