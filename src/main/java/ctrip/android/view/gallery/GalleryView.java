/*
 * Shows a list of images in a full-screen pager that grows out of a tapped view, shrinks away on
 * close, and asks a listener for more images when the user pages near either end. initData must
 * run before finishPageView, returnLeftData or returnRightData, because it builds the adapter and
 * stores the list those methods use. The page-change listener and the two return methods share
 * mNowPage and mPostDataState. A near-end swipe sets the state to 1 and calls the listener, and
 * the matching return method adds the items, refreshes the adapter and sets the state back to 0 so
 * the next request can go out.
 */
package ctrip.android.view.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import ctrip.android.view.gallery.adapter.PageViewAdapter;
import ctrip.business.R;
import ctrip.business.util.AppInfoUtil;

import java.util.List;

public class GalleryView extends RelativeLayout {
	private Context mContext;
	private ViewPagerFixed mViewPager;
	private PageViewAdapter mAdapter; 
	/**
	 * Index of the page last selected, used to tell swipe direction and to shift the position
	 * after items are prepended.
	 */
	private int mNowPage;
	private LoadMoreListener mListener;
	/**
	 * Set to 1 by the page listener just before it calls mListener, and reset to 0 only by
	 * returnLeftData or returnRightData, so at most one load request is pending at a time.
	 */
	private int mPostDataState; //0 表示请求状态关闭  ，1表示打开 
	/**
	 * True from initData until finishPageView starts its close animation, and read through
	 * isViewPagerVisiable.
	 */
	private boolean mIsViewPagerVisiable;
	public GalleryView(Context context) {
		super(context);
		this.mContext = context;
		// Inflating with attachToRoot true places the layout's views under this layout, so
		// initView's findViewById can reach the pager.
		LayoutInflater.from(context).inflate(R.layout.common_img_scale_components_new, this, true);
		initView();
	}
	
	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		LayoutInflater.from(context).inflate(R.layout.common_img_scale_components_new, this, true);
		initView();
	}
	
	public void initView() {
		AppInfoUtil.checkAndInitImageLoader();
		mViewPager = (ViewPagerFixed)findViewById(R.id.pager);
		// Stays hidden until initData shows it and animates it in.
		mViewPager.setVisibility(View.GONE);
		
	}
	
	/**
	 * List the adapter is built from; the return methods add to it and then notify the adapter.
	 */
	private List<ImageItem> mImageList;
	/**
	 * Shows the pager at position and zooms it from clickView's on-screen bounds to the bounds of
	 * the activity's container view; the context must be an Activity because of the casts and the
	 * container lookup.
	 */
	public void initData(View clickView, List<ImageItem> imageList, int position) {
		mIsViewPagerVisiable = true;
		mViewPager.setVisibility(View.VISIBLE);
		this.mImageList = imageList;
		
		mAdapter = new PageViewAdapter((Activity)mContext, mImageList, mViewPager);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(position);
		mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		// Drops listeners left from an earlier initData call, so only the one added at the end of
		// this method fires.
		mViewPager.clearOnPageChangeListeners();
		if(mAdapter != null){
			mAdapter.setmPosition(position);
			mNowPage = position;
		}
		
		
		Rect startBounds = new Rect();
	    Rect finalBounds = new Rect();
	    Point globalOffset = new Point();
	    clickView.getGlobalVisibleRect(startBounds);
	    (((Activity)mContext).findViewById(R.id.container)).getGlobalVisibleRect(finalBounds, globalOffset);
	    // Both rects are made relative to the container's origin, so the animated X and Y values
	    // are in the container's coordinates.
	    startBounds.offset(-globalOffset.x, -globalOffset.y);
	    finalBounds.offset(-globalOffset.x, -globalOffset.y);
	    float startScale;
        // If the target's aspect ratio is wider than the thumbnail's...
        if ((float) finalBounds.width() / finalBounds.height() > (float)startBounds.width() / startBounds.height()) {
            // Scale the expanding thumbnail up to height of the container
            // and crop its horizontal extra width.
            startScale = (float) startBounds.height() / finalBounds.height();
            // Example: thumbnail 100x100 and container 1000x500 give ratio 2 > 1, startScale
            // 100/500 = 0.2, startWidth 200 and deltaWidth 50, so startBounds widens by 50 on each
            // side to 200x100, the container's 2:1 shape.
            float startWidth = startScale * finalBounds.width();
            float deltaWidth = (startWidth - startBounds.width()) / 2;
            startBounds.left -= deltaWidth;
            startBounds.right += deltaWidth;
        } else {
            // Scale the expanding thumbnail up to width of the container and
            // crop its extra height.
        	startScale = (float) startBounds.width() / finalBounds.width();
            // Example: thumbnail 200x100 and container 1000x2000 give container ratio 0.5, not
            // above 2, so startScale 200/1000 = 0.2, startHeight 400 and deltaHeight 150, which
            // stretches startBounds to 200x400.
            float startHeight = startScale * finalBounds.height();
            float deltaHeight = (startHeight - startBounds.height()) / 2;
            startBounds.top -= deltaHeight;
            startBounds.bottom += deltaHeight;
        }
	    // With the pivot at the top-left corner, scaling by startScale keeps that corner at the
	    // animated X and Y, so the scaled pager first covers exactly startBounds.
	    mViewPager.setPivotX(0f);
        mViewPager.setPivotY(0f);
        mViewPager.setOffscreenPageLimit(1);
        AnimatorSet set = new AnimatorSet();
        set
                .play(ObjectAnimator.ofFloat(mViewPager, View.X, startBounds.left, finalBounds.left))
                .with(ObjectAnimator.ofFloat(mViewPager, View.Y, startBounds.top, finalBounds.top))
                .with(ObjectAnimator.ofFloat(mViewPager, View.SCALE_X, startScale, 1f))
                .with(ObjectAnimator.ofFloat(mViewPager, View.SCALE_Y, startScale, 1f))
                .with(ObjectAnimator.ofFloat(mViewPager, "alpha", 0, 1f));
        // The animation runs 300 ms with deceleration, and both the end and cancel callbacks leave
        // the pager visible.
        set.setDuration(300);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            	mViewPager.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            	mViewPager.setVisibility(View.VISIBLE);
            }
        });
        set.start();
		
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page) {
				// A request goes out only when a listener is set and none is pending: leftward on
				// a one-page step back onto page 0 or 1, rightward on a one-page step forward onto
				// one of the last two pages. With 10 pages, moving from 7 to 8 asks for more on
				// the right, but jumping from 3 straight to 9 does not.
				if(mListener != null && mPostDataState == 0) {
					if(page <= 1 && mNowPage - 1 == page) {
						mPostDataState = 1;
						mListener.onLeftScrollImg();
					}else if(page >= mAdapter.getCount() - 2 && mNowPage + 1 == page) {
						mPostDataState = 1;
						mListener.onRightScrollImg();
					}
				}
				// Updated on every selection, whether or not a request went out, so the next step
				// is compared against this page.
				mAdapter.setmPosition(page);
				mNowPage = page;
				
			}
			
			@Override
			public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
	
	/**
	 * Moves X and Y from 0 to a third of the pager's width and height while scaling to 0.3 and
	 * fading out over 250 ms. Because initData set the pivot to the top-left, the shrunken pager
	 * ends up near the middle before it is hidden.
	 */
	public void finishPageView() {
		AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(mViewPager, View.X, 0f, mViewPager.getWidth() / 3))
                .with(ObjectAnimator.ofFloat(mViewPager, View.Y, 0f, mViewPager.getHeight() / 3))
                .with(ObjectAnimator.ofFloat(mViewPager, "scaleX", 1f, .3f))
                .with(ObjectAnimator.ofFloat(mViewPager, "scaleY", 1f, .3f))
                .with(ObjectAnimator.ofFloat(mViewPager, "alpha", 1f, 0f));
        set.setDuration(250);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            	mViewPager.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            	mViewPager.setVisibility(View.GONE);
            }
        });
        set.start();
        // Cleared as soon as the close starts, not when the pager is finally hidden.
        mIsViewPagerVisiable = false;
	}
	
	public void returnLeftData(List<ImageItem> list) {
		// Prepending shifts every existing index by list.size(). For example, mNowPage 1 with 5
		// new items jumps to page 6 without animation, and the jump is skipped if that index is
		// past the end.
		mImageList.addAll(0, list);
		mAdapter.notifyDataSetChanged();
		if(mAdapter.getCount() > mNowPage + list.size()) {
			mViewPager.setCurrentItem(mNowPage + list.size(), false);
		}
		// Requests reopen only after the new items are in the list and the position is shifted.
		mPostDataState = 0;
	}
	
	/**
	 * Appending leaves existing indexes unchanged, so the current page needs no adjustment.
	 */
	public void returnRightData(List<ImageItem> list) {
		mImageList.addAll(list);
		mAdapter.notifyDataSetChanged();
		mPostDataState = 0;
	}
	
	public boolean isViewPagerVisiable() {
		return mIsViewPagerVisiable;
	}

	/**
	 * Without a listener no load request is ever made and mPostDataState stays 0.
	 */
	public void setOnLoadMoreListener(LoadMoreListener l) {
		this.mListener = l;
	}
	
	
	
}
