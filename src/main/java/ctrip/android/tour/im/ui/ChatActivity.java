/*
 * Runs a one-to-one chat screen: it reads the partner uid and display options from the launching
 * intent, loads the newest 20 stored messages through the chat client proxy and shows them in a
 * pull-to-refresh list backed by mListData. Text, image, camera, audio, location, shared and card
 * messages go through sendMessage, which stamps the thread id and biz type, shows the message at
 * once as sending, and on success swaps in the client's returned copy. updateListData rebuilds
 * what is shown, inserting time-separator system messages wherever received times drift more than
 * a minute and, for biz type 1, a one-time welcome line. Panel and badge changes are funnelled
 * through imageChatHandler as numbered message codes, so click handlers and background callbacks
 * post codes rather than touch views. Side requests fetch advisor data, user tokens and
 * avatar-click URLs into fields that the adapter and click handlers read later.
 */
package ctrip.android.tour.im.ui;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.activity.task.UiHandler;
import ctrip.android.chat.bus.CTChatClientProxy;
import ctrip.android.imlib.CTChatMessageBuilder;
import ctrip.android.imlib.callback.CTChatAudioFinishRecorderCallBack;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CTChatResultCallBack.ErrorCode;
import ctrip.android.imlib.callback.CTChatSendMessageCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.chatenum.SysMessageType;
import ctrip.android.imlib.listener.OnConnectionStatusChangedListener.ConnectionStatus;
import ctrip.android.imlib.listener.OnReceiveMessageListener;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.im.adapter.ChatAdapter;
import ctrip.android.tour.im.adapter.ChatMsgGridAdapter;
import ctrip.android.tour.im.callback.CTChatLongClickImage;
import ctrip.android.tour.im.callback.CTChatSendCardCallBack;
import ctrip.android.tour.im.model.ChatMsgModel;
import ctrip.android.tour.im.model.IMSessionUrlsDto;
import ctrip.android.tour.im.receiver.MessageReceiver;
import ctrip.android.tour.im.touradd.ConnectivityUtil;
import ctrip.android.tour.im.touradd.UserRecord;
import ctrip.android.tour.im.ui.pull2refresh.XListView;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatLogUtil;
import ctrip.android.chat.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.ChatRestConfig;
import ctrip.android.tour.im.utils.PackageManagerUtil;
import ctrip.android.tour.im.utils.TimeUtil;
import ctrip.android.tour.im.widget.AudioRecordButton;
import ctrip.android.tour.im.widget.ChatEditText;
import ctrip.android.tour.im.widget.ResizeLayout;
import ctrip.android.tour.sender.BaseSend;
import ctrip.android.tour.sender.im.GetIMSessionUrlsSend;
import ctrip.android.tour.sender.im.HasCrmViewPermissionSend;
import ctrip.android.tour.sender.im.LoginAdvisorInfoSend;
import ctrip.android.tour.sender.im.ProductRecommendSend;
import ctrip.android.tour.sender.im.UserTokenSend;
import ctrip.base.core.util.ChatUtil;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.core.util.permission.PermissionsDispatcher;
import ctrip.base.logical.picupload.ImagePicker;
import ctrip.base.logical.picupload.ImagePickerCallback;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides the activity role, receives two adapter callbacks: myOnClick sends a card message the
 * adapter hands back, and onLongItemImageClick opens the message operation window; touch listeners
 * here return false without calling performClick, which the lint suppression covers.
 */
@SuppressLint("ClickableViewAccessibility")
public class ChatActivity extends BaseChatActivity implements CTChatSendCardCallBack , CTChatLongClickImage {

	static final String TAG = "jdoe" + ChatActivity.class.getName();

	/**
	 * Intent extra keys read in init; any missing string extra falls back to an empty string
	 * there, except isCounselor, which becomes "0", and textDesc, which copies textTitle.
	 */
	public static final String CHAT_FROM_LATEST = "chat_from_latest";
	public static final String CHAT_FROM_OFFLINE_PUSH = "chat_from_offline_push";
	public static final String COMEFROM = "comefrom";
	public static final String UIDBAK = "uidbak";
	public static final String JUMP_URL = "jumpUrl";
	public static final String STYLE = "style";
	public static final String IS_COUNSELOR = "isCounselor";
	public static final String URL_AVATAR = "urlAvatar";
	public static final String BANNER = "banner";
	public static final String NICKNAME = "nickname";
	public static final String CHANNELID = "channelId";
	public static final String MATELISTURL = "mateListUrl";
	public static final String SCHEMA_BIZ_TYPE = "bizType";
	public static final String SCHEMA_UID = "uid";
	public static final String SCHEMA_HOME_URL = "homeUrl";
	public static final String TEXT_TITLE = "textTitle";
	public static final String TEXT_DESC = "textDesc";
	public static final String CHAT_GID = "gid";
	public static final String THREAD_INFO_SUBJECT = ""; // 此处的subject，保持为空

	/**
	 * Both are passed to the image picker in doImage: at most 3 images per pick and 200 * 1024 =
	 * 204800 as the file-size limit argument.
	 */
	private static final int MAX_IMAGE_UPLOAD_COUNT = 3;
	public static final int DEFAULT_MAX_FILE_SIZE = 200 * 1024;
	public static final int REQUEST_CODE_CAMERA = 100;

	/**
	 * Static, so it is shared by every instance; onContextItemSelected copies whatever it holds to
	 * the clipboard when menu item 0 is chosen.
	 */
	public static String CopyString = "";
	/**
	 * Message codes handled by imageChatHandler. CLOSE_VOICE and OPEN_VOICE equal the literal
	 * cases 16 and 17 in handleMessage, while codes 0, 2 and 12 are only used as raw numbers.
	 */
	public static final int REFRESH_UNREAD_NUMBER = 5;
	public static final int OPEN_EMOJI = 6;
	public static final int CLOSE_EMOJI = 7;
	public static final int OPEN_OR_CLOSE_EMOJI = 8;
	public static final int CLOSE_INPUT = 3;
	public static final int OPEN_OR_CLOSE_MORE_CHOOSE = 9;
	public static final String PRICEFLAG = "@#price#@";
	public static final int CLOSE_MORE_CHOOSE = 4;
	public static final int CLOSE_VOICE = 16;
	public static final int OPEN_VOICE = 17;

	/**
	 * Empty until the asynchronous createThreadInfo callback stores an id. sendMessage and
	 * sendSysMessage request a thread again while it is empty and then read whatever value the
	 * field holds at that moment.
	 */
	private String mThreadId = "";
	private String textTitle = "";
	private String textDesc = "";
	private String style = "";
	private String urlAvatar = "";
	private String jumpUrl = "";
	private String isCounselor = "";
	private String banner = "";
	private String channelId = "";
	private String nickname = "";
	private String mateListUrl = "";
	private String gid = "";

	/**
	 * Adapter data: real messages plus locally built time separators and the welcome line.
	 * updateListData with updateAll assigns a brand new list, so code that synchronizes on
	 * mListData locks whichever instance is current at that time.
	 */
	private List<CTChatMessage> mListData = new ArrayList<CTChatMessage>();
	private int size = 0;

	/**
	 * Shared scroll flag. Most send paths and the keyboard-show listener set it true, the
	 * error-retry path sets it false; sendResultWork and the sendSysMessage callback read the
	 * field later, so they see its latest value, not the one at send time.
	 */
	private boolean isScrollTolast = false;
	/**
	 * Received time of the most recently inserted time separator, or -1 after a full rebuild; a
	 * message more than 60000 ms away from it gets a new separator in updateListData.
	 */
	long lastDate = -1;
	/**
	 * Overwritten in init from CHAT_FROM_LATEST with false as default; when true, back() reopens
	 * LatestActivity before finishing.
	 */
	private boolean pageFromLatest = true;

	private NotificationManager mNotificationManager;

	private Context mContext;

	/**
	 * Set true by updateListData when it receives a null or empty batch. The next send then emits
	 * a one-time custom system message describing where the chat came from and clears the flag.
	 */
	private boolean jusge_customer = false;
	private String pageFromOffLinePush = null;
	/**
	 * True only when mBizType is 1; updateListData then appends a separator and welcome line once
	 * and resets it to false.
	 */
	boolean mShowWelcomeTAG;
	private ImagePicker mImagePicker = null;
	private TextView mTitleText;

	private XListView mListView;
	private ChatAdapter mListAdapter;
	private View mShopBtn;
	private View mListBtn;
	private RefreshListener mRefreshListener = new RefreshListener();
	private TextView mUnreadText;

	private ImageView mChatVoiceKeyboard;

	private AudioRecordButton recordButton;

	private ImageButton mButtonMore;// 更多按钮
	private RelativeLayout mMoreChoose;// 发送图片和相机
	private ResizeLayout keyboradLayout;
	private ImageView mHotelAndFlightChatSet;
	private Button mSendButton;
	private ImageView imageShielding;

	/**
	 * Read from SCHEMA_BIZ_TYPE with 4 as default, and an explicit 0 is also turned into 4.
	 * sendMessage stamps it on every message as a decimal string.
	 */
	private int mBizType;
	private String mHomeUrl;

	private String mChatUID;
	private LinearLayout chat_product_layout;
	private LinearLayout chat_shortcup_linear;

	private String mComeFrom;

	/**
	 * Looked up by partner uid in init, onStart (only if still null) and every logged-in onResume;
	 * supplies the title, avatar and the block flag.
	 */
	private CTConversationInfo conversationInfo;

	/**
	 * 
	 * 消息处理类，处理页面的操作
	 * 
	 */
	private Handler imageChatHandler = new Handler() {
		// Dispatches on msg.what. Case 0 loads an avatar URL into the ImageView passed as msg.obj,
		// falling back to the default user icon when the url is empty; case 2 loads a photo
		// centre-cropped. The other cases show or hide the emoji panel, the extra-choices panel,
		// voice mode and the unread badge.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				String url = msg.getData().getString("url");
				ImageView imageView = (ImageView) msg.obj;
				
				if(!TextUtils.isEmpty(url))
				{
				// The chained build() result is discarded; displayImage builds again from the same
				// builder, so the stub, fallback, cache and RGB_565 settings still apply.
				DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
				optsBuilder.showStubImage(R.drawable.chat_icon_user)
						.showImageForEmptyUri(R.drawable.chat_icon_user)
						.showImageOnFail(R.drawable.chat_icon_user)
						.cacheInMemory(true).cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(url, imageView,
						optsBuilder.build());
				}
				
				else
				{
				Drawable draw = getResources().getDrawable(R.drawable.chat_icon_user);
				imageView.setImageDrawable(draw);
				}
				break;
				
			case 16:
				mChatVoiceKeyboard.setImageResource(R.drawable.cttour_chat_chat_voice);
				recordButton.setVisibility(View.GONE);
				mEditText.setVisibility(View.VISIBLE);
				break;
				
			case 17:
				mChatVoiceKeyboard.setImageResource(R.drawable.cttour_chat_chat_keyboard);
				// Compares the whole softInputMode with SOFT_INPUT_STATE_HIDDEN, so any other
				// value, including the ALWAYS_HIDDEN mode set in init, leads to the hide call.
				if(getWindow().getAttributes().softInputMode !=
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
					mInputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				break;
				
			case 2:
				String urlPhoto = msg.getData().getString("url");
				ImageView imageViewPhoto = (ImageView) msg.obj;
 				imageViewPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
 				ImageLoader.getInstance().displayImage(urlPhoto, imageViewPhoto);
 				break;
				
				
			case CLOSE_INPUT:
				hideKeyboard();
				break;
				
			// Hides the extra-choices panel and the chat_picture view together and asks the bottom
			// bar to re-layout; OPEN_OR_CLOSE_MORE_CHOOSE below toggles the same pair so the two
			// stay in step.
			case CLOSE_MORE_CHOOSE:
				if (mMoreChoose.getVisibility() == View.VISIBLE) {
					mMoreChoose.setVisibility(View.GONE);
					findViewById(R.id.chat_picture).setVisibility(View.GONE);
					findViewById(R.id.chat_bottom_rl).requestLayout();
				}
				break;
			case REFRESH_UNREAD_NUMBER:
				if (isFinishing()) {
					break;
				}
				// Missing or zero counts hide the badge; counts of 100 or more show "99+".
				// Example: 7 shows "7", 250 shows "99+".
				int unread = msg.getData().getInt("unread", 0);
				if (unread > 0) {
					mUnreadText.setText(unread >= 100 ? "99+" : "" + unread);
					mUnreadText.setVisibility(View.VISIBLE);
				} else {
					mUnreadText.setVisibility(View.GONE);
				}
				break;

			case OPEN_EMOJI:

				if (mEmojiLayout != null) {
					if (mEmojiLayout.getVisibility() == View.GONE) {
						mEmojiLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
			case CLOSE_EMOJI:
				if (mEmojiLayout != null) {
					if (mEmojiLayout.getVisibility() == View.VISIBLE) {
						mEmojiLayout.setVisibility(View.GONE);
					}
				}
				break;
			case OPEN_OR_CLOSE_EMOJI:
				if (mEmojiLayout != null) {
					if (mEmojiLayout.getVisibility() == View.VISIBLE) {
						mEmojiLayout.setVisibility(View.GONE);
					} else {
						mEmojiLayout.setVisibility(View.VISIBLE);
					}
				}
				// 切换表情面板时同时退出语音输入
				mChatVoiceKeyboard.setImageResource(R.drawable.cttour_chat_chat_voice);
				recordButton.setVisibility(View.GONE);
				mEditText.setVisibility(View.VISIBLE);
				break;
			case OPEN_OR_CLOSE_MORE_CHOOSE:
				if (mMoreChoose.getVisibility() == View.VISIBLE) {
					mMoreChoose.setVisibility(View.GONE);
					findViewById(R.id.chat_picture).setVisibility(View.GONE);
					findViewById(R.id.chat_bottom_rl).requestLayout();
				} else {
					mMoreChoose.setVisibility(View.VISIBLE);
					findViewById(R.id.chat_picture).setVisibility(View.VISIBLE);
					findViewById(R.id.chat_bottom_rl).requestLayout();
				}
				break;
			// Posted from the helper thread in updateListData one second after a scroll-to-last
			// refresh, repeating the same selection on this handler's thread.
			case 12:
				mListView.setSelection(130);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * The back key runs back() and still falls through to the superclass, so back()'s navigation
	 * and the default back handling both run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reopens LatestActivity when the chat was entered from the latest list or when
	 * CHAT_FROM_OFFLINE_PUSH equals "offline_push" ignoring case; every other entry simply
	 * finishes.
	 */
	private void back() {
		if (pageFromLatest) {
			Intent intent = new Intent(this, LatestActivity.class);
			startActivity(intent);
			finish();
		} else if (!TextUtils.isEmpty(pageFromOffLinePush) && "offline_push".equalsIgnoreCase(pageFromOffLinePush)) {
			Intent intent = new Intent(this, LatestActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Null or whitespace-only content sends nothing. Otherwise builds a text message to mChatUID,
	 * sends it with scroll-to-last and hides the send button; the input box itself is cleared
	 * later by sendResultWork.
	 */
	private void sendTextMessage(String content) {
		CTChatMessage chatMessage = null;
		if (content != null && !TextUtils.isEmpty(content.trim())) {
			try {
				chatMessage = CTChatMessageBuilder.createTextMessage(ConversationType.chat, mChatUID, content);
			} catch (Exception e) {
				LogUtil.d(e.getMessage());
			}
			isScrollTolast = true;
			sendMessage(chatMessage, isScrollTolast);
			mSendButton.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Marks the message SENDING, attaches thread id and biz type, and shows it immediately through
	 * sendResultWork before the network send. The callback then handles each outcome: SENT logs
	 * statistics, replaces the local object with the returned one and refreshes; ERROR refreshes
	 * and logs a failure event when comefrom is "1"; any other status only refreshes. The static
	 * LatestActivity.flag is raised first.
	 */
	private void sendMessage(final CTChatMessage chatMessage, final boolean isScrollTolast) {
		LatestActivity.flag = true;
		chatMessage.setSendStatus(MessageSendStatus.SENDING);
		if (TextUtils.isEmpty(mThreadId)) {
			createThreadInfo();
		}
		chatMessage.setThreadId(mThreadId);
		chatMessage.setBizType("" + mBizType);
		sendResultWork(chatMessage);
		CTChatClientProxy.getInstance("TL01").sendMessage(chatMessage,
				new CTChatSendMessageCallBack() {
					@Override
					public void onSent(final CTChatMessage ctChatMessage, MessageSendStatus messageSendStatus, String code) {

						if (messageSendStatus == MessageSendStatus.SENT)
						{
							
							//发送消息成功log埋点
							
							//log 计算每个会话的sendTime
							Map<String, Object> params = new HashMap<>(); 
							   // Builds a direction-independent conversation key with the
							   // lexicographically smaller uid first, null uids counting as empty.
							   // Example: sender "b2" and receiver "a1" give "a1_b2", and a reply
							   // from "a1" to "b2" yields the same key. This local gid shadows the
							   // gid field.
							   String send_uid = chatMessage.getSenderJId();
							   String receive_uid = chatMessage.getPartnerJId();
							   if(send_uid == null){send_uid = "";}
							   if(receive_uid == null){receive_uid = "";}
							   String gid = "";
							   if(send_uid.compareTo(receive_uid) < 0)
							   {
								   gid = send_uid+"_"+receive_uid;
							   }
							   else
							   {
								   gid = receive_uid+"_"+send_uid;
							   }
							   long send_time = chatMessage.getSentTime();
							   params.put("gid", gid);
							   params.put("send_uid", send_uid);
							   params.put("receive_uid", receive_uid);
							   params.put("send_time", send_time);
							   // advisorIdINT stays 0 until getLoginAdvisorInfo stores a positive
							   // value, so sends before that answer are logged as non-advisor.
							   if(advisorIdINT>0)
							    {
								   params.put("is_advisor", "1");
							    }
							   else
							   {
								   params.put("is_advisor", "0"); 
							   }
							   params.put("channelid", channelId);
							   CtripActionLogUtil.logCode("c_im_threadid_stat", params);
							
							// The list change runs on the UI thread: removing the original object
							// by equality and appending the returned one moves the message to the
							// end of mListData.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mListData != null && mListData.size() > 0) {
										mListData.remove(chatMessage);
									}
									mListData.add(ctChatMessage);
									mListAdapter.setDataSource(mListData);
								}
							});
							// Per-type success events are logged only when opened with comefrom
							// "1". Image events split on isSendCameraPicture, which records
							// whichever source the user picked last.
							if (!TextUtils.isEmpty(mComeFrom) && mComeFrom.equals("1"))
							{
								CTChatMessageContent messageContent = ctChatMessage.getContent();
								Map<String, Object> params1 = new HashMap<String, Object>();  
								   params1.put("ChannelCode", BaseChatActivity.ChannelCode); 
								   
								if (messageContent instanceof CTChatTextMessage) {
									CtripActionLogUtil.logCode("im_privatechat_sendtext_success", params1);
								} else if (messageContent instanceof CTChatImageMessage) {
									if (isSendCameraPicture) {
										CtripActionLogUtil.logCode("im_privatechat_sendphoto_success", params1);
									} else {
										CtripActionLogUtil.logCode("im_privatechat_sendpicture_success", params1);
									}
								} else if (messageContent instanceof CTChatLocationMessage) {

								} else if (messageContent instanceof CTChatAudioMessage) {

								} else if (messageContent instanceof CTChatCardMessage) {

								}

							}
							// Adds the returned message if it is not yet present and rebuilds the
							// whole list, clearing the input box again.
							sendResultWork(ctChatMessage);
						}else if (messageSendStatus == MessageSendStatus.ERROR) {
							sendResultWork(ctChatMessage);
							if (!TextUtils.isEmpty(mComeFrom) && mComeFrom.equals("1"))
							{
								CTChatMessageContent messageContent = ctChatMessage.getContent();
								Map<String, Object> params1 = new HashMap<String, Object>();  
								   params1.put("ChannelCode", BaseChatActivity.ChannelCode); 
								   
								if (messageContent instanceof CTChatTextMessage) {
									CtripActionLogUtil.logCode("im_privatechat_sendtext_failed", params1);
								} else if (messageContent instanceof CTChatImageMessage) {
									if (isSendCameraPicture) {
										CtripActionLogUtil.logCode("im_privatechat_sendphoto_failed", params1);
									} else {
										CtripActionLogUtil.logCode("im_privatechat_sendpicture_failed", params1);
									}
								} else if (messageContent instanceof CTChatLocationMessage) {

								} else if (messageContent instanceof CTChatAudioMessage) {

								} else if (messageContent instanceof CTChatCardMessage) {

								}

							}
						} else {
							sendResultWork(ctChatMessage);
						}
						
						// Reads the parameter captured when sendMessage was called, not the shared
						// field.
						if(isScrollTolast)
						{
							scrollToLastMessage();
						}
					}
				});
	}

	/**
	 * Sends a custom message whose JSON holds the given title and mateListUrl as "action",
	 * straight through the client instead of sendMessage. It is therefore not added to mListData
	 * or given a biz type here; the callback only scrolls, based on the shared flag.
	 */
	private void sendSysMessage(String s) {
		try {
			JSONObject json = new JSONObject();
			json.put("title", s);
			json.put("action", mateListUrl);
			CTChatMessage ctChatMessage = CTChatMessageBuilder.creatCustomMessage(ConversationType.chat, mChatUID,
					json.toString());
			if (TextUtils.isEmpty(mThreadId)) {
				createThreadInfo();
			}
			ctChatMessage.setThreadId(mThreadId);
			CTChatClientProxy.getInstance("TL01").sendMessage(ctChatMessage,
					new CTChatSendMessageCallBack() {
						@Override
						public void onSent(final CTChatMessage ctChatMessage, MessageSendStatus messageSendStatus,
								String code) {
							if(isScrollTolast)
							{
								scrollToLastMessage();
							}
							
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * After the base handling, retries the pull for this partner, but only while logged in; this
	 * retry uses the ChannelCode client instance rather than "TL01".
	 */
	@Override
	protected void pullMessagesError() {
		super.pullMessagesError();

		if (ChatLoginUtil.isLogin()) {
			CTChatClientProxy.getInstance(BaseChatActivity.ChannelCode).pullMessages(mChatUID);
		}

	}

	/**
	 * Expects JSON with a "location" object. The raw string must contain "lng" and "lat" and the
	 * object must give a non-empty address and thumburl, otherwise nothing is sent; a missing
	 * coordinate comes through optDouble as NaN. Parse or build failures are logged and dropped.
	 */
	@Override
	protected void sendLocationMessage(String location) {
		if (!TextUtils.isEmpty(location)) {
			try {
				JSONObject object = new JSONObject(location).getJSONObject("location");
				if (object != null && location.contains("lng") && location.contains("lat")) {
					double lng = object.optDouble("lng");
					double lat = object.optDouble("lat");
					String address = object.optString("address");
					String country = object.optString("country");
					String city = object.optString("city");
					String poiname = object.optString("poiname");
					String thumbUrl = object.optString("thumburl");
					if (TextUtils.isEmpty(address) || TextUtils.isEmpty(thumbUrl)) {
						return;
					}
					final CTChatMessage chatMessage = CTChatMessageBuilder.creatLocationMessage(
							ConversationType.chat, mChatUID, lng, lat, address, country);
					CTChatLocationMessage locationMessage = (CTChatLocationMessage) chatMessage.getContent();
					locationMessage.setCity(city);
					locationMessage.setPoiname(poiname);
					locationMessage.setThumburl(thumbUrl);
					isScrollTolast = true;
					sendMessage(chatMessage, isScrollTolast);
				}
			} catch (Exception e) {
				LogUtil.e("sendLocationMessage throw exception = " + e.getMessage());
			}
		}
	}

	@Override
	protected void onConnectionStatusChanged(ConnectionStatus connectionStatus) {
		setCurrentTitle(connectionStatus);
	}

	/**
	 * Order matters: the environment config is applied first; addChatMsgGridView must run before
	 * init because bindView attaches a listener to the grid it creates; init reads the intent and
	 * builds the adapter before refreshUI fills it; finally a thread is created and avatar URLs
	 * are fetched in mode 0, which only caches them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChatRestConfig.changeCTChatConfig(TourConfig.getInstance().GetEnv());
		String environment = TourConfig.getInstance().GetEnv();
		LogUtil.e(TAG, "当前环境是"+environment);
		mContext = getApplicationContext();
		setContentView(R.layout.cttour_chat_chat_activity_chat);
		
		
		/////////////////////人的功能入口////////////////////////////
		chat_product_layout = (LinearLayout)findViewById(R.id.chat_product_layout);
		chat_shortcup_linear = (LinearLayout)findViewById(R.id.chat_shortcup_linear);
		//加载菜单
		addChatMsgGridView();
		//////////////////////////////////////////////////////		
		

		init();

		if (ChatLoginUtil.isLogin()) {
			showProgressBar();
			refreshUI();
		}
		// A message handed in as "chat_message_share" is sent as soon as the screen is built, with
		// scroll-to-last.
		CTChatMessage shareMessage = getIntent().getParcelableExtra("chat_message_share");
		if (shareMessage != null) {
			sendMessage(shareMessage, true);
		}

		addChatEventObserver();
		// Messages are marked read and the unread badge refreshed only while this activity is on
		// top.
		if (PackageManagerUtil.isTopActivity(getApplicationContext(), ChatActivity.this.getClass().getName())) {
			CTChatClientProxy.getInstance("TL01").markMessageAsRead(ConversationType.chat, mChatUID,
					null);
			updateUnreadMessageCount();
		}
		createThreadInfo();
		
		
		// Mode 0 only stores customerPath and userPath so later avatar taps can open them without
		// another request.
		getIMSessionUrls(0);
	}

	
	//判断是不是产品顾问
	
	private int advisorIdINT;
	
	/**
	 * Parses the product recommendation response into advisorId, advisorRoleId and, only for role
	 * 1, providerId, brandId and providerName. Inner try blocks let a missing advisorId become ""
	 * and a missing role id become 0 without stopping the rest; a missing advisorRoleList key ends
	 * at the outer catch. Only the first role entry is read.
	 */
	private void judgeProduct()
	{
		
		ProductRecommendSend  productRecommendSend = ProductRecommendSend.getInstance();
		productRecommendSend.Send(new BaseSend.CallBackObject() {
			
			@Override
			public void CallbackFunction(boolean isSuccess, Object obj) {
				
				if(isSuccess)
				{
					try{
						JSONObject jsonObject =new JSONObject(obj.toString());
						try{
							advisorId = jsonObject.getString("advisorId");
						}
						catch(Exception e)
						{
							e.printStackTrace();
							advisorId = "";
						}
						
					
					String advisorRoleList = jsonObject.getString("advisorRoleList");
					if(StringUtil.isNotEmpty(advisorRoleList))
					{
						JSONArray array =new JSONArray(advisorRoleList);
						if(array!=null&&array.length()>0)
						{
							 JSONObject object =array.getJSONObject(0);
							 try{
							 advisorRoleId =object.getInt("advisorRoleId");
							 }
							 catch(Exception e)
							 {
								 e.printStackTrace();
								 advisorRoleId = 0;
							 }
							 
							 if(advisorRoleId==1)
							 {
								 try{
								 String providerInfo = jsonObject.getString("providerInfo");
								 if(StringUtil.isNotEmpty(providerInfo))
								 {
									 JSONObject jsonObject3 = new JSONObject(providerInfo);
									 providerId = jsonObject3.getString("providerId");
									 brandId = jsonObject3.getString("brandId");
									 providerName = jsonObject3.getString("providerName");
								 }
								   
								 }
								 catch(Exception e)
								 {
									 e.printStackTrace();
									 providerId = "";
								 }
							 }
						}
					}
				
					
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
			
			}
			
		});
		
	}
	
	
	/**
	 * Treats the response body as an integer regardless of isSuccess; non-numeric or null
	 * responses end in the catch. A positive id shows the product and shortcut layouts, appends
	 * two grid items that become positions 2 and 3 in the grid click switch, and gives the adapter
	 * an advisor detail URL for own-avatar taps.
	 */
	private void getLoginAdvisorInfo()
	{
		LoginAdvisorInfoSend loginAdvisorInfoSend = LoginAdvisorInfoSend.getInstance();
		loginAdvisorInfoSend.Send(new BaseSend.CallBackObject() {
			
			@Override
			public void CallbackFunction(boolean isSuccess, Object obj) {
				
				try{
				 advisorIdINT = Integer.valueOf(obj.toString());
				 System.out.println("advisorIdINT-------->"+advisorIdINT);
				 if(advisorIdINT>0)
					 {
					 runOnUiThread(new Runnable(){

						@Override
						public void run() {
							chat_product_layout.setVisibility(View.VISIBLE);
							chat_shortcup_linear.setVisibility(View.VISIBLE);
				            ChatMsgModel chatMsgModel4 = new ChatMsgModel(R.drawable.im_ico_hot,"产品推荐");
				            ChatMsgModel chatMsgModel5 = new ChatMsgModel(R.drawable.cttour_chat_shorcup,"快捷语");
				           
				            listChatMsg.add(chatMsgModel4);          
				            listChatMsg.add(chatMsgModel5);          
				            chatMsgGridAdapter.notifyDataSetChanged();
				            
				            //生成userPath
				            
				            String userPath = TourConfig.getInstance().GetEnvH5URL()
				            		+"tours/csplatform/detail?advisorId="+advisorIdINT;
				            System.out.println("userPath-------->"+userPath);
				            mListAdapter.setUserPath(userPath);
				            
				            
							}
					        
					 });
					 
					
					 }
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Looks up the conversation only when init could not, then refreshes the user info and title.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(conversationInfo == null) {
			try {
				conversationInfo = CTChatClientProxy.getInstance("TL01").getConversation(ConversationType.chat, mChatUID, null);
				getUserInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On each resume while logged in: reloads the newest messages, registers mChatUID in
	 * MessageReceiver.id (cleared again in onStop and onDestroy), pulls new messages and shows the
	 * block icon from the conversation's isBlock flag. The read receipt at the end is sent whether
	 * or not the user is logged in.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		CtripActionLogUtil.logPage("10320655967", null);
		
		if (ChatLoginUtil.isLogin()) {
			refreshUI();
			MessageReceiver.id = mChatUID;
			CTChatClientProxy.getInstance("TL01").pullMessages(mChatUID);
		    conversationInfo = CTChatClientProxy.getInstance("TL01").getConversation(ConversationType.chat, mChatUID, null);
				if (conversationInfo != null) {
					boolean isBlock = conversationInfo.getIsBlock();
					if(isBlock) {
						imageShielding.setVisibility(View.VISIBLE);
					} else {
						imageShielding.setVisibility(View.GONE);
					}
				}

		}
		CTChatClientProxy.getInstance("TL01").doMessageReadReceipt(ConversationType.chat, ChatLoginUtil.getLoginUid(), mChatUID, null);
	}

	/**
	 * Only replaces the stored intent; the extras were already read by init during onCreate, and
	 * nothing here reads them again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();

		MessageReceiver.id = "";
	}

	/**
	 * Init view and chatlistener
	 */
	private void init() {
		// Keeps the keyboard closed on entry; the input manager and message observer created here
		// are fields used by the base class and the handler.
		mImagePicker = new ImagePicker(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mMessageListener = new MessageObserver();

		Intent intent = getIntent();
		pageFromLatest = intent.getBooleanExtra(CHAT_FROM_LATEST, false);
		pageFromOffLinePush = intent.getStringExtra(CHAT_FROM_OFFLINE_PUSH);
		mChatUID = intent.getStringExtra(SCHEMA_UID);
		if (!TextUtils.isEmpty(mChatUID)) {
			try {
				conversationInfo = CTChatClientProxy.getInstance("TL01").getConversation(ConversationType.chat, mChatUID, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Both listener keys are the partner uid, so only this conversation's messages and status
		// changes reach this screen.
		messageListenerKey = mChatUID;
		conversationListenerKey = mChatUID;
		mBizType = intent.getIntExtra(SCHEMA_BIZ_TYPE, 4);
		if (0 == mBizType) {
			mBizType = 4; // 默认重置为默认异步
		}
		mComeFrom = intent.getStringExtra(COMEFROM);
		mHomeUrl = intent.getStringExtra(SCHEMA_HOME_URL);
		// Must follow the biz type normalization above, since an explicit 0 has already become 4
		// and so never shows the welcome.
		mShowWelcomeTAG = 1 == mBizType;

		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		isCounselor = intent.getStringExtra(IS_COUNSELOR);
		textTitle = intent.getStringExtra(TEXT_TITLE);
		textDesc = intent.getStringExtra(TEXT_DESC);
		style = intent.getStringExtra(STYLE.toString());
		urlAvatar = intent.getStringExtra(URL_AVATAR);
		jumpUrl = intent.getStringExtra(JUMP_URL);
		banner = intent.getStringExtra(BANNER);
		
		channelId = intent.getStringExtra(CHANNELID);
		
		nickname = intent.getStringExtra(NICKNAME);
		mateListUrl = intent.getStringExtra(MATELISTURL);
		gid = intent.getStringExtra(CHAT_GID);

		// Normalizes every extra to a non-null string so later equals() and concatenations are
		// safe; empty isCounselor becomes "0", which refreshUI reads as the plain-chat case.
		if (TextUtils.isEmpty(isCounselor)) {
			isCounselor = "0";
		}
		if (TextUtils.isEmpty(textTitle)) {
			textTitle = "";
		}
		if (TextUtils.isEmpty(textDesc)) {
			textDesc = textTitle;
		}
		if (TextUtils.isEmpty(style)) {
			style = "";
		}
		if (TextUtils.isEmpty(urlAvatar)) {
			urlAvatar = "";
		}
		if (TextUtils.isEmpty(jumpUrl)) {
			jumpUrl = "";
		}
		if (TextUtils.isEmpty(banner)) {
			banner = "";
		}
		if (TextUtils.isEmpty(channelId)) {
			channelId = "";
		}
		if (TextUtils.isEmpty(nickname)) {
			nickname = "";
		}
		if (TextUtils.isEmpty(mateListUrl)) {
			mateListUrl = "";
		}
		if (TextUtils.isEmpty(gid)) {
			gid = "";
		}

		if (TextUtils.isEmpty(mComeFrom)) {
			mComeFrom = "";
		}

		bindView();

		// Registers the partner with the chat client after views are bound; the uid and biz type
		// it sends were set just above.
		setUserInfo();
		
		// banner为"1"(附近旅友)和"2"(旅友结伴)时不显示文字横幅
		if (!banner.equals("") && !banner.equals("1") && !banner.equals("2")) {

				final RelativeLayout counselor = (RelativeLayout) findViewById(R.id.counselor);
				counselor.setVisibility(View.GONE);
				TextView counselor_text = (TextView) findViewById(R.id.counselor_text);
				counselor_text.setText(banner);
				FrameLayout counselor_img = (FrameLayout) findViewById(R.id.counselor_img);

				// Tapping the image area of the counselor banner hides the banner layout.
				counselor_img.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						counselor.setVisibility(View.GONE);

					}
				});
		}
		

		progressBar = (RelativeLayout) findViewById(R.id.delete_conversation_progressBar);
	}

	/**
	 * Registers the partner's uid, biz type and an extend JSON of {"home": mHomeUrl}; a null home
	 * URL leaves the key out, because JSONObject.put with null removes the mapping. Failures are
	 * ignored.
	 */
	private void setUserInfo() {
		try {
			CTChatUserInfo userInfo = new CTChatUserInfo();
			userInfo.setUserID(mChatUID);
			userInfo.setBizType(mBizType);
			JSONObject object = new JSONObject();
			object.put("home", mHomeUrl);
			userInfo.setExtend(object.toString());
			CTChatClientProxy.getInstance("TL01").setUserInfo(userInfo);
		} catch (Exception e) {

		}
	}

	/**
	 * Start init UIcontain of actionbarBtn and text edit control
	 */
	private void bindView() {
		// Establish control
		mTitleText = (TextView) findViewById(R.id.chat_title_text);
		// Finds the title, block icon, toolbar buttons, panels and input controls; all later
		// handler cases assume these fields are non-null.
		imageShielding = (ImageView) findViewById(R.id.chat_title_image_ring);
		mShopBtn = findViewById(R.id.chat_shop);
		mListBtn = findViewById(R.id.chat_list_button);
		mUnreadText = (TextView) findViewById(R.id.chat_unread_text);
		mButtonMore = (ImageButton)findViewById(R.id.chat_btn_more);
		mMoreChoose = (RelativeLayout) findViewById(R.id.chat_send_msg_moreChoose);
		keyboradLayout = (ResizeLayout) findViewById(R.id.container);

		mHotelAndFlightChatSet = (ImageView) findViewById(R.id.chat_jump_set_cache);
		mSendButton = (Button) findViewById(R.id.chat_send_button);
		mEmojiLayout = (FrameLayout)findViewById(R.id.fl_emoji);
		mEmojiIcon = (ImageButton) findViewById(R.id.chat_btn_emoji);
		recordButton = (AudioRecordButton) findViewById(R.id.recordButton);
		mChatVoiceKeyboard = (ImageView) findViewById(R.id.chat_voice_input);
		mChatVoiceKeyboard.setOnClickListener(viewOnClickProcesss);
		
		
		
		////////////////人功能入口//////////////////////
		chat_gridview_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Grid positions follow listChatMsg order: 0 gallery and 1 camera come from
			// addChatMsgGridView, while 2 and 3 exist only after getLoginAdvisorInfo appends the
			// advisor items.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					isSendCameraPicture = false;
					startGallery();
					break;
				case 1:
					isSendCameraPicture = true;
					startCamera();

					break;

				case 2:
					//调用产品推荐接口
				
					UserTokenSend userTokenSend =UserTokenSend.getInstance(mChatUID);
					 // Fetches a user token, then opens the recommendation page in the H5
					 // container: role 1 uses the imrecommend path with provider, brand and
					 // provider name from judgeProduct, any other role the destination path; both
					 // carry the token as duid plus advisorId.
					 userTokenSend.Send(new BaseSend.CallBackObject() {
						
						@Override
						public void CallbackFunction(boolean isSuccess, Object obj) {
							  userToken = obj.toString();
							  
								System.out.println("advisorRoleId:"+advisorRoleId+"   advisorId:"+advisorId);
								String baseURL = TourConfig.getInstance().GetEnvH5URL();
								if(advisorRoleId==1)
								 {
									
								     String url = baseURL+"tours/csplatform/imrecommend?duid="+userToken+
								        "&advisorId="+advisorId+"&providerid="+providerId+"&brandId="+brandId+
								        "&providerName="+providerName;
								     CtripH5Manager.openUrl(ChatActivity.this,url,null);
								  }
								 else 
									{
										String url = baseURL+"tours/csplatform/destination?&target=imrecommend&duid="+userToken
										+"&advisorId="+advisorId;
										CtripH5Manager.openUrl(ChatActivity.this,url,null);
									}
						}
					});
					  break;
						
				case 3:
					Intent intent =new Intent(ChatActivity.this,ShortCutMsgActivity.class);
					startActivityForResult(intent, 1000);
					break;

				default:
					break;
				}
			}
		});
		
		
		
/////////////人的功能入口/////////////////////////////
				
		if ("1".equals(mComeFrom)) {
			// With comefrom "1" the list button hides, the settings icon shows and PageCode
			// switches to the single-chat log code.
			mListBtn.setVisibility(View.GONE);
			mHotelAndFlightChatSet.setVisibility(View.VISIBLE);
			PageCode = "wxg_im_sngl_chat";
		} else {
			mListBtn.setVisibility(View.VISIBLE);
			mHotelAndFlightChatSet.setVisibility(View.GONE);
		}

		mButtonMore.setOnClickListener(viewOnClickProcesss);
		mEmojiIcon.setOnClickListener(viewOnClickProcesss);
		findViewById(R.id.chat_back_button).setOnClickListener(viewOnClickProcesss);
		mListBtn.setOnClickListener(viewOnClickProcesss);
		mEditText = (ChatEditText) findViewById(R.id.chat_input);
		mEditText.setOnClickListener(viewOnClickProcesss);
		// The keyboard send action repeats the send button's logic: optional one-time origin
		// message first, then the text.
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					String content = mEditText.getText().toString();
					// Example: banner "1" or "2" sends its origin text. Any non-empty banner
					// clears the flag, so a banner of "3" sends nothing and also skips the group
					// check below, which runs only when banner is empty; that check needs a gid
					// whose group the client knows locally.
					if (jusge_customer) {
						if (!TextUtils.isEmpty(banner)) {
							jusge_customer = false;
							if (banner.equals("1")) {// 附近旅友
								String title = "来自附近旅友发起的会话";
								sendSysMessage(title);
							} else if (banner.equals("2")) {// 旅友结伴
								String title = "来自旅友结伴发起的会话";
								sendSysMessage(title);
							}
						}
					}
					if (jusge_customer) {
						if (!TextUtils.isEmpty(gid)) {
							jusge_customer = false;
							CTChatGroupInfo ctChatGroupInfo = CTChatClientProxy.getInstance("TL01")
									.getGroupInfo(gid);
							if (ctChatGroupInfo != null) {
								String groupName = ctChatGroupInfo.getGroupName();
								String title = "来自"+groupName+"发起的会话";
								System.out.println("title--------------->"+title);
								sendSysMessage(title);
							}
						}
					}
					sendTextMessage(content);
					return true;
				}
				return false;
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			// Any edit selects the same fixed list position; the change is posted to the UI
			// thread.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mListView.setSelection(130);
					}
				});

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty box shows the more button instead of send, and vice versa. At 300
				// characters or more a toast warns on each change; the text itself is kept.
				if (TextUtils.isEmpty(s.toString())) {
					mSendButton.setVisibility(View.GONE);
					mButtonMore.setVisibility(View.VISIBLE);
				} else {
					mSendButton.setVisibility(View.VISIBLE);
					mButtonMore.setVisibility(View.GONE);
				}
				if (s.toString().length() >= 300) {
					Toast.makeText(getApplicationContext(), R.string.cttour_chat_input_text_to_long, Toast.LENGTH_LONG).show();
				}
			}
		});
		mSendButton.setOnClickListener(viewOnClickProcesss);
		mHotelAndFlightChatSet.setOnClickListener(viewOnClickProcesss);
		// Only pull-down refresh is enabled, which loads older history through RefreshListener.
		mListView = (XListView) findViewById(R.id.chat_listview);
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setXListViewListener(mRefreshListener);
		mListView.setRefreshTime(TimeUtil.buildRefreshTimeString(System.currentTimeMillis()));
		// Touching the list hides the keyboard, more panel and emoji panel; returning false lets
		// the list still scroll.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				hideKeyboard();
				if (mMoreChoose.getVisibility() == View.VISIBLE) {
					mMoreChoose.setVisibility(View.GONE);
				}
				if (mEmojiLayout != null) {
					if (mEmojiLayout.getVisibility() == View.VISIBLE) {
						mEmojiLayout.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});

		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				boolean result = false;

				// List positions are offset by one against mListData, so position 0 is never
				// handled and position n maps to mListData[n - 1].
				if (position - 1 >= 0) {
					CTChatMessage chatMessage = mListData.get(position - 1);

					if (chatMessage != null) {
						boolean handled = false;
						// Only specific view and content pairings open the operation window: a
						// TextView with text, remind or custom content; an ImageView with image or
						// location content; a RelativeLayout with a card; a FrameLayout with
						// audio. Returning true consumes the press.
						if (view instanceof TextView && chatMessage.getContent() instanceof CTChatTextMessage) {
							handled = true;
						} else if (view instanceof TextView
								&& chatMessage.getContent() instanceof CTChatRemindMessage) {
							handled = true;
						} else if (view instanceof ImageView
								&& chatMessage.getContent() instanceof CTChatImageMessage) {
							handled = true;
						} else if (view instanceof RelativeLayout
								&& chatMessage.getContent() instanceof CTChatCardMessage) {
							handled = true;
						} else if (view instanceof ImageView
								&& chatMessage.getContent() instanceof CTChatLocationMessage) {
							handled = true;
						} else if (view instanceof TextView
								&& chatMessage.getContent() instanceof CTChatCustomMessage) {
							handled = true;
						} else if (view instanceof FrameLayout
								&& chatMessage.getContent() instanceof CTChatAudioMessage) {
							handled = true;
						}
						if (handled) {
							showOperationWindow(view, chatMessage, position - 1, mChatUID);
							result = true;
						}
					}
				}

				return result;
			}
		});
		final Runnable scrolltolast = new Runnable(){
			public void run() {
				scrollToLastMessage();
		}};

		// When the keyboard appears the list jumps to the last message; hiding does nothing.
		keyboradLayout.setOnSoftKeyboardListener(new ResizeLayout.OnSoftKeyboardListener() {

			@Override
			public void onShow(int keyboardHeight) {
				isScrollTolast = true;
				UiHandler.post(scrolltolast);
			}

			@Override
			public void onHide(int keyboardHeight) {

			}

		});
		// Runs before the adapter is built: when the conversation already supplies the title,
		// userListName and portraitUrl are set in time to be passed in, while the asynchronous
		// branch fills them only after the adapter exists.
		getUserInfo();
		mListAdapter = new ChatAdapter(this, imageChatHandler,mChatUID ,this ,gid ,this, userListName, portraitUrl);
		// Retrying a failed message sets the entry at the reported position to SENDING and resends
		// the same object without scrolling; nothing happens if the message is no longer in
		// mListData.
		mListAdapter.setErrorClickListener(new ChatAdapter.ErrorClickListener() {
			@Override
			public void onErrorClick(int position, CTChatMessage chatMessage) {
				if (mListData != null && mListData.contains(chatMessage)) {
					mListData.get(position).setSendStatus(MessageSendStatus.SENDING);
					isScrollTolast = false;
					sendMessage(chatMessage, isScrollTolast);
				}
			}
		});
		mListView.setAdapter(mListAdapter);

		addConnectionStatusChangedListener();

		// /define currentView
		mListBtn.setVisibility(View.GONE);
		// These override the comefrom branch above: after bindView the list and shop buttons are
		// hidden and the settings icon shown whatever mComeFrom was; onUserInfoUpdate can show the
		// shop button again.
		mShopBtn.setVisibility(View.GONE);
		mHotelAndFlightChatSet.setVisibility(View.VISIBLE);
		
		// The recorded length is rounded to whole seconds, e.g. 2.6 s becomes 3; build or send
		// failures are swallowed.
		recordButton.setAudioFinishRecorderListener(new CTChatAudioFinishRecorderCallBack() {
			@Override
			public void onFinished(float seconds, String filePath) {
				CTChatMessage recorderMessage;
				try {
					recorderMessage = CTChatMessageBuilder.creatAudioMessage(ConversationType.chat, mChatUID, "语音", filePath, Math
							.round(seconds), "", "");
					sendMessage(recorderMessage, true);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Cached partner info, filled by the getUserInfo callback or by the synchronous lookups in
	 * setCurrentTitle and updateListData.
	 */
	private CTChatUserInfo ctUserInfo = null;

	/**
	 * Name and avatar given to ChatAdapter when it is constructed in bindView.
	 */
	private String userListName = "";
	private String portraitUrl = "";	
	/**
	 * When the intent gave no nickname and the conversation is known, the title and avatar come
	 * from it synchronously. Otherwise the client is asked asynchronously and, on the UI thread,
	 * the result is cached in ctUserInfo and fills nickname and portrait only if nickname is still
	 * empty. setTitle runs in both branches.
	 */
	private void getUserInfo() {
		try {
			if (TextUtils.isEmpty(nickname) && conversationInfo != null) {
				nickname = conversationInfo.getTitle();
				portraitUrl = conversationInfo.getAvatarUrl();
				setTitle();
			} else {
				try {
					CTChatClientProxy.getInstance("TL01").getUserInfo(mChatUID, new CTChatResultCallBack() {
						@Override
						public void onResult(ErrorCode errorCode, final Object userInfo, Exception paramE) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ctUserInfo = (CTChatUserInfo) userInfo;
									if (TextUtils.isEmpty(nickname) && ctUserInfo != null) {
										nickname = ctUserInfo.getNick();
										portraitUrl = ctUserInfo.getPortraitUrl();
									}
									setTitle();
								}
							});

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Map<String , String> userNickNameMap = new HashMap<String, String>();
	/**
	 * Resolves nickname in order: current value, the per-uid cache, then UserRecord; the result is
	 * cached and copied into userListName. When still empty or equal to the uid ignoring case,
	 * both the shown title and nickname take encryptUID(mChatUID).
	 */
	private void setTitle() {
		if(TextUtils.isEmpty(nickname) && userNickNameMap.containsKey(mChatUID))
		{
			nickname = userNickNameMap.get(mChatUID);
		}
		else
		{
			if (TextUtils.isEmpty(nickname)) {
				nickname = UserRecord.getNickName(this ,"",mChatUID);
			}
			userNickNameMap.put(mChatUID, nickname);
		}
		
		userListName = nickname;
		if (TextUtils.isEmpty(nickname) || nickname.equalsIgnoreCase(mChatUID)) {
			nickname = ChatCommonFunction.encryptUID(mChatUID);
		}
		mTitleText.setText(nickname);
	}

	/**
	 * Title source: conversation title, else cached or synchronously fetched nick, else
	 * encryptUID(mChatUID) when empty or equal to the uid. CONNECTED and unlisted statuses show
	 * the title, DISCONNECTED appends the disconnected string, CONNECTING shows only the
	 * login-in-progress string.
	 */
	private void setCurrentTitle(ConnectionStatus connectionStatus) {
		String title = null;
		if (conversationInfo != null) {
			title = conversationInfo.getTitle();
		}
		if (TextUtils.isEmpty(title)) {
			if (ctUserInfo == null) {
				try {
					ctUserInfo = CTChatClientProxy.getInstance("TL01").getUserInfo(mChatUID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (ctUserInfo != null) {
				title = ctUserInfo.getNick();
			}
			if (TextUtils.isEmpty(title) || title.equalsIgnoreCase(mChatUID)) {
				title = ChatCommonFunction.encryptUID(mChatUID);
			}
		}
		if (connectionStatus == ConnectionStatus.CONNECTED) {
			mTitleText.setText(title);
		} else if (connectionStatus == ConnectionStatus.DISCONNECTED) {
			mTitleText.setText(title + getString(R.string.cttour_chat_chat_disconnected2));
		} else if (connectionStatus == ConnectionStatus.CONNECTING) {
			mTitleText.setText(getString(R.string.cttour_chat_chat_login_running));
		} else {
			mTitleText.setText(title);
		}
	}

	/**
	 * Merges a batch into the shown list. With updateAll, mListData becomes a fresh list and
	 * lastDate -1, so passing mListData itself, as sendResultWork does, rebuilds from its old
	 * contents. Null items, duplicates and old separators are skipped, and separators are
	 * regenerated, so a rebuild never doubles them.
	 */
	private void updateListData(final List<CTChatMessage> data, final boolean scrollToLast, boolean updateAll) {
		if (updateAll) {
			mListData = new ArrayList<CTChatMessage>();
			lastDate = -1;
		}
		if (data != null && data.size() > 0) {
			for (CTChatMessage item : data) {
				if (item == null || item.getContent() == null) {
					continue;
				}
				if (mListData.contains(item)) {
					continue;
				}
				if (item.getContent() instanceof CTChatSysMessage
						&& ((CTChatSysMessage) item.getContent()).getType() == SysMessageType.SYS_TIME_DEFAULT) {
					continue;
				}
				// Gaps are measured from the last separator, not the previous message. Example:
				// 10:00:00, 10:00:40, 10:02:00 give separators before the first (lastDate was -1)
				// and third (120 s later) only. A zero received time never creates one.
				if (Math.abs(item.getReceivedTime() - lastDate) > 60000) {
					long msgTime = item.getReceivedTime();
					if (msgTime != 0) {
						lastDate = msgTime;

						CTChatMessage msg = CTChatMessage.obtain(mChatUID, ConversationType.chat,
								CTChatSysMessage.obtain(TimeUtil.buildShortTimeString(this, lastDate),
										SysMessageType.SYS_TIME_DEFAULT));
						mListData.add(msg);
					}

				}
				mListData.add(item);
			}
		} else {
			// An empty or null batch marks the conversation as new, so the next send emits the
			// one-time origin message.
			jusge_customer = true;
		}

		// Adds a separator for now when none exists or the last is over a minute old, then a
		// welcome line made of the partner nick plus the service title string. The flag clears
		// only on success, so the welcome appears once; later rebuilds keep it because it is not a
		// time separator.
		if (mShowWelcomeTAG) {
			long now = System.currentTimeMillis();
			if (lastDate == -1 || now - lastDate > 60000) {
				CTChatMessage msg = CTChatMessage.obtain(mChatUID, ConversationType.chat, CTChatSysMessage.obtain(
						TimeUtil.buildShortTimeString(this, now), SysMessageType.SYS_TIME_DEFAULT));
				mListData.add(msg);
			}
			try {
				String title = "";
				if(ctUserInfo == null) {
					try {
						ctUserInfo = CTChatClientProxy.getInstance("TL01").getUserInfo(mChatUID);
					} catch (Exception e) {
					}
				}
				if (ctUserInfo != null) {
					title = ctUserInfo.getNick();
				}
				if (TextUtils.isEmpty(title) || title.equalsIgnoreCase(mChatUID)) {
					title = ChatCommonFunction.encryptUID(mChatUID);
				}

				CTChatSysMessage sysMessage = CTChatSysMessage.obtain(
						title + getResources().getString(R.string.cttour_chat_chat_service_title), SysMessageType.SYS_DEFAULT);
				CTChatMessage welcomeText = CTChatMessage.obtain(mChatUID, ConversationType.chat, sysMessage);
				welcomeText.setReceivedTime(now);
				welcomeText.setSentTime(now);
				mListData.add(welcomeText);
				mShowWelcomeTAG = false;
			} catch (Exception e) {
				LogUtil.d("addWelcomeMessage failed:" + e.getMessage());
			}

		}

		// The adapter swap runs on the UI thread. With scrollToLast, a helper thread waits 1000 ms
		// and posts code 12 so the same selection is applied again a second later.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mListAdapter.setDataSource(mListData);
				if (scrollToLast) {
					mListView.setSelection(130);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
								imageChatHandler.sendEmptyMessage(12);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					
					
				}
			}
		});
		// As in onCreate, read marking and the badge refresh happen only while this activity is on
		// top.
		if (PackageManagerUtil.isTopActivity(getApplicationContext(), ChatActivity.this.getClass().getName())) {
			CTChatClientProxy.getInstance("TL01").markMessageAsRead(ConversationType.chat, mChatUID,
					null);
			updateUnreadMessageCount();
		}
	}

	/**
	 * Selects the adapter's last index, count - 1; with one row or none nothing happens because
	 * the index must be above 0. Example: 15 rows selects index 14.
	 */
	private void scrollToLastMessage() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int count = 0;
				if (mListView.getAdapter() != null) {
					count = mListView.getAdapter().getCount() - 1;
				}
				if (count > 0) {
					mListView.setSelection(count);
				}
			}
		});
	}

	/**
	 * Clears the list and asks for the newest 20 messages with no anchor. On success, a plain chat
	 * (isCounselor "0") with a non-null result replaces the list and scrolls to last; every other
	 * case goes through counselorMsgInfo. The lock covers only the clear and the request, not the
	 * callback.
	 */
	private void refreshUI() {
		synchronized (mListData) {
			if (mListData.size() > 0) {
				mListData.clear();
			}
			CTChatClientProxy.getInstance("TL01").getMessages(ConversationType.chat, mChatUID, 20, null, new CTChatResultCallBack<List<CTChatMessage>>() {
				@Override
				public void onResult(ErrorCode errorCode, final List<CTChatMessage> ctChatMessages, Exception e) {
						dissProgressBar();
					if (errorCode == ErrorCode.SUCCESS) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if ("0".equals(isCounselor) && ctChatMessages != null) {
									updateListData(ctChatMessages, true, true);
								} else {
									counselorMsgInfo(ctChatMessages);
								}
							}
						});
					} else if (e != null) {
						LogUtil.d("queryLocalMessageList failed:", e.getMessage());
					}

				}
			});
		}
	}

	/**
	 * Ends the pull animation; the refresh time label updates only when the network is reachable,
	 * otherwise a toast reports it unavailable.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		if (ConnectivityUtil.isNetworkAvailable(this)) {
			mListView.setRefreshTime(TimeUtil.buildRefreshTimeString(System.currentTimeMillis()));
		} else {
			Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Listen listview to pullrefresh
	 */
	class RefreshListener implements XListView.IXListViewListener {
		/**
		 * Pull-down loads an older page: the anchor is the first entry that is not a time
		 * separator, which may be the welcome line, and null when nothing is shown.
		 */
		@Override
		public void onRefresh() {

			CTChatMessage lastMessage = null;
			if (mListData != null && mListData.size() > 0) {
				int size = mListData.size();
				for (int i = 0; i < size; i++) {
					CTChatMessage tempMessage = mListData.get(i);
					if (tempMessage != null && tempMessage.getContent() != null) {
						if (!(tempMessage.getContent() instanceof CTChatSysMessage)
								|| ((CTChatSysMessage) tempMessage.getContent()).getType() != SysMessageType.SYS_TIME_DEFAULT) {
							lastMessage = tempMessage;
							break;
						}
					}
				}
			}
			CTChatClientProxy.getInstance("TL01").getMessages(ConversationType.chat, mChatUID, 20, lastMessage, new CTChatResultCallBack<List<CTChatMessage>>() {
				@Override
				public void onResult(ErrorCode errorCode, List<CTChatMessage> ctChatMessages, Exception e) {
					if (errorCode == ErrorCode.SUCCESS) {
						if (ctChatMessages != null) {
							// Landing position after the merge: the fetched count plus the
							// separators they will produce. Example: 20 fetched messages with two
							// gaps over a minute give 20 + 3 = 23, since the first message always
							// gets one.
							final int selection = ctChatMessages.size() + getTimeMessageCount(ctChatMessages);
							// The older page comes first, then the current list without its
							// separators; updateListData rebuilds everything, inserting fresh
							// separators across the joined list.
							final List<CTChatMessage> temp = new ArrayList<CTChatMessage>();
							temp.addAll(ctChatMessages);
							if(mListData == null){
								mListData = new ArrayList<>();
							}
							synchronized (mListData) {
								for (CTChatMessage message : mListData) {
									if (message.getContent() instanceof CTChatSysMessage && ((CTChatSysMessage)message.getContent()).getType() == SysMessageType.SYS_TIME_DEFAULT) {
										continue;
									}
									temp.add(message);
								}
							}
							// Runs on the base class's handler so onLoad and the list update
							// happen together; failures and empty results only stop the refresh
							// after 50 ms.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									onLoad();
									updateListData(temp, false, true);
									mListView.setSelection(selection);
								}
							});
						} else {
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									onLoad();
								}
							}, 50);
						}
					} else {
						if (e != null) {
							LogUtil.d("queryLocalMessageList failed:", e.getMessage());
						}
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								onLoad();
							}
						}, 50);
					}

				}
			});
		}

		/**
		 * Load-more is disabled in bindView; if triggered it simply reloads the newest page.
		 */
		@Override
		public void onLoadMore() {
			refreshUI();
		}
	}

	/**
	 * A card the adapter hands back is sent like any other message, with scroll-to-last.
	 */
	@Override
	public void myOnClick(CTChatMessage chatMessage) {
		
		  isScrollTolast = true;
		  sendMessage(chatMessage,isScrollTolast); 
	}

	/**
	 * Counts the separators updateListData would create for this list alone: 1 for any non-empty
	 * list, plus one per gap over 60000 ms from the last counted time. Example: times 0, 30000,
	 * 90000, 100000 give 2; an empty or null list gives 0.
	 */
	private int getTimeMessageCount(List<CTChatMessage> list) {
		int result = 0;
		if (list != null && list.size() > 0) {
			result = 1;
			long lastDate = list.get(0).getReceivedTime();
			for (CTChatMessage message : list) {
				if (message == null || message.getContent() == null) {
					continue;
				}
				if (message.getContent() instanceof CTChatSysMessage
						&& ((CTChatSysMessage) message.getContent()).getType() == SysMessageType.SYS_TIME_DEFAULT) {
					continue;
				}
				if (Math.abs(message.getReceivedTime() - lastDate) > 60000) {
					lastDate = message.getReceivedTime();
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * Pushed messages are merged without a rebuild (updateAll false) and scrolled into view; empty
	 * deliveries are ignored, so they never arm the origin-message flag.
	 */
	class MessageObserver implements OnReceiveMessageListener {
		@Override
		public void onReceived(final List<CTChatMessage> paramList) {
			if (paramList != null && paramList.size() > 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						/* 服务器推送消息，主动更新UI */
						synchronized (mListData) {
							updateListData(paramList, true, false);
						}
					}
				});
			}
		}
	}

	/**
	 * The count covers all conversations. It reaches the badge through the handler as
	 * REFRESH_UNREAD_NUMBER, and is dropped when the activity is finishing or the count is null.
	 */
	private void updateUnreadMessageCount() {
		CTChatClientProxy.getInstance("TL01").getAllUnreadMessageCount(new CTChatResultCallBack<Integer>() {
			@Override
			public void onResult(ErrorCode errorCode, Integer integer, Exception e) {
				if (isFinishing()) {
					return;
				}
				if (integer != null) {
					Message message = new Message();
					Bundle data = new Bundle();
					data.putInt("unread", integer);
					message.setData(data);
					message.what = REFRESH_UNREAD_NUMBER;
					imageChatHandler.sendMessage(message);
				}
			}
		});
	}

	/**
	 * Adds the message if it is not already present by equality, then on the UI thread rebuilds
	 * the whole list and clears the input. It runs for every send status, so the box is emptied
	 * even after a failed send.
	 */
	private void sendResultWork(final CTChatMessage chatMessage1) {
		if (chatMessage1 != null) {
			if (!mListData.contains(chatMessage1)) {
				mListData.add(chatMessage1);
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateListData(mListData, isScrollTolast, true);
					mEditText.setText(null);
				}
			});

		}
	}

	/**
	 * Panel buttons post several handler codes in a row; the handler processes them in order, so
	 * the closes run before the final toggle and the chosen panel ends up the only one open.
	 */
	private View.OnClickListener viewOnClickProcesss = new View.OnClickListener() {
		public void onClick(View v) {
			LogUtil.e(TAG,"你点击了按钮");
			// Tapping the input closes the emoji and more panels and scrolls to the latest
			// message.
			if (v.getId() == R.id.chat_input) {
				mListView.setSelection(130);
				isScrollTolast = true;
				scrollToLastMessage();
				imageChatHandler.sendEmptyMessage(CLOSE_EMOJI);
				imageChatHandler.sendEmptyMessage(CLOSE_MORE_CHOOSE);
			} else if (v.getId() == R.id.chat_btn_more) {
				mListView.setSelection(130);
				ChatLogUtil.chatCommonLogTrace("im_privatechat_clickplus",mChatUID);
				imageChatHandler.sendEmptyMessage(CLOSE_VOICE);
				imageChatHandler.sendEmptyMessage(CLOSE_INPUT);
				imageChatHandler.sendEmptyMessage(CLOSE_EMOJI);
				imageChatHandler.sendEmptyMessage(OPEN_OR_CLOSE_MORE_CHOOSE);
			} else if (v.getId() == R.id.chat_back_button) {
				back();
			} else if (v.getId() == R.id.chat_list_button) {
				ChatUtil.invokeMessagePage(ChatActivity.this, "");
			} else if (v.getId() == R.id.chat_send_button) {
				// Same origin-message logic as the keyboard send action, then the typed text is
				// sent.
				mListView.setSelection(130);
				String content = mEditText.getText().toString();
				System.out.println("banner---------->"+banner);
				if (jusge_customer) {
					if (!TextUtils.isEmpty(banner)) {
						jusge_customer = false;
						if (banner.equals("1")) {// 附近旅友
							String title = "来自附近旅友发起的会话";
							sendSysMessage(title);
						} else if (banner.equals("2")) {// 旅友结伴
							String title = "来自旅友结伴发起的会话";
							sendSysMessage(title);
						}
					}
				}
				System.out.println("gid------------->"+gid);
				if (jusge_customer) {
					if (!TextUtils.isEmpty(gid)) {
						jusge_customer = false;
						CTChatGroupInfo ctChatGroupInfo = CTChatClientProxy.getInstance("TL01")
								.getGroupInfo(gid);
						if (ctChatGroupInfo != null) {
							
							String groupName = ctChatGroupInfo.getGroupName();
							String title = "来自"+groupName+"发起的会话";
							System.out.println("title--------------->"+title);
							sendSysMessage(title);
						}
					}
				}
				sendTextMessage(content);
			} else if (v.getId() == R.id.chat_jump_set_cache) {
				// Opens the per-user settings screen with this partner's uid and biz type.
				Intent intent = new Intent(ChatActivity.this, UserMessageSetActivity.class);
				intent.putExtra(ChatActivity.SCHEMA_UID, mChatUID);
				intent.putExtra(ChatActivity.SCHEMA_BIZ_TYPE, mBizType);
				startActivity(intent);
			} else if (v.getId() == R.id.chat_shop) {
				CtripH5Manager.goToH5AdvContainerWithWebviewHistoryBack(getApplication(), mHomeUrl, null);
			}else if (v.getId() == R.id.chat_btn_emoji) {
				mListView.setSelection(130);
				imageChatHandler.sendEmptyMessage(CLOSE_VOICE);
				imageChatHandler.sendEmptyMessage(CLOSE_INPUT);
				imageChatHandler.sendEmptyMessage(CLOSE_MORE_CHOOSE);
				imageChatHandler.sendEmptyMessage(OPEN_OR_CLOSE_EMOJI);
			}else if(v.getId() == R.id.chat_voice_input){
				// With the record button showing, this returns to text input. Otherwise it closes
				// keyboard and panels and asks for audio permission; once granted,
				// recordAudioBtnClick switches to recording mode.
				mListView.setSelection(130);
				if (recordButton.getVisibility()==View.VISIBLE) {
					imageChatHandler.sendEmptyMessage(CLOSE_VOICE);
				}
				else {
					imageChatHandler.sendEmptyMessage(CLOSE_INPUT);
					imageChatHandler.sendEmptyMessage(CLOSE_EMOJI);
					imageChatHandler.sendEmptyMessage(CLOSE_MORE_CHOOSE);
					requestAudioPermission();
				}

			}
		}
	};
	
	/**
	 * Handles extra-choice buttons by view id: camera, product recommendation (URL built as for
	 * grid position 2, but stopping when the token request fails or returns null), the location
	 * picker page and shortcut phrases; the chat_picture id does nothing here.
	 */
	public void btnClick(View v){
		if (v.getId() == R.id.chat_camera) {
			ChatLogUtil.chatCommonLogTrace("im_privatechat_clickphoto", mChatUID);
			isSendCameraPicture = true;
			startCamera();
		} else if (v.getId() == R.id.chat_picture) {
		}else if (v.getId() == R.id.chat_product) {
			
			
//			产品推荐接口调用
			
			
			
			 UserTokenSend userTokenSend =UserTokenSend.getInstance(mChatUID);
			 userTokenSend.Send(new BaseSend.CallBackObject() {
				
				@Override
				public void CallbackFunction(boolean isSuccess, Object obj) {
					  if (!isSuccess || obj == null) {
						  return;
					  }
					  userToken = obj.toString();
					  
						System.out.println("advisorRoleId:"+advisorRoleId+"   advisorId:"+advisorId);
						String baseURL = TourConfig.getInstance().GetEnvH5URL();
						if(advisorRoleId==1)
						 {
							
						     String url = baseURL+"tours/csplatform/imrecommend?duid="+userToken+
						        "&advisorId="+advisorId+"&providerid="+providerId+"&brandId="+brandId+
						        "&providerName="+providerName;
						     CtripH5Manager.openUrl(ChatActivity.this,url,null);
						  }
						 else 
							{
								String url = baseURL+"tours/csplatform/destination?&target=imrecommend&duid="+userToken
								+"&advisorId="+advisorId;
								CtripH5Manager.openUrl(ChatActivity.this,url,null);
							}
				}
			});
		}else if (v.getId() == R.id.chat_location) {
			CtripH5Manager.openUrl(this,ChatRestConfig.CHAT_SEND_LOCATION , "位置");
			
		}else if(v.getId() == R.id.chat_short_up){
			Intent intent =new Intent(this,ShortCutMsgActivity.class);
			startActivityForResult(intent, 1000);
		}
	}

	/**
	 * Request code 101. The granted callback opens the camera only when exactly two permissions
	 * come back and they match the two constants, in either order, compared with ==;
	 * onRequestPermissionsResult handles the system dialog's answer for the same code.
	 */
	private void requestCameraPermission() {
		final String[] requestPermissions = {permission.CAMERA, permission.WRITE_EXTERNAL_STORAGE};
		PermissionsDispatcher.checkPermissions(this, 101, new PermissionListener() {
			@Override
			public void onPermissionsGranted(int requestCodePermission, int[] grantResults, String... permissionsGranted) {
				if (permissionsGranted != null && permissionsGranted.length == 2) {
					if ((permissionsGranted[0] == permission.CAMERA && permissionsGranted[1] == permission.WRITE_EXTERNAL_STORAGE)
							|| (permissionsGranted[0] == permission.WRITE_EXTERNAL_STORAGE && permissionsGranted[1] == permission.CAMERA)) {
						doCamera();
					}
				}
			}

			@Override
			public void onPermissionsDenied(int requestCodePermission, int[] grantResults, String... permissionsDenied) {
			}

			@Override
			public void onShowRequestPermissionRationale(int requestCodePermission, boolean isShow, String... permissionsToBeRequested) {
				if (permissionsToBeRequested != null && permissionsToBeRequested.length > 0) {
					PermissionsDispatcher.requestPermissions(ChatActivity.this, requestCodePermission, permissionsToBeRequested);
				}
			}

			@Override
			public void onPermissionsError(int requestCodePermission, int[] grantResults, String errorMessage, String... permissionsRequested) {
			}
		}, requestPermissions);
	}
	
	private void startCamera() {
		try {
			requestCameraPermission();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request code 102; any grant reported through the listener opens the gallery picker.
	 */
	private void requestStoragePermission() {
		final String[] requestPermissions = {permission.WRITE_EXTERNAL_STORAGE};
		PermissionsDispatcher.checkPermissions(this, 102, new PermissionListener() {
			@Override
			public void onPermissionsGranted(int requestCodePermission, int[] grantResults, String... permissionsGranted) {
				doImage();
			}

			@Override
			public void onPermissionsDenied(int requestCodePermission, int[] grantResults, String... permissionsDenied) {
			}

			@Override
			public void onShowRequestPermissionRationale(int requestCodePermission, boolean isShow, String... permissionsToBeRequested) {
				if (permissionsToBeRequested != null && permissionsToBeRequested.length > 0) {
					PermissionsDispatcher.requestPermissions(ChatActivity.this, requestCodePermission, permissionsToBeRequested);
				}
			}

			@Override
			public void onPermissionsError(int requestCodePermission, int[] grantResults, String errorMessage, String... permissionsRequested) {
			}
		}, requestPermissions);
	}
	
	private void startGallery() {
		try {

			requestStoragePermission();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Code 101 opens the camera when both requested permissions were granted, or when only one was
	 * requested and granted; code 102 opens the picker when its single permission was granted.
	 * Other codes only reach the superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (101 == requestCode) {
			if (permissions != null && permissions.length == 2) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					doCamera();
				}
			} else if (permissions != null && permissions.length == 1) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					doCamera();
				}
			}
		}

		if (102 == requestCode) {
			if (permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				doImage();
			}
		}
	}

	/**
	 * Only the first captured image is sent, with scroll-to-last; the more panel closes first.
	 * Build or send errors are logged.
	 */
	private void doCamera() {

		mImagePicker.openCamera(false, new ImagePickerCallback() {
			@Override
			public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> data) {
				imageChatHandler.sendEmptyMessage(CLOSE_MORE_CHOOSE);
				if (data != null && data.get(0) != null) {
					try {
						String imagePath = data.get(0).imagePath;
						final CTChatMessage chatMessage = CTChatMessageBuilder.creatImageMessage(ConversationType.chat,
								mChatUID, imagePath);
						isScrollTolast = true;
						sendMessage(chatMessage, isScrollTolast);
					} catch (Exception e) {
						LogUtil.d("doImage:" + e.getMessage());
					}
				}

			}

			@Override
			public void onPickCancel() {


			}
		});
	}

	/**
	 * Lets the user choose up to 3 images; each chosen image is sent as a separate message by
	 * handlerPictures.
	 */
	private void doImage() {
		mImagePicker.openImagePicker(MAX_IMAGE_UPLOAD_COUNT, DEFAULT_MAX_FILE_SIZE, false, false, "",
				new ImagePickerCallback() {
					@Override
					public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> data) {
						imageChatHandler.sendEmptyMessage(CLOSE_MORE_CHOOSE);
						handlerPictures(data);
					}

					@Override
					public void onPickCancel() {

					}
				});
	}

	/**
	 * Uses each image's original path; entries with an empty path are skipped, and a failure on
	 * one image is logged while the loop goes on with the next.
	 */
	private void handlerPictures(List<ImagePicker.ImageInfo> imageInfoList) {
		if (imageInfoList != null) {
			for (ImagePicker.ImageInfo imageInfo : imageInfoList) {
				try {
					String thumbImagePath = imageInfo.originImagePath;
					if (TextUtils.isEmpty(thumbImagePath)) {
						continue;
					}
					final CTChatMessage chatMessage = CTChatMessageBuilder.creatImageMessage(ConversationType.chat, mChatUID,
							thumbImagePath);
					isScrollTolast = true;
					sendMessage(chatMessage, isScrollTolast);
				} catch (Exception e) {
					LogUtil.d("handlerPictures:" + e.getMessage());
				}
			}
		}
	}

	/**
	 * Releases picker resources and clears the receiver's active-chat id so this conversation is
	 * no longer treated as open.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mImagePicker != null) {
			mImagePicker.cleanUp();
		}
		MessageReceiver.id = "";
	}
	
	/**
	 * Reads a home URL from the user's extend JSON, "" when the key is missing or the JSON cannot
	 * be parsed. A user with biz type 1 and a URL gets a visible shop button that opens the page
	 * titled with the nick and logs a click. Otherwise the button shows only when this chat's
	 * mBizType is 5 and a URL exists.
	 */
	protected void onUserInfoUpdate(final CTChatUserInfo userInfo) {
		// 取商家信息
		String homePageUrl = null;
		String extend = userInfo.getExtend();
		try {
			JSONObject jsonObject = new JSONObject(extend);
			homePageUrl = jsonObject.optString("home", "");
		} catch (Exception e) {
		}
		if (userInfo != null && 1 == userInfo.getBizType()
				&& !TextUtils.isEmpty(homePageUrl)) {
			mShopBtn.setVisibility(View.VISIBLE);
			final String homePageUrlFinal = homePageUrl; 
			mShopBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CtripH5Manager.goToH5Container(ChatActivity.this, homePageUrlFinal, userInfo.getNick(), "",
							false);
					ChatLogUtil.writeLog("o_chat_homepage", null);
				}
			});
		} else {
			if (mBizType == 5 && !TextUtils.isEmpty(homePageUrl)) {
				mShopBtn.setVisibility(View.VISIBLE);
			} else {
				mShopBtn.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Used when isCounselor is not "0" or the load returned null. When both textTitle and jumpUrl
	 * exist, a local card with extend and local id "counselor" is appended to the loaded messages;
	 * it is only displayed here. The list is then rebuilt with scroll-to-last.
	 */
	private void counselorMsgInfo(List<CTChatMessage> data) {
		if (data == null) {
			data = new ArrayList<CTChatMessage>();
		}
		CTChatMessage sendMessage = null;
		try {
			if (!TextUtils.isEmpty(textTitle) && !TextUtils.isEmpty(jumpUrl)) {
				sendMessage = CTChatMessageBuilder.creatCardMessageWithImageUrl(ConversationType.chat, mChatUID, textTitle,
						textDesc, urlAvatar, jumpUrl);
				sendMessage.setExtend("counselor");

				LogUtil.e(TAG,"textTitle=" + textTitle + ",textDesc=" + textDesc + 
						",jumpUrl=" + jumpUrl + ",urlAvatar" +urlAvatar);
				
				// The builder's content is replaced by a fresh card carrying the same title,
				// description, click URL and image URL, set through these setters.
				CTChatCardMessage cardMessage =  new CTChatCardMessage();
				cardMessage.setTitle(textTitle);
				cardMessage.setContent(textDesc);
				cardMessage.setClickUrl(jumpUrl);
				cardMessage.setImageUrl(urlAvatar);
				sendMessage.setContent(cardMessage);

				sendMessage.setLocalId("counselor");

				data.add(sendMessage);
			}
			updateListData(data, true, true);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Menu item 0 puts CopyString on the system clipboard with an empty label; every item then
	 * goes on to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0: {
                ClipboardManager clipboardManager = (ClipboardManager) mContext
                        .getSystemService(Context.CLIPBOARD_SERVICE);

                // 设置Text到ClipData
                ClipData myClip = ClipData.newPlainText("",
                        CopyString);

                // 把ClipData内容放到系统剪贴板里。
                clipboardManager.setPrimaryClip(myClip);
			break;
		}
		default:
			break;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Asks the client to create a thread with empty id and subject, an extend of {"code":""} and
	 * the same deep link for native, H5 and hybrid, carrying bizType 2, the login uid and the
	 * partner as uidbak. The new id reaches mThreadId asynchronously, empty when missing; failures
	 * are only logged.
	 */
	public void createThreadInfo() {
		try {
			JSONObject jsonObjecte = new JSONObject();
			CTChatThreadInfo ctChatThreadInfo = new CTChatThreadInfo();
			jsonObjecte.put("code", "");
			ctChatThreadInfo.setExtend(jsonObjecte.toString());
			String linkUrl = "ctrip://wireless/tour_chat?bizType=2&uid=" + ChatLoginUtil.getLoginUid() + "&uidbak=" + mChatUID;
			ctChatThreadInfo.setNativeLink(linkUrl);
			ctChatThreadInfo.setH5Link(linkUrl);
			ctChatThreadInfo.setHybridLink(linkUrl);
			ctChatThreadInfo.setThreadId("");
			ctChatThreadInfo.setSubject("");
			CTChatClientProxy.getInstance("TL01").createMessageThread(ctChatThreadInfo, new CTChatResultCallBack<CTChatThreadInfo>() {
				@Override
				public void onResult(ErrorCode errorCode, CTChatThreadInfo ctChatThreadInfo, Exception e) {
					if (errorCode == ErrorCode.SUCCESS) {
						try {
							mThreadId = ctChatThreadInfo.getThreadId();
							if (TextUtils.isEmpty(mThreadId)) {
								mThreadId = "";
							}
						} catch (Exception e1) {
							LogUtil.d("Jdoe requestMessageThreadInfo--e1:" + e1.getMessage());
						}
					} else {
						LogUtil.d("Jdoe createMessageThread--e:" + (e != null ? e.getMessage() : String.valueOf(errorCode)));
					}
				}
			});
		} catch (Exception e) {
			LogUtil.d("Jdoe createMessageThread-22-e:" + e.getMessage());
		}
	}
	
	/**
	 * Request code 103; the granted callback switches to recording only when exactly the audio and
	 * storage permissions come back, in either order.
	 */
	private void requestAudioPermission() {
		final String[] requestPermissions = {permission.RECORD_AUDIO, permission.WRITE_EXTERNAL_STORAGE};
		PermissionsDispatcher.checkPermissions(this, 103, new PermissionListener() {
			@Override
			public void onPermissionsGranted(int requestCodePermission, int[] grantResults, String... permissionsGranted) {
				if (permissionsGranted != null && permissionsGranted.length == 2) {
					if ((permissionsGranted[0] == permission.RECORD_AUDIO && permissionsGranted[1] == permission.WRITE_EXTERNAL_STORAGE)
							|| (permissionsGranted[0] == permission.WRITE_EXTERNAL_STORAGE && permissionsGranted[1] == permission.RECORD_AUDIO)) {
						recordAudioBtnClick();
					}
				}
			}

			@Override
			public void onPermissionsDenied(int requestCodePermission, int[] grantResults, String... permissionsDenied) {
			}

			@Override
			public void onShowRequestPermissionRationale(int requestCodePermission, boolean isShow, String... permissionsToBeRequested) {
				if (permissionsToBeRequested != null && permissionsToBeRequested.length > 0) {
					PermissionsDispatcher.requestPermissions(ChatActivity.this, requestCodePermission, permissionsToBeRequested);
				}
			}

			@Override
			public void onPermissionsError(int requestCodePermission, int[] grantResults, String errorMessage, String... permissionsRequested) {
			}
		}, requestPermissions);
	}
	
	
	/**
	 * Toggles between recording mode (record button shown, input hidden, keyboard icon) and text
	 * mode (the reverse, voice icon).
	 */
	private void recordAudioBtnClick(){
		if(recordButton.getVisibility()==View.VISIBLE){
			recordButton.setVisibility(View.GONE);
			mEditText.setVisibility(View.VISIBLE);
			mChatVoiceKeyboard.setImageResource(R.drawable.cttour_chat_chat_voice);
		}
		else {
			recordButton.setVisibility(View.VISIBLE);
			mEditText.setVisibility(View.GONE);
			mChatVoiceKeyboard.setImageResource(R.drawable.cttour_chat_chat_keyboard);
			
		}
	}
	
	/**
	 * resultCode -1 is Activity.RESULT_OK and request 1000 is the shortcut-phrase screen opened
	 * from the grid or btnClick. The chosen phrase replaces the input with the cursor placed at
	 * its end; the user still has to press send.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(resultCode==-1&&requestCode==1000)
		{
			  String shortMessage = data.getExtras().getString("result");
			  if(StringUtil.isNotEmpty(shortMessage))
			  {
				  mEditText.setText(shortMessage);
				
				   CharSequence content =  mEditText.getText(); 
				   if(content instanceof Spannable)
				   { 
					   Spannable spanText =(Spannable)content;
					   Selection.setSelection(spanText, content.length());  
				   }
			  }
			 
		}
		
		
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Removes the deleted row and, when it was the only message under its time separator (view
     * type 0), that separator too: two removals at position - 1 take the separator and then the
     * message. Example: [T, A, T, B] deleting position 1 leaves [T, B]. Deleting the last row also
     * marks the conversation read again.
     */
    @Override
    protected void onDeleteMessageSuccessful(final int position) {
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
              //consider whether is delete time_message or not from previous data
                if(mListAdapter != null) {
                    if(position > 0 && position < mListData.size()-1){
                        if(mListAdapter.getItemViewType(position-1) == 0 &&
                                mListAdapter.getItemViewType(position+1) == 0 ){
                            mListData.remove(position - 1);// delete time_message
                            mListData.remove(position - 1);
                        }else {
                            mListData.remove(position);
                        }
                    } else if (position == mListData.size()-1) { //delele the lastItem
                        if(mListAdapter.getItemViewType(position-1) == 0 ){
                            mListData.remove(position - 1);// delete time_message
                            mListData.remove(position - 1);
                        }else {
                            mListData.remove(position);
                        }
                        CTChatClientProxy.getInstance("TL01").markMessageAsRead(ConversationType.chat, mChatUID ,null);
                    } else {
                        mListData.remove(position);
                    }
                    mListAdapter.setDataSource(mListData);
                }
            }
        });
    }
    
    
    private GridView chat_gridview_msg;
    private List<ChatMsgModel> listChatMsg = new ArrayList<ChatMsgModel>();

    private ChatMsgGridAdapter chatMsgGridAdapter = null;
    
    /**
     * Creates the grid adapter over listChatMsg and adds gallery and camera as positions 0 and 1;
     * must run before bindView, which attaches the click listener to chat_gridview_msg.
     */
    private void addChatMsgGridView(){
    	chat_gridview_msg = (GridView)findViewById(R.id.chat_gridview_msg);
        chatMsgGridAdapter = new ChatMsgGridAdapter(this, listChatMsg);
        chat_gridview_msg.setAdapter(chatMsgGridAdapter);
        

        //设置数据
        ChatMsgModel chatMsgModel1 = new ChatMsgModel(R.drawable.cttour_chat_chat_icon_pic, getResources().getString(R.string.cttour_chat_chat_send_msg_picture));
        ChatMsgModel chatMsgModel2 = new ChatMsgModel(R.drawable.cttour_chat_chat_icon_photograph, getResources().getString(R.string.cttour_chat_chat_send_msg_photo));
        
        
        
        
        listChatMsg.add(chatMsgModel1);
        listChatMsg.add(chatMsgModel2);
    }

    /**
     * Set by the gallery and camera entry points and read only for the success and failure log
     * events in sendMessage.
     */
    public boolean isSendCameraPicture = false;
    
    
    /**
     * Filled by judgeProduct and used to build recommendation URLs; advisorRoleId 1 selects the
     * provider-specific path.
     */
    private String advisorId = "";
    private int advisorRoleId = 0;
    
    private String providerId ="";
    private String brandId = "";
    private String providerName = "";
    
    private String userToken = "";
    
    
    /**
     * With permission, builds a customer detail URL from advisorId, serviceNoteId and privilege;
     * without permission but with a positive customerAdvisorId, an advisor detail URL. Either goes
     * to the adapter via setCustomerPath. customerAdvisorId is read before the branch, so its
     * absence ends in the catch even when permission is granted.
     */
    private void HasCrmViewPermission()
    {
        
    	HasCrmViewPermissionSend hasCrmViewPermissionSend =HasCrmViewPermissionSend.getInstance(mChatUID);
    	hasCrmViewPermissionSend.Send(new BaseSend.CallBackObject() {
			
			@Override
			public void CallbackFunction(boolean isSuccess, Object obj) {
 				if(isSuccess)
				{
	 					try {
							JSONObject jsonObject =new JSONObject(obj.toString());
	 						boolean hasPermission = jsonObject.getBoolean("hasPermission");
	 						int customerAdvisorId = jsonObject.getInt("customerAdvisorId");
		 					if(hasPermission)
							{	
		 						
								int advisorIdHas = jsonObject.getInt("advisorId");
            				    int privilegeHas = jsonObject.getInt("privilege");
								int serviceNoteIdHas = jsonObject.getInt("serviceNoteId");
								
								String customerPath = TourConfig.getInstance().GetEnvH5URL()
										+"tours/csplatform/customerdetail?advisorId="+advisorIdHas+"&serviceNoteId="+serviceNoteIdHas+"&privilege="+privilegeHas;
								System.out.println("customerPath---------->"+customerPath);
								//调用chatadapter的setCustomerPath
									mListAdapter.setCustomerPath(customerPath);
						}
		 				else if(!hasPermission&&customerAdvisorId>0)
		 				{
		 					
		 					int customerAdvisorIdHas = jsonObject.getInt("customerAdvisorId");
							String customerPath = TourConfig.getInstance().GetEnvH5URL()
									+"tours/csplatform/detail?advisorId="+customerAdvisorIdHas;
							System.out.println("customerPath---------->"+customerPath);
							//调用chatadapter的setCustomerPath
								mListAdapter.setCustomerPath(customerPath);
		 					}
					} catch (Exception e) 
	 				   {
						e.printStackTrace();
					   }
						
 					}
				
			  }
		   });
    }


    
    
	/**
	 * Own avatar (sender equals the login uid, ignoring case) opens userPath, anyone else's opens
	 * customerPath. When the cached path is empty, getIMSessionUrls fetches both and navigates in
	 * mode 1 or 2. Messages without a sender are ignored.
	 */
	@Override
	public void onAvatarClick(CTChatMessage message) {
		
		//点击时，需要判断是在从服务器加载客户还顾问
		
		String senderJId = message.getSenderJId();
		
		if(!TextUtils.isEmpty(senderJId))
		{
			if(senderJId.equalsIgnoreCase(ChatLoginUtil.getLoginUid()))
			{
				if(!TextUtils.isEmpty(userPath)){
					CtripH5Manager.openUrl(this,userPath,null);
				}else{
					getIMSessionUrls(1);
				}
				
			}
			else
			{
				 if(!TextUtils.isEmpty(customerPath)){
					 CtripH5Manager.openUrl(this,customerPath,null);
				   }else{
					   getIMSessionUrls(2);
				   }
			}
			
		}
		
	}
	
	/**
	 * Both are set by getIMSessionUrlsDto; empty or null means onAvatarClick must fetch them
	 * first.
	 */
	private String customerPath;// 点击客户头像后跳转的链接（H5）  -- 加载时候准备好的
	private String userPath; //自己的顾问  -- 加载时候准备好的
	
	
	/*
	 * 加载数据，这里加载顾问自己的对顾客的头像点击链接，和顾客对于他的头像点击链接
	 */
	private void getIMSessionUrls(final int gotoInt)
	{
		// gotoInt 0 only caches the URLs, 1 opens the own-avatar URL and 2 the other party's; the
		// cast and assignment run on the UI thread, and a failed request shows a retry toast.
		GetIMSessionUrlsSend getIMSessionUrlsSend = GetIMSessionUrlsSend.getInstance(mChatUID);
		getIMSessionUrlsSend.Send(new BaseSend.CallBackObject() {
			
			@Override
			public void CallbackFunction(boolean isSuccess, final Object obj) {
				
				if(isSuccess)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run() {
							IMSessionUrlsDto imSessionUrlsDto = (IMSessionUrlsDto)obj;
							
							//下面赋值
							getIMSessionUrlsDto(imSessionUrlsDto ,gotoInt);
						}
					});
					
				}else{
					  
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ChatActivity.this, "网络异常，请重试", Toast.LENGTH_SHORT).show();
						}
					});
				}
				
			}
		});
	}
	
	/**
	 * Overwrites both cached paths, even with empty values, before opening the one that matches
	 * gotoInt when it is non-empty.
	 */
	private void getIMSessionUrlsDto(IMSessionUrlsDto imSessionUrlsDto ,int gotoInt)
	{
		customerPath = imSessionUrlsDto.getOppositeAvatarClickUrl();
		if(!TextUtils.isEmpty(customerPath)&&gotoInt == 2){
			CtripH5Manager.openUrl(this,customerPath,null);
		}
		
		userPath = imSessionUrlsDto.getMyAvatarClickUrl();
		if(!TextUtils.isEmpty(userPath)&&gotoInt == 1){
			CtripH5Manager.openUrl(this,userPath,null);
		}
		
	}
	
	
	/**
	 * A long press on an image inside a bubble opens the same operation window as a list long
	 * press, using the position the adapter reports.
	 */
	@Override
	public void onLongItemImageClick(View view, CTChatMessage chatMessage,
			int position) {
		showOperationWindow(view, chatMessage, position, mChatUID);
	}

}
