/*
 * Sends chat messages over HTTP strictly one at a time, taking them from a FIFO queue fed by
 * sendMessage. A static busy flag is set before each request and cleared in both the failure and
 * the response handler, which then poll the next message, so completions drive the queue forward.
 * One-to-one and group messages go to different endpoints but follow the same steps: build a JSON
 * body, post it, write the outcome to the message store, report through the callback registered
 * under the local id, and emit monitor and trace logs.
 */
package ctrip.android.imlib.manager;

import android.content.Context;
import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.imlib.callback.CTChatSendMessageCallBack;
import ctrip.android.imlib.callback.CtripHTTPCallback;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.chatenum.MessageStatus;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.network.CtripHttpClient;
import ctrip.android.imlib.network.request.ChatRestConfig;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CTChatLogWriteUtil;
import ctrip.android.imlib.utils.CTChatMessageUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.android.imlib.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息发送管理器，通过http接口按队列逐条发送消息
 */
public class CTChatMessageManager {

	/**
	 * Lazily created single instance returned by getInstance.
	 */
	private static CTChatMessageManager chatMessageServer;
	/**
	 * Messages waiting to be sent. A message leaves this queue when polled, before its request
	 * completes.
	 */
	private ConcurrentLinkedQueue<CTChatMessage> chatQueue = new ConcurrentLinkedQueue<>();
	/**
	 * Callbacks keyed by local message id. A later sendMessage with the same id replaces the
	 * earlier callback, and the entry is removed once onSent has been called for that message.
	 */
	private ConcurrentHashMap<String, CTChatSendMessageCallBack> chatCallBacks = new ConcurrentHashMap<>();
	/**
	 * Static, so shared by every instance. It is true while a request is in flight and blocks
	 * sendChatMessageQueue from starting another.
	 */
	private static boolean isSendingChatMessage = false;
	/**
	 * Tags returned by asyncPostJson, one per request started. The list is created on first use
	 * and entries are only ever added here.
	 */
	private List<String> requestTagList;

	private CTChatMessageManager(Context context) {
		isSendingChatMessage = false;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. Only the context from
	 * the first call reaches the constructor; later contexts are ignored.
	 */
	public static synchronized CTChatMessageManager getInstance(Context context) {
		if (null == chatMessageServer) {
			chatMessageServer = new CTChatMessageManager(context);
		}
		return chatMessageServer;
	}

	/**
	 * 发送消息，进入消息队列
	 * @param message
	 * @param chatCallBack
	 */
	public void sendMessage(CTChatMessage message, CTChatSendMessageCallBack chatCallBack) throws Exception {
		// The callback is stored before the message is queued, so the send methods can find it
		// when the message is polled. ConcurrentHashMap rejects null keys and values, so a null
		// local id or a null callback throws NullPointerException here.
		chatCallBacks.put(message.getLocalId(), chatCallBack);

		// Skips a message that is already waiting, using CTChatMessage equality. A message that
		// has already been polled is no longer in the queue, so it can be added again.
		if (!chatQueue.contains(message)){
			chatQueue.add(message);
		}
		// Starts sending at once if idle. Otherwise the message waits until the request in flight
		// completes and its handler polls the queue again.
		sendChatMessageQueue();
	}

	/**
	 * 发送消息队列中的消息
	 */
	private void sendChatMessageQueue() {
		if (!chatQueue.isEmpty() && !isSendingChatMessage) {

			final CTChatMessage message = chatQueue.poll();
			// Messages of any other conversation type are polled and dropped without a request.
			// The flag stays false, and nothing polls again until the next sendMessage call.
			if (null != message && ConversationType.chat == message.getConversationType()) {

				isSendingChatMessage = true;
				sendHttpMessageChat(message);

			} else if (null != message && ConversationType.group_chat == message.getConversationType()) {

				isSendingChatMessage = true;
				// The partner JID is passed on as the group part of the group-send URL.
				final String from = message.getPartnerJId();
				sendGroupHttpMessage(message, from);
			}
		}
	}

	/**
	 * One-to-one send. It builds the JSON body, posts it to the user endpoint, and in either HTTP
	 * callback updates the store, notifies the caller and releases the busy flag.
	 */
	private void sendHttpMessageChat(final CTChatMessage ctChatMessage) {

		// 写log信息
		final long beginTime = CTChatLogWriteUtil.getCurTime();

		// sendData
		HashMap<String, Object> requestParams = new HashMap();
		requestParams.put("head", CtripHttpClient.buildRequestHead(null));
		requestParams.put("msg", CTChatMessageUtil.getChatMessageBodyByCTChatMessage(ctChatMessage, true));
		requestParams.put("msgtype", CTChatMessageUtil.getChatMessageBTypeByCTChatMessage(ctChatMessage));
		requestParams.put("biztype", ctChatMessage.getBizType());
		requestParams.put("localid", ctChatMessage.getLocalId());
		String threadId = ctChatMessage.getThreadId();
		// Null or empty thread ids become "", so the threadid key is always present in the body.
		if (TextUtils.isEmpty(threadId)) {
			threadId = "";
		}
		requestParams.put("threadid", threadId);
		final JSONObject json = CtripHttpClient.mapToJsonObject(requestParams);

		// 网络http request
		final String url = ChatRestConfig.getSendToUserMessage(ctChatMessage.getSenderJId(), ctChatMessage.getPartnerJId());
		// The callback is read once at send time and may be null if none was registered. Both
		// handlers below use this captured value.
		final CTChatSendMessageCallBack callBack = chatCallBacks != null && chatCallBacks.containsKey(ctChatMessage.getLocalId()) ? chatCallBacks.get(ctChatMessage.getLocalId()) : null;

		String requestJson = json.toString();
		// Monitor fields. sendType is "1" for one-to-one and "2" for group sends.
		final HashMap<String, String> sendMap = new HashMap<String, String>();
		sendMap.put("sendType", "1");
		sendMap.put("msgType", CTChatMessageUtil.getChatMessageBTypeByCTChatMessage(ctChatMessage));
		// The byte length of the JSON in the platform charset; for example, the body {"a":1} gives
		// "7".
		sendMap.put("size", requestJson == null ? "0" : "" + requestJson.getBytes().length);
		sendMap.put("url", CTChatMessageUtil.getChatMessageUrlByCTChatMessage(ctChatMessage));
		// Wall-clock start for the monitor durations, which are reported in seconds; for example,
		// 1500 ms gives 1.5.
		final long startTime = System.currentTimeMillis();

		final Map<String, String> userInfo = new HashMap<String, String>();
		userInfo.put("msgId", ctChatMessage.getLocalId());
		userInfo.put("sendType", "http");

		String requestTag = CtripHttpClient.asyncPostJson(url, requestJson, new CtripHTTPCallback() {
			@Override
			public void onFailure(Request request, IOException e) {
				sendMap.put("exception", e == null ? "" : e.toString());
				userInfo.put("error", e == null ? "" : e.toString());
				// The tcp failure metric is logged only when the message already carried ERROR
				// before this attempt.
				if (ctChatMessage.getSendStatus() == MessageSendStatus.ERROR) {
					CtripActionLogUtil.logMonitor("o_imtcp_send_fail", 0.0, userInfo);
				}
				CtripActionLogUtil.logMonitor("o_im_send_fail", (System.currentTimeMillis() - startTime) / 1000.0, sendMap);
				CTChatLogWriteUtil.logApiPerformance("send2user", beginTime, 0);

				// 更新消息，标记发送失败
				CTChatMessageDbStore.instance().updateLocalMesssageExtendStatusForConversationAndMsgId(ctChatMessage.getPartnerJId(), ctChatMessage.getLocalId(), MessageStatus.ERROR.getValue());

				// 回调
				if (null != callBack) {
					// The status is set before onSent so the callback sees it. The map entry is
					// then removed, so a later lookup for this id finds no callback.
					ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
					callBack.onSent(ctChatMessage, MessageSendStatus.ERROR, "net error");
					chatCallBacks.remove(ctChatMessage.getLocalId());
				}
				long endTime = CTChatLogWriteUtil.getCurTime();
				long totalTime = endTime - beginTime;
				// No server id exists on a network failure, so the trace records the local id
				// instead.
				writeLogIM(ctChatMessage, ctChatMessage.getLocalId(), beginTime, totalTime, "failed");
				// Clearing the flag and then polling lets the next queued message start from
				// inside this callback.
				isSendingChatMessage = false;
				sendChatMessageQueue();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				CTChatLogWriteUtil.logApiPerformance("send2user", beginTime, 1);
				// The status starts as ERROR, so any path that does not confirm success reports a
				// failure.
				MessageStatus status = MessageStatus.ERROR;
				String localID = ctChatMessage.getLocalId();
				String mID = null;
				// Logged for every HTTP response, even when the body then reports an error.
				CtripActionLogUtil.logMonitor("o_imtcp_send_success", 0.0, userInfo);
				try {
					byte bTemp[] = response.body().bytes(); // 这个response在客户端只能调用一次
					String json = new String(bTemp, "utf-8");
					LogUtils.d("sendMessage:" + json);
					JSONObject jsonObject = new JSONObject(json);
					// getString throws JSONException when "error" is absent. The exception is
					// caught below, and the status stays ERROR.
					String error = jsonObject.getString("error");
					// Only "0" and "2" count as success, and "2" is recorded as a retry. For
					// example, error "2" gives isRetry "1", while error "5" goes to the fail
					// branch with exception "5".
					if (!TextUtils.isEmpty(error) && (error.equals("2") || error.equals("0"))) {
						status = MessageStatus.SENT;
						localID = jsonObject.getString("localid");
						mID = jsonObject.getString("tid");
						sendMap.put("isRetry", error.equals("2") ? "1" : "0");
						CtripActionLogUtil.logMonitor("o_im_send_success", (System.currentTimeMillis() - startTime) / 1000.0, sendMap);
					} else {
						sendMap.put("exception", error);
						CtripActionLogUtil.logMonitor("o_im_send_fail", (System.currentTimeMillis() - startTime) / 1000.0, sendMap);
					}

				} catch (JSONException | IOException e) {
					e.printStackTrace();
				} finally {
					// A positional list of server id, sent time and status value. It is written on
					// both outcomes, and on failure the server id is null.
					List<String> params = new ArrayList<>();
					params.add(mID);
					params.add("" + ctChatMessage.getSentTime());
					params.add("" + status.getValue());
					CTChatMessageDbStore.instance().updateRecordForConversationId(ctChatMessage.getPartnerJId(), ctChatMessage.getLocalId(), params);

					// callback
					if (null != callBack) {
						if (status == MessageStatus.SENT) {
							ctChatMessage.setMessageId(mID);
							ctChatMessage.setSendStatus(MessageSendStatus.SENT);
							callBack.onSent(ctChatMessage, MessageSendStatus.SENT, "send message success");
						} else {
							ctChatMessage.setSendStatus(MessageSendStatus.ERROR);
							callBack.onSent(ctChatMessage, MessageSendStatus.ERROR, "--request response data error");
						}
						chatCallBacks.remove(ctChatMessage.getLocalId());
					}

					// Runs in finally, so the body is closed even after a read or parse error.
					if (null != response && null != response.body()) {
						response.body().close();
					}

					long endTime = CTChatLogWriteUtil.getCurTime();
					long totalTime = endTime - beginTime;
					// The trace uses the server id, which is null when the send failed.
					if (status == MessageStatus.SENT) {
						writeLogIM(ctChatMessage, mID, beginTime, totalTime, "success");
					} else {
						writeLogIM(ctChatMessage, mID, beginTime, totalTime, "failed");
					}
				}

				// A read or JSON error is caught above, so the flag is cleared and the queue goes on.
				isSendingChatMessage = false;
				sendChatMessageQueue();
			}
		});
		if (null == requestTagList) {
			requestTagList = new ArrayList<>();
		}
		requestTagList.add(requestTag);
	}

	/**
	 * Group counterpart of sendHttpMessageChat. It differs in the lower-cased sender in the URL,
	 * sendType "2", the tolerant read of "error", and the success codes "0" and "3".
	 */
	private void sendGroupHttpMessage(final CTChatMessage chatMessage, String from) {

		// 写log信息
		final long beginTime = CTChatLogWriteUtil.getCurTime();

		final String jid = from;
		// sendData
		HashMap<String, Object> requestParams = new HashMap();
		requestParams.put("head", CtripHttpClient.buildRequestHead(null));
		requestParams.put("msg", CTChatMessageUtil.getChatMessageBodyByCTChatMessage(chatMessage, true));
		requestParams.put("msgtype", CTChatMessageUtil.getChatMessageBTypeByCTChatMessage(chatMessage));
		requestParams.put("biztype", chatMessage.getBizType());
		requestParams.put("localid", chatMessage.getLocalId());

		String threadId = chatMessage.getThreadId();
		if (TextUtils.isEmpty(threadId)) {
			threadId = "";
		}
		requestParams.put("threadid", threadId);
		final JSONObject json = CtripHttpClient.mapToJsonObject(requestParams);

		// 网络http request
		final String url = ChatRestConfig.getSendToGroupMessage(chatMessage.getSenderJId().toLowerCase(), jid);
		final CTChatSendMessageCallBack callBack = chatCallBacks != null && chatCallBacks.containsKey(chatMessage.getLocalId()) ? chatCallBacks.get(chatMessage.getLocalId()) : null;

		String requestJson = json.toString();
		final HashMap<String, String> sendMap = new HashMap<>();
		sendMap.put("sendType", "2");
		sendMap.put("msgType", CTChatMessageUtil.getChatMessageBTypeByCTChatMessage(chatMessage));
		sendMap.put("size", requestJson == null ? "0" : "" + requestJson.getBytes().length);
		sendMap.put("url", CTChatMessageUtil.getChatMessageUrlByCTChatMessage(chatMessage));
		final long startTime = System.currentTimeMillis();

		final Map<String, String> userInfo = new HashMap<String, String>();
		userInfo.put("msgId", chatMessage.getLocalId());
		userInfo.put("sendType", "http");

		String requestTag = CtripHttpClient.asyncPostJson(url, requestJson, new CtripHTTPCallback() {
			@Override
			public void onFailure(Request request, IOException e) {
				sendMap.put("exception", e == null ? "" : e.toString());
				userInfo.put("error", e == null ? "" : e.toString());
				// As in the one-to-one path, the tcp failure metric is logged only for a message
				// already in ERROR.
				if (chatMessage.getSendStatus() == MessageSendStatus.ERROR) {
					CtripActionLogUtil.logMonitor("o_imtcp_send_fail", 0.0, userInfo);
				}
				CtripActionLogUtil.logMonitor("o_im_send_fail", (System.currentTimeMillis() - startTime) / 1000.0, sendMap);

				CTChatLogWriteUtil.logApiPerformance("send2group", beginTime, 0);
				// 更新消息，标记发送失败
				CTChatMessageDbStore.instance().updateLocalMesssageExtendStatusForConversationAndMsgId(chatMessage.getPartnerJId(), chatMessage.getLocalId(), MessageStatus.ERROR.getValue());

				// 回调
				if (null != callBack) {
					chatMessage.setSendStatus(MessageSendStatus.ERROR);
					callBack.onSent(chatMessage, MessageSendStatus.ERROR, "net error");
					chatCallBacks.remove(chatMessage.getLocalId());
				}
				long endTime = CTChatLogWriteUtil.getCurTime();
				long totalTime = endTime - beginTime;
				writeLogIM(chatMessage, chatMessage.getLocalId(), beginTime, totalTime, "failed");
				isSendingChatMessage = false;
				sendChatMessageQueue();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				CTChatLogWriteUtil.logApiPerformance("send2group", beginTime, 1);
				CtripActionLogUtil.logMonitor("o_imtcp_send_success", 0.0, userInfo);

				MessageStatus status = MessageStatus.ERROR;
				String localID = chatMessage.getLocalId();
				String mID = null;
				try {
					byte bTemp[] = response.body().bytes(); // 这个response在客户端只能调用一次
					String json = new String(bTemp, "utf-8");
					JSONObject jsonObject = new JSONObject(json);
					// With a null fallback, a missing "error" gives null. TextUtils.isEmpty then
					// treats it as a failure without throwing.
					String error = jsonObject.optString("error", null);
					// Group success codes are "0" and "3", and "3" is recorded as a retry.
					if (!TextUtils.isEmpty(error) && (error.equals("3") || error.equals("0"))) {
						status = MessageStatus.SENT;
						localID = jsonObject.getString("localid");
						mID = jsonObject.getString("tid");
						sendMap.put("isRetry", error.equals("3") ? "1" : "0");
						CtripActionLogUtil.logMonitor("o_im_send_success", (System.currentTimeMillis() - startTime) / 1000.0, sendMap);
					} else {
						sendMap.put("exception", error);
						CtripActionLogUtil.logMonitor("o_im_send_fail", (System.currentTimeMillis() - startTime) / 1000.0, sendMap);
					}

				} catch (JSONException | IOException e) {
					e.printStackTrace();
				} finally {
					// Same positional layout as the one-to-one update: server id, sent time,
					// status value.
					List<String> params = new ArrayList<>();
					params.add(mID);
					params.add("" + chatMessage.getSentTime());
					params.add("" + status.getValue());
					CTChatMessageDbStore.instance().updateRecordForConversationId(chatMessage.getPartnerJId(), chatMessage.getLocalId(), params);

					// callback
					if (null != callBack) {
						if (status == MessageStatus.SENT) {
							chatMessage.setMessageId(mID);
							chatMessage.setSendStatus(MessageSendStatus.SENT);
							callBack.onSent(chatMessage, MessageSendStatus.SENT, "send message success");
						} else {
							chatMessage.setSendStatus(MessageSendStatus.ERROR);
							callBack.onSent(chatMessage, MessageSendStatus.ERROR, "--requset response data error");
						}
						chatCallBacks.remove(chatMessage.getLocalId());
					}

					if (null != response && null != response.body()) {
						response.body().close();
					}

					long endTime = CTChatLogWriteUtil.getCurTime();
					long totalTime = endTime - beginTime;
					if (status == MessageStatus.SENT) {
						writeLogIM(chatMessage, mID, beginTime, totalTime, "success");
					} else {
						writeLogIM(chatMessage, mID, beginTime, totalTime, "failed");
					}
				}

				// Reached after the finally block whether or not parsing succeeded, so the queue
				// keeps moving after a bad response.
				isSendingChatMessage = false;
				sendChatMessageQueue();
			}
		});
		if (null == requestTagList) {
			requestTagList = new ArrayList<>();
		}
		requestTagList.add(requestTag);
	}

	/**
	 * Emits one timing trace per attempt. The msgId is the local id on a network failure, and the
	 * server id or null after a response. Any exception is swallowed, so logging cannot stop the
	 * flag reset and queue poll that follow.
	 */
	private void writeLogIM(CTChatMessage chatMessage, String mid, long beginTime, long totalTime, String info) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userinfo", CTChatLogWriteUtil.logUserInfo());
			jsonObject.put("msgId", mid);
			jsonObject.put("msgType", CTChatMessageUtil.getCTChatMessageTypeLog(chatMessage));
			jsonObject.put("beginTime", beginTime);
			jsonObject.put("totalTime", totalTime);
			jsonObject.put("status", info);
			CtripActionLogUtil.logTrace("im_native_sendmassegetime", jsonObject.toString());
		} catch (Exception ee) { }
	}
}
