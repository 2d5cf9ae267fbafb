/*
 * Walks a file or directory tree depth first and records the size of each regular file in the
 * caller's map, keyed by absolute path.
 */
package ctrip.sender.destination.help;

import java.io.File;
import java.util.Map;

/**
 * File helpers of the destination module.
 */
public class FileUtil {

    /**
     * Adds every file under path (recursively) to sizeMap as "absolute path" -> size in bytes.
     * A missing path adds nothing; a plain file adds itself.
     */
    public static void caculateFileSize(Map<String, Long> sizeMap, String path) {
        if (sizeMap == null || path == null || path.length() == 0) {
            return;
        }
        addFile(sizeMap, new File(path));
    }

    /**
     * Directories add no entry of their own, and an unreadable directory (listFiles gives null) is
     * skipped. Running again overwrites the same keys instead of adding duplicates.
     */
    private static void addFile(Map<String, Long> sizeMap, File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            sizeMap.put(file.getAbsolutePath(), file.length());
            return;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            addFile(sizeMap, child);
        }
    }
}
