/*
 * Wraps one SQLite database that is opened lazily and reopened if closed. Statement, transaction
 * and query helpers turn platform runtime errors into SqliteException. Queries run through one
 * private path that reads every cursor row into a column-to-text map. The bound-parameter query
 * first rewrites #name# markers into ? placeholders, then maps each row onto a new instance by
 * matching fields to column names. A subclass may pass a null context, in which case DbManage's
 * context is used when the file is opened.
 */
package ctrip.business.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One SQLite database file of the app (created in the app's database folder when first opened).
 * Queries give rows as column-name to text maps, or as objects whose fields are named like the
 * (aliased) columns. In SQL passed to the *BindsParams* methods, #name# marks a parameter taken
 * from the map and bound as a value, never pasted into the SQL.
 */
public class DB {

    /**
     * Matches #name#, where name is letters, digits or underscore; group 1 is the key looked up in
     * the bind map.
     */
    private static final Pattern BIND_PATTERN = Pattern.compile("#(\\w+)#");

    private final Context context;
    private final String dbName;
    /**
     * Opened on demand by getDatabase and then kept; null until the first call.
     */
    private SQLiteDatabase database;

    public DB(Context context, String dbName) {
        this.context = context;
        this.dbName = dbName;
    }

    public String getDbName() {
        return dbName;
    }

    /** Work done inside one transaction. */
    public interface IDoInTx {
        void doInTx(SQLiteDatabase db) throws SqliteException;
    }

    /**
     * Synchronized so that concurrent first calls open the file only once; a closed handle is
     * replaced by a new one.
     */
    public synchronized SQLiteDatabase getDatabase() throws SqliteException {
        if (database == null || !database.isOpen()) {
            // Uses this object's own context first, else DbManage's static one. With neither,
            // nothing is opened and SqliteException is raised.
            Context ctx = context != null ? context : DbManage.getContext();
            if (ctx == null) {
                throw new SqliteException("no context to open " + dbName);
            }
            try {
                database = ctx.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
            } catch (RuntimeException e) {
                throw new SqliteException("cannot open " + dbName, e);
            }
        }
        return database;
    }

    /** Runs work in one transaction: all of it is kept, or none when it throws. */
    public void doInOneTx(IDoInTx work) throws SqliteException {
        // The handle is fetched before locking; the lock on this then serializes doInOneTx calls
        // on this DB object.
        SQLiteDatabase db = getDatabase();
        synchronized (this) {
            db.beginTransaction();
            try {
                work.doInTx(db);
                // Reached only if work returns normally; on any exception, endTransaction in
                // finally rolls the work back.
                db.setTransactionSuccessful();
            } catch (RuntimeException e) {
                // Runtime failures are wrapped. A SqliteException thrown by work passes through
                // unwrapped and still rolls back.
                throw new SqliteException(e.getMessage(), e);
            } finally {
                db.endTransaction();
            }
        }
    }

    /** Runs one statement on db (inside a transaction of doInOneTx). */
    public void excuteBySql(SQLiteDatabase db, String sql) throws SqliteException {
        // Platform errors become SqliteException, so callers handle one checked type.
        try {
            db.execSQL(sql);
        } catch (RuntimeException e) {
            throw new SqliteException(e.getMessage(), e);
        }
    }

    /**
     * Outside doInOneTx, each statement stands alone.
     */
    public void excuteBySql(String sql) throws SqliteException {
        excuteBySql(getDatabase(), sql);
    }

    /** Every row of the query as a map of column name to text value. */
    public ArrayList<HashMap> queryBySql(String sql) throws SqliteException {
        // No arguments are bound, so sql must be complete as given.
        return query(sql, null);
    }

    /** Rows of sql (with #name# parameters from bindParams) as new instances of type. */
    public <T> ArrayList<T> selectListByBindsParamsWithSqlString(Class<T> type, Map<String, Object> bindParams, String sql) throws SqliteException {
        ArrayList<String> args = new ArrayList<String>();
        Matcher matcher = BIND_PATTERN.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // A marker whose key is missing, or any marker when the map is null, is bound as empty
            // text, not SQL NULL. A name used twice is bound twice.
            Object value = bindParams == null ? null : bindParams.get(matcher.group(1));
            args.add(value == null ? "" : value.toString());
            // Example: "SELECT * FROM t WHERE id = #id# AND n = #n#" with {id=5, n="x"} becomes
            // "... id = ? AND n = ?" with args ["5", "x"]. Values are taken by toString().
            matcher.appendReplacement(sb, "?");
        }
        matcher.appendTail(sb);
        ArrayList<HashMap> rows = query(sb.toString(), args.toArray(new String[args.size()]));
        ArrayList<T> result = new ArrayList<T>();
        for (HashMap row : rows) {
            result.add(toObject(type, row));
        }
        return result;
    }

    private ArrayList<HashMap> query(String sql, String[] args) throws SqliteException {
        ArrayList<HashMap> rows = new ArrayList<HashMap>();
        Cursor cursor = null;
        try {
            // args may be null, in which case rawQuery binds nothing.
            cursor = getDatabase().rawQuery(sql, args);
            String[] names = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < names.length; i++) {
                    // Every column is read as text. SQL NULL stays null in the map so toObject can
                    // skip it.
                    row.put(names[i], cursor.isNull(i) ? null : cursor.getString(i));
                }
                rows.add(row);
            }
        } catch (RuntimeException e) {
            throw new SqliteException(e.getMessage(), e);
        } finally {
            // Closed even when reading fails, so no cursor is left open.
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    /**
     * Needs an accessible no-argument constructor. Every failure, including a number that won't
     * parse, becomes one SqliteException for the whole query.
     */
    private static <T> T toObject(Class<T> type, HashMap row) throws SqliteException {
        try {
            T object = type.newInstance();
            for (Object key : row.keySet()) {
                Field field = findField(type, String.valueOf(key));
                Object raw = row.get(key);
                // A column with no matching field, or a NULL value, leaves the field at its
                // default.
                if (field == null || raw == null) {
                    continue;
                }
                field.setAccessible(true);
                String text = raw.toString();
                Class<?> t = field.getType();
                if (t == String.class) {
                    field.set(object, text);
                } else if (t == int.class || t == Integer.class) {
                    field.set(object, Integer.parseInt(text.trim()));
                } else if (t == long.class || t == Long.class) {
                    field.set(object, Long.parseLong(text.trim()));
                } else if (t == boolean.class || t == Boolean.class) {
                    // Only "1" or "true" in any case give true; for example, "0", "yes" and "2"
                    // all give false.
                    field.set(object, "1".equals(text.trim()) || "true".equalsIgnoreCase(text.trim()));
                } else if (t == double.class || t == Double.class) {
                    // Fields of any other type are left at their default.
                    field.set(object, Double.parseDouble(text.trim()));
                }
            }
            return object;
        } catch (Exception e) {
            throw new SqliteException("cannot read a row into " + type.getName(), e);
        }
    }

    private static Field findField(Class<?> type, String name) {
        // Searches the class and its superclasses up to Object, and the first match wins, so a
        // subclass field hides a parent field of the same name.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Names compare without case, so column NATIONID fills field nationID. Static
                // fields are never set.
                if (!Modifier.isStatic(field.getModifiers()) && field.getName().equalsIgnoreCase(name)) {
                    return field;
                }
            }
        }
        return null;
    }
}
