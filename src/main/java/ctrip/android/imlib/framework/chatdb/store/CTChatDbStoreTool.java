/*
 * Forwards each call to the CTChatDbStore singleton, so subclasses reach the current user's
 * helper, worker Handler, sessions and user id without holding a reference. Each call reads the
 * singleton at call time, so the results follow the latest initDbStore or close.
 */
package ctrip.android.imlib.framework.chatdb.store;

import android.os.Handler;

import ctrip.android.imlib.framework.chatdb.dao.DaoMaster;
import ctrip.android.imlib.framework.chatdb.dao.DaoSession;

public class CTChatDbStoreTool
{

    public DaoMaster.DevOpenHelper getOpenHelper()
    {
        return CTChatDbStore.instance().getOpenHelper();
    }

    public Handler getReadDbHandler()
    {
        return CTChatDbStore.instance().getReadDbHandler();
    }

    public DaoSession getOpenReadableDb()
    {
        return CTChatDbStore.instance().openReadableDb();
    }

    public DaoSession getOpenWritableDb()
    {
        return CTChatDbStore.instance().openWritableDb();
    }

    public String getUserId()
    {
        return CTChatDbStore.instance().getLoginUserId();
    }
}
