/*
 * Lists share targets: each entry of members is a contact id, and hashMembers maps that id to "1"
 * for a single user or "2" for a group. getView fills each row's label from the local user record
 * or the chat client's group info, then calls setImageViewForURL for the avatar. That method sends
 * a locally known portrait url straight to the caller's Handler, or fetches the url over HTTP and
 * sends it when the response arrives. Each Message carries the ImageView as obj and the url under
 * "url", with what 1 for users and 0 for groups.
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

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.chat.bus.CTChatClientProxy;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.tour.R;
import ctrip.android.tour.im.model.CommonModel;
import ctrip.android.tour.im.touradd.GroupRecord;
import ctrip.android.tour.im.touradd.UserRecord;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatLogUtil;
import ctrip.android.tour.im.utils.ChatRestConfig;
import ctrip.business.commhttpclient.CtripHTTPCallback;
import ctrip.business.commhttpclient.CtripHTTPClient;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatShareAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Contact ids in display order; null gives zero rows.
	 */
	private List<String> members;
	/**
	 * Id to chat type, "1" user or "2" group; while this is null, getView returns rows without
	 * binding image or label.
	 */
	private Map<String, String> hashMembers;
	/**
	 * Receives every avatar message this adapter builds, so it must be non-null once a row of type
	 * "1" or "2" is bound.
	 */
	private Handler handler = null;
	
	public ChatShareAdapter(Context context, List<String> members, Map<String, String> hashMembers, Handler handler) {
		this.handler = handler;
		this.context = context;
		this.members = members;
		this.hashMembers = hashMembers;
		this.inflater = LayoutInflater.from(context);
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
		// Holder pattern: a fresh view is inflated once and its child views are cached in the tag,
		// so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cttour_chat_chat_share_item, parent, false);
			holder = new ViewHolder();
			holder.itemImage = (ImageView) convertView.findViewById(R.id.chat_share_avatar);
			holder.itemLabel = (TextView) convertView.findViewById(R.id.chat_share_contactid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String contactID = members.get(position);
		String chatType = null;
		//set chat session info 
		if(hashMembers != null){
			// The lookup expects every id in members to have an entry in hashMembers; an id mapped
			// to any other value keeps the recycled row's old image and label.
			if(hashMembers.get(contactID).equals("1")){
				chatType = "1";
				// The default icon is set before the lookup so a recycled row does not keep
				// showing the previous contact's avatar while the real one loads.
				holder.itemImage.setImageResource(R.drawable.chat_icon_user);
				setImageViewForURL(holder.itemImage, contactID, chatType);
				String str = UserRecord.getNickName(context, "", contactID);
				//set chat session lable
				if(!TextUtils.isEmpty(str) && !str.equalsIgnoreCase(contactID)){
					holder.itemLabel.setText(str);
				}else{
					holder.itemLabel.setText(ChatCommonFunction.encryptUID(members.get(position)));
				}
			}else if(hashMembers.get(contactID).equals("2")){
				chatType = "2";
				holder.itemImage.setImageResource(R.drawable.cttour_chat_chat_group_default);
				setImageViewForURL(holder.itemImage, contactID, chatType);
				// Group name comes from the chat client's group info; a null info or empty name
				// shows the raw group id instead.
				CTChatGroupInfo groupInfo = CTChatClientProxy.getInstance("TL01").getGroupInfo(contactID);
				if(groupInfo != null && !TextUtils.isEmpty(groupInfo.getGroupName())){
					holder.itemLabel.setText(groupInfo.getGroupName());
				}else{
					holder.itemLabel.setText(contactID);
				}
			}
		}
		return convertView;
	}
	
	class ViewHolder {
		ImageView itemImage = null;
		TextView itemLabel = null;
	}
	
	/**
	 *  paramete setting
	 * @param members
	 * @param hashMembers
	 */
	public void setDataSource(List<String> members, Map<String, String> hashMembers) {
		// Both collections are replaced together before the redraw, so the new map must cover
		// every id in the new list.
		this.members = members;
		this.hashMembers = hashMembers;
		this.notifyDataSetChanged();
	}
	
	private void setImageViewForURL(final ImageView imageView, final String uid, String chatType){
		// Tagging the view with the id lets the async callbacks below check that the view still
		// shows this contact before posting an avatar.
		imageView.setTag(R.id.chat_share_avatar, uid);
		if(!TextUtils.isEmpty(chatType) && chatType.equals("1")){
			// Local path: a known user with a non-empty portrait url is posted at once and
			// returns, skipping the network request.
			if(UserRecord.isUserExist(context, "", uid)){
				String avatar = CTChatClientProxy.getInstance("TL01").getUserInfo(uid).getPortraitUrl();
				if(!TextUtils.isEmpty(avatar)){
					Message msg = new Message();
					msg.what = 1;
					msg.obj = imageView;
					Bundle mBundle = new Bundle();
					mBundle.putString("url", avatar);
					msg.setData(mBundle);
					handler.sendMessage(msg);
	                 return;
				}
			}
			
			// Remote path: posts a JSON body holding only "uid" to the user info service and waits
			// for the callback.
			CtripHTTPClient client = CtripHTTPClient.getNewClient();
			HashMap<String, Object> requestParams = new HashMap<String, Object>();
			requestParams.put("uid", uid);
			JSONObject json = ChatCommonFunction.mapToJsonObject(requestParams);
			String url = CtripConfig.USER_INFO_URL_PREFIX + "GetUserInfoByUid.json";
			client.asyncPost(url, json.toString(), new CtripHTTPCallback () {
				
				@Override
				public void onFailure(Request request, IOException arg1) {
					// Failure is only logged; the row keeps the default icon set in getView.
					ChatLogUtil.writeLog("o_chat_userinfofailure", "type:normal|userid:" + uid);
				}

				@Override
				public void onResponse(Response response) throws IOException {
					try {
						ChatLogUtil.writeLog("o_chat_userinfosuccess", "type:normal|userid:" + uid);
						// The body is decoded as UTF-8 into CommonModel; any exception in decoding
						// or handling is swallowed, leaving the default icon.
						byte[] bTemp = response.body().bytes();
						String json = new String(bTemp, "utf-8");
						CommonModel model = CommonModel.decode(json);
						if (null != model && model.isSuccessful()) {
							CommonModel.CommonUser userInfo = model.getUser();
							// The tag comparison drops late responses when a scrolled list has
							// recycled this ImageView for another contact.
							if (userInfo != null && userInfo.isValidUser() && uid.equals(imageView.getTag(R.id.chat_share_avatar))) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = imageView;
								Bundle mBundle = new Bundle();
								// The url sent is the portrait of bindUserInfo(0) from the
								// returned user.
								mBundle.putString("url", userInfo.bindUserInfo(0).getPortraitUrl());
								msg.setData(mBundle);
								handler.sendMessage(msg);
							}
						}
					} catch (Exception e) {

					}
				}
			});
		} else if (!TextUtils.isEmpty(chatType) && chatType.equals("2")){
			//群组情况下
			if(GroupRecord.isGroupExist(context, uid)){
				// Local group path: a known group with a non-empty portrait uri is posted with
				// what 0 and returns without a request.
				String avatar = CTChatClientProxy.getInstance("TL01").getGroupInfo(uid).getPortraitUri();
				if(!TextUtils.isEmpty(avatar)){
				    Message msg = new Message();
	                msg.what = 0;
	                msg.obj = imageView;
	                Bundle mBundle = new Bundle();
	                mBundle.putString("url", avatar);
	                msg.setData(mBundle);
	                handler.sendMessage(msg);
	                    
	                return;
				}
			}
			
			//群头像信息查询
			String url = ChatRestConfig.getGroupInfoURL(uid, 1);
			HashMap<String, Object> requestParams = new HashMap<String, Object>();
			requestParams.put("head", CtripHTTPClient.buildRequestHead(null));
			
			ChatCommonFunction.sendAsyncHttpPost(context, url, requestParams, new CtripHTTPCallback () {
				
				@Override
				public void onFailure(Request request, IOException arg1) {
				}

				@Override
				public void onResponse(Response response) throws IOException {
					byte[] bTemp = response.body().bytes();
					String groupInfo = new String(bTemp, "utf-8");
					if(!TextUtils.isEmpty(groupInfo)){
						try {
							JSONObject object = new JSONObject(groupInfo);
							// getString throws JSONException if "avatar" is absent, which lands in
							// the catch below and leaves the default group icon.
							String gAvatar = object.getString("avatar");
							//判断是否需要更新头像
							if(!TextUtils.isEmpty(gAvatar) && uid.equals(imageView.getTag(R.id.chat_share_avatar))){
								Message msg = new Message();
								msg.what = 0;
								msg.obj = imageView;
								Bundle mBundle = new Bundle();
								mBundle.putString("url", gAvatar);
								msg.setData(mBundle);
								handler.sendMessage(msg);
							}
						} catch (JSONException e) {
							// Parse errors are logged only in the test environment.
							if (CtripConfig.isTestEnv()) {
								LogUtil.e("chat_test", "");
							}
						}
					}
				}
			});
		}
	}
}
