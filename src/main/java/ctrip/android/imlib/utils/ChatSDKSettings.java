/*
 * Reads and writes the SDK's debug switches in a private SharedPreferences file, reached through
 * the context held by CommonUtil. The preferences are looked up again on every call, so
 * CommonUtil.setContext must run first. Until then, reads return the defaults and writes are
 * silently dropped.
 */
package ctrip.android.imlib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Debug settings of the chat SDK, kept in the preferences "ChatSDKSettings": whether the debug
 * mode is on (then the REST base is "http://" + test environment) and the test environment's
 * host[:port]. isBaoLei selects the bastion host when the test environment is production.
 */
public class ChatSDKSettings {

    public static final String PREFS = "ChatSDKSettings";
    public static final String KEY_DEBUG_MODE = "debug_mode";
    public static final String KEY_TEST_ENVIRONMENT = "test_environment";
    public static final String DEFAULT_ENVIRONMENT = "im.travelhub.example";

    /**
     * Held only in memory, not in the preferences, so it starts as false in every new process.
     */
    public static boolean isBaoLei = false;

    private static SharedPreferences prefs() {
        Context context = CommonUtil.getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isDebugMode() {
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.getBoolean(KEY_DEBUG_MODE, false);
    }

    public static void setDebugMode(boolean debugMode) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putBoolean(KEY_DEBUG_MODE, debugMode).apply();
        }
    }

    public static String getTestEnvironment() {
        SharedPreferences prefs = prefs();
        return prefs == null ? DEFAULT_ENVIRONMENT : prefs.getString(KEY_TEST_ENVIRONMENT, DEFAULT_ENVIRONMENT);
    }

    public static void setTestEnvironment(String environment) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // Passing null is the same as removing the key, so the next read returns
            // DEFAULT_ENVIRONMENT.
            prefs.edit().putString(KEY_TEST_ENVIRONMENT, environment).apply();
        }
    }
}
