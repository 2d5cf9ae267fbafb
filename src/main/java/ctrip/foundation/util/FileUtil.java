/*
 * Reads a whole file as text and deletes files or folder trees, reporting failure through null or
 * false rather than exceptions; FOLDER is a shared path prefix that starts empty.
 */
package ctrip.foundation.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Files of the app. FOLDER is the app's folder on external storage (set at start from the
 * config's APPFOLDER), ending with '/'.
 */
public class FileUtil {

    public static String FOLDER = "";

    /** The whole file as UTF-8 text, or null when it cannot be read. */
    public static String readFile(String path) {
        // Blank paths, missing files and directories all return null before any stream is opened.
        if (StringUtil.emptyOrNull(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of file, which stops the loop; the whole file is held in
            // memory before it is decoded.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            // The stream is closed on every path, including a failed read; a close error is
            // ignored because the result is already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // nothing to do
                }
            }
        }
    }

    /** Deletes file, or folder with everything in it. Returns whether it is gone. */
    public static boolean deleteFolderAndFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        // Children are removed first because File.delete fails on a directory that still has
        // entries.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles gives null when the folder cannot be listed; then only the delete below is
            // tried, and it fails if entries remain.
            if (children != null) {
                for (File child : children) {
                    deleteFolderAndFile(child);
                }
            }
        }
        // Only this last delete decides the result: a child that could not be removed makes its
        // parent's delete return false.
        return file.delete();
    }
}
