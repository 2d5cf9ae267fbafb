/*
 * Stores chat thread records in a greenDAO table keyed by thread ID and converts them to and from
 * CTChatThreadInfo. insertThread and insertThreads post a conversion step followed by an upsert,
 * which updates the row with the same thread ID or inserts a new one. The two delete methods are
 * also posted to the handler from getReadDbHandler, while lookups run on the caller's thread.
 * Exceptions are printed and swallowed, so failed lookups return null.
 */
package ctrip.android.imlib.framework.chatdb.store;

import android.text.TextUtils;

import ctrip.android.imlib.framework.chatdb.dao.ThreadDao;
import ctrip.android.imlib.framework.chatdb.entity.Thread;
import ctrip.android.imlib.model.CTChatThreadInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;

public class CTChatThreadDbStore extends CTChatDbStoreTool {

    /**
     * Single shared instance, created lazily by instance() with a second check inside the class
     * lock.
     */
    private static CTChatThreadDbStore threadDbStore = null;

    public static CTChatThreadDbStore instance() {
        if (threadDbStore == null) {
            synchronized (CTChatThreadDbStore.class) {
                if (threadDbStore == null)
                    threadDbStore = new CTChatThreadDbStore();
            }
        }
        return threadDbStore;
    }

    /**
     * The caller must pass a non-null thread, because the ID is read before any null check.
     * Returns null for an empty thread ID, and insertThreadWithEntity ignores null. Unlike member
     * user IDs, the thread ID is stored with its case unchanged.
     */
    private Thread insertionRecordForThread(final CTChatThreadInfo thread) {
        if (TextUtils.isEmpty(thread.getThreadId()))
            return null;

        Thread threadEntity = new Thread();
        threadEntity.setThreadID(thread.getThreadId());
        threadEntity.setSubject(thread.getSubject());
        threadEntity.setNativeLink(thread.getNativeLink());
        threadEntity.setHybirdLink(thread.getHybridLink());
        threadEntity.setH5Link(thread.getH5Link());
        threadEntity.setExtend(thread.getExtend());
        return threadEntity;
    }

    /**
     * Matches existing rows by exact thread ID. A match has its primary key copied into the entity
     * so that update replaces all of its fields. If duplicate rows make unique() throw, the
     * exception is caught and nothing is written.
     */
    private void insertThreadWithEntity(final Thread thread) {
        if (thread == null)
            return;

        try {
            ThreadDao threadDao = getOpenReadableDb().getThreadDao();
            Thread record = threadDao.queryBuilder().where(ThreadDao.Properties.ThreadID.eq(thread.getThreadID())).unique();
            threadDao = getOpenWritableDb().getThreadDao();
            if (record != null) {
                thread.setId(record.getId());
                // Modify the existing record
                threadDao.update(thread);
            } else {
                // Inserting a new record
                threadDao.insert(thread);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All elements are converted and upserted in order within one posted task. Any element with an
     * empty thread ID converts to null and is skipped.
     */
    public void insertThreads(final List<CTChatThreadInfo> threads) {
        if (threads == null || threads.size() == 0)
            return;

        getReadDbHandler().post(new Runnable() {
            @Override
            public void run() {
                int size = threads.size();
                for (int i = 0; i < size; i++) {
                    CTChatThreadInfo thread = threads.get(i);
                    Thread threadEntity = insertionRecordForThread(thread);
                    insertThreadWithEntity(threadEntity);
                }
            }
        });
    }


    /**
     * The thread ID is checked before posting, and conversion checks it again when the task runs.
     */
    public void insertThread(final CTChatThreadInfo thread) {
        if (TextUtils.isEmpty(thread.getThreadId()))
            return;

        getReadDbHandler().post(new Runnable() {
            @Override
            public void run() {
                Thread threadEntity = insertionRecordForThread(thread);
                insertThreadWithEntity(threadEntity);
            }
        });
    }

    /**
     * True only when a row exists for the thread's ID. A null thread or an empty ID gives false.
     */
    public boolean containThread(CTChatThreadInfo thread) {
        boolean isContain = false;
        if (thread != null) {
            isContain = (threadForId(thread.getThreadId()) != null);
        }
        return isContain;
    }

    private CTChatThreadInfo threadWithEntity(final Thread threadEntity) {
        CTChatThreadInfo thread = null;
        if (threadEntity == null)
            return thread;
        thread = new CTChatThreadInfo();
        thread.setThreadId(threadEntity.getThreadID());
        thread.setSubject(threadEntity.getSubject());
        thread.setNativeLink(threadEntity.getNativeLink());
        thread.setHybridLink(threadEntity.getHybirdLink());
        thread.setH5Link(threadEntity.getH5Link());
        thread.setExtend(threadEntity.getExtend());
        return thread;
    }

    public CTChatThreadInfo threadForId(String threadId) {
        if (TextUtils.isEmpty(threadId))
            return null;
        CTChatThreadInfo thread = null;
        try {
            ThreadDao threadDao = getOpenReadableDb().getThreadDao();
            Thread aThreadEntity = threadDao.queryBuilder().where(ThreadDao.Properties.ThreadID.eq(threadId)).unique();
            if (aThreadEntity == null)
                return thread;
            thread = threadWithEntity(aThreadEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thread;
    }

    /**
     * Looks up each ID one at a time, and the result is all or nothing. For [a, b, c] where b is
     * missing, the loop stops at b and returns null even though a was found. An empty list returns
     * an empty list.
     */
    public List<CTChatThreadInfo> threadForIds(List<String> threadIds) {
        if (threadIds == null)
            return null;
        boolean isOK = true;
        int size = threadIds.size();
        List<CTChatThreadInfo> threads = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String threadId = threadIds.get(i);
            CTChatThreadInfo threadInfo = threadForId(threadId);
            // Any thread that cannot be found fails the whole lookup
            if (threadInfo == null) {
                isOK = false;
                break;
            }
            threads.add(threadInfo);
        }
        if (!isOK)
            threads = null;
        return threads;
    }

    /**
     * No ordering is applied. Returns null if the query throws before the list is created.
     */
    public List<CTChatThreadInfo> allThreads() {
        List<CTChatThreadInfo> threadInfos = null;
        try {
            ThreadDao threadDao = getOpenReadableDb().getThreadDao();
            List<Thread> aThreadEntities = threadDao.queryBuilder().list();
            if (aThreadEntities == null)
                return threadInfos;
            threadInfos = new ArrayList<>();
            int size = aThreadEntities.size();
            for (int i = 0; i < size; i++) {
                Thread aThreadEntity = aThreadEntities.get(i);
                CTChatThreadInfo threadInfo = threadWithEntity(aThreadEntity);
                if (threadInfo != null) {
                    threadInfos.add(threadInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return threadInfos;
    }

    /**
     * Asynchronously deletes the rows whose thread ID matches exactly, leaving loaded entities
     * attached to the DAO.
     */
    public  void deleteThreadForId(final String threadId) {
        if(TextUtils.isEmpty(threadId))
            return;
        getReadDbHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    ThreadDao threadDao = getOpenWritableDb().getThreadDao();
                    DeleteQuery<Thread> bd = threadDao.queryBuilder().where(ThreadDao.Properties.ThreadID.eq(threadId)).buildDelete();
                    bd.executeDeleteWithoutDetachingEntities();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Asynchronously clears the whole thread table.
     */
    public void deleteAllThreads() {
        getReadDbHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    ThreadDao threadDao = getOpenWritableDb().getThreadDao();
                    threadDao.deleteAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
