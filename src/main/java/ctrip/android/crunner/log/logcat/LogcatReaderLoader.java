/*
 * Starts logcat processes and wraps their output in LogcatReader objects. In recording mode,
 * create first runs logcat once in dump mode to record the buffer's last line. loadReader then
 * starts a streaming logcat with the same arguments and gives the reader that line. The reader
 * marks itself ready once it reads that line, so callers can skip output that predates the loader.
 * Each reader owns its process, which killQuietly ends.
 */
package ctrip.android.crunner.log.logcat;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;

/**
 * Makes LogcatReaders that read the device log through the logcat command ("-v time" lines of the
 * main buffer). In recording mode the loader first notes the last line already in the buffer, so
 * a reader can tell when the lines it returns are new ones (readyToRecord).
 */
public class LogcatReaderLoader {

    /**
     * Shared by the dump and the streaming run, so both use the same format and buffer and the
     * saved line can match exactly.
     */
    private static final String[] LOGCAT = {"logcat", "-v", "time", "-b", "main"};

    private final boolean mRecordingMode;
    /** Last line in the buffer when the loader was made; null when empty or not recording. */
    private final String mLastLine;

    private LogcatReaderLoader(boolean recordingMode, String lastLine) {
        mRecordingMode = recordingMode;
        mLastLine = lastLine;
    }

    public static LogcatReaderLoader create(Context context, boolean recordingMode) {
        // The context is not used. Outside recording mode, no dump is run.
        return new LogcatReaderLoader(recordingMode, recordingMode ? readLastLine() : null);
    }

    /** Starts logcat and returns a reader over its output. */
    public LogcatReader loadReader() throws IOException {
        // Error output is merged in, so logcat's errors arrive as lines too.
        Process process = new ProcessBuilder(LOGCAT).redirectErrorStream(true).start();
        return new SingleLogcatReader(process, mRecordingMode, mLastLine);
    }

    /** The last line logcat dumps now, or null when the buffer is empty or can't be read. */
    private static String readLastLine() {
        // Same arguments plus "-d", which makes logcat print the buffer and exit instead of
        // streaming.
        String[] dump = new String[LOGCAT.length + 1];
        System.arraycopy(LOGCAT, 0, dump, 0, LOGCAT.length);
        dump[LOGCAT.length] = "-d";
        Process process = null;
        BufferedReader reader = null;
        String last = null;
        try {
            process = new ProcessBuilder(dump).redirectErrorStream(true).start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 8192);
            String line;
            // Reads to the end and keeps only the last line; an empty buffer leaves null.
            while ((line = reader.readLine()) != null) {
                last = line;
            }
        } catch (IOException e) {
            // A failed start or read leaves no marker, so the reader treats every line as new.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                // The process is destroyed on every path, including after a complete read.
                process.destroy();
            }
        }
        return last;
    }

    private static class SingleLogcatReader implements LogcatReader {
        private final Process mProcess;
        private final BufferedReader mReader;
        private final String mLastLine;
        private volatile boolean mReady;

        SingleLogcatReader(Process process, boolean recordingMode, String lastLine) {
            mProcess = process;
            mReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 8192);
            mLastLine = lastLine;
            // Outside recording mode, or with nothing in the buffer before, every line is new.
            mReady = !recordingMode || lastLine == null;
        }

        /** The next log line; null when logcat has ended. */
        @Override
        public String readLine() throws IOException {
            String line = mReader.readLine();
            // Lines are matched by exact text; readyToRecord stays false until a line equal to the
            // saved one arrives.
            if (!mReady && line != null && line.equals(mLastLine)) {
                // Lines after this one were not in the buffer when the loader was made.
                mReady = true;
            }
            return line;
        }

        @Override
        public void killQuietly() {
            // Destroys the process first, then closes the stream; errors on close are ignored.
            mProcess.destroy();
            try {
                mReader.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public boolean readyToRecord() {
            return mReady;
        }

        @Override
        public List<Process> getProcesses() {
            // The streaming logcat is the only process.
            return Collections.singletonList(mProcess);
        }
    }
}
