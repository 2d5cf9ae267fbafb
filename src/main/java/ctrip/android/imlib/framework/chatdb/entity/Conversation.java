/*
 * Plain mutable holder for one conversation record: fourteen private fields, an empty and a full
 * constructor, and a getter and setter per field. No logic, validation or normalisation sits
 * between them, so any value passed in is kept exactly as given.
 */
package ctrip.android.imlib.framework.chatdb.entity;

/**
 * One conversation of the signed-in user. ConversationID is the partner id in lower case (the
 * lookup key); PartnerID keeps the id as given. LastActivityTime is in ms, so lists order by it.
 * <p>Entity of greenDAO's form; its table is described by the matching *Dao.
 */
public class Conversation {

    /**
     * A boxed Long, so an object that has not been stored yet can carry a null id.
     */
    private Long id;
    private String conversationID;
    private String partnerID;
    private String ownerID;
    private String type;
    private String title;
    private String avatarUrl;
    /**
     * createTime and the three sync and update markers are kept as Strings; only lastActivityTime
     * is numeric, so it is the field that can be compared directly.
     */
    private String createTime;
    private long lastActivityTime;
    private String msgIdSyncAt;
    private String msgSyncAt;
    private String updateAt;
    /**
     * isBlock and bizType are ints and default to 0 when the empty constructor is used.
     */
    private int isBlock;
    private int bizType;

    /**
     * Lets a framework create the object first and fill it through the setters afterwards.
     */
    public Conversation() {
    }

    /**
     * Arguments follow the field declaration order, id first and bizType last, and each is stored
     * unchanged, nulls included.
     */
    public Conversation(Long id, String conversationID, String partnerID, String ownerID, String type, String title, String avatarUrl, String createTime, long lastActivityTime, String msgIdSyncAt, String msgSyncAt, String updateAt, int isBlock, int bizType) {
        this.id = id;
        this.conversationID = conversationID;
        this.partnerID = partnerID;
        this.ownerID = ownerID;
        this.type = type;
        this.title = title;
        this.avatarUrl = avatarUrl;
        this.createTime = createTime;
        this.lastActivityTime = lastActivityTime;
        this.msgIdSyncAt = msgIdSyncAt;
        this.msgSyncAt = msgSyncAt;
        this.updateAt = updateAt;
        this.isBlock = isBlock;
        this.bizType = bizType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public String getPartnerID() {
        return partnerID;
    }

    public void setPartnerID(String partnerID) {
        this.partnerID = partnerID;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Returns 0 when the value was never set, since the field is a primitive.
     */
    public long getLastActivityTime() {
        return lastActivityTime;
    }

    public void setLastActivityTime(long lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }

    public String getMsgIdSyncAt() {
        return msgIdSyncAt;
    }

    public void setMsgIdSyncAt(String msgIdSyncAt) {
        this.msgIdSyncAt = msgIdSyncAt;
    }

    public String getMsgSyncAt() {
        return msgSyncAt;
    }

    public void setMsgSyncAt(String msgSyncAt) {
        this.msgSyncAt = msgSyncAt;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public int getIsBlock() {
        return isBlock;
    }

    public void setIsBlock(int isBlock) {
        this.isBlock = isBlock;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }
}
