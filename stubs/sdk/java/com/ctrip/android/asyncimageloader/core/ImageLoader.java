// Stand-in for the maker's re-package of Universal Image Loader
// (com.ctrip.android.asyncimageloader, served by no registry): the loader the app calls, handing
// on to Universal Image Loader's singleton. The loader is set up on first use with Universal
// Image Loader's default configuration for the application, since the app never sets one up.
package com.ctrip.android.asyncimageloader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ctrip.android.asyncimageloader.cache.memory.MemoryCache;
import com.ctrip.android.asyncimageloader.core.assist.FailReason;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoadingListener;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    private final com.nostra13.universalimageloader.core.ImageLoader mLoader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    protected ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImage(uri, imageView, null, null, null);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        displayImage(uri, imageView, options, null, null);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
                             ImageLoadingListener listener) {
        displayImage(uri, imageView, options, listener, null);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
                             ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        ensureInit(imageView != null ? imageView.getContext() : null);
        mLoader.displayImage(uri, imageView, options != null ? options.mOptions : null,
                wrap(listener), wrap(progressListener));
    }

    public void loadImage(String uri, ImageLoadingListener listener) {
        ensureInit(null);
        mLoader.loadImage(uri, wrap(listener));
    }

    public MemoryCache getMemoryCache() {
        ensureInit(null);
        return new MemoryCache(mLoader.getMemoryCache());
    }

    public DiskCache getDiscCache() {
        ensureInit(null);
        return mLoader.getDiskCache();
    }

    /**
     * Universal Image Loader's own ImageLoader throws IllegalStateException when displayImage,
     * loadImage or its cache getters run before init. This stub instead initializes itself here
     * with ImageLoaderConfiguration.createDefault. The unlocked isInited check keeps later calls
     * cheap. The second check under the lock stops two threads that race through the first use
     * from both calling init.
     */
    private void ensureInit(Context context) {
        if (mLoader.isInited()) {
            return;
        }
        synchronized (this) {
            if (mLoader.isInited()) {
                return;
            }
            Context app = context != null ? context.getApplicationContext() : currentApplication();
            if (app == null) {
                throw new IllegalStateException("ImageLoader used before the application exists");
            }
            mLoader.init(ImageLoaderConfiguration.createDefault(app));
        }
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private static com.nostra13.universalimageloader.core.listener.ImageLoadingListener wrap(
            final ImageLoadingListener listener) {
        if (listener == null) {
            return null;
        }
        return new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                listener.onLoadingFailed(imageUri, view, new FailReason(failReason));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                listener.onLoadingCancelled(imageUri, view);
            }
        };
    }

    private static com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener wrap(
            final ImageLoadingProgressListener listener) {
        if (listener == null) {
            return null;
        }
        return new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                listener.onProgressUpdate(imageUri, view, current, total);
            }
        };
    }
}
