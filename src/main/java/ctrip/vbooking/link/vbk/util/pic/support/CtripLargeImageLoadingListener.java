/*
 * Image-loader callbacks for full-size images that also drive a progress bar. onLoadingStarted
 * shows the bar and, unless disabled, a loading drawable. onProgressUpdate scales the downloaded
 * fraction to the bar's maximum, and completion or failure hides the bar. On failure, or on
 * completion with no bitmap, the URL is purged from the loader's memory and disc caches and a fail
 * image is shown. That image is the one from setResFailImage if given, else common_pic_no_image_l
 * for an empty result or common_pic_load_fail_l for a failed load. The bar is held only through a
 * WeakReference, so every use checks whether it is still there.
 */
package ctrip.vbooking.link.vbk.util.pic.support;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ctrip.android.asyncimageloader.cache.memory.MemoryCache;
import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.ctrip.android.asyncimageloader.core.assist.FailReason;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoadingListener;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoadingProgressListener;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.vbooking.link.vbk.R;
import ctrip.vbooking.link.vbk.util.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class CtripLargeImageLoadingListener implements ImageLoadingListener,ImageLoadingProgressListener {

	/**
	 * Sentinel meaning no fail image was set through setResFailImage.
	 */
	private static int RES_EMPTY_IMAGE = -1;	
	private int mResFailImage = RES_EMPTY_IMAGE;
    /**
     * The weak reference lets the progress bar be collected while a download is still running;
     * every access must null-check it.
     */
    private WeakReference<ProgressBar> mProgressBarReference;
    private ImageView.ScaleType mScaleType;
    /**
     * When false, onLoadingStarted still shows the progress bar but leaves the ImageView's current
     * content alone.
     */
    private boolean isWithLoading = true;
    
    public CtripLargeImageLoadingListener(ProgressBar progressBar, ImageView.ScaleType scaleType) {
        mProgressBarReference = new WeakReference<ProgressBar>(progressBar);
        mScaleType = scaleType;
    }
    
    public CtripLargeImageLoadingListener(ProgressBar progressBar, ImageView.ScaleType scaleType, boolean _isWithLoading) {
        mProgressBarReference = new WeakReference<ProgressBar>(progressBar);
        mScaleType = scaleType;
        isWithLoading = _isWithLoading;
    }
    
    /**
     * This resource replaces both the no-image and the load-fail drawables, but not the loading
     * drawable.
     */
    public void setResFailImage(int resFailImage) {
    	mResFailImage = resFailImage;
    }
    
	@Override
	public void onProgressUpdate(String imageUri, View view, int current, int total) {
        ProgressBar progressBar = mProgressBarReference.get();
        if (progressBar != null) {
            // The float cast prevents integer division; for example current 512 of total 2048 with
            // a max of 100 gives 0.25 * 100 = 25.
            float progress = ((float) current / total) * progressBar.getMax();
            progressBar.setProgress((int)progress);
        }
	}
	
	private void hiddenProgressBar(){
		ProgressBar progressBar = mProgressBarReference.get();
        if (progressBar != null) {
        	progressBar.setVisibility(View.GONE);
        }		
	}
	
	private void showProgressBar(){
		ProgressBar progressBar = mProgressBarReference.get();
        if (progressBar != null) {
        	progressBar.setVisibility(View.VISIBLE);
        }		
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (view != null) {
			// The bar is hidden on every completion, whether or not a bitmap arrived.
			hiddenProgressBar();
			ImageView img = (ImageView)view;			
			if (StringUtil.emptyOrNull(imageUri) || loadedImage == null) {
				cleanMemByUrl(imageUri);
				
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				// The main_bg color fills the area around the FIT_XY placeholder.
				img.setBackgroundColor(CtripBaseApplication.getInstance().getResources().getColor(R.color.main_bg));
				if (mResFailImage != RES_EMPTY_IMAGE) {
					img.setImageResource(mResFailImage);
				} else {
					img.setImageResource(R.drawable.common_pic_no_image_l);
				}
			} else {
				img.setScaleType(mScaleType);
			}
			// The hook runs after either completion branch, but only when the view is non-null.
			onLoadingCompleteCallBack();
		}
	}
	
	/**
	 * Empty hook that subclasses can override to react after a completed load.
	 */
	public void onLoadingCompleteCallBack() {
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		if (view != null) {
			// Purging the caches first means the next request for this URL downloads it again.
			cleanMemByUrl(imageUri);		
			hiddenProgressBar();
			ImageView img = (ImageView)view;
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setBackgroundColor(CtripBaseApplication.getInstance().getResources().getColor(R.color.main_bg));
			if (mResFailImage != RES_EMPTY_IMAGE) {
				img.setImageResource(mResFailImage);
			} else {
				img.setImageResource(R.drawable.common_pic_load_fail_l);
			}
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		if (view != null) {
			showProgressBar();
			// Only the placeholder depends on isWithLoading; the progress bar is shown either way.
			if (isWithLoading) {
				ImageView img = (ImageView)view;
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setBackgroundColor(CtripBaseApplication.getInstance().getResources().getColor(R.color.main_bg));
				img.setImageResource(R.drawable.common_pic_loading_l);
			}
		}
	}
	
	/**
	 * 下载失败时，将错误的资源图片从缓存文件中删除掉
	 */
	private void cleanMemByUrl(String resUrl) {
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		// The entry is removed only if the memory cache holds one for this URL.
		if (cache.get(resUrl) != null) {
			cache.remove(resUrl);
		}
		
		// The disc cache file is deleted as well, so neither cache can hand back the failed image.
		File imgFile = ImageLoader.getInstance().getDiscCache().get(resUrl);
		if (imgFile != null && imgFile.exists()) {
			imgFile.delete();
		}
	}

}
