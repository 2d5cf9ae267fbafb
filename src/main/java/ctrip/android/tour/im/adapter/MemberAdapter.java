/*
 * Backs a list view of chat group members: setDataSource appends members, and getView binds each
 * row's name, role badge and avatar from the member at that position. Rows are recycled through a
 * ViewHolder kept in the view's tag. Avatars are not loaded here: for a member with a portrait
 * URL, getView posts the image view and URL to the handler given at construction.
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

import java.util.ArrayList;
import java.util.List;

public class MemberAdapter extends BaseAdapter {
	private List<CTChatGroupMember> members = new ArrayList<CTChatGroupMember>();
	private Handler handler;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Group type from the caller; getView shows the role badge only when this equals 1001.
	 */
	private int mGType = 0;

	public MemberAdapter(Context context, Handler handler, int gType) {

		this.handler = handler;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.mGType = gType;
	}

	/**
	 * Reads the same list getView binds, so the position must be below getCount, or ArrayList.get
	 * throws.
	 */
	public String getMemberUid(int position) {
		return members == null ? null : members.get(position).getUserId();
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
		ViewHolder holder;
		// A null convertView means no row can be reused, so one is inflated and its child views
		// are looked up once; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cttour_chat_chat_group_member_item, parent, false);
			holder = new ViewHolder();
			holder.itemImage = (ImageView) convertView.findViewById(R.id.chat_group_choose_avatar);
			holder.itemLabel = (TextView) convertView.findViewById(R.id.chat_group_choose_uid);
            holder.itemdirecorButton = (TextView) convertView.findViewById(R.id.chat_group_member_director);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CTChatGroupMember groupMember = members.get(position);
		String uid = groupMember.getUserId();
		String nick = groupMember.getNick();
		String avatar = groupMember.getPortraitUrl();
		// Members with an empty nickname show their user id passed through
		// ChatCommonFunction.encryptUID.
		if (TextUtils.isEmpty(nick)) {
			nick = ChatCommonFunction.encryptUID(uid);
		}
		holder.itemLabel.setText(nick);

        // Both branches set visibility because rows are recycled: without the GONE branch, a
        // reused row could keep the badge of its previous member.
        if (groupMember.getUserRole() == 1 && mGType == 1001) {
            holder.itemdirecorButton.setVisibility(View.VISIBLE);
        } else {
            holder.itemdirecorButton.setVisibility(View.GONE);
        }

		if (!TextUtils.isEmpty(avatar)) {
			// the handler loads the avatar from the url into the image view
			Message msg = new Message();
			// The handler receives what 0, the target ImageView as obj, and the URL under the key
			// url in the data bundle.
			msg.what = 0;
			msg.obj = holder.itemImage;
			Bundle mBundle = new Bundle();
			mBundle.putString("url", avatar);
			msg.setData(mBundle);
			handler.sendMessage(msg);
		} else {
			holder.itemImage.setImageResource(R.drawable.chat_icon_user);
		}

		return convertView;
	}

	/**
	 * Appends rather than replaces, so passing the same list twice shows each member twice; a null
	 * list is ignored and triggers no refresh.
	 */
	public void setDataSource(List<CTChatGroupMember> res) {
		if (res != null) {
			members.addAll(res);
			notifyDataSetChanged();
		}
	}

	class ViewHolder {
		ImageView itemImage = null;
		TextView itemLabel = null;
        TextView itemdirecorButton = null;
	}
}
