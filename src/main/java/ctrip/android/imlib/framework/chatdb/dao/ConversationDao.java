/*
 * Maps Conversation entities to and from the CONVERSATION table for greenDAO's AbstractDao, which
 * calls these overrides when it inserts, updates and loads rows. The Property ordinals, the column
 * order in createTable, the bind indexes (ordinal plus one) and the cursor offsets in readEntity
 * all follow the same fourteen-column order. A new column must therefore go at the same position
 * in every one of them. The long primary key is the SQLite row id, which is written back into the
 * entity after insert.
 */
package ctrip.android.imlib.framework.chatdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import ctrip.android.imlib.framework.chatdb.entity.Conversation;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONVERSATION", in the form greenDAO's generator emits.
 */
public class ConversationDao extends AbstractDao<Conversation, Long> {

    /**
     * The table name greenDAO uses when it builds SQL; it must match the name quoted in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "CONVERSATION";

    /**
     * Properties of entity Conversation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and primary key true: the key property greenDAO uses to load and update by id,
         * stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ConversationID = new Property(1, String.class, "conversationID", false, "CONVERSATION_ID");
        public final static Property PartnerID = new Property(2, String.class, "partnerID", false, "PARTNER_ID");
        public final static Property OwnerID = new Property(3, String.class, "ownerID", false, "OWNER_ID");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property AvatarUrl = new Property(6, String.class, "avatarUrl", false, "AVATAR_URL");
        public final static Property CreateTime = new Property(7, String.class, "createTime", false, "CREATE_TIME");
        /**
         * Declared with a primitive type, unlike the text columns, so the column is NOT NULL and
         * is always bound.
         */
        public final static Property LastActivityTime = new Property(8, long.class, "lastActivityTime", false, "LAST_ACTIVITY_TIME");
        public final static Property MsgIdSyncAt = new Property(9, String.class, "msgIdSyncAt", false, "MSG_ID_SYNC_AT");
        public final static Property MsgSyncAt = new Property(10, String.class, "msgSyncAt", false, "MSG_SYNC_AT");
        public final static Property UpdateAt = new Property(11, String.class, "updateAt", false, "UPDATE_AT");
        /**
         * isBlock and bizType are stored as ints, so both are NOT NULL, like lastActivityTime.
         */
        public final static Property IsBlock = new Property(12, int.class, "isBlock", false, "IS_BLOCK");
        public final static Property BizType = new Property(13, int.class, "bizType", false, "BIZ_TYPE");
    }

    public ConversationDao(DaoConfig config) {
        super(config);
    }

    /**
     * Constructor that also takes the DaoSession this DAO belongs to.
     */
    public ConversationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table; with false it
        // fails if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows, so a deleted
        // conversation's id never comes back.
        db.execSQL("CREATE TABLE " + constraint + "\"CONVERSATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONVERSATION_ID\" TEXT ," + // 1: conversationID
                "\"PARTNER_ID\" TEXT ," + // 2: partnerID
                "\"OWNER_ID\" TEXT ," + // 3: ownerID
                "\"TYPE\" TEXT ," + // 4: type
                "\"TITLE\" TEXT ," + // 5: title
                "\"AVATAR_URL\" TEXT ," + // 6: avatarUrl
                "\"CREATE_TIME\" TEXT ," + // 7: createTime
                "\"LAST_ACTIVITY_TIME\" INTEGER NOT NULL ," + // 8: lastActivityTime
                "\"MSG_ID_SYNC_AT\" TEXT ," + // 9: msgIdSyncAt
                "\"MSG_SYNC_AT\" TEXT ," + // 10: msgSyncAt
                "\"UPDATE_AT\" TEXT ," + // 11: updateAt
                "\"IS_BLOCK\" INTEGER NOT NULL ," + // 12: isBlock
                "\"BIZ_TYPE\" INTEGER NOT NULL);"); // 13: bizType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONVERSATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Conversation entity) {
        // greenDAO reuses compiled statements, so the previous entity's bindings are cleared
        // first; a field left unbound is then written as NULL.
        stmt.clearBindings();

        // A boxed Long, so an entity that has not been saved can have no key.
        Long id = entity.getId();
        if (id != null) {
            // When id is null it stays unbound, and SQLite assigns the next row id on insert.
            stmt.bindLong(1, id);
        }

        String conversationID = entity.getConversationID();
        if (conversationID != null) {
            // Each string is bound only when it is non-null. The bind index is the Property
            // ordinal plus one because SQLite parameters start at 1; for example, conversationID
            // with ordinal 1 binds at 2.
            stmt.bindString(2, conversationID);
        }

        String partnerID = entity.getPartnerID();
        if (partnerID != null) {
            stmt.bindString(3, partnerID);
        }

        String ownerID = entity.getOwnerID();
        if (ownerID != null) {
            stmt.bindString(4, ownerID);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }

        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(7, avatarUrl);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(8, createTime);
        }
        // Primitive values are bound without a check because they cannot be null.
        stmt.bindLong(9, entity.getLastActivityTime());

        String msgIdSyncAt = entity.getMsgIdSyncAt();
        if (msgIdSyncAt != null) {
            stmt.bindString(10, msgIdSyncAt);
        }

        String msgSyncAt = entity.getMsgSyncAt();
        if (msgSyncAt != null) {
            stmt.bindString(11, msgSyncAt);
        }

        String updateAt = entity.getUpdateAt();
        if (updateAt != null) {
            stmt.bindString(12, updateAt);
        }
        stmt.bindLong(13, entity.getIsBlock());
        // Index 14 is the last of the fourteen columns; a new column would bind at 15.
        stmt.bindLong(14, entity.getBizType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Conversation entity) {
        // The same bindings as the DatabaseStatement version, for the raw SQLiteStatement path;
        // the two must stay identical or rows will differ by path.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String conversationID = entity.getConversationID();
        if (conversationID != null) {
            stmt.bindString(2, conversationID);
        }

        String partnerID = entity.getPartnerID();
        if (partnerID != null) {
            stmt.bindString(3, partnerID);
        }

        String ownerID = entity.getOwnerID();
        if (ownerID != null) {
            stmt.bindString(4, ownerID);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }

        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(7, avatarUrl);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(8, createTime);
        }
        stmt.bindLong(9, entity.getLastActivityTime());

        String msgIdSyncAt = entity.getMsgIdSyncAt();
        if (msgIdSyncAt != null) {
            stmt.bindString(10, msgIdSyncAt);
        }

        String msgSyncAt = entity.getMsgSyncAt();
        if (msgSyncAt != null) {
            stmt.bindString(11, msgSyncAt);
        }

        String updateAt = entity.getUpdateAt();
        if (updateAt != null) {
            stmt.bindString(12, updateAt);
        }
        stmt.bindLong(13, entity.getIsBlock());
        stmt.bindLong(14, entity.getBizType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, 0 for a plain query, so the
        // key is read at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Conversation readEntity(Cursor cursor, int offset) {
        // Arguments go to the Conversation constructor in column order; NULL text columns become
        // null, while the three primitive columns are read with no null check.
        Conversation entity = new Conversation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // conversationID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // partnerID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ownerID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // avatarUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // createTime
            cursor.getLong(offset + 8), // lastActivityTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // msgIdSyncAt
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // msgSyncAt
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // updateAt
            cursor.getInt(offset + 12), // isBlock
            cursor.getInt(offset + 13) // bizType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Conversation entity, int offset) {
        // Refreshes an existing instance in place from the row, in the same column order as the
        // constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConversationID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPartnerID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOwnerID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvatarUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreateTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLastActivityTime(cursor.getLong(offset + 8));
        entity.setMsgIdSyncAt(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMsgSyncAt(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUpdateAt(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setIsBlock(cursor.getInt(offset + 12));
        entity.setBizType(cursor.getInt(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(Conversation entity, long rowId) {
        // Writes the new row id back into the entity. For example, the first insert into an empty
        // table gets 1, so a later update or delete finds that same row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Conversation entity) {
        // A null entity has no key; this returns null rather than throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Conversation entity) {
        // True once an id is set, either before insert or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO run update on these entities, which matches rows by the id key.
        return true;
    }

}
