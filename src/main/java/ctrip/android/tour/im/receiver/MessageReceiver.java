/*
 * Turns chat messages delivered by broadcast into system notifications. onReceive takes the
 * message extra, posts nothing for system messages, and for unread messages asks NotificationUtil
 * whether to notify, builds a title from the partner's nick or group name, and posts the
 * notification unless the partner matches the static id. Exceptions anywhere in that path are
 * logged and swallowed.
 */
package ctrip.android.tour.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.SysMessageType;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.android.tour.im.utils.ChatMessageHandlerUtil;
import ctrip.android.tour.im.utils.NotificationUtil;
import ctrip.android.tour.im.utils.PackageManagerUtil;

public class MessageReceiver extends BroadcastReceiver {
	/**
	 * Messages whose partner JId equals id get no notification.
	 */
	public static String id = "" ;
	public static final int NOTIFYCATION_LATEST_TYPE = 11;


	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (intent == null) {
				return;
			}
			CTChatMessage message = intent.getParcelableExtra("message");
			
			if (message == null) {
				return;
			}

			CTChatMessageContent content = message.getContent();
			String partnerJId;
			// Every system message type ends in a bare break, so this branch never posts a
			// notification.
			if (content instanceof CTChatSysMessage) {
				// 系统消息不发通知
				CTChatSysMessage sysMessage = (CTChatSysMessage)message.getContent();
				SysMessageType type = sysMessage.getType();
				if (type != null) {
					switch (type) {
					case SYS_MUC_QUIT://#被踢#
					case SYS_GROUP_MEMBER_MODIFY://#修改成员#
						break;
					case SYS_OFFSITE_LOGIN:
					case SYS_TIME_DEFAULT:
					case SYS_MUC_READ:
					case SYS_MAM_READ:
						break;
					default:
						break;
					}
				}
			} else {
				String title = null;
				// Only unread messages go on; read ones fall out with nothing done.
				if (message.getReceivedStatus() == MessageReceivedStatus.UNREAD) {
					partnerJId = message.getPartnerJId();
					if(message.getConversationType() == ConversationType.chat) {

						// Returns before any user lookup when NotificationUtil refuses this
						// partner and content.
						if(!NotificationUtil.isAllowNotification(context, partnerJId, false, false, true,message.getContent())){
							return;
						}

						String nick = "";
						// User info comes from the chat client instance keyed "TL01"; a null
						// result leaves nick empty.
						CTChatUserInfo userFrom = CTChatClient.getInstance("TL01").getUserInfo(partnerJId);
						if (null != userFrom) {
							nick = userFrom.getNick();
						}

						// An empty or missing nick falls back to CommonUtil.encryptUID of the
						// partner JId, so a user with no profile nick still gets a title.
						if (TextUtils.isEmpty(nick)) {
							nick = CommonUtil.encryptUID(partnerJId);
						}
						title = nick;
					}else if(message.getConversationType() ==ConversationType.group_chat){
						boolean isAtMe = false;
						// isAtMe is only computed for remind messages; any other group content
						// passes false.
						if(message.getContent() instanceof CTChatRemindMessage) {//是提醒消息
							isAtMe = ChatMessageHandlerUtil.isAtMe(message);
						}
						if(!NotificationUtil.isAllowNotification(context, partnerJId, true, isAtMe, true,message.getContent())){
							return;
						}
						
						CTChatGroupInfo groupInfoMessage = CTChatClient.getInstance("TL01").getGroupInfo(partnerJId);
						
						// Without group info the title stays null.
						if(groupInfoMessage != null){
							title = groupInfoMessage.getGroupName();
						}
					}

					// Conversation types other than chat and group_chat reach here too, with no
					// allowance check and a null title.
					String str = ChatMessageHandlerUtil.checkMessageType(message);
					
					// Suppresses the notification when partnerJId equals id; otherwise the
					// foreground flag and an empty string go along to NotificationUtil.
					if(!id.equals(partnerJId)){
						NotificationUtil.notificationChatMessage(context, message, title, str, PackageManagerUtil.isRunningForeground(context),"");
					}
				}
			}
		} catch (Exception e) {
			// Any exception, including lookup or notification failures, is logged with this fixed
			// text only, and the broadcast ends quietly.
			LogUtils.e("onReceive error; message");
		}
	}

}
