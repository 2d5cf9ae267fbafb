/*
 * Turns chat messages into short preview strings and checks whether the logged-in user is
 * mentioned in a remind message. checkMessageType picks a preview by content type. For group chats
 * it puts the sender's nickname from fromNickGroup in front. Remind messages skip that prefix and
 * instead get a mention marker plus the remind's own sender nickname when the current user is in
 * the remind list. isAtMe and getRemindBody read the same remind content on their own. All methods
 * are static and keep no state between calls.
 */
package ctrip.android.tour.im.utils;

import android.text.TextUtils;

import ctrip.android.chat.utils.ChatLoginUtil;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMessageHandlerUtil {

    /**
     * Returns true only when the content is a remind message and its remind user list parses as a
     * JSON array holding the login UID, compared ignoring case. Any parse error is swallowed and
     * leaves false. Example: a list of ["abc","U1"] with login UID "u1" matches at index 1 and
     * stops there. Unlike the other methods, chatMessage itself must be non-null.
     */
    public static boolean isAtMe(CTChatMessage chatMessage) {
        boolean atMe = false;

        CTChatMessageContent content = chatMessage.getContent();
        if (content == null) {
            return atMe;
        }
        if (content instanceof CTChatRemindMessage) {
            try {
                JSONArray uids = new JSONArray(
                    ((CTChatRemindMessage) content).getRemindUserList());
                if (uids != null) {
                    for (int i = 0; i < uids.length(); i++) {
                        if (!TextUtils.isEmpty(uids.get(i).toString()) && //空值的话 isAtMe则保持初始状态false
                            uids.get(i).toString().equalsIgnoreCase(
                                ChatLoginUtil.getLoginUid())) {//判断唯一标示
                            atMe = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        return atMe;
    }

    /**
     * Yields null for a null message, null content or any non-remind content; otherwise it returns
     * the remind message's text unchanged.
     */
    public static String getRemindBody(CTChatMessage msg) {
        String remindBody = null;
        if (msg != null) {
            CTChatMessageContent content = msg.getContent();
            if (content != null) {
                if (content instanceof CTChatRemindMessage) {
                    remindBody = ((CTChatRemindMessage) content).getContent();
                }
            }
        }
        return remindBody;
    }

    /**
     * Returns null for a null message, null content or a content type not listed here. Text,
     * image, card, location, audio and custom previews carry the group sender prefix, which is
     * empty outside group chats. Each of image, card, location and audio gets a fixed bracketed
     * label in place of its content.
     */
    public static String checkMessageType(CTChatMessage message) {
        String content = null;
        if (message != null) {
            CTChatMessageContent messageContent = message.getContent();
            if (messageContent != null) {
                if (messageContent instanceof CTChatTextMessage) {
                    content = fromNickGroup(message) + ((CTChatTextMessage) messageContent)
                        .getContent();
                } else if (messageContent instanceof CTChatImageMessage) {
                    content = fromNickGroup(message) + "[图片]";
                } else if (messageContent instanceof CTChatCardMessage) {
                    content = fromNickGroup(message) + "[链接]";
                } else if (messageContent instanceof CTChatLocationMessage) {
                    content = fromNickGroup(message) + "[位置]";
                } else if (messageContent instanceof CTChatAudioMessage) {
                    content = fromNickGroup(message) + "[语音]";
                } else if (messageContent instanceof CTChatCustomMessage) {
                    // Custom content must be a JSON object string. If it is not, the preview is
                    // the empty string with no sender prefix at all.
                    try {
                        JSONObject object = new JSONObject(
                            ((CTChatCustomMessage) messageContent).getContent());
                        // optString defaults to "", so a missing title leaves only the prefix, for
                        // example "Ann:" in a group chat.
                        content =
                            fromNickGroup(message) + object.optString("title", "");
                    } catch (Exception e) {
                        content = "";
                    }
                } else if (messageContent instanceof CTChatRemindMessage) {
                    // The remind preview starts as the bare remind text and gains a prefix only
                    // when the current user is listed. Example: text "hi", sender nick "Ann", list
                    // ["U1"], user ID "u1" gives "[有人@我]Ann:hi".
                    content = ((CTChatRemindMessage) messageContent).getContent();
                    String fromNick = ((CTChatRemindMessage) messageContent).getSenderNickName();
                    String ids = ((CTChatRemindMessage) messageContent).getRemindUserList();
                    if (!TextUtils.isEmpty(ids)) {
                        try {
                            JSONArray ja = new JSONArray(ids);
                            for (int i = 0; i < ja.length(); i++) {
                                // Matches against CommonUtil.getUserId, while isAtMe uses
                                // ChatLoginUtil.getLoginUid.
                                if (ja.get(i).toString()
                                    .equalsIgnoreCase(CommonUtil.getUserId())) {
                                    content = "[有人@我]" + fromNick + ":" + content;
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return content;
    }


    /**
     * Returns "" for anything but a group chat. For groups it looks the sender up in the local
     * group member store by group JID (the partner JID) and sender JID. If no nickname is found,
     * or the nickname equals the sender ID ignoring case, CommonUtil.encryptUID of the sender ID
     * is used instead. A trailing ":" is always appended, so callers can concatenate the content
     * directly.
     */
    private static String fromNickGroup(CTChatMessage message) {
        String fromNick = "";
        ConversationType type = message.getConversationType();
        if (type == ConversationType.group_chat) {
            String gid = message.getPartnerJId();
            String sendId = message.getSenderJId();
            CTChatGroupMember member =
                CTChatGroupMemberDbStore.instance().getGrogupMember(gid, sendId);
            if (member != null) {
                fromNick = member.getNick();
            }
            if (TextUtils.isEmpty(fromNick) || fromNick.toLowerCase()
                .equalsIgnoreCase(sendId.toLowerCase())) {
                fromNick = CommonUtil.encryptUID(sendId);
            }

            fromNick = fromNick + ":";
        }
        return fromNick;
    }

}
