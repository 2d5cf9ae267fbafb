/*
 * Maps CTConversationInfo objects to and from Conversation rows through greenDAO's
 * ConversationDao. Every lookup goes through entityForId, which lower-cases the id and matches the
 * ConversationID column. Writes go through writeConversation, which reads the existing row, copies
 * the info onto it with fill, then updates or inserts. Upserts and the block and last-activity
 * updates hold this instance's lock around their read-then-write. List writes and async single
 * writes go to the handler from getReadDbHandler when there is one. Failures are printed and
 * turned into null, false, 0 or a plain return.
 */
package ctrip.android.imlib.framework.chatdb.store;

import android.text.TextUtils;

import ctrip.android.imlib.framework.chatdb.dao.ConversationDao;
import ctrip.android.imlib.framework.chatdb.entity.Conversation;
import ctrip.android.imlib.model.CTConversationInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * The conversation table of the signed-in user's database. Rows are keyed by the partner id in
 * lower case; lookups lower-case their argument to match. Reads and the single-row writes run on
 * the caller's thread, so a conversation written here can be read back at once.
 */
public class CTChatConversationDbStore extends CTChatDbStoreTool {

    /**
     * Created lazily by instance(); stays the one shared store once set.
     */
    private static CTChatConversationDbStore conversationDbStore = null;

    /**
     * Double-checked: the outer check skips locking once the store exists, and the inner one stops
     * a second instance when two threads pass the outer check together.
     */
    public static CTChatConversationDbStore instance() {
        if (conversationDbStore == null) {
            synchronized (CTChatConversationDbStore.class) {
                if (conversationDbStore == null) {
                    conversationDbStore = new CTChatConversationDbStore();
                }
            }
        }
        return conversationDbStore;
    }

    /**
     * Makes the column key: "AbC" becomes "abc" and null stays null, so ids differing only in case
     * reach the same row.
     */
    private static String key(String partnerId) {
        return partnerId == null ? null : partnerId.toLowerCase();
    }

    /**
     * Parses a time string to a long, returning 0 for null, empty or non-numeric input; spaces
     * around it are trimmed first, so " 1700 " gives 1700 while "17a" gives 0.
     */
    private static long toLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Builds the public info from a row, or null for a null row. A null row id becomes 0, and the
     * partner id falls back to the lower-cased conversationID when partnerID is empty. The long
     * last-activity time is turned back into a string, and isBlock is true only for a stored 1.
     */
    private CTConversationInfo conversationWithEntity(Conversation entity) {
        if (entity == null) {
            return null;
        }
        CTConversationInfo info = new CTConversationInfo();
        info.setId(entity.getId() == null ? 0 : entity.getId());
        info.setPartnerId(TextUtils.isEmpty(entity.getPartnerID()) ? entity.getConversationID() : entity.getPartnerID());
        info.setOwnerId(entity.getOwnerID());
        info.setType(entity.getType());
        info.setTitle(entity.getTitle());
        info.setAvatarUrl(entity.getAvatarUrl());
        info.setCreateTime(entity.getCreateTime());
        info.setLastActivityTime(String.valueOf(entity.getLastActivityTime()));
        info.setMsgIdSyncAt(entity.getMsgIdSyncAt());
        info.setMsgSyncAt(entity.getMsgSyncAt());
        info.setUpdateAt(entity.getUpdateAt());
        info.setIsBlock(entity.getIsBlock() == 1);
        info.setBizType(entity.getBizType());
        return info;
    }

    /**
     * Copies the info onto the row; values the info leaves null keep what the row holds.
     */
    private static void fill(Conversation entity, CTConversationInfo info) {
        // The key is recomputed from the partner id on every fill, so an info with "Ab" writes the
        // row keyed "ab" and keeps "Ab" as partnerID.
        entity.setConversationID(key(info.getPartnerId()));
        entity.setPartnerID(info.getPartnerId());
        if (info.getOwnerId() != null) {
            entity.setOwnerID(info.getOwnerId());
        }
        if (info.getType() != null) {
            entity.setType(info.getType());
        }
        if (info.getTitle() != null) {
            entity.setTitle(info.getTitle());
        }
        if (info.getAvatarUrl() != null) {
            entity.setAvatarUrl(info.getAvatarUrl());
        }
        if (info.getCreateTime() != null) {
            entity.setCreateTime(info.getCreateTime());
        }
        // A non-numeric last-activity string is not skipped; it parses to 0 and is stored as 0.
        if (info.getLastActivityTime() != null) {
            entity.setLastActivityTime(toLong(info.getLastActivityTime()));
        }
        if (info.getMsgIdSyncAt() != null) {
            entity.setMsgIdSyncAt(info.getMsgIdSyncAt());
        }
        if (info.getMsgSyncAt() != null) {
            entity.setMsgSyncAt(info.getMsgSyncAt());
        }
        if (info.getUpdateAt() != null) {
            entity.setUpdateAt(info.getUpdateAt());
        }
        // isBlock and bizType have no null guard, so every write replaces the row's values with
        // the info's, unlike the guarded fields above.
        entity.setIsBlock(info.getIsBlock() ? 1 : 0);
        entity.setBizType(info.getBizType());
    }

    /**
     * Reads through the readable database and returns the first matching row or null; limit(1)
     * keeps it to a single row even if several share the key.
     */
    private Conversation entityForId(String partnerId) {
        ConversationDao dao = getOpenReadableDb().getConversationDao();
        List<Conversation> rows = dao.queryBuilder()
                .where(ConversationDao.Properties.ConversationID.eq(key(partnerId))).limit(1).list();
        return rows == null || rows.isEmpty() ? null : rows.get(0);
    }

    public CTConversationInfo conversationForId(String partnerId) {
        // An empty id and a query failure both give null, so null does not tell a missing row from
        // an error.
        if (TextUtils.isEmpty(partnerId)) {
            return null;
        }
        try {
            return conversationWithEntity(entityForId(partnerId));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every conversation, latest activity first; null if the query fails.
     */
    public List<CTConversationInfo> allConversations() {
        return getConversationsWithLimit(null, 0, true);
    }

    /**
     * Conversations whose last activity is before lastTimeExclusive (all when it is empty),
     * ordered by last activity (latest first when desc), at most limit of them (0 = no limit).
     */
    public List<CTConversationInfo> getConversationsWithLimit(String lastTimeExclusive, int limit, boolean desc) {
        // Stays null when the query throws, so a caller sees null for a failure and an empty list
        // when no rows match.
        List<CTConversationInfo> result = null;
        try {
            ConversationDao dao = getOpenReadableDb().getConversationDao();
            QueryBuilder<Conversation> builder = dao.queryBuilder();
            if (!TextUtils.isEmpty(lastTimeExclusive)) {
                // Strict less-than on the parsed time: with "1000", a row at 1000 is left out and
                // one at 999 is kept; a non-numeric value parses to 0, so only rows below 0 match.
                builder.where(ConversationDao.Properties.LastActivityTime.lt(toLong(lastTimeExclusive)));
            }
            if (desc) {
                builder.orderDesc(ConversationDao.Properties.LastActivityTime);
            } else {
                builder.orderAsc(ConversationDao.Properties.LastActivityTime);
            }
            // Zero or a negative limit means no limit.
            if (limit > 0) {
                builder.limit(limit);
            }
            List<Conversation> rows = builder.list();
            result = new ArrayList<>();
            if (rows != null) {
                for (Conversation row : rows) {
                    result.add(conversationWithEntity(row));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Upsert keyed on the partner id, on the caller's thread.
     */
    public void insertConversation(CTConversationInfo info) {
        insertConversation(info, false);
    }

    /**
     * @param async true writes later on the store's handler thread, false writes now
     */
    public void insertConversation(final CTConversationInfo info, boolean async) {
        // A missing info or partner id writes nothing, since the row key is made from the partner
        // id.
        if (info == null || TextUtils.isEmpty(info.getPartnerId())) {
            return;
        }
        // With async requested but no handler, the write runs on the caller's thread instead.
        if (async && getReadDbHandler() != null) {
            getReadDbHandler().post(new Runnable() {
                @Override
                public void run() {
                    writeConversation(info);
                }
            });
        } else {
            writeConversation(info);
        }
    }

    /**
     * Synchronized so that two upserts through this instance cannot both find no row and both
     * insert; the lookup and the write happen under one lock.
     */
    private synchronized void writeConversation(CTConversationInfo info) {
        try {
            Conversation entity = entityForId(info.getPartnerId());
            ConversationDao writeDao = getOpenWritableDb().getConversationDao();
            if (entity != null) {
                fill(entity, info);
                writeDao.update(entity);
            } else {
                entity = new Conversation();
                fill(entity, info);
                writeDao.insert(entity);
            }
            // Copies the row key back onto the info; greenDAO sets the key on insert, so a newly
            // inserted conversation gets its id here.
            if (entity.getId() != null) {
                info.setId(entity.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the list later on the store's handler thread, one upsert per entry.
     */
    public void insertConversations(final List<CTConversationInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        // Shallow copy, so adding or removing entries in the caller's list afterwards does not
        // change what the posted task writes.
        final List<CTConversationInfo> copy = new ArrayList<>(infos);
        Runnable write = new Runnable() {
            @Override
            public void run() {
                for (CTConversationInfo info : copy) {
                    if (info != null && !TextUtils.isEmpty(info.getPartnerId())) {
                        writeConversation(info);
                    }
                }
            }
        };
        // Without a handler, the whole list is written at once on the caller's thread.
        if (getReadDbHandler() != null) {
            getReadDbHandler().post(write);
        } else {
            write.run();
        }
    }

    /**
     * True when the row is gone afterwards (also when there was none).
     */
    public boolean deleteConversationForId(String partnerId) {
        if (TextUtils.isEmpty(partnerId)) {
            return false;
        }
        try {
            ConversationDao dao = getOpenWritableDb().getConversationDao();
            DeleteQuery<Conversation> delete = dao.queryBuilder()
                    .where(ConversationDao.Properties.ConversationID.eq(key(partnerId))).buildDelete();
            // Deletes every row with the key in one statement; the result below comes from a fresh
            // read, not from a count of deleted rows.
            delete.executeDeleteWithoutDetachingEntities();
            return entityForId(partnerId) == null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void updateBlockForConversationId(String partnerId, boolean isBlock) {
        if (TextUtils.isEmpty(partnerId)) {
            return;
        }
        try {
            // The read and the update share the same lock as writeConversation, so an upsert
            // through this instance cannot slip between them; a missing row is not created.
            synchronized (this) {
                Conversation entity = entityForId(partnerId);
                if (entity != null) {
                    entity.setIsBlock(isBlock ? 1 : 0);
                    getOpenWritableDb().getConversationDao().update(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the conversation's last activity to the given ms time.
     */
    public void updateLastMsgAtForConversationId(String partnerId, String lastMsgAt) {
        // Both the id and the time must be non-empty; a non-numeric time still goes through and is
        // stored as 0.
        if (TextUtils.isEmpty(partnerId) || TextUtils.isEmpty(lastMsgAt)) {
            return;
        }
        try {
            synchronized (this) {
                Conversation entity = entityForId(partnerId);
                if (entity != null) {
                    // No comparison with the stored time is made, so an earlier value replaces a
                    // later one.
                    entity.setLastActivityTime(toLong(lastMsgAt));
                    getOpenWritableDb().getConversationDao().update(entity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The number of conversations of the signed-in user; the database holds that user's rows only.
     */
    public int queryConversationCountByOwnerId() {
        try {
            // count() returns a long, which is cast to int; a failure reads as 0, the same as
            // having no conversations.
            return (int) getOpenReadableDb().getConversationDao().queryBuilder().count();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
