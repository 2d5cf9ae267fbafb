/*
 * Maps Message objects to rows of the MESSAGE table through greenDAO's AbstractDao, which calls
 * these hooks during its insert, update, load and delete operations. Properties records each
 * column's ordinal, Java type, field name and column name, and createTable declares the columns in
 * that same order. The bindValues pair writes an entity into a statement at ordinal plus one, and
 * the readEntity pair reads a row back at offset plus ordinal. Ten text columns are nullable and
 * are skipped on write when null, while the seven numeric columns are NOT NULL and always bound.
 * The row id SQLite generates flows back into the entity through updateKeyAfterInsert, and getKey
 * and hasKey expose it.
 */
package ctrip.android.imlib.framework.chatdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import ctrip.android.imlib.framework.chatdb.entity.Message;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MESSAGE", in the form greenDAO's generator emits.
 */
public class MessageDao extends AbstractDao<Message, Long> {

    /**
     * greenDAO uses this name when it builds its SQL, so it must equal the name quoted in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its column ordinal. bindValues binds the column at
         * ordinal + 1, and the readers fetch it at offset + ordinal, so an ordinal here, the
         * column in createTable and both mappings must be changed together. Id is the only
         * property flagged as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LocalID = new Property(1, String.class, "localID", false, "LOCAL_ID");
        public final static Property MessageID = new Property(2, String.class, "messageID", false, "MESSAGE_ID");
        public final static Property ConversationID = new Property(3, String.class, "conversationID", false, "CONVERSATION_ID");
        public final static Property MsgBody = new Property(4, String.class, "msgBody", false, "MSG_BODY");
        public final static Property MsgFrom = new Property(5, String.class, "msgFrom", false, "MSG_FROM");
        public final static Property MsgTo = new Property(6, String.class, "msgTo", false, "MSG_TO");
        public final static Property ThreadID = new Property(7, String.class, "threadID", false, "THREAD_ID");
        public final static Property MsgType = new Property(8, String.class, "msgType", false, "MSG_TYPE");
        public final static Property MediaOriginPath = new Property(9, String.class, "mediaOriginPath", false, "MEDIA_ORIGIN_PATH");
        /**
         * From here on the Java types are primitives, matching the NOT NULL INTEGER columns, so
         * these columns are never read as null.
         */
        public final static Property Status = new Property(10, int.class, "status", false, "STATUS");
        public final static Property IoType = new Property(11, int.class, "ioType", false, "IO_TYPE");
        public final static Property IsRead = new Property(12, int.class, "isRead", false, "IS_READ");
        public final static Property DelFlag = new Property(13, int.class, "delFlag", false, "DEL_FLAG");
        public final static Property NeedSync = new Property(14, int.class, "needSync", false, "NEED_SYNC");
        public final static Property BizType = new Property(15, int.class, "bizType", false, "BIZ_TYPE");
        /**
         * Timestamp is a long and is written and read with the 64-bit calls, so values beyond int
         * range keep their full value.
         */
        public final static Property Timestamp = new Property(16, long.class, "timestamp", false, "TIMESTAMP");
    }

    /**
     * Constructor without a session, for using the DAO on its own.
     */
    public MessageDao(DaoConfig config) {
        super(config);
    }

    /**
     * Constructor used when a DaoSession creates the DAO and hands it its configuration.
     */
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists, so it
        // can run on every open; with false, it fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because _id is INTEGER PRIMARY KEY, SQLite fills it from the row id when it is NULL on
        // insert. AUTOINCREMENT keeps the ids of deleted rows from being reused.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LOCAL_ID\" TEXT ," + // 1: localID
                "\"MESSAGE_ID\" TEXT ," + // 2: messageID
                "\"CONVERSATION_ID\" TEXT ," + // 3: conversationID
                "\"MSG_BODY\" TEXT ," + // 4: msgBody
                "\"MSG_FROM\" TEXT ," + // 5: msgFrom
                "\"MSG_TO\" TEXT ," + // 6: msgTo
                "\"THREAD_ID\" TEXT ," + // 7: threadID
                "\"MSG_TYPE\" TEXT ," + // 8: msgType
                "\"MEDIA_ORIGIN_PATH\" TEXT ," + // 9: mediaOriginPath
                "\"STATUS\" INTEGER NOT NULL ," + // 10: status
                "\"IO_TYPE\" INTEGER NOT NULL ," + // 11: ioType
                "\"IS_READ\" INTEGER NOT NULL ," + // 12: isRead
                "\"DEL_FLAG\" INTEGER NOT NULL ," + // 13: delFlag
                "\"NEED_SYNC\" INTEGER NOT NULL ," + // 14: needSync
                "\"BIZ_TYPE\" INTEGER NOT NULL ," + // 15: bizType
                "\"TIMESTAMP\" INTEGER NOT NULL);"); // 16: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, the drop fails when the table is absent; either way, all rows are
        // lost.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    /**
     * Fills a prepared statement from the entity. This overload serves greenDAO's Database wrapper
     * and the one below serves a raw SQLiteStatement, so the two must stay identical.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Message entity) {
        // Statements are reused, so clearing comes first: a parameter left unbound for a null
        // field then becomes NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, so on insert SQLite assigns the next row id. For
        // example, an entity with a null id and localID "a" binds NULL at position 1 and "a" at
        // position 2.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String localID = entity.getLocalID();
        if (localID != null) {
            stmt.bindString(2, localID);
        }

        String messageID = entity.getMessageID();
        if (messageID != null) {
            stmt.bindString(3, messageID);
        }

        String conversationID = entity.getConversationID();
        if (conversationID != null) {
            stmt.bindString(4, conversationID);
        }

        String msgBody = entity.getMsgBody();
        if (msgBody != null) {
            stmt.bindString(5, msgBody);
        }

        String msgFrom = entity.getMsgFrom();
        if (msgFrom != null) {
            stmt.bindString(6, msgFrom);
        }

        String msgTo = entity.getMsgTo();
        if (msgTo != null) {
            stmt.bindString(7, msgTo);
        }

        String threadID = entity.getThreadID();
        if (threadID != null) {
            stmt.bindString(8, threadID);
        }

        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(9, msgType);
        }

        String mediaOriginPath = entity.getMediaOriginPath();
        if (mediaOriginPath != null) {
            stmt.bindString(10, mediaOriginPath);
        }
        // Numeric fields are bound unconditionally at ordinal plus one, so status (ordinal 10)
        // goes to position 11 and timestamp (16) to position 17.
        stmt.bindLong(11, entity.getStatus());
        stmt.bindLong(12, entity.getIoType());
        stmt.bindLong(13, entity.getIsRead());
        stmt.bindLong(14, entity.getDelFlag());
        stmt.bindLong(15, entity.getNeedSync());
        stmt.bindLong(16, entity.getBizType());
        stmt.bindLong(17, entity.getTimestamp());
    }

    /**
     * Same mapping as the DatabaseStatement overload, position for position.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Message entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String localID = entity.getLocalID();
        if (localID != null) {
            stmt.bindString(2, localID);
        }

        String messageID = entity.getMessageID();
        if (messageID != null) {
            stmt.bindString(3, messageID);
        }

        String conversationID = entity.getConversationID();
        if (conversationID != null) {
            stmt.bindString(4, conversationID);
        }

        String msgBody = entity.getMsgBody();
        if (msgBody != null) {
            stmt.bindString(5, msgBody);
        }

        String msgFrom = entity.getMsgFrom();
        if (msgFrom != null) {
            stmt.bindString(6, msgFrom);
        }

        String msgTo = entity.getMsgTo();
        if (msgTo != null) {
            stmt.bindString(7, msgTo);
        }

        String threadID = entity.getThreadID();
        if (threadID != null) {
            stmt.bindString(8, threadID);
        }

        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(9, msgType);
        }

        String mediaOriginPath = entity.getMediaOriginPath();
        if (mediaOriginPath != null) {
            stmt.bindString(10, mediaOriginPath);
        }
        stmt.bindLong(11, entity.getStatus());
        stmt.bindLong(12, entity.getIoType());
        stmt.bindLong(13, entity.getIsRead());
        stmt.bindLong(14, entity.getDelFlag());
        stmt.bindLong(15, entity.getNeedSync());
        stmt.bindLong(16, entity.getBizType());
        stmt.bindLong(17, entity.getTimestamp());
    }

    /**
     * Reads only the primary key. offset is the index of this entity's first column in the cursor:
     * 0 for a plain query, larger when these columns follow others in a joined result.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new Message from one cursor row. The id and text cells become null when they are
     * NULL, while the numeric cells are read directly because the schema forbids NULL there. For
     * example, with offset 3, timestamp comes from column 19.
     */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        Message entity = new Message( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // localID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // messageID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // conversationID
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // msgBody
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // msgFrom
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // msgTo
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // threadID
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // msgType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mediaOriginPath
            cursor.getInt(offset + 10), // status
            cursor.getInt(offset + 11), // ioType
            cursor.getInt(offset + 12), // isRead
            cursor.getInt(offset + 13), // delFlag
            cursor.getInt(offset + 14), // needSync
            cursor.getInt(offset + 15), // bizType
            cursor.getLong(offset + 16) // timestamp
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing Message with the row's values, so the same instance
     * stays in use after a refresh. It must read the same positions as the constructing variant
     * above.
     */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocalID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessageID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setConversationID(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsgBody(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMsgFrom(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMsgTo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setThreadID(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMsgType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMediaOriginPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStatus(cursor.getInt(offset + 10));
        entity.setIoType(cursor.getInt(offset + 11));
        entity.setIsRead(cursor.getInt(offset + 12));
        entity.setDelFlag(cursor.getInt(offset + 13));
        entity.setNeedSync(cursor.getInt(offset + 14));
        entity.setBizType(cursor.getInt(offset + 15));
        entity.setTimestamp(cursor.getLong(offset + 16));
    }

    /**
     * Called after an insert with the row id SQLite produced. Storing it lets later updates and
     * deletes of this object address the new row, and the same value is returned as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(Message entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity yields a null key rather than an exception.
     */
    @Override
    public Long getKey(Message entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this dereferences entity, so the argument must not be null. A false result
     * means the object carries no id yet.
     */
    @Override
    public boolean hasKey(Message entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true marks these entities as mutable, so greenDAO may update rows from them and
     * refresh them in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
