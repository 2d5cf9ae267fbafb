/*
 * Fills a grid of group members, each cell showing the portrait, the nickname and a marker image
 * when the member's role is 1. Portraits load through the async image loader on the activity's UI
 * thread, with the default user icon as stub, empty-url and failure image.
 */
package ctrip.android.tour.im.adapter;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.tour.R;

import java.util.List;

public class GroupAvatarAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private FragmentActivity context;
	/**
	 * Size captured in the constructor; setMembers does not change it, so getSize keeps reporting
	 * the first list's size.
	 */
	private int dataSize;
	private List<CTChatGroupMember> data;
	
	public int getSize() {
		return dataSize;
	}

	public GroupAvatarAdapter(FragmentActivity c, List<CTChatGroupMember> data) {
		this.context = c;
		inflater = LayoutInflater.from(c);
		// The first list must be non-null, and getCount and getItem also read data without a null
		// check.
		dataSize = data.size();
		this.data = data;
	}
	
	public void setMembers(List<CTChatGroupMember> members){
		this.data = members;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder = null;
		if(convertView == null){
			// Inflated with a null parent, so the root layout parameters of the item layout are
			// not applied.
			convertView = inflater.inflate(R.layout.cttour_chat_chat_group_avatar_grid_item, null);
			holder = new ViewHolder();
			holder.itemImage = (ImageView) convertView.findViewById(R.id.chat_groupchat_avatar_grid_item_image);
			holder.itemLabel = (TextView) convertView.findViewById(R.id.chat_groupchat_avatar_grid_item_label);
			holder.direcorImage = (ImageView) convertView.findViewById(R.id.chat_groupchat_grid_direcor_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		CTChatGroupMember article = data.get(position);
		String avatarUrl = article.getPortraitUrl();
		
		// An empty url shows the default icon directly instead of going through the image loader.
		if(!TextUtils.isEmpty(avatarUrl)){
			setImageView(avatarUrl, holder.itemImage);
		}else{
			holder.itemImage.setImageResource(R.drawable.chat_icon_user);
		}
		
		holder.itemLabel.setText(article.getNick());
		
		// Role 1 shows the marker; any other role hides it with GONE, so it takes no space in the
		// cell.
		if(article.getUserRole() == 1){
			holder.direcorImage.setVisibility(View.VISIBLE);
		}else{
			holder.direcorImage.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/*
	 * Set avatar
	 */
	private void setImageView(final String url, final ImageView imageView){ 
		// runOnUiThread runs the block at once when called from the UI thread, as getView normally
		// is, and posts it otherwise.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
				// Images are cached in memory and on disk and decoded as RGB_565, which uses two
				// bytes per pixel and drops alpha.
				optsBuilder.showStubImage(R.drawable.chat_icon_user).
				showImageForEmptyUri(R.drawable.chat_icon_user).
				showImageOnFail(R.drawable.chat_icon_user).
				cacheInMemory(true).
				cacheOnDisc(true).
				bitmapConfig(Bitmap.Config.RGB_565).
				build();
				ImageLoader.getInstance().displayImage(url, imageView, optsBuilder.build());
			}
		});
	}
	
	class ViewHolder {
		ImageView itemImage = null;
		TextView itemLabel = null;
		ImageView direcorImage = null;
	}

}
