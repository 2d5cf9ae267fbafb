/*
 * Stores group members in a local greenDAO table and converts each row to and from the
 * CTChatGroupMember model. Inserts go through insertionRecordForGroupMember and then
 * insertGroupMemberWithEntity, which updates the row matching the pair (conversation ID,
 * lowercased user ID) or inserts a new one. The list and single-member insert methods and all
 * delete methods post their work to the handler from getReadDbHandler and return before it runs.
 * The query methods run on the caller's thread and convert rows back through
 * groupMemberWithEntity. Exceptions are printed and swallowed, so a failed call returns null, zero
 * or a partly built list.
 */
package ctrip.android.imlib.framework.chatdb.store;

import android.text.TextUtils;

import ctrip.android.imlib.framework.chatdb.dao.GroupMemberDao;
import ctrip.android.imlib.framework.chatdb.entity.GroupMember;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;

public class CTChatGroupMemberDbStore extends CTChatDbStoreTool {

    private static CTChatGroupMemberDbStore groupMemberDbStore = null;

    /**
     * Lazily creates one shared store. The field is checked a second time inside the class lock so
     * that two threads racing on first use don't both construct an instance.
     */
    public static CTChatGroupMemberDbStore instance() {
        if (groupMemberDbStore == null) {
            synchronized (CTChatGroupMemberDbStore.class) {
                if (groupMemberDbStore == null) {
                    groupMemberDbStore = new CTChatGroupMemberDbStore();
                }
            }
        }
        return groupMemberDbStore;
    }

    /**
     * Returns null when the member, its group ID or its user ID is missing, and
     * insertGroupMemberWithEntity treats null as a no-op. The group ID becomes the conversation
     * ID. The user ID is lowercased, so "AbC" is stored as "abc", which is the form every lookup
     * and delete here searches for. No primary key is set; the upsert adds one when a row already
     * exists.
     */
    private GroupMember insertionRecordForGroupMember(final CTChatGroupMember groupMember) {
        if (groupMember == null || TextUtils.isEmpty(groupMember.getGroupId())
                || TextUtils.isEmpty(groupMember.getUserId()))
            return null;
        GroupMember groupMemberEntity = new GroupMember();
        groupMemberEntity.setConversationID(groupMember.getGroupId());
        groupMemberEntity.setExtend(groupMember.getExtend());
        groupMemberEntity.setChatBg(groupMember.getChatBackGround());
        groupMemberEntity.setIsShowName(groupMember.getShowMemberName());
        groupMemberEntity.setIsTop(groupMember.getIsTop());
        groupMemberEntity.setKickState(groupMember.getKickState());
        groupMemberEntity.setNickName(groupMember.getNick());
        groupMemberEntity.setShield(groupMember.getMsgBlock());
        groupMemberEntity.setUserAvatar(groupMember.getPortraitUrl());
        groupMemberEntity.setUserId(groupMember.getUserId().toLowerCase());
        groupMemberEntity.setUserJoinTime(groupMember.getUserJoinTime());
        groupMemberEntity.setUserRole(groupMember.getUserRole());
        groupMemberEntity.setUserWeight(groupMember.getUserWeight());
        return groupMemberEntity;
    }

    /**
     * Runs synchronously on the caller's thread. When a row exists for the conversation and
     * lowercased user ID, its primary key is copied into the entity so that update overwrites that
     * row with every field of the new entity, including nulls. greenDAO's unique() throws if two
     * rows match, and that exception is caught here, so nothing is written in that case.
     */
    public void insertGroupMemberWithEntity(final GroupMember groupMemberEntity) {
        if (groupMemberEntity == null)
            return;
        try {
            GroupMemberDao groupMemberDao = getOpenReadableDb().getGroupMemberDao();
            GroupMember record = groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.ConversationID.eq(groupMemberEntity.getConversationID()),
                    GroupMemberDao.Properties.UserId.eq(groupMemberEntity.getUserId().toLowerCase())).unique();
            // The lookup uses the readable database, and the write switches to the DAO from the
            // writable one.
            groupMemberDao = getOpenWritableDb().getGroupMemberDao();
            if (record != null) {
                groupMemberEntity.setId(record.getId());
                groupMemberDao.update(groupMemberEntity);
            } else {
                groupMemberDao.insert(groupMemberEntity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The entire loop runs as a single posted task, so the list is read when the task runs, not
     * when this method is called. Entries that fail conversion (null, or with an empty group or
     * user ID) become null and are skipped by the upsert.
     */
    public void insertGroupMembers(final List<CTChatGroupMember> groupMembers) {
        if (groupMembers == null || groupMembers.size() == 0)
            return;

        getReadDbHandler().post(new Runnable() {
            @Override
            public void run() {
                int size = groupMembers.size();
                for (int i = 0; i < size; i++) {
                    CTChatGroupMember groupMember = groupMembers.get(i);
                    GroupMember groupMemberEntity = insertionRecordForGroupMember(groupMember);
                    insertGroupMemberWithEntity(groupMemberEntity);
                }
            }
        });
    }


    /**
     * Only the group ID is checked before posting. A missing user ID is caught later, when
     * conversion returns null and the upsert ignores it.
     */
    public void insertGroupMember(final CTChatGroupMember groupMember) {
        if (groupMember == null || TextUtils.isEmpty(groupMember.getGroupId()))
            return;

        getReadDbHandler().post(new Runnable() {
            @Override
            public void run() {
                GroupMember groupMemberEntity = insertionRecordForGroupMember(groupMember);
                insertGroupMemberWithEntity(groupMemberEntity);
            }
        });
    }

    /**
     * Reverse of insertionRecordForGroupMember. The user ID is returned exactly as stored, which
     * is lowercase for rows written by this class.
     */
    private CTChatGroupMember groupMemberWithEntity(GroupMember groupMemberEntity) {

        CTChatGroupMember groupMember = null;
        if (groupMemberEntity == null)
            return groupMember;

        groupMember = new CTChatGroupMember();
        groupMember.setGroupId(groupMemberEntity.getConversationID());
        groupMember.setExtend(groupMemberEntity.getExtend());
        groupMember.setChatBackGround(groupMemberEntity.getChatBg());
        groupMember.setShowMemberName(groupMemberEntity.getIsShowName());
        groupMember.setIsTop(groupMemberEntity.getIsTop());
        groupMember.setKickState(groupMemberEntity.getKickState());
        groupMember.setNick(groupMemberEntity.getNickName());
        groupMember.setMsgBlock(groupMemberEntity.getShield());
        groupMember.setPortraitUrl(groupMemberEntity.getUserAvatar());
        groupMember.setUserId(groupMemberEntity.getUserId());
        groupMember.setUserJoinTime(groupMemberEntity.getUserJoinTime());
        groupMember.setUserRole(groupMemberEntity.getUserRole());
        groupMember.setUserWeight(groupMemberEntity.getUserWeight());
        return groupMember;
    }

    /**
     * Returns the group's members ordered by user weight, highest first. Returns null for an empty
     * group ID or when the query throws. If an exception occurs during conversion, the members
     * added so far are returned.
     */
    public List<CTChatGroupMember> allMembersForGroupId(final String groupId) {
        if (TextUtils.isEmpty(groupId))
            return null;

        List<CTChatGroupMember> groupMembers = null;
        try {
            GroupMemberDao groupMemberDao = getOpenReadableDb().getGroupMemberDao();
            List<GroupMember> groupMemberEntities = groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.ConversationID.eq(groupId)).orderDesc(GroupMemberDao.Properties.UserWeight).list();
            if (groupMemberEntities == null)
                return groupMembers;
            groupMembers = new ArrayList<>();
            int size = groupMemberEntities.size();
            for (int i = 0; i < size; i++) {
                GroupMember groupMemberEntity = groupMemberEntities.get(i);
                if (groupMemberEntity == null)
                    continue;
                CTChatGroupMember groupMember = groupMemberWithEntity(groupMemberEntity);
                if (groupMembers != null) {
                    // The logged-in user's own entry shows the current login avatar
                    if (StringUtil.equalsIgnoreCase(groupMember.getUserId(), CommonUtil.getUserId())) {
                        groupMember.setPortraitUrl(CommonUtil.getCTLoginInfo().getAvatar());
                    }
                    groupMembers.add(groupMember);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupMembers;
    }


    /**
     * Same as allMembersForGroupId except that only rows whose kick state equals 1 are kept. The
     * entry for the logged-in user gets the same avatar override.
     */
    public List<CTChatGroupMember> activityMembersForGroupId(final String groupId) {
        if (TextUtils.isEmpty(groupId))
            return null;

        List<CTChatGroupMember> groupMembers = null;
        try {
            GroupMemberDao groupMemberDao = getOpenReadableDb().getGroupMemberDao();
            List<GroupMember> groupMemberEntities = groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.ConversationID.eq(groupId), GroupMemberDao.Properties.KickState.eq(1)).orderDesc(GroupMemberDao.Properties.UserWeight).list();
            if (groupMemberEntities == null)
                return groupMembers;
            groupMembers = new ArrayList<>();
            int size = groupMemberEntities.size();
            for (int i = 0; i < size; i++) {
                GroupMember groupMemberEntity = groupMemberEntities.get(i);
                if (groupMemberEntity == null)
                    continue;
                CTChatGroupMember groupMember = groupMemberWithEntity(groupMemberEntity);
                if (groupMembers != null) {
                    if (StringUtil.equalsIgnoreCase(groupMember.getUserId(), CommonUtil.getUserId())) {
                        groupMember.setPortraitUrl(CommonUtil.getCTLoginInfo().getAvatar());
                    }
                    groupMembers.add(groupMember);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupMembers;
    }

    /**
     * Returns rows from every group, ordered by user weight with the highest first. Unlike the
     * per-group queries, this one does not swap the logged-in user's avatar for the current login
     * avatar.
     */
    public List<CTChatGroupMember> allGroupMembers() {
        List<CTChatGroupMember> groupMembers = null;
        try {
            GroupMemberDao groupMemberDao = getOpenReadableDb().getGroupMemberDao();
            List<GroupMember> groupMemberEntities = groupMemberDao.queryBuilder().orderDesc(GroupMemberDao.Properties.UserWeight).list();
            if (groupMemberEntities == null)
                return groupMembers;
            groupMembers = new ArrayList<>();
            int size = groupMemberEntities.size();
            for (int i = 0; i < size; i++) {
                GroupMember groupMemberEntity = groupMemberEntities.get(i);
                if (groupMemberEntity == null)
                    continue;
                CTChatGroupMember groupMember = groupMemberWithEntity(groupMemberEntity);
                if (groupMembers != null) {
                    groupMembers.add(groupMember);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupMembers;
    }

    /**
     * The uid is lowercased to match how user IDs are stored, while the group ID must match
     * exactly. Returns null when nothing matches, when either ID is empty, or when unique() throws
     * because duplicate rows exist.
     */
    public CTChatGroupMember getGrogupMember(String groupId, String uid) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(uid))
            return null;
        CTChatGroupMember groupMember = null;
        try {
            GroupMemberDao groupMemberDao = getOpenReadableDb().getGroupMemberDao();
            GroupMember groupMemberEntitie = groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.ConversationID.eq(groupId), GroupMemberDao.Properties.UserId.eq(uid.toLowerCase())).unique();
            if (groupMemberEntitie == null)
                return groupMember;
            groupMember = groupMemberWithEntity(groupMemberEntitie);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupMember;
    }

    /**
     * Expects at most one member with the given role in the group. If, for example, two rows share
     * that role, unique() throws, the exception is caught, and the result is null.
     */
    public CTChatGroupMember getGrogupMemberForRole(final String groupId, final int role) {
        if (TextUtils.isEmpty(groupId))
            return null;
        CTChatGroupMember groupMember = null;
        try {
            GroupMemberDao groupMemberDao = getOpenReadableDb().getGroupMemberDao();
            GroupMember groupMemberEntitie = groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.ConversationID.eq(groupId), GroupMemberDao.Properties.UserRole.eq(role)).unique();
            if (groupMemberEntitie == null)
                return groupMember;
            groupMember = groupMemberWithEntity(groupMemberEntitie);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupMember;
    }

    /**
     * The group ID is not checked for emptiness before the count query. Returns 0 both when the
     * query fails and when the group has no rows.
     */
    public long memberCountForGroupId(final String groupId) {
        long count = 0;
        try {
            GroupMemberDao groupMemberDao = getOpenReadableDb().getGroupMemberDao();
            count = groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.ConversationID.eq(groupId)).count();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * No ordering is applied, so the rows returned follow the database's order rather than user
     * weight. The limit is passed straight to the query. There is no avatar override.
     */
    public List<CTChatGroupMember> memberForGroupIdAndLimit(final String groupId, int limit) {
        if (TextUtils.isEmpty(groupId))
            return null;
        List<CTChatGroupMember> groupMembers = null;
        try {
            GroupMemberDao groupMemberDao = getOpenReadableDb().getGroupMemberDao();
            List<GroupMember> groupMemberEntites = groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.ConversationID.eq(groupId)).limit(limit).list();
            if (groupMemberEntites == null)
                return groupMembers;
            groupMembers = new ArrayList<>();
            int size = groupMemberEntites.size();
            for (int i = 0; i < size; i++) {
                GroupMember groupMemberEntity = groupMemberEntites.get(i);
                if (groupMemberEntity == null)
                    continue;
                groupMembers.add(groupMemberWithEntity(groupMemberEntity));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupMembers;
    }

    /**
     * Asynchronously deletes every row for the group. executeDeleteWithoutDetachingEntities
     * removes the rows in SQL but leaves any already-loaded entities in the DAO's identity scope.
     */
    public void deleteInfoForGroupId(final String groupId) {
        if (TextUtils.isEmpty(groupId))
            return;
        getReadDbHandler().post(new Runnable() {
            @Override
            public void run() {

                try {
                    GroupMemberDao groupMemberDao = getOpenWritableDb().getGroupMemberDao();
                    DeleteQuery<GroupMember> bd = groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.ConversationID.eq(groupId)).buildDelete();
                    bd.executeDeleteWithoutDetachingEntities();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Asynchronously clears the whole group-member table, across all groups.
     */
    public void deleteAllGroupMembers() {
        getReadDbHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    GroupMemberDao groupMemberDao = getOpenWritableDb().getGroupMemberDao();
                    groupMemberDao.deleteAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The user ID is lowercased before matching because stored user IDs are lowercase, so
     * mixed-case input such as "AbC" still deletes the "abc" row.
     */
    public void deleteMemberForGroupId(final String groupId, final String userId) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId))
            return;
        getReadDbHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    GroupMemberDao groupMemberDao = getOpenWritableDb().getGroupMemberDao();
                    DeleteQuery<GroupMember> bd = groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.ConversationID.eq(groupId),
                            GroupMemberDao.Properties.UserId.eq(userId.toLowerCase())).buildDelete();
                    bd.executeDeleteWithoutDetachingEntities();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
