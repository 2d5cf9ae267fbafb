// Stand-in for the maker's re-package of Universal Image Loader
// (com.ctrip.android.asyncimageloader, served by no registry): the app's cache directory, as
// Universal Image Loader picks it (external cache when available, else internal).
package com.ctrip.android.asyncimageloader.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    public static File getCacheDirectory(Context context) {
        return com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context);
    }
}
