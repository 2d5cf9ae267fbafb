/*
 * Plain bean for one member of one group, filled by GroupManager.saveGroupMemberAndUserInfo. The
 * flags are ints rather than booleans and take the numbers from the answer as they are; nothing
 * here checks their range.
 */
package ctrip.android.imlib.model;

/**
 * One member of a chat group. kickState: 1 in the group, 2 kicked; userRole 1 is the leader;
 * msgBlock 1 means the member muted the group.
 */
public class CTChatGroupMember {

    private String groupId;
    private String userId;
    /**
     * The raw text of the member's extend value, or null when the answer has none.
     */
    private String extend;
    private String chatBackGround;
    /**
     * Null when the answer has neither "nick" nor "nickName"; the user record then keeps its own
     * nick.
     */
    private String nick;
    private String portraitUrl;
    /**
     * Kept as text exactly as the answer gives it, with no date parsing.
     */
    private String userJoinTime;
    /**
     * Defaults to 1 when the answer leaves out "showname"; the other int flags default to 0.
     */
    private int showMemberName;
    private int isTop;
    /**
     * saveGroupMemberAndUserInfo always sets 1; the value 2 marks a kicked member.
     */
    private int kickState;
    private int msgBlock;
    /**
     * 1 is the leader; a decoded member without "role" gets 0.
     */
    private int userRole;
    /**
     * Taken from "weight" with a default of 0; nothing in this class orders members by it.
     */
    private int userWeight;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getChatBackGround() {
        return chatBackGround;
    }

    public void setChatBackGround(String chatBackGround) {
        this.chatBackGround = chatBackGround;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getUserJoinTime() {
        return userJoinTime;
    }

    public void setUserJoinTime(String userJoinTime) {
        this.userJoinTime = userJoinTime;
    }

    public int getShowMemberName() {
        return showMemberName;
    }

    public void setShowMemberName(int showMemberName) {
        this.showMemberName = showMemberName;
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

    public int getMsgBlock() {
        return msgBlock;
    }

    public void setMsgBlock(int msgBlock) {
        this.msgBlock = msgBlock;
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
