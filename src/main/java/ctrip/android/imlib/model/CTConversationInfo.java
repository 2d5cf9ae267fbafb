/*
 * Describes one conversation row for the conversation lists: its ids, display data, sync markers,
 * unread count, last message and thread. Sorting by natural order parses lastActivityTime to a
 * number and puts the most recent conversation first. Equality and hashing both rest only on
 * partnerId compared without case, so lookups treat two rows for the same partner as one even when
 * their other fields differ.
 */
package ctrip.android.imlib.model;

import android.text.TextUtils;

import ctrip.android.imlib.service.CTChatMessage;

/**
 * A conversation as the lists show it. type is "chat" or "groupchat"; times are millisecond
 * strings. msgIdSyncAt is the newest server message id pulled, msgSyncAt its timestamp.
 * Natural order: latest activity first. Two conversations are equal when their partner ids match,
 * ignoring case.
 */
public class CTConversationInfo implements Comparable<CTConversationInfo> {

    private long id;
    private String ownerId;
    private String partnerId;
    private String type;
    private String title;
    private String avatarUrl;
    private String createTime;
    private String lastActivityTime;
    private String msgIdSyncAt;
    private String msgSyncAt;
    private String updateAt;
    private boolean isBlock;
    private int bizType;
    /**
     * Stored as given; nothing here keeps the count from going negative.
     */
    private int unReadCount;
    private CTChatMessage chatMessage;
    private CTChatThreadInfo messageThreadInfo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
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

    public String getLastActivityTime() {
        return lastActivityTime;
    }

    public void setLastActivityTime(String lastActivityTime) {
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

    public boolean getIsBlock() {
        return isBlock;
    }

    public void setIsBlock(boolean isBlock) {
        this.isBlock = isBlock;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public CTChatMessage getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(CTChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public CTChatThreadInfo getMessageThreadInfo() {
        return messageThreadInfo;
    }

    public void setMessageThreadInfo(CTChatThreadInfo messageThreadInfo) {
        this.messageThreadInfo = messageThreadInfo;
    }

    /**
     * Turns a millisecond string into a number for sorting. Null, empty or unparsable text gives
     * 0, and surrounding spaces are trimmed, so " 2000 " reads as 2000 and "abc" as 0. This places
     * such conversations after all dated ones.
     */
    private static long toLong(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int compareTo(CTConversationInfo another) {
        // A null argument is treated as older than this conversation, so this one orders before
        // it.
        if (another == null) {
            return -1;
        }
        long mine = toLong(lastActivityTime);
        long theirs = toLong(another.lastActivityTime);
        // The order is reversed: times 2000 and 1500 give -1, putting the 2000 conversation first.
        // Equal times give 0 and leave their relative order to the sort.
        return mine > theirs ? -1 : (mine == theirs ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CTConversationInfo)) {
            return false;
        }
        // Only partnerId counts: rows with different owners, types or titles but partner ids "AbC"
        // and "abc" are equal.
        String other = ((CTConversationInfo) o).partnerId;
        // A null partnerId makes this conversation equal to nothing but itself. The null check
        // keeps equalsIgnoreCase from being called on null.
        return partnerId != null && partnerId.equalsIgnoreCase(other);
    }

    @Override
    public int hashCode() {
        // Lower-casing keeps the hash in step with equalsIgnoreCase, so "AbC" and "abc" land in
        // the same bucket; a null id hashes to 0.
        return partnerId == null ? 0 : partnerId.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        // Meant for logs; it leaves out the other ids, the sync markers and the message and thread
        // objects.
        return "CTConversationInfo{partnerId=" + partnerId + ", type=" + type + ", title=" + title
                + ", lastActivityTime=" + lastActivityTime + ", unRead=" + unReadCount + "}";
    }
}
