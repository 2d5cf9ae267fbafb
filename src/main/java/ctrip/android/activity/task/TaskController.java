/*
 * Holds one process-wide cached thread pool for background runnables and forwards main-thread work
 * to UiHandler.
 */
package ctrip.android.activity.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs background work off the main thread, and hands results back to it through UiHandler.
 */
public class TaskController {

    private static TaskController sInstance;

    /**
     * A cached pool makes a new thread whenever none is idle and reuses idle ones; daemon threads
     * do not keep the JVM alive at exit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "TaskController #" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized TaskController get() {
        if (sInstance == null) {
            sInstance = new TaskController();
        }
        return sInstance;
    }

    public void executeRunnableOnThread(Runnable runnable) {
        // A null runnable is ignored here; UiHandler.post likewise does nothing for null.
        if (runnable != null) {
            executor.execute(runnable);
        }
    }

    public void executeRunnableOnUiThread(Runnable runnable) {
        UiHandler.post(runnable);
    }
}
