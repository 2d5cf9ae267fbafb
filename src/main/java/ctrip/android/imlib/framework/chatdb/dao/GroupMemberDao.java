/*
 * Converts GroupMember entities to and from the GROUP_MEMBER table, whose rows each hold a
 * conversation id and a user id along with display and state fields. Each Properties ordinal fixes
 * the column's place in the DDL, its bind index (ordinal plus one) and its cursor offset, and
 * every read and write method here depends on the same fourteen-column order. AbstractDao drives
 * the flow: bindValues fills insert and update statements, readEntity and readKey turn cursor rows
 * into objects, and updateKeyAfterInsert copies the assigned row id back. The eight text columns
 * allow NULL; the six int columns do not.
 */
package ctrip.android.imlib.framework.chatdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import ctrip.android.imlib.framework.chatdb.entity.GroupMember;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GROUP_MEMBER", in the form greenDAO's generator emits.
 */
public class GroupMemberDao extends AbstractDao<GroupMember, Long> {

    public static final String TABLENAME = "GROUP_MEMBER";

    /**
     * Properties of entity GroupMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only this property has the pk flag set; nothing in the table constrains a conversation
         * and user pair to appear only once.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ConversationID = new Property(1, String.class, "conversationID", false, "CONVERSATION_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property Extend = new Property(3, String.class, "extend", false, "EXTEND");
        public final static Property ChatBg = new Property(4, String.class, "chatBg", false, "CHAT_BG");
        public final static Property NickName = new Property(5, String.class, "nickName", false, "NICK_NAME");
        public final static Property UserAvatar = new Property(6, String.class, "userAvatar", false, "USER_AVATAR");
        /**
         * Stored as TEXT, so SQL comparisons and ORDER BY on this column compare strings, not
         * numbers.
         */
        public final static Property UserJoinTime = new Property(7, String.class, "userJoinTime", false, "USER_JOIN_TIME");
        /**
         * From here on all six properties are primitive int, mapped to NOT NULL INTEGER columns
         * and read with getInt, so they never come back as null.
         */
        public final static Property IsShowName = new Property(8, int.class, "isShowName", false, "IS_SHOW_NAME");
        public final static Property IsTop = new Property(9, int.class, "isTop", false, "IS_TOP");
        public final static Property KickState = new Property(10, int.class, "kickState", false, "KICK_STATE");
        public final static Property Shield = new Property(11, int.class, "shield", false, "SHIELD");
        public final static Property UserRole = new Property(12, int.class, "userRole", false, "USER_ROLE");
        public final static Property UserWeight = new Property(13, int.class, "userWeight", false, "USER_WEIGHT");
    }

    public GroupMemberDao(DaoConfig config) {
        super(config);
    }

    /**
     * DaoSession uses this form and passes itself so the DAO belongs to that session.
     */
    public GroupMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table exists, even if its
        // columns differ from this list.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must match the Properties ordinals, since reads use fixed cursor
        // offsets rather than column names.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_MEMBER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONVERSATION_ID\" TEXT ," + // 1: conversationID
                "\"USER_ID\" TEXT ," + // 2: userId
                "\"EXTEND\" TEXT ," + // 3: extend
                "\"CHAT_BG\" TEXT ," + // 4: chatBg
                "\"NICK_NAME\" TEXT ," + // 5: nickName
                "\"USER_AVATAR\" TEXT ," + // 6: userAvatar
                "\"USER_JOIN_TIME\" TEXT ," + // 7: userJoinTime
                "\"IS_SHOW_NAME\" INTEGER NOT NULL ," + // 8: isShowName
                "\"IS_TOP\" INTEGER NOT NULL ," + // 9: isTop
                "\"KICK_STATE\" INTEGER NOT NULL ," + // 10: kickState
                "\"SHIELD\" INTEGER NOT NULL ," + // 11: shield
                "\"USER_ROLE\" INTEGER NOT NULL ," + // 12: userRole
                "\"USER_WEIGHT\" INTEGER NOT NULL);"); // 13: userWeight
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists the DROP throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_MEMBER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupMember entity) {
        // Clearing first ensures a null text field ends up NULL rather than keeping the value
        // bound for the previous entity on this reused statement.
        stmt.clearBindings();

        // Leaving index 1 unbound on insert lets SQLite assign the next AUTOINCREMENT id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String conversationID = entity.getConversationID();
        if (conversationID != null) {
            stmt.bindString(2, conversationID);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(4, extend);
        }

        String chatBg = entity.getChatBg();
        if (chatBg != null) {
            stmt.bindString(5, chatBg);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(6, nickName);
        }

        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(7, userAvatar);
        }

        String userJoinTime = entity.getUserJoinTime();
        if (userJoinTime != null) {
            stmt.bindString(8, userJoinTime);
        }
        // The ints are bound without null checks at indexes 9 to 14; for example, userWeight has
        // ordinal 13 and so goes to index 14.
        stmt.bindLong(9, entity.getIsShowName());
        stmt.bindLong(10, entity.getIsTop());
        stmt.bindLong(11, entity.getKickState());
        stmt.bindLong(12, entity.getShield());
        stmt.bindLong(13, entity.getUserRole());
        stmt.bindLong(14, entity.getUserWeight());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupMember entity) {
        // Mirrors the DatabaseStatement overload for the raw Android statement; any column change
        // must be made in both.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String conversationID = entity.getConversationID();
        if (conversationID != null) {
            stmt.bindString(2, conversationID);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        String extend = entity.getExtend();
        if (extend != null) {
            stmt.bindString(4, extend);
        }

        String chatBg = entity.getChatBg();
        if (chatBg != null) {
            stmt.bindString(5, chatBg);
        }

        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(6, nickName);
        }

        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(7, userAvatar);
        }

        String userJoinTime = entity.getUserJoinTime();
        if (userJoinTime != null) {
            stmt.bindString(8, userJoinTime);
        }
        stmt.bindLong(9, entity.getIsShowName());
        stmt.bindLong(10, entity.getIsTop());
        stmt.bindLong(11, entity.getKickState());
        stmt.bindLong(12, entity.getShield());
        stmt.bindLong(13, entity.getUserRole());
        stmt.bindLong(14, entity.getUserWeight());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, which is non-zero when the
        // row comes from a join.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GroupMember readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order; text columns pass null for SQL NULL,
        // while the int columns need no check because they are NOT NULL.
        GroupMember entity = new GroupMember( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // conversationID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // extend
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // chatBg
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // nickName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userAvatar
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // userJoinTime
            cursor.getInt(offset + 8), // isShowName
            cursor.getInt(offset + 9), // isTop
            cursor.getInt(offset + 10), // kickState
            cursor.getInt(offset + 11), // shield
            cursor.getInt(offset + 12), // userRole
            cursor.getInt(offset + 13) // userWeight
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GroupMember entity, int offset) {
        // Overwrites every field of an existing instance, so values the entity held before are
        // replaced, including with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConversationID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExtend(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChatBg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNickName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserAvatar(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUserJoinTime(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsShowName(cursor.getInt(offset + 8));
        entity.setIsTop(cursor.getInt(offset + 9));
        entity.setKickState(cursor.getInt(offset + 10));
        entity.setShield(cursor.getInt(offset + 11));
        entity.setUserRole(cursor.getInt(offset + 12));
        entity.setUserWeight(cursor.getInt(offset + 13));
    }

    @Override
    protected final Long updateKeyAfterInsert(GroupMember entity, long rowId) {
        // Writing rowId into the entity makes hasKey true, so the base class and later updates can
        // address this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GroupMember entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GroupMember entity) {
        // Dereferences entity, so a null argument throws a NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true lets loaded GroupMember objects be changed and saved with update.
        return true;
    }

}
