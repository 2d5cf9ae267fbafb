/*
 * Keeps one process-wide instance, built on the first getInstance call, that reads and writes a
 * single log switch in a private SharedPreferences file. There is no in-memory copy of the flag;
 * every read goes to the preferences, so a change is seen by the next getEnableLog call.
 */
package ctrip.android.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's push client settings. The log switch is kept in preferences so it survives restarts;
 * the debug screen turns it on and off.
 */
public class PushSDK {

    private static final String PREFS = "ctrip_push_sdk";
    private static final String KEY_ENABLE_LOG = "enable_log";

    private static PushSDK instance;

    private final SharedPreferences prefs;

    private PushSDK(Context context) {
        // Uses the application context, so the static instance never holds on to the Activity or
        // Service passed in first.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so two threads calling at once can't build two instances; only the first
     * caller's context is ever used.
     */
    public static synchronized PushSDK getInstance(Context context) {
        if (instance == null) {
            instance = new PushSDK(context);
        }
        return instance;
    }

    public boolean getEnableLog() {
        // Returns false until enableLog has been called at least once.
        return prefs.getBoolean(KEY_ENABLE_LOG, false);
    }

    public void enableLog(boolean enable) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so getEnableLog sees the new value right away.
        prefs.edit().putBoolean(KEY_ENABLE_LOG, enable).apply();
    }
}
