/*
 * Holds the signed-in chat user's identity and the session values that CtripHttpClient copies into
 * the head of each request. It is a bare bean: setters store what they get and nothing is
 * validated. A null session field therefore reaches the head as an empty string.
 */
package ctrip.android.imlib.model;

/**
 * The signed-in chat user and the request-head values sent with every chat REST call.
 */
public class CTLoginInfo {

    /**
     * Identifies the signed-in user; building the request head does not read it.
     */
    private String userID;
    private String password;
    private String auth;
    private String avatar;
    private String nickName;
    /**
     * syscode, lang, auth, cid, ctok, cver, sid and sauth are read by buildRequestHead and sent
     * under head keys of the same names. Fields left null go out as empty strings rather than
     * being omitted.
     */
    private String syscode;
    private String lang;
    private String cid;
    private String ctok;
    private String cver;
    private String sid;
    private String sauth;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSyscode() {
        return syscode;
    }

    public void setSyscode(String syscode) {
        this.syscode = syscode;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCtok() {
        return ctok;
    }

    public void setCtok(String ctok) {
        this.ctok = ctok;
    }

    public String getCver() {
        return cver;
    }

    public void setCver(String cver) {
        this.cver = cver;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSauth() {
        return sauth;
    }

    public void setSauth(String sauth) {
        this.sauth = sauth;
    }
}
