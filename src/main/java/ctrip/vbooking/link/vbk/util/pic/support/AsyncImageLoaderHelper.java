/*
 * Builds display options and listeners for the async image loader, and every call returns a new
 * object. All the option sets decode as RGB_565, two bytes per pixel with no alpha, and all cache
 * on disc. They differ in their placeholder drawables and in whether decoded bitmaps stay in
 * memory.
 */
package ctrip.vbooking.link.vbk.util.pic.support;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoadingListener;

import ctrip.vbooking.link.vbk.R;

/**
 * The display options and loading listeners the app's image views use.
 */
public class AsyncImageLoaderHelper {

    public static ImageLoadingListener getCtripImageLoadingListener() {
        return new CtripImageLoadingListener();
    }

    public static DisplayImageOptions getCtripDispalyImageOption() {
        return getCtripDispalyImageOption(R.drawable.common_pic_loading_s);
    }

    /**
     * The single failRes drawable stands for loading, empty URI and failure alike. The no-argument
     * form passes common_pic_loading_s.
     */
    public static DisplayImageOptions getCtripDispalyImageOption(int failRes) {
        return new DisplayImageOptions.Builder().showImageOnLoading(failRes).showImageForEmptyUri(failRes)
                .showImageOnFail(failRes).cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static DisplayImageOptions getCtripDisplayImageOptionWithOutMemory() {
        return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.common_pic_loading_s)
                .showImageForEmptyUri(R.drawable.common_pic_no_image_s2).showImageOnFail(R.drawable.common_pic_load_fail_s2)
                .cacheInMemory(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static DisplayImageOptions getCtripDisplayLargeImageOption() {
        // Has no loading placeholder and keeps nothing in the memory cache.
        return new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.common_pic_no_image_l)
                .showImageOnFail(R.drawable.common_pic_load_fail_l).cacheInMemory(false).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static CtripLargeImageLoadingListener getCtripLargeImageLoadingListener(ImageView.ScaleType scaleType, ProgressBar progressBar) {
        // The arguments reach the constructor in swapped order, progressBar first and scaleType
        // second.
        return new CtripLargeImageLoadingListener(progressBar, scaleType);
    }
}
