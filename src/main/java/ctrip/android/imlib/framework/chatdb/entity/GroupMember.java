/*
 * Holds one group member's row as plain fields: a nullable Long row id, the group id in
 * conversationID, the member's user id, texts for nick name, avatar, chat background and extend
 * data, a join time kept as a String, and six int settings. Getters and setters pass values
 * through unchanged, so nothing here checks ranges or fills defaults. The lower-case form of
 * userId is not enforced by this class; whoever fills the object has to supply it that way.
 */
package ctrip.android.imlib.framework.chatdb.entity;

/**
 * One member of a group; ConversationID is the group id, UserId the member (lower case).
 * <p>Entity of greenDAO's form; its table is described by the matching *Dao.
 */
public class GroupMember {

    /**
     * Boxed row key, null until the row is stored; it is distinct from both the group id and the
     * user id.
     */
    private Long id;
    private String conversationID;
    private String userId;
    private String extend;
    private String chatBg;
    private String nickName;
    private String userAvatar;
    /**
     * Kept as a String, so no time parsing or ordering happens in this class.
     */
    private String userJoinTime;
    /**
     * This and the int fields after it read 0 when never set, and their setters accept any int, so
     * an out-of-range role or state is stored as given.
     */
    private int isShowName;
    private int isTop;
    private int kickState;
    private int shield;
    private int userRole;
    private int userWeight;

    public GroupMember() {
    }

    /**
     * Sets all fourteen fields in declaration order with no checks, so a null or mixed-case userId
     * is stored as passed.
     */
    public GroupMember(Long id, String conversationID, String userId, String extend, String chatBg, String nickName, String userAvatar, String userJoinTime, int isShowName, int isTop, int kickState, int shield, int userRole, int userWeight) {
        this.id = id;
        this.conversationID = conversationID;
        this.userId = userId;
        this.extend = extend;
        this.chatBg = chatBg;
        this.nickName = nickName;
        this.userAvatar = userAvatar;
        this.userJoinTime = userJoinTime;
        this.isShowName = isShowName;
        this.isTop = isTop;
        this.kickState = kickState;
        this.shield = shield;
        this.userRole = userRole;
        this.userWeight = userWeight;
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

    public String getUserId() {
        return userId;
    }

    /**
     * Does not lower-case the id, so a value in mixed case stays that way and matching it is left
     * to the caller.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getChatBg() {
        return chatBg;
    }

    public void setChatBg(String chatBg) {
        this.chatBg = chatBg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserJoinTime() {
        return userJoinTime;
    }

    public void setUserJoinTime(String userJoinTime) {
        this.userJoinTime = userJoinTime;
    }

    public int getIsShowName() {
        return isShowName;
    }

    public void setIsShowName(int isShowName) {
        this.isShowName = isShowName;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getKickState() {
        return kickState;
    }

    public void setKickState(int kickState) {
        this.kickState = kickState;
    }

    public int getShield() {
        return shield;
    }

    public void setShield(int shield) {
        this.shield = shield;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public int getUserWeight() {
        return userWeight;
    }

    public void setUserWeight(int userWeight) {
        this.userWeight = userWeight;
    }
}
