/*
 * Shows the user's recent chat conversations so that one message can be forwarded into one of
 * them. On each resume it loads up to 100 conversations through the "TL01" chat client and merges
 * them into a sorted list that the adapter displays. Pull-to-refresh and scroll-to-end fetch again
 * after a one-second delay. Tapping a row builds the outgoing message and asks for confirmation.
 * Confirming puts the message into an extra for the single-chat or group-chat screen, and this
 * screen then finishes.
 */
package ctrip.android.tour.im.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.chat.bus.CTChatClientProxy;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.imlib.CTChatMessageBuilder;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.im.adapter.NewChatShareAdapter;
import ctrip.android.tour.im.ui.recyclerview.ChatRecyclerView;
import ctrip.android.tour.im.ui.recyclerview.ChatRecyclerViewAdapter;
import ctrip.android.tour.im.utils.ChatRecyclerViewDecoration;
import ctrip.android.tour.im.view.CustomDialog;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own listener for the back button, the pull-to-refresh and load-more events
 * of the list, and row clicks from the adapter.
 */
public class NewChatShareActivity extends CtripBaseActivityV2 implements
        View.OnClickListener,
        ChatRecyclerView.OnPullRefreshListener,
        ChatRecyclerView.LoadMoreListener,
        ChatRecyclerViewAdapter.ItemClickListener {

    /**
     * Written only by createThreadInfo, from the thread id that the chat service returns.
     */
    private String mThreadId;
    /**
     * Set by forwardTargetPage before a confirm dialog opens, and read later inside
     * createThreadInfo's callback, so that method needs forwardTargetPage to have run first.
     */
    private CTChatMessage sendMessage;

    /**
     * Compared with CTConversationInfo.getType() to pick the single-chat or group-chat screen, and
     * with the conversationType argument to choose between startActivity and
     * startActivityForResult.
     */
    public static final String CONVERATION_TYPE_CHAT = "chat";
    public static final String CONVERATION_TYPE_GROUP_CHAT = "groupchat";
    /**
     * The parceled "share_message" extra. It may be null when the screen was opened only to share
     * a card.
     */
    private CTChatMessage message;
    /**
     * Partner id whose conversation is left out of the list. It is normalised to "" when absent,
     * which turns the filter off.
     */
    private String idname;
    /**
     * The "type" extra. The value "groupname" makes the outgoing message a card built from intent
     * extras instead of a copy of message.
     */
    private String type;
    private CtripBaseDialogFragmentV2 dialogFragmentV2;

    private View mDialogView;
    private ProgressBar progressBar;

    private NewChatShareAdapter adapter;
    /**
     * Backing list for the adapter. A new list is created on every resume, and all later loads
     * merge into it on the UI thread.
     */
    private List<CTConversationInfo> mConversationData;

    private ChatRecyclerView chatRecyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cttour_chat_new_chat_share_list);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only the first, so the list is rebuilt each time
        // the activity comes back to the foreground.
        initData();
    }

    private void initView() {
        findViewById(R.id.common_titleview_btn_right2).setVisibility(View.GONE);
        ( (TextView)findViewById(R.id.common_titleview_text)).setText(R.string.cttour_chat_chat_latest);
        findViewById(R.id.common_titleview_btn_left).setOnClickListener(this);
        progressBar = findViewById(R.id.delete_conversation_progressBar);
        // Read here and read again in initData, so message follows the current intent on each
        // resume.
        message = getIntent().getParcelableExtra("share_message");
        this.idname = getIntent().getStringExtra("idname");
        this.type = getIntent().getStringExtra("type");

        // Keeps idname non-null so addConversationData can call idname.equals without a null
        // check.
        if (TextUtils.isEmpty(this.idname)) {
            this.idname = "";
        }
        // The adapter starts empty and receives mConversationData through updateDataSource once
        // the first load returns.
        adapter = new NewChatShareAdapter(new ArrayList<CTConversationInfo>(), R.layout.cttour_chat_new_chat_share_item, true, getApplicationContext());
        adapter.setItemClickListener(this);

        chatRecyclerView = findViewById(R.id.crv_chat_share_list);
        chatRecyclerView.setAdapter(adapter);
        // Turns on the load-more callback, which pages older conversations through onLoadMore.
        chatRecyclerView.setLoadingMoreEnabled(true);
        chatRecyclerView.setOnRefreshListener(this);
        chatRecyclerView.setLoadMoreListener(this);

        ChatRecyclerViewDecoration decoration = new ChatRecyclerViewDecoration();
        decoration.setSize(2);
        decoration.setColor(0xFFDDDDDD);
        chatRecyclerView.addItemDecoration(decoration);
    }

    private void initData() {
        message = getIntent().getParcelableExtra("share_message");

        // The list is replaced rather than cleared, so entries from before the pause disappear
        // only when the new load delivers results.
        mConversationData = new ArrayList<>();
        // A null cursor asks for the newest conversations. Clearing is requested because this is a
        // full reload.
        getConversations(null, 100, true);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.common_titleview_btn_left) {
            onBackPressed();
        }
    }

    /**
     * 加载会话列表
     */
    private void getConversations(String lastActivityTimeStr, int count, final boolean isNeedClear) {
        // The call is asynchronous. The callback may run off the UI thread, which is why the list
        // and adapter are only touched inside runOnUiThread.
        CTChatClientProxy.getInstance("TL01").loadConversations(ConversationType.normal, false, count, lastActivityTimeStr, new CTChatResultCallBack() {
            @Override
            public void onResult(ErrorCode errorCode, Object o, Exception e) {
                // The callback does not read errorCode. Only a non-null, non-empty list changes
                // the screen, so an empty or failed load leaves the current rows untouched.
                final List<CTConversationInfo> list = (List<CTConversationInfo>) o;
                if (list != null && list.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A full reload (a null cursor) clears first. Paging appends, relying
                            // on addConversationData to replace entries that are already present.
                            if (isNeedClear) {
                                mConversationData.clear();
                            }
                            addConversationData(list);
                            adapter.updateDataSource(mConversationData);
                        }
                    });
                }
            }
        });

    }

    /**
     * Merges a page into mConversationData. Entries already present are replaced in place, new
     * entries are appended unless they belong to idname, and the whole list is re-sorted by
     * CTConversationInfo's natural ordering.
     */
    private void addConversationData(List<CTConversationInfo> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        synchronized (mConversationData) {
            for (CTConversationInfo conversationInfo : list) {
                // Presence is decided by CTConversationInfo.equals. The found entry is overwritten
                // in place, so its row keeps its slot until the sort.
                if (mConversationData.contains(conversationInfo)) {
                    int index = mConversationData.indexOf(conversationInfo);
                    mConversationData.set(index, conversationInfo);
                } else {
                    String partnerid = conversationInfo.getPartnerId();
                    // If idname is "" or the partner id is missing, the entry is always kept.
                    // Example: with idname "u1", a page holding partners "u1" and "u2" adds only
                    // "u2".
                    if (TextUtils.isEmpty(idname) || TextUtils.isEmpty(partnerid)) {
                        mConversationData.add(conversationInfo);
                        continue;
                    } else if (!idname.equals(partnerid)) {
                        mConversationData.add(conversationInfo);
                    }
                }
            }
            // The sort sets the row order. It also makes the last element the paging cursor used
            // by onLoadMore.
            Collections.sort(mConversationData);
        }
    }

    @Override
    public void onRefresh() {
        // The reload starts one second after the pull gesture.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getConversations(null, 100, true);
                // Stops the refresh indicator right after the request is issued, not when the
                // result arrives.
                chatRecyclerView.stopRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing is requested until at least one conversation is loaded. The
                // lastActivityTime of the last entry after sorting is the paging cursor, and the
                // next 20 are appended without clearing.
                if (!mConversationData.isEmpty()) {
                    getConversations(mConversationData.get(mConversationData.size()-1).getLastActivityTime(),20, false);
                }
                // Completion is signalled even when nothing was requested or the request is still
                // pending.
                chatRecyclerView.loadMoreComplete();
            }
        }, 1000);

    }

    @Override
    public void onItemClick(View view, int postion) {
        // A click needs either a message to copy or a non-empty type for building a card. With
        // neither, a "forward failed" toast is shown and the screen closes.
        if ((TextUtils.isEmpty(type)) && message == null) {
            Toast.makeText(NewChatShareActivity.this,"消息转发失败",Toast.LENGTH_LONG).show();
            finish();
            return;
        } else {
            // The adapter position is one ahead of the list index, so position 1 selects
            // mConversationData[0].
            CTConversationInfo CTConversationInfo = mConversationData.get(postion - 1);
            forwardTargetPage(CTConversationInfo);
        }
    }

    @Override
    public void onItemLongClick(View view, int postion) {

    }

    @Override
    public void onItemSubViewClick(View view, final int postion) {

    }

    //跳转到会话页面
    private void forwardTargetPage(CTConversationInfo CTConversationInfo) {
        //单聊
        if (CONVERATION_TYPE_CHAT.equals(CTConversationInfo.getType())) {
            // User info may be absent locally. In that case the bizType extra is simply omitted.
            CTChatUserInfo userInfo = CTChatClientProxy.getInstance("TL01").getUserInfo(CTConversationInfo.getPartnerId());
            Intent broadCastIntent = new Intent(this, ChatActivity.class);
            broadCastIntent.putExtra("uid", CTConversationInfo.getPartnerId());
            if(userInfo!=null){
                broadCastIntent.putExtra("bizType", userInfo.getBizType());
            }
            // A type of "groupname" builds a card from the intent extras. Any other type converts
            // the shared message, which gives null when message is null.
            if (!TextUtils.isEmpty(type) && type.equals("groupname")) {
                sendMessage = getChatMessage(CONVERATION_TYPE_CHAT,CTConversationInfo.getPartnerId());
            } else {
                sendMessage = messageConvert(message, CTConversationInfo);
            }
            String title = CTConversationInfo.getTitle();
            // The group-chat constant is passed here as well. The confirm step therefore opens
            // ChatActivity through startActivityForResult with request code 1001.
            sendCardGroupMessage(sendMessage, broadCastIntent, CONVERATION_TYPE_GROUP_CHAT, title);

        } else if (CONVERATION_TYPE_GROUP_CHAT.equals(CTConversationInfo.getType())) {
            //群聊
            Intent broadcastIntent = new Intent(this, GroupChatActivity.class);
            String groupId = CTConversationInfo.getPartnerId();
            String groupName = CTConversationInfo.getTitle();
            broadcastIntent.putExtra("gid", groupId);

            // Same message choice as the single-chat branch, but the card is addressed to the
            // group id. A conversation type that is neither "chat" nor "groupchat" leads to no
            // action.
            if (!TextUtils.isEmpty(type) && type.equals("groupname")) {
                sendMessage = getChatMessage(CONVERATION_TYPE_GROUP_CHAT,CTConversationInfo.getPartnerId());
            } else {
                sendMessage = messageConvert(message, CTConversationInfo);
            }
            sendCardGroupMessage(sendMessage, broadcastIntent, CONVERATION_TYPE_GROUP_CHAT, groupName);
        }
    }

    /**
     * Asks for confirmation, then creates a message thread whose native, H5 and hybrid links are
     * all set to replay. On success it attaches the thread id to sendMessage and opens intent. It
     * reads sendMessage, so forwardTargetPage must have set it first.
     */
    public void createThreadInfo(final String replay, final Intent intent, final String conversationType, String conversationName) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("是否转发给:" + conversationName);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                try {
                    // The progress bar covers the thread request and is hidden on every outcome
                    // that reaches the callback or the outer catch.
                    showProgressBar();


                    // The extend payload is a JSON object with an empty "code". The thread id and
                    // subject are left empty for the service to fill in.
                    JSONObject ext = new JSONObject();
                    final CTChatThreadInfo paramsInfo = new CTChatThreadInfo();
                    ext.put("code", "");
                    paramsInfo.setExtend(ext.toString());
                    paramsInfo.setNativeLink(replay);
                    paramsInfo.setH5Link(replay);
                    paramsInfo.setHybridLink(replay);
                    paramsInfo.setThreadId("");
                    paramsInfo.setSubject("");

                    // The result arrives on the callback. Only ErrorCode.SUCCESS continues to
                    // navigation. Any other code hides the progress bar and shows a "load failed,
                    // please retry" toast.
                    CTChatClientProxy.getInstance("TL01").createMessageThread(paramsInfo, new CTChatResultCallBack<CTChatThreadInfo>() {
                        @Override
                        public void onResult(ErrorCode errorCode, CTChatThreadInfo ctChatThreadInfo, Exception e) {
                            if (errorCode == ErrorCode.SUCCESS) {
                                try {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dissProgressBar();
                                        }
                                    });
                                    // The thread id is put both on the message and in the
                                    // "mThreadId" extra before any activity is started.
                                    mThreadId = ctChatThreadInfo.getThreadId();
                                    sendMessage.setThreadId(mThreadId);
                                    intent.putExtra("chat_message_share",sendMessage);
                                    intent.putExtra("mThreadId", mThreadId);
                                    // The chat screen opens only when a thread id came back. The
                                    // screen finishes either way once the result is a success.
                                    if(!TextUtils.isEmpty(mThreadId)) {
                                        if (conversationType.equals(CONVERATION_TYPE_CHAT)) {

                                            startActivity(intent);
                                        } else {
                                            startActivityForResult(intent, 1001);
                                        }
                                    }
                                    finish();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                    LogUtil.d("Muyang requestMessageThreadInfo--e1:" + e1.getMessage());
                                }
                            } else {
                                // UI work is posted to the main thread because the callback thread
                                // is not guaranteed to be the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dissProgressBar();
                                        Toast.makeText(NewChatShareActivity.this, "加载失败，请重试...", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                LogUtil.d("Muyang createMessageThread--e:" + e.getMessage());
                            }

                        }

                    });
                } catch (final Exception e) {
                    // Catches failures that happen while building the request, such as
                    // JSONObject.put, and reports them the same way as a failed callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dissProgressBar();
                            Toast.makeText(NewChatShareActivity.this, "加载失败，请重试...", Toast.LENGTH_SHORT).show();
                        }
                    });
                    LogUtil.d("Muyang createMessageThread-22-e:" + e.getMessage());
                }
            }
        });
        // The dialog cannot be dismissed by back or an outside tap, so the user has to pick one of
        // the two buttons.
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Has no effect when the bar is already visible, so repeated calls do not reset it.
     */
    public void showProgressBar() {
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            // Clears the bar's click and touch listeners each time it is shown.
            progressBar.setOnClickListener(null);
            progressBar.setOnTouchListener(null);
        }
    }

    /**
     * Hides the bar only when it is visible, which makes repeated calls from several callbacks
     * harmless.
     */
    public void dissProgressBar() {
        if (progressBar != null) {
            if (progressBar.getVisibility() != View.VISIBLE) {
                return;
            }
            progressBar.setVisibility(View.GONE);

        }
    }

    /**
     * Rebuilds message for the chosen conversation, mapping "chat" to ConversationType.chat and
     * every other type to group_chat. Text and remind content become text messages, while image,
     * card and location content are rebuilt with their own builders. It returns null only for a
     * null message.
     */
    private CTChatMessage messageConvert(CTChatMessage message, CTConversationInfo CTConversationInfo) {
        CTChatMessage createTextMessage = null;
        // This empty message is what gets returned when the content type matches no branch, or
        // when an exception is thrown before any builder returns.
        if (message != null) {
            createTextMessage = new CTChatMessage();
            try {
                // Remind messages are forwarded as plain text messages carrying their content.
                if (message.getContent() instanceof CTChatTextMessage) {
                    createTextMessage = CTChatMessageBuilder.createTextMessage(CONVERATION_TYPE_CHAT.equals(CTConversationInfo.getType()) ? ConversationType.chat : ConversationType.group_chat, CTConversationInfo.getPartnerId(), ((CTChatTextMessage) message.getContent()).getContent());
                } else if (message.getContent() instanceof CTChatRemindMessage) {
                    createTextMessage = CTChatMessageBuilder.createTextMessage(CONVERATION_TYPE_CHAT.equals(CTConversationInfo.getType()) ? ConversationType.chat : ConversationType.group_chat, CTConversationInfo.getPartnerId(), ((CTChatRemindMessage) message.getContent()).getContent());
                } else if (message.getContent() instanceof CTChatImageMessage) {    //url,base64(path)
                    // A remote URL wins over a local path. If both are empty, no builder runs and
                    // the empty message from above receives the copied image content.
                    if (!TextUtils.isEmpty(((CTChatImageMessage) message.getContent()).getImageUrl())) {
                        createTextMessage = CTChatMessageBuilder.creatImageMessage(CONVERATION_TYPE_CHAT.equals(CTConversationInfo.getType()) ? ConversationType.chat : ConversationType.group_chat, CTConversationInfo.getPartnerId(), (((CTChatImageMessage) message.getContent()).getImageUrl()));
                    } else if (!TextUtils.isEmpty(((CTChatImageMessage) message.getContent()).getImagePath())) {
                        createTextMessage = CTChatMessageBuilder.creatImageMessage(CONVERATION_TYPE_CHAT.equals(CTConversationInfo.getType()) ? ConversationType.chat : ConversationType.group_chat, CTConversationInfo.getPartnerId(), (((CTChatImageMessage) message.getContent()).getImagePath()));
                    }

                    // The builder's content is replaced by a fresh image object carrying both the
                    // path and URL plus the thumbnail size, path and URL of the source.
                    CTChatImageMessage ctChatImageMessage = new CTChatImageMessage();
                    ctChatImageMessage.setImagePath(((CTChatImageMessage) message.getContent()).getImagePath());
                    ctChatImageMessage.setImageUrl(((CTChatImageMessage) message.getContent()).getImageUrl());
                    ctChatImageMessage.setThumbHeight(((CTChatImageMessage) message.getContent()).getThumbHeight());
                    ctChatImageMessage.setThumbWidth(((CTChatImageMessage) message.getContent()).getThumbWidth());
                    ctChatImageMessage.setThumbPath(((CTChatImageMessage) message.getContent()).getThumbPath());
                    ctChatImageMessage.setThumbUrl(((CTChatImageMessage) message.getContent()).getThumbUrl());
                    createTextMessage.setContent(ctChatImageMessage);
                } else if (message.getContent() instanceof CTChatCardMessage) {
                    // Without an image URL, the local-image builder is used with the base64 data.
                    // Both inner branches make the same call.
                    if (TextUtils.isEmpty(((CTChatCardMessage) message.getContent()).getImageUrl())) {
                        if (!TextUtils.isEmpty(((CTChatCardMessage) message.getContent()).getImageBase64())) {
                            createTextMessage = CTChatMessageBuilder.creatCardMessageWithLocalImage(CONVERATION_TYPE_CHAT.equals(CTConversationInfo.getType()) ? ConversationType.chat : ConversationType.group_chat, CTConversationInfo.getPartnerId(), ((CTChatCardMessage) message.getContent()).getTitle(), ((CTChatCardMessage) message.getContent()).getContent(), ((CTChatCardMessage) message.getContent()).getClickUrl(), ((CTChatCardMessage) message.getContent()).getImageBase64());
                        } else {
                            createTextMessage = CTChatMessageBuilder.creatCardMessageWithLocalImage(CONVERATION_TYPE_CHAT.equals(CTConversationInfo.getType()) ? ConversationType.chat : ConversationType.group_chat, CTConversationInfo.getPartnerId(), ((CTChatCardMessage) message.getContent()).getTitle(), ((CTChatCardMessage) message.getContent()).getContent(), ((CTChatCardMessage) message.getContent()).getClickUrl(), ((CTChatCardMessage) message.getContent()).getImageBase64());
                        }
                    } else {
                        // This builder takes imageUrl before clickUrl, which is the reverse of how
                        // the local-image builder orders its click URL and image data.
                        createTextMessage = CTChatMessageBuilder.creatCardMessageWithImageUrl(CONVERATION_TYPE_CHAT.equals(CTConversationInfo.getType()) ? ConversationType.chat : ConversationType.group_chat, CTConversationInfo.getPartnerId(), ((CTChatCardMessage) message.getContent()).getTitle(), ((CTChatCardMessage) message.getContent()).getContent(), ((CTChatCardMessage) message.getContent()).getImageUrl(), ((CTChatCardMessage) message.getContent()).getClickUrl());
                    }
                } else if (message.getContent() instanceof CTChatLocationMessage) {
                    // The builder covers coordinates, address and country. City, POI name and
                    // thumbnail URL are copied onto the new content afterwards, which assumes that
                    // content is a CTChatLocationMessage.
                    createTextMessage = CTChatMessageBuilder.creatLocationMessage(CONVERATION_TYPE_CHAT.equals(CTConversationInfo.getType()) ? ConversationType.chat : ConversationType.group_chat, CTConversationInfo.getPartnerId(), ((CTChatLocationMessage) message.getContent()).getLng(), ((CTChatLocationMessage) message.getContent()).getLat(), ((CTChatLocationMessage) message.getContent()).getAddress(), ((CTChatLocationMessage) message.getContent()).getCountry());
                    ((CTChatLocationMessage) createTextMessage.getContent()).setCity(((CTChatLocationMessage) message.getContent()).getCity());
                    ((CTChatLocationMessage) createTextMessage.getContent()).setPoiname(((CTChatLocationMessage) message.getContent()).getPoiname());
                    ((CTChatLocationMessage) createTextMessage.getContent()).setThumburl(((CTChatLocationMessage) message.getContent()).getThumburl());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // May return a partly built message if a copy step threw after a builder succeeded.
        return createTextMessage;
    }
    /**
     * Builds a card addressed to mchuid from the "textTitle", "textDesc", "urlAvatar" and
     * "clickUrl" extras. These become the card's title, content, image URL and click URL. It
     * returns null if anything throws.
     */
    private CTChatMessage getChatMessage(final String conversationType, String mchuid) {
        CTChatMessage createTextMessage = null;
        try {
            Intent intent = getIntent();
            String extend = intent.getStringExtra("textTitle");
            String  subject= intent.getStringExtra("textDesc");
            String imageUrl = intent.getStringExtra("urlAvatar");
            String clickUrl = intent.getStringExtra("clickUrl");
            // Missing extras become "" so the builder and setters never receive null.
            if (TextUtils.isEmpty(extend)) {
                extend = "";
            }

            if (TextUtils.isEmpty(subject)) {
                subject = "";
            }
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = "";
            }
            if (TextUtils.isEmpty(clickUrl)) {
                clickUrl = "";
            }
            // Only the exact "chat" value addresses a single chat. Any other value produces a
            // group-chat card.
            if(conversationType.equals(CONVERATION_TYPE_CHAT)) {
                createTextMessage = CTChatMessageBuilder.creatCardMessageWithImageUrl(ConversationType.chat
                        , mchuid
                        , extend
                        , subject
                        , imageUrl
                        , clickUrl);
            }
            else{
                createTextMessage = CTChatMessageBuilder.creatCardMessageWithImageUrl(ConversationType.group_chat
                        , mchuid
                        , extend
                        , subject
                        , imageUrl
                        , clickUrl);
            }
            // Replaces the builder's content with a card holding the same four values.
            CTChatCardMessage msg = new CTChatCardMessage();
            msg.setTitle(extend);
            msg.setContent(subject);
            msg.setImageUrl(imageUrl);
            msg.setClickUrl(clickUrl);

            createTextMessage.setContent(msg);
        } catch (Exception e) {
            e.printStackTrace();
            // Failure is reported as null. A null message still reaches the chat screen as the
            // share extra.
            createTextMessage = null;
        }

        return createTextMessage;
    }

    /**
     * Shows a non-cancelable dialog asking whether to forward to conversationName. Cancel only
     * closes the dialog. Send attaches ctChatMessage as "chat_message_share" and opens intent.
     */
    private void sendCardGroupMessage(final CTChatMessage ctChatMessage, final Intent intent, final String conversationType, String conversationName) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("是否转发给:" + conversationName);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                // The message travels to the chat screen as this extra. The send itself is left to
                // the screen that opens.
                intent.putExtra("chat_message_share",ctChatMessage);
                // Only the "chat" constant uses a plain startActivity. Every other value uses
                // startActivityForResult with request code 1001.
                if(conversationType.equals(CONVERATION_TYPE_CHAT)) {
                    startActivity(intent);
                }
                else{
                    startActivityForResult(intent, 1001);
                }
                // This screen closes right after launching, so any result for request 1001 is not
                // handled here.
                finish();
            }
        });

        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
