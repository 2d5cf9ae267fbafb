/*
 * Holds a single lazily opened DB for the user-info database, shared across the process and opened
 * only when its file already exists.
 */
package ctrip.base.init;

import android.content.Context;

import ctrip.business.orm.DB;

/**
 * The app's own databases outside DbManage's list.
 */
public class DatabaseHandler {

    /** Database with the user's settings table (user_settings: option, option_value). */
    public static final String USER_INFO_DB_NAME = "ctrip_userinfo.db";

    private static DB userInfoDB;

    /**
     * The user-info database, or null when it was never created on this device (nothing to
     * restore from then).
     */
    public static synchronized DB getUserInfoDB(Context context) {
        if (context == null) {
            return null;
        }
        // doDatabaseUpgrade opens this database and creates user_settings; until the file exists,
        // every call returns null, and the cached instance is set only once it does.
        if (!context.getDatabasePath(USER_INFO_DB_NAME).exists()) {
            return null;
        }
        if (userInfoDB == null) {
            // Keeps the application context, because the cached instance outlives its callers.
            userInfoDB = new DB(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                    USER_INFO_DB_NAME);
        }
        return userInfoDB;
    }
}
