/*
 * Holds one chat group's row as plain fields: a nullable Long row id, the group id in
 * conversationID, display texts such as name, avatar, bulletin and summary, a free-form extend
 * string and a member count. Each field has a getter and setter that pass the value through with
 * no checks, so any value, null included, is stored as given. Nothing here keeps the fields
 * consistent with each other.
 */
package ctrip.android.imlib.framework.chatdb.entity;

/**
 * A chat group; ConversationID is the group id.
 * <p>Entity of greenDAO's form; its table is described by the matching *Dao.
 */
public class GroupInfo {

    /**
     * Boxed so it can be null for a group not yet stored; this row key is separate from the group
     * id held in conversationID.
     */
    private Long id;
    private String conversationID;
    private String groupAvatar;
    private String bulletin;
    private String bulletinTitle;
    private String extend;
    private String groupName;
    private String groupType;
    private String summary;
    /**
     * Primitive, so it reads 0 when never set; nothing here ties it to a count of GroupMember
     * rows.
     */
    private int memberCount;

    /**
     * Empty instance whose strings are null and whose count is 0, to be filled through the
     * setters.
     */
    public GroupInfo() {
    }

    /**
     * Sets every field at once, in the order they are declared, storing each argument as given
     * without checks.
     */
    public GroupInfo(Long id, String conversationID, String groupAvatar, String bulletin, String bulletinTitle, String extend, String groupName, String groupType, String summary, int memberCount) {
        this.id = id;
        this.conversationID = conversationID;
        this.groupAvatar = groupAvatar;
        this.bulletin = bulletin;
        this.bulletinTitle = bulletinTitle;
        this.extend = extend;
        this.groupName = groupName;
        this.groupType = groupType;
        this.summary = summary;
        this.memberCount = memberCount;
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

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }
}
