/*
 * Lists the members of the chat group named by the "gid" extra; tapping anyone other than the
 * current user opens a chat page for them. Members are fetched asynchronously from the chat
 * client, with a limit of 1000. The callback stores the list and sends handler message 1, which
 * updates the title count and creates or refreshes the GroupMemberAdapter. The same handler is
 * given to the adapter; message 0 loads an avatar URL into an ImageView.
 */
package ctrip.android.tour.im.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.chat.bus.CTChatClientProxy;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.tour.R;
import ctrip.android.tour.im.adapter.GroupMemberAdapter;
import ctrip.android.tour.im.ui.pull2refresh.XListView;
import ctrip.android.tour.im.utils.ChatJumpToH5Util;
import ctrip.android.chat.utils.ChatLoginUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class GroupMembersActivity extends Activity {
	private XListView mListView;
	private GroupMemberAdapter adapter;
	private List<CTChatGroupMember> allMembers;
	private List<CTChatGroupMember> displayMembersHttp;
	private List<String> uidList;
	private static final String SUCCESS="Success";
	private TextView titleTv;
	private String mGid;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.cttour_chat_chat_group_member_list);
		init();
	}

	private void init() {
		// A missing or empty gid becomes "", so the later calls never receive null.
		mGid = getIntent().getStringExtra("gid");
		if(TextUtils.isEmpty(mGid))
			mGid = "";
		findViewById(R.id.chat_back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		titleTv = (TextView) findViewById(R.id.group_member_title_text);
		mListView = (XListView) findViewById(R.id.chat_group_member_list);
		// Both pull actions are disabled because the list is filled by a single fetch.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions include header views; with one header, position 3 maps to
				// allMembers index 2.
				CTChatGroupMember displayItem = allMembers
						.get(position-mListView.getHeaderViewsCount());
				if (displayItem != null) {
					// The ids are compared ignoring case, so tapping one's own row does nothing.
					if(!(ChatLoginUtil.getLoginUid().toLowerCase()).equalsIgnoreCase(displayItem
							.getUserId())){
						System.out.println("mGid----------->"+mGid);
						ChatJumpToH5Util.jumpUserChatPage(context,displayItem.getUserId(),mGid,"2","other");
					}
				}
			}
		});
		parseGroupMember();
		httpGroupMembersSOA(mGid, 1, 100);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// The message carries the URL in its bundle under "url" and the target ImageView in
			// obj. The user icon serves as the placeholder, empty-URI and failure image, with
			// memory and disk caching in RGB_565.
			case 0:
				String url = message.getData().getString("url");
				ImageView iconView = (ImageView) message.obj;
				DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
				builder.showStubImage(R.drawable.chat_icon_user)
						.showImageForEmptyUri(R.drawable.chat_icon_user)
						.showImageOnFail(R.drawable.chat_icon_user)
						.cacheInMemory(true).cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(url, iconView,
						builder.build());
				break;
			// The handler is created on the main thread, so this runs there; 25 members gives the
			// title plus "（25）".
			case 1:
				titleTv.setText(getString(R.string.cttour_chat_chat_group_member)+"（"+allMembers.size()
						+"）");
				refreshAdapter();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * 刷新成员列表
	 */
	private void refreshAdapter() {
		// The first result creates the adapter with the handler and gid; later results only swap
		// its list.
		if (adapter == null) {
			adapter = new GroupMemberAdapter(context, allMembers,
					handler, mGid);
			mListView.setAdapter(adapter);
		} else {
			adapter.setMembers(allMembers);
		}
	}

	/**
	 * 获取分组成员
	 */
	private void parseGroupMember() {
		// A non-success code or a null result leaves allMembers untouched, so nothing is shown.
		CTChatClientProxy.getInstance("TL01").getActivityGroupMembers(mGid, 1000, new CTChatResultCallBack<List<CTChatGroupMember>>() {

			@Override
			public void onResult(ErrorCode errorCode, List<CTChatGroupMember> result, Exception exception) {
				if(errorCode == ErrorCode.SUCCESS) {
					if(result != null) {
						try {
							allMembers = new ArrayList<CTChatGroupMember>();
							allMembers = result;
							handler.sendEmptyMessage(1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
			}
		}
		});
	}


	private void httpGroupMembersSOA(String gid,int pageIndex,int pageSize ){
		// Returns at once for an empty gid, a page index below 1 or a negative page size.
		if (TextUtils.isEmpty(gid)||pageIndex<1||pageSize<0) {
			return ;
		}
	}
	
}
