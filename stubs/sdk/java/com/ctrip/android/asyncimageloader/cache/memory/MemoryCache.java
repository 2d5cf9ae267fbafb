// Stand-in for the maker's re-package of Universal Image Loader
// (com.ctrip.android.asyncimageloader, served by no registry): the memory cache of the loader,
// handing on to Universal Image Loader's memory cache.
package com.ctrip.android.asyncimageloader.cache.memory;

import android.graphics.Bitmap;

public class MemoryCache {

    private final com.nostra13.universalimageloader.cache.memory.MemoryCache mCache;

    public MemoryCache(com.nostra13.universalimageloader.cache.memory.MemoryCache cache) {
        mCache = cache;
    }

    public Bitmap get(String key) {
        return mCache.get(key);
    }

    public Bitmap remove(String key) {
        return mCache.remove(key);
    }
}
