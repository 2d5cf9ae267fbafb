/*
 * Empties three app folders by deleting their contents depth first, keeping the folders
 * themselves. The folders are the cache, the external cache and the private "database" directory
 * made by getDir.
 */
package ctrip.vbooking.link.vbk.util;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cached data: the internal and external cache folders and the WebView cache.
 */
public class DataCleanManager {

    public static void cleanApplicationData(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
        deleteChildren(context.getDir("database", Context.MODE_PRIVATE));
    }

    private static void deleteChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Children are deleted first because File.delete fails on a non-empty directory. A
                // failed delete is not reported.
                deleteChildren(f);
            }
            f.delete();
        }
    }
}
