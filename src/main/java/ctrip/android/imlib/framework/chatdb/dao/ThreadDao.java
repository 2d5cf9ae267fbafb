/*
 * Maps Thread objects to rows of the THREAD table for greenDAO's AbstractDao, which invokes these
 * methods when it inserts, updates, loads or deletes. Properties, createTable, both bindValues
 * overloads and both readEntity methods share one column order: the id, then six nullable text
 * columns. Writes bind each field at ordinal plus one and skip null fields, and reads take offset
 * plus ordinal and turn NULL cells into null. updateKeyAfterInsert writes the generated id back
 * into the entity.
 */
package ctrip.android.imlib.framework.chatdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import ctrip.android.imlib.framework.chatdb.entity.Thread;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "THREAD", in the form greenDAO's generator emits.
 */
public class ThreadDao extends AbstractDao<Thread, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "THREAD";

    /**
     * Properties of entity Thread.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal (first argument) fixes both the bind position (ordinal + 1) and the cursor
         * column (offset + ordinal), so reordering here requires the same change in createTable
         * and every mapping method.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ThreadID = new Property(1, String.class, "threadID", false, "THREAD_ID");
        public final static Property Subject = new Property(2, String.class, "subject", false, "SUBJECT");
        public final static Property NativeLink = new Property(3, String.class, "nativeLink", false, "NATIVE_LINK");
        public final static Property HybirdLink = new Property(4, String.class, "hybirdLink", false, "HYBIRD_LINK");
        public final static Property H5Link = new Property(5, String.class, "h5Link", false, "H5_LINK");
        public final static Property Extend = new Property(6, String.class, "extend", false, "EXTEND");
    }

    public ThreadDao(DaoConfig config) {
        super(config);
    }

    public ThreadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true, the statement does nothing when THREAD already exists; with false, creating
        // it a second time fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except _id is TEXT without NOT NULL, so a row may have any of them empty.
        // _id is filled by SQLite when it is inserted as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"THREAD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"THREAD_ID\" TEXT ," + // 1: threadID
                "\"SUBJECT\" TEXT ," + // 2: subject
                "\"NATIVE_LINK\" TEXT ," + // 3: nativeLink
                "\"HYBIRD_LINK\" TEXT ," + // 4: hybirdLink
                "\"H5_LINK\" TEXT ," + // 5: h5Link
                "\"EXTEND\" TEXT);"); // 6: extend
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"THREAD\"";
        db.execSQL(sql);
    }

    /**
     * Writes a Thread into a greenDAO DatabaseStatement. The SQLiteStatement overload below must
     * bind exactly the same positions.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Thread entity) {
        // Clearing first makes any field skipped for being null go in as NULL, rather than a value
        // left over from the previous use of the reused statement.
        stmt.clearBindings();

        // When id is null, position 1 stays unbound, so an insert gets a fresh row id from SQLite.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String threadID = entity.getThreadID();
        if (threadID != null) {
            stmt.bindString(2, threadID);
        }

        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(3, subject);
        }

        String nativeLink = entity.getNativeLink();
        if (nativeLink != null) {
            stmt.bindString(4, nativeLink);
        }

        String hybirdLink = entity.getHybirdLink();
        if (hybirdLink != null) {
            stmt.bindString(5, hybirdLink);
        }

        String h5Link = entity.getH5Link();
        if (h5Link != null) {
            stmt.bindString(6, h5Link);
        }

        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(7, extend);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for Android's own statement type.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Thread entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String threadID = entity.getThreadID();
        if (threadID != null) {
            stmt.bindString(2, threadID);
        }

        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(3, subject);
        }

        String nativeLink = entity.getNativeLink();
        if (nativeLink != null) {
            stmt.bindString(4, nativeLink);
        }

        String hybirdLink = entity.getHybirdLink();
        if (hybirdLink != null) {
            stmt.bindString(5, hybirdLink);
        }

        String h5Link = entity.getH5Link();
        if (h5Link != null) {
            stmt.bindString(6, h5Link);
        }

        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(7, extend);
        }
    }

    /**
     * Reads the key from column offset; a NULL cell gives a null key.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Creates a Thread from one row. Each cell is checked for NULL because all seven columns allow
     * it; with offset 0, extend is read from column 6.
     */
    @Override
    public Thread readEntity(Cursor cursor, int offset) {
        Thread entity = new Thread( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // threadID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subject
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // nativeLink
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // hybirdLink
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // h5Link
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // extend
        );
        return entity;
    }

    /**
     * Refills an existing Thread in place, used to refresh an instance already in memory; the
     * positions must match the constructing variant.
     */
    @Override
    public void readEntity(Cursor cursor, Thread entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setThreadID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubject(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNativeLink(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHybirdLink(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setH5Link(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExtend(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /**
     * Copies the row id of a fresh insert into the entity, so later updates and deletes reach that
     * row, and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(Thread entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Accepts null and then returns a null key.
     */
    @Override
    public Long getKey(Thread entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Dereferences entity, so it must not be null; it returns false for an object that has no id
     * yet.
     */
    @Override
    public boolean hasKey(Thread entity) {
        return entity.getId() != null;
    }

    /**
     * Allows greenDAO to update and refresh Thread objects in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
