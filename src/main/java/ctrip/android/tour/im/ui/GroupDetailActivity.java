/*
 * Shows a chat group's settings screen: a title with the member count, the name, the description,
 * the user's nickname in the group, a mute switch, and actions to leave the group, edit the
 * nickname or share a group card. onCreate reads the group id and name from the launching intent
 * and attaches a GroupAvatarManager fragment in R.id.content, or finds it again after recreation.
 * The fragment is registered as the view's source and pushes group info back through refreshView.
 * Mute state is read from the chat client's member record for the current user and copied into
 * ConversationRecord, and switch toggles go to muteGroup with the switch reset from the result.
 * Callbacks may arrive off the main thread, so every UI update goes through runOnUiThread or
 * View.post.
 */
package ctrip.android.tour.im.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.chat.bus.CTChatClientProxy;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.tour.R;
import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.touradd.ConnectivityUtil;
import ctrip.android.tour.im.touradd.ConversationRecord;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.chat.utils.ChatLoginUtil;
import ctrip.android.tour.im.view.GroupDetaiView;
import ctrip.android.view.util.CommonUtil;
import ctrip.base.logical.component.widget.CtripSettingSwitchBar;
import ctrip.sender.commonality.httpsender.system.CtripABTestingManager;

public class GroupDetailActivity extends CtripBaseActivityV2 implements
		View.OnClickListener, GroupDetaiView {
	GroupAvatarManager groupAvatarManager;
	private TextView groupTitleTv;
	private TextView groupName;
	private TextView groupDes;
	private TextView myGroupNickname;
	private CtripSettingSwitchBar chatGroupMessageBar;
	public String gid, gName;
	private CTChatGroupInfo ctChatGroupInfo;
    private LinearLayout my_cardname_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes super.onCreate
		// and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cttour_chat_chat_activity_group_detail);
		Intent intent = getIntent();
		gName = intent.getStringExtra("GIDNAME");
		gid = intent.getStringExtra("GID");
		// Only a fresh start adds the fragment; after a restore the fragment manager has already
		// re-added it, so it is looked up instead of being added a second time.
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putString("gid", gid);
			groupAvatarManager = GroupAvatarManager.newInstance(bundle);
			groupAvatarManager.setGroupView(this);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.content, groupAvatarManager).commit();
		} else {
			groupAvatarManager = (GroupAvatarManager) getSupportFragmentManager().findFragmentById(R.id.content);
		}
		initView();
		bindView();
		// With login id u1 and gid g9, the description becomes "ownerId:u1gid:g9", with no
		// separator before "gid:".
		PageCode = "IM_groupsetting";
		PageDescription = "ownerId:" + ChatLoginUtil.getLoginUid() + "gid:"
				+ gid;
	}

	private void initView() {
		findViewById(R.id.chat_group_info_back_button).setOnClickListener(this);
		findViewById(R.id.chat_group_exit_button).setOnClickListener(this);
		findViewById(R.id.my_nickname_layout).setOnClickListener(this);
		findViewById(R.id.my_cardname_layout).setOnClickListener(this);
		my_cardname_layout = (LinearLayout) findViewById(R.id.my_cardname_layout);
		groupTitleTv = (TextView) findViewById(R.id.chat_group_info_text);
		groupName = (TextView) findViewById(R.id.group_name);
		groupDes = (TextView) findViewById(R.id.group_des);
		myGroupNickname = (TextView) findViewById(R.id.my_group_nickname);
		chatGroupMessageBar = (CtripSettingSwitchBar) findViewById(R.id.chat_group_message_set_prevent);
	}

	private void bindView() {
		// The switch state is applied from the cached member record before the change listener is
		// installed.
		setMessageBarStatus();
		chatGroupMessageBar
				.setOnCheckdChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							final boolean isChecked) {
						// Without network no request is sent, and the switch is set to the
						// opposite of isChecked, which is its previous position.
						if (ConnectivityUtil.isNetworkAvailable(getApplicationContext())) {
							showToastMessage("处理中...");
							// The requested state is encoded as 1 for muted and 0 for not muted,
							// the same scale setMessageBarStatus reads from getMsgBlock.
							final int bTAG=!isChecked?0:1;
							CTChatClientProxy.getInstance("TL01").muteGroup(gid, isChecked, new CTChatResultCallBack() {
								@Override
								public void onResult(ErrorCode errorCode, Object
										object, Exception exception) {
									// On success the switch keeps the requested state; on failure
									// it is set to the opposite, so a failed mute (bTAG 1) leaves
									// it unchecked.
									if (errorCode==ErrorCode.SUCCESS){
										updateGroupStatus(bTAG);
									}else {
										showToastMessage("网络不稳定，再试试吧");
										updateGroupStatus(bTAG==1?0:1);
									}
								}
							});
						}else {
							showToastMessage("请检查网络设置");
							chatGroupMessageBar.setSwitchChecked(!isChecked?true:false);
						}
					}
				});
        // The experiment result defaults to "A" when no model exists or its state is false, and
        // otherwise uses expVersion; any version other than "A" or "B" leaves the layout's own
        // visibility.
        String abResult = "A";
        CtripABTestingManager.CtripABTestResultModel abTestResultModel = CtripABTestingManager.getInstance().getABTestResultModelByExpCode("161012_vag_gdzxo",null);
        if(abTestResultModel != null && abTestResultModel.state){
            abResult = abTestResultModel.expVersion;
        }
        if("B".equals(abResult)){
            my_cardname_layout.setVisibility(View.VISIBLE);
        }else if("A".equals(abResult)){
            my_cardname_layout.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Toasts are requested from chat callbacks, so the call is moved onto the UI thread.
	 */
	private void showToastMessage(final String message){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonUtil.showToast(message);
			}
		});
	}

	@Override
	public void refreshView(final CTChatGroupInfo groupInfo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (groupInfo!=null) {
					ctChatGroupInfo = groupInfo ;
					groupTitleTv.setText(getString(R.string.cttour_chat_chat_group_detail_title) + "（" + groupInfo.getMemberCount() + "）");
					groupName.setText(groupInfo.getGroupName());
					groupDes.setText(groupInfo.getDesc());
					String nickname =  ChatCommonFunction.getNickNameUserGroup(GroupDetailActivity.this,ChatLoginUtil.getLoginUid(), gid) ;
					myGroupNickname.setText(nickname);
					setMessageBarStatus();
				}
			}
		});
	}

	private void setMessageBarStatus() {
		// A missing member record is treated as muted: the switch is checked and the block state
		// is stored as true.
		CTChatGroupMember selfMember=CTChatClientProxy.getInstance("TL01").getGroupMember(gid,ChatLoginUtil.getLoginUid());
		if (selfMember!=null){
			// Only msgBlock 1 checks the switch, and the same comparison decides the stored block
			// flag.
			updateGroupStatus(selfMember.getMsgBlock());
			ConversationRecord.updateBlockState(getApplicationContext(),selfMember.getMsgBlock()==1,ChatLoginUtil.getLoginUid(),gid);
		}else {
			updateGroupStatus(1);
			ConversationRecord.updateBlockState(getApplicationContext(),true,ChatLoginUtil.getLoginUid(),gid);
		}
	}

	@Override
	public void onClick(final View v) {
		if (v.getId() == R.id.chat_group_info_back_button) {
			finish();
		} else if (v.getId() == R.id.chat_group_exit_button) {
			// A member with role 1 cannot leave and only gets a toast; everyone else must confirm
			// in a dialog.
			if (isGroupDirector()){
				Toast.makeText(getApplicationContext(),R.string.cttour_chat_group_member_director_can_not_quit,Toast.LENGTH_SHORT).show();
			}else {
				new AlertDialog.Builder(GroupDetailActivity.this)
						.setMessage(getResources().getString(R.string.cttour_chat_chat_group_exit).toString())
						.setNegativeButton(getResources().getString(R.string.cttour_chat_chat_cancel).toString(), null)
						.setPositiveButton(getResources().getString(R.string.cttour_chat_chat_commit).toString(),
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// On success the caller receives result code 1002 and the
										// screen closes; on failure a toast is posted through the
										// clicked view.
										CTChatClientProxy.getInstance("TL01").quitGroup(gid, new CTChatResultCallBack() {
											@Override
											public void onResult(ErrorCode errorCode, Object
													object, Exception exception) {
												if (errorCode==ErrorCode.SUCCESS){
													setResult(1002);
													finish();
												}else {
													toastDelConFail(v);
												}
											}
										});
									}
								}).show();
			}
		}else if (v.getId() == R.id.my_nickname_layout){
			Intent intent = new Intent(this,UserEditNickNameActivity.class);
			intent.putExtra("gid", gid);
			// Request code 1 is the only code onActivityResult acts on.
			intent.putExtra("nickname", myGroupNickname.getText());
			startActivityForResult(intent, 1);
		}
        else if (v.getId() == R.id.my_cardname_layout){//名片分享
            // Sharing needs the info stored by refreshView, so taps are ignored until it has
            // arrived.
            if (ctChatGroupInfo==null){
                return ;
            }
            String textTitle = ctChatGroupInfo.getGroupName();
            String textDesc = ctChatGroupInfo.getDesc();
            String urlAvatar = ctChatGroupInfo.getPortraitUri();
            TourConfig tourConfig=TourConfig.getInstance();
            // The join link is the environment's H5 base URL plus the joinGroup path, with the gid
            // as a query parameter.
            String clickUrl=tourConfig. GetEnvH5URL()+"tours/vtm/joinGroup?gid="+gid;
            System.out.println("clickUrl----------->"+clickUrl);
            // A failure to start the share screen is printed and otherwise ignored.
            try {
                Intent intent1 = new Intent(this, NewChatShareActivity.class);
                intent1.putExtra("type",
                        "groupname");
                intent1.putExtra("textTitle", textTitle);
                intent1.putExtra("textDesc", textDesc);
                intent1.putExtra("urlAvatar", urlAvatar);
                intent1.putExtra("clickUrl", clickUrl);
                intent1.putExtra("idname", gid);
                startActivity(intent1);
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }
	}


	private void updateGroupStatus(final int bTAG) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (chatGroupMessageBar!=null) {
					chatGroupMessageBar.setSwitchChecked(bTAG==1?true:false);
				}
			}
		});
	}

	/**
	 * Role 1 counts as director; with no member record the result is false, so leaving is offered.
	 */
	private boolean isGroupDirector(){
		CTChatGroupMember member=CTChatClientProxy.getInstance("TL01").getGroupMember(gid,ChatLoginUtil.getLoginUid());
		return member!=null&&(member.getUserRole()==1);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the nickname editor's result (request 1) with data is handled. The new name is
		// shown, then passed to the fragment as a member carrying the current user id so it can
		// update its display.
		if (data!=null&&requestCode == 1) {
			String nickName = data.getStringExtra("nick_name");
			TextView nickname = (TextView) findViewById(R.id.my_group_nickname);
			nickname.setText(nickName);
			CTChatGroupMember ctChatGroupMember=new CTChatGroupMember() ;
			ctChatGroupMember.setUserId(ChatLoginUtil.getLoginUid());
			ctChatGroupMember.setNick(nickName);
			groupAvatarManager.refreshNickName(ctChatGroupMember);
			CommonUtil.showToast("已保存");
		}
	}

	private void toastDelConFail(View v){
		// Posting to the view runs the toast on the UI thread, since the quit callback may come
		// from another thread.
		v.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(),R.string.cttour_chat_exit_group_fail,Toast.LENGTH_SHORT).show();

			}
		});
	}
}
