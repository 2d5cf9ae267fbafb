/*
 * A lazily created singleton that reads and writes one boolean through the preferences of
 * FoundationContextHolder.context. Until that context is set, writes are dropped and reads answer
 * false.
 */
package ctrip.android.view.notification;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.foundation.FoundationContextHolder;

/**
 * Whether the app may remind the user with local notifications; the choice is kept in the
 * preferences file "CtripLocalNotify".
 */
public class CtripLocalNotifyManager {

    private static final String PREFS = "CtripLocalNotify";
    private static final String KEY_REMIND = "local_notify_remind";

    private static CtripLocalNotifyManager sInstance;

    public static synchronized CtripLocalNotifyManager getInstance() {
        if (sInstance == null) {
            sInstance = new CtripLocalNotifyManager();
        }
        return sInstance;
    }

    /**
     * Returns null while no application context is held, and both callers treat that as nothing
     * stored.
     */
    private SharedPreferences prefs() {
        Context context = FoundationContextHolder.context;
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setLocalNotifyRemind(boolean remind) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // apply() writes to disk in the background; the new value can be read at once from the
            // same preferences.
            prefs.edit().putBoolean(KEY_REMIND, remind).apply();
        }
    }

    public boolean isLocalNotifyRemind() {
        SharedPreferences prefs = prefs();
        // False is also the answer when nothing has been saved yet.
        return prefs != null && prefs.getBoolean(KEY_REMIND, false);
    }
}
