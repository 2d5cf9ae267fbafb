/*
 * Connects a Smack XMPP TCP client to remote clients through an AIDL binder interface. loginSync
 * first builds a new connection with initXMPPConnection, then connects and logs in; connection
 * events become integer status codes that are broadcast to every registered IConnectionListener.
 * Outgoing messages get a JSON body, are stored in a static map under their local id, and are sent
 * through MonitorManager. A matching send_result stanza, or a monitor send failure, updates the
 * stored message and reports it to the single IDeliveryReceipt listener, which also receives every
 * other incoming message after conversion to CTChatMessage. mXMPPConnection stays null until
 * loginSync has run.
 */
package ctrip.android.imlib.service;

import android.annotation.SuppressLint;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import ctrip.android.imlib.ChatConfig;
import ctrip.android.imlib.ChatService;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.chatenum.MessagePlayStatus;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.service.aidl.IConnectionListener;
import ctrip.android.imlib.service.aidl.IDeliveryReceipt;
import ctrip.android.imlib.service.aidl.IXmppConnection;
import ctrip.android.imlib.utils.AccountUtil;
import ctrip.android.imlib.utils.CTChatLogWriteUtil;
import ctrip.android.imlib.utils.CTChatMessageUtil;
import ctrip.android.imlib.utils.ChatSDKSettings;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.FlexibleStanzaTypeFilter;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.id.StanzaIdUtil;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.debugger.android.Logger;
import org.jivesoftware.smackx.monitor.MonitorListener;
import org.jivesoftware.smackx.monitor.MonitorManager;
import org.jivesoftware.smackx.monitor.UBTLogListener;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

@SuppressLint("DefaultLocale")
public class XmppConnectionAdapter extends IXmppConnection.Stub {
	private final static String TAG = "XMPPConnectionAdapter";
	/**
	 * Replaced by every initXMPPConnection call, so each loginSync works on a fresh connection
	 * object.
	 */
	private XMPPTCPConnection mXMPPConnection;

	/**
	 * Static, so all adapter instances share it. Keys are local ids, which sendMessage also uses
	 * as stanza ids so a server send_result can be matched back to its message.
	 */
	private static ConcurrentHashMap<String, CTChatMessage> sendMessageMap = new ConcurrentHashMap<String, CTChatMessage>();

	/**
	 * Holds one listener at a time; both the send-ack path and the receive path read it.
	 */
	private IDeliveryReceipt mRemoteDeliReceiListener;//发送和收消息监听回调
	private RemoteCallbackList<IConnectionListener> mRemoteConnListeners;//链接监听回调列表
	private ChatService mService; //内容服务
	/**
	 * Accepts every Message stanza, so imStanzaListener sees send_result acks, errors, chat and
	 * group messages alike; the type filter keeps out stanzas that are not Message.
	 */
	private final StanzaFilter packetFilter = new FlexibleStanzaTypeFilter<Message>() {
		@Override
		protected boolean acceptSpecific(Message message) {
			return true;
		}
	};

	/**
	 * Only prepares the callback list and keeps the service; no connection exists until loginSync
	 * runs.
	 */
	public XmppConnectionAdapter(ChatService service) {
		try {
			mRemoteConnListeners = new RemoteCallbackList<IConnectionListener>();
			mService = service;

		} catch (Exception e) {
		}
	}

	@Override
	public void sendMessage(CTChatMessage chatMessage) {
		try {
			LogUtils.d(TAG, "sendMessage" + chatMessage.getLocalId());
			Message message = new Message();
			// The client resource is appended to both JIDs. It is static, so initXMPPConnection
			// with isPlatform changes it for all later messages.
			message.setFrom(JidCreate.from(AccountUtil.buildJid(chatMessage.getSenderJId()) + "/" + XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));
			if (chatMessage.getConversationType() == ConversationType.group_chat) {
				message.setTo(JidCreate.from(AccountUtil.getGroupId(chatMessage.getPartnerJId()) + "/" + XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));
			} else {
				message.setTo(JidCreate.from(AccountUtil.buildJid(chatMessage.getPartnerJId()) + "/" + XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));
			}
			// The stanza id equals the local id so the server's send_result stanza carries it back
			// to sendNotifyMessage.
			message.setStanzaId(chatMessage.getLocalId());
			message.setBody(getSendMessageBody(chatMessage));
			message.setType(Message.Type.send);
			// Stored before sending, so a fast result or a monitor failure callback can already
			// find it. Any exception above, such as a bad JID, is only logged, and no ack is
			// reported.
			sendMessageMap.put(chatMessage.getLocalId(), chatMessage);
			MonitorManager monitor = MonitorManager.getInstanceFor(mXMPPConnection);
			// Sending goes through the monitor, whose send-failure callback is registered in
			// initXMPPConnection.
			monitor.sendMessage(message);
		} catch (Exception e) {
			LogUtils.e("sendMessage error; message = " + e.getMessage());
		}
	}

	/**
	 * Builds the JSON payload carried in the stanza body. Example: a group conversation with local
	 * id "abc" and no thread gives chattype "groupchat", localid "abc" and threadid "". An empty
	 * local id gets a fresh stanza id in the body only, not in the stanza id set by sendMessage.
	 * On JSONException the partly filled object is still returned.
	 */
	private String getSendMessageBody(CTChatMessage chatMessage) {
		JSONObject body = new JSONObject();
		try {
			String chattype = "chat";
			if (chatMessage.getConversationType() == ConversationType.group_chat) {
				chattype = "groupchat";
			}
			String localID = chatMessage.getLocalId();
			if (TextUtils.isEmpty(localID)) {
				localID = StanzaIdUtil.newStanzaId();
			}
			body.put("chattype", chattype);
			body.put("biztype", chatMessage.getBizType());
			body.put("localid", localID);
			body.put("msg", CTChatMessageUtil.getChatMessageBodyByCTChatMessage(chatMessage, true));
			body.put("msgtype", CTChatMessageUtil.getChatMessageBTypeByCTChatMessage(chatMessage));
			body.put("autoextend", 0);
			String threadId = chatMessage.getThreadId() == null ? "" : chatMessage.getThreadId();
			body.put("threadid", threadId);
		} catch (JSONException e) {
			LogUtils.e("encodeImageText error; message = " + e.getMessage());
			CTChatLogWriteUtil.logExceptionMessage(e, "encodeImageText");
		}
		return body.toString();
	}

	/**
	 * Returns true at once if already connected; any exception during connect gives false.
	 */
	private boolean connect() {
		LogUtils.d("enter connect method; connected = "
				+ mXMPPConnection.isConnected());
		if (!mXMPPConnection.isConnected()) {
			try {
				mXMPPConnection.connect();
			} catch (XMPPException e1) {
				e1.printStackTrace();
				LogUtils.d(TAG, "Error while connecting");
				return false;
			} catch (Exception e1) {
				e1.printStackTrace();
				LogUtils.d(TAG, "Error while connecting to server");
				return false;
			}
		}
		return true;
	}

	/**
	 * If already authenticated, it only announces availability with a Presence and reports true.
	 * If not connected it returns false without trying. Otherwise it logs in with the static
	 * client resource, and any exception gives false.
	 */
	private boolean auth(String username, String password) {
		LogUtils.d("enter auth method; isAuthenticated() = "
				+ mXMPPConnection.isAuthenticated() + "; isConnected = "
				+ mXMPPConnection.isConnected());
		try {
			if (mXMPPConnection.isAuthenticated()) {
				mXMPPConnection.sendStanza(new Presence(Presence.Type.available));
				return true;
			} else {
				if (!mXMPPConnection.isConnected()) {
					return false;
				}
				boolean isNeedBind = true;
				if (isNeedBind) {
					mXMPPConnection.login(username, password,
							Resourcepart.from(XMPPTCPConnectionConfiguration.CLIENT_RESOURCE));
				}

			}
		} catch (XMPPException e1) {
			e1.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Builds a new connection from ChatConfig's domain and host on port 5222 with TLS required,
	 * then attaches the stanza, connection, send-failure, ping, log and network listeners. Earlier
	 * connections keep their own listeners. Any exception is only logged and leaves
	 * mXMPPConnection at its previous value.
	 */
	void initXMPPConnection(String userId, String password, boolean isPlatform) {
		try{
			LogUtils.d(TAG, "XmppConnectionAdapter Construct");
			if (isPlatform) {
				XMPPTCPConnectionConfiguration.CLIENT_RESOURCE = "ANDROID_1.0.0";
			}
			// 设置不使用连接SDTM功能
			XMPPTCPConnection.setUseStreamManagementDefault(false);
			XMPPTCPConnection.setUseStreamManagementResumptionDefault(false);
			// Static flag; set true here and cleared by disconnect.
			XMPPTCPConnectionConfiguration.isNeedReConnect = true;
			Logger.getLogger();
			Logger.setFilePath(mService.getFilesDir().getAbsolutePath() + "/IMLog");

			// Create the configuration for this new connection
			XMPPTCPConnectionConfiguration.Builder configBuilder = XMPPTCPConnectionConfiguration.builder();
			configBuilder.setUsernameAndPassword(userId, password);
			configBuilder.setXmppDomain(ChatConfig.getServiceDomain());
			configBuilder.setHost(ChatConfig.getHOST());
			configBuilder.setResource(XMPPTCPConnectionConfiguration.CLIENT_RESOURCE);
			configBuilder.setPort(5222);
			configBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);//required
			configBuilder.setDebuggerEnabled(ChatSDKSettings.isDebugMode());
			XMPPTCPConnectionConfiguration config = configBuilder.build();

			mXMPPConnection = new XMPPTCPConnection(config);
			mXMPPConnection.addConnectionListener(imConnectionListener);
			// Every message stanza from the filter is handed to imStanzaListener.
			mXMPPConnection.addSyncStanzaListener(imStanzaListener, packetFilter);
			MonitorManager monitor = MonitorManager.getInstanceFor(mXMPPConnection);
			// On failure it marks the stored message ERROR and reports it. The entry stays in
			// sendMessageMap, since only getSendedCTChatMessage removes entries.
			monitor.registerSendFailedListener(new MonitorListener() {

				@Override
				public void sendMessageFail(Message message) {
					if (mRemoteDeliReceiListener == null) {
						return;
					}
					CTChatMessage chatMessage = sendMessageMap.get(message.getStanzaId());
					if (chatMessage == null) {
						return;
					}
					chatMessage.setSendStatus(MessageSendStatus.ERROR);
					try {
						mRemoteDeliReceiListener.sendMessageAck(chatMessage);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			});
			// Ping-driven reconnects are only set up for non-platform logins.
			if (!isPlatform) {
				PingManager.getInstanceFor(mXMPPConnection).registerPingFailedListener(new PingFailedListener() {
					@Override
					public void pingFailed() {
						MonitorManager monitor = MonitorManager.getInstanceFor(mXMPPConnection);
						monitor.reconnect();
					}
				});
			}
			monitor.setUBTLogListener(new UBTLogListener() {
				@Override
				public void LogTrace(String key, Map map) {
					CtripActionLogUtil.logTrace(key, map);
				}

				@Override
				public void LogMonitor(String key, Double values, Map<String, String> tags) {
					CtripActionLogUtil.logMonitor(key, values, tags);
				}
			});
			// A network state change asks the monitor to reconnect whichever connection
			// mXMPPConnection holds at that moment.
			CTChatSyncManager.setNetWorkChangeListener(new LocalNetWorkListener() {
				@Override
				public void onNetWorkChange(String networkState) {
					LogUtil.e("XmppConnectionAdapter", "OnNetWorkChange:" + networkState);
					MonitorManager monitor = MonitorManager.getInstanceFor(mXMPPConnection);
					monitor.reconnect();
				}
			});
			LogUtil.e("imlib initXMPPConnection ok");
		}catch (Exception e){
			LogUtil.e("imlib initXMPPConnection error",e);
		}

	}

	@Override
	public boolean loginSync(String username, String password, String reason, boolean isExp) {
		initXMPPConnection(username, password, isExp);

		LogUtils.d("enter loginSync method; isconnected = "
				+ mXMPPConnection.isConnected() + "; authenticated = "
				+ mXMPPConnection.isAuthenticated());
		LogUtils.d("enter loginSync method; username = " + username);
		if (mXMPPConnection.isConnected() && mXMPPConnection.isAuthenticated()) {
			notifyConnectionStatus(7);
			return true;
		}
		if (!mXMPPConnection.isConnected()) {
			if (!connect()) {
				String str = new String("connect failed sync");
				LogUtils.e(TAG, "connect failed sync");
				notifyConnectionStatus(6);
				return false;
			}
		}
		if (!auth(username, password)) {
			String str = new String("auth failed sync");
			LogUtils.e(TAG, "auth failed sync");
			notifyConnectionStatus(6);
			return false;
		}
		return true;
	}

	@Override
	public boolean disconnect() {
		// Cleared before disconnecting, so later logic reading the flag sees that reconnection is
		// not wanted.
		XMPPTCPConnectionConfiguration.isNeedReConnect = false;
		LogUtils.d(TAG, "XmppConnectionAdapter disconnect");
		if (mXMPPConnection != null && mXMPPConnection.isConnected()) {
			mXMPPConnection.disconnect();
		}
		return true;
	}

	@Override
	public boolean isAuthentificated() {
		// False whenever loginSync has not yet created a connection.
		return mXMPPConnection != null && mXMPPConnection.isConnected() && mXMPPConnection.isAuthenticated();
	}

	@Override
	public void addConnectionListener(IConnectionListener listener) {
		// Null listeners are ignored; RemoteCallbackList tracks the binder so dead clients drop
		// out.
		if (listener != null) {
			this.mRemoteConnListeners.register(listener);
		}
	}
	@Override
	public void removeConnectionListener(IConnectionListener listener) {
		if (listener != null) {
			this.mRemoteConnListeners.unregister(listener);
		}
	}

	/**
	 * The cast relies on packetFilter admitting only Message stanzas. send_result stanzas are acks
	 * for messages we sent; all other types go to the receive path.
	 */
	StanzaListener imStanzaListener = new StanzaListener() {
		@Override
		public void processStanza(Stanza packet) throws SmackException.NotConnectedException, InterruptedException {
			LogUtil.e("imlib imStanzaListener receive:");
			if (packet != null) {
				Message message = (Message)packet;
				LogUtil.e("imlib imStanzaListener receive:" + message.getBody());
				if (message.getType() == Message.Type.send_result) {
					sendNotifyMessage(message);
				} else {
					receiveNotifyMessage(message);
				}
			}
		}
	};
	/**
	 * Connection events map to codes that notifyConnectionStatus turns into listener calls: 7
	 * connected, 1 closed, 2 closed on error, 3 reconnecting, 4 reconnected, 5 reconnection
	 * failed. authenticated reports nothing.
	 */
	ConnectionListener imConnectionListener = new ConnectionListener() {
		@Override
		public void connected(XMPPConnection connection) {
			notifyConnectionStatus(7);
		}

		@Override
		public void authenticated(XMPPConnection connection, boolean resumed) {
		}

		@Override
		public void connectionClosed() {
			notifyConnectionStatus(1);
		}

		@Override
		public void connectionClosedOnError(Exception e) {
			notifyConnectionStatus(2);
		}

		@Override
		public void reconnectionSuccessful() {
			notifyConnectionStatus(4);
		}

		@Override
		public void reconnectingIn(int seconds) {
			notifyConnectionStatus(3);
		}

		@Override
		public void reconnectionFailed(Exception e) {
			notifyConnectionStatus(5);
		}
	};

	/**
	 * Reads the listener into a local variable so it is null-checked once. A result without a
	 * stanza id is pass-through and only logged.
	 */
	private void sendNotifyMessage(Message packet) {
		IDeliveryReceipt remoteDeliReceiListener = mRemoteDeliReceiListener;
		try {
			if (remoteDeliReceiListener == null || packet == null) {
				return;
			}

			String localID = packet.getStanzaId();
			if (TextUtils.isEmpty(localID)) { //透传消息不需要处理
				LogUtils.d("TCP-notifyMessage-" + packet.getBody());
			} else {
				// Removes the entry, so each local id is acknowledged at most once; ids that are
				// unknown or already handled are skipped.
				CTChatMessage chatMessage = getSendedCTChatMessage(localID);
				if (chatMessage != null) {
					String body = packet.getBody();
					JSONObject jsonObject = new JSONObject(body);
					String chattype = jsonObject.optString("chattype", "");
					// A body without chattype marks the send as failed.
					if (TextUtils.isEmpty(chattype)) {
						chatMessage.setSendStatus(MessageSendStatus.ERROR);
					} else {
						// error 0 or 3 counts as sent, with tid as the server message id; any
						// other value, or -1 when missing, is an error. Example:
						// {"chattype":"chat","error":3,"tid":"t1"} gives SENT with message id
						// "t1". Group and single chat take the same steps.
						int iError = jsonObject.optInt("error", -1);
						String msgId = jsonObject.optString("tid", "");

						// A create_time of "0" or a missing value leaves the local times
						// unchanged. Non-numeric text throws, which the catch below swallows: the
						// entry is already removed and no ack is sent.
						Long create_time = Long.parseLong(jsonObject.optString("create_time", "0"));
						if (create_time != 0) {
							chatMessage.setSentTime(create_time);
							chatMessage.setReceivedTime(create_time);
						}

						if ("groupchat".equalsIgnoreCase(chattype)) {//群发送结果
							if (iError == 0 || iError == 3) {
								chatMessage.setMessageId(msgId);
								chatMessage.setSendStatus(MessageSendStatus.SENT);
							} else {
								chatMessage.setSendStatus(MessageSendStatus.ERROR);
							}
						} else {
							if (iError == 0 || iError == 3) {
								chatMessage.setMessageId(msgId);
								chatMessage.setSendStatus(MessageSendStatus.SENT);
							} else {
								chatMessage.setSendStatus(MessageSendStatus.ERROR);
							}

						}
					}
					mRemoteDeliReceiListener.sendMessageAck(chatMessage);
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Error stanzas are dropped. For group messages the sender is taken from the group address
	 * instead of the bare name.
	 */
	private void receiveNotifyMessage(Message packet) {
		if (packet == null) {
			return;
		}
		packet.getMsgType();
		if(packet.getType() == Message.Type.error)
		{
			return;
		}
		String from = AccountUtil.parseBareName(packet.getFrom().toString());
		String to = AccountUtil.parseBareName(packet.getTo().toString());
		if (packet.getType() == Message.Type.groupchat) {
			from = AccountUtil.parseGroupChatSender(packet.getFrom().toString());
		}

		// A message whose bare recipient equals its sender, ignoring case, is dropped without
		// being reported.
		if (!TextUtils.isEmpty(to) && to.equalsIgnoreCase(from)) { //说明是自己发给自己的
		} else {
			CTChatMessage chatMessage = toChatMessageFromMessage(packet);
			if (chatMessage != null) {
				try {
					// Any failure here, including a null delivery listener, is swallowed.
					mRemoteDeliReceiListener.receviceMessage(chatMessage);
				} catch (Exception e) {
				}
			}

		}
	}

	private CTChatMessage getSendedCTChatMessage(String key) {
		CTChatMessage chatMessage = null;
		if (sendMessageMap.containsKey(key)) {
			chatMessage = sendMessageMap.get(key);
			sendMessageMap.remove(key);
		}
		return chatMessage;
	}

	/**
	 * beginBroadcast and finishBroadcast must be paired, hence finishBroadcast in finally. Each
	 * listener call has its own catch, so a dead client does not stop the others. Code 3 always
	 * passes 0 seconds, and codes outside 1–7 do nothing.
	 */
	private void notifyConnectionStatus(int statusCode) {
		if (mRemoteConnListeners == null) {
			return;
		}
		try {
			// 注意beginBroadcast()和finishBroadcast()要配对使用
			int broadcastCount = mRemoteConnListeners.beginBroadcast();
			// 开始广播通知要发通知
			for (int i = 0; i < broadcastCount; i++) {
				IConnectionListener listener = mRemoteConnListeners.getBroadcastItem(i);
				try {
					if (listener != null) {
						switch (statusCode) {
							case 1:
								listener.connectionClosed();
								break;
							case 2:
								listener.connectionClosedOnError();
								break;
							case 6:
								listener.connectionFailed("");
								break;
							case 7:
								listener.connectionSuccessful();
								break;
							case 5:
								listener.reconnectionFailed();
								break;
							case 3:
								listener.reconnectingIn(0);
								break;
							case 4:
								listener.reconnectionSuccessful();
								break;
							default:
								break;
						}
					}
				} catch (RemoteException e) {
					LogUtils.e(TAG, "processPacket RemoteException");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally {
			try {
				mRemoteConnListeners.finishBroadcast();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void setDeliveryReceiptListener(IDeliveryReceipt deliveryReceiptListener) {
		this.mRemoteDeliReceiListener = deliveryReceiptListener;
	}

	@Override
	public void removeDeliveryReceiptListener(IDeliveryReceipt deliveryReceiptListener) {
		this.mRemoteDeliReceiListener = null;
	}

	/**
	 * Builds an incoming CTChatMessage: the server stanza id becomes the message id, a missing
	 * local id becomes "-1", and createTime must parse as a long. It is used for both sent and
	 * received time.
	 */
	private CTChatMessage toChatMessageFromMessage(Message msg) {
		CTChatMessage chatMessage = new CTChatMessage();
		String senderOrPartner = AccountUtil.parseBareName(msg.getFrom().toString());
		chatMessage.setMessageId(msg.getStanzaId());
		String localId = msg.getLocalId();
		if (TextUtils.isEmpty(localId)) {
			localId = "-1";
		}
		chatMessage.setLocalId(localId);
		long receivedTime = Long.parseLong(msg.getCreateTime());
		chatMessage.setSentTime(receivedTime);
		chatMessage.setReceivedTime(receivedTime);
		//会话类型及发送方ID
		if (msg.getType() == Message.Type.groupchat || msg.getType() == Message.Type.sys_muc) {//群推送
			chatMessage.setSenderJId(AccountUtil.parseGroupChatSender(msg.getFrom().toString()));
			chatMessage.setConversationType(ConversationType.group_chat);
		} else if (msg.getType() == Message.Type.chat || msg.getType() == Message.Type.sys_mam) {
			chatMessage.setSenderJId(senderOrPartner);
			chatMessage.setConversationType(ConversationType.chat);
		} else {
			chatMessage.setSenderJId(senderOrPartner);
			chatMessage.setConversationType(ConversationType.normal);
		}
		//会话对象ID
		chatMessage.setPartnerJId(senderOrPartner);

		chatMessage.setSendStatus(MessageSendStatus.SENT);
		chatMessage.setReceivedStatus(MessageReceivedStatus.UNREAD);
		chatMessage.setExtend("");
		chatMessage.setMessageDirection(MessageDirection.RECEIVE);
		chatMessage.setPlayStatus(MessagePlayStatus.UNPLAY);
		chatMessage.setThreadId(msg.getThreadId());
		chatMessage.setBizType(msg.getBizType());
		String msgType = msg.getMsgType();
		CTChatMessageContent content = CTChatMessageUtil.toCTChatMessageBody(msg.getBody(), msgType);
		// msgType codes override the type chosen above. Example: a chat stanza with msgType "1004"
		// ends up as a read group_chat, while "1021" forces chat even on a groupchat stanza.
		if ("1001".equalsIgnoreCase(msgType) || "1002".equalsIgnoreCase(msgType) || "1003".equalsIgnoreCase(msgType)) {
			content.setDefaultExtend(msg.getTip());
			chatMessage.setReceivedStatus(MessageReceivedStatus.READ);
			chatMessage.setConversationType(ConversationType.group_chat);
		}
		if ("1004".equalsIgnoreCase(msgType) || "1005".equalsIgnoreCase(msgType) || "1006".equalsIgnoreCase(msgType) || "1022".equalsIgnoreCase(msgType)) { //默认将状态改为已读
			chatMessage.setReceivedStatus(MessageReceivedStatus.READ);
			chatMessage.setConversationType(ConversationType.group_chat);
		}
		if ("1021".equalsIgnoreCase(msgType)) { //单聊
			chatMessage.setConversationType(ConversationType.chat);
		}
		chatMessage.setContent(content);
		return chatMessage;
	}

	/**
	 * Logs a monitor metric in seconds since the received time (received 2000 ms ago gives 2.0)
	 * and a trace record with user info. Any exception is swallowed.
	 */
	private void writeLogIM(CTChatMessage chatMessage, int pushType) {
		try {
			Map logMap = new HashMap<String, String>();
			logMap.put("msgId", chatMessage.getMessageId());
			logMap.put("msgType", "" + CTChatMessageUtil.getCTChatMessageTypeLog(chatMessage));
			logMap.put("receiveType", chatMessage.getConversationType() == ConversationType.chat ? "chat" : "groupchat");
			logMap.put("msgState", "" + pushType);
			CtripActionLogUtil.logMonitor("o_im_notify", (System.currentTimeMillis() - chatMessage.getReceivedTime())/1000.0, logMap);

			JSONObject logData = new JSONObject();
			logData.put("userinfo", CTChatLogWriteUtil.logUserInfo());
			logData.put("msgId", chatMessage.getMessageId());
			logData.put("msgType", CTChatMessageUtil.getCTChatMessageTypeLog(chatMessage));
			logData.put("receiveTime", CTChatLogWriteUtil.getCurTime());
			logData.put("pushType", pushType);
			String key = "im_native_tcpreceivemassege";
			CtripActionLogUtil.logTrace(key, logData.toString());
		} catch (Exception e) {
		}
	}
}
