/*
 * Measures this process's CPU share between two samples held in static fields, so all instances
 * and callers share one baseline. Each getMyProcessCpuUsage call takes a new sample and compares
 * it with the previous one, so consecutive calls measure consecutive intervals. Ticks come from
 * the first line of /proc/self/stat and /proc/stat. The elapsed-time fallback applies when the
 * system total is missing or hasn't advanced.
 */
package ctrip.android.crunner.performance.utils;

import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU use of this process, as a percentage of all cores, over the time since the previous
 * reading (the constructor takes the first one). It compares this process's ticks in
 * /proc/self/stat with the system's ticks in /proc/stat; where /proc/stat can't be read (newer
 * Android versions), with the elapsed time times the number of cores.
 */
public class CpuUtil {

    /** Clock ticks per second of /proc times (USER_HZ, 100 on Android and Linux). */
    private static final long TICKS_PER_SECOND = 100;

    /**
     * -1 means no sample has been taken yet or the file couldn't be read.
     */
    private static long sLastProcessTicks = -1;
    private static long sLastTotalTicks = -1;
    private static long sLastUptimeMs = -1;

    public CpuUtil() {
        // Constructing any instance resets the shared baseline to now.
        sample();
    }

    /**
     * Percentage (0-100) of all cores this process used since the previous reading, or -1 when
     * there is no earlier reading or /proc/self/stat can't be read.
     */
    public static synchronized double getMyProcessCpuUsage() {
        long lastProcess = sLastProcessTicks;
        long lastTotal = sLastTotalTicks;
        long lastUptime = sLastUptimeMs;
        // The previous values are copied first because sample overwrites them.
        sample();
        // Also returns -1 on a first call made without the constructor; that call still records a
        // baseline for the next one.
        if (lastProcess < 0 || sLastProcessTicks < 0) {
            return -1;
        }
        long processDelta = sLastProcessTicks - lastProcess;
        if (lastTotal >= 0 && sLastTotalTicks > lastTotal) {
            // For example, 50 process ticks out of 400 total ticks gives 12.5%.
            return clamp(processDelta * 100.0 / (sLastTotalTicks - lastTotal));
        }
        long wallMs = sLastUptimeMs - lastUptime;
        if (wallMs <= 0) {
            // When no time has passed the result is 0, which also avoids dividing by zero.
            return 0;
        }
        double processMs = processDelta * 1000.0 / TICKS_PER_SECOND;
        // For example, 50 ticks is 500 ms; over 1000 ms on 4 cores that gives 500*100/4000 =
        // 12.5%.
        return clamp(processMs * 100.0 / (wallMs * Runtime.getRuntime().availableProcessors()));
    }

    private static synchronized void sample() {
        sLastProcessTicks = readProcessTicks();
        sLastTotalTicks = readTotalTicks();
        sLastUptimeMs = SystemClock.elapsedRealtime();
    }

    /** utime + stime + cutime + cstime of /proc/self/stat (fields 14 to 17), or -1. */
    static long readProcessTicks() {
        String line = readFirstLine("/proc/self/stat");
        if (line == null) {
            return -1;
        }
        // The command name (field 2) is in parentheses and may hold spaces; fields after it
        // start at field 3.
        int end = line.lastIndexOf(')');
        if (end < 0) {
            return -1;
        }
        // Index 0 here is field 3, so indexes 11 to 14 are fields 14 to 17.
        String[] fields = line.substring(end + 1).trim().split("\\s+");
        try {
            return Long.parseLong(fields[11]) + Long.parseLong(fields[12])
                    + Long.parseLong(fields[13]) + Long.parseLong(fields[14]);
        } catch (RuntimeException e) {
            // A short line or a non-numeric field gives -1 instead of an exception.
            return -1;
        }
    }

    /** Sum of the times on the "cpu" line of /proc/stat, or -1. */
    static long readTotalTicks() {
        String line = readFirstLine("/proc/stat");
        if (line == null || !line.startsWith("cpu")) {
            return -1;
        }
        String[] fields = line.trim().split("\\s+");
        long total = 0;
        try {
            // Starts at 1 to skip the "cpu" label; for example, "cpu 10 20 30" sums to 60.
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return total;
    }

    private static double clamp(double percent) {
        // Keeps the result within 0 to 100, since the readings of one sample are taken one after
        // another.
        return Math.max(0, Math.min(100, percent));
    }

    private static String readFirstLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            return reader.readLine();
        } catch (IOException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
