/*
 * Models one chat message that moves between the client process and the chat service, and into
 * broadcast intents. Parcelling writes seven strings, two times, the content object and five enums
 * in one fixed order. The Parcel constructor, CREATOR and readFromParcel all read them back in
 * that same order. Identity rests on localId first and messageId second, and because either id may
 * decide equality the hash is constant. obtain builds locally shown messages that start out
 * delivered and read, while the plain constructor starts an outgoing message that is still
 * sending.
 */
package ctrip.android.imlib.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.chatenum.MessagePlayStatus;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.model.CTChatMessageContent;

/**
 * One chat message. It crosses the binder between the client and ChatService (AIDL argument)
 * and is put into broadcast intents, so it is Parcelable; the content travels as a serialized
 * object. Natural order is by sent time (then received time), oldest first.
 * "-1" marks an id that is not set.
 */
public class CTChatMessage implements Parcelable, Comparable<CTChatMessage> {

    /**
     * Both ids start at "-1", which isSet treats as missing, so a fresh message equals no other
     * message until one of its ids is assigned.
     */
    private String localId = "-1";
    private String messageId = "-1";
    private String partnerJId;
    private String senderJId;
    private String threadId;
    private String bizType;
    private String extend;
    /**
     * Times are millisecond longs; 0 means unset and sorts before every set time.
     */
    private long sentTime;
    private long receivedTime;
    /**
     * The content travels through Java serialization, so its subclasses must stay Serializable. A
     * content object that fails to serialize makes writeToParcel throw.
     */
    private CTChatMessageContent content;
    /**
     * These defaults describe an outgoing chat message that is still sending, unread and unplayed.
     */
    private ConversationType conversationType = ConversationType.chat;
    private MessageSendStatus sendStatus = MessageSendStatus.SENDING;
    private MessageReceivedStatus receivedStatus = MessageReceivedStatus.UNREAD;
    private MessagePlayStatus playStatus = MessagePlayStatus.UNPLAY;
    private MessageDirection messageDirection = MessageDirection.SEND;

    public CTChatMessage() {
    }

    /**
     * A message shown locally (for example a time line or a tip): direction RECEIVE, already read,
     * sent and received now.
     */
    public static CTChatMessage obtain(String partnerJId, ConversationType conversationType,
                                       CTChatMessageContent content) {
        CTChatMessage message = new CTChatMessage();
        message.setPartnerJId(partnerJId);
        message.setConversationType(conversationType);
        message.setContent(content);
        message.setMessageDirection(MessageDirection.RECEIVE);
        message.setReceivedStatus(MessageReceivedStatus.READ);
        message.setSendStatus(MessageSendStatus.SENT);
        // One clock reading serves both times, so sent and received time are equal and such
        // messages sort by when they were created.
        long now = System.currentTimeMillis();
        message.setSentTime(now);
        message.setReceivedTime(now);
        return message;
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them; a new field has to be
     * added at the same place in both.
     */
    protected CTChatMessage(Parcel in) {
        localId = in.readString();
        messageId = in.readString();
        partnerJId = in.readString();
        senderJId = in.readString();
        threadId = in.readString();
        bizType = in.readString();
        extend = in.readString();
        sentTime = in.readLong();
        receivedTime = in.readLong();
        // Deserializes the content; a null written on the other side comes back as null.
        content = (CTChatMessageContent) in.readSerializable();
        conversationType = readEnum(in, ConversationType.class);
        sendStatus = readEnum(in, MessageSendStatus.class);
        receivedStatus = readEnum(in, MessageReceivedStatus.class);
        playStatus = readEnum(in, MessagePlayStatus.class);
        messageDirection = readEnum(in, MessageDirection.class);
    }

    /**
     * Enums travel by name. Enum.valueOf throws for a name the reading side does not know, so
     * renaming a constant breaks reading parcels written with the old name. A null name stays
     * null.
     */
    private static <E extends Enum<E>> E readEnum(Parcel in, Class<E> type) {
        String name = in.readString();
        return name == null ? null : Enum.valueOf(type, name);
    }

    private static void writeEnum(Parcel dest, Enum<?> value) {
        dest.writeString(value == null ? null : value.name());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localId);
        dest.writeString(messageId);
        dest.writeString(partnerJId);
        dest.writeString(senderJId);
        dest.writeString(threadId);
        dest.writeString(bizType);
        dest.writeString(extend);
        dest.writeLong(sentTime);
        dest.writeLong(receivedTime);
        dest.writeSerializable(content);
        writeEnum(dest, conversationType);
        writeEnum(dest, sendStatus);
        writeEnum(dest, receivedStatus);
        writeEnum(dest, playStatus);
        writeEnum(dest, messageDirection);
    }

    /**
     * Needed by AIDL for "out"/"inout" use; fills this object from the parcel.
     */
    public void readFromParcel(Parcel in) {
        // Reuses the Parcel constructor so the read order lives in one place, then copies every
        // field. A field added to the class must also be copied here.
        CTChatMessage other = new CTChatMessage(in);
        localId = other.localId;
        messageId = other.messageId;
        partnerJId = other.partnerJId;
        senderJId = other.senderJId;
        threadId = other.threadId;
        bizType = other.bizType;
        extend = other.extend;
        sentTime = other.sentTime;
        receivedTime = other.receivedTime;
        content = other.content;
        conversationType = other.conversationType;
        sendStatus = other.sendStatus;
        receivedStatus = other.receivedStatus;
        playStatus = other.playStatus;
        messageDirection = other.messageDirection;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<CTChatMessage> CREATOR = new Creator<CTChatMessage>() {
        @Override
        public CTChatMessage createFromParcel(Parcel in) {
            return new CTChatMessage(in);
        }

        @Override
        public CTChatMessage[] newArray(int size) {
            return new CTChatMessage[size];
        }
    };

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getPartnerJId() {
        return partnerJId;
    }

    public void setPartnerJId(String partnerJId) {
        this.partnerJId = partnerJId;
    }

    public String getSenderJId() {
        return senderJId;
    }

    public void setSenderJId(String senderJId) {
        this.senderJId = senderJId;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public CTChatMessageContent getContent() {
        return content;
    }

    public void setContent(CTChatMessageContent content) {
        this.content = content;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public MessageSendStatus getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(MessageSendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    public MessageReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public void setReceivedStatus(MessageReceivedStatus receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    public MessagePlayStatus getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(MessagePlayStatus playStatus) {
        this.playStatus = playStatus;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    /**
     * An id counts as set only when it is non-empty and not "-1"; null, "" and "-1" all count as
     * missing.
     */
    private static boolean isSet(String id) {
        return !TextUtils.isEmpty(id) && !"-1".equals(id);
    }

    @Override
    public int compareTo(CTChatMessage another) {
        // A null sorts before every message.
        if (another == null) {
            return 1;
        }
        // Example: sent times 100 and 200 give -1. Equal sent times of 100 fall back to received
        // time, where 50 against 40 gives 1.
        int result = compareLong(sentTime, another.sentTime);
        if (result == 0) {
            result = compareLong(receivedTime, another.receivedTime);
        }
        return result;
    }

    /**
     * Compares without subtracting, so large or negative times cannot overflow into the wrong
     * sign.
     */
    private static int compareLong(long a, long b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /**
     * Two messages are the same message when their local ids match, or, when either has no local
     * id, when their server ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CTChatMessage)) {
            return false;
        }
        CTChatMessage other = (CTChatMessage) o;
        // When both local ids are set, they alone decide: local ids "3" and "4" differ even if the
        // server ids match.
        if (isSet(localId) && isSet(other.localId)) {
            return localId.equals(other.localId);
        }
        // Reached when either local id is missing: two messages with local id "-1" and server id
        // "m9" are equal.
        if (isSet(messageId) && isSet(other.messageId)) {
            return messageId.equals(other.messageId);
        }
        // With no id set on both sides, two distinct objects are never equal, even if all their
        // other fields match.
        return false;
    }

    /**
     * Equality may rest on either id, so no id can feed the hash; all messages share one bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public String toString() {
        // Meant for logs; the content is printed through its own toString, which for text-like
        // contents is the text.
        return "CTChatMessage{localId=" + localId + ", messageId=" + messageId + ", partner=" + partnerJId
                + ", sender=" + senderJId + ", type=" + conversationType + ", sendStatus=" + sendStatus
                + ", content=" + content + "}";
    }
}
