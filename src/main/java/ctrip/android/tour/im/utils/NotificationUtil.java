/*
 * Posts system notifications for incoming chat messages. notificationChatMessage builds a
 * notification with buildNotification, whose tap action opens the one-to-one or group chat screen
 * for the partner. It then passes the notification to sendNotification with a per-partner id from
 * MessageCenter. sendNotification adds a blinking blue light, adds the default sound only when the
 * app is in the background, and removes any earlier notification with the same id before posting.
 * isAllowNotification is a separate check on which message contents may trigger a notification.
 */
package ctrip.android.tour.im.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import ctrip.android.imlib.MessageCenter;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.SysMessageType;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatCustomSysMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.im.ui.ChatActivity;
import ctrip.android.tour.im.ui.GroupChatActivity;

public class NotificationUtil {

	public static void notificationChatMessage(Context context, CTChatMessage message, String title, String content,
			boolean isForeground, String from) {

		Notification notification = buildNotification(context, message, title, content, from);

		// The id is per partner, so a newer message from the same conversation replaces the
		// earlier notification instead of adding another.
		int notificationId = MessageCenter.getNotifyId(message.getPartnerJId());
		// Sound is requested only when the app is not in the foreground.
		sendNotification(context, notificationId, notification, !isForeground);
	}

	/**
	 * 构建消息提醒通知对象
	 * 
	 * @see android.support.v4.app.NotificationCompat.Builder,
	 *      android.app.Notification.Builder
	 */
	private static Notification buildNotification(Context context, CTChatMessage sdkChatMessage, String title,
			String description, String from) {

		CTChatMessageContent content = sdkChatMessage.getContent();
		Notification readyNotify;
		NotificationCompat.Builder builder;
		builder = new NotificationCompat.Builder(context);
		String id = sdkChatMessage.getPartnerJId();

		builder.setTicker(description);
		builder.setSmallIcon(R.drawable.cttour_vbk_ic_launcher);

		// An empty or null title falls back to a string resource.
		if (TextUtils.isEmpty(title)) {
			title = context.getString(R.string.chat_ctrip);
		}
		builder.setContentTitle(title);

		// Chat conversations open ChatActivity, and group chats open GroupChatActivity. Any other
		// type gets a group-chat tap action only if it is a group invite, quit or kick system
		// message, or a custom system message. Otherwise the notification has no content intent.
		if (sdkChatMessage.getConversationType() == ConversationType.chat) {
			builder.setContentIntent(buildChatIntent(context, id, sdkChatMessage.getBizType(), from,
					sdkChatMessage.getThreadId()));
		} else if (sdkChatMessage.getConversationType() == ConversationType.group_chat) {
			sdkChatMessage.getSenderJId();
			builder.setContentIntent(buildGroupChatIntent(context, id, sdkChatMessage.getBizType(), from,
					sdkChatMessage.getThreadId()));
		}
		// 系统消息聊天通知
		else if (null != content
				&& (content instanceof CTChatSysMessage || content instanceof CTChatCustomSysMessage)) {
			boolean isJoinedChat = false;

			if (content instanceof CTChatSysMessage) {
				SysMessageType type = ((CTChatSysMessage) content).getType();
				if (type == SysMessageType.SYS_MUC_INVITE || type == SysMessageType.SYS_MUC_QUIT
						|| type == SysMessageType.SYS_MUC_KICK) {
					isJoinedChat = true;
				}
			} else if (content instanceof CTChatCustomSysMessage) {
				isJoinedChat = true;
			}
			if (isJoinedChat) {
				sdkChatMessage.getSenderJId();
				builder.setContentIntent(buildGroupChatIntent(context, id, sdkChatMessage.getBizType(), from,
						sdkChatMessage.getThreadId()));
			}
		}

		builder.setContentText(description);
		// Tapping the notification dismisses it.
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		// Only vibration comes from the defaults; sound is set separately in sendNotification.
		builder.setDefaults(Notification.DEFAULT_VIBRATE);

		readyNotify = builder.build();
		return readyNotify;
	}
	

	private static void notifycationMessage(Context context){
		 
		NotificationCompat.Builder mBuilder=new NotificationCompat.Builder(context)
				.setContentTitle("测试标题")
				.setContentText("测试内容")
				.setTicker("测试通知来啦")
				//通知产生的时间，会在通知信息里显示
				.setWhen(System.currentTimeMillis())
				//设置该通知优先级
				.setPriority(Notification.PRIORITY_DEFAULT)
				//设置为非常驻通知
				.setOngoing(false)
				//使用用户默认的振动效果
				.setDefaults(Notification.DEFAULT_VIBRATE)
				//设置通知小ICON
				.setSmallIcon(R.drawable.ic_launcher) ; 
	}
	

	private static PendingIntent buildGroupChatIntent(Context context,String gid, String bizType, String from,
			String threadId) {

		String url = "";
		url = "ctrip://wireless/chat_groupchat?bizType=" + bizType + "&gid=" + gid + "&from=" + from;
		Intent clickIntent = new Intent(context, GroupChatActivity.class);
		// The extras are the group id and bizType converted to int by the library helper.
		clickIntent.putExtra("gid", gid);
		clickIntent.putExtra("bizType", ctrip.android.imlib.utils.StringUtils.toInt(bizType, 0));

		// The new-task flag lets the activity start from a notification, outside any existing
		// activity.
		clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using the id's hash as the request code keeps one PendingIntent per conversation.
		// FLAG_CANCEL_CURRENT replaces an older one so its extras are current. Concatenating with
		// an empty string turns a null id into "null" instead of throwing.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, ("" + gid).hashCode(), clickIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		return pendingIntent;
	}

	private static PendingIntent buildChatIntent(Context context, String uid, String bizType, String from,
			String threadId) {

		String url = "ctrip://wireless/chat_chat?bizType=" + bizType + "&uid=" + uid + "&from=" + from;
		// Built the same way as buildGroupChatIntent, but keyed by user id and targeting
		// ChatActivity.
		Intent clickIntent = new Intent(context, ChatActivity.class);
		clickIntent.putExtra("uid", uid);
		clickIntent.putExtra("bizType", ctrip.android.imlib.utils.StringUtils.toInt(bizType, 0));
		clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, ("" + uid).hashCode(), clickIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}


	/**
	 * 显示通知
	 * 
	 * @param context
	 * @param notificationId
	 * @param readyNotify
	 * @param isSound
	 */
	private static void sendNotification(Context context, int notificationId, Notification readyNotify, boolean isSound) {

		readyNotify.ledARGB = Color.BLUE;
		readyNotify.ledOnMS = 1000;
		readyNotify.ledOffMS = 1000;
		// The light blinks blue, one second on and one second off.
		readyNotify.flags |= Notification.FLAG_SHOW_LIGHTS;

		// 需要声音时使用默认通知铃声
		if (isSound)
			readyNotify.sound = Uri.parse(Settings.System.DEFAULT_NOTIFICATION_URI.toString());

		// execute notify
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Any notification already shown under this id is removed before the new one is posted.
		mNotificationManager.cancel(notificationId);
		mNotificationManager.notify(notificationId, readyNotify);

	}

	/**
	 * Only online messages are filtered. Text, image, remind, card, location, custom and audio
	 * contents pass, and any other content, including null, is rejected. Messages that are not
	 * online always pass.
	 */
	public static boolean isAllowNotification(Context context, String partnerId, boolean isGroupChat, boolean atMessage,
			boolean onlineMessage, CTChatMessageContent content) {
		// 如果是online的消息，只通知文本、图片、提醒、名片、位置、自定义和声音消息
		if (onlineMessage) {
			if (content instanceof CTChatTextMessage || content instanceof CTChatImageMessage
					|| content instanceof CTChatRemindMessage || content instanceof CTChatCardMessage
					|| content instanceof CTChatLocationMessage || content instanceof CTChatCustomMessage
					|| content instanceof CTChatAudioMessage) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

}
