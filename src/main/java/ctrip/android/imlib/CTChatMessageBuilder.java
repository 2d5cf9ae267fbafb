/*
 * Static factories that each fill one payload model and pass it to create, which wraps it in an
 * outgoing CTChatMessage. Every message gets a fresh local id from Smack's stanza id generator,
 * the given partner id and conversation type, and the id from CommonUtil as sender. Nothing is
 * sent or stored here.
 */
package ctrip.android.imlib;

import android.text.TextUtils;

import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.chatenum.MessagePlayStatus;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.CommonUtil;

import org.jivesoftware.smack.packet.id.StanzaIdUtil;

/**
 * Builds outgoing messages: a new local id, the signed-in user as sender, direction SEND, state
 * SENDING, read, both times now.
 */
public class CTChatMessageBuilder {

    private static CTChatMessage create(ConversationType conversationType, String partnerJid,
                                        CTChatMessageContent content) {
        CTChatMessage message = new CTChatMessage();
        // The local id is new on every call and is the only id that tells two built messages
        // apart, because the message id is always "-1" here.
        message.setLocalId(StanzaIdUtil.newStanzaId());
        message.setMessageId("-1");
        message.setConversationType(conversationType);
        message.setPartnerJId(partnerJid);
        // The sender is read when the message is built, not when it is sent.
        message.setSenderJId(CommonUtil.getUserId());
        message.setContent(content);
        message.setMessageDirection(MessageDirection.SEND);
        message.setSendStatus(MessageSendStatus.SENDING);
        // Marked READ so the user's own outgoing message is not counted among unread ones.
        message.setReceivedStatus(MessageReceivedStatus.READ);
        message.setPlayStatus(MessagePlayStatus.PLAY);
        // The clock is read once, so the sent and received times are the same value.
        long now = System.currentTimeMillis();
        message.setSentTime(now);
        message.setReceivedTime(now);
        return message;
    }

    public static CTChatMessage createTextMessage(ConversationType conversationType, String partnerJid, String text) {
        // Text and custom payloads take their content through the constructor; the other factories
        // use setters.
        return create(conversationType, partnerJid, new CTChatTextMessage(text));
    }

    /**
     * @param path a local file, or an http(s) URL of a picture already uploaded
     */
    public static CTChatMessage creatImageMessage(ConversationType conversationType, String partnerJid, String path) {
        CTChatImageMessage image = new CTChatImageMessage();
        if (!TextUtils.isEmpty(path) && (path.startsWith("http://") || path.startsWith("https://"))) {
            image.setImageUrl(path);
            image.setThumbUrl(path);
        } else {
            image.setImagePath(path);
            image.setThumbPath(path);
        }
        return create(conversationType, partnerJid, image);
    }

    /**
     * @param content  the text shown for the clip in lists
     * @param path     the recorded file
     * @param duration length in seconds
     * @param url      the clip's URL when already uploaded, else empty
     * @param extend   extra data of the business, may be empty
     */
    public static CTChatMessage creatAudioMessage(ConversationType conversationType, String partnerJid, String content,
                                                  String path, int duration, String url, String extend) {
        CTChatAudioMessage audio = new CTChatAudioMessage();
        audio.setContent(content);
        audio.setAudioPath(path);
        audio.setDuration(duration);
        audio.setAudioUrl(url);
        audio.setExtend(extend);
        // The format is always "amr", whatever the file at path holds.
        audio.setFormat("amr");
        return create(conversationType, partnerJid, audio);
    }

    public static CTChatMessage creatCardMessageWithImageUrl(ConversationType conversationType, String partnerJid,
                                                             String title, String content, String imageUrl,
                                                             String clickUrl) {
        // Only the given fields are set; the base64 field is not set here, unlike in the
        // local-image variant below.
        CTChatCardMessage card = new CTChatCardMessage();
        card.setTitle(title);
        card.setContent(content);
        card.setImageUrl(imageUrl);
        card.setClickUrl(clickUrl);
        return create(conversationType, partnerJid, card);
    }

    /**
     * A card whose picture is local (base64); the send path uploads it first.
     */
    public static CTChatMessage creatCardMessageWithLocalImage(ConversationType conversationType, String partnerJid,
                                                               String title, String content, String clickUrl,
                                                               String imageBase64) {
        CTChatCardMessage card = new CTChatCardMessage();
        card.setTitle(title);
        card.setContent(content);
        card.setClickUrl(clickUrl);
        // Here imageUrl is not set; only the base64 picture is carried.
        card.setImageBase64(imageBase64);
        return create(conversationType, partnerJid, card);
    }

    public static CTChatMessage creatCustomMessage(ConversationType conversationType, String partnerJid, String content) {
        return create(conversationType, partnerJid, new CTChatCustomMessage(content));
    }

    public static CTChatMessage creatLocationMessage(ConversationType conversationType, String partnerJid,
                                                     double lng, double lat, String address, String country) {
        CTChatLocationMessage location = new CTChatLocationMessage();
        // Longitude comes before latitude in the parameters, and a swap would go unnoticed because
        // both are plain doubles.
        location.setLng(lng);
        location.setLat(lat);
        location.setAddress(address);
        location.setCountry(country);
        return create(conversationType, partnerJid, location);
    }

    /**
     * @param remindUserList JSON array text of the user ids mentioned
     */
    public static CTChatMessage creatRemindMessage(ConversationType conversationType, String partnerJid,
                                                   String senderNickName, String text, String remindUserList) {
        CTChatRemindMessage remind = new CTChatRemindMessage();
        remind.setSenderNickName(senderNickName);
        remind.setContent(text);
        // The list text is stored as given, not parsed or checked here.
        remind.setRemindUserList(remindUserList);
        return create(conversationType, partnerJid, remind);
    }
}
