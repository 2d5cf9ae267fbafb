/*
 * Runs submitted tasks on at most three daemon threads, named CTChatBackground-1, -2 and so on.
 * Tasks beyond three wait in the fixed pool's unbounded queue.
 */
package ctrip.android.imlib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A small shared pool for the SDK's background work (syncs, uploads).
 */
public class BackgroundExecutor {

    private static final AtomicInteger COUNT = new AtomicInteger();

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "CTChatBackground-" + COUNT.incrementAndGet());
            // Daemon threads do not keep the JVM alive when the process shuts down.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void execute(Runnable runnable) {
        // A null task is dropped here; passing it to the pool would throw.
        if (runnable != null) {
            EXECUTOR.execute(runnable);
        }
    }
}
