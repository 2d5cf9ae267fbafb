/*
 * Dumps every live thread's name, id, state and stack frames into one text block taken from
 * Thread.getAllStackTraces, with one header line per thread followed by indented frame lines.
 */
package ctrip.base.crash;

import java.util.Map;

/**
 * The threads of this process with their states and stacks, for a crash report.
 */
public class ThreadCollector {

    public static String collect() {
        StringBuilder out = new StringBuilder();
        // A snapshot taken at call time that includes the calling thread; the map's order is not
        // defined.
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            out.append(thread.getName()).append(" id=").append(thread.getId()).append(' ').append(thread.getState()).append('\n');
            for (StackTraceElement element : entry.getValue()) {
                out.append("    at ").append(element).append('\n');
            }
        }
        return out.toString();
    }
}
