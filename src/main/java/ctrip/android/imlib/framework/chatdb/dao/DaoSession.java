/*
 * Holds one DAO per chat entity, all bound to a single database and one identity scope type. The
 * constructor clones each registered DaoConfig from the master's map before giving it an identity
 * scope, so each session has its own entity cache while sharing the table metadata. It then builds
 * the DAOs and registers them by entity class, so the base session's generic insert, load and
 * delete methods can route any entity to its DAO. clear() empties all six caches at once.
 */
package ctrip.android.imlib.framework.chatdb.dao;

import ctrip.android.imlib.framework.chatdb.entity.Message;
import ctrip.android.imlib.framework.chatdb.entity.Thread;
import ctrip.android.imlib.framework.chatdb.entity.GroupInfo;
import ctrip.android.imlib.framework.chatdb.entity.GroupMember;
import ctrip.android.imlib.framework.chatdb.entity.UserInfo;
import ctrip.android.imlib.framework.chatdb.entity.Conversation;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are the per-session clones, kept so clear() can reach each identity scope.
     */
    private final DaoConfig messageDaoConfig;
    private final DaoConfig threadDaoConfig;
    private final DaoConfig groupInfoDaoConfig;
    private final DaoConfig groupMemberDaoConfig;
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig conversationDaoConfig;

    private final MessageDao messageDao;
    private final ThreadDao threadDao;
    private final GroupInfoDao groupInfoDao;
    private final GroupMemberDao groupMemberDao;
    private final UserInfoDao userInfoDao;
    private final ConversationDao conversationDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // get returns null and this line throws if DaoMaster never registered MessageDao; cloning
        // keeps this session's scope off the master's config, so a second session starts with an
        // empty cache.
        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        threadDaoConfig = daoConfigMap.get(ThreadDao.class).clone();
        threadDaoConfig.initIdentityScope(type);

        groupInfoDaoConfig = daoConfigMap.get(GroupInfoDao.class).clone();
        groupInfoDaoConfig.initIdentityScope(type);

        groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).clone();
        groupMemberDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
        conversationDaoConfig.initIdentityScope(type);

        // Each DAO receives its own cloned config and a back-reference to this session.
        messageDao = new MessageDao(messageDaoConfig, this);
        threadDao = new ThreadDao(threadDaoConfig, this);
        groupInfoDao = new GroupInfoDao(groupInfoDaoConfig, this);
        groupMemberDao = new GroupMemberDao(groupMemberDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        conversationDao = new ConversationDao(conversationDaoConfig, this);

        // Thread is the chat entity imported above, not java.lang.Thread; this mapping lets
        // AbstractDaoSession methods such as insert(Object) find the DAO from the entity's class.
        registerDao(Message.class, messageDao);
        registerDao(Thread.class, threadDao);
        registerDao(GroupInfo.class, groupInfoDao);
        registerDao(GroupMember.class, groupMemberDao);
        registerDao(UserInfo.class, userInfoDao);
        registerDao(Conversation.class, conversationDao);
    }

    /**
     * Only drops cached entity objects; database rows are untouched, and later loads build fresh
     * instances.
     */
    public void clear() {
        messageDaoConfig.clearIdentityScope();
        threadDaoConfig.clearIdentityScope();
        groupInfoDaoConfig.clearIdentityScope();
        groupMemberDaoConfig.clearIdentityScope();
        userInfoDaoConfig.clearIdentityScope();
        conversationDaoConfig.clearIdentityScope();
    }

    /**
     * The getters return the same DAO instance for the whole life of the session.
     */
    public MessageDao getMessageDao() {
        return messageDao;
    }

    public ThreadDao getThreadDao() {
        return threadDao;
    }

    public GroupInfoDao getGroupInfoDao() {
        return groupInfoDao;
    }

    public GroupMemberDao getGroupMemberDao() {
        return groupMemberDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public ConversationDao getConversationDao() {
        return conversationDao;
    }

}
