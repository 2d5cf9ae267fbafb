/*
 * Opens the gallery in two ways: as a new activity that gets the image list through its intent, or
 * as a view laid over the current page. The static fields live for the whole process, so each
 * session's values stay until the next caller overwrites them.
 */
package ctrip.android.view.gallery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.R;

/**
 * Entry to the image gallery. showSmallImages opens the thumbnail grid (StorageGalleryActivity)
 * with the images under "gallery_images"; showStroageLargeImages lays a full-screen pager
 * (GalleryView) over the grid page's container, opened at the tapped image. The static fields
 * hold what a gallery session shares with the page that opened it.
 */
public class Gallery {

    /** share data of an H5 caller for the current gallery session */
    public static Object hybridShareDataList;
    /** share data source of a native caller for the current gallery session */
    public static Object nativeShareDataSourceListener;
    /** business code of the current gallery session, for the action log */
    public static String galleryBusinessCode;
    /** whether the grid was reached from a large image */
    public static boolean isShowGallaryFromLargeImage = false;

    /**
     * Forwards a code to the app's action log.
     */
    public static void logCode(String code) {
        CtripActionLogUtil.logCode(code);
    }

    public static void showSmallImages(Activity activity, ArrayList<ImageItem> images) {
        // A null activity or an empty list opens nothing.
        if (activity == null || images == null || images.isEmpty()) {
            return;
        }
        Intent intent = new Intent(activity, StorageGalleryActivity.class);
        intent.putParcelableArrayListExtra("gallery_images", images);
        activity.startActivity(intent);
    }

    /**
     * @param scrollX       the category bar's scroll position, restored when the large view ends
     * @param categoryIndex the category the grid shows
     */
    public static void showStroageLargeImages(Activity activity, ArrayList<ImageItem> images, int position,
                                              int scrollX, int categoryIndex) {
        if (activity == null || images == null || images.isEmpty()) {
            return;
        }
        // The large view needs the page's container; on a page where that is missing or not a
        // ViewGroup, nothing happens.
        View container = activity.findViewById(R.id.container);
        if (!(container instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) container;
        GalleryView galleryView = null;
        // An existing GalleryView in the container is reused (the last one if there are several),
        // so repeated taps do not stack pagers.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof GalleryView) {
                galleryView = (GalleryView) group.getChildAt(i);
            }
        }
        if (galleryView == null) {
            galleryView = new GalleryView(activity);
            group.addView(galleryView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The tag carries the category bar position and the category index, in that order, for the
        // large view to hand back when it ends.
        galleryView.setTag(new int[]{scrollX, categoryIndex});
        // A position outside the list falls back to the first image: with 5 images, position 7 or
        // -1 opens image 0.
        int start = position < 0 || position >= images.size() ? 0 : position;
        // The pager gets a copy, so later changes to the caller's list do not reach it.
        galleryView.initData(group, new ArrayList<ImageItem>(images), start);
    }
}
