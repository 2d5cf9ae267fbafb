/*
 * Routes chat requests, each named by a route string, to the chat client, the voice recorder or
 * the audio player. The caller passes a name plus an untyped argument array, and each branch casts
 * the array slots to the types it needs. Almost every branch takes an app code in slot 0, which
 * selects a client instance. Results come back either directly as the return value or later
 * through a callback placed in the arguments. Bad input, a failed cast, a missing slot or an
 * unknown name yields null, apart from the two branches that return false when their guard fails.
 */
package ctrip.android.chat;

import android.content.Context;
import android.text.TextUtils;

import ctrip.android.chat.manager.RecordManager;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatAudioFinishRecorderCallBack;
import ctrip.android.imlib.callback.CTChatPalyCallBack;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CTChatSendMessageCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.listener.OnConnectionStatusChangedListener;
import ctrip.android.imlib.listener.OnConversationChangedListener;
import ctrip.android.imlib.listener.OnReceiveMessageListener;
import ctrip.android.imlib.manager.CTChatPlayerManager;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.LogUtil;

import org.jivesoftware.smack.packet.id.StanzaIdUtil;

/**
 * Has no state of its own: every request goes through the one static method, and any state lives
 * in the client, recorder and player singletons it reaches.
 */
public class ChatBusObjectProxy {

  /**
   * The slot layout in param is fixed per name, so callers must match it exactly. For example,
   * "chat/mute_group" expects app code, group id, a Boolean and a callback in slots 0 to 3. The
   * Context is used only by the recorder and audio-player branches.
   */
  public static Object doBusJob(Context mContext, String bizName, Object... param) {

    // Logs the name and then each argument on its own line, so with null param only the name is
    // logged.
    LogUtil.d("enter doBusJob method; bizName = " + bizName);
    if (param != null) {
      for (Object item : param) {
        LogUtil.d("enter doBusJob method; param = " + item);
      }
    }
    // An empty or null name skips all dispatch and falls through to the final null return.
    if (!TextUtils.isEmpty(bizName)) {
      // Any exception in a branch is caught below and turns into a null result. This includes a
      // short array, a slot of the wrong type, or a null Boolean or Integer being unboxed.
      try {
        // Names are matched without regard to case, so "CHAT/SEND_MESSAGE" selects this branch
        // too.
        if ("chat/send_message".equalsIgnoreCase(bizName)) {
          // Only slots 0 and 1 are checked for null, while slot 2 is read unchecked. An array with
          // fewer than three slots therefore throws, the exception is caught and the message is
          // not sent.
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            CTChatMessage msg = (CTChatMessage) param[1];
            CTChatSendMessageCallBack callback = (CTChatSendMessageCallBack) param[2];
            // set message auto properties.
            if (TextUtils.isEmpty(msg.getLocalId())) {
              // A message that already carries a local id keeps it; only an empty one gets a fresh
              // stanza id from Smack, so a caller can retry with the same id.
              String localId = StanzaIdUtil.newStanzaId();
              msg.setLocalId(localId);
            }

            // The sender is always overwritten with the current user id, whatever the caller put
            // in the message.
            msg.setSenderJId(CommonUtil.getUserId());
            // The same single timestamp is written to both received and sent time, so the two
            // fields are always equal when the message leaves here.
            long curTime = DateUtil.getCurrentCalendar().getTimeInMillis();
            msg.setReceivedTime(curTime);
            msg.setSentTime(curTime);
            // Sending is handed to the client for this app code, and the outcome is reported only
            // through the callback, so this branch returns null.
            CTChatClient.getInstance(appCode).sendMessage(msg, callback);
          }
        } else if ("chat/set_on_receive_message_listener".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            String key = (String) param[1];
            OnReceiveMessageListener listener = (OnReceiveMessageListener) param[2];
            // Listeners are stored under the caller's key, and the remove branch below uses the
            // same key to take one off.
            CTChatClient.getInstance(appCode).setOnReceiveMessageListener(key, listener);
          }
        }
        else if("chat/remove_on_receive_message_listener".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            String key = (String) param[1];
            // Only the key is needed to remove a listener, so slot 2 is not read here.
            CTChatClient.getInstance(appCode).removeOnReceiveMessageListener(key);
          }
        }
        else if ("chat/set_user_info".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            CTChatUserInfo userInfo = (CTChatUserInfo) param[1];
            // Returns the client's result directly, unlike most branches, which answer through
            // callbacks.
            return CTChatClient.getInstance(appCode).setUserInfo(userInfo);
          }
        } else if ("chat/get_user_info".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            String JId = (String) param[1];
            // Returns the lookup result directly. The "_sync" route below instead delivers its
            // result through a callback.
            return CTChatClient.getInstance(appCode).getUserInfo(JId);
          }
        } else if ("chat/get_user_info_sync".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            String JId = (String) param[1];
            CTChatResultCallBack callBack = (CTChatResultCallBack) param[2];
            // This variant answers through the callback in slot 2 and returns null to the caller.
            CTChatClient.getInstance(appCode).getUserInfo(JId, callBack);
          }
        } else if ("chat/mute_private".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            String jid = (String) param[1];
            // Slot 2 must be a non-null Boolean; a null there fails when unboxed, the exception is
            // caught and the request is dropped.
            boolean enable = (Boolean) param[2];
            CTChatResultCallBack callback = (CTChatResultCallBack) param[3];
            CTChatClient.getInstance(appCode).mutePrivate(jid, enable, callback);
          }
        } else if ("chat/mute_group".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            String groupId = (String) param[1];
            boolean enable = (Boolean) param[2];
            CTChatResultCallBack callback = (CTChatResultCallBack) param[3];
            CTChatClient.getInstance(appCode).muteGroup(groupId, enable, callback);
          }
        } else if ("chat/quit_group".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            String groupId = (String) param[1];
            CTChatResultCallBack callback = (CTChatResultCallBack) param[2];
            CTChatClient.getInstance(appCode).quitGroup(groupId, callback);
          }
        } else if ("chat/is_in_group".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            String groupId = (String) param[1];
            String jid = (String) param[2];
            // The primitive result is boxed on return, so callers get a Boolean, or null if an
            // exception was thrown.
            boolean re = CTChatClient.getInstance(appCode).isInGroup(groupId, jid);
            LogUtils.d("result = " + re);
            return re;
          }
          // An unmet guard here gives false rather than null, so callers can tell a missing
          // argument from a thrown exception.
          return false;
        } else if ("chat/update_group_member_nick".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            String groupId = (String) param[1];
            String jid = (String) param[2];
            String nick = (String) param[3];
            CTChatResultCallBack callback = (CTChatResultCallBack) param[4];
            // Slots 2 to 4 are not null-checked, so a null nick or callback is passed straight on
            // to the client.
            CTChatClient.getInstance(appCode).updateGroupMemberNick(groupId, jid, nick, callback);
          }
        } else if ("chat/get_group_member".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            String groupId = (String) param[1];
            String jid = (String) param[2];
            // The group member lookup for a group id and jid is returned directly.
            return CTChatClient.getInstance(appCode).getGroupMember(groupId, jid);
          }
        } else if ("chat/get_group_info".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            String groupId = (String) param[1];
            return CTChatClient.getInstance(appCode).getGroupInfo(groupId);
          }
        }
        else if ("chat/get_group_info_async".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            String groupId = (String) param[1];
            CTChatResultCallBack callback = (CTChatResultCallBack) param[2];
            // Same lookup as "chat/get_group_info", but the result arrives through the callback
            // and the method returns null.
            CTChatClient.getInstance(appCode).getGroupInfo(groupId, callback);
          }
        } else if ("chat/get_group_members".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            String groupId = (String) param[1];
            // The Object in slot 2 is cast to Integer and unboxed, so it must be an Integer; a
            // Long, for example, throws and is caught.
            int count = (int) param[2];
            CTChatResultCallBack callback = (CTChatResultCallBack) param[3];
            CTChatClient.getInstance(appCode).getGroupMembers(groupId, count, callback);
          }
        } else if ("chat/get_activity_group_members".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            String groupId = (String) param[1];
            int count = (int) param[2];
            CTChatResultCallBack callback = (CTChatResultCallBack) param[3];
            // Same argument layout as "chat/get_group_members": app code, group id, count,
            // callback.
            CTChatClient.getInstance(appCode).getActivityGroupMembers(groupId, count, callback);
          }
        } else if ("chat/delete_conversation".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            String conversationId = (String) param[1];
            CTChatResultCallBack callBack = (CTChatResultCallBack) param[2];
            // The deletion result is reported only through the callback in slot 2.
            CTChatClient.getInstance(appCode).deleteConversation(conversationId, callBack);
          }
        } else if ("chat/do_message_read_receipt".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            // Slot 1 here is a ConversationType, not a string, and the receipt names both the
            // local id in slot 2 and the target in slot 3.
            ConversationType type = (ConversationType) param[1];
            String selfId = (String) param[2];
            String targetId = (String) param[3];
            CTChatResultCallBack callback = (CTChatResultCallBack) param[4];
            CTChatClient.getInstance(appCode).doMessageReadReceipt(type, selfId, targetId, callback);
          }
        } else if ("chat/mark_message_as_read".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            ConversationType type = (ConversationType) param[1];
            String targetId = (String) param[2];
            CTChatResultCallBack callback = (CTChatResultCallBack) param[3];
            CTChatClient.getInstance(appCode).markMessageAsRead(type, targetId, callback);
            // The log line runs right after the call returns, which happens before the callback
            // reports whether marking succeeded.
            LogUtils.d("mark message as read");
          }
        } else if ("chat/get_unread_message_count".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            ConversationType type = (ConversationType) param[1];
            String targetId = (String) param[2];
            CTChatResultCallBack callback = (CTChatResultCallBack) param[3];
            CTChatClient.getInstance(appCode).getUnreadMessageCount(type, targetId, callback);
          }
        } else if ("chat/get_all_unread_message_count".equalsIgnoreCase(bizName)) {
          // Slot 1 is the callback itself, so the guard requires a non-null callback for this
          // route.
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            CTChatResultCallBack callback = (CTChatResultCallBack) param[1];
            CTChatClient.getInstance(appCode).getAllUnreadMessageCount(callback);
          }
        } else if ("chat/load_conversations_by_page".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            ConversationType type = (ConversationType) param[1];
            boolean hasLatestMessage = (boolean) param[2];
            int pageSize = (int) param[3];
            String lastTime = (String) param[4];
            CTChatResultCallBack callBack = (CTChatResultCallBack) param[5];
            // The caller supplies paging through pageSize and lastTime, while the fifth argument
            // to the client is always true here.
            CTChatClient.getInstance(appCode)
                .loadConversations(type, hasLatestMessage, pageSize, lastTime, true, callBack);
          }
        } else if ("chat/get_conversation".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            ConversationType type = (ConversationType) param[1];
            String targetId = (String) param[2];
            CTChatResultCallBack callBack = (CTChatResultCallBack) param[3];
            // Returns whatever the client returns immediately and also passes the callback on, so
            // a caller may get a value both ways.
            return CTChatClient.getInstance(appCode).getConversation(type, targetId, callBack);

          }
        } else if ("chat/get_conversations_by_type".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            ConversationType type = (ConversationType) param[1];
            boolean hasLatestMessage = (boolean) param[2];
            CTChatResultCallBack callBack = (CTChatResultCallBack) param[3];
            // The third argument to the client is always true, matching the other
            // conversation-loading routes.
            CTChatClient.getInstance(appCode)
                .getConversationsByType(type, hasLatestMessage, true, callBack);
          }
        } else if ("chat/get_conversations".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            boolean hasLatestMessage = (boolean) param[1];
            CTChatResultCallBack callBack = (CTChatResultCallBack) param[2];

            // Slot 1 must be a Boolean; the guard ensures it is non-null before it is unboxed.
            CTChatClient.getInstance(appCode).getConversations(hasLatestMessage, true, callBack);
          }
        } else if ("chat/get_conversations_callback".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            CTChatResultCallBack callBack = (CTChatResultCallBack) param[1];

            // A shortcut for "chat/get_conversations" with the latest-message flag always true, so
            // only app code and callback are needed.
            CTChatClient.getInstance(appCode).getConversations(true, true, callBack);
          }
        } else if ("chat/get_messages".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            ConversationType type = (ConversationType) param[1];
            String targetId = (String) param[2];
            int pageSize = (int) param[3];
            CTChatMessage lastMsg = (CTChatMessage) param[4];
            CTChatResultCallBack callBack = (CTChatResultCallBack) param[5];

            // lastMsg in slot 4 is not null-checked and is passed through as given, along with the
            // page size.
            CTChatClient.getInstance(appCode).getMessages(type, targetId, pageSize, lastMsg, callBack);
          }
        } else if ("chat/pull_messages".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            String sessionId = (String) param[1];
            // Only a session id is given and no callback is taken, so this branch reports nothing
            // back to the caller.
            CTChatClient.getInstance(appCode).pullMessages(sessionId);
          }
        } else if ("chat/set_on_conversation_changed_listener".equalsIgnoreCase(bizName)) {
          // The guard skips slot 1 and checks slot 2 instead, because the session id may be null
          // while the listener may not.
          if (param != null && param[0] != null && param[2] != null) {
            String appCode = (String) param[0];
            // A null session id is passed on as null to the client.
            String sessionId = null;
            if (param[1] != null) {
              sessionId = (String) param[1];
            }

            OnConversationChangedListener listener = (OnConversationChangedListener) param[2];
            CTChatClient
                .getInstance(appCode)
                .setOnConversationChangedListener(sessionId, listener);
          }
        } else if ("chat/remove_on_conversation_changed_listener".equalsIgnoreCase(bizName)) {
          // Only the app code is required; a missing session id is passed as null to the remove
          // call.
          if (param != null && param[0] != null) {
            String appCode = (String) param[0];
            String sessionId = null;
            if (param[1] != null) {
              sessionId = (String) param[1];
            }
            // The session id passed here must match the one used when the listener was set.
            CTChatClient.getInstance(appCode).removeOnConversationChangedListener(sessionId);
          }
        } else if ("chat/remove_connection_status_changed_listener".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            OnConnectionStatusChangedListener listener = (OnConnectionStatusChangedListener) param[1];
            CTChatClient.getInstance(appCode).removeConnectionStatusChangedListener(listener);
          }
        } else if ("chat/set_connection_status_changed_listener".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            OnConnectionStatusChangedListener listener = (OnConnectionStatusChangedListener) param[1];
            CTChatClient.getInstance(appCode).setConnectionStatusChangedListener(listener);
          }
        } else if ("chat/create_message_thread".equalsIgnoreCase(bizName)) {
          // All three slots, including the callback, must be non-null before the thread is
          // created.
          if (param != null && param[0] != null && param[1] != null && param[2] != null) {
            String appCode = (String) param[0];
            CTChatThreadInfo info = (CTChatThreadInfo) param[1];
            CTChatResultCallBack callBack = (CTChatResultCallBack) param[2];

            CTChatClient.getInstance(appCode)
                .createMessageThread(info, callBack);
          }
        } else if ("chat/request_message_thread_info".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null && param[2] != null) {
            String appCode = (String) param[0];
            String threadId = (String) param[1];
            CTChatResultCallBack callBack = (CTChatResultCallBack) param[2];
            // The app-code instance is fetched first, but the thread request itself goes through a
            // static method that takes no app code.
            CTChatClient.getInstance(appCode);
            CTChatClient.requestMessageThreadInfo(threadId, callBack);
          }
        } else if ("chat/delete_message".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            CTChatMessage message = (CTChatMessage) param[1];
            CTChatClient.getInstance(appCode);
            // Deletion goes through the static client method, and its result is returned directly
            // to the caller.
            return CTChatClient.deleteMessage(message);
          }
        } else if ("chat/prepare_record".equalsIgnoreCase(bizName)) {
          // The recorder singleton is obtained from the Context passed in, not from the app code,
          // and the finished recording is reported through the callback in slot 1.
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            CTChatAudioFinishRecorderCallBack callback = (CTChatAudioFinishRecorderCallBack) param[1];
            RecordManager.getInstance(mContext)
                .prepareAudio(mContext, callback);
          }
        } else if ("chat/want_to_cancel_record".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null) {
            String appCode = (String) param[0];
            // The recorder branches below need only a non-null app code in slot 0; each then calls
            // the recorder with the Context.
            RecordManager.getInstance(mContext).wantToCancelRecordDialog(mContext);
          }
        } else if ("chat/finish_record".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null) {
            String appCode = (String) param[0];
            RecordManager.getInstance(mContext).finishRecord(mContext);
          }
        } else if ("chat/is_recording".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null) {
            String appCode = (String) param[0];
            // Despite its name, this route returns null rather than a recording state; it only
            // calls the recorder with the Context.
            RecordManager.getInstance(mContext).recordingDialog(mContext);
          }
        } else if ("chat/cancle_record".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null) {
            String appCode = (String) param[0];
            RecordManager.getInstance(mContext).cancelRecord(mContext);
          }
        } else if ("chat/audio_play".equalsIgnoreCase(bizName)) {
          // Playing needs a path and a callback; both are checked, along with the app code.
          if (param != null && param[0] != null && param[1] != null && param[2] != null) {
            String appCode = (String) param[0];
            String voicePath = (String) param[1];
            CTChatPalyCallBack callback = (CTChatPalyCallBack) param[2];
            // Playback uses a player singleton tied to the Context; the pause, resume, stop and
            // release routes below act on that same player.
            CTChatPlayerManager.getInstance(mContext).play(voicePath, callback);
          }
        } else if ("chat/audio_pause".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null) {
            String appCode = (String) param[0];
            // Pause, resume, stop and release take no arguments beyond the app code check, and
            // each returns null.
            CTChatPlayerManager.getInstance(mContext).pause();
          }
        } else if ("chat/audio_resume".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null) {
            String appCode = (String) param[0];
            CTChatPlayerManager.getInstance(mContext).resume();
          }
        } else if ("chat/audio_stop".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null) {
            String appCode = (String) param[0];
            CTChatPlayerManager.getInstance(mContext).stop();
          }
        } else if ("chat/audio_release".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null) {
            String appCode = (String) param[0];
            CTChatPlayerManager.getInstance(mContext).release();
          }
        } else if ("chat/update_message".equalsIgnoreCase(bizName)) {
          if (param != null && param[0] != null && param[1] != null) {
            String appCode = (String) param[0];
            CTChatMessage message = (CTChatMessage) param[1];
            // Updates through the static client method without fetching an app-code instance
            // first.
            CTChatClient.updateCTChatMessage(message);
          }
        } else if ("chat/mark_message_as_play".equalsIgnoreCase(bizName)) {
          // Only slot 0 is checked, so a missing or null message in slot 1 is passed straight to
          // the static call.
          if (param != null && param[0] != null) {
            String appCode = (String) param[0];
            CTChatMessage message = (CTChatMessage) param[1];
            CTChatClient.getInstance(appCode);
            // Returns the static call's result directly; the instance fetched on the line above is
            // not kept.
            return CTChatClient.markMessageAsPlay(message);
          }
          // Like "chat/is_in_group", an unmet guard yields false here rather than null.
          return false;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Reached by names that don't match, by empty names, by callback-based and void routes, and
    // after any caught exception.
    return null;
  }
}
