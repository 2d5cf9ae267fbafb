/*
 * Holds process-wide static collections for sharing several pictures. writeImageToDisk saves each
 * bitmap as a JPEG in the external cache and records its path in mPaths.
 * systemShareMultiplePicture hands a list of paths to the system share chooser.
 */
package ctrip.vbooking.link.vbk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import ctrip.business.commhttpclient.CtripHTTPClient;

/**
 * State of one multi-picture share (paths written, pictures done, request tags) and the system share.
 */
public class ShareUtils {

    /**
     * An ArrayList, so writeImageToDisk holds the list's own lock while adding to it.
     */
    public static ArrayList<String> mPaths = new ArrayList<String>();
    public static AtomicInteger mPicCount = new AtomicInteger(0);
    public static Map<String, String> mTags = new ConcurrentHashMap<String, String>();
    public static Map<String, CtripHTTPClient> mTagHttp = new ConcurrentHashMap<String, CtripHTTPClient>();

    public static void systemShareMultiplePicture(Activity activity, ArrayList<String> paths) {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String path : paths) {
            uris.add(Uri.fromFile(new File(path)));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Writes the bitmap as {@code name} into the external cache folder and adds its path to mPaths.
     */
    public static boolean writeImageToDisk(Bitmap bitmap, String name, Context context) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(context.getExternalCacheDir(), name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Compresses as JPEG at quality 90 (range 0-100). The path is recorded only after
            // compress and flush return without throwing.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            synchronized (mPaths) {
                mPaths.add(file.getAbsolutePath());
            }
            return true;
        } catch (Exception e) {
            LogUtil.e("write image failed: " + e.getMessage());
            return false;
        } finally {
            // The stream is closed on every path. An error while closing is ignored, because the
            // result is already decided.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
