/*
 * Binds a list of AlbumInfo entries to rows built from the album_item layout, showing each album's
 * cover, name, image count and, when pictures are chosen, a selection hint. Rows are recycled
 * through a ViewHolder kept in the row view's tag, so the child lookups happen once per inflated
 * row. The cover comes from the album's first image, preferring its thumbPath over allPath, and
 * goes through the async image loader. An album with no images gets its cover from GalleryHelper
 * using the album id instead. The list passed in is kept by reference, not copied.
 */
package ctrip.vbooking.link.vbk.util.pic.support;

import android.content.ContentResolver;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.vbooking.link.vbk.R;
import ctrip.vbooking.link.vbk.util.StringUtil;

import java.util.LinkedList;

public class AlbumAdapter extends BaseAdapter {
	/**
	 * Starts as an empty list so a null constructor argument gives zero rows instead of a null
	 * list.
	 */
	private LinkedList<AlbumInfo> albums = new LinkedList<AlbumInfo>();
	private Context mContext;
	private ContentResolver resolver;
	
	public AlbumAdapter(Context context,LinkedList<AlbumInfo> _albums) {
		mContext = context;
		resolver = context.getContentResolver();
		if(_albums != null){
			albums = _albums;
		}
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public AlbumInfo getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh row is inflated and wired to a new holder; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.album_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mAlbumCover = (ImageView) convertView.findViewById(R.id.album_cover);
			viewHolder.mName = (TextView) convertView.findViewById(R.id.album_name);
			viewHolder.mCount = (TextView) convertView.findViewById(R.id.album_count);
			viewHolder.mHint	= (TextView) convertView.findViewById(R.id.itinerary_album_select_hint);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// LinkedList.get walks the list, so each lookup costs time proportional to the position.
		AlbumInfo imageInfo = albums.get(position);

		// The count is concatenated into a String because setText(int) would treat the number as a
		// resource id.
		viewHolder.mCount.setText(""+imageInfo.images.size());
		viewHolder.mName.setText(imageInfo.displayName);
		// The hint is hidden explicitly, since a recycled row may still show it from an earlier
		// album; a selectNumber of 3 shows the hint with 3 in it.
		if(imageInfo.selectNumber==0)
		{
			viewHolder.mHint.setVisibility(View.GONE);
		}else{
			viewHolder.mHint.setVisibility(View.VISIBLE);
			viewHolder.mHint.setText("已选"+imageInfo.selectNumber+"张");
		}
		
		if (imageInfo.images.size() <= 0 )
		{
			viewHolder.mAlbumCover.setImageBitmap(GalleryHelper.getThumbImage(mContext, imageInfo.id));
		}
		else
		{
			ImageInfo imgInfo = imageInfo.images.get(0);
			
			String path = imgInfo.allPath;
			// thumbPath wins whenever it is non-empty, otherwise the full allPath is loaded.
			if (!StringUtil.emptyOrNull(imgInfo.thumbPath))
			{
				path = imgInfo.thumbPath;
			}

			ImageView mAlbumCover = viewHolder.mAlbumCover; 
			mAlbumCover.setScaleType(ImageView.ScaleType.FIT_XY);
			// The image's rotation is attached to the view as its tag for code that reads it
			// later.
			mAlbumCover.setTag(imgInfo.rotate);
			ImageLoader.getInstance().displayImage(path,mAlbumCover);

			ImageLoaderHelper.displayImage("file:///" + path, mAlbumCover, AsyncImageLoaderHelper.getCtripDisplayImageOptionWithOutMemory(), AsyncImageLoaderHelper.getCtripImageLoadingListener());
		}
		return convertView;
	}

	/**
	 * Caches the four child views of one row so getView does not search the layout on every bind.
	 */
	class ViewHolder {
		ImageView mAlbumCover;
		TextView mName;
		TextView mCount;
		TextView mHint;
	}
}
