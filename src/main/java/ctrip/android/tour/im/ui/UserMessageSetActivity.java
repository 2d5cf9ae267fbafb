/*
 * Shows the partner of a one-to-one chat and a do-not-disturb switch. The switch starts from the
 * stored block state. The chat client's conversation is checked first, and the local
 * ConversationRecord is used if that is unavailable. When the user flips the switch, mute() sends
 * "chat/mute_private" and updates the local record only on success. On failure it flips the switch
 * back through setSwitch. The updatingSwitch flag separates user flips from these programmatic
 * ones so the listener does not send a request for them.
 */
package ctrip.android.tour.im.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.chat.ChatBusObjectProxy;
import ctrip.android.chat.bus.CTChatClientProxy;
import ctrip.android.chat.utils.ChatLoginUtil;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.tour.R;
import ctrip.android.tour.im.touradd.ConnectivityUtil;
import ctrip.android.tour.im.touradd.ConversationRecord;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatJumpToH5Util;

/**
 * Settings of the 1:1 chat with "uid": the partner (tap opens the profile page) and the
 * do-not-disturb switch, which mutes the conversation on the server and in the local record.
 */
public class UserMessageSetActivity extends Activity {

    private String uid;
    private int bizType;
    private Switch muteSwitch;
    /**
     * This is true only while setSwitch is running. The listener checks it so that programmatic
     * changes do not call mute.
     */
    private boolean updatingSwitch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cttour_chat_user_message_set);
        uid = getIntent().getStringExtra("uid");
        // When the extra is missing, bizType defaults to 4. It is passed to the profile page as
        // the string "4".
        bizType = getIntent().getIntExtra("bizType", 4);
        ((TextView) findViewById(R.id.cttour_chat_title_text)).setText(R.string.cttour_chat_user_set_title);
        findViewById(R.id.cttour_chat_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bindPartner();
        muteSwitch = (Switch) findViewById(R.id.cttour_chat_user_set_mute);
        // Setting the initial state before the listener is attached means the first state never
        // triggers a request.
        setSwitch(isBlocked());
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!updatingSwitch) {
                    mute(isChecked);
                }
            }
        });
    }

    private void bindPartner() {
        ImageView avatar = (ImageView) findViewById(R.id.cttour_chat_user_set_avatar);
        TextView name = (TextView) findViewById(R.id.cttour_chat_user_set_name);
        String nick = null;
        String portrait = null;
        // An empty uid skips the lookup, so the name below comes from encryptUID(uid) on that
        // empty value.
        CTChatUserInfo userInfo = TextUtils.isEmpty(uid) ? null : CTChatClientProxy.getInstance(BaseChatActivity.ChannelCode).getUserInfo(uid);
        if (userInfo != null) {
            nick = userInfo.getNick();
            portrait = userInfo.getPortraitUrl();
        }
        // A missing nickname, or one that just repeats the uid, is shown in its
        // ChatCommonFunction.encryptUID form.
        if (TextUtils.isEmpty(nick) || nick.equalsIgnoreCase(uid)) {
            nick = ChatCommonFunction.encryptUID(uid);
        }
        name.setText(nick);
        // The placeholder is set first, so it stays whenever there is no portrait url or the load
        // fails.
        avatar.setImageResource(R.drawable.chat_icon_user);
        if (!TextUtils.isEmpty(portrait)) {
            ImageLoader.getInstance().displayImage(portrait, avatar);
        }
        findViewById(R.id.cttour_chat_user_set_partner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatJumpToH5Util.jumpUserChatPage(UserMessageSetActivity.this, uid, null, String.valueOf(bizType), "other");
            }
        });
    }

    private boolean isBlocked() {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        // Any exception from the client is printed and treated like a missing conversation.
        try {
            CTConversationInfo info = CTChatClientProxy.getInstance(BaseChatActivity.ChannelCode).getConversation(ConversationType.chat, uid, null);
            if (info != null) {
                // When a conversation exists, its flag decides the state, and the local record is
                // not consulted.
                return info.getIsBlock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is the fallback used when the client has no conversation for this uid or throws.
        return ConversationRecord.queryBlockState(getApplicationContext(), ChatLoginUtil.getLoginUid(), uid);
    }

    private void setSwitch(boolean checked) {
        updatingSwitch = true;
        // setChecked calls the listener right away when the state changes, which is why the flag
        // has to be set around it.
        muteSwitch.setChecked(checked);
        updatingSwitch = false;
    }

    /**
     * Without network, or when the server refuses, the switch goes back.
     */
    private void mute(final boolean enable) {
        if (!ConnectivityUtil.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            // For example, turning mute on while offline puts the switch back to off without
            // sending anything.
            setSwitch(!enable);
            return;
        }
        ChatBusObjectProxy.doBusJob(this, "chat/mute_private", BaseChatActivity.ChannelCode, uid, enable, new CTChatResultCallBack() {
            @Override
            public void onResult(final ErrorCode errorCode, Object result, Exception e) {
                if (errorCode == ErrorCode.SUCCESS) {
                    // This runs on the callback's own thread, before the UI hop. The local record
                    // therefore only ever holds states the server accepted.
                    ConversationRecord.updateBlockState(getApplicationContext(), enable, ChatLoginUtil.getLoginUid(), uid);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success nothing visible happens, because the switch already shows the
                        // new state.
                        if (errorCode != ErrorCode.SUCCESS) {
                            Toast.makeText(UserMessageSetActivity.this, R.string.cttour_chat_network_unstable, Toast.LENGTH_SHORT).show();
                            // The revert goes through setSwitch, so it does not trigger another
                            // request in the opposite direction.
                            setSwitch(!enable);
                        }
                    }
                });
            }
        });
    }
}
