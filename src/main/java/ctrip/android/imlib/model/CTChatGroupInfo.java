/*
 * Plain bean for a group's display fields, filled from a GroupInfo row by
 * GroupManager.toCTChatGroupInfo. It holds no logic and does no checking, so every string may be
 * null and memberCount stays 0 until set.
 */
package ctrip.android.imlib.model;

/**
 * A chat group as the client shows it (stored in the GroupInfo table; portraitUri is the group
 * avatar, desc the summary).
 */
public class CTChatGroupInfo {

    private String groupId;
    /**
     * Filled from the row's group avatar.
     */
    private String portraitUri;
    private String bulletin;
    private String bulletinTitle;
    /**
     * The raw text of the answer's extend value, stored as a string.
     */
    private String extend;
    private String groupName;
    /**
     * A plain string, not an enum; a group decoded without "gtype" keeps the default "1000" set by
     * GroupManager.decodeGroupInfo.
     */
    private String groupType;
    /**
     * Filled from the row's summary, which decodeGroupInfo reads from "desc" or from "summary".
     */
    private String desc;
    /**
     * The total the caller handed to decodeGroupInfo, not a count of the stored members.
     */
    private int memberCount;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getBulletin() {
        return bulletin;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

    public String getBulletinTitle() {
        return bulletinTitle;
    }

    public void setBulletinTitle(String bulletinTitle) {
        this.bulletinTitle = bulletinTitle;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }
}
