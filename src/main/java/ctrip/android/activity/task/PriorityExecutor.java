/*
 * execute wraps every Runnable in PriorityRunnable, so the PriorityBlockingQueue comparator can
 * rank all queued work first by priority, then by sequence. Threads are created up to the pool
 * size. After that, work waits in the unbounded queue, and idle threads time out.
 */
package ctrip.android.activity.task;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A fixed-size executor whose queue runs higher-priority tasks first and, among equal priorities,
 * the earlier submitted ones first. A plain Runnable has priority 0; wrap it in PriorityRunnable
 * to rank it.
 */
public class PriorityExecutor extends ThreadPoolExecutor {

    /**
     * One counter shared by all executors; it settles the order of equal priorities.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    public PriorityExecutor(int poolSize) {
        // Core and maximum size are equal and the queue is unbounded, so no thread beyond poolSize
        // is ever made; the ordering only affects tasks that wait, since each of the first
        // poolSize tasks starts its own new thread directly.
        super(poolSize, poolSize, 30L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(16, new Comparator<Runnable>() {
                    @Override
                    public int compare(Runnable lhs, Runnable rhs) {
                        PriorityRunnable l = (PriorityRunnable) lhs;
                        PriorityRunnable r = (PriorityRunnable) rhs;
                        if (l.priority != r.priority) {
                            // A higher priority sorts first: with priorities 5 and 1, the 5 runs
                            // first; with equal priorities and sequences 7 and 9, the 7 runs
                            // first.
                            return l.priority > r.priority ? -1 : 1;
                        }
                        return l.sequence < r.sequence ? -1 : (l.sequence == r.sequence ? 0 : 1);
                    }
                }), new ThreadFactory() {
                    private final AtomicInteger count = new AtomicInteger(1);

                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "PriorityExecutor #" + count.getAndIncrement());
                        thread.setPriority(Thread.NORM_PRIORITY - 1);
                        return thread;
                    }
                });
        // Lets core threads end too after 30 idle seconds, so an unused pool holds no threads.
        allowCoreThreadTimeOut(true);
    }

    @Override
    public void execute(Runnable command) {
        if (command == null) {
            throw new NullPointerException();
        }
        PriorityRunnable task = command instanceof PriorityRunnable
                ? (PriorityRunnable) command : new PriorityRunnable(0, command);
        super.execute(task);
    }

    public static class PriorityRunnable implements Runnable {
        final int priority;
        /**
         * Taken when the PriorityRunnable is built, not when it is queued, so one built early and
         * submitted late still ranks by its build time.
         */
        final long sequence = SEQUENCE.getAndIncrement();
        private final Runnable runnable;

        public PriorityRunnable(int priority, Runnable runnable) {
            this.priority = priority;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
