/*
 * Lists group members with avatar, label and a director marker, and opens a user page when an
 * avatar is tapped. No images are loaded here: each non-empty portrait url goes to the caller's
 * Handler as a Message with what 0, the ImageView as obj and the url under "url".
 */
package ctrip.android.tour.im.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.tour.R;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatJumpToH5Util;
import ctrip.android.chat.utils.ChatLoginUtil;

import java.util.List;

public class GroupMemberAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	private List<CTChatGroupMember> members;
	private Handler handler = null;
	
	/**
	 * Group id passed along when opening another member's page.
	 */
	private String mGid;
	
	public GroupMemberAdapter(Context context, List<CTChatGroupMember> members, Handler handler, String mGid) {
		this.handler = handler;
		this.context = context;
		this.members = members;
		this.mGid = mGid;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
     * Update the new list.
     * 
     * @param members
     */
    public void setMembers(List<CTChatGroupMember> members){
    	this.members = members;
    	this.notifyDataSetChanged();
    }
	
	@Override
	public int getCount() {
		return members == null ? 0 : members.size();
	}

	@Override
	public Object getItem(int position) {
		return members == null ? null : members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cttour_chat_chat_group_member_item, parent, false);
			holder = new ViewHolder();
			holder.itemImage = (ImageView) convertView.findViewById(R.id.chat_group_choose_avatar);
			holder.itemLabel = (TextView) convertView.findViewById(R.id.chat_group_choose_uid);
			holder.directorButton = (TextView) convertView.findViewById(R.id.chat_group_member_director);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CTChatGroupMember member = members.get(position);
		String avatarUrl = member.getPortraitUrl();
		// A message is sent on every bind of a row with a url, including rebinds of recycled
		// views.
		if(!TextUtils.isEmpty(avatarUrl)){
			Message msg = new Message();
			msg.what = 0;
			msg.obj = holder.itemImage;
			Bundle mBundle = new Bundle();
			mBundle.putString("url", avatarUrl);
			msg.setData(mBundle);
			handler.sendMessage(msg);
		} else{
			holder.itemImage.setImageResource(R.drawable.chat_icon_user);
		}
		
		// The listener is replaced on each bind and captures this row's member, so a recycled view
		// opens the member it currently shows.
		holder.itemImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String uid = member.getUserId();
				// The logged-in id and the member id are compared ignoring case; another member
				// opens with mGid and "other", the user themself opens with "self" and no ids.
				if(!ChatLoginUtil.getLoginUid().toLowerCase().equalsIgnoreCase(uid)){
					ChatJumpToH5Util.jumpUserChatPage(context, uid, mGid, "2", "other");
				} else {
					ChatJumpToH5Util.jumpUserChatPage(context, null, null, "self");
				}
			}
		});
		
		String str = member.getNick();
		//set chat session lable
		if(!TextUtils.isEmpty(str) && !str.equalsIgnoreCase(member.getUserId())){
			holder.itemLabel.setText(str);
		}else{
			holder.itemLabel.setText(ChatCommonFunction.encryptUID(member.getUserId()));
		}
		
		if(member.getUserRole() == 1){
			holder.directorButton.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the marker's space, so rows with and without it
			// keep the same layout.
			holder.directorButton.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	class ViewHolder {
		ImageView itemImage = null;
		TextView itemLabel = null;
		TextView directorButton = null;
	}
}
