/*
 * Runs the group chat screen: it reads a group id from the launching intent, loads the group's
 * stored messages through the chat client proxy, and shows them in a pull-to-refresh list where a
 * time row is inserted whenever two messages are more than a minute apart. Text, @-mention, image,
 * audio, location and shared messages all go through sendMessage, which adds the message locally
 * and rebuilds the list through sendResultWork and updateGroupListData, then rebuilds again when
 * the send callback reports a status. Incoming messages arrive through MessageObserver and are
 * appended without clearing the list. Mention state lives in listName, mapUID and uidList: it is
 * filled when a member is picked, read by remindTextMessage just before a send, and then cleared.
 * The order of setup matters, because init sets mGroupID before bindView builds the adapter, and
 * onResume and onStop set and clear MessageReceiver.id while the screen is in front.
 */
package ctrip.android.tour.im.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;
import com.ctrip.ubt.mobile.util.StringUtil;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.chat.bus.CTChatClientProxy;
import ctrip.android.imlib.CTChatMessageBuilder;
import ctrip.android.imlib.callback.CTChatAudioFinishRecorderCallBack;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CTChatSendMessageCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.chatenum.SysMessageType;
import ctrip.android.imlib.listener.OnConnectionStatusChangedListener;
import ctrip.android.imlib.listener.OnReceiveMessageListener;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatGroupMember;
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
import ctrip.android.tour.im.callback.CTChatLongClickImage;
import ctrip.android.tour.im.receiver.MessageReceiver;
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
import ctrip.android.tour.sender.im.VtmImHomeGetGroupDetailInfoSend;
import ctrip.base.core.util.CheckDoubleClick;
import ctrip.base.core.util.permission.PermissionListener;
import ctrip.base.core.util.permission.PermissionsDispatcher;
import ctrip.base.logical.picupload.ImagePicker;
import ctrip.base.logical.picupload.ImagePickerCallback;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群聊页面
 */
public class GroupChatActivity extends BaseChatActivity implements CTChatLongClickImage{
    static final String TAG = "imdev" + ChatActivity.class.getName();
    /**IMActivity跳入时传递的参数*/
    public static final String CHAT_FROM_LATEST = "chat_from_latest";//从最近会话页面进入聊天
    /**
     * String extra. back() treats the value offline_push, in any letter case, the same way as
     * CHAT_FROM_LATEST and returns to LatestActivity.
     */
    public static final String CHAT_FROM_OFFLINE_PUSH = "chat_from_offline_push";//从push进入群聊页面
    public static final String CHAT_GID = "gid";
    public static final String NICKNAME = "nickname";
    public static final String SCHEMA_G_BIZ_TYPE = "bizType";
    public static final String GROUP_CHAT_TYPE = "GROUP_CHAT_TYPE";
    public static final String REMIND_OLDTEXT = "remind_oldtext";//@提示
    public static final String SELECT_TEXT_BODY = "SELECT_TEXT_BODY";//选择@提示人后，返回说用到的参数
    public static final String SELECT_REMIND_ID = "SELECT_REMIND_ID";
    public static final String SELECT_TEXT_CONTENT = "SELECT_TEXT_CONTENT";
    public static final String COMEFROM = "comefrom";

    /**
     * Request code shared by the mention chooser and the shortcut-phrase screen. onActivityResult
     * tells the two apart by result code: SELECT_REMIND_RES carries a chosen member, and RESULT_OK
     * carries a phrase to put in the input box.
     */
    public static final int SELECT_REMIND_REQ = 1000;
    public static final int SELECT_REMIND_RES = 1001;
    /**
     * Request code for the detail screen. Its result is not matched by request code;
     * onActivityResult finishes this screen whenever any result arrives with code 1002.
     */
    public static final int GROUP_DETAIL_ACTIVITY = 1002;

    /**
     * 行程单拉群
     */
    private int bTravelGroup = 0;
    /**
     * 主题拉群
     */
    private int bThemeGroup = 0;

    /*******************************群聊viewUI控制变量***********************************************/
    private View mBackButtonView;//返回
    private TextView mGroupTitleText;//标题
    private ImageView imageGroupShielding;//免打扰
    private ImageView mGroupInRecommand;//群详情页面进入群主线路推荐
    private ImageView mChatClose;//关闭群公告
    private TextView mChatTitle;
    private RelativeLayout mChatNotice;
    private ImageButton mGroupChatCamera;//照相机
    private ImageButton mGroupChatPicture;//相册所
    private ImageButton mGroupChatLocation;//位置
    private ImageButton mGroupButtonMore;//更多按钮
    private ImageView mGroupDetailPage;//详情按钮
    private ImageView mGroupTool;//工具
    private ImageView mGroupTitle;
    private AudioRecordButton recordButton;
    /**
     * 点击加号后显示的拍照、相册、位置layout
     */
    private RelativeLayout mGroupMoreChoose;
    private ImageView mChatVoiceKeyboard;//语音键盘切换

    private ResizeLayout onKeybordLayout;
    private ImageButton chat_short_up;//常用语

    private ImageButton chat_group_callservice;//联系客服
    private LinearLayout linear_chat_group_callservice;

    /**
     * Set to true in getGroupInfo and in the recommend click when the group's _director extend
     * field equals the logged-in uid, ignoring case. init hides the recommend icon when it is
     * true, although setViewForGTypeAndBuType also hides that icon for every group.
     */
    private boolean isLeader = false;
    /**
     * Created in init and cleaned up in onDestroy. doCamera and doImage call it directly, so those
     * methods may only run after init.
     */
    private ImagePicker mImagePicker = null;
    /**
     * 群聊String 类型的GID
     */
    private String mGroupID;
    private String mGroupName;
    private Button mSendButton;
    /**
     * Only the value "1" turns on the action logging in init, in the service click and in the send
     * callbacks. Null or any other value logs nothing.
     */
    private String comefrom;
    /**
     * Set to true in onCreate and cleared on the first window focus change or on onStop. This lets
     * onWindowFocusChanged act only once per creation.
     */
    private boolean firstInvite;

    /**
     * 群聊TYPE 区分 旅游群、自己组的群和终极团 常量 GROUP_CHAT_TYPE
     */
    private int mGType;

    /**
     * 发送消息集合
     */
    private List<CTChatMessage> mGroupListData = new ArrayList<>();

    /**
     * The list has a header row, so the long-click listener maps an adapter position p to
     * mGroupListData index p - 1.
     */
    private XListView mGroupListView;
    /**
     * Receives mGroupListData through setDataSource after every rebuild. The adapter therefore
     * sees the time rows as well as the real messages.
     */
    private ChatAdapter mGroupListAdapter;

    /**
     * Becomes true in getGroupInfo when ChatCommonFunction reports that the bulletin for this
     * group was closed before.
     */
    private boolean unChatNoticeTAG = false;
    public static boolean remindTAG = false;
    public static String remindUID = "";

    private List<String> listName = new ArrayList<>();
    private HashMap<String, Object> mapUID = new HashMap<>();
    private List<String> uidList = new ArrayList<>();
    /**
     * Written just before a send and passed to sendMessage. sendResultWork also reads it, so it
     * decides whether a rebuild scrolls to the end of the list.
     */
    private boolean isScrollTolast = false;

    /**
     * 群聊和group_chat id 相同
     */
    private CTConversationInfo conversationInfo = null;

    /**
     * Fetched in init and fetched again in onStart and onResume only while it is still null.
     * getGroupInfo reads the group type, the bulletin and the extend JSON from it.
     */
    private CTChatGroupInfo groupInfo;
    /**
     * The bulletin body and the bulletin title. The notice dialog shows them, and the notice-close
     * branch saves them as title&bulletin.
     */
    private String bulletin;
    private String noticeTitle;
    private String director;

    private ChatPopView chatPopView;
    /**
     * Set to true by the camera button and to false by the gallery button. The send callback reads
     * it to choose between the photo and the picture log codes for an image result.
     */
    private boolean isSendCameraPicture = false;
    /**
     * Received time of the last message that got a time row in the current rebuild. It starts at
     * -1, so the first message with a non-zero time always gets a row.
     */
    long lastDate = -1L;

    /**
     * The initial true never takes effect, because init overwrites this field with the
     * CHAT_FROM_LATEST extra, which defaults to false.
     */
    private boolean pageFromLatest = true;
    private boolean jusge_fisrt = false;
    private String pageFromOffLinePush = null;

    /**
     * Message codes for imageGroupChatHandler. CLOSE_INPUT and CLOSE_MORE_CHOOSE equal the literal
     * cases 3 and 4 in handleMessage, so sending either constant reaches those branches.
     */
    public static final int CLOSE_INPUT = 3;
    public static final int CLOSE_MORE_CHOOSE = 4;
    public static final int OPEN_EMOJI = 6;
    public static final int CLOSE_EMOJI = 7;
    public static final int OPEN_OR_CLOSE_EMOJI = 8;
    public static final int OPEN_OR_CLOSE_MORE_CHOOSE = 9;
    public static final int OPEN_VOICE = 17;
    public static final int CLOSE_VOICE = 16;
    public static final String CALL_CENTER_PAGE = "http://m.travel.example/webapp/customerservice/ServiceSelect";

    /**
     * Attached to the list in bindView. Its onRefresh loads older history when the user pulls
     * down.
     */
    private RefreshListener mRefreshListener = new RefreshListener();
    /**
     * IM线路圈子ID
     */
    private String mThreadId = "";

    /**
     * Bound to the looper of the thread that creates the activity, so code on other threads can
     * change views through it: the adapter, the one-second delay thread and the image callbacks.
     * Case 0 loads an avatar and uses the user icon as the stub, empty-uri and failure image. When
     * the url is empty, it sets that icon directly.
     */
    private Handler imageGroupChatHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String url = msg.getData().getString("url");
                    ImageView imageView = (ImageView) msg.obj;
                    if (TextUtils.isEmpty(url)) {
                        Drawable drawable = getResources().getDrawable(R.drawable.chat_icon_user);
                        imageView.setImageDrawable(drawable);
                    } else {
                        // The options use RGB_565 with memory and disk caching. The result of the
                        // chained build() is discarded, and displayImage receives a fresh build()
                        // of the same builder.
                        DisplayImageOptions.Builder optsBuilder = new DisplayImageOptions.Builder();
                        optsBuilder.showStubImage(R.drawable.chat_icon_user)
                                .showImageForEmptyUri(R.drawable.chat_icon_user)
                                .showImageOnFail(R.drawable.chat_icon_user)
                                .cacheInMemory(true).cacheOnDisc(true)
                                .bitmapConfig(Bitmap.Config.RGB_565)
                                .build();
                        ImageLoader.getInstance().displayImage(url, imageView, optsBuilder.build());
                    }
                    break;
                case 2:
                    // Case 2 shows a photo center-cropped with the loader's default options, so no
                    // placeholder images are set.
                    String urlPhoto = msg.getData().getString("url");
                    ImageView imageViewPhoto = (ImageView) msg.obj;
                    imageViewPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.getInstance().displayImage(urlPhoto, imageViewPhoto);
                    break;
                case 3:
                    hideKeyboard();
                    break;
                case 4:
                    // Hides the more-choices panel together with its outer container.
                    // requestLayout makes the container get measured again after it becomes GONE.
                    if (mGroupMoreChoose.getVisibility() == View.VISIBLE) {
                        mGroupMoreChoose.setVisibility(View.GONE);
                        findViewById(R.id.ll_chat_send_group_msg_moreChoose).setVisibility(View.GONE);
                        findViewById(R.id.ll_chat_send_group_msg_moreChoose).requestLayout();
                    }
                    break;
                case OPEN_EMOJI:
                    // Acts only when the layout is GONE. A layout left INVISIBLE stays as it is,
                    // and so does a null mEmojiLayout.
                    if ((mEmojiLayout != null) && (mEmojiLayout.getVisibility() == View.GONE)) {
                        mEmojiLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case CLOSE_EMOJI:
                    if ((mEmojiLayout != null)
                            && (mEmojiLayout.getVisibility() == View.VISIBLE)) {
                        mEmojiLayout.setVisibility(View.GONE);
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
                    break;
                case OPEN_OR_CLOSE_MORE_CHOOSE:
                    // Toggles the panel and its outer container together. Only the visibility of
                    // mGroupMoreChoose decides the direction, so the container follows the panel.
                    if (mGroupMoreChoose.getVisibility() == View.VISIBLE) {
                        mGroupMoreChoose.setVisibility(View.GONE);
                        findViewById(R.id.ll_chat_send_group_msg_moreChoose).setVisibility(View.GONE);

                    } else {
                        mGroupMoreChoose.setVisibility(View.VISIBLE);
                        findViewById(R.id.ll_chat_send_group_msg_moreChoose).setVisibility(View.VISIBLE);
                    }
                    break;
                case 12:
                    // Posted one second after a scrolling rebuild by the thread in
                    // updateGroupListData. It repeats the selection once the list has had time to
                    // lay out.
                    mGroupListView.setSelection(130);
                    break;
                case CLOSE_VOICE:
                    // Switches back to text input: it shows the keyboard icon for voice, hides the
                    // record button and shows the edit box again.
                    mChatVoiceKeyboard.setImageResource(R.drawable.cttour_chat_chat_voice);
                    recordButton.setVisibility(View.GONE);
                    mEditText.setVisibility(View.VISIBLE);
                    break;
                case OPEN_VOICE:
                    // Only swaps the icon and hides the soft keyboard. The record button's
                    // visibility is changed by recordAudioBtnClick, not here.
                    mChatVoiceKeyboard.setImageResource(R.drawable.cttour_chat_chat_keyboard);
                    //软键盘不是隐藏状态时将其收起
                    if (getWindow()
                            .getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                        mInputManager.hideSoftInputFromWindow(GroupChatActivity.this
                                .getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Shared by the clickable views bound in bindView, and branches on the view id. Fast double
     * clicks are dropped before any branch runs.
     */
    private View.OnClickListener groupViewOnClickProcesss = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (CheckDoubleClick.isFastDoubleClick()) {
                return;
            }

            if (v.getId() == R.id.chat_groupchat_input) {
                mGroupListView.setSelection(130);
                isScrollTolast = true;
                scrollToLastMessage();
                // Handler messages are queued, so these run after this click returns, in the order
                // they were sent.
                imageGroupChatHandler.sendEmptyMessage(CLOSE_EMOJI);
                imageGroupChatHandler.sendEmptyMessage(CLOSE_MORE_CHOOSE);

            } else if (v.getId() == R.id.chat_group_btn_more) {
                mGroupListView.setSelection(130);
                ChatLogUtil.groupChatCommonLogTrace("im_groupchat_clickplus", getGroupID());
                // Closes voice input, the keyboard and the emoji panel before the toggle, so the
                // plus panel never opens on top of another input.
                imageGroupChatHandler.sendEmptyMessage(CLOSE_VOICE);
                imageGroupChatHandler.sendEmptyMessage(CLOSE_INPUT);
                imageGroupChatHandler.sendEmptyMessage(CLOSE_EMOJI);
                imageGroupChatHandler.sendEmptyMessage(OPEN_OR_CLOSE_MORE_CHOOSE);

            } else if (v.getId() == R.id.chat_group_picture) {
                mGroupListView.setSelection(130);
                // Marks the next image as coming from the gallery. startGallery then asks for
                // storage permission, and only a grant leads to doImage.
                isSendCameraPicture = false;
                startGallery();
            } else if (v.getId() == R.id.chat_group_notice) {
                //点击公告 弹出框
                ChatLogUtil.groupChatCommonLogTrace("im_groupchat_clickannouncement", getGroupID());
                // show() is called before setContentView on the dialog's window, so the custom
                // layout replaces the content of a window that already exists. The findViewById
                // calls below must come after it.
                final AlertDialog myDialog = new AlertDialog.Builder(GroupChatActivity.this).create();
                myDialog.show();
                myDialog.setCanceledOnTouchOutside(true);
                myDialog.getWindow().setContentView(R.layout.cttour_chat_chat_group_bulletin);

                TextView mTextView = (TextView) myDialog.getWindow().findViewById(R.id.chat_group_notice_rl_text);
                mTextView.setMovementMethod(ScrollingMovementMethod
                        .getInstance());//加上此行去的滚动条 ScrollingMovementMethod

                System.out.println(bulletin + "   " + noticeTitle);
                mTextView.setText(bulletin);

                TextView noticeTimeText = (TextView) myDialog.getWindow().findViewById(R.id.chat_notice_time_text);
                noticeTimeText.setText(noticeTitle);
                // Replaces the plain text set just above with a spannable version whose links can
                // be clicked, and switches the view to LinkMovementMethod.
                changeHttpURLView(mTextView, bulletin);
                myDialog.getWindow().findViewById(R.id.chat_group_notice_rl_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myDialog.dismiss();
                    }
                });
            } else if (v.getId() == R.id.chat_group_notice_close) {
                // Saved as title&bulletin. Null fields are turned into empty strings first,
                // because string concatenation would otherwise write the text null.
                ChatCommonFunction.setBulletinIsClosed(GroupChatActivity.this, mGroupID, true);
                if (TextUtils.isEmpty(bulletin))
                    bulletin = "";
                if (TextUtils.isEmpty(noticeTitle))
                    noticeTitle = "";
                ChatCommonFunction.saveBulletin(GroupChatActivity.this,
                        mGroupID, noticeTitle + "&" + bulletin);
                mChatNotice.setVisibility(View.GONE);
            } else if (v.getId() == R.id.chat_group_tool) {
                ChatLogUtil.groupChatCommonLogTrace("im_groupchat_clicktools", getGroupID());
                // DestinationCityId stays 0 until getVtmImHomeGetGroupDetailInfo succeeds, so an
                // early click sends destcityid=0.
                String path = TourConfig.getInstance().GetEnvH5URL() + "tours/vtm/toolkit?" + "gid=" + mGroupID + "&" + "destcityid=" + DestinationCityId;
                CtripH5Manager.goToH5AdvContainerWithWebviewHistoryBack(GroupChatActivity.this, path, null);
            } else if (v.getId() == R.id.chat_in_recommand) {
                Intent intent = new Intent(GroupChatActivity.this, ChatActivity.class);
                // Reads the group info again instead of using the field. When it is null, no
                // screen opens.
                CTChatGroupInfo groupInfo = CTChatClientProxy.getInstance("TL01").getGroupInfo(mGroupID);
                if (groupInfo != null) {
                    try {
                        String extend = groupInfo.getExtend();
                        JSONObject jsonObject = new JSONObject(extend);
                        director = jsonObject.optString("_director", "");
                        if (!TextUtils.isEmpty(director)) {
                            isLeader = director.equalsIgnoreCase(ChatLoginUtil.getLoginUid());
                        }
                    } catch (Exception e) {
                        // Extend text that cannot be parsed still opens the chat, with an empty
                        // uid.
                        director = "";
                    }
                    intent.putExtra("uid", director);
                    intent.putExtra(SCHEMA_G_BIZ_TYPE, 2);
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.chat_group_back_button) {
                back();

            } else if (v.getId() == R.id.chat_list_detail) {
                ChatLogUtil.groupChatCommonLogTrace("im_groupchat_clicksetting", getGroupID());
                // The detail screen's result reaches onActivityResult, where result code 1002
                // finishes this screen.
                Intent intent = new Intent(GroupChatActivity.this, GroupDetailActivity.class);
                intent.putExtra("GIDNAME", mGroupName);
                intent.putExtra("GID", mGroupID);
                startActivityForResult(intent, GROUP_DETAIL_ACTIVITY);

            } else if (v.getId() == R.id.chat_group_camera) {
                mGroupListView.setSelection(130);
                isSendCameraPicture = true;
                startCamera();
            } else if (v.getId() == R.id.chat_groupchat_send_button) {
                mGroupListView.setSelection(130);
                // Sends the current input. sendTextAndRemindMessage ignores text that is blank
                // after trimming.
                String text = mEditText.getText().toString();
                sendTextAndRemindMessage(text);

            } else if (v.getId() == R.id.chat_btn_emoji) {
                mGroupListView.setSelection(130);
                imageGroupChatHandler.sendEmptyMessage(CLOSE_VOICE);
                imageGroupChatHandler.sendEmptyMessage(CLOSE_INPUT);
                imageGroupChatHandler.sendEmptyMessage(CLOSE_MORE_CHOOSE);
                imageGroupChatHandler.sendEmptyMessage(OPEN_OR_CLOSE_EMOJI);
            } else if (v.getId() == R.id.chat_group_location) {
                // Opens the H5 location picker titled 位置. sendLocationMessage below turns a
                // location JSON string into a location message.
                CtripH5Manager.openUrl(GroupChatActivity.this, ChatRestConfig.CHAT_SEND_LOCATION,
                        "位置");
            } else if (v.getId() == R.id.chat_short_up) {
                // Uses SELECT_REMIND_REQ as its request code. A phrase returns with RESULT_OK and
                // replaces the input text in onActivityResult.
                Intent intent = new Intent(GroupChatActivity.this,
                        ShortCutMsgActivity.class);
                startActivityForResult(intent, SELECT_REMIND_REQ);
            } else if (v.getId() == R.id.chat_voice_input) {
                mGroupListView.setSelection(130);
                //正在显示录音按钮时切回键盘输入，否则申请录音权限后切换到录音
                if (recordButton.getVisibility() == View.VISIBLE) {
                    // While the record button is showing, this switches back to the keyboard.
                    // Otherwise it closes the panels and asks for audio permission, and only a
                    // grant shows the record button.
                    imageGroupChatHandler.sendEmptyMessage(CLOSE_VOICE);
                } else {
                    imageGroupChatHandler.sendEmptyMessage(CLOSE_MORE_CHOOSE);
                    imageGroupChatHandler.sendEmptyMessage(CLOSE_EMOJI);
                    requestAudioPermission();
                }
            } else if (v.getId() == R.id.chat_group_callservice) {
                // The click is logged only when comefrom is "1". The service page always opens
                // with the group id as a query parameter.
                if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("ChannelCode", BaseChatActivity.ChannelCode);
                    CtripActionLogUtil.logCode("im_groupchat_clickservice", params);
                }
                String url = "https://m.travel.example/webapp/customerservice/ServiceSelect?groupid=" + getGroupID();
                CtripH5Manager.openUrl(GroupChatActivity.this, url, null);

            }
        }
    };

    /**
     * 发送文本消息，输入内容中包含@提醒时发送提醒消息
     */
    private void sendTextAndRemindMessage(String text) {
        // Text that is null, empty or only spaces sends nothing and keeps the mention state.
        // Otherwise remindTextMessage fills uidList. A non-empty list produces a remind message
        // carrying the uids as a JSON array string, for example ["a","b"]; an empty list produces
        // a plain text message.
        CTChatMessage chatMessage = null;
        if (text != null && !TextUtils.isEmpty(text.trim())) {
            remindTextMessage(text);
            if (uidList != null && uidList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < uidList.size(); i++) {
                    try {
                        jsonArray.put(i, uidList.get(i));
                    } catch (JSONException e) {
                    }
                }
                // The sender nickname falls back in order: the nick in the group member record,
                // then the nick in the user info, then the encrypted login uid.
                String sendNickName = ChatCommonFunction.encryptUID(ChatLoginUtil.getLoginUid());
                CTChatGroupMember groupMember = CTChatClientProxy.getInstance("TL01").getGroupMember(mGroupID, ChatLoginUtil.getLoginUid());
                if (groupMember != null && !TextUtils.isEmpty(groupMember.getNick())) {
                    sendNickName = groupMember.getNick();
                } else {
                    CTChatUserInfo chatUserInfo = CTChatClientProxy.getInstance("TL01").getUserInfo(ChatLoginUtil.getLoginUid());
                    if (chatUserInfo != null && !TextUtils.isEmpty(chatUserInfo.getNick())) {
                        sendNickName = chatUserInfo.getNick();
                    }
                }
                try {
                    // A builder exception leaves chatMessage null. Nothing is sent, but the
                    // mention state below is still cleared and the send button still hidden.
                    chatMessage = CTChatMessageBuilder.creatRemindMessage(ConversationType.group_chat, mGroupID, sendNickName, text, jsonArray.toString());
                } catch (Exception e) {
                    LogUtil.d(e.getMessage());
                }
            } else {
                try {
                    chatMessage = CTChatMessageBuilder.createTextMessage(ConversationType.group_chat, mGroupID, text);
                } catch (Exception e) {
                    LogUtil.d(e.getMessage());
                }
            }
            isScrollTolast = true;
            if (chatMessage != null) {
                sendMessage(chatMessage, isScrollTolast);
            }
            // Clearing here keeps the names and uids of this message from being reused on the next
            // send.
            uidList.clear();
            listName.clear();
            mapUID.clear();
            // When sendMessage ran on the UI thread, its setText(null) has already triggered the
            // text watcher, which showed the more button. This line then leaves the send button
            // INVISIBLE instead of GONE.
            mSendButton.setVisibility(View.INVISIBLE);
        }
    }

    private void back() {
        // Coming from the latest-conversations list or from an offline push, back() opens
        // LatestActivity and then finishes. Any other entry just finishes.
        if (pageFromLatest) {
            Intent intent = new Intent(GroupChatActivity.this,
                    LatestActivity.class);
            startActivity(intent);
            finish();
        } else if (!TextUtils.isEmpty(pageFromOffLinePush) && "offline_push".equalsIgnoreCase(pageFromOffLinePush)) {
            Intent intent = new Intent(GroupChatActivity.this,
                    LatestActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * 获取绑定界面控件
     */
    private void bindView() {
        // Must run after mGroupID is set, because the adapter created near the end of this method
        // captures it. Besides finding views, it registers the text, touch, long-click, keyboard
        // and recorder listeners.
        mGroupTitle = (ImageView) findViewById(R.id.chat_group_tool);
        mGroupTool = (ImageView) findViewById(R.id.chat_group_tool);
        mGroupDetailPage = (ImageView) findViewById(R.id.chat_list_detail);
        mChatNotice = (RelativeLayout) findViewById(R.id.chat_group_notice);
        mChatTitle = (TextView) findViewById(R.id.chat_notice_text);
        mGroupInRecommand = (ImageView) findViewById(R.id.chat_in_recommand);
        mGroupChatCamera = (ImageButton) findViewById(R.id.chat_group_camera);
        mGroupChatPicture = (ImageButton) findViewById(R.id.chat_group_picture);
        mGroupButtonMore = (ImageButton) findViewById(R.id.chat_group_btn_more);
        onKeybordLayout = (ResizeLayout) findViewById(R.id.container);
        mGroupMoreChoose = (RelativeLayout) findViewById(R.id.chat_send_group_msg_moreChoose);

        mGroupChatPicture.setOnClickListener(groupViewOnClickProcesss);

        mGroupTitleText = (TextView) findViewById(R.id.group_chat_title_text);
        imageGroupShielding = (ImageView) findViewById(R.id.group_chat_title_image_ring);
        mBackButtonView = findViewById(R.id.chat_group_back_button);
        mEditText = (ChatEditText) findViewById(R.id.chat_groupchat_input);
        mSendButton = (Button) findViewById(R.id.chat_groupchat_send_button);
        mChatClose = (ImageView) findViewById(R.id.chat_group_notice_close);
        mGroupChatLocation = (ImageButton) findViewById(R.id.chat_group_location);
        chat_short_up = (ImageButton) findViewById(R.id.chat_short_up);

        chat_group_callservice = (ImageButton) findViewById(R.id.chat_group_callservice);

        linear_chat_group_callservice = (LinearLayout) findViewById(R.id.linear_chat_group_callservice);

        // A click on the input box reaches the chat_groupchat_input branch, which scrolls to the
        // end and closes the emoji and more panels.
        mEditText.setOnClickListener(groupViewOnClickProcesss);

        mChatNotice.setOnClickListener(groupViewOnClickProcesss);
        mChatClose.setOnClickListener(groupViewOnClickProcesss);
        mGroupTool.setOnClickListener(groupViewOnClickProcesss);

        mGroupInRecommand.setOnClickListener(groupViewOnClickProcesss);

        chat_group_callservice.setOnClickListener(groupViewOnClickProcesss);
        mBackButtonView.setOnClickListener(groupViewOnClickProcesss);
        mGroupChatCamera.setOnClickListener(groupViewOnClickProcesss);
        mGroupButtonMore.setOnClickListener(groupViewOnClickProcesss);
        mGroupDetailPage.setOnClickListener(groupViewOnClickProcesss);
        mGroupChatLocation.setOnClickListener(groupViewOnClickProcesss);
        chat_short_up.setOnClickListener(groupViewOnClickProcesss);

        recordButton = (AudioRecordButton) findViewById(R.id.recordButton);
        mChatVoiceKeyboard = (ImageView) findViewById(R.id.chat_voice_input);
        mChatVoiceKeyboard.setOnClickListener(groupViewOnClickProcesss);
        // progressBar and mEmojiLayout are base-class fields. showProgressBar, dissProgressBar and
        // the emoji handler cases use them.
        progressBar = (RelativeLayout) findViewById(R.id.delete_conversation_progressBar);

        mEmojiLayout = (FrameLayout) findViewById(R.id.fl_emoji);
        mEmojiIcon = (ImageButton) findViewById(R.id.chat_btn_emoji);
        mEmojiIcon.setOnClickListener(groupViewOnClickProcesss);

        // The IME send action takes the same path as the send button. Returning true consumes the
        // action only for IME_ACTION_SEND.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String text = mEditText.getText().toString();
                    sendTextAndRemindMessage(text);
                    return true;
                }
                return false;
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button and the more button swap: empty text shows the more button, and
                // any text shows the send button.
                if (TextUtils.isEmpty(s.toString())) {
                    mSendButton.setVisibility(View.GONE);
                    mGroupButtonMore.setVisibility(View.VISIBLE);
                } else {
                    mSendButton.setVisibility(View.VISIBLE);
                    mGroupButtonMore.setVisibility(View.GONE);
                }
                //判断是不是"@"相应的字符，如果是激活@相应的信息,由于是否用户在其他软件中输入"@"的可能性，加入字符的判断,增加用户体验
                if (count != 0) {
                    // An @ typed just before the cursor opens the chooser unless the character
                    // before it is an ASCII letter or digit. For example, hi@ does not open the
                    // chooser, while 你好@ or an @ at the very start does.
                    if (mEditText.getSelectionStart() > 0) {
                        if (s.toString().substring(mEditText.getSelectionStart() - 1, mEditText.getSelectionStart()).equals("@")) {
                            boolean firstStr = true;
                            if (mEditText.getSelectionStart() - 2 >= 0) {
                                String tempPrefix = s.toString().substring(mEditText.getSelectionStart() - 2, mEditText.getSelectionStart() - 1);
                                if (('a' <= tempPrefix.charAt(0) && tempPrefix.charAt(0) <= 'z') ||
                                        ('A' <= tempPrefix.charAt(0) && tempPrefix.charAt(0) <= 'Z') ||
                                        ('0' <= tempPrefix.charAt(0) && tempPrefix.charAt(0) <= '9')) {
                                    firstStr = false;
                                }
                            }
                            //调用进入@提示
                            if (firstStr) {
                                startChooseActivity();
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int x) {
                // Text watchers are called on the UI thread, so this runnable runs at once and
                // moves the selection before every change.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGroupListView.setSelection(130);
                    }
                });

            }

            @Override
            public void afterTextChanged(Editable s) {
                //删除列表人员
                final String currentText = s.toString();
                // Takes the text after the last @. Inserted mentions end with a space, so @Tom
                // with a space does not match the name Tom. After one backspace the text ends in
                // @Tom, which matches, and the whole mention is removed.
                final String currentName = currentText.substring(currentText.lastIndexOf("@") + 1, currentText.length());
                String currentUID = (String) mapUID.get(currentName);
                if (!TextUtils.isEmpty(currentUID) && CTChatClientProxy.getInstance("TL01").isInGroup(mGroupID, currentUID)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With an @ past index 0, the text is cut back to just before it and
                            // the cursor moves to the end. With the @ at index 0, the box is
                            // cleared. For example, hi @Tom becomes hi with a trailing space.
                            if (currentText.lastIndexOf("@") > 0) {
                                mEditText.setText(currentText.substring(0, currentText.lastIndexOf("@")));
                                mEditText.setSelection(currentText.substring(0, currentText.lastIndexOf("@")).length());
                            } else {
                                mEditText.setText("");
                            }

                        }
                    });
                }

                // Only warns once the text reaches 300 characters; it does not block further
                // input.
                if (s.toString().length() >= 300) {
                    Toast.makeText(getApplicationContext(), R.string.cttour_chat_input_text_to_long, Toast.LENGTH_LONG).show();
                }
            }
        });

        mSendButton.setOnClickListener(groupViewOnClickProcesss);

        mGroupListView = (XListView) findViewById(R.id.chat_groupchat_listview);
        // Pull-to-load at the bottom is off and pull-to-refresh at the top is on, so only
        // RefreshListener.onRefresh is ever triggered.
        mGroupListView.setPullLoadEnable(false);
        mGroupListView.setPullRefreshEnable(true);
        mGroupListView.setXListViewListener(mRefreshListener);
        mGroupListView.setRefreshTime(TimeUtil
                .buildRefreshTimeString(System.currentTimeMillis()));

        // Touching the list hides the keyboard and the more panel. Returning false lets the list
        // still scroll.
        mGroupListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                if (mGroupMoreChoose.getVisibility() == View.VISIBLE) {
                    mGroupMoreChoose.setVisibility(View.GONE);
                }
                return false;
            }
        });

        mGroupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header. Other positions map to index position - 1, so
                // mGroupListData must line up with the adapter's rows.
                if ((position - 1) >= 0) {
                    //去掉header的高度position = position - 1,
                    CTChatMessage message = mGroupListData.get(position - 1);
                    // Only the view and content pairs listed here open the operation window, for
                    // example a TextView on a text message or a FrameLayout on an audio message.
                    // Any other long press returns false.
                    if ((message != null) && ((((view instanceof TextView) && message.getContent() instanceof CTChatTextMessage) ||
                            ((view instanceof TextView) && message.getContent() instanceof CTChatRemindMessage)) || (view instanceof ImageView) && message.getContent() instanceof CTChatImageMessage
                            || (view instanceof RelativeLayout) && message.getContent() instanceof CTChatCardMessage
                            || (view instanceof ImageView) && message.getContent() instanceof CTChatLocationMessage
                            || (view instanceof TextView) && message.getContent() instanceof CTChatCustomMessage
                            || (view instanceof FrameLayout) && message.getContent() instanceof CTChatAudioMessage)) {
                        showOperationWindow(view, message, position - 1, mGroupID);
                        return true;
                    }
                }
                return false;
            }
        });

        // When the soft keyboard appears, the list scrolls to its last row so the newest message
        // stays visible above it.
        onKeybordLayout.setOnSoftKeyboardListener(new ResizeLayout.OnSoftKeyboardListener() {
            @Override
            public void onShow(int visibleBottom) {
                isScrollTolast = true;
                scrollToLastMessage();
            }

            @Override
            public void onHide(int visibleBottom) {

            }
        });

        // The adapter receives the handler for avatar and photo loading, and this activity as
        // CTChatLongClickImage, which routes image long presses to onLongItemImageClick.
        mGroupListAdapter = new ChatAdapter(GroupChatActivity.this, imageGroupChatHandler, mGroupID, this);
        mGroupListAdapter.setErrorClickListener(new ChatAdapter.ErrorClickListener() {
            @Override
            public void onErrorClick(final int position, final CTChatMessage ctChatMessage) {
                if (mGroupListData != null && mGroupListData.contains(ctChatMessage)) {
                    mGroupListData.get(position).setSendStatus(MessageSendStatus.SENDING);
                    isScrollTolast = false;
                    sendMessage(ctChatMessage, isScrollTolast);
                    mGroupListAdapter.setDataSource(mGroupListData);
                }
            }
        });
        mGroupListAdapter.setTextChangeClickListener(new ChatAdapter.TextChangeClickListener() {
            @Override
            public void onLongItemClickAvatar(final String uid) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final String currentText = mEditText.getText().toString();
                        setEditTextContent(uid, currentText);
                    }
                });
            }
        });
        mGroupListAdapter.setDataSource(mGroupListData);
        mGroupListView.setAdapter(mGroupListAdapter);
        //监听IMSDK ConnectionStatusListener
        addConnectionStatusChangedListener();

        recordButton.setAudioFinishRecorderListener(new CTChatAudioFinishRecorderCallBack() {
            @Override
            public void onFinished(float seconds, String filePath) {
                try {
                    // The duration is rounded to whole seconds, so 2.6 becomes 3 and 2.4 becomes
                    // 2. A builder exception drops the recording with nothing sent.
                    CTChatMessage recorderMessage = CTChatMessageBuilder.creatAudioMessage(ConversationType.group_chat, mGroupID, "语音", filePath, Math.round(seconds), "", "");
                    sendMessage(recorderMessage, true);
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * 公用发送数据后的处理，更新本地发送的数据
     */
    private void sendResultWork(CTChatMessage message, boolean updateState) {
        // A message already in the list, compared by equals, is not added again. The send
        // callback's second call therefore only triggers a rebuild when its message equals the one
        // added before.
        if (mGroupListData != null && !mGroupListData.contains(message)) {
            mGroupListData.add(message);
        }
        if (updateState) {
            // A rebuild of the whole list. This also happens for image, audio and location
            // messages.
            updateGroupListData(mGroupListData, isScrollTolast, true);
        }
    }

    /**
     * 更新数据
     *
     * @param ctChatMessages
     */
    private void updateGroupListData(final List<CTChatMessage> ctChatMessages, final boolean scrollToLast, boolean isClear) {
        // The field is replaced before the loop. When sendResultWork passes mGroupListData itself,
        // the loop reads the old list while it fills the new one, and the old time rows are
        // skipped and made again.
        if (isClear) {
            mGroupListData = new ArrayList<>();
            lastDate = -1L;
        }
        if (ctChatMessages != null && ctChatMessages.size() > 0) {
            for (CTChatMessage message : ctChatMessages) {
                // Nulls, messages without content and duplicates by equals are skipped. Existing
                // time rows are dropped so that each rebuild places them fresh.
                if (message != null && message.getContent() != null && !mGroupListData.contains(message)) {
                    if ((message.getContent() instanceof CTChatSysMessage) && ((CTChatSysMessage) message.getContent()).getType() == SysMessageType.SYS_TIME_DEFAULT) {
                        continue;
                    }
                    // With times 100000, 130000 and 200000 and lastDate at -1: the first message
                    // gets a row because 100001 > 60000, the second does not because the gap is
                    // 30000, and the third does because the gap is 100000.
                    long curDate = Math.abs(message.getReceivedTime() - lastDate);
                    if (curDate > 60000L) {
                        long currentDate = message.getReceivedTime();
                        // A message with received time 0 never gets a time row and does not move
                        // lastDate.
                        if (currentDate != 0) {
                            lastDate = currentDate;
                            CTChatMessage timeMessage = CTChatMessage.obtain(mGroupID, ConversationType.group_chat,
                                    CTChatSysMessage.obtain(TimeUtil.buildShortTimeString(GroupChatActivity.this, lastDate), SysMessageType.SYS_TIME_DEFAULT));
                            mGroupListData.add(timeMessage);
                        }
                    }
                    mGroupListData.add(message);
                }
            }
        }

        // The adapter update always runs on the UI thread. When scrolling, the selection is set
        // now and once more through handler case 12 one second later.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mGroupListAdapter.setDataSource(mGroupListData);
                if (scrollToLast) {
                    mGroupListView.setSelection(130);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                imageGroupChatHandler.sendEmptyMessage(12);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
        // Marks the group read only while this activity is on top. A rebuild with the screen in
        // the background leaves messages unread.
        if (PackageManagerUtil.isTopActivity(getApplicationContext(), getClass().getName())) {
            CTChatClientProxy.getInstance("TL01").markMessageAsRead(ConversationType.group_chat, mGroupID, null);
        }

    }

    /**
     * some code for set group title
     */
    private void setCurrentTitle(OnConnectionStatusChangedListener.ConnectionStatus connectionStatus) {
        // mGroupName wins over the conversation title here. CONNECTING shows only the
        // login-in-progress text without the name, and DISCONNECTED adds a suffix to the name.
        String groupname;
        if (TextUtils.isEmpty(mGroupName) && conversationInfo != null)
            groupname = conversationInfo.getTitle();
        else
            groupname = mGroupName;
        if (TextUtils.isEmpty(groupname)) {
            groupname = ChatCommonFunction.encryptUID(mGroupID);
        }
        if (connectionStatus == OnConnectionStatusChangedListener.ConnectionStatus.CONNECTED)
            mGroupTitleText.setText(groupname);
        else if (connectionStatus == OnConnectionStatusChangedListener.ConnectionStatus.DISCONNECTED)
            mGroupTitleText.setText(groupname + getString(R.string.cttour_chat_chat_disconnected2));
        else if (connectionStatus == OnConnectionStatusChangedListener.ConnectionStatus.CONNECTING)
            mGroupTitleText.setText(getString(R.string.cttour_chat_chat_login_running));
        else
            mGroupTitleText.setText(groupname);
    }

    @Override
    protected void onConnectionStatusChanged(OnConnectionStatusChangedListener.ConnectionStatus connectionStatus) {
        setCurrentTitle(connectionStatus);
    }

    /**
     * Estimates how many time rows a rebuild adds to these messages: the first message counts as
     * one, and each gap over a minute from the last counted time adds one. With times 0, 30000 and
     * 100000 the count is 2.
     */
    private int getTimeMessageCount(List<CTChatMessage> ctChatMessages) {
        int timeCount = 0;
        if (ctChatMessages != null && ctChatMessages.size() > 0) {
            timeCount = 1;
            long lastDate = ctChatMessages.get(0).getReceivedTime();
            for (CTChatMessage message : ctChatMessages) {
                if (message != null && message.getContent() != null) {
                    if ((message.getContent() instanceof CTChatSysMessage) && ((CTChatSysMessage) message.getContent()).getType() == SysMessageType.SYS_TIME_DEFAULT) {
                        continue;
                    }
                    long curDate = Math.abs(message.getReceivedTime() - lastDate);
                    if (curDate > 60000L) {
                        lastDate = message.getReceivedTime();
                        timeCount = timeCount + 1;
                    }
                }
            }
        }
        return timeCount;
    }

    private void onLoad() {
        mGroupListView.stopRefresh();
    }

    /**
     * 刷新UI 获取最新消息
     */
    private void refreshGroupUI(CTChatMessage ctChatMessage) {
        // Loads only when the list is empty, so a later onResume with messages already shown does
        // nothing. It fetches 20 messages and rebuilds with scrolling.
        synchronized (mGroupListData) {
            if (mGroupListData == null || mGroupListData.size() == 0) {
                mGroupListData = new ArrayList<>();
                //查询本地数据库群聊消息
                CTChatClientProxy.getInstance("TL01").getMessages(ConversationType.group_chat, mGroupID,
                        20, null, new CTChatResultCallBack<List<CTChatMessage>>() {
                            @Override
                            public void onResult(ErrorCode errorCode, List<CTChatMessage> ctChatMessages, Exception e) {
                                dissProgressBar();
                                if (errorCode == ErrorCode.SUCCESS) {

                                    if (ctChatMessages != null) {
                                        // A null result on success shows one local system message
                                        // welcoming the user, which is never sent.
                                        updateGroupListData(ctChatMessages, true, true);
                                    } else {
                                        List<CTChatMessage> ctChatMessages1 = new ArrayList<>();
                                        CTChatMessage message = CTChatMessage.obtain(mGroupID, ConversationType.group_chat,
                                                CTChatSysMessage.obtain("欢迎入群，跟大家打个招呼吧", SysMessageType.SYS_DEFAULT));
                                        ctChatMessages1.add(message);
                                        updateGroupListData(ctChatMessages1, true, true);
                                    }
                                } else {
                                    if (e != null) {
                                        LogUtil.d("queryLocalMessageList failed:", e.getMessage());
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * 设置是否需要免打扰
     */
    private void setShieldingStatus() {
        // Order of sources: the conversation's block flag, then the member's msgBlock, where
        // non-zero means blocked. With neither record, the do-not-disturb icon is shown.
        if (conversationInfo != null) {
            imageGroupShielding.setVisibility((conversationInfo.getIsBlock()) ? View.VISIBLE : View.GONE);
        } else {
            CTChatGroupMember ctChatGroupMember = CTChatClientProxy.getInstance("TL01").getGroupMember(mGroupID, ChatLoginUtil.getLoginUid());
            if (null != ctChatGroupMember) {
                imageGroupShielding.setVisibility(ctChatGroupMember.getMsgBlock() != 0 ? View.VISIBLE : View.GONE);
            } else {
                imageGroupShielding.setVisibility(View.VISIBLE);
            }
        }

    }

    private void showPopUpToolWindow() {
        // Shows the pop-up anchored to the tool icon only while the noticeTips flag reads true and
        // the activity is not finishing.
        if (!isFinishing() && ChatRestConfig.parseNoticeTag(GroupChatActivity.this, "noticeTips")) {
            GroupChatPopUpWindow groupChatPopUpWindow = new GroupChatPopUpWindow(this);
            groupChatPopUpWindow.showPopUpWindow(mGroupTool);
        }

    }

    /**
     * Runs on the UI thread and waits 300 ms so the list has laid out new rows. It selects the
     * last adapter row only when the count is at least 2.
     */
    protected void scrollToLastMessage() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                int position = 0;
                if (mGroupListView.getAdapter() != null) {
                    position = mGroupListView.getAdapter().getCount() - 1;
                }
                if (position > 0) {
                    final int lastPosition = position;
                    // 滚动到底部
                    mGroupListView.postDelayed(new Runnable() {
                        public void run() {
                            mGroupListView.setSelection(lastPosition);
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * Request code 102 matches the gallery branch in onRequestPermissionsResult. A grant reported
     * here goes straight to doImage.
     */
    private void requestStoragePermission() {
        String[] permissionsArr = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsDispatcher.checkPermissions(this, 102, new PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
                doImage();
            }

            @Override
            public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
            }

            @Override
            public void onShowRequestPermissionRationale(int requestCode, boolean shouldProvide, String... permissions) {
                if (permissions != null && permissions.length > 0) {
                    PermissionsDispatcher.requestPermissions(GroupChatActivity.this, requestCode, permissions);
                }
            }

            @Override
            public void onPermissionsError(int requestCode, int[] grantResults, String errorMsg, String... permissions) {

            }
        }, permissionsArr);
    }

    private void requestCameraPermission() {
        String[] permissionsArr = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsDispatcher.checkPermissions(this, 101, new PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
                // doCamera runs only when exactly the camera and storage permissions come back
                // together, in either order.
                if (permissions != null && permissions.length == 2 && ((permissions[0] == Manifest.permission.CAMERA && permissions[1] == Manifest.permission.WRITE_EXTERNAL_STORAGE) || (permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && permissions[1] == Manifest.permission.CAMERA))) {
                    doCamera();
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
            }

            @Override
            public void onShowRequestPermissionRationale(int requestCode, boolean shouldProvide, String... permissions) {
                if (permissions != null && permissions.length > 0) {
                    PermissionsDispatcher.requestPermissions(GroupChatActivity.this, requestCode, permissions);
                }
            }

            @Override
            public void onPermissionsError(int requestCode, int[] grantResults, String errorMsg, String... permissions) {

            }
        }, permissionsArr);
    }

    /**
     * 调用原生相机
     */
    private void startCamera() {
        // Exceptions while asking for permission are printed and dropped, so the camera simply
        // does not open.
        try {
            requestCameraPermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 调用原生相册
     */
    private void startGallery() {
        try {
            requestStoragePermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            if (permissions != null && permissions.length == 2) {
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    doCamera();
                }

            } else if ((permissions != null) && permissions.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doCamera();
                }
            }
        } else if (requestCode == 102) {
            if ((permissions.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                doImage();
            }
        }
    }

    /**
     * Loads older history on pull-down. It anchors on the first real message in the list and then
     * rebuilds the list with the older messages in front.
     */
    class RefreshListener implements XListView.IXListViewListener {
        @Override
        public void onRefresh() {
            // 下拉刷新
            CTChatMessage ctChatMessage = null;
            // Time rows are skipped, so the anchor is the first non-time message. With an empty
            // list the anchor stays null.
            if (mGroupListData != null && mGroupListData.size() > 0) {
                int listSize = mGroupListData.size();
                for (int i = 0; i < listSize; i++) {
                    CTChatMessage message = mGroupListData.get(i);
                    if (message != null && message.getContent() != null) {
                        if ((message.getContent() instanceof CTChatSysMessage) && ((CTChatSysMessage) message.getContent()).getType() == SysMessageType.SYS_TIME_DEFAULT) {
                            continue;
                        }
                        ctChatMessage = message;
                        break;
                    }
                }
            }
            //更多数据
            CTChatClientProxy.getInstance("TL01").getMessages(ConversationType.group_chat, mGroupID,
                    20, ctChatMessage, new CTChatResultCallBack<List<CTChatMessage>>() {
                        @Override
                        public void onResult(ErrorCode errorCode, final List<CTChatMessage> ctChatMessages, Exception e) {
                            if (errorCode == ErrorCode.SUCCESS) {
                                if (ctChatMessages != null) {
                                    // The new selection is the fetched count plus its estimated
                                    // time rows. With 20 fetched messages and 2 rows, the
                                    // selection is 22, which keeps the previously first message
                                    // near the top.
                                    int timeMessageSize = ctChatMessages.size() + getTimeMessageCount(ctChatMessages);
                                    final List<CTChatMessage> tempList = new ArrayList<>();
                                    tempList.addAll(ctChatMessages);
                                    if (mGroupListData == null) {
                                        mGroupListData = new ArrayList<>();
                                    }
                                    // Builds the merged list from the fetched messages followed by
                                    // the current non-time messages. The rebuild then inserts
                                    // fresh time rows.
                                    synchronized (mGroupListData) {
                                        for (CTChatMessage message : mGroupListData) {
                                            if ((message.getContent() instanceof CTChatSysMessage) && ((CTChatSysMessage) message.getContent()).getType() == SysMessageType.SYS_TIME_DEFAULT) {
                                                continue;
                                            }
                                            tempList.add(message);
                                        }
                                    }
                                    final int tempTimeMsgSize = timeMessageSize;
                                    // mHandler is a base-class handler. The post moves the rebuild
                                    // and the refresh stop onto its thread.
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            onLoad();
                                            updateGroupListData(tempList, false, true);
                                            mGroupListView.setSelection(tempTimeMsgSize);
                                        }
                                    });
                                } else {
                                    // With no messages or an error, only the refresh indicator
                                    // stops, 50 ms later. The list is left unchanged.
                                    mHandler.postDelayed(new Runnable() {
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
                                    public void run() {
                                        onLoad();
                                    }
                                }, 50);
                            }
                        }
                    });
        }

        /**
         * Empty because pull-to-load is disabled in bindView.
         */
        @Override
        public void onLoadMore() {
        }
    }

    private void onRemindTextChanged(String str) {
        if (mEditText != null) {
            // Inserts at the cursor. A cursor before 0 or at the end of the text appends instead.
            // For example, with the cursor at 2 in ab|cd, the mention goes between b and d.
            int start_selection = mEditText.getSelectionStart();
            Editable editable = mEditText.getEditableText();

            if (start_selection < 0 || start_selection >= editable.length()) {
                editable.append(str);
            } else {
                editable.insert(start_selection, str);
            }
        }
    }

    //调用在sendMessage之前
    private void remindTextMessage(String content) {
        // For each name, only its first occurrence counts. It needs an @ right before it, a space
        // right after it, and a uid still in the group. For example, in @Tom hi the name Tom is at
        // index 1, the @ is at index 0 and index 4 is a space, so the uid is added. A name listed
        // twice adds its uid twice.
        for (int i = 0; i < listName.size(); i++) {
            String name = listName.get(i);
            if (!TextUtils.isEmpty(name) && content.contains(name)) {
                int tempIndex = content.indexOf(name);

                if (tempIndex - 1 >= 0 && content.substring(tempIndex - 1, tempIndex).equals("@")
                        && name.length() + tempIndex < content.length()) {
                    String nextStr = content.substring(name.length() + tempIndex, name.length() + tempIndex + 1);
                    if (!TextUtils.isEmpty(nextStr) && nextStr.equals(" ")) {
                        String uidText = (String) mapUID.get(name);
                        if (CTChatClientProxy.getInstance("TL01").isInGroup(mGroupID, uidText))
                            uidList.add(uidText);
                    }
                }
            }
        }
    }

    /**
     * 设置提醒人 点击提醒列表名称，触发本地提醒回掉
     *
     * @param uid         被选中人ID
     * @param currentText 当前输入框内容
     */
    private void setEditTextContent(String uid, String currentText) {
        // The name comes from the group nickname lookup. A mention whose exact @name text with its
        // space is already in the box is not added again.
        String textBody = ChatCommonFunction.getNickNameUserGroup(this, uid, mGroupID);
        String tempcontent = "@" + textBody + " ";
        if (!currentText.contains(tempcontent)) {
            mapUID.put(textBody, uid);
            listName.add(textBody);
            onRemindTextChanged(tempcontent);
        }
    }

    /**
     * 进入@提示选择页面
     */
    private void startChooseActivity() {
        // Passes the group id under the key groupname, along with the current text, the group
        // type, bTravelGroup and comefrom. The pick comes back as SELECT_REMIND_RES.
        Intent intent = new Intent(GroupChatActivity.this, GroupChooseActivity.class);
        intent.putExtra("groupname", mGroupID);
        intent.putExtra(REMIND_OLDTEXT, mEditText.getText().toString());
        intent.putExtra(GROUP_CHAT_TYPE, mGType);
        intent.putExtra("bTravelGroup", bTravelGroup);
        intent.putExtra(COMEFROM, comefrom);
        startActivityForResult(intent, SELECT_REMIND_REQ);
    }

    /**
     * 根据GroupID获取群聊头像，群聊名称等数据
     */
    private void getGroupInfo() {
        if (groupInfo != null) {
            // A group type that cannot be parsed becomes 1000. This replaces the value init took
            // from the intent.
            mGType = StringUtil.toInt(groupInfo.getGroupType(), 1000);
            bulletin = groupInfo.getBulletin();
            noticeTitle = groupInfo.getBulletinTitle();
            noticeTitle = TextUtils.isEmpty(noticeTitle) ? "" : noticeTitle;
            mChatTitle.setText("公告：" + noticeTitle);
            try {
                System.out.println("noticeTitle--------->" + noticeTitle);
                // The notice bar shows only when both the title and the body are non-empty.
                if (!TextUtils.isEmpty(noticeTitle) && noticeTitle.length() > 0 && !TextUtils.isEmpty(bulletin) &&
                        bulletin.length() > 0) {
                    mChatNotice.setVisibility(View.VISIBLE);
                    mChatTitle.setVisibility(View.VISIBLE);
                } else {
                    mChatNotice.setVisibility(View.GONE);
                }

                // _gdesttype and _gthemetype default to 1 when missing. Extend text that cannot be
                // parsed resets both to 1 and the director to empty, but leaves the bulletin
                // fields set above.
                String extend = groupInfo.getExtend();
                JSONObject jsonObject = new JSONObject(extend);
                bTravelGroup = jsonObject.optInt("_gdesttype", 1);
                bThemeGroup = jsonObject.optInt("_gthemetype",1);
                director = jsonObject.optString("_director", "");
                if (!TextUtils.isEmpty(director)) {
                    isLeader = director.equalsIgnoreCase(ChatLoginUtil.getLoginUid());
                }
            } catch (Exception e) {
                bTravelGroup = 1;
                bThemeGroup = 1;
                director = "";
            }
            if (TextUtils.isEmpty(mGroupName)) {
                mGroupName = groupInfo.getGroupName();
            }
            ChatCommonFunction.getBulletin(GroupChatActivity.this, mGroupID);
            if (ChatCommonFunction.getBulletinIsClosed(this, mGroupID))
                unChatNoticeTAG = true;
        }

        //查询本地数据库拥有的群聊信息
        conversationInfo = CTChatClientProxy.getInstance("TL01").getConversation(ConversationType.group_chat, mGroupID, null);
        String groupname;
        if (conversationInfo != null) {
            groupname = conversationInfo.getTitle();
        } else {
            groupname = mGroupName;
        }
        if (TextUtils.isEmpty(groupname)) {
            groupname = ChatCommonFunction.encryptUID(mGroupID);
        }
        mGroupTitleText.setText(groupname);
        setViewForGTypeAndBuType();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the mention chooser and the shortcut screen use SELECT_REMIND_REQ. A mention
        // records the name and uid, inserts the text at the cursor and focuses the box.
        switch (requestCode) {
            case SELECT_REMIND_REQ:
                if (resultCode == SELECT_REMIND_RES) {
                    String textBody = data.getStringExtra(SELECT_TEXT_BODY);
                    String remindId = data.getStringExtra(SELECT_REMIND_ID);
                    String textContent = data.getStringExtra(SELECT_TEXT_CONTENT);
                    mapUID.put(textBody, remindId);
                    listName.add(textBody);
                    onRemindTextChanged(textContent);
                    mEditText.setFocusable(true);
                    mEditText.setFocusableInTouchMode(true);
                    mEditText.requestFocus();
                    // Timer tasks run on a background thread. The keyboard is requested one second
                    // later, after the chooser has closed.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            mInputManager.showSoftInput(mEditText, 0);
                        }
                    }, 1000);

                } else if (resultCode == RESULT_OK) {
                    // A phrase replaces the whole input, and the cursor moves to its end.
                    String result = data.getExtras().getString("result");
                    if (ctrip.foundation.util.StringUtil.isNotEmpty(result)) {
                        mEditText.setText(result);
                        CharSequence text = mEditText.getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                        }
                    }
                }
                break;

            default:
                break;
        }
        // Checked after the switch for every request. Result code 1002 returns 1001 to the caller
        // with the group id as partner_id and closes this screen.
        if (resultCode == 1002) {
            Intent intent = new Intent();
            intent.putExtra("partner_id", mGroupID);
            setResult(1001, intent);
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void doCamera() {
        // Message 4 closes the more panel before the photo is sent. Only the first image is used,
        // and a null first entry sends nothing.
        mImagePicker.openCamera(false, new ImagePickerCallback() {
            @Override
            public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> picInfoList) {
                imageGroupChatHandler.sendEmptyMessage(4);
                if (picInfoList == null || picInfoList.get(0) == null)
                    return;
                try {
                    //构建图片消息
                    String localPath = picInfoList.get(0).imagePath;
                    CTChatMessage chatMessage = CTChatMessageBuilder.creatImageMessage(ConversationType.group_chat, mGroupID, localPath);
                    isScrollTolast = true;
                    sendMessage(chatMessage, isScrollTolast);
                } catch (Exception e) {
                    LogUtil.d("doImage:" + e.getMessage());
                }
            }

            @Override
            public void onPickCancel() {

            }
        });
    }

    private void doImage() {
        // Message 4 closes the more panel, and handlerPictures sends each picked image.
        mImagePicker.openImagePicker(3, 200 * 1024, false, false, "", new ImagePickerCallback() {
            @Override
            public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> picInfoList) {
                imageGroupChatHandler.sendEmptyMessage(4);
                handlerPictures(picInfoList);
            }

            @Override
            public void onPickCancel() {

            }
        });
    }

    /**
     * 发送图片消息
     */
    private void handlerPictures(List<ImagePicker.ImageInfo> picInfoList) {
        // Sends one image message per picture that has an origin path and skips those without one.
        // A failure on one image does not stop the rest.
        if (picInfoList != null) {
            for (ImagePicker.ImageInfo imageInfo : picInfoList) {
                try {
                    String originalPath = imageInfo.originImagePath;
                    if (TextUtils.isEmpty(originalPath)) {
                        continue;
                    }
                    CTChatMessage chatMessage = CTChatMessageBuilder.creatImageMessage(ConversationType.group_chat, mGroupID, originalPath);
                    isScrollTolast = true;
                    sendMessage(chatMessage, isScrollTolast);
                } catch (Exception e) {
                    LogUtil.d("handlerPictures:" + e.getMessage());
                }
            }
        }
    }

    /**
     * 更具不同的GTYPE 和buType设置UI的显示
     */
    private void setViewForGTypeAndBuType() {
        // Type 1001 hides the service entry only when bTravelGroup is 1, type 1002 always hides
        // it, and any other type makes it INVISIBLE. For example, type 1001 with bTravelGroup 0
        // leaves it as it was.
        if (mGType == 1001) {
            if (bTravelGroup == 1) {
                linear_chat_group_callservice.setVisibility(View.GONE);
            }
        } else if (mGType == 1002) {
            linear_chat_group_callservice.setVisibility(View.GONE);
        } else {
            linear_chat_group_callservice.setVisibility(View.INVISIBLE);
        }
        mGroupInRecommand.setVisibility(View.GONE);
    }

    public String getGroupID() {
        return mGroupID;
    }

    /**
     * Registered through mMessageListener and messageListenerKey, both set in init. Received
     * batches are appended without clearing, and the list scrolls to the end.
     */
    class MessageObserver implements OnReceiveMessageListener {

        @Override
        public void onReceived(final List<CTChatMessage> ctChatMessages) {
            if (ctChatMessages != null && ctChatMessages.size() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mGroupListData) {
                            updateGroupListData(ctChatMessages, true, false);
                        }
                    }
                });

            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Fetches group info only when init found none.
        if (null == groupInfo) {
            groupInfo = CTChatClientProxy.getInstance("TL01").getGroupInfo(mGroupID);
            getGroupInfo();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The do-not-disturb icon is refreshed on every resume, so changes made on the detail
        // screen show up here.
        setShieldingStatus();

        if (ChatLoginUtil.isLogin()) {
            // Holds this group's id while the screen is in front. onStop and onDestroy reset it to
            // an empty string.
            MessageReceiver.id = mGroupID;
            refreshGroupUI(null);
            if (groupInfo == null) {
                groupInfo = CTChatClientProxy.getInstance("TL01").getGroupInfo(mGroupID);
                getGroupInfo();
            }
        }
        if (mNotificationManager != null) {
            // The notification for this group uses mGroupID.hashCode() as its id, so mGroupID must
            // be non-null here.
            mNotificationManager.cancel(mGroupID.hashCode());
        }
        CTChatClientProxy.getInstance("TL01").doMessageReadReceipt(ConversationType.group_chat, ChatLoginUtil.getLoginUid(), mGroupID, null);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once after creation. For type 1001 it sets the noticeTips flag to false, which
        // showPopUpToolWindow reads.
        if (firstInvite) {
            if (mGType == 1001) {
                ChatRestConfig.setNoticeTagSP(GroupChatActivity.this, "noticeTips", false);
            }
            firstInvite = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing firstInvite here keeps a focus change after a restart from resetting the flag.
        firstInvite = false;
        MessageReceiver.id = "";

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // back() may start LatestActivity and finish. super still receives the key afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }


    private void init() {
        Intent intent = getIntent();
        // Group type defaults to 1000 and a 0 becomes 4. getGroupInfo may then override it from
        // the group record.
        pageFromLatest = intent.getBooleanExtra(CHAT_FROM_LATEST, false);
        pageFromOffLinePush = intent.getStringExtra(CHAT_FROM_OFFLINE_PUSH);
        // 获取传进来的数据
        mGroupID = intent.getStringExtra(CHAT_GID);
        System.out.println("mGroupID---------->" + mGroupID);
        mGType = intent.getIntExtra(SCHEMA_G_BIZ_TYPE, 1000);
        if (mGType == 0) {
            mGType = 4;
        }
        mGroupName = intent.getStringExtra(NICKNAME);
        comefrom = intent.getStringExtra(COMEFROM);
        // bindView must run after mGroupID is set, because the adapter captures it, and before
        // getGroupInfo, which writes into the bound views.
        bindView();
        chatPopView = new ChatPopView(this);// 初始化view
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mImagePicker = new ImagePicker(this);
        // Keys and listener that the base class uses for this group's message and conversation
        // events.
        messageListenerKey = mGroupID;
        conversationListenerKey = mGroupID;
        mMessageListener = new MessageObserver();
        groupInfo = CTChatClientProxy.getInstance("TL01").getGroupInfo(mGroupID);
        getGroupInfo();
        if (isLeader) {
            mGroupInRecommand.setVisibility(View.GONE);
        }

        // With comefrom "1", it sets the page code and logs entry with the uid, group, timestamp
        // and channel.
        if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
            PageCode = "wxg_im_grp_chat";
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("UID", ChatLoginUtil.getLoginUid());
            params.put("GroupID", mGroupID);
            params.put("Timestamp", System.currentTimeMillis());
            params.put("ChannelCode", BaseChatActivity.ChannelCode);
            CtripActionLogUtil.logCode("im_groupchat_enter", params);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取环境URL
        ChatRestConfig.changeCTChatConfig(TourConfig.getInstance().GetEnv());
        String env = TourConfig.getInstance().GetEnv();
        LogUtil.e(TAG, "当前环境是" + env);
        setContentView(R.layout.cttour_chat_chat_activity_group);
        firstInvite = true;
        init();

        // A logged-out user sees an empty list until onResume runs with a login.
        if (ChatLoginUtil.isLogin()) {
            showProgressBar();
            refreshGroupUI(null);
        }

        // A message passed in under chat_message_share is sent as soon as the screen opens.
        CTChatMessage shareMessage = getIntent().getParcelableExtra("chat_message_share");
        if (shareMessage != null) {
            sendMessage(shareMessage, true);
        }
        addChatEventObserver();
        if (PackageManagerUtil.isTopActivity(getApplicationContext(), getClass().getName()))
            CTChatClientProxy.getInstance("TL01").markMessageAsRead(ConversationType.group_chat, mGroupID, null);

        // The thread id is requested early, so later sends can usually carry it.
        createThreadInfo();
        getVtmImHomeGetGroupDetailInfo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImagePicker != null)
            mImagePicker.cleanUp();
        MessageReceiver.id = "";
    }

    private void recordAudioBtnClick() {
        // Toggles between the record button and the edit box, and swaps the icon to match.
        if (recordButton.getVisibility() == View.VISIBLE) {
            recordButton.setVisibility(View.GONE);
            mEditText.setVisibility(View.VISIBLE);
            mChatVoiceKeyboard.setImageResource(R.drawable.cttour_chat_chat_voice);
        } else {
            recordButton.setVisibility(View.VISIBLE);
            mEditText.setVisibility(View.GONE);
            mChatVoiceKeyboard.setImageResource(R.drawable.cttour_chat_chat_keyboard);
        }
    }

    private void requestAudioPermission() {
        // Request code 103. recordAudioBtnClick runs only when the audio and storage permissions
        // come back together, in either order.
        String[] permissionsArr = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        PermissionsDispatcher.checkPermissions(this, 103, new PermissionListener() {
            @Override
            public void onPermissionsGranted(int requestCode, int[] grantResults, String... permissions) {
                if (permissions != null && permissions.length == 2 && ((permissions[0] == Manifest.permission.RECORD_AUDIO && permissions[1] == Manifest.permission.WRITE_EXTERNAL_STORAGE) || (permissions[0] == Manifest.permission.WRITE_EXTERNAL_STORAGE && permissions[1] == Manifest.permission.RECORD_AUDIO))) {
                    recordAudioBtnClick();
                }
            }

            @Override
            public void onPermissionsDenied(int requestCode, int[] grantResults, String... permissions) {
            }

            @Override
            public void onShowRequestPermissionRationale(int requestCode, boolean shouldProvide, String... permissions) {
                if (permissions != null && permissions.length > 0) {
                    PermissionsDispatcher.requestPermissions(GroupChatActivity.this, requestCode, permissions);
                }
            }

            @Override
            public void onPermissionsError(int requestCode, int[] grantResults, String errorMsg, String... permissions) {

            }
        }, permissionsArr);
    }

    @Override
    protected void onDeleteMessageSuccessful(final int postion) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGroupListAdapter != null) {
                    if (postion <= 0 || postion >= (mGroupListData.size() - 1)) {
                        if (postion == (mGroupListData.size() - 1)) {
                            if (mGroupListAdapter.getItemViewType(postion - 1) == 0) {
                                mGroupListData.remove(postion - 1);
                                mGroupListData.remove(postion - 1);
                            } else {
                                mGroupListData.remove(postion);
                            }
                            //重新获取最新消息
                            CTChatClientProxy.getInstance("TL01").
                                    markMessageAsRead(ConversationType.group_chat, mGroupID, null);
                        } else {
                            mGroupListData.remove(postion);
                        }
                    } else {
                        if (mGroupListAdapter.getItemViewType(postion - 1) == 0 && mGroupListAdapter.getItemViewType(postion + 1) == 0) {
                            mGroupListData.remove(postion - 1);
                            mGroupListData.remove(postion - 1);
                        } else {
                            mGroupListData.remove(postion);
                        }
                    }
                    mGroupListAdapter.setDataSource(mGroupListData);
                }
            }
        });
    }

    /**
     * 创建IM线路圈子
     */
    private void createThreadInfo() {
        // Registers a message thread whose links open this group chat. The id arrives later in the
        // callback, which stores it in mThreadId.
        try {
            JSONObject ext = new JSONObject();
            CTChatThreadInfo ctChatThreadInfo = new CTChatThreadInfo();
            ext.put("code", "");
            ctChatThreadInfo.setExtend(ext.toString());
            String urlLink = "ctrip://wireless/tour_groupchat?bizType=2&gid=" + mGroupID;
            ctChatThreadInfo.setNativeLink(urlLink);
            ctChatThreadInfo.setH5Link(urlLink);
            ctChatThreadInfo.setHybridLink(urlLink);
            ctChatThreadInfo.setThreadId("");
            ctChatThreadInfo.setSubject("");
            CTChatClientProxy.getInstance("TL01").createMessageThread(ctChatThreadInfo, new CTChatResultCallBack<CTChatThreadInfo>() {
                @Override
                public void onResult(ErrorCode errorCode, CTChatThreadInfo ctChatThreadInfo, Exception e) {
                    if (errorCode == ErrorCode.SUCCESS) {
                        try {
                            // A null or empty id is stored as an empty string. sendMessage checks
                            // for that and asks again.
                            mThreadId = ctChatThreadInfo.getThreadId();
                            if (TextUtils.isEmpty(mThreadId)) {
                                mThreadId = "";
                            }
                        } catch (Exception e1) {
                            LogUtil.d("imdev requestMessageThreadInfo--e1:" + e1.getMessage());
                        }
                    } else {
                        LogUtil.d("imdev createMessageThread--e:" + (e != null ? e.getMessage() : String.valueOf(errorCode)));
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.d("imdev createMessageThread-22-e:" + e.getMessage());
        }
    }

    /**
     * 发送消息
     * @param chatMessage
     */
    private void sendMessage(final CTChatMessage chatMessage, final boolean isScrollTolast) {
        // Sets SENDING, attaches the thread id and biz type, and shows the message at once before
        // the network send.
        LatestActivity.flag = true;
        chatMessage.setSendStatus(MessageSendStatus.SENDING);
        // createThreadInfo answers through a callback, so this message gets whatever mThreadId
        // holds at this moment.
        if (TextUtils.isEmpty(mThreadId)){
            createThreadInfo();
        }
        chatMessage.setThreadId(mThreadId);
        chatMessage.setBizType(mGType + "");
        sendResultWork(chatMessage, true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing the box runs the text watcher, which shows the more button again.
                mEditText.setText(null);
            }
        });
        CTChatClientProxy.getInstance("TL01").sendMessage(chatMessage, new CTChatSendMessageCallBack() {
            @Override
            public void onSent(CTChatMessage ctChatMessage, MessageSendStatus messageSendStatus, String s) {
                // SENT and ERROR both rebuild the list. When comefrom is "1", text and image
                // results are logged, and image codes depend on isSendCameraPicture.
                if (messageSendStatus == MessageSendStatus.SENT) {
                    sendResultWork(ctChatMessage, true);
                    if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
                        CTChatMessageContent content = ctChatMessage.getContent();
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("ChannelCode", BaseChatActivity.ChannelCode);
                        if (content instanceof CTChatTextMessage) {
                            CtripActionLogUtil.logCode("im_groupchat_sendtext_success", params);
                        } else if (content instanceof CTChatImageMessage) {
                            if (isSendCameraPicture) {//拍照
                                CtripActionLogUtil.logCode("im_groupchat_sendphoto_success", params);
                            } else {//发送相册图片
                                CtripActionLogUtil.logCode("im_groupchat_sendpicture_success", params);
                            }
                        } else if (content instanceof CTChatLocationMessage) {
                        } else if (content instanceof CTChatAudioMessage) {
                        } else if (content instanceof CTChatCardMessage) {
                        }
                    }
                } else if (messageSendStatus == MessageSendStatus.ERROR) {
                    sendResultWork(ctChatMessage, true);
                    if (!TextUtils.isEmpty(comefrom) && comefrom.equals("1")) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("ChannelCode", BaseChatActivity.ChannelCode);
                        CTChatMessageContent content = ctChatMessage.getContent();
                        if (content instanceof CTChatTextMessage) {
                            CtripActionLogUtil.logCode("im_groupchat_sendtext_failed", params);
                        } else if (content instanceof CTChatImageMessage) {
                            if (isSendCameraPicture) {
                                CtripActionLogUtil.logCode("im_groupchat_sendphoto_failed", params);
                            } else {
                                CtripActionLogUtil.logCode("im_groupchat_sendpicture_failed", params);
                            }
                        } else if (content instanceof CTChatLocationMessage) {
                        } else if (content instanceof CTChatAudioMessage) {
                        } else if (content instanceof CTChatCardMessage) {
                        }
                    }
                } else {
                    // Any other status still rebuilds, so the row shows the status the callback
                    // reported.
                    sendResultWork(ctChatMessage, true);
                }
                // The callback's own flag, captured at call time, decides the scroll rather than
                // the field.
                if (isScrollTolast) {
                    scrollToLastMessage();
                }
            }
        });
    }

    @Override
    protected void pullMessagesError() {
        super.pullMessagesError();
        if (ChatLoginUtil.isLogin()) {
            //过程中出错处理
            CTChatClientProxy.getInstance(BaseChatActivity.ChannelCode).pullMessages(mGroupID);
        }
    }

    @Override
    protected void sendLocationMessage(String locationInfo) {
        // Expects a JSON object with a location object holding lng, lat, address, country, city,
        // poiname and thumburl. If parsing fails after the message is built, it is still sent
        // without those extras.
        CTChatMessage chatMessage = null;
        if (!TextUtils.isEmpty(locationInfo)) {
            try {
                JSONObject object = new JSONObject(locationInfo);
                JSONObject locateInfo = object.getJSONObject("location");
                double lng = locateInfo.optDouble("lng");
                double lat = locateInfo.optDouble("lat");
                String address = locateInfo.optString("address");
                String country = locateInfo.optString("country");
                String city = locateInfo.optString("city");
                String poiname = locateInfo.optString("poiname");
                //缩略图的url
                String thumburl = locateInfo.optString("thumburl");
                chatMessage = CTChatMessageBuilder.creatLocationMessage(ConversationType.group_chat, mGroupID, lng, lat, address, country);
                CTChatLocationMessage locationMessage = (CTChatLocationMessage) chatMessage.getContent();
                locationMessage.setCity(city);
                locationMessage.setPoiname(poiname);
                locationMessage.setThumburl(thumburl);
            } catch (Exception e) {
                LogUtil.e("sendLocationMessage throw exception = " + e.getMessage());
            }
            isScrollTolast = true;
            if (chatMessage != null) {
                sendMessage(chatMessage, isScrollTolast);
            }
        }
    }

    /**
     * Shows the system message locally before sending, and rebuilds the list on every callback
     * status.
     */
    private void sendSysMessage(String title) {
        CTChatMessage sysMessage = CTChatMessage.obtain(mGroupID, ConversationType.group_chat,
                CTChatSysMessage.obtain(title, SysMessageType.SYS_TIME_DEFAULT));
        sendResultWork(sysMessage, true);
        CTChatClientProxy.getInstance("TL01").sendMessage(sysMessage, new CTChatSendMessageCallBack() {
            @Override
            public void onSent(CTChatMessage ctChatMessage, MessageSendStatus messageSendStatus, String s) {
                if (messageSendStatus == MessageSendStatus.SENT) {
                    sendResultWork(ctChatMessage, true);
                } else {
                    sendResultWork(ctChatMessage, true);
                }
                if (isScrollTolast)
                    scrollToLastMessage();
            }
        });
    }

//------------------------------------获取线路首页聊天数据------start-------------------------------//

    private int DestinationCityId;

    /**
     * Reads DestinationCityId from the first element of the returned array. A positive id makes
     * the tool icon visible and is used in the tool page path.
     */
    private void getVtmImHomeGetGroupDetailInfo() {
        VtmImHomeGetGroupDetailInfoSend vtmImHomeGetGroupDetailInfoSend = VtmImHomeGetGroupDetailInfoSend.getInstance(mGroupID);
        vtmImHomeGetGroupDetailInfoSend.Send(new BaseSend.CallBackObject() {
            @Override
            public void CallbackFunction(boolean isOK, final Object object) {
                if (isOK) {
                    try {
                        JSONArray jsonArray = new JSONArray(object.toString());
                        JSONObject jsonObjectOrder;
                        if (jsonArray.length() > 0) {
                            jsonObjectOrder = (JSONObject) jsonArray.get(0);
                            DestinationCityId = jsonObjectOrder.getInt("DestinationCityId");
                            System.out.println("DestinationCityId----------->" + DestinationCityId);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (DestinationCityId > 0)
                                        mGroupTool.setVisibility(View.VISIBLE);
                                }
                            });

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });
    }

//------------------------------------获取线路首页聊天数据--------end------------------------------//

    @Override
    public void onLongItemImageClick(View view, CTChatMessage message, int position) {
        showOperationWindow(view, message, position, mGroupID);
    }

    /**
     * Opens its link in the H5 container when clicked, and draws the link underlined in the given
     * color.
     */
    private class HttpURLSpan extends ClickableSpan {
        private String jumpURL;
        private int color;

        private HttpURLSpan(String number, int color) {
            jumpURL = number;
            this.color = color;
        }

        @Override
        public void onClick(View v) {

            if (!TextUtils.isEmpty(jumpURL) && jumpURL.startsWith("url:")) {
                jumpURL = jumpURL.substring("url:".length());
            }
            if (!TextUtils.isEmpty(jumpURL) && jumpURL.length() >= "www".length() && jumpURL.substring(0, "www".length()).equalsIgnoreCase("www")) {
                jumpURL = "http://" + jumpURL;
            }
            CtripH5Manager.goToH5AdvContainerWithWebviewHistoryBack(GroupChatActivity.this, jumpURL, null);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(true);
        }
    }

    private void changeHttpURLView(TextView mTextView, String bulletin) {
        String fixURL = "([H|h][T|t][T|t][P|p][S|s]?|[W|w]{3}\\.)[^ |[\u4e00-\u9fa5]|\\n]*";
        SpannableString sp = new SpannableString(bulletin);
        Pattern p = Pattern.compile(fixURL);
        Matcher m = p.matcher(bulletin);
        ClickableSpan span = null;
        int start = 0;
        // The next search starts one character past each match, skipping the delimiter that ended
        // it. The loop stops at the end of the text or when no match is left.
        while (start < bulletin.length() && m.find(start)) {
            String jumpURL = bulletin.substring(m.start(), m.end());
            span = new HttpURLSpan("url:" + jumpURL, Color.parseColor("#099fde"));
            sp.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = m.end() + 1;
        }
        mTextView.setText(sp);
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }


}
