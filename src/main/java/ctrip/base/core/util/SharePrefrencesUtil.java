/*
 * Stores strings in one private preferences file reached through the global context in
 * FoundationContextHolder. Every method does nothing, or returns the default, while that context
 * is null.
 */
package ctrip.base.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.foundation.FoundationContextHolder;

/**
 * Key/value storage of the app's shared settings file.
 */
public class SharePrefrencesUtil {

    private static final String PREFS_NAME = "ctrip_share_prefs";

    /**
     * Looked up on every call instead of cached, so it starts working once the context is set.
     */
    private static SharedPreferences getPrefs() {
        Context context = FoundationContextHolder.context;
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // commit writes synchronously, so the value is on disk when putString returns, at the
            // cost of blocking the calling thread.
            prefs.edit().putString(key, value).commit();
        }
    }

    public static String getString(String key, String defValue) {
        SharedPreferences prefs = getPrefs();
        if (prefs == null) {
            return defValue;
        }
        return prefs.getString(key, defValue);
    }

    public static void remove(String key) {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // Also written with commit, so the removal is on disk before the method returns.
            prefs.edit().remove(key).commit();
        }
    }
}
