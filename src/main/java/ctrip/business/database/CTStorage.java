/*
 * Stores each value as a string entry named domain/key in one preferences file. A companion long
 * entry under the same name plus "#expire" holds an absolute expiry time in milliseconds, or -1.
 * get checks that time and deletes both entries once it has passed, so expiry is lazy and happens
 * on read. All three public methods are synchronized on the singleton. They do nothing, or return
 * the default, before an application is set or when key is null.
 */
package ctrip.business.database;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.business.controller.BusinessController;

/**
 * Key/value storage for H5 pages, kept apart per domain. A value may expire: set with a lifetime
 * in seconds, or -1 to keep it until removed. Stored in the preferences file "CTStorage".
 */
public class CTStorage {

    private static final String PREFS_NAME = "CTStorage";
    private static final CTStorage instance = new CTStorage();

    public static CTStorage getInstance() {
        return instance;
    }

    /** Stores value; expireSeconds below 0 never expires. */
    public synchronized void set(String domain, String key, String value, long expireSeconds) {
        SharedPreferences prefs = prefs();
        if (prefs == null || key == null) {
            return;
        }
        // Example: expireSeconds 60 at time T stores T+60000. A value of 0 stores T, so the value
        // lapses as soon as the clock moves past T.
        long expireAt = expireSeconds < 0 ? -1 : System.currentTimeMillis() + expireSeconds * 1000;
        prefs.edit().putString(name(domain, key), value).putLong(name(domain, key) + "#expire", expireAt).apply();
    }

    /** The stored value, or defaultValue when none is stored or it expired. */
    public synchronized String get(String domain, String key, String defaultValue) {
        SharedPreferences prefs = prefs();
        if (prefs == null || key == null) {
            return defaultValue;
        }
        String name = name(domain, key);
        if (!prefs.contains(name)) {
            return defaultValue;
        }
        // An entry with no expiry record reads as -1 and never expires.
        long expireAt = prefs.getLong(name + "#expire", -1);
        if (expireAt >= 0 && System.currentTimeMillis() > expireAt) {
            remove(domain, key);
            return defaultValue;
        }
        return prefs.getString(name, defaultValue);
    }

    public synchronized void remove(String domain, String key) {
        SharedPreferences prefs = prefs();
        if (prefs == null || key == null) {
            return;
        }
        prefs.edit().remove(name(domain, key)).remove(name(domain, key) + "#expire").apply();
    }

    private static String name(String domain, String key) {
        // A null domain maps to the empty string, so a key stored under null and one stored under
        // "" are the same entry.
        return (domain == null ? "" : domain) + "/" + key;
    }

    private static SharedPreferences prefs() {
        Context context = BusinessController.getApplication();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
