/*
 * Holds two independent start-up steps: configuring the global ImageLoader singleton once, and
 * creating a .nomedia marker in FileUtil.FOLDER. Neither step depends on the other, and both skip
 * or log failures instead of throwing.
 */
package ctrip.base.logical.util;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * One-time set-up done while the application starts.
 */
public class CtripApplicationInitUtil {

    /**
     * Sets up the shared image loader: memory and disk caching on, 3 worker threads, disk cache in
     * the app's cache directory. Calling it again is harmless.
     */
    public static void initImageLoader(Context context) {
        // A null context or an already configured loader returns at once, so the first
        // configuration stays in effect.
        if (context == null || ImageLoader.getInstance().isInited()) {
            return;
        }
        DisplayImageOptions defaults = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        File cacheDir = StorageUtils.getCacheDirectory(context);
        // The application context keeps the loader from holding the calling activity. LIFO loads
        // the most recently requested images first. Denying multiple sizes keeps one decoded size
        // per image in memory, and UnlimitedDiskCache puts no size cap on disk.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .defaultDisplayImageOptions(defaults)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Puts a ".nomedia" file in the app folder so the gallery does not index cached pictures.
     */
    public static void createNomediaFile() {
        if (FileUtil.FOLDER == null || FileUtil.FOLDER.length() == 0) {
            return;
        }
        File folder = new File(FileUtil.FOLDER);
        // Stops quietly when the folder is missing and can't be created.
        if (!folder.exists() && !folder.mkdirs()) {
            return;
        }
        File nomedia = new File(folder, ".nomedia");
        if (!nomedia.exists()) {
            try {
                // Runs only when the file is absent; an IOException is logged and start-up
                // continues.
                nomedia.createNewFile();
            } catch (IOException e) {
                LogUtil.e("createNomediaFile", e.getMessage());
            }
        }
    }
}
