/*
 * Plain holder for a chat user's profile: identity, portrait, location, nick, extend text, age,
 * business type and gender. All of these are stored by setters without any checks.
 */
package ctrip.android.imlib.model;

import ctrip.android.imlib.chatenum.GenderType;

/**
 * A chat user. extend is JSON text ({type, home, extend}).
 */
public class CTChatUserInfo {

    /**
     * Stored exactly as given, with no trimming or case folding; conversations, by contrast,
     * compare partner ids without case.
     */
    private String userID;
    private String portraitUrl;
    private String location;
    private String nick;
    private String extend;
    /**
     * age and bizType default to 0 until set, so 0 cannot be told apart from an unset value;
     * gender stays null until set.
     */
    private int age;
    private int bizType;
    private GenderType gender;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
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

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public GenderType getGender() {
        return gender;
    }

    public void setGender(GenderType gender) {
        this.gender = gender;
    }
}
