/*
 * Static queries about the current process and the device. Most read the context held in
 * FoundationContextHolder and return 0 or false while it is null. Screen, memory and storage
 * helpers each go through one private reader (metrics, memoryInfo, available, total), so null and
 * failure handling sits in one place for each kind of value.
 */
package ctrip.business.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ctrip.foundation.FoundationContextHolder;

import java.io.File;
import java.util.List;

/**
 * Facts about the running app and the device's storage and memory (sizes in bytes).
 */
public class AppInfoUtil {

    public static boolean isMainProcess(Context context) {
        // The default process is named after the package, so a match means the main process; a
        // null context gives false.
        return context != null && context.getPackageName().equals(getProcessName(context));
    }

    /** The name of the current process, or "" when it cannot be found. */
    public static String getProcessName(Context context) {
        if (context == null) {
            return "";
        }
        // Finds this process by its pid in the running-process list.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        // When the list is missing or lacks this pid, the package name is returned, so
        // isMainProcess then answers true.
        return context.getPackageName();
    }

    public static boolean isApkDebugable() {
        Context context = FoundationContextHolder.context;
        // Tests the debuggable bit of the installed application's flags; false while no context is
        // held.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Makes sure the image loader is set up before a view loads images. */
    public static void checkAndInitImageLoader() {
        Context context = FoundationContextHolder.context;
        // Sets up the shared ImageLoader with default settings once; later calls see isInited and
        // keep whatever configuration is already in place.
        if (context != null && !ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    public static int getScreenWidth() {
        DisplayMetrics dm = metrics();
        // 0 while no context is held, so callers must handle a zero width or height.
        return dm == null ? 0 : dm.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics dm = metrics();
        return dm == null ? 0 : dm.heightPixels;
    }

    public static long getSDAvailableSize() {
        // Sizes the external storage volume; available and total return 0 if it cannot be read.
        return available(Environment.getExternalStorageDirectory());
    }

    public static long getSDTotalSize() {
        return total(Environment.getExternalStorageDirectory());
    }

    public static long getDiskAvailableSize() {
        // Sizes the internal data partition.
        return available(Environment.getDataDirectory());
    }

    public static long getDiskTotalSize() {
        return total(Environment.getDataDirectory());
    }

    public static long getAvailableMemory() {
        ActivityManager.MemoryInfo info = memoryInfo();
        return info == null ? 0 : info.availMem;
    }

    public static long getTotalMemorySize() {
        ActivityManager.MemoryInfo info = memoryInfo();
        return info == null ? 0 : info.totalMem;
    }

    private static DisplayMetrics metrics() {
        Context context = FoundationContextHolder.context;
        return context == null ? null : context.getResources().getDisplayMetrics();
    }

    /**
     * Returns null when there is no context or no ActivityManager, which the public getters turn
     * into 0.
     */
    private static ActivityManager.MemoryInfo memoryInfo() {
        Context context = FoundationContextHolder.context;
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    private static long available(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            // A long product of block count and block size. For example, 1,000,000 blocks of 4096
            // bytes give 4,096,000,000 bytes. A path StatFs cannot read makes it throw, and the
            // result is 0.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }

    private static long total(File dir) {
        try {
            StatFs stat = new StatFs(dir.getPath());
            return stat.getBlockCountLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }
}
