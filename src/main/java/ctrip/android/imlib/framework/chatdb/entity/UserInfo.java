/*
 * Holds one chat user's row as plain fields: a nullable Long row id, the user id, avatar,
 * lcoation, nick name, home and extend strings, and five int fields for age, bizID, bizType,
 * gender and userType. Getters and setters store and return values unchanged. Lower-casing of
 * userID and any range on the int fields are therefore left to whoever fills the object.
 */
package ctrip.android.imlib.framework.chatdb.entity;

/**
 * A chat user; UserID in lower case.
 * <p>Entity of greenDAO's form; its table is described by the matching *Dao.
 */
public class UserInfo {

    /**
     * Boxed row key, null until the row is stored; it is separate from userID.
     */
    private Long id;
    private String userID;
    private String avatar;
    private String lcoation;
    private String nickName;
    private String home;
    private String extend;
    /**
     * These int fields read 0 when never set, so a stored 0 cannot be told apart from a value that
     * was never given.
     */
    private int age;
    private int bizID;
    private int bizType;
    private int gender;
    private int userType;

    public UserInfo() {
    }

    /**
     * Sets all twelve fields in declaration order with no checks and no lower-casing of userID.
     */
    public UserInfo(Long id, String userID, String avatar, String lcoation, String nickName, String home, String extend, int age, int bizID, int bizType, int gender, int userType) {
        this.id = id;
        this.userID = userID;
        this.avatar = avatar;
        this.lcoation = lcoation;
        this.nickName = nickName;
        this.home = home;
        this.extend = extend;
        this.age = age;
        this.bizID = bizID;
        this.bizType = bizType;
        this.gender = gender;
        this.userType = userType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getLcoation() {
        return lcoation;
    }

    public void setLcoation(String lcoation) {
        this.lcoation = lcoation;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getBizID() {
        return bizID;
    }

    public void setBizID(int bizID) {
        this.bizID = bizID;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
