/*
 * Shows the images from the gallery_images extra as a grid, with a category bar above it and a
 * count line, and opens the large-image view for a tapped cell. Choosing a category swaps the grid
 * between the full list at index 0 and the list stored under that name in mHashMap. When the
 * large-image screen returns, onActivityResult takes the list sent back and restores the category,
 * bar scroll and count from its extras. Back, by key or through onClick on back_btn, returns the
 * current list to the caller as the result.
 */
package ctrip.android.view.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.display.FadeInBitmapDisplayer;

import ctrip.vbooking.link.vbk.util.pic.support.AsyncImageLoaderHelper;
import ctrip.vbooking.link.vbk.util.pic.support.CtripImageLoadingListener;
import ctrip.vbooking.link.vbk.util.pic.support.ImageLoaderHelper;
import ctrip.business.R;
import ctrip.sender.destination.help.DestFileUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class StorageGalleryActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so it is shared by all instances of this activity; onActivityResult reads it to pick
	 * the list when no index extra comes back.
	 */
	private static String categoryName;
	/**
	 * Index of the selected category, where 0 is the full list.
	 */
	private int mCategoryIndex;
	private CategoryContainer mCategoryContainer;
	private GridView mGridView;
	private ArrayList<ImageItem> mImages;
	private ArrayList<String> categories;
	private TextView total;
	private ImageAdapter mImageAdapter;
	private Intent categoryIntent = new Intent();
	/**
	 * Per-category image lists keyed by category name, read whenever a category other than index 0
	 * is shown.
	 */
	private HashMap<String, ArrayList<ImageItem>> mHashMap;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Resets three static Gallery fields to null when this screen is destroyed.
		Gallery.hybridShareDataList = null;
		Gallery.nativeShareDataSourceListener = null;
		Gallery.galleryBusinessCode = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Gallery.logCode("C_PhotoBrowser_multi");

		Intent intent = getIntent();
		// With no intent, or a missing or empty list, the activity finishes before setting a
		// layout, so no views or adapters are created.
		if (intent == null) {
			finish();
		} else {
			mImages = intent.getParcelableArrayListExtra("gallery_images");
			if (mImages == null || mImages.size() == 0) {
				finish();
			} else {
				setContentView(R.layout.common_activity_storage_gallery);

				total = (TextView) findViewById(R.id.total);
				mGridView = (GridView) findViewById(R.id.grid);

				mImageAdapter = new ImageAdapter(this, mImages);
				mGridView.setAdapter(mImageAdapter);
				mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
						overridePendingTransition(0, 0);
						// Sends the full list, the tapped grid position, the bar's current scroll
						// and the category index to Gallery.
						Gallery.showStroageLargeImages(StorageGalleryActivity.this, mImages, position, mCategoryContainer.getScrollX(), mCategoryIndex);
						// Category 0 records its name here, because onCategoryChange may never
						// have run to set it.
						if (mCategoryIndex == 0) {
							categoryName = "全部";
						}
						Gallery.isShowGallaryFromLargeImage = false;
					}
				});

				mCategoryContainer = (CategoryContainer) findViewById(R.id.categoryContainer);

				categories = new ArrayList<String>();
				categories.add("全部");
				mHashMap = new HashMap<String, ArrayList<ImageItem>>();

				// At first only the full-list entry exists, selected at index 0.
				mCategoryContainer.setCategorys(categories, 0);
				mCategoryContainer.setOnCategoryChangeListener(new CategoryContainer.OnCategoryChangeListener() {

					@Override
					public void onCategoryChange(String name, int index) {
						categoryName = name;
						mCategoryIndex = index;
						// Index 0 shows mImages, and any other index reads mHashMap by name.
						if (index == 0) {
							total.setText("共" + mImages.size() + "张图片");
							mImageAdapter.setData(mImages);
						} else {
							total.setText("共" + mHashMap.get(name).size() + "张图片");
							mImageAdapter.setData(mHashMap.get(name));
						}
					}
				});
				// The count comes from the grid, which at this point holds every image in mImages.
				total.setText("共" + mGridView.getCount() + "张图片");
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_btn) {
			// The result carries the current mImages, which onActivityResult may have replaced
			// with the list the large-image screen sent back.
			categoryIntent.putParcelableArrayListExtra("gallery_images", mImages);
			setResult(Activity.RESULT_OK, categoryIntent);
			finish();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; any other result code leaves the screen as it was.
		switch (resultCode) {
		case RESULT_OK: {
			// 获取大图列表回传的img目录图片列表
			ArrayList<ImageItem> images = data.getParcelableArrayListExtra("gallery_images");
			// An empty returned list finishes the activity, a null one keeps the old mImages, and
			// any other list replaces it.
			if (images != null && images.size() == 0) {
				finish();
			} else {
				mImages = images;
			}
			String index = null;
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				index = bundle.getString("index");
			}
			// With no index extra, the saved categoryName picks the list: null, an empty name or
			// the full-list name shows mImages, and any other name reads mHashMap.
			if (index == null) {
				if ("".equals(categoryName) || categoryName == null || "全部".equals(categoryName)) {
					total.setText("共" + mImages.size() + "张图片");
					mImageAdapter.setData(mImages);
				} else {
					total.setText("共" + mHashMap.get(categoryName).size() + "张图片");
					mImageAdapter.setData(mHashMap.get(categoryName));
				}
				mCategoryContainer.setCategorys(categories, mCategoryIndex);
			} else {
				// 大图列表回传的当前图片索引值，用于切换大图是reselect当前按钮
				index = bundle.getString("index");
				// Defaults for index 0 are no scroll and the full-list name; this local shadows
				// the static field, which is set from it at the end of this branch.
				String scrollX = "0";
				String categoryName = "全部";
				// The index arrives as a string and is parsed at each use, so a non-numeric value
				// throws NumberFormatException.
				if (Integer.parseInt(index) == 0) {
					total.setText("共" + mImages.size() + "张图片");
					mImageAdapter.setData(mImages);
				} else {
					// 大图列表回传的当前图片所属的类目
					categoryName = bundle.getString("categoryName");
					// 大图列表回传的当前Gallery的ScrollX，用于大图页面跳转过来时能够还原
					scrollX = bundle.getString("scrollX");
					total.setText("共" + mHashMap.get(categoryName).size() + "张图片");
					mImageAdapter.setData(mHashMap.get(categoryName));
				}
				// Restores the bar's scroll before the category is selected.
				mCategoryContainer.setScrollX(Integer.parseInt(scrollX));
				mCategoryContainer.setCategorys(categories, Integer.parseInt(index));
				StorageGalleryActivity.categoryName = categoryName;
				mCategoryIndex = Integer.parseInt(index);
			}
			break;
		}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean pressed = false;
		// Only the first back-key event is handled here; repeats and other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			categoryIntent.putParcelableArrayListExtra("gallery_images", mImages);
			setResult(Activity.RESULT_OK, categoryIntent);
			finish();
			pressed = true;
		} else {
			pressed = super.onKeyDown(keyCode, event);
		}
		return pressed;
	}

	static class ViewHolder {
		ImageView imageView;
	}

	public static class ImageAdapter extends BaseAdapter {
		private ArrayList<ImageItem> images;
		private LayoutInflater inflater;

		/**
		 * Loading, empty-URL and failure states all show the same placeholder drawable, and images
		 * are cached in memory and on disk, decoded as RGB_565 and faded in over 200 ms.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.common_pic_loading_s).showImageForEmptyUri(R.drawable.common_pic_loading_s)
				.showImageOnFail(R.drawable.common_pic_loading_s).cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(200)).build();

		ImageAdapter(Context context, ArrayList<ImageItem> images) {
			this.inflater = LayoutInflater.from(context);
			this.images = images;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Replaces the list the grid reads and triggers a redraw.
		 */
		public void setData(ArrayList<ImageItem> data) {
			this.images = data;
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			View view = convertView;
			// A new cell inflates the layout and keeps its ImageView in the tag, so recycled cells
			// skip the lookup.
			if (view == null) {
				view = inflater.inflate(R.layout.common_item_grid_image, parent, false);
				holder = new ViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view.findViewById(R.id.image);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			CtripImageLoadingListener listener = (CtripImageLoadingListener) AsyncImageLoaderHelper.getCtripImageLoadingListener();
			// Loaded images are set to center-crop once loading completes.
			listener.setLoadingCompleteScaleType(ImageView.ScaleType.CENTER_CROP);
			// The small URL is passed through DestFileUtil.getImgUrl before loading.
			ImageLoaderHelper.displayImage(DestFileUtil.getImgUrl(images.get(position).smallUrl), holder.imageView, options, listener);
			return view;
		}

	}

}
