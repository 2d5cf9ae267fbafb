/*
 * Defines enums for a user's login state and for the login or logout action.
 */
package ctrip.android.tour.im.utils;

public class CtripChatStatusManager {
    public enum UserLoginStatus {
        none,
        logining,
        loginsuccess,
        loginfail
    }

    public enum UserLoginType {
        none,
        loginin,
        loginout
    }
}
