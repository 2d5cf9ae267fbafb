/*
 * Loads a group's members and shows a grid of at most MAX_SHOWN of them, with the role-1 member
 * first. It also labels a button that opens the full member list. The load runs on every resume.
 * The group info is read synchronously and handed to the GroupDetaiView. The members arrive
 * through an asynchronous callback and are moved to the UI thread before the shared list is
 * rebuilt. The grid adapter and the click handler read that same list, so a tapped position always
 * matches the member drawn there. refreshNickName lets a caller patch one member's name without
 * reloading.
 */
package ctrip.android.tour.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import ctrip.android.chat.bus.CTChatClientProxy;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.tour.R;
import ctrip.android.tour.im.adapter.GroupAvatarAdapter;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.android.tour.im.utils.ChatJumpToH5Util;
import ctrip.android.tour.im.view.GroupDetaiView;

import java.util.ArrayList;
import java.util.List;

/**
 * The member-avatar grid of the group settings screen (group id in argument "gid"). It loads the
 * group info, hands it to the GroupDetaiView, shows up to MAX_SHOWN members and opens the full
 * member list from "all members". Tapping an avatar opens that member's profile page.
 */
public class GroupAvatarManager extends Fragment {

    /**
     * This caps the grid. The "all members" label still reports the full count that was loaded.
     */
    private static final int MAX_SHOWN = 10;
    /**
     * This is the most members requested from the server in one load. Both this screen and the
     * member picker use the same cap of 1000.
     */
    private static final int MAX_MEMBERS = 1000;

    private String gid;
    private GroupDetaiView groupView;
    private GroupAvatarAdapter adapter;
    private final List<CTChatGroupMember> shown = new ArrayList<CTChatGroupMember>();
    private TextView allMembers;

    public static GroupAvatarManager newInstance(Bundle args) {
        GroupAvatarManager fragment = new GroupAvatarManager();
        fragment.setArguments(args);
        return fragment;
    }

    public void setGroupView(GroupDetaiView groupView) {
        this.groupView = groupView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the arguments or "gid" are missing, gid stays null and load() then does nothing at
        // all.
        gid = getArguments() == null ? null : getArguments().getString("gid");
        // A view set through setGroupView before onCreate takes priority. Otherwise the host
        // activity is used, but only if it implements GroupDetaiView.
        if (groupView == null && getActivity() instanceof GroupDetaiView) {
            groupView = (GroupDetaiView) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.cttour_chat_group_avatar_manager, container, false);
        GridView grid = (GridView) root.findViewById(R.id.cttour_chat_group_avatar_grid);
        // The adapter is given the shown list itself. showMembers refills that list in place, so
        // the adapter's items and the click positions stay in step.
        adapter = new GroupAvatarAdapter((FragmentActivity) getActivity(), shown);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This guards against a click that arrives while the list is empty or has just
                // been rebuilt with fewer items.
                if (position < 0 || position >= shown.size()) {
                    return;
                }
                String uid = shown.get(position).getUserId();
                if (TextUtils.isEmpty(uid)) {
                    return;
                }
                // Tapping your own avatar opens your own page with no uid or group. Anyone else's
                // avatar opens with their uid and this gid.
                if (uid.equalsIgnoreCase(ctrip.android.chat.utils.ChatLoginUtil.getLoginUid())) {
                    ChatJumpToH5Util.jumpUserChatPage(getActivity(), null, null, "self");
                } else {
                    ChatJumpToH5Util.jumpUserChatPage(getActivity(), uid, gid, "2", "other");
                }
            }
        });
        allMembers = (TextView) root.findViewById(R.id.cttour_chat_group_all_members);
        allMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GroupMembersActivity.class);
                intent.putExtra("gid", gid);
                startActivity(intent);
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The data is reloaded on each resume, not only in onCreate, so the grid and group info
        // are read again whenever the screen returns to the front.
        load();
    }

    private void load() {
        if (TextUtils.isEmpty(gid)) {
            return;
        }
        // The group info may be null. It is passed on unchanged, and refreshView receives whatever
        // the client returns.
        CTChatGroupInfo info = CTChatClientProxy.getInstance(BaseChatActivity.ChannelCode).getGroupInfo(gid);
        if (groupView != null) {
            groupView.refreshView(info);
        }
        CTChatClientProxy.getInstance(BaseChatActivity.ChannelCode).getActivityGroupMembers(gid, MAX_MEMBERS,
                new CTChatResultCallBack<List<CTChatGroupMember>>() {
                    @Override
                    public void onResult(ErrorCode errorCode, final List<CTChatGroupMember> result, Exception e) {
                        // A failed load, a null list, or a fragment that is no longer attached
                        // drops the result, and the previous grid stays as it was.
                        if (errorCode != ErrorCode.SUCCESS || result == null || getActivity() == null) {
                            return;
                        }
                        // The callback thread is not assumed. The list and the views are only
                        // touched on the UI thread, which avoids racing the grid while it draws.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMembers(result);
                            }
                        });
                    }
                });
    }

    private void showMembers(List<CTChatGroupMember> members) {
        // If the view was never created there is nothing to fill, so the whole result is ignored.
        if (adapter == null) {
            return;
        }
        shown.clear();
        for (CTChatGroupMember member : members) {
            if (member == null) {
                continue;
            }
            // The director comes first; the others keep the server's order.
            if (member.getUserRole() == 1) {
                // Each role-1 member is inserted at index 0, so when there are several, the last
                // one received ends up first. For example, the server order A(role 1), B, C(role
                // 1) gives C, A, B.
                shown.add(0, member);
            } else {
                shown.add(member);
            }
        }
        // Members are trimmed from the end, so the role-1 member at the front survives. For
        // example, 25 members leave the first 10.
        while (shown.size() > MAX_SHOWN) {
            shown.remove(shown.size() - 1);
        }
        for (CTChatGroupMember member : shown) {
            // A nickname that is empty or just repeats the uid is replaced with the
            // ChatCommonFunction.encryptUID form of the uid. Only the members that are shown get
            // this change.
            if (TextUtils.isEmpty(member.getNick()) || member.getNick().equalsIgnoreCase(member.getUserId())) {
                member.setNick(ChatCommonFunction.encryptUID(member.getUserId()));
            }
        }
        adapter.setMembers(shown);
        // members.size() counts everything the server returned, null entries included. With 25
        // members the label shows 25 even though the grid holds 10.
        allMembers.setText(getString(R.string.cttour_chat_group_all_members, members.size()));
    }

    /**
     * Shows the new group nickname of member (matched by user id) in the grid.
     */
    public void refreshNickName(CTChatGroupMember member) {
        // The adapter check makes a call before onCreateView do nothing, because shown is still
        // empty then.
        if (member == null || member.getUserId() == null || adapter == null) {
            return;
        }
        // Ids are compared without regard to case, as elsewhere in this class. A member who is not
        // in the top MAX_SHOWN is simply not found.
        for (CTChatGroupMember item : shown) {
            if (member.getUserId().equalsIgnoreCase(item.getUserId())) {
                item.setNick(member.getNick());
            }
        }
        // The adapter is notified even when nothing matched. That is harmless, since it only
        // redraws the same data.
        adapter.notifyDataSetChanged();
    }
}
