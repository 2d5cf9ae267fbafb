/*
 * Lists the members of a group, excluding the logged-in user, so one can be picked for an "@"
 * mention. The member load runs in the background and its callback filters the result. The
 * filtered list is then posted to a Handler bound to the main looper, which replaces the members
 * list and feeds the adapter. The same Handler also lets MemberAdapter ask for avatar loads. A
 * click indexes into members and returns the chosen uid and the name to insert, then finishes.
 */
package ctrip.android.tour.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ctrip.android.asyncimageloader.core.DisplayImageOptions;
import com.ctrip.android.asyncimageloader.core.ImageLoader;

import ctrip.android.chat.bus.CTChatClientProxy;
import ctrip.android.chat.utils.ChatLoginUtil;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.tour.R;
import ctrip.android.tour.im.adapter.MemberAdapter;
import ctrip.android.tour.im.utils.ChatCommonFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the member to mention after "@" in group "groupname". The other members are listed;
 * picking one returns result 1001 with the member's group name (SELECT_TEXT_BODY), uid
 * (SELECT_REMIND_ID) and the text to insert after the typed "@" (SELECT_TEXT_CONTENT, "name ").
 */
public class GroupChooseActivity extends Activity {

    /**
     * This is the most members requested in a single load.
     */
    private static final int MAX_MEMBERS = 1000;

    private String gid;
    private final List<CTChatGroupMember> members = new ArrayList<CTChatGroupMember>();
    private MemberAdapter adapter;

    /**
     * what 0 loads an avatar (ImageView in obj, "url" in data); what 1 shows the loaded members.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // These messages come from MemberAdapter, which received this handler in onCreate.
            if (msg.what == 0) {
                String url = msg.getData().getString("url");
                // msg.obj must be an ImageView for a what-0 message. Any other type makes the cast
                // throw.
                ImageView view = (ImageView) msg.obj;
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                // The same user icon stands in while loading, for an empty url, and on failure.
                // RGB_565 uses half the memory of ARGB_8888 per pixel, at the cost of alpha.
                builder.showStubImage(R.drawable.chat_icon_user)
                        .showImageForEmptyUri(R.drawable.chat_icon_user)
                        .showImageOnFail(R.drawable.chat_icon_user)
                        .cacheInMemory(true).cacheOnDisc(true)
                        .bitmapConfig(Bitmap.Config.RGB_565);
                ImageLoader.getInstance().displayImage(url, view, builder.build());
            } else if (msg.what == 1) {
                @SuppressWarnings("unchecked")
                List<CTChatGroupMember> loaded = (List<CTChatGroupMember>) msg.obj;
                // Both members and the adapter get the same list in the same order. That keeps the
                // clicked position pointing at the member shown on that row.
                members.clear();
                members.addAll(loaded);
                adapter.setDataSource(loaded);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, which is why it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cttour_chat_group_choose);
        Intent intent = getIntent();
        // The group id is read from the extra named "groupname".
        gid = intent.getStringExtra("groupname");
        // When the extra is missing, the type falls back to 1000. It only affects how
        // MemberAdapter renders rows.
        int gType = intent.getIntExtra(GroupChatActivity.GROUP_CHAT_TYPE, 1000);
        ((TextView) findViewById(R.id.cttour_chat_title_text)).setText(R.string.cttour_chat_group_choose_title);
        findViewById(R.id.cttour_chat_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.cttour_chat_group_choose_list);
        adapter = new MemberAdapter(this, handler, gType);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks that come before the load finishes find members empty and are ignored.
                if (position >= 0 && position < members.size()) {
                    choose(members.get(position));
                }
            }
        });
        loadMembers();
    }

    private void loadMembers() {
        // Without a group id nothing is loaded, and the list stays empty.
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        CTChatClientProxy.getInstance(BaseChatActivity.ChannelCode).getActivityGroupMembers(gid, MAX_MEMBERS,
                new CTChatResultCallBack<List<CTChatGroupMember>>() {
                    @Override
                    public void onResult(ErrorCode errorCode, List<CTChatGroupMember> result, Exception e) {
                        // On failure the list stays empty and no message is shown.
                        if (errorCode != ErrorCode.SUCCESS || result == null) {
                            return;
                        }
                        // One cannot mention oneself.
                        String self = ChatLoginUtil.getLoginUid();
                        List<CTChatGroupMember> others = new ArrayList<CTChatGroupMember>();
                        for (CTChatGroupMember member : result) {
                            // Null members and members without a uid are left out too. The uid
                            // comparison ignores case, so "AB" and "ab" count as the same user.
                            if (member != null && !TextUtils.isEmpty(member.getUserId())
                                    && !member.getUserId().equalsIgnoreCase(self)) {
                                others.add(member);
                            }
                        }
                        // The list is handed over through the handler instead of being applied
                        // here, because the callback may run off the main thread.
                        Message msg = handler.obtainMessage(1, others);
                        handler.sendMessage(msg);
                    }
                });
    }

    private void choose(CTChatGroupMember member) {
        String uid = member.getUserId();
        // The name is looked up again for this group instead of being taken from the list row.
        String name = ChatCommonFunction.getNickNameUserGroup(this, uid, gid);
        Intent data = new Intent();
        data.putExtra(GroupChatActivity.SELECT_TEXT_BODY, name);
        data.putExtra(GroupChatActivity.SELECT_REMIND_ID, uid);
        // A trailing space ends the mention. For example, the name "Li" yields "Li ", so the next
        // typed word does not run into it.
        data.putExtra(GroupChatActivity.SELECT_TEXT_CONTENT, name + " ");
        // The back button returns RESULT_CANCELED instead, so the caller can tell the two outcomes
        // apart by result code.
        setResult(GroupChatActivity.SELECT_REMIND_RES, data);
        finish();
    }
}
