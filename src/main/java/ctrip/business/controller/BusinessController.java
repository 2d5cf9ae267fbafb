/*
 * Keeps a static attribute map keyed by CacheKeyEnum, locked on the map itself. Only the two
 * client-id keys are mirrored in the "BusinessController" preferences file. Reads of those keys
 * fall back to the file and cache what they find, while writes and removals go to both memory and
 * file. The file is touched only after setApplication has been called; before that the ids live in
 * memory alone and are not read back.
 */
package ctrip.business.controller;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Holds the application and the process-wide business values (client id, user id, ...). The
 * client ids are also kept in preferences, so they survive a restart.
 */
public class BusinessController {

    private static final String PREFS_NAME = "BusinessController";
    private static Application application;
    private static final HashMap<CacheKeyEnum, String> attributes = new HashMap<CacheKeyEnum, String>();

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application app) {
        application = app;
    }

    /** The value stored under key, or "" when there is none. */
    public static String getAttribute(CacheKeyEnum key) {
        synchronized (attributes) {
            String value = attributes.get(key);
            // A value already in memory wins. The file is read only for a persisted key that is
            // missing, and a value found there is cached so later reads skip the file.
            if (value == null && isPersisted(key) && application != null) {
                value = prefs().getString(key.name(), null);
                if (value != null) {
                    attributes.put(key, value);
                }
            }
            return value == null ? "" : value;
        }
    }

    public static void setAttribute(CacheKeyEnum key, String value) {
        synchronized (attributes) {
            attributes.put(key, value);
            if (isPersisted(key) && application != null) {
                // apply writes the file asynchronously, but the map already holds the new value,
                // so reads in this process see it at once.
                prefs().edit().putString(key.name(), value).apply();
            }
        }
    }

    public static void removeAttribute(CacheKeyEnum key) {
        synchronized (attributes) {
            attributes.remove(key);
            if (isPersisted(key) && application != null) {
                prefs().edit().remove(key.name()).apply();
            }
        }
    }

    /** Stores the client id the server handed out. */
    public static void saveClientID(String clientID) {
        setAttribute(CacheKeyEnum.client_id, clientID);
    }

    /**
     * A client id of the current form is 20 digits and not all zeros (the all-zero id is the
     * placeholder used before the server assigns one).
     */
    public static boolean isNewVersionClientID(String clientID) {
        // Example: "12345678901234567890" gives true, while 19 digits, a letter, or twenty zeros
        // give false.
        if (clientID == null || clientID.length() != 20) {
            return false;
        }
        boolean allZero = true;
        for (int i = 0; i < clientID.length(); i++) {
            char c = clientID.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            if (c != '0') {
                allZero = false;
            }
        }
        return !allZero;
    }

    private static boolean isPersisted(CacheKeyEnum key) {
        return key == CacheKeyEnum.client_id || key == CacheKeyEnum.client_id_createByClient;
    }

    /**
     * Callers check application for null first, because this method assumes it is set.
     */
    private static SharedPreferences prefs() {
        return application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
