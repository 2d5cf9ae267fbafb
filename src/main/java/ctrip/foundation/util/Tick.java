/*
 * Keeps a per-thread stack of name and start-time pairs: start pushes and end pops the newest.
 * Nested steps must therefore end in reverse order, on the thread that started them.
 */
package ctrip.foundation.util;

import java.util.ArrayDeque;

/**
 * Times start-up steps: start(name) opens a step, end() closes the most recent open step on the
 * same thread and logs how long it took.
 */
public class Tick {

    private static final ThreadLocal<ArrayDeque<Object[]>> steps = new ThreadLocal<ArrayDeque<Object[]>>() {
        @Override
        protected ArrayDeque<Object[]> initialValue() {
            return new ArrayDeque<Object[]>();
        }
    };

    public static void start(String name) {
        steps.get().push(new Object[]{name, System.currentTimeMillis()});
    }

    public static void end() {
        Object[] step = steps.get().poll();
        if (step != null) {
            // The duration goes through LogUtil.d, so it is printed only when xlgEnabled is true.
            // start("A"), start("B"), end(), end() reports B first, then A, and an end with no
            // open step does nothing.
            LogUtil.d("Tick", step[0] + " took " + (System.currentTimeMillis() - (Long) step[1]) + "ms");
        }
    }
}
