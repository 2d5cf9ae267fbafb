/*
 * Stores group info in the current user's database, in rows keyed by a ConversationID column that
 * holds the group id. The insert and delete methods post their work to the worker Handler from
 * CTChatDbStore and return at once, so a read made right after them may not see the change yet.
 * Reads run synchronously on the caller's thread. insertionRecordForGroupInfo and
 * groupInfoWithEntity convert between CTChatGroupInfo and the GroupInfo entity. Failures are
 * caught and printed, and the caller then gets null or false. That includes calls made before
 * CTChatDbStore is initialised, which throw inside the try.
 */
package ctrip.android.imlib.framework.chatdb.store;

import android.text.TextUtils;

import ctrip.android.imlib.framework.chatdb.dao.DaoSession;
import ctrip.android.imlib.framework.chatdb.dao.GroupInfoDao;
import ctrip.android.imlib.framework.chatdb.entity.GroupInfo;
import ctrip.android.imlib.model.CTChatGroupInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;

/**
 *  群组信息 Table 处理
 */
public class CTChatGroupInfoDbStore extends CTChatDbStoreTool
{
    /**
     * Separate from CTChatDbStore's singleton; it holds no state of its own, and every database
     * call goes through the shared store.
     */
    private static CTChatGroupInfoDbStore groupInfoDbStore = null;

    public static CTChatGroupInfoDbStore instance()
    {
        if (groupInfoDbStore == null)
        {
            synchronized (CTChatGroupInfoDbStore.class)
            {
                if (groupInfoDbStore == null)
                {
                    groupInfoDbStore = new CTChatGroupInfoDbStore();
                }
            }
        }
        return groupInfoDbStore;
    }

    /**
     * Returns null for a null input or an empty group id, and insertGroupInfoWithEntity then
     * ignores it. Fields copy one to one, except that portraitUri goes to GroupAvatar and desc
     * goes to Summary. The primary key is left unset; the upsert decides it.
     */
    private GroupInfo insertionRecordForGroupInfo(CTChatGroupInfo groupInfo)
    {
        GroupInfo entity = null;

        if (groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupId())) {
            entity = new GroupInfo();

            entity.setConversationID(groupInfo.getGroupId());
            entity.setGroupAvatar(groupInfo.getPortraitUri());
            entity.setBulletin(groupInfo.getBulletin());
            entity.setBulletinTitle(groupInfo.getBulletinTitle());
            entity.setExtend(groupInfo.getExtend());
            entity.setGroupName(groupInfo.getGroupName());
            entity.setGroupType(groupInfo.getGroupType());
            entity.setMemberCount(groupInfo.getMemberCount());
            entity.setSummary(groupInfo.getDesc());
        }
        return entity;
    }

    /**
     * Upsert keyed on ConversationID, run on the caller's thread. A null entity is ignored. Errors
     * are printed and nothing is written, including when unique() finds more than one matching
     * row. Synchronized, so two answers for one group, each on its own thread, can't both find no
     * row and insert two.
     */
    public synchronized void insertGroupInfoWithEntity(GroupInfo groupInfoEntity)
    {
        if (groupInfoEntity != null)
        {
            try
            {
                DaoSession daoSessionReadable = getOpenReadableDb();
                GroupInfoDao readDao = daoSessionReadable.getGroupInfoDao();
                DaoSession daoSessionWritable = getOpenWritableDb();
                GroupInfoDao writeDao = daoSessionWritable.getGroupInfoDao();
                GroupInfo dbEntity = readDao.queryBuilder().where(GroupInfoDao.Properties.ConversationID.eq(groupInfoEntity.getConversationID())).unique();
                if (dbEntity != null)
                {
                    // Copying the stored row's primary key onto the new entity makes update()
                    // overwrite that row in place, instead of looking for a row under an empty
                    // key.
                    groupInfoEntity.setId(dbEntity.getId());
                    writeDao.update(groupInfoEntity);
                }
                else
                {
                    writeDao.insert(groupInfoEntity);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null or empty list returns without posting anything. The whole list is handled in a single
     * Runnable on the worker thread, in list order. Items with a null or empty group id are
     * skipped one by one. The list is read only when the Runnable runs, so changes the caller
     * makes after this call are what get written.
     */
    public void insertGroupInfos(final List<CTChatGroupInfo> groupInfos)
    {
        if (groupInfos == null || groupInfos.size() == 0) {
            return;
        }
        getReadDbHandler().post(new Runnable() {
            @Override
            public void run() {
                int size = groupInfos.size();
                for (int i = 0; i < size; ++ i) {
                    CTChatGroupInfo groupInfo = groupInfos.get(i);
                    GroupInfo entity = insertionRecordForGroupInfo(groupInfo);
                    insertGroupInfoWithEntity(entity);
                }
            }
        });
    }

    /**
     * The id is checked before posting, so invalid input never queues any work. Conversion and
     * upsert are the same as in insertGroupInfos.
     */
    public void insertGroupInfo(final CTChatGroupInfo groupInfo)
    {
        if (groupInfo == null || TextUtils.isEmpty(groupInfo.getGroupId())) {
            return;
        }
        getReadDbHandler().post(new Runnable() {
            @Override
            public void run() {
                GroupInfo entity = insertionRecordForGroupInfo(groupInfo);
                insertGroupInfoWithEntity(entity);
            }
        });
    }

    /**
     * True only when recordForGroupId finds a row. A failed lookup also gives false, because
     * recordForGroupId returns null on error.
     */
    public boolean containGroupInfo(CTChatGroupInfo groupInfo)
    {
        if (groupInfo != null)
        {
            if (recordForGroupId(groupInfo.getGroupId()) != null)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }

    /**
     * The reverse of insertionRecordForGroupInfo; the entity's primary key is not carried over.
     */
    private CTChatGroupInfo groupInfoWithEntity(GroupInfo entity)
    {
        CTChatGroupInfo groupInfo = null;

        if (entity == null)
        {
            groupInfo = null;
        } else
        {
            groupInfo = new CTChatGroupInfo();
            groupInfo.setGroupId(entity.getConversationID());
            groupInfo.setPortraitUri(entity.getGroupAvatar());
            groupInfo.setBulletin(entity.getBulletin());
            groupInfo.setBulletinTitle(entity.getBulletinTitle());
            groupInfo.setExtend(entity.getExtend());
            groupInfo.setGroupName(entity.getGroupName());
            groupInfo.setGroupType(entity.getGroupType());
            groupInfo.setMemberCount(entity.getMemberCount());
            groupInfo.setDesc(entity.getSummary());
        }
        return groupInfo;
    }

    /**
     * Runs on the caller's thread. Returns null for an empty id, for no matching row, or for any
     * error, including more than one row, where unique() throws.
     */
    public CTChatGroupInfo recordForGroupId(String groupId)
    {
        CTChatGroupInfo groupInfo = null;

        if (!TextUtils.isEmpty(groupId))
        {
            try
            {
                DaoSession daoSessionReadable = getOpenReadableDb();
                GroupInfoDao readDao = daoSessionReadable.getGroupInfoDao();
                GroupInfo dbEntity = readDao.queryBuilder().where(GroupInfoDao.Properties.ConversationID.eq(groupId)).unique();
                if (dbEntity != null)
                {
                    groupInfo = groupInfoWithEntity(dbEntity);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return groupInfo;
    }

    /**
     * Same query as recordForGroupId, but returns the raw entity. Errors are swallowed without
     * printing, so a failure looks the same as a missing row.
     */
    public GroupInfo getGroupInfoByGroupId(String groupId)
    {
        GroupInfo groupInfoEntity = null;
        if (!TextUtils.isEmpty(groupId))
        {
            try
            {
                DaoSession daoSessionReadable = getOpenReadableDb();
                GroupInfoDao readDao = daoSessionReadable.getGroupInfoDao();
                GroupInfo dbEntity = readDao.queryBuilder().where(GroupInfoDao.Properties.ConversationID.eq(groupId)).unique();
                groupInfoEntity = dbEntity;
            } catch (Exception e)
            {

            }
        }

        return groupInfoEntity;
    }

    /**
     * All-or-nothing. For ids ["a","b","c"] with no row for "b", the loop stops at "b" and the
     * result is null, not ["a"]. A null list gives null and an empty list gives an empty list.
     * Each id runs its own query.
     */
    public List<CTChatGroupInfo> recordForGroupIds(List<String> groupIds)
    {
        List<CTChatGroupInfo> groupInfos = null;
        boolean isOK = true;

        if (groupIds != null)
        {
            try
            {
                groupInfos = new ArrayList<CTChatGroupInfo>();
                int size = groupIds.size();
                for (int i = 0; i < size; i++)
                {
                    String groupId = groupIds.get(i);
                    CTChatGroupInfo groupInfo = recordForGroupId(groupId);
                    if (groupInfo == null)
                    {
                        isOK = false;
                        break;
                    }
                    groupInfos.add(groupInfo);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // isOK turns false only when an id has no row or its lookup failed; an exception thrown in
        // the loop leaves the partial list in place.
        if (!isOK)
        {
            groupInfos = null;
        }

        return groupInfos;
    }

    /**
     * Returns every row in the order the unordered query gives. The result is an empty list for an
     * empty table and null when the query fails.
     */
    public List<CTChatGroupInfo> allGroupInfos()
    {
        List<CTChatGroupInfo> groupInfos = null;

        try
        {
            DaoSession daoSessionReadable = getOpenReadableDb();
            GroupInfoDao readDao = daoSessionReadable.getGroupInfoDao();
            List<GroupInfo> dbEntities = readDao.queryBuilder().list();
            if (dbEntities != null)
            {
                CTChatGroupInfo groupInfo = null;
                GroupInfo entity = null;
                groupInfos = new ArrayList<CTChatGroupInfo>();
                int size = dbEntities.size();
                for (int i = 0; i < size; i++)
                {
                    entity = dbEntities.get(i);
                    groupInfo = groupInfoWithEntity(entity);
                    if(groupInfos != null)
                    {
                        groupInfos.add(groupInfo);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return groupInfos;
    }

    /**
     * An empty id posts nothing. Because it shares the handler with inserts, it runs after any
     * insert that was posted earlier. The delete is one SQL statement on the ConversationID match,
     * so rows are removed without being loaded first.
     */
    public void deleteInfoForGroupId(final String groupId)
    {
        if (!TextUtils.isEmpty(groupId))
        {
            getReadDbHandler().post(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        DaoSession daoSession = getOpenWritableDb();
                        GroupInfoDao dao = daoSession.getGroupInfoDao();
                        DeleteQuery<GroupInfo> bd = dao.queryBuilder().where(GroupInfoDao.Properties.ConversationID.eq(groupId)).buildDelete();
                        bd.executeDeleteWithoutDetachingEntities();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * There is no input check. The table is emptied on the worker thread after all writes already
     * queued there have run.
     */
    public void deleteAllGroupInfos()
    {
        getReadDbHandler().post(new Runnable() {
            @Override
            public void run() {
                try
                {
                    DaoSession daoSession = getOpenWritableDb();
                    GroupInfoDao dao = daoSession.getGroupInfoDao();
                    dao.deleteAll();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }
}
