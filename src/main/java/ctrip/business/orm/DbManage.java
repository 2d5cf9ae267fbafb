/*
 * Keeps one DbManage per DBType in a static map. Each is a DB that takes its file name from the
 * enum and opens it with the static context set by setContext. Its getDatabase adds one step to
 * DB's: on first open it runs the type's CREATE TABLE IF NOT EXISTS statements, so the tables
 * exist before any query. setContext must run before the first database use, or opening fails.
 */
package ctrip.business.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * The app's shared databases, one DB per DBType.
 */
public class DbManage extends DB {

    public enum DBType {
        /** Common data: nations, id card types, H5 packages. */
        DB_Common("ctrip_common.db",
                "CREATE TABLE IF NOT EXISTS h5_packages (productId TEXT, productName TEXT, productNameCN TEXT,"
                        + " pkgURL TEXT, priorityLevel INTEGER, pkgDataVersion INTEGER, pkgId TEXT, pkgSize INTEGER,"
                        + " pkgType TEXT, signCode TEXT, isForce INTEGER, pkgDescription TEXT, increFlag INTEGER,"
                        + " isDownloaded INTEGER, PRIMARY KEY (productName, pkgId))",
                "CREATE TABLE IF NOT EXISTS h5_history (productName TEXT, pkgURL TEXT PRIMARY KEY,"
                        + " localFileName TEXT, pkgDataVersion INTEGER, pkgId TEXT)");

        private final String dbName;
        /** The tables the database must have, created when it is first opened. */
        private final String[] tables;

        DBType(String dbName, String... tables) {
            this.dbName = dbName;
            this.tables = tables;
        }

        public String getDbName() {
            return dbName;
        }
    }

    private static Context context;
    private static final HashMap<DBType, DbManage> instances = new HashMap<DBType, DbManage>();

    private final DBType type;
    /**
     * Tracked per instance. It is set only after every table statement has succeeded, so a failure
     * is retried on the next call; IF NOT EXISTS makes a retry harmless.
     */
    private boolean tablesMade;

    private DbManage(DBType type) {
        super(null, type.getDbName());
        this.type = type;
    }

    @Override
    public synchronized SQLiteDatabase getDatabase() throws SqliteException {
        // The lock is reentrant: DB.getDatabase locks the same object, which is already held here.
        SQLiteDatabase db = super.getDatabase();
        if (!tablesMade) {
            try {
                for (String table : type.tables) {
                    db.execSQL(table);
                }
            } catch (RuntimeException e) {
                throw new SqliteException("cannot create the tables of " + getDbName(), e);
            }
            tablesMade = true;
        }
        return db;
    }

    public static void setContext(Context ctx) {
        // Prefers the application context so that no screen is kept alive by this static field; a
        // null argument clears it.
        context = ctx == null ? null : (ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
    }

    public static Context getContext() {
        return context;
    }

    public static DbManage getInstance(DBType type) {
        // Map access is locked so that two threads asking for the same type get one instance.
        synchronized (instances) {
            DbManage db = instances.get(type);
            if (db == null) {
                db = new DbManage(type);
                instances.put(type, db);
            }
            return db;
        }
    }
}
