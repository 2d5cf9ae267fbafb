/*
 * Maps GroupInfo entities to rows of the GROUP_INFO table and back. Each Properties entry carries
 * an ordinal that is at once the column's position in the CREATE statement, its bind index minus
 * one and its cursor offset, so the DDL, both bindValues methods and both readEntity methods must
 * keep the same ten-column order. AbstractDao calls bindValues for inserts and updates, readEntity
 * and readKey when loading, and updateKeyAfterInsert to copy the SQLite row id back into the
 * entity. Every column except MEMBER_COUNT may hold NULL.
 */
package ctrip.android.imlib.framework.chatdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import ctrip.android.imlib.framework.chatdb.entity.GroupInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GROUP_INFO", in the form greenDAO's generator emits.
 */
public class GroupInfoDao extends AbstractDao<GroupInfo, Long> {

    public static final String TABLENAME = "GROUP_INFO";

    /**
     * Properties of entity GroupInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The pk flag true makes _id the key the base class uses for load, update and delete;
         * unlike the other columns its name starts with an underscore.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ConversationID = new Property(1, String.class, "conversationID", false, "CONVERSATION_ID");
        public final static Property GroupAvatar = new Property(2, String.class, "groupAvatar", false, "GROUP_AVATAR");
        public final static Property Bulletin = new Property(3, String.class, "bulletin", false, "BULLETIN");
        public final static Property BulletinTitle = new Property(4, String.class, "bulletinTitle", false, "BULLETIN_TITLE");
        public final static Property Extend = new Property(5, String.class, "extend", false, "EXTEND");
        public final static Property GroupName = new Property(6, String.class, "groupName", false, "GROUP_NAME");
        public final static Property GroupType = new Property(7, String.class, "groupType", false, "GROUP_TYPE");
        public final static Property Summary = new Property(8, String.class, "summary", false, "SUMMARY");
        /**
         * Declared as primitive int, so its column is NOT NULL, it is always bound, and it is read
         * without a null check.
         */
        public final static Property MemberCount = new Property(9, int.class, "memberCount", false, "MEMBER_COUNT");
    }

    public GroupInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * DaoSession always uses this form, so the DAO can reach its session.
     */
    public GroupInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is kept as it is, even if its columns differ
        // from this list.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite assign ids that are never reused after deletes; an insert
        // with _id left unbound gets the next one.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONVERSATION_ID\" TEXT ," + // 1: conversationID
                "\"GROUP_AVATAR\" TEXT ," + // 2: groupAvatar
                "\"BULLETIN\" TEXT ," + // 3: bulletin
                "\"BULLETIN_TITLE\" TEXT ," + // 4: bulletinTitle
                "\"EXTEND\" TEXT ," + // 5: extend
                "\"GROUP_NAME\" TEXT ," + // 6: groupName
                "\"GROUP_TYPE\" TEXT ," + // 7: groupType
                "\"SUMMARY\" TEXT ," + // 8: summary
                "\"MEMBER_COUNT\" INTEGER NOT NULL);"); // 9: memberCount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupInfo entity) {
        // The statement is reused between entities and null fields skip their bind, so without
        // this clear a null field would keep the previous entity's value instead of becoming NULL;
        // for example, a GroupInfo with a null summary after one with summary "x" leaves index 9
        // NULL only because of this call.
        stmt.clearBindings();

        // A null id leaves index 1 NULL, letting SQLite pick the row id on insert;
        // updateKeyAfterInsert then writes it back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String conversationID = entity.getConversationID();
        if (conversationID != null) {
            stmt.bindString(2, conversationID);
        }

        String groupAvatar = entity.getGroupAvatar();
        if (groupAvatar != null) {
            stmt.bindString(3, groupAvatar);
        }

        String bulletin = entity.getBulletin();
        if (bulletin != null) {
            stmt.bindString(4, bulletin);
        }

        String bulletinTitle = entity.getBulletinTitle();
        if (bulletinTitle != null) {
            stmt.bindString(5, bulletinTitle);
        }

        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(6, extend);
        }

        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(7, groupName);
        }

        String groupType = entity.getGroupType();
        if (groupType != null) {
            stmt.bindString(8, groupType);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(9, summary);
        }
        // Index 10 is ordinal 9 plus one; the int widens to long.
        stmt.bindLong(10, entity.getMemberCount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupInfo entity) {
        // Same binding as the DatabaseStatement overload but for the raw Android statement; the
        // two must be changed together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String conversationID = entity.getConversationID();
        if (conversationID != null) {
            stmt.bindString(2, conversationID);
        }

        String groupAvatar = entity.getGroupAvatar();
        if (groupAvatar != null) {
            stmt.bindString(3, groupAvatar);
        }

        String bulletin = entity.getBulletin();
        if (bulletin != null) {
            stmt.bindString(4, bulletin);
        }

        String bulletinTitle = entity.getBulletinTitle();
        if (bulletinTitle != null) {
            stmt.bindString(5, bulletinTitle);
        }

        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(6, extend);
        }

        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(7, groupName);
        }

        String groupType = entity.getGroupType();
        if (groupType != null) {
            stmt.bindString(8, groupType);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(9, summary);
        }
        stmt.bindLong(10, entity.getMemberCount());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the key be read from a cursor whose entity columns start later, as in a
        // joined query; a NULL _id gives null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GroupInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow column order; the isNull checks keep SQL NULL as Java null, which
        // getLong alone cannot report.
        GroupInfo entity = new GroupInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // conversationID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // groupAvatar
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bulletin
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bulletinTitle
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // extend
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // groupName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // groupType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // summary
            cursor.getInt(offset + 9) // memberCount
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GroupInfo entity, int offset) {
        // Fills an existing instance in place rather than creating one, using the same offsets as
        // the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConversationID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGroupAvatar(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBulletin(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBulletinTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setExtend(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGroupName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGroupType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSummary(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMemberCount(cursor.getInt(offset + 9));
    }

    @Override
    protected final Long updateKeyAfterInsert(GroupInfo entity, long rowId) {
        // rowId is the id SQLite assigned or the one that was bound; storing it makes hasKey true,
        // so later update and delete calls find this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GroupInfo entity) {
        // Tolerates a null entity, unlike hasKey, which dereferences its argument.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupInfo entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows the base class to write changes to loaded entities back with update.
        return true;
    }

}
