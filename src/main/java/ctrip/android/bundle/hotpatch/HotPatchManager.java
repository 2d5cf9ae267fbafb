/*
 * Checks for a patch file in the app's internal files directory and shows the result as a short
 * toast.
 */
package ctrip.android.bundle.hotpatch;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

/**
 * Stands in for the host's plug-in bundle framework: the hot-patch test of the debug menu. It
 * looks for a patch file "hotfix.patch" in the app's files directory and reports what it found;
 * applying patches to running code is not possible here.
 */
public class HotPatchManager {

    private static HotPatchManager sInstance;

    public static synchronized HotPatchManager getInstance() {
        if (sInstance == null) {
            sInstance = new HotPatchManager();
        }
        return sInstance;
    }

    /** returns whether a patch file is present */
    public boolean testHotfix(Context context) {
        if (context == null) {
            return false;
        }
        File patch = new File(context.getFilesDir(), "hotfix.patch");
        // isFile is false both for a missing file and for a directory of that name.
        boolean present = patch.isFile();
        // When the file is present, its length is shown, such as 2048 bytes. Toast needs a thread
        // with a looper, such as the main thread.
        Toast.makeText(context, present ? "发现补丁: " + patch.length() + " bytes" : "没有补丁",
                Toast.LENGTH_SHORT).show();
        return present;
    }
}
