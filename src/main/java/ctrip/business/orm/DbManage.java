package ctrip.business.orm;

import android.content.Context;

import java.util.HashMap;

/**
 * The app's shared databases, one DB per DBType.
 */
public class DbManage extends DB {

    public enum DBType {
        /** Common data: nations, id card types, H5 packages. */
        DB_Common("ctrip_common.db");

        private final String dbName;

        DBType(String dbName) {
            this.dbName = dbName;
        }

        public String getDbName() {
            return dbName;
        }
    }

    private static Context context;
    private static final HashMap<DBType, DbManage> instances = new HashMap<DBType, DbManage>();

    private DbManage(DBType type) {
        super(null, type.getDbName());
    }

    public static void setContext(Context ctx) {
        context = ctx == null ? null : (ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
    }

    public static Context getContext() {
        return context;
    }

    public static DbManage getInstance(DBType type) {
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
