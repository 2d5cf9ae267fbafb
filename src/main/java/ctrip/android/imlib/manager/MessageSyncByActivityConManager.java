/*
 * Pulls recent chat messages from the server for the conversations marked active, stores them in
 * the local message database, and notifies observers and sync listeners.
 * pullMessagesFromServerByActivityConversation splits the active list into groups of ten on a
 * background thread and hands each group to getLatestMessageInBulk. That method posts one request
 * per group and passes each returned conversation entry to parseResponseConMsg.
 * parseResponseConMsg drops filtered system messages with removeSystemNoInsertDB, lets
 * doSystemMessage store or skip the remaining system types, inserts the rest, and then advances
 * the conversation's sync fields on the database handler. getHistoryMessage reuses the same
 * request and parser for one range ending at a given message and answers through a callback, while
 * a static retry map and a lazily refreshed owner id are shared by all calls.
 */
package ctrip.android.imlib.manager;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.okhttp.Response;

import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.chatenum.MessagePlayStatus;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.chatenum.MessageType;
import ctrip.android.imlib.framework.chatdb.entity.Message;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatThreadDbStore;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.network.CtripHttpClient;
import ctrip.android.imlib.network.request.CTChatRequestAPI;
import ctrip.android.imlib.network.request.ChatRestConfig;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.AccountUtil;
import ctrip.android.imlib.utils.BackgroundExecutor;
import ctrip.android.imlib.utils.CTChatLogWriteUtil;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single instance obtained through getInstance; the constructor reads the context and user id
 * once, and destroy only drops the instance reference.
 */
public class MessageSyncByActivityConManager {

    /**
     * Page size sent with every criteria entry, and also the threshold in parseResponseConMsg: a
     * raw page of at least 100 messages marks its last new message as needing a further sync.
     */
    private  final static long COMMON_PAGE_SIZE = 100;
    private static MessageSyncByActivityConManager mMessageManager;
    private Context mContext  ;
    /**
     * Retry state per request tag, keyed by the hash string of a conversation list; being static,
     * it outlives destroy() and is shared by every batch. A tag holding 1 makes
     * getLatestMessageInBulk return without sending a request.
     */
    private  static  HashMap<String, Object> reTryMap = new HashMap<>();
    /**
     * Maximum number of conversations sent in one bulk request.
     */
    private static final int BULK_NUM = 10;

    /**
     * 获取单例
     * @return 类唯一实例
     */
    public static synchronized MessageSyncByActivityConManager getInstance() {
        // Synchronized so that concurrent first calls create only one instance; after destroy()
        // the next call builds a new one.
        if (mMessageManager == null) {
            mMessageManager = new MessageSyncByActivityConManager();

        }
        return mMessageManager;
    }

    /**
     * Captures the context and current user id at construction; ownerId is later reloaded by the
     * methods that compare it with CommonUtil.getUserId().
     */
    private MessageSyncByActivityConManager() {
        mContext =CommonUtil.getContext();
        ownerId =CommonUtil.getUserId();

    }

    /**
     * Clears only the singleton reference; the static retry map keeps its entries.
     */
    public static void destroy() {

        mMessageManager =null;
    }

    /**
     * Starts a sync pass tagged with syncTag: it refreshes ownerId if the user changed, then does
     * all work on a background thread, where each batch request blocks in turn. Whatever happens,
     * the pass ends either with one re-pull of the active conversations (when ConversationManager
     * marked the tag with 1) or by stopping the sync for the tag.
     */
    public void pullMessagesFromServerByActivityConversation(final Object remoteObservers ,final Object conversationObservers, final String syncTag) {
        if (TextUtils.isEmpty(ownerId)|| !(ownerId.equalsIgnoreCase(CommonUtil.getUserId()))){
            ownerId =CommonUtil.getUserId();
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("enter pullMessagesFromServerByActivityConversation method");
                long beginPullMessageTime = System.currentTimeMillis();
                List<CTConversationInfo> conversationInfoList = ConversationSyncManager.getIntance().getActivityConversationList();
                if (conversationInfoList != null && conversationInfoList.size() > 0) {
                    LogUtils.d("enter pullMessagesFromServerByActivityConversation activity="+conversationInfoList.size());
                    try {
                        //分批拉取
                        int size = conversationInfoList.size();
                        // The batch count is the ceiling of size/10: 25 conversations give m=5 and
                        // three batches, 30 give m=0 and three batches, and 7 give one batch.
                        int m=size%BULK_NUM;
                        int syncNum=0;
                        if (size<=BULK_NUM){
                            syncNum=1;
                        } else {
                            if (m>0){
                                syncNum=size/BULK_NUM+1;
                            } else {
                                syncNum=size/BULK_NUM;
                            }
                        }
                        // A single batch passes the whole list; its retry tag is the hash of the
                        // list's string form, so the same conversation list yields the same tag
                        // and shares retry state.
                        if (syncNum==1){
                            getLatestMessageInBulk(remoteObservers ,conversationObservers,conversationInfoList,""+conversationInfoList.toString().hashCode());
                        } else {
                            for (int i=0 ;i< syncNum;i++){
                                int start=i*BULK_NUM;
                                int end=start+BULK_NUM;
                                // Only the last batch can overrun, and it is trimmed to the
                                // remainder. For example, with size 25 and i=2, start is 20 and
                                // end 30 becomes 20+5=25. When size is a multiple of 10, m is 0
                                // but end never exceeds size.
                                if (end>size){
                                    end=start+m;
                                }
                                // subList is a view on the activity list, so each batch's tag is
                                // computed from just its ten or fewer entries.
                                List<CTConversationInfo> bulkList=conversationInfoList.subList(i*BULK_NUM,end);
                                if (bulkList!=null){
                                    getLatestMessageInBulk(remoteObservers ,conversationObservers,bulkList,""+bulkList.toString().hashCode());
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.e("pullMessagesFromServer error; message = " + e.getMessage());
                        CTChatLogWriteUtil.logExceptionMessage(e, "pullMessagesFromServer");
                    } finally {
                        // The finally block runs after every batch has returned or one has thrown,
                        // so the retry-or-stop decision is made once per pass.
                        CTChatLogWriteUtil.logSynchronizetime(beginPullMessageTime, "message");
                        // A value of 1 for the tag triggers one more conversation pull with the
                        // same observers and tag. Setting the value to 2 makes a later pass with
                        // this tag stop the sync instead of retrying again.
                        if(ConversationManager.conversationReTryMap.containsKey(syncTag) && ((Integer) ConversationManager.conversationReTryMap.get(syncTag)).intValue()==1){
                            ConversationManager.getInstance().pullConversationActivityFromServer(remoteObservers,conversationObservers, "0", true,1,null,syncTag);
                            ConversationManager.conversationReTryMap.put(syncTag,2);
                            LogUtil.d("Retry retryGetConversation 1:"+ConversationManager.conversationReTryMap.get(syncTag));
                        }  else {
                            ConversationSyncManager.getIntance().stopSync(syncTag);
                        }
                    }
                } else if(ConversationManager.conversationReTryMap.containsKey(syncTag) && ((Integer) ConversationManager.conversationReTryMap.get(syncTag)).intValue()==1){
                    ConversationManager.getInstance().pullConversationActivityFromServer(remoteObservers,conversationObservers, "0", true,1,null,syncTag);
                    ConversationManager.conversationReTryMap.put(syncTag,2);
                    LogUtil.d("Retry retryGetConversation 1:"+ConversationManager.conversationReTryMap.get(syncTag));
                }  else {
                    ConversationSyncManager.getIntance().stopSync(syncTag);
                }
            }
        });
    }

    /**
     * Fetches the latest messages for one batch with a single blocking POST, and sends START and
     * then FINISHED_SUCCESS or FINISHED_FAILED to each conversation's sync listener. A failed
     * response is retried by recursion through reTryMap: the first failure records 0 and recurses,
     * and the recursive call changes 0 to 1 and sends again. A second failure recurses into a call
     * that sees 1 and returns, so a tag gets at most two requests.
     */
    private void getLatestMessageInBulk(final Object remoteObservers ,final Object conversationObservers, final List<CTConversationInfo> bulkList, final String retryTag) {
        try {
            // A tag absent from the map marks a first attempt, and a tag at 0 is the retry, moved
            // to 1 before sending. A tag already at 1 returns at once, including on later passes
            // for the same list.
            if(reTryMap.containsKey(retryTag)){
               int retryNum= (int) reTryMap.get(retryTag);
               LogUtil.d("Retry retryNum:"+retryNum);
               if(retryNum==1){
                   return;
               } else {
                   reTryMap.put(retryTag,1);
               }
            }
            long startTime = System.currentTimeMillis();
            JSONObject params = new JSONObject();
            params.put("head", CtripHttpClient.buildRequestHead());
            JSONArray latestMessageCriteria = new JSONArray();
            notifyMessageSyncListeners(bulkList, MessageManager.MessageSyncStatus.START);
            for (CTConversationInfo conversationInfo : bulkList) {
                if (conversationInfo != null) {
                    // startMsgId comes from the conversation's stored cursor msgIdSyncAt: an empty
                    // cursor gives 0, a negative parse result is clamped to 0, and endMsgId is
                    // always 0 for this latest-message query.
                    long startMsgIdLong = 0;
                    String startMsgId = conversationInfo.getMsgIdSyncAt();
                    if (!TextUtils.isEmpty(startMsgId)) {
                        startMsgIdLong = StringUtils.toLong(startMsgId);
                        if (startMsgIdLong < 0) {
                            startMsgIdLong = 0;
                        }
                    }
                    JSONObject criteria = new JSONObject();
                    criteria.put("pageSize", COMMON_PAGE_SIZE);
                    criteria.put("chatType", conversationInfo.getType());
                    criteria.put("endMsgId", 0);
                    criteria.put("partnerJid", conversationInfo.getPartnerId());
                    criteria.put("startMsgId", startMsgIdLong);
                    latestMessageCriteria.put(criteria);
                }
            }
            if (latestMessageCriteria.length() == 0) {
                return;
            }
            params.put("latestMsgCriteria", latestMessageCriteria);
            String url = ChatRestConfig.getConversationLatestMessagesUrlINBulk();
            long beginTime = System.currentTimeMillis();
            // Carries the request body as the monitor payload for both the success and the failure
            // log.
            Map<String, String> getgetLatestMessageInBulkSendMap = new HashMap<>();
            getgetLatestMessageInBulkSendMap.put("requestParams", params.toString());
            // Blocking call with a timeout argument of 15000; a null response or null body is
            // handled as a failure and triggers the retry path.
            Response response = CtripHttpClient.syncPostJsonWithTimeout(url, params.toString(), 15000);
            if (response != null && response.body() != null) {
                CTChatLogWriteUtil.logApiPerformance("getLatestMessageInBulk", beginTime, 1);
                CtripActionLogUtil.logMonitor("o_im_getLatestMessageInBulk_success", (System.currentTimeMillis() - beginTime) / 1000.0, getgetLatestMessageInBulkSendMap);
                try {
                    byte[] bTemp = response.body().bytes();
                    String json = new String(bTemp, "utf-8");
                    JSONObject resultJsonObject = new JSONObject(json);
                    // getJSONArray throws when convMsgs is missing, which the inner catch reports
                    // as FINISHED_FAILED; an empty array counts as success with nothing to store.
                    JSONArray convMsgs = resultJsonObject.getJSONArray("convMsgs");
                    if (convMsgs == null || convMsgs.length() == 0) {
                        notifyMessageSyncListeners(bulkList, MessageManager.MessageSyncStatus.FINISHED_SUCCESS);
                        return;
                    }
                    int convMsgsLen = convMsgs.length();
                    List<CTConversationInfo> ctConversationInfos = new ArrayList<>();
                    for (int i = 0; i < convMsgsLen; i++) {
                        JSONObject convMsg = convMsgs.getJSONObject(i);
                        String partnerJid = convMsg.optString("partnerJid", "");
                        // Reply entries are matched to local conversations by partnerJid, not by
                        // their position in the batch; parseResponseConMsg stores nothing when the
                        // lookup gives null.
                        CTConversationInfo conversationInfo = CTChatConversationDbStore.instance().conversationForId(partnerJid);
                        // endMsgId "0" tells the parser this is a latest-message sync, so it also
                        // advances the conversation's msgIdSyncAt cursor.
                        parseResponseConMsg(remoteObservers, conversationObservers, conversationInfo, convMsg, "0");
                        ctConversationInfos.add(conversationInfo);
                    }
                    // Conversation observers are notified once for the whole reply, after every
                    // entry has been parsed.
                    ConversationManager.getInstance().notifyConversationObserver(conversationObservers, ctConversationInfos);
                    notifyMessageSyncListeners(bulkList, MessageManager.MessageSyncStatus.FINISHED_SUCCESS);
                } catch (Exception e) {
                    LogUtils.e("getLatestMessageInBulk error; message = " + e.getMessage());
                    CTChatLogWriteUtil.logExceptionMessage(e, "pullAsyncMessagesByConversation");
                    notifyMessageSyncListeners(bulkList, MessageManager.MessageSyncStatus.FINISHED_FAILED);
                }
            } else {
                notifyMessageSyncListeners(bulkList, MessageManager.MessageSyncStatus.FINISHED_FAILED);
                CtripActionLogUtil.logMonitor("o_im_getLatestMessageInBulk_fail", (System.currentTimeMillis() - beginTime) / 1000.0, getgetLatestMessageInBulkSendMap);
                // Only the first failure creates the entry; when the retry fails the tag already
                // holds 1, so the recursive call below returns immediately.
                if(!reTryMap.containsKey(retryTag)) {
                    LogUtil.d("Retry containsKey:"+reTryMap.containsKey(retryTag));
                    reTryMap.put(retryTag, 0);
                }
                getLatestMessageInBulk(remoteObservers, conversationObservers, bulkList, retryTag);
            }
            long endTime = System.currentTimeMillis();
            LogUtil.d("getLatestMessageInBulk:time=" + (endTime - startTime) + " for size=" + (bulkList != null ? bulkList.size() : 0));
        } catch (Exception e) {
            // An exception outside the inner parse block, such as one while building the request,
            // reports FINISHED_FAILED for the whole batch.
            notifyMessageSyncListeners(bulkList, MessageManager.MessageSyncStatus.FINISHED_FAILED);
        }
    }

    /**
     * Maps each conversation's type string, case-insensitively, to a ConversationType; types other
     * than groupchat and chat are passed on as null together with the partner id.
     */
    private void notifyMessageSyncListeners(List<CTConversationInfo> conversationInfos, MessageManager.MessageSyncStatus status) {
        for (CTConversationInfo info : conversationInfos) {
            ConversationType conversationType = null;
            if (StringUtils.equalsIgnoreCase(info.getType(), "groupchat")) {
                conversationType = ConversationType.group_chat;
            } else if (StringUtils.equalsIgnoreCase(info.getType(), "chat")) {
                conversationType = ConversationType.chat;
            }
            MessageManager.getInstance().notifyMessageSyncListener(conversationType,info.getPartnerId(),status);
        }
    }


    /**
     * Runs the bulk fetch for one conversation on the caller's thread. The tag is the hash of the
     * one-element list's string form, so it shares retry state with a batch made of that
     * conversation alone.
     */
    public void getLatestMessage(CTConversationInfo conversationInfo,String lastSyncMessagId,Object remoteObservers,Object conversationObservers){
        final List<CTConversationInfo>  list=Arrays.asList(conversationInfo);
        if(list!=null) {
            getLatestMessageInBulk(remoteObservers ,conversationObservers,list,""+list.toString().hashCode());
        }
    }

    /**
     * Loads the messages that end at the given message and answers through callBack on the
     * caller's thread, since the request is blocking. A missing conversation, an empty reply and
     * every failure end with FINISHED and null data.
     */
    public void getHistoryMessage(Message message,int limit,CTChatResultCallBack<List<CTChatMessage>> callBack){
        try {
            CTConversationInfo conversationInfo = CTChatConversationDbStore.instance().conversationForId(message.getConversationID());
            if(conversationInfo==null){
                callBack.onResult(CTChatResultCallBack.ErrorCode.FINISHED,null,null);
                return;
            }
            JSONObject params = new JSONObject();
            params.put("head", CtripHttpClient.buildRequestHead());
            JSONArray latestMessageCriteria = new JSONArray();
            long startMsgId= 0;
            // The lower bound is the id of the message the store returns for this message id and
            // conversation; without one the range starts at 0. Both bounds are clamped to 0 when
            // an id parses negative.
            Message startMessage =CTChatMessageDbStore.instance().messageNeedSyncEntiyForId(message.getMessageID(),message.getConversationID());
            if(startMessage!=null){
                startMsgId =StringUtils.toLong(startMessage.getMessageID());
                if(startMsgId<0){
                    startMsgId=0;
                }
            }
            // The given message's own id is the upper bound of the range.
            long endMsgIdLong = StringUtils.toLong(message.getMessageID());
            if(endMsgIdLong<0){
                endMsgIdLong=0;
            }
            JSONObject criteria = new JSONObject();
            criteria.put("pageSize", COMMON_PAGE_SIZE);
            criteria.put("chatType", conversationInfo.getType());
            criteria.put("endMsgId", endMsgIdLong);
            criteria.put("partnerJid", conversationInfo.getPartnerId());
            criteria.put("startMsgId", startMsgId);
            latestMessageCriteria.put(criteria);
            params.put("latestMsgCriteria", latestMessageCriteria);
            String url = ChatRestConfig.getConversationLatestMessagesUrlINBulk();
            Map<String,String> getgetLatestMessageInBulkSendMap=new HashMap<>();
            getgetLatestMessageInBulkSendMap.put("requestParams",params.toString());
            long beginTime = System.currentTimeMillis();
            Response response=CtripHttpClient.syncPostJsonWithTimeout(url,params.toString(),15000);
            if (response != null&&response.body()!=null) {
                CTChatLogWriteUtil.logApiPerformance("getLatestMessageInBulk", beginTime, 1);
                CtripActionLogUtil.logMonitor("o_im_getLatestMessageInBulk_success", (System.currentTimeMillis()-beginTime)/1000.0,getgetLatestMessageInBulkSendMap);
                try {
                    byte [] bTemp  =   response.body().bytes();
                    String json = new String(bTemp,"utf-8");
                    JSONObject resultJsonObject = new JSONObject(json);
                    JSONArray convMsgs = resultJsonObject.getJSONArray("convMsgs");
                    if (convMsgs != null && convMsgs.length() != 0) {
                        int convMsgsLen = convMsgs.length();
                        for (int i = 0; i < convMsgsLen; i++) {
                            JSONObject convMsg = convMsgs.getJSONObject(i);
                            // Passing the message id instead of "0" makes the parser store the
                            // messages without moving the conversation's msgIdSyncAt cursor, and
                            // the null observers mean nobody is notified.
                            parseResponseConMsg(null,null,conversationInfo, convMsg,message.getMessageID());
                            // The result handed back is read from the local database, not from the
                            // reply: up to limit messages older than the given message's
                            // timestamp, sorted by CTChatMessage's natural order. The callback
                            // runs once per entry in convMsgs.
                            List<CTChatMessage> ctChatMessages= CTChatMessageDbStore.instance().messagesBeforeTimestampForConversationAndLimit(message.getConversationID(),limit,message.getTimestamp());
                            LogUtil.e("imkit getMessages sort start"+System.currentTimeMillis());
                            Collections.sort(ctChatMessages);
                            LogUtil.e("imkit getMessages sort end"+System.currentTimeMillis());
                            callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, ctChatMessages,  null);
                            CTChatLogWriteUtil.logSDKApiPerformance("getMessages", beginTime, 1);
                        }
                    } else {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FINISHED,null,null);
                    }
                } catch (Exception e) {
                    LogUtils.e("getLatestMessageInBulk error; message = " + e.getMessage());
                    CTChatLogWriteUtil.logExceptionMessage(e, "pullAsyncMessagesByConversation");
                    CtripActionLogUtil.logMonitor("o_im_getLatestMessageInBulk_fail",(System.currentTimeMillis()-beginTime)/1000.0,getgetLatestMessageInBulkSendMap);
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FINISHED,null,null);
                }
            } else {
                CtripActionLogUtil.logMonitor("o_im_getLatestMessageInBulk_fail", (System.currentTimeMillis()-beginTime)/1000.0,getgetLatestMessageInBulkSendMap);
                callBack.onResult(CTChatResultCallBack.ErrorCode.FINISHED,null,null);
            }
        } catch (Exception e) {
            callBack.onResult(CTChatResultCallBack.ErrorCode.FINISHED,null,null);
        }
    }

    /**
     * Stores one conversation's messages from a reply entry, and does nothing when the local
     * conversation is missing or belongs to another user. It drops filtered system messages and
     * inserts each remaining message not already stored. It then updates activity time, thread
     * info, remote observers and, on the read database handler, the conversation's sync fields. An
     * exception for a single message is swallowed so the rest still load.
     */
    private void parseResponseConMsg(final Object remoteObservers,final Object conversationObservers, final CTConversationInfo conversationInfo, JSONObject convMsg,String endMsgId) {
        if (convMsg != null) {
            try {
                final String partnerJid = convMsg.optString("partnerJid", "");
                // lastMessageTimestamp defaults to 0 and is written to msgSyncAt unchanged.
                final long lastMessageTimestamp = convMsg.optLong("lastMessageTimestamp", 0);
                List<CTChatMessage> receiveNewMessage = new ArrayList<CTChatMessage>();
                JSONArray messageArray = convMsg.getJSONArray("messages");
                if(conversationInfo==null|| !conversationInfo.getOwnerId().equalsIgnoreCase(CommonUtil.getUserId())){
                    return;
                }
                if (messageArray != null && messageArray.length() != 0) {
                    // 只保存有效回话的消息
                    int souceLen = messageArray.length();
                    String lastSyncMessageIdTemp="";
                    // Only on a latest sync (endMsgId "0") does the first raw entry's msgId become
                    // the new cursor. It is read before filtering, so a system message at index 0
                    // still sets it.
                    if("0".equalsIgnoreCase(endMsgId)) {
                        JSONObject tempMessage = messageArray.getJSONObject(0);
                        String messageId = tempMessage.optString("msgId", "");
                        lastSyncMessageIdTemp=messageId;
                    }
                    messageArray = removeSystemNoInsertDB(conversationInfo.getOwnerId(),messageArray);
                    // If filtering leaves nothing, the method returns before updating activity
                    // time or the sync cursor, so the next pull starts from the same msgIdSyncAt.
                    if (messageArray == null || messageArray.length() == 0) {
                        return;
                    }
                    int len = messageArray.length();
                    for (int i = 0; i < len; i++) {
                        try {
                            JSONObject message = messageArray.getJSONObject(i);
                            String messageId = message.optString("msgId", "");
                            // btype defaults to the numeric msgtype, but a messageBody that parses
                            // as JSON with a btype field overrides it; any parse failure keeps the
                            // default.
                            String btype =""+ message.optInt("msgtype", MessageType.UNKNOW.getValue());
                            String messageBody = message.optString("messageBody", "");
                            try {
                                btype =new JSONObject(messageBody).getString("btype");
                            } catch (Exception e) {
                            }
                            // 通过唯一标识符查找数据库中已有的消息实体
                            Message messageEntity = CTChatMessageDbStore.instance().messageEntiyForId(messageId);
                            // Only the last filtered message can be flagged needSync, and only
                            // when it is new and the raw page length souceLen, counted before
                            // filtering, reached 100. A page of 100 marks it 1 and a page of 40
                            // marks it 0, while existing entities are always reset to 0.
                            if (i == len - 1) {
                                if (messageEntity == null) {
                                    messageEntity = new Message();
                                    if (souceLen >= COMMON_PAGE_SIZE) {
                                        messageEntity.setNeedSync(1);
                                    } else {
                                        messageEntity.setNeedSync(0);
                                    }
                                } else {
                                    messageEntity.setNeedSync(0);
                                }
                            } else {
                                if (messageEntity == null) {
                                    messageEntity = new Message();
                                }
                                messageEntity.setNeedSync(0);
                            }

                            CTChatMessage ctChatMessage = CTChatMessageDbStore.instance().messageForId(messageId);
                            // Messages already stored are skipped, and so are those for which
                            // doSystemMessage returns true because it inserted them itself or
                            // chose to drop them.
                            if (ctChatMessage != null || doSystemMessage(mContext, conversationInfo.getOwnerId(), messageEntity, message, conversationInfo.getType())) {
                                continue;
                            }
                            String from = AccountUtil.parseBareName(message.optString("fromJid", ""));
                            String to = AccountUtil.parseBareName(message.optString("toJid", ""));
                            // In group chats the sender comes from parseGroupChatSender instead of
                            // the bare name.
                            if ("groupchat".equals(conversationInfo.getType())) {
                                from = AccountUtil.parseGroupChatSender(message.optString("fromJid", ""));
                            }
                            messageEntity.setMsgFrom(from);
                            messageEntity.setMsgTo(to);
                            messageEntity.setConversationID(partnerJid);
                            // A missing bizType gives "" and Integer.parseInt throws; the inner
                            // catch then skips just this message.
                            messageEntity.setBizType(Integer.parseInt(message.optString("bizType", "")));
                            // Own messages are stored as read and SENT. Received messages are read
                            // and PLAY when the server's isread flag is set, and otherwise UNREAD
                            // and UNPLAY.
                            boolean isFromSelf = conversationInfo.getOwnerId().equalsIgnoreCase(from);
                            messageEntity.setIoType(isFromSelf ? MessageDirection.SEND.getValue() :
                                    MessageDirection.RECEIVE.getValue());
                            boolean isRead = message.optBoolean("isread", false);
                            if (isFromSelf || isRead) {
                                messageEntity.setIsRead(MessageReceivedStatus.READ.getValue());
                                messageEntity.setStatus(isFromSelf ? MessageSendStatus.SENT.getValue() :
                                        MessagePlayStatus.PLAY.getValue());

                            } else {
                                messageEntity.setIsRead(MessageReceivedStatus.UNREAD.getValue());
                                messageEntity.setStatus(MessagePlayStatus.UNPLAY.getValue());
                            }
                            messageEntity.setLocalID("-1");
                            messageEntity.setMessageID(messageId);
                            messageEntity.setMsgBody(messageBody);
                            messageEntity.setMsgType(btype);
                            messageEntity.setThreadID(message.optString("threadId", ""));
                            // createTime falls back to the current time; a non-numeric value
                            // throws and skips the message.
                            messageEntity.setTimestamp(Long.parseLong(message.optString("createTime", "" + DateUtil.getCurrentCalendar().getTimeInMillis())));
                            messageEntity.setDelFlag(0);
                            CTChatMessageDbStore.instance().insertMessageWithEntity(messageEntity);
                            LogUtil.d("message: " + message.optString("messageBody", ""));
                            // Re-reads the stored row as a CTChatMessage for the observer list; if
                            // the lookup misses, the message is only logged.
                            CTChatMessage newChatMessage = CTChatMessageDbStore.instance().messageForId(messageId);
                            if (newChatMessage != null) {
                                receiveNewMessage.add(newChatMessage);
                            } else {
                                LogUtils.d("message = " + message.toString());
                            }
                        } catch (Exception e) {
                        }
                    }
                    LogUtils.d("enter getLatestMessage onResponse method; len = " + len );
                    //更新会话活跃时间
                    conversationInfo.setUpdateAt("" + DateUtil.getCurrentCalendar().getTimeInMillis());
                    // Activity time is set to the current time, not to the messages' timestamps.
                    ConversationManager.getInstance().updateConversationActivityTime(mContext, conversationInfo);
                    if (receiveNewMessage.size() > 0) {
                        // Only the last newly stored message is checked for a missing thread
                        // record.
                        updateThreadInfoIfNeed(receiveNewMessage.get(receiveNewMessage.size() - 1));
                    }
                    if (remoteObservers != null) {
                        notifyObserver(remoteObservers, receiveNewMessage);
                    }
                    // Copied into a final local so the posted Runnable can read it.
                    final String lastSyncMessageId=lastSyncMessageIdTemp;

                    if (conversationInfo != null) {
                        // The cursor update is posted to the conversation store's read handler and
                        // runs later. It reloads the conversation by partnerJid, so it writes onto
                        // the stored row rather than onto the object passed in. An empty
                        // lastSyncMessageId leaves msgIdSyncAt unchanged.
                        CTChatConversationDbStore.instance().getReadDbHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                CTConversationInfo conversationInfoDB = CTChatConversationDbStore.instance().conversationForId(partnerJid);
                                if (conversationInfoDB != null) {
                                    conversationInfoDB.setMsgSyncAt("" + lastMessageTimestamp);
                                    if(!TextUtils.isEmpty(lastSyncMessageId)) {
                                        conversationInfoDB.setMsgIdSyncAt(lastSyncMessageId);
                                    }
                                    conversationInfoDB.setUpdateAt("" + DateUtil.getCurrentCalendar().getTimeInMillis());
                                    CTChatConversationDbStore.instance().insertConversation(conversationInfoDB,false);
                                }
                            }
                        });


                    }
                }
            } catch (Exception e) {
                LogUtils.e("getLatestMessage error; message = " + e.getMessage());
                CTChatLogWriteUtil.logExceptionMessage(e, "getLatestMessage");
            }
        }
    }

    /**
     * Current user id, reloaded whenever it is empty or differs from CommonUtil.getUserId();
     * doSystemMessage and isSystemNoInsertDB refresh it but do their recipient checks against uid.
     */
    private String ownerId;
    /**
     * Returns true when the message is a system type the caller should not store as an ordinary
     * message. Types 1001-1003, 1006 and 1007 addressed to uid are written here with their tip as
     * body, 1001-1003 without a tip are dropped, and 1004, 1005, 1021 and 1022 are always dropped.
     * Any other type, a recipient other than uid, or an exception returns false. Only the numeric
     * msgtype is checked, not a btype inside the body.
     */
    private boolean doSystemMessage(Context context, String uid, Message messageEntity, JSONObject message, String type) {
        if (TextUtils.isEmpty(ownerId)|| !(ownerId.equalsIgnoreCase(CommonUtil.getUserId()))){
           ownerId =CommonUtil.getUserId();
        }
        try {
            String body = message.getString("messageBody");
            // The conversation id comes from the sender's bare name, not from the partnerJid of
            // the reply entry.
            String conversationId = AccountUtil.parseBareName(message.optString("fromJid", ""));
            LogUtils.d("enter doSystemMessage body = " + body);
            String btype =""+ message.optInt("msgtype", MessageType.UNKNOW.getValue());
            LogUtils.d("enter doSystemMessage msgType = " + btype);
            if ("1001".equalsIgnoreCase(btype) ||
                    "1002".equalsIgnoreCase(btype) ||
                    "1003".equalsIgnoreCase(btype) ||
                    "1006".equalsIgnoreCase(btype) ||
                    "1007".equalsIgnoreCase(btype)) {
                {
                    String from = AccountUtil.parseGroupChatSender(message.optString("fromJid", ""));
                    String to = AccountUtil.parseBareName(message.optString("toJid", ""));
                    if (TextUtils.isEmpty(to) || !to.equalsIgnoreCase(uid)) {
                        return false;
                    }
                    JSONObject jsonBody = new JSONObject(body);
                    String tip = jsonBody.optString("tip");
                    if ("1001".equalsIgnoreCase(btype) || "1002".equalsIgnoreCase(btype) || "1003".equalsIgnoreCase(btype)) {
                        if (TextUtils.isEmpty(tip)) {
                            return true;
                        }
                    }

                    // For 1007, when isPresent is true, the body becomes the JSON text of the
                    // content object, or of the whole body when there is no content object;
                    // otherwise the tip string stays.
                    if ("1007".equalsIgnoreCase(btype)) {
                        if (jsonBody.has("content")) {
                            JSONObject content = jsonBody.getJSONObject("content");
                            boolean isPresent = content.optBoolean("isPresent", false);
                            if (isPresent) {
                                tip = content.toString();
                            }
                        } else {
                            boolean isPresent = jsonBody.optBoolean("isPresent", false);
                            if (isPresent) {
                                tip = jsonBody.toString();
                            }
                        }
                    }

                    boolean isFromSelf = uid.equalsIgnoreCase(from);
                    messageEntity.setConversationID(conversationId);
                    messageEntity.setBizType(Integer.parseInt(message.optString("bizType", "")));
                    messageEntity.setIoType(isFromSelf ?
                            MessageDirection.SEND.getValue() : MessageDirection.RECEIVE.getValue());
                    // isRead is fixed to true, so these system messages are always stored as read.
                    boolean isRead = true;
                    if (isFromSelf || isRead) {
                        messageEntity.setIsRead(MessageReceivedStatus.READ.getValue());
                        messageEntity.setStatus(isFromSelf ? MessageSendStatus.SENT.getValue() :
                                MessagePlayStatus.PLAY.getValue());
                    } else {
                        messageEntity.setIsRead(MessageReceivedStatus.UNREAD.getValue());
                        messageEntity.setStatus(MessagePlayStatus.UNPLAY.getValue());
                    }
                    messageEntity.setLocalID("-1");
                    messageEntity.setMessageID(message.optString("msgId", ""));
                    messageEntity.setMsgBody(tip);
                    messageEntity.setMsgFrom(from);
                    messageEntity.setMsgTo(to);
                    messageEntity.setMsgType(""+ message.optInt("msgtype", MessageType.UNKNOW.getValue()));
                    messageEntity.setThreadID(message.optString("threadId", ""));
                    messageEntity.setTimestamp(Long.parseLong(message.optString("createTime", "" + DateUtil.getCurrentCalendar().getTimeInMillis())));
                    messageEntity.setDelFlag(0);
                    CTChatMessageDbStore.instance().insertMessageWithEntity(messageEntity);
                    return true;
                }
            } else if ("1004".equalsIgnoreCase(btype) ||
                    "1005".equalsIgnoreCase(btype)) {
                return true;
            } else if ("1021".equalsIgnoreCase(btype) ||
                    "1022".equalsIgnoreCase(btype)) {
                return true;
            } else {
                LogUtils.d("enter doSystemMessage btype = " + btype);
            }
        } catch (Exception e) {
            LogUtils.d("doSystemMessage error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "doSystemMessage");
        }
        return false;
    }

    /**
     * Returns null for a null or empty input, and otherwise a new array holding the messages
     * isSystemNoInsertDB keeps, in their original order. An exception partway through returns the
     * messages collected so far.
     */
    private JSONArray removeSystemNoInsertDB(String uid,JSONArray sourceArray) {
        JSONArray realArray = null;
        if (sourceArray == null || sourceArray.length() == 0) {
            return realArray;
        }
        try {
            realArray = new JSONArray();
            int len = sourceArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject message = sourceArray.getJSONObject(i);
                String messageId = message.optString("msgId", "");
                String btype =""+ message.optInt("msgtype", MessageType.UNKNOW.getValue());
                if (!isSystemNoInsertDB(uid,message)) {
                    realArray.put(message);
                }

            }
        } catch (Exception e) {

        }
        return realArray;
    }

    /**
     * Decides which messages removeSystemNoInsertDB drops: 1004, 1005, 1021 and 1022 always, and
     * 1001-1003 when addressed to uid with an empty tip. Types 1006 and 1007 and tipped 1001-1003
     * are kept for doSystemMessage. A missing messageBody makes getString throw, so the message is
     * kept.
     */
    private boolean isSystemNoInsertDB(String uid,JSONObject message) {
        if (TextUtils.isEmpty(ownerId)|| !(ownerId.equalsIgnoreCase(CommonUtil.getUserId()))){
            ownerId =CommonUtil.getUserId();
        }
        try {
            String body = message.getString("messageBody");
            LogUtils.d("enter doSystemMessage body = " + body);
            String btype =""+ message.optInt("msgtype", MessageType.UNKNOW.getValue());
            LogUtils.d("enter doSystemMessage msgType = " + btype);
            if ("1001".equalsIgnoreCase(btype) ||
                    "1002".equalsIgnoreCase(btype) ||
                    "1003".equalsIgnoreCase(btype) ||
                    "1006".equalsIgnoreCase(btype) ||
                    "1007".equalsIgnoreCase(btype)) {
                String from = AccountUtil.parseGroupChatSender(message.optString("fromJid", ""));
                String to = AccountUtil.parseBareName(message.optString("toJid", ""));
                if (TextUtils.isEmpty(to) || !to.equalsIgnoreCase(uid)) {
                    return false;
                }
                JSONObject jsonBody = new JSONObject(body);
                String tip = jsonBody.optString("tip");
                if ("1001".equalsIgnoreCase(btype) || "1002".equalsIgnoreCase(btype) || "1003".equalsIgnoreCase(btype)) {
                    if (TextUtils.isEmpty(tip)) {
                        return true;
                    }
                }
                return false;
            } else if ("1004".equalsIgnoreCase(btype) ||
                    "1005".equalsIgnoreCase(btype)) {
                return true;
            } else if ("1021".equalsIgnoreCase(btype) ||
                    "1022".equalsIgnoreCase(btype)) {
                return true;
            } else {
                LogUtils.d("enter doSystemMessage btype = " + btype);
            }
        } catch (Exception e) {
            LogUtils.d("doSystemMessage error; message = " + e.getMessage());
            CTChatLogWriteUtil.logExceptionMessage(e, "doSystemMessage");
        }
        return false;
    }

    /**
     * Only observers implementing CTChatClient.MessageObserver receive the list; any other object
     * is ignored, and exceptions thrown by the observer are logged.
     */
    private void notifyObserver(Object objectObservers, List<CTChatMessage> chatMessages) {
        if (objectObservers == null) {
            return;
        }
        if (objectObservers instanceof CTChatClient.MessageObserver) {
            try {
                CTChatClient.MessageObserver observer = (CTChatClient.MessageObserver) objectObservers;
                observer.notifyMessageList(chatMessages);
            } catch (Exception e) {
                LogUtils.e("notifyConversationObserver error; message = " + e.getMessage());
            }
        }
    }

    /**
     * Notifies conversation observers with the conversation of the first message only; a null or
     * empty list does nothing.
     */
    private void notifyConversationObserver(Object objectObservers, List<CTChatMessage> chatMessages) {
        if (objectObservers == null) {
            return;
        }
        if (chatMessages == null) {
            return;
        }
        if (chatMessages.size() <= 0) {
            return;
        }
        CTConversationInfo conversationInfo = ConversationManager.getInstance().getConversationByMessage(chatMessages.get(0),false);
        List<CTConversationInfo> info = new ArrayList<>();
        info.add(conversationInfo);
        ConversationManager.getInstance().notifyConversationObserver(objectObservers, info);
    }

    /**
     * When a message has a thread id with no local thread record, requests the thread from the
     * server; the callback only logs the error code.
     */
    private void updateThreadInfoIfNeed(CTChatMessage msg) {
        if (msg == null) {
            return;
        }
        if (TextUtils.isEmpty(msg.getThreadId())) {
            return;
        }
        CTChatThreadInfo info = CTChatThreadDbStore.instance().threadForId(msg.getThreadId());
        if (info == null) {
            CTChatRequestAPI.requestMessageThreadInfo(msg.getThreadId(), new CTChatResultCallBack<CTChatThreadInfo>() {
                @Override
                public void onResult(ErrorCode errorCode, CTChatThreadInfo ctChatThreadInfo, Exception error) {
                    LogUtils.d("requestMessageThreadInfo errorCode = " + errorCode);
                }
            });
        }
    }
}
