package ctrip.base.crash;

import android.content.Context;
import android.support.annotation.Nullable;

import com.android.internal.util.Predicate;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.sender.commonality.httpsender.system.CtripABTestingManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPOutputStream;

/**
 * Entry points for crash capture, cached report upload and heartbeat.
 */
public class CrashUtils {
    private CrashUtils() {

    }

    /**
     * Wraps the previous default handler instead of discarding it, so it still receives Java
     * crashes.
     */
    public static void initTools(Context context) {
        Thread.UncaughtExceptionHandler currentHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CtripUncaughtExceptionHandler(context, currentHandler));
        ActivityCollector.init();
    }

    public static void checkUploadCrashLog(Context context) {
        CrashSender.checkUploadCrashLog(context);
    }

    public static void heartBeat() {
        HeartBeatSender.sendHeartBeat();
    }

    /**
     * Keeps every line of the stream.
     */
    public static String streamToString(InputStream inputStream) {
        return streamToString(inputStream, new Predicate<String>() {
            @Override
            public boolean apply(String s) {
                return true;
            }
        });
    }

    /**
     * Converts a {@link InputStream} into {@link String}. Returns the correct string. No exception will be thrown.
     *
     * @param inputStream the inputstream to convert into string
     * @param predicate   predicate will be applied to each line of stream. If predicate return true, line will be kept.
     *                    If predicate return false, line will be ignored.
     * @return the converted string or an empty string {@code ""} if an exception occurred
     */
    public static String streamToString(@Nullable InputStream inputStream, Predicate<String> predicate) {

        String line;
        StringBuilder logMessage = new StringBuilder();
        try {
            InputStreamReader inputreader = new InputStreamReader(inputStream);
            BufferedReader buffreader = new BufferedReader(inputreader);

            // Line endings become "\n", and a trailing newline is added even if the stream ended
            // without one.
            while ((line = buffreader.readLine()) != null) {
                if (predicate.apply(line)) {
                    logMessage.append(line).append("\n");
                }
            }
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return logMessage.toString();
    }

    /**
     * Gzips the bytes; returns null if compression throws.
     */
    public static byte[] compressUploadByte(byte[] logByte) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        byte[] output = null;
        try {
            gzip = new GZIPOutputStream(out);
            gzip.write(logByte);
            // close() must come before toByteArray() so the gzip trailer is flushed into out.
            gzip.close();
            output = out.toByteArray();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * True only when the stored switch is "B"; a missing value defaults to "A".
     */
    public static boolean isCrashABTestB() {
        return CtripBaseApplication.getInstance().getSharedPreferences(CtripABTestingManager.getInstance().mHomeABResult, Context.MODE_PRIVATE).getString("CRASH_SWITCH_ABTEST", "A").equals("B");
    }
}
