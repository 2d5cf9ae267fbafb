/*
 * Keeps one shared, lock-guarded map from request token to state, used by ThreadPool to mark tasks
 * running or cancelled. A token absent from the map reads as finish, so finishing is stored as
 * removal. Cancel is sticky: once set, setThreadState ignores the token until removeThreadState
 * deletes it.
 */
package ctrip.business;

import java.util.HashMap;

/**
 * Records the state of each business request token. A cancelled token stays cancelled, so a
 * running task can see that its result is no longer wanted.
 */
public class ThreadStateManager {

    /**
     * Static and shared by all threads; every read and write locks on the map itself.
     */
    private static final HashMap<String, ThreadStateEnum> states = new HashMap<String, ThreadStateEnum>();

    public static void setThreadState(String token, ThreadStateEnum state) {
        if (token == null || state == null) {
            return;
        }
        synchronized (states) {
            // A cancelled token keeps its state, so a late activite or finish from the running
            // task cannot hide the cancel.
            if (states.get(token) == ThreadStateEnum.cancel) {
                return;
            }
            // Finish is stored as absence, which getThreadState already reports as finish, so the
            // map holds only live tokens.
            if (state == ThreadStateEnum.finish) {
                states.remove(token);
            } else {
                states.put(token, state);
            }
        }
    }

    /** The state of token, or finish when nothing runs under it. */
    public static ThreadStateEnum getThreadState(String token) {
        synchronized (states) {
            ThreadStateEnum state = token == null ? null : states.get(token);
            return state == null ? ThreadStateEnum.finish : state;
        }
    }

    public static boolean isCancel(String token) {
        return getThreadState(token) == ThreadStateEnum.cancel;
    }

    /** Forgets a token once its task has ended, cancelled or not. */
    public static void removeThreadState(String token) {
        if (token == null) {
            return;
        }
        synchronized (states) {
            states.remove(token);
        }
    }
}
