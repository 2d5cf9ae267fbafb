/*
 * Runs logcat as a child process and returns its output as one string, so a crash report can carry
 * the recent log lines.
 */
package ctrip.base.crash;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The recent logcat lines of this process, for a crash report.
 */
public class LogCatCollector {

    private static final int MAX_LINES = 200;

    /**
     * Reads the last lines of the given logcat buffer ("main" when null) with timestamps.
     */
    public static String collectLogCat(String bufferName) {
        StringBuilder out = new StringBuilder();
        try {
            // -d dumps the buffer and exits, so readLine reaches the end; -t keeps only the last
            // MAX_LINES lines, and stderr is merged so logcat errors appear in the text.
            Process process = new ProcessBuilder("logcat", "-d", "-v", "time", "-t", String.valueOf(MAX_LINES),
                    "-b", bufferName == null ? "main" : bufferName).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
            reader.close();
        } catch (Exception e) {
            // On failure, the lines read so far are kept and the note is appended after them.
            out.append("logcat unavailable: ").append(e.getMessage());
        }
        return out.toString();
    }
}
