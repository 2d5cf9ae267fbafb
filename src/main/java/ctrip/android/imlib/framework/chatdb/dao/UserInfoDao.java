/*
 * Maps UserInfo objects to rows of the USER_INFO table for greenDAO's AbstractDao. Properties and
 * createTable define twelve columns in one order: the id, six nullable text columns, then five NOT
 * NULL integers. The two bindValues overloads write an entity at ordinal plus one, and the two
 * readEntity methods read a row at offset plus ordinal. Null text fields are left unbound and so
 * stored as NULL, while the integers are always written. The id SQLite assigns on insert returns
 * to the entity through updateKeyAfterInsert.
 */
package ctrip.android.imlib.framework.chatdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import ctrip.android.imlib.framework.chatdb.entity.UserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "USER_INFO", in the form greenDAO's generator emits.
 */
public class UserInfoDao extends AbstractDao<UserInfo, Long> {

    /**
     * greenDAO refers to the table by this name; it must match the one in createTable and
     * dropTable.
     */
    public static final String TABLENAME = "USER_INFO";

    /**
     * Properties of entity UserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals tie each property to bind position ordinal + 1 and cursor column offset +
         * ordinal; for example, Gender (10) is bound at 11 and read from offset + 10.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserID = new Property(1, String.class, "userID", false, "USER_ID");
        public final static Property Avatar = new Property(2, String.class, "avatar", false, "AVATAR");
        public final static Property Lcoation = new Property(3, String.class, "lcoation", false, "LCOATION");
        public final static Property NickName = new Property(4, String.class, "nickName", false, "NICK_NAME");
        public final static Property Home = new Property(5, String.class, "home", false, "HOME");
        public final static Property Extend = new Property(6, String.class, "extend", false, "EXTEND");
        /**
         * Age through UserType are primitive ints backed by NOT NULL columns, so they always hold
         * a number, 0 when never set.
         */
        public final static Property Age = new Property(7, int.class, "age", false, "AGE");
        public final static Property BizID = new Property(8, int.class, "bizID", false, "BIZ_ID");
        public final static Property BizType = new Property(9, int.class, "bizType", false, "BIZ_TYPE");
        public final static Property Gender = new Property(10, int.class, "gender", false, "GENDER");
        public final static Property UserType = new Property(11, int.class, "userType", false, "USER_TYPE");
    }

    public UserInfoDao(DaoConfig config) {
        super(config);
    }

    public UserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of causing an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so inserting it as NULL makes SQLite assign an
        // id that is never reused after deletes. The last five columns reject NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" TEXT ," + // 1: userID
                "\"AVATAR\" TEXT ," + // 2: avatar
                "\"LCOATION\" TEXT ," + // 3: lcoation
                "\"NICK_NAME\" TEXT ," + // 4: nickName
                "\"HOME\" TEXT ," + // 5: home
                "\"EXTEND\" TEXT ," + // 6: extend
                "\"AGE\" INTEGER NOT NULL ," + // 7: age
                "\"BIZ_ID\" INTEGER NOT NULL ," + // 8: bizID
                "\"BIZ_TYPE\" INTEGER NOT NULL ," + // 9: bizType
                "\"GENDER\" INTEGER NOT NULL ," + // 10: gender
                "\"USER_TYPE\" INTEGER NOT NULL);"); // 11: userType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Removes the table and all its rows; with ifExists false, the call fails when the table
        // is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Fills a greenDAO statement from the entity. The SQLiteStatement overload below repeats the
     * same positions and must be kept in step with it.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UserInfo entity) {
        // Resets all parameters first, so a text field skipped for being null is stored as NULL
        // and not as the previous row's value.
        stmt.clearBindings();

        // A null id leaves position 1 unbound, so on insert SQLite chooses the id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userID = entity.getUserID();
        if (userID != null) {
            stmt.bindString(2, userID);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }

        String lcoation = entity.getLcoation();
        if (lcoation != null) {
            stmt.bindString(4, lcoation);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(5, nickName);
        }

        String home = entity.getHome();
        if (home != null) {
            stmt.bindString(6, home);
        }

        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(7, extend);
        }
        // The integers are bound without null checks at positions 8 to 12; for example, userType
        // (ordinal 11) goes to 12.
        stmt.bindLong(8, entity.getAge());
        stmt.bindLong(9, entity.getBizID());
        stmt.bindLong(10, entity.getBizType());
        stmt.bindLong(11, entity.getGender());
        stmt.bindLong(12, entity.getUserType());
    }

    /**
     * Same mapping for Android's SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UserInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String userID = entity.getUserID();
        if (userID != null) {
            stmt.bindString(2, userID);
        }

        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(3, avatar);
        }

        String lcoation = entity.getLcoation();
        if (lcoation != null) {
            stmt.bindString(4, lcoation);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(5, nickName);
        }

        String home = entity.getHome();
        if (home != null) {
            stmt.bindString(6, home);
        }

        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(7, extend);
        }
        stmt.bindLong(8, entity.getAge());
        stmt.bindLong(9, entity.getBizID());
        stmt.bindLong(10, entity.getBizType());
        stmt.bindLong(11, entity.getGender());
        stmt.bindLong(12, entity.getUserType());
    }

    /**
     * Key is the cell at offset; a NULL cell gives null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Creates a UserInfo from one row. The id and text cells are checked for NULL, while the five
     * integers are read directly because the schema forbids NULL there; with offset 0, age is
     * column 7.
     */
    @Override
    public UserInfo readEntity(Cursor cursor, int offset) {
        UserInfo entity = new UserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatar
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lcoation
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nickName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // home
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // extend
            cursor.getInt(offset + 7), // age
            cursor.getInt(offset + 8), // bizID
            cursor.getInt(offset + 9), // bizType
            cursor.getInt(offset + 10), // gender
            cursor.getInt(offset + 11) // userType
        );
        return entity;
    }

    /**
     * Overwrites all fields of an existing UserInfo from the row, used to refresh an instance
     * already held. It must use the same positions as the constructing variant.
     */
    @Override
    public void readEntity(Cursor cursor, UserInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLcoation(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNickName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setHome(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExtend(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAge(cursor.getInt(offset + 7));
        entity.setBizID(cursor.getInt(offset + 8));
        entity.setBizType(cursor.getInt(offset + 9));
        entity.setGender(cursor.getInt(offset + 10));
        entity.setUserType(cursor.getInt(offset + 11));
    }

    /**
     * Stores the row id of a fresh insert in the entity, so later updates and deletes hit that
     * row, and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(UserInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity instead of throwing.
     */
    @Override
    public Long getKey(UserInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Dereferences entity, so callers must pass a non-null object; false means it has no id yet.
     */
    @Override
    public boolean hasKey(UserInfo entity) {
        return entity.getId() != null;
    }

    /**
     * Marks UserInfo as mutable, so greenDAO may update from it and refresh it in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
