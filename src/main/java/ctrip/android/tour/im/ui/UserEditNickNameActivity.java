/*
 * Edits the user's nickname in one group and saves it through the chat bus job
 * "chat/update_group_member_nick". On save, the input is trimmed and checked for emptiness, length
 * and connectivity before the request is sent. Only a successful reply returns RESULT_OK with the
 * new name. A failure shows a toast and keeps the screen open.
 */
package ctrip.android.tour.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.chat.ChatBusObjectProxy;
import ctrip.android.chat.utils.ChatLoginUtil;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.tour.R;
import ctrip.android.tour.im.touradd.ConnectivityUtil;

/**
 * Edits the user's nickname in group "gid" (starting from the CharSequence "nickname"). On a
 * successful save it returns RESULT_OK with the new name in "nick_name".
 */
public class UserEditNickNameActivity extends Activity {

    /**
     * The longest nickname accepted.
     */
    private static final int MAX_LENGTH = 20;

    private String gid;
    private EditText nickEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cttour_chat_edit_nickname);
        gid = getIntent().getStringExtra("gid");
        // The current name is read as a CharSequence extra. When it is missing, the field starts
        // empty.
        CharSequence nickname = getIntent().getCharSequenceExtra("nickname");
        ((TextView) findViewById(R.id.cttour_chat_title_text)).setText(R.string.cttour_chat_edit_nickname_title);
        nickEdit = (EditText) findViewById(R.id.cttour_chat_nickname_edit);
        if (nickname != null) {
            nickEdit.setText(nickname);
            // This puts the cursor at the end of the prefilled name so the user can keep typing.
            nickEdit.setSelection(nickEdit.getText().length());
        }
        findViewById(R.id.cttour_chat_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes without calling setResult, so the caller receives RESULT_CANCELED.
                finish();
            }
        });
        findViewById(R.id.cttour_chat_nickname_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        // Surrounding spaces are removed before the checks and before saving. For example, "  Amy
        // " is saved as "Amy", and a name of only spaces counts as empty.
        final String nick = nickEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nick)) {
            Toast.makeText(this, R.string.cttour_chat_nickname_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Length is counted in UTF-16 chars after trimming. For example, 20 characters pass and 21
        // are rejected.
        if (nick.length() > MAX_LENGTH) {
            Toast.makeText(this, R.string.cttour_chat_nickname_too_long, Toast.LENGTH_SHORT).show();
            return;
        }
        // Without network the request is never sent, and the user stays on the screen.
        if (!ConnectivityUtil.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        // The arguments are the channel, the group, the logged-in uid and the trimmed name,
        // followed by the callback.
        ChatBusObjectProxy.doBusJob(this, "chat/update_group_member_nick", BaseChatActivity.ChannelCode, gid,
                ChatLoginUtil.getLoginUid(), nick, new CTChatResultCallBack() {
                    @Override
                    public void onResult(final ErrorCode errorCode, Object result, Exception e) {
                        // The result is applied on the UI thread, since toasts, setResult and
                        // finish touch the activity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (errorCode == ErrorCode.SUCCESS) {
                                    Intent data = new Intent();
                                    // The returned name is the trimmed local value, not anything
                                    // echoed back by the server.
                                    data.putExtra("nick_name", nick);
                                    setResult(RESULT_OK, data);
                                    finish();
                                } else {
                                    Toast.makeText(UserEditNickNameActivity.this, R.string.cttour_chat_nickname_save_fail,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
    }
}
