/*
 * Persists crash details to the app's cache directory and lists the files waiting to be uploaded.
 * writeToCache is the entry point and names its files from the current time. Outside production,
 * or when a fixed debug file exists, it first writes a readable report into the log directory. It
 * then writes an upload record into log/cache. That record bundles device info, stack text,
 * logcat, thread and activity data, which are encoded, gzip-compressed and Base64-wrapped under a
 * single key. getAllUploadFile feeds CrashSender, which posts those files and deletes the ones
 * that upload.
 */
package ctrip.base.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.android.asyncimageloader.utils.StorageUtils;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.EncodeUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CrashCache {
    private static final String ERROR_LOG_UPLOAD_CACHE = "cache";
    private static final String ERROR_LOG_DIR = "log";
    /**
     * Threshold for the stack loop in writeToUpLoadFile: a frame is written only once its counter
     * has reached this value.
     */
    private static final int JMP_NATIVE_LINES = 1;

    /**
     * Resolves a subdirectory under the cache directory chosen by StorageUtils; uniqueName may
     * contain a separator to nest, as with log/cache.
     */
    public static File getDiskCacheDir(String uniqueName) {
        File cacheDir = StorageUtils.getCacheDirectory(CtripBaseApplication.getInstance());
        return new File(cacheDir.getPath() + File.separator + uniqueName);
    }

    public static void writeToCache(Thread thread, Throwable tr, boolean isNativeException) {
        // Both files share this name, which has one-second resolution, and both are opened in
        // append mode, so two crashes within the same second end up in the same files.
        String name = getFileName();
        File dir = getDiskCacheDir(ERROR_LOG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File debugFile = new File("/sdcard/d.x");
        if (!CtripConfig.isProductEnv() || debugFile.exists()) {
            File log = new File(dir.getAbsolutePath() + File.separator + name);
            writeToFile(log, thread, tr);
        }
        File uploadDir = getDiskCacheDir(ERROR_LOG_DIR + File.separator + ERROR_LOG_UPLOAD_CACHE);
        if (!uploadDir.exists()) {
            uploadDir.mkdirs();
        }
        File uploadLog = new File(uploadDir.getAbsolutePath() + File.separator + name);
        writeToUpLoadFile(uploadLog, tr, isNativeException);
    }

    private static void writeToFile(File log, Thread thread, Throwable tr) {
        PrintWriter printWriter = null;
        Context context = CtripBaseApplication.getInstance();
        try {

            printWriter = new PrintWriter(new FileWriter(log, true));

            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Heap size is maxMemory in whole megabytes by integer division, e.g. 268435456 bytes
            // gives 268435456/1024/1024 = 256.
            String logMessage = String.format(
                    "%s\r\n" +
                            "\r\n" +
                            "Thread: %d\r\n" +
                            "\r\n" +
                            "Message: %s\r\n" +
                            "\r\n" +
                            "Manufacturer: %s\r\n" +
                            "Model: %s\r\n" +
                            "Product: %s\r\n" +
                            "\r\n" +
                            "Android Version: %s\r\n" +
                            "API Level: %d\r\n" +
                            "Heap Size: %sMB\r\n" +
                            "\r\n" +
                            "Version Code: %s\r\n" +
                            "Version Name: %s\r\n" +
                            "\r\n" +
                            "Stack Trace:\r\n" +
                            "\r\n" +
                            "%s",
                    new Date(),
                    thread.getId(),
                    tr.getMessage(),
                    Build.MANUFACTURER,
                    Build.MODEL,
                    Build.PRODUCT,
                    Build.VERSION.RELEASE,
                    Build.VERSION.SDK_INT,
                    Runtime.getRuntime().maxMemory() / 1024 / 1024,
                    pinfo.versionCode,
                    pinfo.versionName,
                    Log.getStackTraceString(tr));
            printWriter.print(logMessage);
            printWriter.print("\n\n---------------------------------------------------------------------------\n\n");
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }


    private static void writeToUpLoadFile(File log, Throwable tr, boolean isNativeException) {
        PrintWriter printWriter = null;
        try {
            JSONObject json = new JSONObject();
            json.put("deviceInfo", CrashDeviceInfoCollector.collector());
            StringBuilder mStringBuilder = new StringBuilder();
            //get jump lines.
            StackTraceElement[] elements = tr.getStackTrace();
            // Starting value of the frame counter: 0 for native crashes, 1 otherwise. With three
            // frames, a Java exception counts 1, 2, 3 and writes all three, while a native crash
            // counts 0, 1, 2 and writes only the last two.
            int jumpLine = 0;
            if (isNativeException) {
                jumpLine = 0;
            } else {
                jumpLine = JMP_NATIVE_LINES;
            }
            //append simple crash info
            if (!isNativeException) {
                // Java exceptions get a header of the exception class name and, when it is
                // non-empty, the message; native crashes get a fixed marker line instead.
                mStringBuilder.append(tr.getClass().getCanonicalName()).append("\n");
                if (!TextUtils.isEmpty(tr.getMessage())) {
                    mStringBuilder.append(tr.getMessage()).append("\n");
                }
            } else {
                mStringBuilder.append("Native Crash:\n");
            }
            //write stacktrace info, native crashes skip their first line
            for (StackTraceElement element : elements) {
                if (jumpLine >= JMP_NATIVE_LINES) {
                    mStringBuilder.append(element.toString()).append("\n");
                }
                jumpLine++;
            }

            json.put("crashInfo", mStringBuilder.toString());
            // Picks one of two fixed app ids depending on whether the build runs in the production
            // environment.
            json.put("appId", CtripConfig.isProductEnv() ? "100100001" : "100100002");
            json.put("timestamp", System.currentTimeMillis());
            json.put("logcat", LogCatCollector.collectLogCat(null));
            json.put("thread", ThreadCollector.collect());
            json.put("activity", ActivityCollector.collect());

            JSONObject logObject = new JSONObject();
            // The stored form is built in a fixed order: the JSON bytes are encoded first, then
            // gzip-compressed, then Base64-encoded without line breaks. The result is the only
            // field of the stored object, so a reader must undo the steps in reverse.
            byte[] encodeBytes = EncodeUtil.Encode(json.toString().getBytes());
            String base64Str = Base64.encodeToString(CrashUtils.compressUploadByte(encodeBytes), Base64.NO_WRAP);
            logObject.put("key", base64Str);
            printWriter = new PrintWriter(new FileWriter(log, true));
            printWriter.print(logObject.toJSONString());
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }
    }

    /**
     * Timestamp to the second in the default time zone, using dashes and an underscore so the name
     * has no colons or spaces.
     */
    private static String getFileName() {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        String str = df.format(new Date()) + ".txt";
        return str;
    }

    /**
     * Returns every entry of log/cache in listFiles order, or an empty list when the directory
     * does not exist.
     */
    public static List<File> getAllUploadFile(Context context) {
        List<File> list = new ArrayList<>();
        File uploadDir = getDiskCacheDir(ERROR_LOG_DIR + File.separator + ERROR_LOG_UPLOAD_CACHE);
        if (uploadDir.exists()) {
            File[] files = uploadDir.listFiles();
            for (File file : files) {
                list.add(file);
            }
        }
        return list;
    }
}
