/*
 * Backs a ViewPager with one fresh ImageView per live page, created in instantiateItem and removed
 * in destroyItem, over the list it was given. The pager passed in is used only to find the
 * enclosing GalleryView on a tap. mPosition is only stored and returned for callers.
 */
package ctrip.android.view.gallery.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import ctrip.android.view.gallery.GalleryView;
import ctrip.android.view.gallery.ImageItem;

/**
 * The pages of the large-image pager: one image per page (the large URL, else the small one).
 * A tap on an image closes the gallery view that holds the pager.
 */
public class PageViewAdapter extends PagerAdapter {

    private final Activity mActivity;
    private final List<ImageItem> mImages;
    private final ViewPager mViewPager;
    private int mPosition;

    public PageViewAdapter(Activity activity, List<ImageItem> images, ViewPager viewPager) {
        this.mActivity = activity;
        this.mImages = images;
        this.mViewPager = viewPager;
    }

    public void setmPosition(int position) {
        this.mPosition = position;
    }

    public int getmPosition() {
        return mPosition;
    }

    @Override
    public int getCount() {
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is its ImageView itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // The list may grow at either end, so every page is rebuilt on a data change.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Views are not recycled: each call builds a new black-backed image scaled to fit.
        ImageView imageView = new ImageView(mActivity);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageItem item = mImages.get(position);
        // A null or empty large URL falls back to the small one; with both empty, the page stays
        // black.
        String url = item.largeUrl != null && item.largeUrl.length() > 0 ? item.largeUrl : item.smallUrl;
        // Loading is skipped when the image loader has not been set up, leaving a black page
        // rather than failing.
        if (url != null && url.length() > 0 && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, imageView);
        }
        imageView.setContentDescription(item.description);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The walk starts at the pager, not the image, and climbs until it meets a
                // GalleryView; if none holds the pager, the tap does nothing.
                ViewParent parent = mViewPager.getParent();
                while (parent != null && !(parent instanceof GalleryView)) {
                    parent = parent.getParent();
                }
                if (parent != null) {
                    ((GalleryView) parent).finishPageView();
                }
            }
        });
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Matches addView in instantiateItem, so the container holds only the pages the pager
        // keeps alive.
        container.removeView((View) object);
    }
}
