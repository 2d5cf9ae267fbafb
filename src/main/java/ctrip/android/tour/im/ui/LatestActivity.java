/*
 * Shows the signed-in user's recent chat conversations as a pull-to-refresh list, and opens the
 * one-to-one or group chat page for the row that is tapped. Pages of 20 conversations come from
 * CTChatClientProxy.loadConversations and pass through addConversationData, which merges and sorts
 * them into mConversationData; refreshUI then hands that list to LatestAdapter. Change
 * notifications from ConversationObserver only merge data and set hasMsg, and a one-second Timer
 * redraws at most once per tick. The title follows both connection status and message-sync status,
 * and a small tab dot is updated from an HTTP count request while the tab bar is shown.
 */
package ctrip.android.tour.im.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.android.chat.bus.CTChatClientProxy;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.CTChatMessageBuilder;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.listener.OnConnectionStatusChangedListener;
import ctrip.android.imlib.listener.OnConversationChangedListener;
import ctrip.android.imlib.listener.OnSyncMessagsStatusChangedListener;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.im.adapter.LatestAdapter;
import ctrip.android.tour.im.touradd.ConnectivityUtil;
import ctrip.android.tour.im.ui.pull2refresh.XListView;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatLogUtil;
import ctrip.android.chat.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.ChatRestConfig;
import ctrip.android.tour.im.utils.TimeUtil;
import ctrip.android.tour.im.view.CustomDialog;
import ctrip.base.core.util.ThreadUtils;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.commhttpclient.CtripHTTPCallback;
import ctrip.business.commhttpclient.CtripHTTPClient;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 名称：LatestActivity
 * 描述：最新聊天列表界面
 */
@SuppressLint("ClickableViewAccessibility")
public class LatestActivity extends BaseActivity {

    /**
     * Intent extra key for a boolean; when true the tab bar stays visible and onStart posts
     * TAB_HANDLER to fetch the dot count.
     */
    public static final String TAB_KTY = "tab";
    /**
     * Compared with CTConversationInfo.getType() in forwardTargetPage and with the caller's type
     * strings, to choose the one-to-one chat page.
     */
    public static final String CONVERATION_TYPE_CHAT = "chat";
    /**
     * Type value that forwardTargetPage maps to GroupChatActivity, which is opened for a result so
     * that quitting the group can drop the row.
     */
    public static final String CONVERATION_TYPE_GROUP_CHAT = "groupchat";
    /**
     * Message id handled by mHandler to run getTabInfo; onStop removes any pending copy.
     */
    private static final int TAB_HANDLER = 0x0001;

    /**
     * Backing list shared with the adapter by reference and kept sorted by Collections.sort; its
     * last element supplies the cursor for load-more.
     */
    private List<CTConversationInfo> mConversationData;

    private View mEmptyView;

    private XListView mListView;

    private TextView mTitleView;

    private View tab;

    private LatestAdapter mListAdapter;

    private RefreshListener mRefreshListener;

    /**
     * Polls every second on the UI thread and redraws only when hasMsg is set; cancelled in
     * onDestroy.
     */
    private Timer timer = null;

    private boolean isTabShow = false;

    private RelativeLayout progressBar;

    private Button btn_refresh;

    /**
     * Together with type: when both extras are non-empty, new conversations whose partner id
     * equals this value are not added to the list.
     */
    private String idname;

    private String type;

    private ImageView tabDian;

    private OnSyncMessagsStatusChangedListener mSyncMessagesStatusListener;

    /**
     * Card message attached to the chat intent in createThreadInfo after a thread is created; it
     * is built by getChatMessage or getPersonMessage.
     */
    private CTChatMessage sendMessage;

    private String mThreadId;

    /**
     * Consumed by onResume: when true and the user is logged in, the first page is reloaded with
     * clearing, the list scrolls to the top and the flag is reset.
     */
    public static boolean flag = false;

    /**
     * Used both as the request code for the group page and as the result code onActivityResult
     * checks before removing the quit group's row.
     */
    public static final int ACTIVITY_RESULT_ACTIVE_QUIT_GROUP = 1001;

    @Override
    protected void onConnectionStatusChanged(OnConnectionStatusChangedListener.ConnectionStatus status) {
        setCurrentTitle(status);
    }

    /**
     * Posts through mHandler so the TextView is touched on the main thread; any status other than
     * the three handled leaves the title unchanged.
     */
    private void setCurrentTitle(final OnConnectionStatusChangedListener.ConnectionStatus status) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mTitleView != null) {
                    if (status == OnConnectionStatusChangedListener.ConnectionStatus.CONNECTED) {
                        mTitleView.setText(R.string.cttour_chat_chat_latest);
                    } else if (status == OnConnectionStatusChangedListener.ConnectionStatus.DISCONNECTED) {
                        mTitleView.setText(R.string.cttour_chat_chat_disconnected);
                    } else if (status == OnConnectionStatusChangedListener.ConnectionStatus.CONNECTING) {
                        mTitleView.setText(R.string.cttour_chat_chat_login_running);
                    }
                }
            }
        });
    }

    /**
     * init must run first, because the timer, loads and listeners below all use views and the
     * adapter that it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cttour_chat_chat_activity_latest);
		init();
        timer = new Timer();
        // First tick after 1000 ms, then every 1000 ms; several observer callbacks inside one
        // second collapse into a single refreshUI.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(hasMsg){
                            refreshUI();
                            hasMsg = false;
                        }
                    }
                });
            }
        }, 1000, 1000);

        addConversationObserver();
        // The first page is requested only for a logged-in user; clearing replaces whatever is in
        // the list.
        if (ChatLoginUtil.isLogin()) {
            getConversations(null, 20, true);
        }
        mSyncMessagesStatusListener = new SyncMessages();
        CTChatClient.getInstance(null).setSyncStatusChangedListener(mSyncMessagesStatusListener);
	}

    /**
     * LOADING maps to the "fetching" title and every other sync status maps to the plain title;
     * the update runs at once on the main thread, or is posted there from any other thread.
     */
    public void refreshHeaderTitle(OnSyncMessagsStatusChangedListener.SyncStatus syncStatus) {
        final boolean state = syncStatus == OnSyncMessagsStatusChangedListener.SyncStatus.LOADING? true: false;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setSyncState(state);
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setSyncState(state);
                }
            });
        }
    }

    /**
     * These fixed titles overwrite the connection-status text from setCurrentTitle, so whichever
     * callback runs last decides what the header shows.
     */
    private void setSyncState(boolean isSync) {
        if (isSync) {
            mTitleView.setText("聊天(拉取中...)");
        } else {
            mTitleView.setText("聊天");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requests the dot count each time the activity becomes visible, but only when the tab bar
        // was enabled by the TAB_KTY extra.
        if (isTabShow) {
            mHandler.sendEmptyMessage(TAB_HANDLER);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here lets a screen that sets the static flag force a fresh first page when
        // this list comes back into view.
        if(flag && ChatLoginUtil.isLogin()) {
            flag = false;
            getConversations(null, 20, true);
            mListView.setSelection(0);
        }
        CtripActionLogUtil.logPage("10320655966", null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mHandler.removeMessages(TAB_HANDLER);
    }

    /**
     * 获取tab上小圆点信息
     */
    private void getTabInfo() {
        // Posts ChannelType APP with a common request head, and then reads ResultCode and Count
        // from the JSON reply. For example, {"ResultCode":0,"Count":3} shows the dot if it is
        // hidden, and an empty body hides it if it is visible. A non-zero code or a zero count
        // leaves the dot as it is.
        String url = ChatRestConfig.getTabInfoURL();
        HashMap<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("head", CtripHTTPClient.buildRequestHead(null));
        requestParams.put("ChannelType", "APP");
        ChatCommonFunction.sendAsyncHttpPost(LatestActivity.this, url, requestParams, new CtripHTTPCallback() {

            @Override
            public void onFailure(Request request, IOException e) {
                // A failed request is only logged, so the dot keeps its current state.
                ChatLogUtil.writeLog(GroupChatActivity.class.getName(), "request:" + request.toString());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // The body is read once and decoded as UTF-8 before it is parsed; any parse or
                    // I/O error is swallowed by the catch below.
                    byte[] bTemp = response.body().bytes();
                    String groupInfo = new String(bTemp, "utf-8");
                    if (!TextUtils.isEmpty(groupInfo)) {
                        JSONObject jsonObject = new JSONObject(groupInfo);
                        int code = jsonObject.getInt("ResultCode");
                        if (code == 0) {
                            int count = jsonObject.getInt("Count");
                            // Visibility is read inside the callback, but the change itself is
                            // posted with runOnUiThread.
                            if (count > 0 && tabDian.getVisibility() == View.GONE) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        tabDian.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    } else if (tabDian.getVisibility() == View.VISIBLE) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tabDian.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {}
            }
        });
    }

    /**
     * class Description : Init LatestActivity variables
     */
    private void init() {
        // mConversationListener is assigned here, before onCreate calls addConversationObserver.
        mConversationData = new ArrayList<CTConversationInfo>();
        mRefreshListener = new RefreshListener();
        mConversationListener = new ConversationObserver();
        tab = findViewById(R.id.tab);
        isTabShow = getIntent().getBooleanExtra(TAB_KTY, false);
        // The tab bar is hidden unless the caller passed TAB_KTY as true.
        if (!isTabShow) {
            tab.setVisibility(View.GONE);
        }
        idname = getIntent().getStringExtra("idname");
        type = getIntent().getStringExtra("type");
        tabDian = (ImageView) findViewById(R.id.tab_left_dian);
        findViewById(R.id.tab_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleView = (TextView) findViewById(R.id.chat_latest_title_text);
        mListView = (XListView) findViewById(R.id.chat_latest_listview);
        // The first tap on a row that has an open item in the adapter only closes it. Otherwise
        // the position is shifted by the header count: with one header, position 3 maps to index
        // 2, and a tap on the header itself (position 0) is ignored.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convert, int position, long id) {
                try {
                    if (mListAdapter.isOpen()) {
                        mListAdapter.close();
                    } else {
                        if (position - (mListView.getHeaderViewsCount()) >= 0) {
                            CTConversationInfo info = mConversationData.get(position - (mListView.getHeaderViewsCount()));
                            forwardTargetPage(info);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Any touch on the list closes an open item; returning false lets the list still handle
        // the event, so scrolling and clicks keep working.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mListAdapter.isOpen()) {
                    mListAdapter.close();
                }
                return false;
            }
        });

        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(mRefreshListener);

        mListAdapter = new LatestAdapter(this);
        // The adapter reports its row count through this observer, which switches between the
        // empty view and the list.
        mListAdapter.setObersever(new LatestAdapter.DataObersever() {
            
            @Override
            public void onDataCountChanged(int newCount) {
                onListCountChanged(newCount);
            }
        });
        mListView.setAdapter(mListAdapter);

        findViewById(R.id.chat_back_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LatestActivity.this.finish();
            }
        });
        mEmptyView = findViewById(R.id.chat_no_data_container);
        progressBar = (RelativeLayout) findViewById(R.id.delete_conversation_progressBar);
        // The overlay stays up until a getConversations callback calls dissProgressBar.
        showProgressBar();
        btn_refresh = (Button) findViewById(R.id.btn_refresh);
        // A manual retry from the empty view reloads the first page and clears the old rows.
        btn_refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showProgressBar();
                getConversations(null, 20, true);
            }

        });
        addConnectionStatusChangedListener();
        PageCode = "IM_messagelist";
        PageDescription = "ownerId:"+ ChatLoginUtil.getLoginUid();
        // open the chat page requested by the caller
        String comefrome_type=getIntent().getStringExtra("comefrome_type");
        // The group branch matches the literal "group_chat" rather than
        // CONVERATION_TYPE_GROUP_CHAT, and it passes the gid under the "uid" key.
        if(!TextUtils.isEmpty(comefrome_type)){
            if(comefrome_type.equals(CONVERATION_TYPE_CHAT)){
                Intent intent = new Intent(LatestActivity.this,ChatActivity.class);
                String uid=getIntent().getStringExtra("idname");
                intent.putExtra("uid", uid);
                startActivity(intent);
            }else if(comefrome_type.equals("group_chat")){
                Intent intent = new Intent(LatestActivity.this,GroupChatActivity.class);
                String gid=getIntent().getStringExtra("gid");
                intent.putExtra("uid", gid);
                startActivity(intent);
            }
        }
    }

    /****
     * class Description : show the empty view when there is no data
     */
    private void onListCountChanged(int count) {
        if (count == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * class Description : The refresh show Interface
     */
    private void refreshUI() {
        mListAdapter.setDataSource(mConversationData);
        int count = 0;
        if (mConversationData != null) {
            count = mConversationData.size();
        }
        onListCountChanged(count);
    }

    /**
     * 
     * @param lastActivityTime
     * @param size
     * @param isNeedClear
     */
    private void getConversations(String lastActivityTime, int size, final boolean isNeedClear) {
        CTChatResultCallBack callBack = new CTChatResultCallBack() {

            /**
             * 加载会话列表callback
             */
            @Override
            public void onResult(ErrorCode errorCode, Object t, Exception e) {
                // The untyped result is cast to a conversation list; the list is only used inside
                // the UI-thread runnable.
                final List<CTConversationInfo> list = (List<CTConversationInfo>) t;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dissProgressBar();
                        if (list != null && list.size() > 0) {
                        	if(isNeedClear) {
                                mConversationData.clear();
                        	}
                            addConversationData(list);
                            refreshUI();
                        }
                    }
                });
            }
        };

        CTChatClientProxy.getInstance("TL01").loadConversations(ConversationType.normal, true, size,
                lastActivityTime, callBack);
    }

    /**
     * class Description : Stop the pull down / pull up loading and update the refresh time
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        if (ConnectivityUtil.isNetworkAvailable(this)) {
            mListView.setRefreshTime(TimeUtil.buildRefreshTimeString(System.currentTimeMillis()));
        } else {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * class Description : Merge conversations into the list and sort it
     * 
     * @param infos
     */
    private void addConversationData(List<CTConversationInfo> infos) {
        if (infos != null && infos.size() > 0) {
            synchronized (mConversationData) {
                for (CTConversationInfo info : infos) {
                    if (mConversationData.contains(info)) {
                        int index = mConversationData.indexOf(info);
                        mConversationData.set(index, info);
                    } else {
                        String partnerId = info.getPartnerId();
                        // 传入了type和idname时，不显示idname对应的会话
                        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(idname) && !TextUtils.isEmpty(partnerId)) {
                            if (!idname.equals(partnerId)) {
                                mConversationData.add(info);
                            }
                        } else {
                            mConversationData.add(info);
                        }
                    }
                }
                Collections.sort(mConversationData);
            }
        }
    }

    /**
     * class Description : show ProgressBar
     */
    public void showProgressBar() {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setOnClickListener(null);
            progressBar.setOnTouchListener(null);
        }
    }

    /**
     * class Description : dismiss ProgressBar
     */
    public void dissProgressBar() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode is checked; the first row whose partner id matches "partner_id" without
        // regard to case is removed, and the list is redrawn.
        if (resultCode == ACTIVITY_RESULT_ACTIVE_QUIT_GROUP) {
            String partnerId = data.getStringExtra("partner_id");
            Iterator<CTConversationInfo> iterator = mConversationData.iterator();
            CTConversationInfo info;
            while (iterator.hasNext()) {
                info = iterator.next();
                if (info.getPartnerId().equalsIgnoreCase(partnerId)) {
                    iterator.remove();
                    refreshUI();
                    break;
                }
            }
        }
    }

    /**
     * class Description : Open the chat page of the selected conversation
     */
    private void forwardTargetPage(CTConversationInfo conversationInfo) {
        // Types other than the two constants open nothing. For one-to-one chats, bizType is added
        // only when the proxy returns user info for the partner.
        String partnerId;
        if (CONVERATION_TYPE_CHAT.equals(conversationInfo.getType())) {
            CTChatUserInfo ctUserInfo = CTChatClientProxy.getInstance("TL01").getUserInfo(
                    conversationInfo.getPartnerId());
            Intent intent = new Intent(this, ChatActivity.class);
            partnerId = conversationInfo.getPartnerId();
            intent.putExtra("uid", partnerId);
            if(ctUserInfo != null){
                intent.putExtra("bizType",ctUserInfo.getBizType());
            }
            startActivity(intent);
        } else if (CONVERATION_TYPE_GROUP_CHAT.equals(conversationInfo.getType())) {
            Intent intent = new Intent(this, GroupChatActivity.class);
            partnerId = conversationInfo.getPartnerId();
            intent.putExtra("gid", partnerId);
            startActivityForResult(intent, ACTIVITY_RESULT_ACTIVE_QUIT_GROUP);
        }
    }

    /**
     * Shows a confirmation dialog that cannot be cancelled any other way; its buttons are the only
     * way to close it. On "send" it builds a thread whose native, H5 and hybrid links all equal
     * urlLink, with empty thread id, subject and "code" extend field, and asks the proxy to create
     * the message thread. Success forwards to the chat page carrying sendMessage and the new
     * thread id.
     */
    public void createThreadInfo(final String urlLink, final Intent intent, final String type) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("是否发送该名片");
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        
        builder.setPositiveButton("发送", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                try {
                    showProgressBar();
                    JSONObject ext = new JSONObject();
                    CTChatThreadInfo threadInfo = new CTChatThreadInfo();
                    ext.put("code", "");
                    threadInfo.setExtend(ext.toString());
                    threadInfo.setNativeLink(urlLink);
                    threadInfo.setH5Link(urlLink);
                    threadInfo.setHybridLink(urlLink);
                    threadInfo.setThreadId("");
                    threadInfo.setSubject("");

                    CTChatResultCallBack callBack = new CTChatResultCallBack<CTChatThreadInfo>() {
                        @Override
                        public void onResult(ErrorCode errorCode, CTChatThreadInfo t, Exception e) {
                            // The callback may run off the UI thread, so hiding the overlay is
                            // posted with runOnUiThread while the intent work runs here.
                            if (errorCode == ErrorCode.SUCCESS) {
                                try {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            dissProgressBar();
                                        }
                                    });
                                    mThreadId = t.getThreadId();
                                    sendMessage.setThreadId(mThreadId);
                                    intent.putExtra("chat_message_share", sendMessage);
                                    intent.putExtra("mThreadId", mThreadId);
                                    // The chat page starts only for a non-empty thread id: the
                                    // "chat" type uses startActivity and any other type expects a
                                    // result. This activity finishes in both cases.
                                    if (!TextUtils.isEmpty(mThreadId)) {
                                        if (type.equals(CONVERATION_TYPE_CHAT)) {
                                            startActivity(intent);
                                        } else {
                                            startActivityForResult(intent, ACTIVITY_RESULT_ACTIVE_QUIT_GROUP);
                                        }
                                    }
                                    finish();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    LogUtil.d("DevUser requestMessageThreadInfo--e1:" + e1.getMessage());
                                }
                            } else {
                                // 错误
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        dissProgressBar();
                                        Toast.makeText(LatestActivity.this, "加载失败，请重试...", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });

                                LogUtil.d("DevUser createMessageThread--e:" + e.getMessage());
                            }
                        }
                    };
                    CTChatClientProxy.getInstance("TL01").createMessageThread(threadInfo, callBack);
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dissProgressBar();
                            Toast.makeText(LatestActivity.this, "加载失败，请重试...", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                    LogUtil.d("DevUser createMessageThread-22-e:" + e.getMessage());
                }
            }
        });
        CustomDialog customDialog = builder.create();
        customDialog.setCancelable(false);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
    }

    /**
     * Builds the card message from the textTitle, textDesc, urlAvatar and clickUrl extras, with a
     * missing value becoming "". The "chat" type targets a one-to-one conversation and any other
     * type targets a group. The card content repeats the same four fields.
     */
    private void getChatMessage(String type, String partnerId) {
        try {
            Intent intent = getIntent();
            String textTitle = intent.getStringExtra("textTitle");
            String textDesc = intent.getStringExtra("textDesc");
            String urlAvatar = intent.getStringExtra("urlAvatar");
            String clickUrl = intent.getStringExtra("clickUrl");

            if (TextUtils.isEmpty(textTitle)) {
                textTitle = "";
            }

            if (TextUtils.isEmpty(textDesc)) {
                textDesc = "";
            }

            if (TextUtils.isEmpty(urlAvatar)) {
                urlAvatar = "";
            }
            if (TextUtils.isEmpty(clickUrl)) {
                clickUrl = "";
            }

            if (type.equals(CONVERATION_TYPE_CHAT)) {
                sendMessage = CTChatMessageBuilder.creatCardMessageWithImageUrl(ConversationType.chat, partnerId,
                        textTitle, textDesc, urlAvatar, clickUrl);
            } else {
                sendMessage = CTChatMessageBuilder.creatCardMessageWithImageUrl(ConversationType.group_chat,
                        partnerId, textTitle, textDesc, urlAvatar, clickUrl);
            }
            CTChatCardMessage cardMessage = new CTChatCardMessage();
            cardMessage.setTitle(textTitle);
            cardMessage.setContent(textDesc);
            cardMessage.setImageUrl(urlAvatar);
            cardMessage.setClickUrl(clickUrl);
            sendMessage.setContent(cardMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same build as getChatMessage but from the nickname, location, avatar and infourl extras;
     * clickUrl is passed as read, without the empty default.
     */
    private void getPersonMessage(String type, String partnerId) {
        try {
            Intent intent = getIntent();
            String textTitle = intent.getStringExtra("nickname");
            String textDesc = intent.getStringExtra("location");
            String urlAvatar = intent.getStringExtra("avatar");
            String clickUrl = intent.getStringExtra("infourl");

            if (TextUtils.isEmpty(textTitle)) {
                textTitle = "";
            }
            System.out.println("textDesc---------->" + textDesc);
            if (TextUtils.isEmpty(textDesc)) {
                textDesc = "";
            }

            if (TextUtils.isEmpty(urlAvatar)) {
                urlAvatar = "";
            }

            if (type.equals(CONVERATION_TYPE_CHAT)) {
                sendMessage = CTChatMessageBuilder.creatCardMessageWithImageUrl(ConversationType.chat, partnerId,
                        textTitle, textDesc, urlAvatar, clickUrl);
            } else {
                sendMessage = CTChatMessageBuilder.creatCardMessageWithImageUrl(ConversationType.group_chat,
                        partnerId, textTitle, textDesc, urlAvatar, clickUrl);
            }
            CTChatCardMessage cardMessage = new CTChatCardMessage();
            cardMessage.setTitle(textTitle);
            cardMessage.setImageUrl(urlAvatar);
            cardMessage.setClickUrl(clickUrl);
            cardMessage.setContent(textDesc);
            sendMessage.setContent(cardMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /***
     * class Description : Pull down, pull up the listener
     */
    class RefreshListener implements XListView.IXListViewListener {
 
        @Override
        public void onRefresh() {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    onLoad();
                    getConversations(null, 20, true);
                }
            }, 1000);
            if (!ConnectivityUtil.isNetworkAvailable(LatestActivity.this)) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        onLoad();
                    }
                }, 500);
            }
        }

        @Override
        public void onLoadMore() {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    onLoad();
                    // The cursor is the last element of the sorted list, so load-more is skipped
                    // until at least one conversation is loaded.
                    if (!mConversationData.isEmpty()) {
                        getConversations(
                                mConversationData.get(mConversationData.size() - 1).getLastActivityTime(),
                                20, false);
                    }
                }
            }, 1000);
        }
    }

    /**
     * class Description :Notifies that the conversationInfo has changed
     */
    class ConversationObserver implements OnConversationChangedListener {

        @Override
        public void onChanged(final List<CTConversationInfo> list) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    addConversationData(list);
                    hasMsg = true;
                }
            });
        }
    }

    private long oldTime = 0;
    /**
     * Written by ConversationObserver and cleared by the timer after refreshUI; both run on the UI
     * thread.
     */
    private boolean hasMsg = false;
    /**
     * Built with no Looper argument in a field initializer, so it binds to the thread that creates
     * the activity; it runs title updates and the delayed refresh tasks, and turns TAB_HANDLER
     * into getTabInfo.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TAB_HANDLER:
                    getTabInfo();
                    break;

                default:
                    break;
            }
        };
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops the once-a-second redraw ticks after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Forwards each sync status change to refreshHeaderTitle, which handles the thread switch
     * itself.
     */
    class SyncMessages implements OnSyncMessagsStatusChangedListener {

        @Override
        public void onChanged(OnSyncMessagsStatusChangedListener.SyncStatus syncStatus) {
            refreshHeaderTitle(syncStatus);
        }
    }
}
