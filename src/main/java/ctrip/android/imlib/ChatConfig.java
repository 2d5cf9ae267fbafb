/*
 * Two static pass-throughs to Config for the server, plus getter and setter pairs that store the
 * analytics settings as strings in app-private preferences. All four preference methods do nothing
 * when the context is null.
 */
package ctrip.android.imlib;

import android.content.Context;
import android.content.SharedPreferences;

import com.ctrip.im.Config;

/**
 * Chat server addresses and the analytics settings of the chat SDK. The XMPP host and domain are
 * those of {@link Config}; the UBT environment and client id passed to
 * {@link CTChatClient#register} are kept in the preferences "ChatConfig".
 */
public class ChatConfig {

    public static final String PREFS = "ChatConfig";
    public static final String KEY_UBT_ENV = "ubt_env";
    public static final String KEY_UBT_CLIENT_ID = "ubt_client_id";

    public static String getHOST() {
        return Config.getHOST();
    }

    public static String getServiceDomain() {
        return Config.getServiceDomain();
    }

    private static SharedPreferences prefs(Context context) {
        // The application context is always used, so any Context the caller has works and reads
        // the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setUBTEnv(Context context, String env) {
        if (context != null) {
            // apply writes to disk in the background, and a get right afterwards already sees the
            // new value in memory.
            prefs(context).edit().putString(KEY_UBT_ENV, env).apply();
        }
    }

    public static String getUBTEnv(Context context) {
        // An unset key and a null context both give null.
        return context == null ? null : prefs(context).getString(KEY_UBT_ENV, null);
    }

    public static void setUBTClientId(Context context, String clientId) {
        if (context != null) {
            prefs(context).edit().putString(KEY_UBT_CLIENT_ID, clientId).apply();
        }
    }

    public static String getUBTClientId(Context context) {
        return context == null ? null : prefs(context).getString(KEY_UBT_CLIENT_ID, null);
    }
}
