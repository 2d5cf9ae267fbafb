/*
 * Each callback gets the task and the index of the request, so one implementation can tell apart
 * the several requests of a task.
 */
package ctrip.business.util;

/**
 * Called by a SenderTask after each of its requests: senderSuccess when the request succeeded,
 * senderFail when it failed (network or server error; the response bean is still there). Returning
 * false from senderSuccess fails the whole task; a failed request always ends it.
 */
public interface SenderCallBack {

    boolean senderSuccess(SenderTask task, int index);

    boolean senderFail(SenderTask task, int index);
}
