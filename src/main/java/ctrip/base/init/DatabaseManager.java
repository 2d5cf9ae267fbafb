/*
 * Runs at each start and compares the installed versionCode with the one stored in preferences.
 * When they differ, or when the user-info database file is missing, it opens that database,
 * creates user_settings if absent and stores the new version. Exceptions propagate to the caller.
 */
package ctrip.base.init;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;

import ctrip.business.orm.DB;
import ctrip.foundation.util.LogUtil;

/**
 * Brings the app's databases up to the installed version. Runs on every start; the work is done
 * only when the app version differs from the one recorded after the last upgrade. Throws when a
 * database cannot be opened or changed, and the caller then restarts the app.
 */
public class DatabaseManager {

    private static final String PREFS = "ctrip_db_upgrade";
    private static final String KEY_VERSION = "db_app_version";

    public static void doDatabaseUpgrade(Context context) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("no context");
        }
        int appVersion = getVersionCode(context);
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // -1 matches no real version, so the first run always does the upgrade.
        int done = prefs.getInt(KEY_VERSION, -1);
        // The file check also rebuilds a deleted database when the version already matches.
        if (done == appVersion && context.getDatabasePath(DatabaseHandler.USER_INFO_DB_NAME).exists()) {
            return;
        }
        LogUtil.d("DatabaseManager", "upgrade databases " + done + " -> " + appVersion);
        DB userDb = new DB(context, DatabaseHandler.USER_INFO_DB_NAME);
        SQLiteDatabase db = userDb.getDatabase();
        // IF NOT EXISTS makes this step repeatable over an existing table and its data.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_settings (option TEXT PRIMARY KEY, option_value TEXT)");
        // Stored only after the table step succeeds, so an exception leaves the old value and the
        // next start retries; commit writes synchronously.
        prefs.edit().putInt(KEY_VERSION, appVersion).commit();
    }

    private static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            // A failed lookup yields 0, which is then stored and compared like any other version.
            return 0;
        }
    }
}
