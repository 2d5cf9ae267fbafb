/*
 * Keeps one process-wide holder for a per-user greenDAO database. initDbStore creates an open
 * helper on a file named from the login user id. It also starts a background HandlerThread, whose
 * Handler callers use to queue database work. openReadableDb and openWritableDb each wrap the
 * helper's SQLiteDatabase in a new DaoMaster and DaoSession, and both throw until initDbStore has
 * run. close releases the helper and clears the context and user id, so later opens throw again
 * until the next init.
 */
package ctrip.android.imlib.framework.chatdb.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import ctrip.android.imlib.framework.chatdb.dao.DaoMaster;
import ctrip.android.imlib.framework.chatdb.dao.DaoSession;
import ctrip.android.imlib.framework.chatdb.util.CTChatLogger;

/**
 * 1.打开readDb，只查询，返回DaoSession
 * 2.打开writeDb，可以查询，可以写，返回DaoSession
 */

public class CTChatDbStore
{
    private static CTChatDbStore dbStore = null;
    private DaoMaster.DevOpenHelper openHelper;
    private CTChatLogger logger = CTChatLogger.getLogger(CTChatDbStore.class);
    private Handler readDbHandler;
    private HandlerThread readDbThread;

    private Context context = null;
    /**
     * An empty string means no user is set; close() puts it back to this value.
     */
    private String loginUserId = "";

    private CTChatDbStore()
    {

    }

    public static CTChatDbStore instance()
    {
        if (dbStore == null)
        {
            synchronized (CTChatDbStore.class)
            {
                if (dbStore == null)
                {
                    dbStore = new CTChatDbStore();
                }
            }
        }
        return dbStore;
    }

    public void close()
    {
        if(openHelper != null)
        {
            openHelper.close();
            openHelper = null;
            this.context = null;
            this.loginUserId = "";
        }
    }

    /**
     * A null context or empty user id throws before anything changes. Otherwise the current helper
     * is closed first, so a second call with another user releases the first user's database
     * before opening the next one.
     */
    public void initDbStore(Context context,String loginUserId)
    {
        if(context == null || loginUserId.isEmpty())
        {
            throw new RuntimeException("#CTChatDbStore# initDbStore exception : login userid is null !");
        }
        close();

        if(this.context != context || this.loginUserId != loginUserId)
        {
            this.context = context;
            this.loginUserId = loginUserId;

            logger.i("DB init,loginUserId:%d", loginUserId);
            // For example, user id "123" gives the file "CTChat2_123.db", so each user has a
            // separate database.
            String DBName = "CTChat2_" + loginUserId + ".db";
            openHelper = new DaoMaster.DevOpenHelper(context, DBName, null);
            // Every init starts a new worker thread. Runnables posted to readDbHandler run one at
            // a time, in posting order, on that thread's looper.
            readDbThread = new HandlerThread("CTChatDbStoreThread");
            readDbThread.start();
            readDbHandler = new Handler(readDbThread.getLooper());
        }
    }

    public DaoMaster.DevOpenHelper getOpenHelper()
    {
        return openHelper;
    }

    public Handler getReadDbHandler()
    {
        return readDbHandler;
    }

    public String getLoginUserId()
    {
        return this.loginUserId;
    }

    /**
     * Synchronized on the instance, so it cannot run at the same time as openWritableDb. Each call
     * builds a new DaoMaster and DaoSession over the helper's database.
     */
    public synchronized DaoSession openReadableDb()
    {
        isInitOk();
        SQLiteDatabase db = openHelper.getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        return daoSession;

    }

    public synchronized DaoSession openWritableDb()
    {
        isInitOk();
        SQLiteDatabase db = openHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        return  daoSession;
    }

    /**
     * Throws after logging when initDbStore was never called, or when close() has run since.
     */
    private void isInitOk()
    {
        if (null == openHelper)
        {
            logger.e("CTChatDbStore#isInit not success or start,cause by openHelper is null");
            throw new RuntimeException("CTChatDbStore#isInit not success or start,cause by openHelper is null");
        }
    }

}
