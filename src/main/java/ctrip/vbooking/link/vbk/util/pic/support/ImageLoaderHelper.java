/*
 * Static entry points over the ImageLoader singleton. Each one passes the URL through getImageUrl
 * and then displays it with display options and listeners from AsyncImageLoaderHelper, or with a
 * new listener instance. Small-image calls use CtripImageLoadingListener placeholders. Large-image
 * calls pass a single listener as both the loading and the progress listener, so one object
 * updates the view and the progress bar together. A separate blurBitmap shrinks a bitmap and blurs
 * its pixels in native code, keeping the last pixel radius in static state shared by every caller.
 */
package ctrip.vbooking.link.vbk.util.pic.support;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.ctrip.android.asyncimageloader.core.listener.ImageLoadingListener;

/**
 * 图片显示管理
 */
public class ImageLoaderHelper {

	/**
	 * 显示图片
	 * 自己给参数
	 */
	public static void displayImage(String imageUrl,ImageView imageView,DisplayImageOptions imgOption,ImageLoadingListener listener) {
		imageUrl = getImageUrl(imageUrl);
		ImageLoader.getInstance().displayImage(imageUrl, imageView, imgOption, listener);
	}
	
	/**
	 * 抓取图片
	 */
	public static void loadImage(String imageUrl,ImageLoadingListener listener) {
		imageUrl = getImageUrl(imageUrl);
		ImageLoader.getInstance().loadImage(imageUrl, listener);
	}
	
	/**
	 * 显示小图
	 */
	public static void displaySmallImage(ImageView imageView,String imageUrl) {
		imageUrl = getImageUrl(imageUrl);
		ImageLoader.getInstance().displayImage(imageUrl, imageView,
				AsyncImageLoaderHelper.getCtripDispalyImageOption(), 
				AsyncImageLoaderHelper.getCtripImageLoadingListener());
	}
	
	/**
	 * 显示小图
	 * 
	 * @param failRes 加载失败及加载中显示的图片资源
	 */
	public static void displaySmallImage(ImageView imageView,String imageUrl,int failRes) {
		imageUrl = getImageUrl(imageUrl);
		// The listener from AsyncImageLoaderHelper is mutated here with failRes, which then serves
		// as its loading and failure placeholder.
		CtripImageLoadingListener listener = (CtripImageLoadingListener)AsyncImageLoaderHelper.getCtripImageLoadingListener();
		listener.setImageStateRes(failRes);
		
		// With the RES_EMPTY_IMAGE sentinel the default options are used; any other value builds
		// options around failRes.
		DisplayImageOptions options = (failRes == CtripImageLoadingListener.RES_EMPTY_IMAGE) ? 
				AsyncImageLoaderHelper.getCtripDispalyImageOption() : 
				AsyncImageLoaderHelper.getCtripDispalyImageOption(failRes);
		
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options, listener);
	}
	
	/**
	 * 显示原图
	 */
	public static void displayLargeImage(ImageView imageView,String imageUrl,ProgressBar progressBar) {
		imageUrl = getImageUrl(imageUrl);
		// This overload takes its listener from AsyncImageLoaderHelper with CENTER_CROP for the
		// loaded image.
		CtripLargeImageLoadingListener largeImageLoadingListener = 
				AsyncImageLoaderHelper.getCtripLargeImageLoadingListener(ImageView.ScaleType.CENTER_CROP, progressBar);

		// The same object is passed twice, as loading listener and progress listener, so it can
		// both fill the view and move the bar.
		ImageLoader.getInstance().displayImage(imageUrl, imageView, 
				AsyncImageLoaderHelper.getCtripDisplayLargeImageOption(), largeImageLoadingListener, largeImageLoadingListener);
	}
	
	/**
	 * 显示原图，使用小图的加载样式，加载失败时展示错误状态的样式
	 */
	public static void displayLargeImageWithSmallStyle(ImageView imageView,String imageUrl,ProgressBar progressBar){
		imageUrl = getImageUrl(imageUrl);
		// A new listener per call, so each image has its own progress bar reference.
		CtripLargeImageLoadingListenerStyle2 largeImageLoadingListenerStyle2 = 
				new CtripLargeImageLoadingListenerStyle2(progressBar, ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(
				imageUrl, imageView, AsyncImageLoaderHelper.getCtripDisplayLargeImageOption(), largeImageLoadingListenerStyle2, largeImageLoadingListenerStyle2);
	}
	
	/**
	 * 显示原图
	 * 
	 * @param resFailImage 加载失败时显示的图片资源
	 */
	public static void displayLargeImage(ImageView imageView, String imageUrl, int resFailImage, ProgressBar progressBar) {
		imageUrl = getImageUrl(imageUrl);
		// A new instance is created here so setResFailImage affects only this one request.
		CtripLargeImageLoadingListener largeImageLoadingListener = 
				new CtripLargeImageLoadingListener(progressBar, ImageView.ScaleType.CENTER_CROP);
		largeImageLoadingListener.setResFailImage(resFailImage);
		
		ImageLoader.getInstance().displayImage(
				imageUrl, imageView, AsyncImageLoaderHelper.getCtripDisplayLargeImageOption(), largeImageLoadingListener, largeImageLoadingListener);
	}
	
	/**
	 * 目前直接返回原Url
	 */
	private static String getImageUrl(String imageUrl) {
		return imageUrl;
	}
	
    private static final int DEFAULT_BLUR_RADIUS_IN_PX = 20;
    /**
     * Converts blurRadius to a pixel radius: 40 becomes (int)(0.05 * 40) = 2, and anything below
     * 20 truncates to 0.
     */
    private static final double RADIUS_PX_SCALE = 0.05;
    // 上次模糊使用的半径
    private static int currentRadiusInPx;
    public static Bitmap blurBitmap(Bitmap source, int blurRadius) {
    	// Null or recycled input returns null; a non-positive radius returns the source itself,
    	// not a copy.
    	if (source == null || source.isRecycled()) {
			return null;
		}
    	if (blurRadius <= 0)
		{
			return source;
		}
		// The stored radius is reset to 0 whenever it is 1 or more. A blurRadius under 20
		// therefore gives radiusInPx 0, which matches the stored 0 and returns null. A blurRadius
		// of 20 gives 1, which differs from 0, so the method blurs.
		if (currentRadiusInPx >= 1) currentRadiusInPx = 0;
    	int radiusInPx = (int)(RADIUS_PX_SCALE * blurRadius) ;
    	if (radiusInPx == currentRadiusInPx) {
			//同样半径模糊处理过就不再处理
    		return null;
		}
    	currentRadiusInPx   = radiusInPx ;
        
		Bitmap b =source;
        Matrix matrix = new Matrix();
		// Scales to a width of 200 px with the aspect ratio kept; for example 800x600 uses f =
		// 0.25 and yields 200x150, so the pixel array holds 30000 ints.
		float f=200f/b.getWidth();
        matrix.setScale(f,f);
        Bitmap newBM= Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
		int width = newBM.getWidth();
        int height = newBM.getHeight();
        int[] pixels = new int[width * height];
        newBM.getPixels(pixels, 0, width, 0, 0, width, height);
        // The native routine changes the array in place; setPixels then writes the result into the
        // scaled copy, leaving the source bitmap untouched.
        blurImageNative(pixels, width, height, radiusInPx);
		
        newBM.setPixels(pixels, 0, width, 0, 0, width, height);
        return newBM;
    }
    
    /**
     * Blurs the ARGB pixel array of the given width and height in place with the given pixel
     * radius.
     */
    private static native void blurImageNative(int[] inputBArr, int width, int height, int blurRadius);
}
