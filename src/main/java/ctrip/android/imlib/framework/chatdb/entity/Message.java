/*
 * Holds one stored chat message as plain fields: a nullable Long row id, a local id and a server
 * message id, the conversation, sender and receiver ids, the body, thread id, type and a local
 * media path, several coded int fields and a long timestamp. The int fields carry coded values
 * that this class never checks, so an out-of-range status or direction is stored as given. Getters
 * and setters pass values through unchanged. No lower-casing of conversationID happens here, so
 * the lower-case rule depends on whoever fills the object.
 */
package ctrip.android.imlib.framework.chatdb.entity;

/**
 * One stored chat message. ConversationID is the partner id in lower case; Status holds a
 * MessageStatus value; IsRead 0/1; IoType a MessageDirection value; NeedSync 1 marks a possible
 * gap before this message on the server.
 * <p>Entity of greenDAO's form; its table is described by the matching *Dao.
 */
public class Message {

    /**
     * Boxed row key, null until the row is stored; it is separate from both localID and messageID.
     */
    private Long id;
    /**
     * Both ids are plain strings with no link between them in this class; either may be null, and
     * neither is required to be set.
     */
    private String localID;
    private String messageID;
    private String conversationID;
    private String msgBody;
    private String msgFrom;
    private String msgTo;
    private String threadID;
    private String msgType;
    /**
     * A path on the device, kept apart from msgBody; nothing here checks that the file exists.
     */
    private String mediaOriginPath;
    /**
     * The int fields from here on read 0 when never set; for needSync that means a default message
     * is not marked as having a gap before it.
     */
    private int status;
    private int ioType;
    private int isRead;
    private int delFlag;
    private int needSync;
    private int bizType;
    /**
     * Primitive long, 0 when never set; this class does not check its unit or compare it with
     * other messages.
     */
    private long timestamp;

    public Message() {
    }

    /**
     * Sets all seventeen fields in declaration order without checks or conversions.
     */
    public Message(Long id, String localID, String messageID, String conversationID, String msgBody, String msgFrom, String msgTo, String threadID, String msgType, String mediaOriginPath, int status, int ioType, int isRead, int delFlag, int needSync, int bizType, long timestamp) {
        this.id = id;
        this.localID = localID;
        this.messageID = messageID;
        this.conversationID = conversationID;
        this.msgBody = msgBody;
        this.msgFrom = msgFrom;
        this.msgTo = msgTo;
        this.threadID = threadID;
        this.msgType = msgType;
        this.mediaOriginPath = mediaOriginPath;
        this.status = status;
        this.ioType = ioType;
        this.isRead = isRead;
        this.delFlag = delFlag;
        this.needSync = needSync;
        this.bizType = bizType;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLocalID() {
        return localID;
    }

    public void setLocalID(String localID) {
        this.localID = localID;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public void setMsgFrom(String msgFrom) {
        this.msgFrom = msgFrom;
    }

    public String getMsgTo() {
        return msgTo;
    }

    public void setMsgTo(String msgTo) {
        this.msgTo = msgTo;
    }

    public String getThreadID() {
        return threadID;
    }

    public void setThreadID(String threadID) {
        this.threadID = threadID;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMediaOriginPath() {
        return mediaOriginPath;
    }

    public void setMediaOriginPath(String mediaOriginPath) {
        this.mediaOriginPath = mediaOriginPath;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIoType() {
        return ioType;
    }

    public void setIoType(int ioType) {
        this.ioType = ioType;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public int getNeedSync() {
        return needSync;
    }

    public void setNeedSync(int needSync) {
        this.needSync = needSync;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
