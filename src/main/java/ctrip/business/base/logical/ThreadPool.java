/*
 * Pairs each business task's result with the screen that asked for it, whichever comes first.
 * Results that end before anyone asks wait in a small store; requests that come first wait as
 * DataReadThread entries. Both maps share the pool's lock so a result and a request for the same
 * token always meet, and ThreadStateManager records each token as running or cancelled.
 */
package ctrip.business.base.logical;

import android.os.Handler;
import android.os.Message;

import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.util.SenderTask;
import ctrip.business.viewmodel.ResponseModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs business tasks and hands each token's result to the screen that waits for it.
 * <p>
 * A sender queues a SenderTask with execute; when the task ends it calls finishTask. A screen asks
 * for the result with getResponseModel(token, handler, msg): the handler gets msg with what =
 * RESULT_SUCCESS, RESULT_FAIL or RESULT_CANCEL and obj = the ResponseModel, at once if the task
 * already ended, else when it ends. cancleResponseModel drops a request and tells its waiter.
 */
public class ThreadPool {

    /**
     * Distinct msg.what values so one handler can tell success, failure and cancel apart.
     */
    public static final int RESULT_SUCCESS = 0x7001;
    public static final int RESULT_FAIL = 0x7002;
    public static final int RESULT_CANCEL = 0x7003;

    /**
     * Unclaimed results kept at most; with 65 stored, the oldest one stored is dropped and can no
     * longer be claimed.
     */
    private static final int MAX_KEPT_RESULTS = 64;
    private static final ThreadPool instance = new ThreadPool();

    /**
     * Four worker threads; further tasks queue until one is free.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * A synchronized set because workers and callers change it at once; getNowExeNames returns
     * this live set, so iterating it needs a lock on the set.
     */
    private final Set<String> nowExeNames = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Under the pool's lock a token sits in at most one of dataThreads and finished: a result is
     * stored only when no waiter exists, and a waiter is registered only when no result was
     * stored.
     */
    private final HashMap<String, DataReadThread> dataThreads = new HashMap<String, DataReadThread>();
    private final LinkedHashMap<String, Object[]> finished = new LinkedHashMap<String, Object[]>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
            return size() > MAX_KEPT_RESULTS;
        }
    };

    public static ThreadPool getInstance() {
        return instance;
    }

    /** Tokens (or names) of the tasks now running. */
    public Set<String> getNowExeNames() {
        return nowExeNames;
    }

    /** Queues the task; its token counts as running until it ends. */
    public void execute(SenderTask task) {
        // A task without a token runs untracked: it never enters nowExeNames and gets no state.
        if (task.getToken() != null) {
            nowExeNames.add(task.getToken());
            ThreadStateManager.setThreadState(task.getToken(), ThreadStateEnum.activite);
        }
        executor.execute(task);
    }

    /**
     * Records the end of the token's task and tells its waiter, if any. A cancelled task's result
     * reaches nobody.
     */
    public void finishTask(String token, ResponseModel responseModel, boolean success, boolean cancelled) {
        if (token == null) {
            return;
        }
        nowExeNames.remove(token);
        // Cancelled wins over success, so a cancelled task never reports RESULT_SUCCESS.
        int what = cancelled ? RESULT_CANCEL : (success ? RESULT_SUCCESS : RESULT_FAIL);
        DataReadThread waiter;
        // Taking the waiter and storing the result in one locked step stops a racing
        // getResponseModel from missing both.
        synchronized (this) {
            waiter = dataThreads.remove(token);
            if (waiter == null && !cancelled) {
                finished.put(token, new Object[]{what, responseModel});
            }
        }
        // Delivery happens outside the lock so posting to the handler never holds the pool's lock.
        if (waiter != null && !cancelled) {
            waiter.deliver(what, responseModel);
        }
    }

    /**
     * Sends the token's result to handler (as msg) when its task ends, or now if it already ended.
     */
    public void getResponseModel(String token, Handler handler, Message msg) {
        if (token == null) {
            return;
        }
        // Each call makes a fresh waiter; a second call for the same token replaces the first in
        // dataThreads, and the first never hears back.
        DataReadThread waiter = new DataReadThread(token, handler, msg);
        Object[] result;
        synchronized (this) {
            result = finished.remove(token);
            if (result == null) {
                dataThreads.put(token, waiter);
            }
        }
        // An already finished result is delivered at once on the caller's thread, still through
        // the handler's message queue.
        if (result != null) {
            waiter.deliver((Integer) result[0], (ResponseModel) result[1]);
        }
    }

    /** The waiter registered for token, or null. */
    public synchronized DataReadThread findDataThread(String token) {
        return dataThreads.get(token);
    }

    /**
     * Drops the token's request: the task stops before its next request, its result is discarded
     * and its waiter gets RESULT_CANCEL.
     */
    public void cancleResponseModel(String token) {
        if (token == null) {
            return;
        }
        // The cancel state is set first so the running task can see it, and it stays set until
        // removeThreadState.
        ThreadStateManager.setThreadState(token, ThreadStateEnum.cancel);
        DataReadThread waiter;
        synchronized (this) {
            waiter = dataThreads.remove(token);
            // Removing a stored result too keeps a later getResponseModel from receiving the
            // cancelled task's answer.
            finished.remove(token);
        }
        if (waiter != null) {
            waiter.deliver(RESULT_CANCEL, new ResponseModel(token, 0, ""));
        }
    }
}
