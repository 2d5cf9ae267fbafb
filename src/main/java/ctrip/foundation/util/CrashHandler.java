/*
 * A singleton that init installs as the default handler for uncaught exceptions, chaining to
 * whatever handler was installed before. Each crash produces one timestamped text file with the
 * thread name and stack trace before the previous handler runs.
 */
package ctrip.foundation.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every uncaught exception to a file in the "crash" folder (under FileUtil.FOLDER when
 * set, else the app's files folder), then lets the previous handler deal with it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler instance = new CrashHandler();
    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context ctx) {
        context = ctx;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Keeps a second init from remembering this handler as its own predecessor, which would
        // make uncaughtException call itself.
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            writeCrash(thread, ex);
        } catch (Throwable ignored) {
            // a failing report must not hide the crash
        }
        // Without a previous handler the exception is only recorded.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    /** The folder crash files go to. */
    public File getCrashFolder() {
        File base = !StringUtil.emptyOrNull(FileUtil.FOLDER) ? new File(FileUtil.FOLDER)
                : (context != null ? context.getFilesDir() : null);
        // Null when FileUtil.FOLDER is empty and init has not supplied a context; writeCrash then
        // writes nothing.
        return base == null ? null : new File(base, "crash");
    }

    private void writeCrash(Thread thread, Throwable ex) throws Exception {
        File folder = getCrashFolder();
        if (folder == null || (!folder.isDirectory() && !folder.mkdirs())) {
            return;
        }
        // A millisecond timestamp with the US locale keeps the name in ASCII digits, e.g. crash_
        // followed by 17 digits and .txt.
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        PrintWriter writer = new PrintWriter(new FileWriter(new File(folder, "crash_" + time + ".txt")));
        try {
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
        } finally {
            writer.close();
        }
    }
}
