/*
 * Keeps at most one WeChat business mark in private shared preferences: setWeChatParam writes the
 * Login type's name, clearWeChatParam removes it, and hasWeChatMark compares a type's name with
 * what is stored.
 */
package ctrip.business.util;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.business.controller.BusinessController;

/**
 * Remembers that the app was woken up from WeChat for a business (such as login), so the screen
 * can offer to continue with WeChat. The debug menu sets and clears the mark.
 */
public class WeChatUtil {

    private static final String PREFS_NAME = "WeChatParam";
    private static final String KEY_MARK = "wechat_mark";

    public enum WeChatBussinessType {
        Login
    }

    public static void setWeChatParam() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_MARK, WeChatBussinessType.Login.name()).apply();
        }
    }

    public static void clearWeChatParam() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(KEY_MARK).apply();
        }
    }

    public static boolean hasWeChatMark(WeChatBussinessType type) {
        SharedPreferences prefs = prefs();
        // The default "" never equals an enum name, so a missing mark reads as false; so does a
        // null type or a missing application.
        return prefs != null && type != null && type.name().equals(prefs.getString(KEY_MARK, ""));
    }

    private static SharedPreferences prefs() {
        Context context = BusinessController.getApplication();
        // Null before the application is available, which turns both writers into no-ops.
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
