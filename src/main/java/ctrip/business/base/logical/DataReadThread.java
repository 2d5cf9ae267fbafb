/*
 * Holds one screen's pending request for a token's result: the handler to post to, an optional
 * Message to reuse, and a wait flag. ThreadPool calls deliver once the result is known, and every
 * field access is synchronized, so the screen can change its handler or stop waiting from another
 * thread.
 */
package ctrip.business.base.logical;

import android.os.Handler;
import android.os.Message;

import ctrip.business.viewmodel.ResponseModel;

/**
 * A screen waiting for the result of one business token. When the token's task ends the result is
 * posted to the handler, unless the screen stopped waiting (setWait(false)) or dropped its handler.
 */
public class DataReadThread {

    private final String token;
    private Handler handler;
    private Message message;
    /**
     * Starts true; deliver clears it, so each waiter receives at most one message.
     */
    private boolean wait = true;

    public DataReadThread(String token, Handler handler, Message message) {
        this.token = token;
        this.handler = handler;
        this.message = message;
    }

    public String getToken() {
        return token;
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    public synchronized Handler getHandler() {
        return handler;
    }

    public synchronized void setWait(boolean wait) {
        this.wait = wait;
    }

    public synchronized boolean isWait() {
        return wait;
    }

    /**
     * Posts the result: msg.what is the ThreadPool result kind, msg.obj the ResponseModel. Returns
     * false when nobody waits any more.
     */
    synchronized boolean deliver(int what, ResponseModel responseModel) {
        // A screen that stopped waiting or set a null handler gets nothing, and the caller learns
        // it from the false return.
        if (!wait || handler == null) {
            return false;
        }
        // The caller's Message is reused so any fields it set beforehand reach the handler;
        // otherwise one is taken from Android's pool.
        Message msg = message != null ? message : Message.obtain();
        msg.what = what;
        msg.obj = responseModel;
        // arg1 carries the response's error code, or 0 when there is no response.
        msg.arg1 = responseModel == null ? 0 : responseModel.getErrorCode();
        handler.sendMessage(msg);
        wait = false;
        // Dropping the Message after sending means a later call cannot resend the same object.
        message = null;
        return true;
    }
}
