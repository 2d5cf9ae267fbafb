/*
 * Static wrappers over the chat back end's REST calls: read receipts, group info and paged member
 * lists, partner profiles, nicknames, leaving and muting groups, blocking users, message threads,
 * message deletion, the chat list, and an IM-user check, plus image and audio uploads through
 * CtripFileUploader. Most calls build a JSON body around a head from
 * CtripHttpClient.buildRequestHead, post it asynchronously, log the elapsed time with
 * CTChatLogWriteUtil (1 for success, 0 for failure), parse the reply, write results into the local
 * chat database stores and report through CTChatResultCallBack. Shared static state gates two
 * flows: lastAdviceMsgId and adviceMsgIds track read receipts, and REQUEST_GROUPINFO_DOING allows
 * one group-info request at a time. A stored group-info reply starts getGroupMembersSOA on a new
 * thread, and that method then requests each further member page from inside the previous page's
 * response.
 */
package ctrip.android.imlib.network.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CtripHTTPCallback;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.exception.CTChatMessageException;
import ctrip.android.imlib.framework.chatdb.entity.GroupInfo;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupInfoDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatThreadDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatUserInfoDbStore;
import ctrip.base.logical.picupload.CtripFileUploader;
import ctrip.android.imlib.manager.GroupManager;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.network.CtripHttpClient;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CTChatLogWriteUtil;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTChatRequestAPI {
    /**
     * Message ids whose read receipt is currently being posted. An id is added before the post and
     * removed in both the failure and the response path, and every access synchronizes on the set
     * itself.
     */
    private static Set<String> adviceMsgIds = new HashSet<String>();
    // 图片上传渠道
    private static final String CHANNEL_IMAGE = "im";

    // 音频上传渠道
    private static final String CHANNEL_MEDIA = "imedia";
    /**
     * Id of the latest message a read receipt was sent for. A later call that finds the same id,
     * compared ignoring case, sends nothing.
     */
    private static String lastAdviceMsgId = null;
    /**
     * True from just before a group-info post until its failure callback or the finally block of
     * its response handler. While it is set, requesetGroupInfo skips the request and answers
     * FAILED.
     */
    private static boolean REQUEST_GROUPINFO_DOING = false;
    /**
     * Compared ignoring case against ResponseStatus.Ack by several parsers here. deleteMessage and
     * getChatList instead compare with the literal "Success", which is case-sensitive.
     */
    private static final String SUCCESS = "Success";

    /**
     * 请求获取图片内容
     * @param httpPostURL
     * @param param
     * @param ctripHTTPCallback
     */
    public static void requestImageInfo(String httpPostURL, String param, CtripHTTPCallback
            ctripHTTPCallback) {
        // Thumbnail size and byte limit are fixed at 100. Only FileBytes comes from the caller,
        // and it is spliced in below instead of being put in this map.
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("ThumbWidth", 100);
        requestParams.put("ThumbHeight", 100);
        requestParams.put("MaxBytes", 100);
        requestParams.put("head", CtripHttpClient.buildRequestHead(null));
        JSONObject json = CtripHttpClient.mapToJsonObject(requestParams);
        String temp = json.toString();
        // The serialized map always ends in '}' and always holds these four keys, so dropping the
        // last character and appending a comma, the key and param yields one object. For example,
        // {"ThumbWidth":100,...} with param [1,2] becomes
        // {"ThumbWidth":100,...,"FileBytes":[1,2]}. param goes in raw and unescaped, so it must
        // already be valid JSON text, such as a quoted string or an array.
        String jsonPostString = temp.substring(0, temp.length() - 1) + ",\"FileBytes\":" +
                param + "}";

        // No parsing happens here: the raw HTTP result goes straight to the caller's callback.
        CtripHttpClient.asyncPostJson(httpPostURL, jsonPostString, ctripHTTPCallback);
    }

    /**
     * 上传图片List
     * @param pics
     * @param callBack
     */
    public static void uploadImageFileList(List<String> pics, CtripFileUploader.UploadFileListCallBack callBack) {
        // A new uploader is made per call, with one option per path in list order. An empty list
        // passes an empty option list on to the uploader.
        CtripFileUploader ctripFileUploader = new CtripFileUploader();
        ArrayList<CtripFileUploader.ImageUploadOption> imageUploadOptions = new ArrayList<>();
        for (String path : pics) {
            CtripFileUploader.ImageUploadOption options = new CtripFileUploader.ImageUploadOption();
            options.channel = CHANNEL_IMAGE;
            // 200 * 1024 = 204800, in whatever size unit CtripFileUploader uses for maxSize.
            options.maxSize = 200 * 1024;
            options.isPublic = true;
            options.needExif = false;
            options.filePath = path;
            imageUploadOptions.add(options);
        }
        CtripFileUploader.ExtraConfig config = new CtripFileUploader.ExtraConfig();
        // With isConcurrent false the uploader is asked to send the files one after another
        // instead of in parallel.
        config.isConcurrent = false;
        // The URL has to be set on this uploader before the upload call, which reads it.
        ctripFileUploader.setUrl(ChatRestConfig.getNewImageUploadUrl());
        ctripFileUploader.uploadImageFileList(imageUploadOptions, config, callBack);
    }

    /**
     * 上传音频文件文件列表
     * @param files
     * @param callBack
     */
    public static void uploadVoiceFileList(List<String> files, CtripFileUploader.UploadFileListCallBack callBack) {
        // Same shape as the image upload, but on the "imedia" channel and the voice URL, with an
        // audio multipart type and no size or EXIF settings.
        CtripFileUploader ctripFileUploader = new CtripFileUploader();
        ArrayList<CtripFileUploader.FileUploadOption> commonUploadOptions = new ArrayList<>();
        for (String path : files) {
            CtripFileUploader.FileUploadOption options = new CtripFileUploader.FileUploadOption();
            options.channel = CHANNEL_MEDIA;
            options.isPublic = true;
            options.filePath = path;
            // The multipart media type tells the uploader to send these files as audio rather than
            // images.
            options.mediaType = CtripHttpClient.MULTIPART_DATA_AUDIO;
            commonUploadOptions.add(options);
        }
        CtripFileUploader.ExtraConfig config = new CtripFileUploader.ExtraConfig();
        config.isConcurrent = false;
        ctripFileUploader.setUrl(ChatRestConfig.getVoiceUploadUrl());
        ctripFileUploader.uploadAudioFileList(commonUploadOptions, config, callBack);
    }

    /**
     * 设置消息的接受状态
     * @param conversationType
     * @param partnerJid
     * @param callBack
     */
    public static void updateMessageReceiptStatus(ConversationType conversationType, final
    String partnerJid, final CTChatResultCallBack callBack) {
        {
            // The receipt always targets the newest stored message of the conversation, whatever
            // message the caller had in view.
            String msgId = null;
            CTChatMessage message = CTChatMessageDbStore.instance()
                    .latestMessageForConversation(partnerJid);
            if (message != null) {
                msgId = message.getMessageId();
            }

            // With no stored message, an empty id, or the same id as the last receipt, the method
            // returns without a request and without invoking the callback.
            if (TextUtils.isEmpty(msgId) || msgId.equalsIgnoreCase(lastAdviceMsgId)) {
                return;
            }

            // Recording the id before posting means a second call that arrives before the reply is
            // suppressed too. The id stays recorded after the reply, so the same latest message is
            // never acknowledged twice.
            lastAdviceMsgId = msgId;
            synchronized (adviceMsgIds) {
                adviceMsgIds.add(lastAdviceMsgId);
            }
            String url = ChatRestConfig.getAdviceOfReadUrl();
            HashMap<String, Object> requestParams = new HashMap<>();
            requestParams.put("head", CtripHttpClient.buildRequestHead(null));
            requestParams.put("partnerJid", partnerJid);
            requestParams.put("msgId", msgId);

            // Only chat and group_chat add a "type" key. Any other conversation type posts the
            // body without one.
            if (conversationType == ConversationType.chat) {
                requestParams.put("type", "chat");
            } else if (conversationType == ConversationType.group_chat) {
                requestParams.put("type", "groupchat");
            }
            JSONObject json = CtripHttpClient.mapToJsonObject(requestParams);
            final long beginTime = System.currentTimeMillis();
            CtripHttpClient.asyncPostJson(url, json.toString(), new CtripHTTPCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // A network failure logs 0, drops the id from the in-flight set and reports
                    // FAILED with the IO message.
                    CTChatLogWriteUtil.logApiPerformance("putAdviceOfReadByMsgId", beginTime, 0);
                    synchronized (adviceMsgIds) {
                        adviceMsgIds.remove(lastAdviceMsgId);
                    }
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                                new CTChatMessageException("updateMessageReceiptStatus " +
                                        "onFailure:" + e.getMessage()));
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // Logged as a success as soon as any HTTP response arrives, before its Ack is
                    // checked.
                    CTChatLogWriteUtil.logApiPerformance("putAdviceOfReadByMsgId", beginTime, 1);
                    // The body is read outside the try, so an IOException while reading leaves
                    // onResponse before the finally block below runs.
                    byte[] bTemp = response.body().bytes();
                    String json = new String(bTemp, "utf-8");
                    try {
                        JSONObject resultJsonObject = new JSONObject(json);
                        // The callback fires only when ResponseStatus.Ack equals Success ignoring
                        // case. A missing ResponseStatus, another Ack, or unparsable JSON ends in
                        // the empty catch, so the caller hears nothing.
                        JSONObject responseStatus = resultJsonObject
                                .optJSONObject("ResponseStatus");
                        String ackString = responseStatus.getString("Ack");
                        if (SUCCESS.equalsIgnoreCase(ackString)) {
                            if (callBack != null) {
                                callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null,
                                        new CTChatMessageException("updateMessageReceiptStatus " +
                                                "SUCCESS:"));
                            }
                        }
                    } catch (Exception e) {
                    } finally {
                        // The finally block clears the in-flight entry whether parsing succeeded
                        // or not.
                        synchronized (adviceMsgIds) {
                            adviceMsgIds.remove(lastAdviceMsgId);
                        }
                    }
                }
            });
        }
    }

    /**
     * 请求群组信息
     * @param groupId
     * @param callBack
     */
    public static void requesetGroupInfo(final String groupId, final CTChatResultCallBack
            callBack) {
        // One static flag covers every group. While any group-info request is in flight, a call
        // for any group returns at once, and its callback gets FAILED (callers fall back to the
        // stored row). An empty groupId is answered the same way.
        if (!TextUtils.isEmpty(groupId) && !REQUEST_GROUPINFO_DOING) {
            // Two timestamps are taken: this one feeds the synchronize-time log at the end, and
            // beginTime feeds the per-API performance log.
            final long beginRequestGroupInfoTime = System.currentTimeMillis();
            // The group id travels in the URL, so the body carries only the head.
            String url = ChatRestConfig.getGroupInfoURL(groupId, 0);

            HashMap<String, Object> requestParams = new HashMap<>();
            requestParams.put("head", CtripHttpClient.buildRequestHead(null));

            JSONObject json = CtripHttpClient.mapToJsonObject(requestParams);
            final long beginTime = System.currentTimeMillis();
            // The flag is raised only after the body is built, immediately before the post whose
            // callbacks lower it again.
            REQUEST_GROUPINFO_DOING = true;
            CtripHttpClient.asyncPostJson(url, json.toString(), new CtripHTTPCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    CTChatLogWriteUtil.logApiPerformance("getGroupInfo", beginTime, 0);
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException
                                ("requesetGroupInfo onFailure:" + e.getMessage()));
                    }
                    // The flag is lowered after the callback, so a callback that calls
                    // requesetGroupInfo again is still answered FAILED.
                    REQUEST_GROUPINFO_DOING = false;
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    try {
                        // The body is read inside the try, so a read error reaches the catch and
                        // the caller gets FAILED.
                        byte[] bTemp = response.body().bytes();
                        String groupInfo = new String(bTemp, "utf-8");

                        // An empty body stores nothing and invokes no callback. The sync time is
                        // still logged, and the finally block lowers the flag.
                        if (!TextUtils.isEmpty(groupInfo)) {
                            JSONObject jsonObject = new JSONObject(groupInfo);
                            // A missing error key counts as 0, so only the values 1 and 2 take the
                            // removal branch. Every other value is treated as a group-info
                            // payload.
                            int error = jsonObject.optInt("error", 0);
                            // For these error codes the signed-in user's member row for this group
                            // is deleted locally. Nothing is stored, and the callback gets FAILED.
                            if (error == 1 || error == 2) {
                                CTChatGroupMemberDbStore.instance().deleteMemberForGroupId(groupId,
                                        CommonUtil.getUserId());
                                CTChatLogWriteUtil.logApiPerformance("getGroupInfo", beginTime, 0);
                                if (callBack != null) {
                                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                                }
                            } else {
                                CTChatLogWriteUtil.logApiPerformance("getGroupInfo", beginTime, 1);
                                // bulletin may be absent
                                jsonObject.optString("bulletin");
                                jsonObject.optJSONArray("members");
                                // totalmember is read as text and parsed. It defaults to "0", and
                                // a non-numeric value throws into the catch, so nothing is stored
                                // and the callback gets FAILED.
                                String total = jsonObject.optString("totalmember", "0");

                                // decodeGroupInfo parses the whole raw body again, together with
                                // the group id and the parsed member total. For example,
                                // "totalmember":"12" gives 12, and an absent key gives 0.
                                GroupInfo groupInfoStruct = GroupManager.decodeGroupInfo(groupInfo, groupId, Integer.parseInt(total));
                                // The group row is written before the member sync starts and
                                // before the callback, so both see the stored entity.
                                CTChatGroupInfoDbStore.instance().insertGroupInfoWithEntity(groupInfoStruct);

                                // Member paging runs on its own thread, starting at page 1 with
                                // 100 per page. Nothing waits for it, so the callback below can
                                // fire before any member is stored.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getGroupMembersSOA(groupId, 1, 100);
                                    }
                                }).start();

                                if (callBack != null) {
                                    // The caller receives the model form of the entity that was
                                    // just stored, not the raw JSON.
                                    CTChatGroupInfo ctChatGroupInfo = GroupManager.toCTChatGroupInfo(groupInfoStruct);
                                    callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS,
                                            ctChatGroupInfo, new CTChatMessageException("requesetGroupInfo onResponse success"));
                                }
                            }
                        }

                        // Reached after the error branch, the success branch and an empty body
                        // alike, but skipped when anything above throws.
                        CTChatLogWriteUtil.logSynchronizetime(beginRequestGroupInfoTime, "groupInfo");

                    } catch (Exception e) {
                        LogUtils.e("throw exception; message = " + e.getMessage());
                        if (callBack != null) {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                                    new CTChatMessageException("requesetGroupInfo error:" + e.getMessage()));
                        }
                    } finally {
                        // Lowering the flag in finally keeps later group-info calls possible even
                        // when decoding or storing throws.
                        REQUEST_GROUPINFO_DOING = false;
                    }
                }
            });
        } else if (callBack != null) {
            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                    new CTChatMessageException("requesetGroupInfo skipped"));
        }
    }

    /**
     * No request is made for an empty group id, a page index below 1 or a negative page size. A
     * page size of 0 passes the guard. Nothing is reported to a caller: results only reach the
     * database.
     */
    static void getGroupMembersSOA(final String groupId, final int pageIndex, final int pageSize) {
        if (TextUtils.isEmpty(groupId) || pageIndex < 1 || pageSize < 0) {
            return;
        }

        final long beginGetGroupMembers = System.currentTimeMillis();
        String url = ChatRestConfig.getGroupMembersUrl();

        // The body is built by hand so that paging can be a nested object. If building throws, the
        // empty catch leaves this as "" and an empty body is posted.
        String jsonParams = "";
        try {
            JSONObject json = new JSONObject();
            json.put("head", CtripHttpClient.buildRequestHead(null));
            json.put("groupJid", groupId);

            JSONObject paging = new JSONObject();
            paging.put("pageIndex", pageIndex);
            paging.put("pageSize", pageSize);

            json.put("paging", paging);
            jsonParams = json.toString();
        } catch (Exception e) {
        }

        CtripHttpClient.asyncPostJson(url, jsonParams, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A failed page is logged and dropped. Later pages are requested only from a
                // successful response, so paging stops here.
                LogUtils.d("getGroupMembersSOA--onFailure--");
                CTChatLogWriteUtil.logApiPerformance("GetGroupMembers", beginGetGroupMembers, 0);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    byte[] bTemp = response.body().bytes();
                    String groupMemberInfo = new String(bTemp, "utf-8");

                    JSONObject resultJsonObject = new JSONObject(groupMemberInfo);
                    JSONObject responseStatus = resultJsonObject
                            .optJSONObject("ResponseStatus");
                    // A missing ResponseStatus or Ack throws into the catch below, which logs the
                    // error and stops paging.
                    String ackString = responseStatus.getString("Ack");

                    if (SUCCESS.equalsIgnoreCase(ackString)) {
                        CTChatLogWriteUtil.logApiPerformance("GetGroupMembers", beginGetGroupMembers, 1);
                        JSONObject pageResult = resultJsonObject.optJSONObject("pageResult");
                        // An absent page count reads as 0, which stops paging after this page.
                        int pageCount = pageResult.optInt("pageCount", 0);
                        pageResult.optInt("totalCount", 0);
                        JSONArray members = resultJsonObject.optJSONArray("members");

                        // Each page is saved as it arrives, using the application context from
                        // CommonUtil.
                        GroupManager.saveGroupMemberAndUserInfo(CommonUtil.getContext(), members, groupId);

                        // Each next page is requested only from the previous page's response, so
                        // pages arrive strictly in order. For example, with pageCount 3, page 1
                        // requests page 2, page 2 requests page 3, and page 3 stops because 3 < 3
                        // is false. Follow-up pages always ask for 100, whatever size the first
                        // call used.
                        if (pageCount > 1 && pageIndex < pageCount) {
                            getGroupMembersSOA(groupId, pageIndex + 1, 100);
                        }
                    } else {
                        CTChatLogWriteUtil.logApiPerformance("GetGroupMembers", beginGetGroupMembers, 0);
                    }

                    CTChatLogWriteUtil.logSynchronizetime(beginGetGroupMembers, "groupMembers");
                } catch (Exception e) {
                    LogUtils.e("getGroupMembersSOA error; message = " + e.getMessage());
                }
            }
        });
    }

    public static void requestPartnerInfo(final String conversationType, final String partnerJid,
                                          final CTChatResultCallBack<Object> callBack) {
        // A null type or an empty partner id makes the method return without a request and without
        // invoking the callback.
        if (conversationType != null && !TextUtils.isEmpty(partnerJid)) {
            String url = ChatRestConfig.getUserInfoUrl();
            HashMap<String, Object> requestParams = new HashMap<>();
            requestParams.put("head", CtripHttpClient.buildRequestHead(null));
            // The type string is sent as given. Below, "groupchat", compared ignoring case,
            // selects the group-row branch, and every other value selects the user-row branch.
            requestParams.put("type", conversationType);
            requestParams.put("partnerJid", partnerJid);
            JSONObject object = CtripHttpClient.mapToJsonObject(requestParams);
            final long beginTime = System.currentTimeMillis();
            CtripHttpClient.asyncPostJson(url, object.toString(), new CtripHTTPCallback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    CTChatLogWriteUtil.logApiPerformance("GetPartnerInfo", beginTime, 0);
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                                new CTChatMessageException("requestPartnerInfo-onFailure-"));
                    }
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // The body is read before the try, so a read IOException leaves onResponse
                    // without a callback.
                    byte[] bTemp = response.body().bytes();
                    String json = new String(bTemp, "utf-8");
                    try {
                        JSONObject resultJsonObject = new JSONObject(json);
                        JSONObject responseStatus = resultJsonObject
                                .optJSONObject("ResponseStatus");
                        // The Ack must equal Success ignoring case. A missing ResponseStatus
                        // throws into the catch, which passes the exception to the callback as
                        // FAILED.
                        if (resultJsonObject != null && SUCCESS.equalsIgnoreCase(responseStatus.getString("Ack"))) {
                            CTChatLogWriteUtil.logApiPerformance("GetPartnerInfo", beginTime, 1);
                            String avatar = resultJsonObject.optString("avatar", "");
                            String nick = resultJsonObject.optString("name", "");
                            // isBlock defaults to true when the reply omits it, and that value is
                            // written to the conversation.
                            boolean isBlock = resultJsonObject.optBoolean("isBlock", true);

                            CTConversationInfo conversationInfo = CTChatConversationDbStore
                                    .instance().conversationForId(partnerJid);

                            // The callback fires once the user or group rows below are written:
                            // SUCCESS with the local conversation (null when there is none), and
                            // FAILED on a non-success Ack or a parse error.
                            if (conversationInfo != null) {
                                // An empty avatar or name leaves the stored values alone. isBlock,
                                // however, is always overwritten.
                                if (!TextUtils.isEmpty(avatar)) {
                                    conversationInfo.setAvatarUrl(avatar);
                                }

                                if (!TextUtils.isEmpty(nick)) {
                                    conversationInfo.setTitle(nick);
                                }

                                conversationInfo.setIsBlock(isBlock);
                                CTChatConversationDbStore.instance().insertConversation(conversationInfo);
                            }

                            // The type the caller passed, not anything in the reply, decides
                            // whether a group row or a user row is updated.
                            if ("groupchat".equalsIgnoreCase(conversationType)) {
                                GroupInfo groupInfo = CTChatGroupInfoDbStore.instance()
                                        .getGroupInfoByGroupId(partnerJid);
                                // With no stored group, a new row keyed by the partner id is
                                // created, so a group seen only here still gets a name and an
                                // avatar.
                                if (groupInfo == null) {
                                    groupInfo = new GroupInfo();
                                    groupInfo.setConversationID(partnerJid);
                                }

                                if (!TextUtils.isEmpty(nick)) {
                                    groupInfo.setGroupName(nick);
                                }

                                if (!TextUtils.isEmpty(avatar)) {
                                    groupInfo.setGroupAvatar(avatar);
                                }

                                CTChatGroupInfoDbStore.instance().insertGroupInfoWithEntity(groupInfo);
                            } else {
                                // Every non-group type, including "chat", lands here. A missing
                                // user row is created with the partner id as its user id.
                                CTChatUserInfo chatUserInfo = CTChatUserInfoDbStore.instance().userForID(partnerJid);
                                if (chatUserInfo == null) {
                                    chatUserInfo = new CTChatUserInfo();
                                    chatUserInfo.setUserID(partnerJid);
                                }

                                if (!TextUtils.isEmpty(nick)) {
                                    chatUserInfo.setNick(nick);
                                }

                                if (!TextUtils.isEmpty(avatar)) {
                                    chatUserInfo.setPortraitUrl(avatar);
                                }

                                CTChatUserInfoDbStore.instance().insertUserInfo(chatUserInfo);
                            }
                            if (callBack != null) {
                                // Without a stored conversation this still reports SUCCESS, but
                                // with null data. The user or group row has been written either
                                // way.
                                callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, conversationInfo, null);
                            }
                        } else {
                            CTChatLogWriteUtil.logApiPerformance("GetPartnerInfo", beginTime, 0);
                            if (callBack != null) {
                                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                            }
                        }
                    } catch (Exception e) {
                        if (callBack != null) {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, e);
                        }
                    }
                }
            });
        }
    }

    public static void updateGroupMemberNick(final String gid, final String userId, final String nickName, final
    CTChatResultCallBack callBack) {
        // The group id travels in the URL. The body's uid is the signed-in user from CommonUtil,
        // while the userId argument only selects the local member row below.
        String url = ChatRestConfig.getUserNickNameEditUrl(gid);
        HashMap<String, Object> request = new HashMap<>();
        request.put("uid", CommonUtil.getUserId());
        request.put("nick", nickName);
        request.put("head", CtripHttpClient.buildRequestHead(null));
        JSONObject object = CtripHttpClient.mapToJsonObject(request);
        final long beginTime = System.currentTimeMillis();
        CtripHttpClient.asyncPostJson(url, object.toString(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                CTChatLogWriteUtil.logApiPerformance("confignick", beginTime, 0);
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // A non-2xx status reports FAILED without reading the body.
                    if (response.isSuccessful()) {
                        byte[] bTemp = response.body().bytes();
                        String json = new String(bTemp, "utf-8");
                        // An empty body invokes no callback and logs nothing.
                        if (!TextUtils.isEmpty(json)) {
                            JSONObject jsonObject = new JSONObject(json);
                            // getInt throws when error is missing. The catch then reports FAILED,
                            // but no performance entry is written.
                            int error = jsonObject.getInt("error");
                            if (error == 0) {
                                CTChatLogWriteUtil.logApiPerformance("confignick", beginTime, 1);
                                CTChatGroupMember member = CTChatGroupMemberDbStore.instance().getGrogupMember
                                        (gid, userId);
                                // With no stored row for this group and user, a new member row is
                                // created so that the nickname can be saved.
                                if (member == null) {
                                    member = new CTChatGroupMember();
                                    member.setUserId(userId);
                                    member.setGroupId(gid);
                                }

                                // The stored nickname comes from the reply's "nick" field, or is
                                // empty when absent, while the callback returns the nickname the
                                // caller asked for.
                                member.setNick(jsonObject.optString("nick", ""));
                                CTChatGroupMemberDbStore.instance().insertGroupMember(member);
                                if (callBack != null) {
                                    callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS,
                                            nickName, null);
                                }
                            } else {
                                if (callBack != null) {
                                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                                }
                                CTChatLogWriteUtil.logApiPerformance("confignick", beginTime, 0);
                            }
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                        }
                        CTChatLogWriteUtil.logApiPerformance("confignick", beginTime, 0);
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                    }
                }
            }
        });
    }

    /**
     * 退出群组
     *
     * @param gid
     * @param callBack
     */
    public static void quitGroup(final String gid, final CTChatResultCallBack callBack) {
        // The group id goes in the URL. The body names the signed-in user both as kicker and as
        // the only member, lowercased in both places, and carries no head.
        String url = ChatRestConfig.getRestKickURL(gid);
        final String myUserId = CommonUtil.getUserId();
        HashMap<String, Object> request = new HashMap<>();
        request.put("kicker", myUserId.toLowerCase());
        JSONArray jsonArrayParam = new JSONArray();
        try {
            // put(0, ...) fills index 0 of the empty array, giving a one-element members list.
            jsonArrayParam.put(0, myUserId.toLowerCase());
        } catch (Exception e) {
        }
        request.put("members", jsonArrayParam);
        JSONObject jsonObject = CtripHttpClient.mapToJsonObject(request);
        final long beginTime = System.currentTimeMillis();
        CtripHttpClient.asyncPostJson(url, jsonObject.toString(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                CTChatLogWriteUtil.logApiPerformance("kick", beginTime, 0);
                // callBack is used without a null check here and in onResponse, so callers must
                // pass one.
                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Only the HTTP status is checked. The body is never read, so any 2xx counts as
                // having left the group. No local rows are changed here.
                if (response.isSuccessful()) {
                    CTChatLogWriteUtil.logApiPerformance("kick", beginTime, 1);
                    callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                } else {
                    CTChatLogWriteUtil.logApiPerformance("kick", beginTime, 0);
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                }
            }
        });
    }

    /**
     * 群组屏蔽
     *
     * @param groupId
     * @param mute
     * @param callBack
     */
    public static void muteGroup(final String groupId, boolean mute, final CTChatResultCallBack
            callBack) {
        String url = ChatRestConfig.getBlockMUCUrl();
        // The flag is sent as the string "1" or "0". The int form is kept for the conversation
        // update after a success.
        final int blockFlag = mute ? 1 : 0;
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("head", CtripHttpClient.buildRequestHead(null));
        requestParams.put("gid", groupId);
        requestParams.put("isblocked", Integer.toString(blockFlag));
        JSONObject object = CtripHttpClient.mapToJsonObject(requestParams);
        final long beginTime = System.currentTimeMillis();
        CtripHttpClient.asyncPostJson(url, object.toString(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                CTChatLogWriteUtil.logApiPerformance("blockmuc", beginTime, 0);
                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Logged as a success as soon as any response arrives, before the error field is
                // checked.
                CTChatLogWriteUtil.logApiPerformance("blockmuc", beginTime, 1);
                try {
                    byte[] bTemp = response.body().bytes();
                    String blockInfo = new String(bTemp, "utf-8");
                    // An empty body invokes no callback. callBack is used without a null check
                    // throughout, so callers must pass one.
                    if (!TextUtils.isEmpty(blockInfo)) {
                        JSONObject jsonObject = new JSONObject(blockInfo);
                        // getInt throws when error is missing, and the catch reports FAILED with
                        // the message.
                        int error = jsonObject.getInt("error");
                        if (error == 0) {
                            CTChatGroupMember member = CTChatGroupMemberDbStore.instance().getGrogupMember
                                    (groupId, CommonUtil.getUserId());
                            // A missing member row is created for the signed-in user, taking its
                            // group id from the reply's "gid" field.
                            if (member == null) {
                                member = new CTChatGroupMember();
                                member.setUserId(CommonUtil.getUserId());
                                member.setGroupId(jsonObject.getString("gid"));
                            }

                            // The member's block value comes from the reply's "isblocked" string.
                            // A non-numeric value throws, and the catch reports FAILED before
                            // anything is stored.
                            member.setMsgBlock(Integer.parseInt(jsonObject.getString("isblocked")));
                            CTChatGroupMemberDbStore.instance().insertGroupMember(member);
                            // The conversation's block state uses the requested flag, not the
                            // reply, and is written only after the member row is saved.
                            CTChatConversationDbStore.instance().updateBlockForConversationId(groupId, blockFlag
                                    == 1);

                            callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                        } else {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                        }
                    }
                } catch (Exception e) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException
                            (e.getMessage()));
                }
            }
        });
    }

    /**
     * 单聊的屏蔽
     *
     * @param partnerId
     * @param mute
     * @param callBack
     */
    public static void mutePrivate(final String partnerId, boolean mute, final CTChatResultCallBack
            callBack) {
        String url;
        String interfaceName;
        // mute picks both the endpoint (add to or remove from the blacklist) and the name used in
        // the performance log. Both user ids go in the URL of a GET with no body.
        if (mute) {
            interfaceName = "blacklistAdd";
            url = ChatRestConfig.getAddUserBlackList(CommonUtil.getUserId(), partnerId);
        } else {
            interfaceName = "blacklistRemove";
            url = ChatRestConfig.getRemoveUserBlackList(CommonUtil.getUserId(), partnerId);
        }

        final long beginTime = System.currentTimeMillis();
        // A final copy of the chosen name that the anonymous callback can capture.
        final String s = interfaceName;
        CtripHttpClient.asyncGet(url, null, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                CTChatLogWriteUtil.logApiPerformance(s, beginTime, 0);
                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        byte[] bTemp = response.body().bytes();
                        String responseInfo = new String(bTemp, "utf-8");
                        // optInt returns 0 when error is missing, so a 2xx reply without that key
                        // counts as success. Any non-zero value, for example 1, reports FAILED.
                        int resultState = new JSONObject(responseInfo).optInt("error");
                        if (resultState == 0) {
                            CTChatLogWriteUtil.logApiPerformance(s, beginTime, 1);
                            callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                        } else {
                            CTChatLogWriteUtil.logApiPerformance(s, beginTime, 0);
                            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                        }
                    } else {
                        CTChatLogWriteUtil.logApiPerformance(s, beginTime, 0);
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                    }
                } catch (Exception e) {
                    CTChatLogWriteUtil.logApiPerformance(s, beginTime, 0);
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                }
            }
        });
    }

    /**
     * 创建消息线程
     *
     * @param thread
     * @param callBack
     */
    public static void createMessageThread(final CTChatThreadInfo thread, final CTChatResultCallBack<CTChatThreadInfo> callBack) {
        // The body is built by hand so that the thread fields can sit in a nested "thread" object.
        String url = ChatRestConfig.getCreateThreadUrl();

        String jsonParams = "";
        try {
            JSONObject json = new JSONObject();
            json.put("head", CtripHttpClient.buildRequestHead(null));

            JSONObject threadInfoJson = new JSONObject();
            threadInfoJson.put("threadId", thread.getThreadId());
            threadInfoJson.put("subject", thread.getSubject());
            threadInfoJson.put("nativeLink", thread.getNativeLink());
            threadInfoJson.put("h5Link", thread.getH5Link());
            // The key spelling "hybirdLink" must match the key requestMessageThreadInfo reads
            // back.
            threadInfoJson.put("hybirdLink", thread.getHybridLink());
            // getExtend() must hold JSON object text. If it does not, the constructor throws, the
            // empty catch leaves jsonParams as "", and an empty body is posted.
            threadInfoJson.put("extPropertys", new JSONObject(thread.getExtend()));

            json.put("thread", threadInfoJson);
            jsonParams = json.toString();
        } catch (Exception e) {
        }

        final long beginTime = System.currentTimeMillis();
        CtripHttpClient.asyncPostJson(url, jsonParams, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // On failure the callback receives the caller's own thread object, unchanged,
                // together with the IO message when there is one.
                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, thread,
                        new CTChatMessageException("createMessageThread failure:" + (e != null ?
                                e.getMessage() : "")));
                CTChatLogWriteUtil.logApiPerformance("CreateThread", beginTime, 0);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    byte[] bTemp = response.body().bytes();
                    String jsonStr = new String(bTemp, "utf-8");
                    // An empty body invokes no callback and logs nothing.
                    if (!TextUtils.isEmpty(jsonStr)) {
                        JSONObject jsonObject = new JSONObject(jsonStr);

                        // Success is judged only by the presence of threadId in the reply. Any
                        // other reply reports FAILED with the raw body in the message.
                        if (jsonObject.has("threadId")) {
                            CTChatLogWriteUtil.logApiPerformance("CreateThread", beginTime, 1);
                            String threadId = jsonObject.getString("threadId");
                            // The caller's thread object is updated in place with the server id,
                            // and that same object is passed on and stored.
                            thread.setThreadId(threadId);
                            // The callback runs before the insert, so a listener that reads the
                            // thread table immediately may not find the row yet.
                            callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS,
                                    thread, null);

                            CTChatThreadDbStore.instance().insertThread(thread);
                        } else {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, thread,
                                    new CTChatMessageException("createMessageThread failure:" + jsonStr));
                            CTChatLogWriteUtil.logApiPerformance("CreateThread", beginTime, 0);
                        }
                    }
                } catch (Exception e) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, thread,
                            new CTChatMessageException(e.getMessage()));
                    CTChatLogWriteUtil.logApiPerformance("CreateThread", beginTime, 0);
                }
            }
        });
    }

    /**
     * 请求线程信息
     *
     * @param threadId
     * @param callBack
     */
    public static void requestMessageThreadInfo(final String threadId, final CTChatResultCallBack<CTChatThreadInfo> callBack) {
        // The thread id is the only input, sent with the head.
        String url = ChatRestConfig.getThreadInfoUrl();
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("head", CtripHttpClient.buildRequestHead(null));
        requestParams.put("threadId", threadId);
        JSONObject object = CtripHttpClient.mapToJsonObject(requestParams);
        final long beginTime = System.currentTimeMillis();
        CtripHttpClient.asyncPostJson(url, object.toString(), new CtripHTTPCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                CTChatLogWriteUtil.logApiPerformance("GetThread", beginTime, 0);
                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                        new CTChatMessageException("createMessageThread failure:" + (e != null ? e.getMessage() : "")));
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // Logged as a success for any response, before the body is parsed.
                    CTChatLogWriteUtil.logApiPerformance("GetThread", beginTime, 1);
                    byte[] bTemp = response.body().bytes();
                    String jsonStr = new String(bTemp, "utf-8");
                    if (!TextUtils.isEmpty(jsonStr)) {
                        JSONObject jsonObject = new JSONObject(jsonStr);

                        // When the "thread" key is missing, FAILED is reported with the raw body.
                        // An empty body invokes no callback.
                        if (jsonObject.has("thread")) {
                            JSONObject threadObject = jsonObject.optJSONObject("thread");

                            CTChatThreadInfo thread = new CTChatThreadInfo();
                            // The thread id comes from the argument, not from the reply.
                            thread.setThreadId(threadId);
                            thread.setSubject(threadObject.optString("subject", ""));
                            thread.setNativeLink(threadObject.optString("nativeLink", ""));
                            thread.setH5Link(threadObject.optString("h5Link", ""));
                            thread.setHybridLink(threadObject.optString("hybirdLink", ""));
                            // optString returns a nested object as its JSON text, for example
                            // {"a":1} becomes "{\"a\":1}". That is the form createMessageThread
                            // turns back into an object.
                            thread.setExtend(threadObject.optString("extPropertys", ""));

                            // As in createMessageThread, the callback runs before the thread row
                            // is stored.
                            callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, thread,
                                    null);
                            CTChatThreadDbStore.instance().insertThread(thread);
                        } else {
                            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                                    new CTChatMessageException("createMessageThread failure:" + jsonStr));
                        }
                    }
                } catch (Exception e) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                            new CTChatMessageException(e.getMessage()));
                }
            }
        });
    }

    /**
     * Fire-and-forget: there is no callback, and the outcome appears only in the logs. Local
     * message rows are not touched here.
     */
    public static void deleteMessage(final String msgId, final String conversationType) {
        String url = ChatRestConfig.getDeleteMessageUrl();
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("head", CtripHttpClient.buildRequestHead(null));
        requestParams.put("msgId", msgId);
        requestParams.put("type", conversationType);
        JSONObject object = CtripHttpClient.mapToJsonObject(requestParams);
        final long beginTime = System.currentTimeMillis();
        CtripHttpClient.asyncPostJson(url, object.toString(), new CtripHTTPCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                CTChatLogWriteUtil.logApiPerformance("deleteMessage", beginTime, 0);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    byte[] bTemp = response.body().bytes();
                    String jsonStr = new String(bTemp, "utf-8");
                    if (!TextUtils.isEmpty(jsonStr)) {
                        JSONObject resultJsonObject = new JSONObject(jsonStr);
                        JSONObject responseStatus = resultJsonObject
                                .optJSONObject("ResponseStatus");
                        String ackString = responseStatus.getString("Ack");
                        // Exact, case-sensitive comparison, unlike the SUCCESS constant, so
                        // "success" counts as a failure here.
                        if ("Success".equals(ackString)) {
                            LogUtils.d("delete message " + msgId + " successful");
                            CTChatLogWriteUtil.logApiPerformance("deleteMessage", beginTime, 1);
                        } else {
                            LogUtils.d("delete message " + msgId + " failed");
                            CTChatLogWriteUtil.logApiPerformance("deleteMessage", beginTime, 0);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.e("deleteMessage error; message = " + e.getMessage());
                    CTChatLogWriteUtil.logApiPerformance("deleteMessage", beginTime, 0);
                }
            }
        });
    }

    public static void getChatList(final CTChatResultCallBack callBack) {
        // The request map is left empty, so unlike most calls in this class no head is added.
        String url = ChatRestConfig.getChatListUrl();
        HashMap<String, Object> requestParams = new HashMap<>();
        JSONObject object = CtripHttpClient.mapToJsonObject(requestParams);
        final long beginTime = System.currentTimeMillis();
        CtripHttpClient.asyncPostJson(url, object.toString(), new CtripHTTPCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                CTChatLogWriteUtil.logApiPerformance("getMessageCenterInfo", beginTime, 0);
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, e);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    byte[] bTemp = response.body().bytes();
                    String jsonStr = new String(bTemp, "utf-8");
                    if (!TextUtils.isEmpty(jsonStr)) {
                        JSONObject resultJsonObject = new JSONObject(jsonStr);
                        JSONObject responseStatus = resultJsonObject
                                .optJSONObject("ResponseStatus");
                        String ackString = responseStatus.getString("Ack");
                        if ("Success".equals(ackString)) {
                            LogUtils.d("getMessageCenterInfo successful");
                            CTChatLogWriteUtil.logApiPerformance("getMessageCenterInfo", beginTime, 1);
                            // The list is returned to the caller only and never written to the
                            // database.
                            List<CTConversationInfo> chatList = new ArrayList<CTConversationInfo>();
                            JSONArray chatArray = resultJsonObject.optJSONArray("chatArray");
                            // A missing or empty chatArray still reports SUCCESS, with an empty
                            // list.
                            if (chatArray != null && chatArray.length() > 0) {
                                for (int i = 0; i < chatArray.length(); i++) {
                                    CTConversationInfo model = new CTConversationInfo();
                                    // Entries that are not JSON objects are skipped, so the list
                                    // can be shorter than the array.
                                    JSONObject ob = chatArray.optJSONObject(i);
                                    if (ob != null) {
                                        model.setType("chat");
                                        model.setType(ob.optString("type"));
                                        model.setAvatarUrl(ob.optString("avatar"));
                                        model.setTitle(ob.optString("name"));
                                        // Here a missing isBlock reads as false, whereas
                                        // requestPartnerInfo defaults it to true.
                                        model.setIsBlock(ob.optBoolean("isBlock"));

                                        chatList.add(model);
                                    }
                                }
                                if (callBack != null) {
                                    callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, chatList, null);
                                }
                            } else {
                                if (callBack != null) {
                                    callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, chatList, null);
                                }
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new Exception
                                        ("responseStatus error"));
                            }
                            LogUtils.d("getMessageCenterInfo failed");
                            CTChatLogWriteUtil.logApiPerformance("getMessageCenterInfo", beginTime, 0);

                        }
                    }
                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, e);
                    }
                    LogUtils.e("getMessageCenterInfo error; message = " + e.getMessage());
                    CTChatLogWriteUtil.logApiPerformance("getMessageCenterInfo", beginTime, 0);
                }
            }
        });
    }

    public static void setMessageCenterAccessState(CTConversationInfo info) {
        // Fire-and-forget with no head: the body carries the conversation's last activity time, id
        // and partner id, and the reply is only logged. info must not be null.
        String url = ChatRestConfig.setMessageCenterAccessState();
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("PostTime", info.getLastActivityTime());
        requestParams.put("MsgID", info.getId());
        requestParams.put("MsgServiceID", info.getPartnerId());
        JSONObject object = CtripHttpClient.mapToJsonObject(requestParams);
        CtripHttpClient.asyncPostJson(url, object.toString(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtils.d("setMessageCenterAccessState onFailure");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                LogUtils.d("setMessageCenterAccessState response");
            }
        });
    }

    public static void judgeAndCacheIMUser(final Context context) {
        String requestParamsStr = "";
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("head", CtripHttpClient.buildRequestHead(null));
        JSONObject object = CtripHttpClient.mapToJsonObject(requestParams);
        // If the map cannot be turned into an object, the request goes out with an empty body.
        if (object != null) {
            requestParamsStr = object.toString();
        }

        String url = ChatRestConfig.getHasMessageForUidAndDay();
        CtripHttpClient.asyncPostJson(url, requestParamsStr, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure stores false, the only path in this method that marks the user
                // as not an IM user.
                saveIMUserToSP(context, false);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read outside the try, so a read IOException leaves the stored flag
                // unchanged.
                byte[] bTemp = response.body().bytes();
                String json = new String(bTemp, "utf-8");

                try {
                    JSONObject resultJsonObject = new JSONObject(json);
                    // getInt throws when hasroster is missing or not a number, which lands in the
                    // catch below. Values 0 and 1 both store true. Any other value stores nothing
                    // and keeps the previous flag.
                    int hasroster = resultJsonObject.getInt("hasroster");
                    if (hasroster == 0) {
                        saveIMUserToSP(context, true);
                    } else if (hasroster == 1) {
                        saveIMUserToSP(context, true);
                    }
                } catch (JSONException e) {
                    // 异常时候，都默认为IM用户
                    saveIMUserToSP(context, true);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Writes one boolean under the key "bIMUser" in the private preferences file "IMUser". The
     * cached flag is only ever written here.
     */
    public static void saveIMUserToSP(Context context, boolean bIMUser) {
        LogUtil.d("enter saveIMUserToSP method; bIMUser = " + bIMUser);
        SharedPreferences imUserSP = context.getSharedPreferences("IMUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor groupInfoEditor = imUserSP.edit();
        groupInfoEditor.putBoolean("bIMUser", bIMUser);
        // commit() writes synchronously, unlike apply(), so the value is saved by the time this
        // returns. Its boolean result is ignored.
        groupInfoEditor.commit();
    }
}
