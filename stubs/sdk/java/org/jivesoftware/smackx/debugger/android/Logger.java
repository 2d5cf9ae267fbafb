// Stand-in for the maker's Smack addition org.jivesoftware.smackx.debugger.android.Logger (part
// of a Smack fork served by no registry): the chat connection's log file. Once setFilePath names
// a folder, Smack's own log records (java.util.logging, "org.jivesoftware") and the monitor's
// lines are appended to <folder>/smack.log, which is rolled to smack.log.1 past MAX_BYTES.
package org.jivesoftware.smackx.debugger.android;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class Logger {

    static final long MAX_BYTES = 1024 * 1024;

    private static final Logger INSTANCE = new Logger();
    /** Held so the JUL logger, and the handler on it, are not collected. */
    private static final java.util.logging.Logger SMACK_LOG = java.util.logging.Logger.getLogger("org.jivesoftware");
    private static Handler sHandler;
    private static volatile File sFile;

    private Logger() {
    }

    public static Logger getLogger() {
        return INSTANCE;
    }

    public static synchronized void setFilePath(String path) {
        File dir = new File(path);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        sFile = new File(dir, "smack.log");
        if (sHandler == null) {
            sHandler = new Handler() {
                @Override
                public void publish(LogRecord record) {
                    if (isLoggable(record)) {
                        String msg = record.getMessage();
                        if (record.getThrown() != null) {
                            msg = msg + " " + record.getThrown();
                        }
                        INSTANCE.log(record.getLevel() + " " + record.getLoggerName() + ": " + msg);
                    }
                }

                @Override
                public void flush() {
                }

                @Override
                public void close() {
                }
            };
            SMACK_LOG.addHandler(sHandler);
        }
    }

    /** Appends one time-stamped line; does nothing until a file path is set. */
    public synchronized void log(String line) {
        File file = sFile;
        if (file == null) {
            return;
        }
        if (file.length() > MAX_BYTES) {
            File old = new File(file.getPath() + ".1");
            old.delete();
            file.renameTo(old);
        }
        Writer writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
            writer.write(' ');
            writer.write(line);
            writer.write('\n');
        } catch (IOException e) {
            // The log is best effort.
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
