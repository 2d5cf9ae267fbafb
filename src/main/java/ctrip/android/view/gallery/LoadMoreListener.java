/*
 * Callbacks GalleryView fires to fetch more images at either end.
 */
package ctrip.android.view.gallery;

public interface LoadMoreListener { 
	
	void onLeftScrollImg();

	void onRightScrollImg();
}
