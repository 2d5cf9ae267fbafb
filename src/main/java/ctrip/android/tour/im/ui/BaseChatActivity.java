/*
 * Subclasses supply the views and override the empty hooks at the end, and this class calls those
 * hooks at fixed points. onCreate registers a receiver that turns a location broadcast into
 * sendLocationMessage, and onDestroy removes it. Each onResume asks the chat client for the
 * partner's info and passes it to onUserInfoUpdate. A long press goes through showOperationWindow,
 * which stores the message and position. onCreateContextMenu then builds items from that stored
 * message, and onContextItemSelected acts on them. The networkLost flag links the two connectivity
 * callbacks so that pullMessagesError runs once per outage.
 */
package ctrip.android.tour.im.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ctrip.android.chat.ChatBusObjectProxy;
import ctrip.android.chat.bus.CTChatClientProxy;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomMessage;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatLocationMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatRemindMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import ctrip.android.tour.im.widget.ChatEditText;

import org.json.JSONObject;

/**
 * Base of the 1:1 and group chat screens: the input views they share, the progress overlay, the
 * long-press menu of a message (copy, delete, forward), the location result coming back from the
 * H5 location page, and a new pull of messages when the network returns.
 */
public abstract class BaseChatActivity extends BaseActivity {

    /**
     * The chat client code these screens use for the IM SDK.
     */
    public static String ChannelCode = "TL01";

    /**
     * Broadcast by the H5 location page (business code 90001) with the picked place as JSON text
     * in "location_info".
     */
    public static final String ACTION_LOCATION_INFO = "CHAT_ACTION_LOCATION_INFO";

    /**
     * Item ids are added in onCreateContextMenu and matched in onContextItemSelected, so they must
     * stay distinct.
     */
    private static final int MENU_COPY = 0;
    private static final int MENU_DELETE = 1;
    private static final int MENU_FORWARD = 2;

    protected ChatEditText mEditText;
    protected InputMethodManager mInputManager;
    protected FrameLayout mEmojiLayout;
    protected ImageButton mEmojiIcon;
    protected RelativeLayout progressBar;
    protected NotificationManager mNotificationManager;

    /**
     * Hides BaseActivity's listener class of the same name from the chat screens, so that in them
     * ConnectionStatus means the SDK's OnConnectionStatusChangedListener.ConnectionStatus, which
     * they import.
     */
    private static final class ConnectionStatus {
    }

    /**
     * Set by showOperationWindow and read by the menu callbacks that follow it. The position stays
     * -1 until a menu has been opened and is passed unchanged to onDeleteMessageSuccessful.
     */
    private CTChatMessage operationMessage;
    private int operationPosition = -1;
    /**
     * Set on a loss and cleared on the next resume of connectivity, so a resume without an earlier
     * loss starts no pull.
     */
    private boolean networkLost = false;

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check ignores other intents; a missing extra reaches sendLocationMessage
            // as null.
            if (intent != null && ACTION_LOCATION_INFO.equals(intent.getAction())) {
                sendLocationMessage(intent.getStringExtra("location_info"));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // From Android 13 an export flag can be passed, and RECEIVER_NOT_EXPORTED limits
            // delivery to broadcasts sent from within this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(locationReceiver, new IntentFilter(ACTION_LOCATION_INFO), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(locationReceiver, new IntentFilter(ACTION_LOCATION_INFO));
            }
        } catch (Exception e) {
            // A failed registration is only logged; the screen then never gets location results.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so partner info that changed while the screen was hidden is
        // fetched again.
        loadPartnerUserInfo();
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException. The
        // catch keeps that from breaking teardown when registration failed in onCreate, and super
        // still runs.
        try {
            unregisterReceiver(locationReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Fetches the user info of the conversation partner (the listener key of a 1:1 chat) and hands
     * a non-null result to onUserInfoUpdate on the UI thread. For a group id nothing is found and
     * nothing is called.
     */
    private void loadPartnerUserInfo() {
        if (TextUtils.isEmpty(messageListenerKey)) {
            return;
        }
        try {
            CTChatClientProxy.getInstance(ChannelCode).getUserInfo(messageListenerKey, new CTChatResultCallBack() {
                @Override
                public void onResult(ErrorCode errorCode, final Object result, Exception e) {
                    // The callback thread is not assumed to be the UI thread, so the result is
                    // posted with runOnUiThread, and isFinishing skips a screen that is already
                    // closing. Errors and results that are not user info are dropped without
                    // notice.
                    if (errorCode == ErrorCode.SUCCESS && result instanceof CTChatUserInfo) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    onUserInfoUpdate((CTChatUserInfo) result);
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onConnectivityLost() {
        networkLost = true;
        super.onConnectivityLost();
    }

    /**
     * Messages missed while offline are pulled again once the network is back.
     */
    @Override
    protected void onConnectivityResume() {
        // super runs before the pull, and the flag is cleared first so a second resume signal does
        // not pull again.
        super.onConnectivityResume();
        if (networkLost) {
            networkLost = false;
            pullMessagesError();
        }
    }

    public void showProgressBar() {
        // Touches the view directly, so unlike dissProgressBar this must be called on the UI
        // thread.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            // The overlay swallows taps on the screen below while it shows.
            progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * May be called from any thread.
     */
    public void dissProgressBar() {
        // Called off the UI thread, the hide happens later, not before this method returns; on the
        // UI thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    protected void hideKeyboard() {
        if (mInputManager == null) {
            return;
        }
        // The focused view's window token is used first. With nothing focused, the edit text loses
        // focus and its token is used. HIDE_NOT_ALWAYS leaves a keyboard that was forced open
        // showing.
        View focus = getCurrentFocus();
        if (focus != null) {
            mInputManager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } else if (mEditText != null) {
            mEditText.clearFocus();
            mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Opens the menu for message at list index position of the conversation with partnerId:
     * copy (text kinds), delete, and forward (kinds that can be forwarded).
     */
    protected void showOperationWindow(View anchor, CTChatMessage message, int position, String partnerId) {
        // A null anchor or message shows no menu and leaves the stored message as it was.
        if (anchor == null || message == null) {
            return;
        }
        operationMessage = message;
        operationPosition = position;
        // The copy text is also published in ChatActivity.CopyString, which is null for kinds
        // without text.
        ChatActivity.CopyString = copyTextOf(message);
        // The anchor is registered only while opening, so openContextMenu goes through
        // onCreateContextMenu. It is unregistered right after, so a later long press on it does
        // not open the menu by itself.
        registerForContextMenu(anchor);
        openContextMenu(anchor);
        unregisterForContextMenu(anchor);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Without a stored message only the items from super appear.
        if (operationMessage == null) {
            return;
        }
        // The order values 0, 1 and 2 keep copy, delete and forward in that order even when one is
        // left out. A custom message always gets Copy, though its text may be empty.
        if (copyTextOf(operationMessage) != null) {
            menu.add(0, MENU_COPY, 0, R.string.cttour_chat_menu_copy);
        }
        menu.add(0, MENU_DELETE, 1, R.string.cttour_chat_menu_delete);
        if (canForward(operationMessage)) {
            menu.add(0, MENU_FORWARD, 2, R.string.cttour_chat_menu_forward);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The stored pair is read once into locals, so every branch acts on the same message and
        // position.
        CTChatMessage message = operationMessage;
        int position = operationPosition;
        if (message == null) {
            return super.onContextItemSelected(item);
        }
        switch (item.getItemId()) {
            case MENU_COPY:
                String text = copyTextOf(message);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null && text != null) {
                    // The clip label is empty; only the text is used.
                    clipboard.setPrimaryClip(ClipData.newPlainText("", text));
                }
                return true;
            case MENU_DELETE:
                deleteMessage(message, position);
                return true;
            case MENU_FORWARD:
                Intent intent = new Intent(this, NewChatShareActivity.class);
                // The whole message goes as an intent extra, so its type must be one that putExtra
                // accepts, such as Parcelable or Serializable.
                intent.putExtra("share_message", message);
                startActivity(intent);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    private void deleteMessage(CTChatMessage message, int position) {
        Object result = null;
        try {
            // The bus job returns its result directly, so the delete runs on the calling thread,
            // here the UI thread of the menu callback.
            result = ChatBusObjectProxy.doBusJob(this, "chat/delete_message", ChannelCode, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only an exact Boolean.TRUE counts as success. Null after an exception, false, or any
        // other value shows the failure toast and leaves the list untouched.
        if (Boolean.TRUE.equals(result)) {
            onDeleteMessageSuccessful(position);
        } else {
            Toast.makeText(this, R.string.cttour_chat_delete_message_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The text a copy takes, or null for kinds without text.
     */
    private static String copyTextOf(CTChatMessage message) {
        CTChatMessageContent content = message.getContent();
        if (content instanceof CTChatTextMessage) {
            return ((CTChatTextMessage) content).getContent();
        } else if (content instanceof CTChatRemindMessage) {
            return ((CTChatRemindMessage) content).getContent();
        } else if (content instanceof CTChatCustomMessage) {
            // Custom content is read as JSON: {"title":"Hotel"} gives "Hotel", JSON without a
            // title gives "", and text that fails to parse, including null, is returned as it is.
            String json = ((CTChatCustomMessage) content).getContent();
            try {
                return new JSONObject(json).optString("title", "");
            } catch (Exception e) {
                return json;
            }
        }
        return null;
    }

    /**
     * The kinds the share screen can turn into a new message.
     */
    private static boolean canForward(CTChatMessage message) {
        CTChatMessageContent content = message.getContent();
        // Custom messages can be copied but not forwarded, while image, card and location messages
        // can be forwarded but not copied.
        return content instanceof CTChatTextMessage || content instanceof CTChatRemindMessage
                || content instanceof CTChatImageMessage || content instanceof CTChatCardMessage
                || content instanceof CTChatLocationMessage;
    }

    /**
     * Called when the network comes back after a loss; the screens pull their messages again.
     */
    protected void pullMessagesError() {
    }

    /**
     * The place picked on the H5 location page, as JSON text with a "location" object.
     */
    protected void sendLocationMessage(String location) {
    }

    /**
     * The message at list index position was deleted from the store.
     */
    protected void onDeleteMessageSuccessful(int position) {
    }

    /**
     * The partner's user info of a 1:1 chat, delivered on each resume.
     */
    protected void onUserInfoUpdate(CTChatUserInfo userInfo) {
    }
}
