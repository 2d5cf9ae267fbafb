/*
 * Drives the group chat screens end to end against the chat server. setUp creates a fresh group
 * with the partner and me, fills in its bulletin and description, and then logs me in; tearDown
 * logs out through ChatScreens.end. One test opens the group through the CallIM bridge and checks
 * the notice, the tool entry and an @-mention reply reaching the partner. The other opens it
 * through a chat link and walks through the detail screen, the member list, the mute switch and
 * quitting. Every step that depends on the server polls with host.await under a time limit,
 * because the screens load asynchronously.
 */
package ctrip.android.tour.im.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ctrip.android.tour.R;
import ctrip.android.tour.im.ui.pull2refresh.XListView;
import standin.im.ChatStore;

import static ctrip.android.tour.im.ui.ChatScreens.rowShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {

    private ChatScreens chats;
    private String gid;
    private String partnerName;

    @Before
    public void setUp() throws Exception {
        chats = new ChatScreens();
        // nanoTime makes the group id different from any group created by an earlier test.
        gid = "g" + System.nanoTime();
        ChatStore.Group group = chats.im.createGroup(gid, "Trip group", chats.partner, chats.me);
        group.bulletinTitle = "Tomorrow";
        group.bulletin = "Meet at 8";
        // The description is what the group's detail service reads, and the tool-entry check in
        // the first test depends on it.
        group.desc = "上海三日游";
        // The partner's display name is what the rows and the mention text show, as opposed to the
        // member id.
        partnerName = chats.host.server.accounts.find(chats.partner).name;
        // Login happens last, so the group and all its fields already exist when the app first
        // fetches them.
        chats.host.loginAndWait(chats.me);
    }

    @After
    public void tearDown() throws Exception {
        chats.end();
    }

    /**
     * getChildAt indexes only the visible children, so the adapter position is shifted by the
     * first visible position; row 5 with first visible 3 is child 2.
     */
    private static View child(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void callImOpensTheGroupWithItsNoticeMessagesAndMentions() throws Exception {
        Intent open = chats.callIm("{\"method\":\"groupchat\",\"gid\":\"" + gid + "\"}");
        assertEquals(GroupChatActivity.class.getName(), open.getComponent().getClassName());
        GroupChatActivity group = Robolectric.buildActivity(GroupChatActivity.class, open).setup().get();
        XListView list = group.findViewById(R.id.chat_groupchat_listview);
        // Gives the screen a second to load before the partner sends, so "welcome" arrives while
        // the screen is open.
        chats.host.run(1000);
        chats.im.sendToGroupAs(chats.partner, gid, "welcome");
        // The row appears only after the server delivers the message, so the test polls for up to
        // 15 s.
        assertTrue(chats.host.await(() -> rowShowing(list, "welcome") >= 0, 15000));
        assertEquals("Trip group", ((TextView) group.findViewById(R.id.group_chat_title_text)).getText().toString());

        View notice = group.findViewById(R.id.chat_group_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("公告：Tomorrow", ((TextView) group.findViewById(R.id.chat_notice_text)).getText().toString());
        // The bar shows only the bulletin title; tapping it opens a dialog with the full bulletin
        // text.
        notice.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Meet at 8", ((TextView) dialog.findViewById(R.id.chat_group_notice_rl_text)).getText().toString());
        dialog.dismiss();
        // the group's detail service names its destination (上海, city 2): the tool entry shows and opens the toolkit there
        View tool = group.findViewById(R.id.chat_group_tool);
        // The tool entry stays hidden until the group's detail reply has arrived.
        assertTrue(chats.host.await(() -> tool.getVisibility() == View.VISIBLE, 10000));
        Thread.sleep(500); // a tap within half a second of the last one counts as a double tap
        tool.performClick();
        // The toolkit URL carries both this group's gid and the destination's city id.
        assertTrue(shadowOf(group).getNextStartedActivity().getBundleExtra("data").getString("url").endsWith("/tours/vtm/toolkit?gid=" + gid + "&destcityid=2"));

        int row = rowShowing(list, "welcome");
        // A long press on the sender's avatar fills the input with an @mention of that member,
        // followed by a space.
        assertTrue(child(list, row).findViewById(R.id.cttour_chat_row_avatar).performLongClick());
        TextView input = group.findViewById(R.id.chat_groupchat_input);
        assertEquals("@" + partnerName + " ", input.getText().toString());
        input.append("see you");
        Thread.sleep(500); // a tap within half a second of the last one counts as a double tap
        group.findViewById(R.id.chat_groupchat_send_button).performClick();
        assertTrue(chats.host.await(() -> {
            for (ChatStore.Msg m : chats.im.received(chats.partner)) {
                // The partner's copy must be a group message containing the mention and the typed
                // words, and its body must also name the partner's id (compared
                // case-insensitively), so the mention is checked to point at the right member.
                if (m.group && m.body.contains("@" + partnerName + " see you") && m.body.toLowerCase().contains(chats.partner.toLowerCase())) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }

    @Test
    public void detailShowsMembersMutesAndQuits() throws Exception {
        GroupChatActivity group = Robolectric.buildActivity(GroupChatActivity.class,
                chats.link("ctrip://wireless/chat_groupchat?gid=" + gid + "&bizType=2&tsend=1")).setup().get();
        chats.host.run(1000);
        group.findViewById(R.id.chat_list_detail).performClick();
        // The detail screen is started for a result, which is how the group screen later learns
        // its outcome.
        Intent detailIntent = shadowOf(group).getNextStartedActivityForResult().intent;
        assertEquals(gid, detailIntent.getStringExtra("GID"));
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, detailIntent).setup().get();
        GridView grid = detail.findViewById(R.id.cttour_chat_group_avatar_grid);
        // Two avatars, one for each member of the group, me and the partner.
        assertTrue(chats.host.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 10000));
        assertEquals("Trip group", ((TextView) detail.findViewById(R.id.group_name)).getText().toString());

        detail.findViewById(R.id.cttour_chat_group_all_members).performClick();
        Intent membersIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(GroupMembersActivity.class.getName(), membersIntent.getComponent().getClassName());
        GroupMembersActivity members = Robolectric.buildActivity(GroupMembersActivity.class, membersIntent).setup().get();
        ListView memberList = members.findViewById(R.id.chat_group_member_list);
        assertTrue(chats.host.await(() -> rowShowing(memberList, partnerName) >= 0, 10000));

        CompoundButton mute = findSwitch(detail.findViewById(R.id.chat_group_message_set_prevent));
        // The switch is flipped from whatever state it loaded with, so the test holds whether the
        // group starts muted or not; the server's block flag must then follow, 1 when checked and
        // 0 when not.
        mute.setChecked(!mute.isChecked());
        boolean muted = mute.isChecked();
        assertTrue(chats.host.await(() -> chats.im.store.member(gid, chats.me).block == (muted ? 1 : 0), 10000));

        detail.findViewById(R.id.chat_group_exit_button).performClick();
        // Nothing leaves the group until the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(chats.host.await(detail::isFinishing, 10000));
        // After quitting, the detail screen finishes with result code 1002 and the server's store
        // no longer lists me as a member.
        assertEquals(1002, shadowOf(detail).getResultCode());
        assertFalse(chats.im.store.isMember(gid, chats.me));
    }

    /**
     * Returns the first CompoundButton in a depth-first walk, or null; the mute row wraps its
     * switch inside other views.
     */
    private static CompoundButton findSwitch(View v) {
        if (v instanceof CompoundButton) {
            return (CompoundButton) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                CompoundButton found = findSwitch(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
