/*
 * Image-loader callbacks for small images that show a placeholder drawable while loading or after
 * failure, and switch to the configured scale type once a bitmap arrives. The placeholder is the
 * resource set through setImageStateRes, or common_pic_loading_s when none is set. On failure, or
 * on completion with an empty URL or null bitmap, the URL's entries are removed from the loader's
 * memory and disc caches, so a later request fetches the image again instead of serving the bad
 * entry.
 */
package ctrip.vbooking.link.vbk.util.pic.support;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ctrip.android.asyncimageloader.cache.memory.MemoryCache;
import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.ctrip.android.asyncimageloader.core.assist.FailReason;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoadingListener;

import ctrip.vbooking.link.vbk.R;
import ctrip.vbooking.link.vbk.util.StringUtil;

import java.io.File;

public class CtripImageLoadingListener implements ImageLoadingListener {
	
	/**
	 * Sentinel for "no custom placeholder"; hasLoadingImg compares mDefStateRes against it.
	 */
	public static int RES_EMPTY_IMAGE = -1;
	protected ImageView.ScaleType mScaleType = ImageView.ScaleType.CENTER_CROP;
	protected int mDefStateRes = RES_EMPTY_IMAGE;
	
	public void setImageStateRes(int defRes) {
		mDefStateRes = defRes;
	}
	
	@Override
	public void onLoadingCancelled(String url, View view) {
	}

	@Override
	public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
		if (view != null) {
			// The cast assumes the loader always reports an ImageView.
			ImageView img = (ImageView) view;
			
			// A null bitmap or an empty URL is handled exactly like a failed load.
			if (StringUtil.emptyOrNull(url) || loadedImage == null) {
				cleanMemByUrl(url);
				
				// Placeholders are stretched with FIT_XY; only a real bitmap gets mScaleType,
				// which defaults to CENTER_CROP.
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setImageResource(
						hasLoadingImg() ? mDefStateRes : R.drawable.common_pic_loading_s);
			} else{
				img.setVisibility(View.VISIBLE);
				img.setScaleType(mScaleType);
			}
		}
	}

	@Override
	public void onLoadingFailed(String url, View view, FailReason failReason) {
			if (view != null) {
				cleanMemByUrl(url);
				
				ImageView img = (ImageView)view;
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setImageResource(
						hasLoadingImg() ? mDefStateRes : R.drawable.common_pic_loading_s);
			}
	}

	@Override
	public void onLoadingStarted(String url, View view) {
		if (view != null) {
			ImageView img = (ImageView)view;
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setImageResource(
					hasLoadingImg() ? mDefStateRes : R.drawable.common_pic_loading_s);
		}
	}
	
	public void setLoadingCompleteScaleType(ImageView.ScaleType _scaleType) {
		mScaleType = _scaleType;
	}
	
	protected boolean hasLoadingImg() {
		return mDefStateRes != RES_EMPTY_IMAGE;
	}
	
	/**
	 * 下载失败时，将错误的资源图片从缓存文件中删除掉
	 */
	protected void cleanMemByUrl(String resUrl) {
		MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
		// The cache entry is removed only if one exists for this URL.
		if (cache.get(resUrl) != null) {
			cache.remove(resUrl);
		}
		
		// The disc copy is deleted too; otherwise the loader would reuse the broken file on the
		// next request.
		File imgFile = ImageLoader.getInstance().getDiscCache().get(resUrl);
		if (imgFile != null && imgFile.exists()) {
			imgFile.delete();
		}
	}
}
