/*
 * Shared chat constants, including the business code that LoginInOrOutModel passes to the chat
 * client proxy.
 */
package ctrip.android.chat.utils;

public final class Constants {

    private Constants() {}

    public static final String CHAT_BIZ_CODE = "ct_chat";

    public static class NickName {
        public static final int NICKNAME_EDIT = 1;
    }
}
