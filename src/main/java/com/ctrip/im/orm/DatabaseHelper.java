/*
 * Creates and upgrades the one SQLite file behind the IM content providers. getInstant gives every
 * caller the same helper. onCreate runs each table's CREATE TABLE text from its *Columns class.
 * onUpgrade drops every table named in TABLES and then calls onCreate again, so a version change
 * loses every stored row.
 */
package com.ctrip.im.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The legacy IM store behind the com.ctrip.im.orm content providers: one database holding every
 * table their *Columns classes describe. One helper per process.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "ctrip_im.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file; raising it makes
     * the next open run onUpgrade, which empties the store.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * Must name every table that onCreate builds: the CREATE TABLE statements have no IF NOT
     * EXISTS, so a table left out here survives the drop and onCreate then fails on it.
     */
    private static final String[] TABLES = {
            ChatThreadColumns.TABLE_NAME,
            ConversationColumns.TABLE_NAME,
            GroupColumns.TABLE_NAME,
            GroupMessageColumns.TABLE_NAME,
            SyncDataTimestampColumns.TABLE_NAME,
            SystemConfigurationColumns.TABLE_NAME,
            UserBlackListColumns.TABLE_NAME,
            UserColumns.TABLE_NAME,
            UserContactsColumns.TABLE_NAME,
            UserGroupColumns.TABLE_NAME,
            UserMessageColumns.TABLE_NAME
    };

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstant(Context context) {
        if (instance == null) {
            // The application context is kept when there is one, so the process-wide helper holds
            // no activity; the context of the first call wins and later ones are ignored.
            instance = new DatabaseHelper(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ChatThreadColumns.getBuildSchema());
        db.execSQL(ConversationColumns.getBuildSchema());
        db.execSQL(GroupColumns.getBuildSchema());
        db.execSQL(GroupMessageColumns.getBuildSchema());
        db.execSQL(SyncDataTimestampColumns.getBuildSchema());
        db.execSQL(SystemConfigurationColumns.getBuildSchema());
        db.execSQL(UserBlackListColumns.getBuildSchema());
        db.execSQL(UserColumns.getBuildSchema());
        db.execSQL(UserContactsColumns.getBuildSchema());
        db.execSQL(UserGroupColumns.getBuildSchema());
        db.execSQL(UserMessageColumns.getBuildSchema());
    }

    /**
     * The store is a cache of the server: an upgrade starts it afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
        }
        onCreate(db);
    }
}
