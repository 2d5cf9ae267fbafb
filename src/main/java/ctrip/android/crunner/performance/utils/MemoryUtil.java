/*
 * Reports this process's memory use in KB from three sources: native heap allocation, Java heap
 * use taken as reserved minus free, and private dirty pages from the activity manager, with the
 * debug API as a fallback. Each call reads the figures fresh, and no state is kept between calls.
 */
package ctrip.android.crunner.performance.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

/**
 * Memory figures of this process, all in KB.
 */
public class MemoryUtil {

    /** Bytes allocated on the native heap, in KB. */
    public static long getNativeHeap() {
        // A right shift by 10 divides by 1024 and rounds down, so 1535 bytes reads as 1 KB.
        return Debug.getNativeHeapAllocatedSize() >> 10;
    }

    /** Bytes in use on the Java (Dalvik/ART) heap, in KB. */
    public static long getDalvikHeap() {
        Runtime runtime = Runtime.getRuntime();
        // totalMemory is the heap reserved so far, not the maximum it can grow to. Taking away
        // freeMemory leaves the bytes holding objects: 8 MB reserved with 3 MB free gives 5120 KB.
        return (runtime.totalMemory() - runtime.freeMemory()) >> 10;
    }

    /**
     * Private dirty pages of this process, in KB: memory only this process uses and that can't be
     * paged out. -1 when the system doesn't tell.
     */
    public static int getPrivDirty(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{Process.myPid()});
                if (infos != null && infos.length > 0 && infos[0] != null) {
                    return infos[0].getTotalPrivateDirty();
                }
            }
            // Reached when the service is missing or returns no usable entry. It reads the same
            // figure for the calling process directly.
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            Debug.getMemoryInfo(info);
            return info.getTotalPrivateDirty();
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
