/*
 * Tests sharing a group card from the group detail screen into a recent conversation. First it
 * opens the share screen with no conversations and calls onLoadMore, to check that an empty list
 * does not close the screen. It then creates a group and a message from the partner and walks from
 * group chat to detail to my card name to the share screen. There it picks the partner's row and
 * confirms. It checks that a chat with the partner opens, and that the partner receives a message
 * naming the group with a joinGroup link for its gid.
 */
package ctrip.android.tour.im.ui;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ctrip.android.tour.R;
import standin.im.ChatStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewChatShareActivityTest {

    private ChatScreens chats;

    @Before
    public void setUp() throws Exception {
        chats = new ChatScreens();
        chats.host.loginAndWait(chats.me);
    }

    @After
    public void tearDown() throws Exception {
        chats.end();
    }

    /** The row of the recycler that shows the text. */
    private static View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ChatScreens.hasText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void groupCardIsSharedToARecentConversation() throws Exception {
        // loading more before any conversation is there keeps the screen
        ActivityController<NewChatShareActivity> empty =
                Robolectric.buildActivity(NewChatShareActivity.class, new Intent()).setup();
        chats.host.run(1000);
        empty.get().onLoadMore();
        chats.host.run(1500);
        assertFalse(empty.get().isFinishing());
        // The empty screen is torn down through its controller, so it is no longer running when
        // the share screen is built later.
        empty.pause().stop().destroy();

        String gid = "g" + System.nanoTime();
        chats.im.createGroup(gid, "Trip group", chats.partner, chats.me).desc = "Five days by the sea";
        // The partner's message creates the recent conversation that the share list will offer.
        chats.im.sendAs(chats.partner, chats.me, "hello");
        GroupChatActivity group = Robolectric.buildActivity(GroupChatActivity.class,
                chats.link("ctrip://wireless/tour_groupchat?gid=" + gid + "&bizType=2")).setup().get();
        chats.host.run(1000);
        group.findViewById(R.id.chat_list_detail).performClick();
        GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
                shadowOf(group).getNextStartedActivityForResult().intent).setup().get();
        chats.host.run(1000);
        detail.findViewById(R.id.my_cardname_layout).performClick();
        Intent shareIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewChatShareActivity.class.getName(), shareIntent.getComponent().getClassName());

        NewChatShareActivity share = Robolectric.buildActivity(NewChatShareActivity.class, shareIntent).setup().get();
        RecyclerView list = share.findViewById(R.id.crv_chat_share_list);
        String name = chats.host.server.accounts.find(chats.partner).name;
        assertTrue(chats.host.await(() -> rowShowing(list, name) != null, 10000));
        rowShowing(list, name).findViewById(R.id.rl_chat_share).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.cttour_chat_dialog_positive).performClick();
        // Confirming finishes the share screen straight away.
        assertTrue(share.isFinishing());

        Intent chatIntent = shadowOf(share).getNextStartedActivity();
        // The chat may be started either plainly or for a result, so both records are checked.
        if (chatIntent == null) {
            chatIntent = shadowOf(share).getNextStartedActivityForResult().intent;
        }
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        Robolectric.buildActivity(ChatActivity.class, chatIntent).setup();
        // The card is looked for only after the chat screen has been created from that intent.
        assertTrue(chats.host.await(() -> {
            for (ChatStore.Msg m : chats.im.received(chats.partner)) {
                // Slashes may come escaped as \/ in the body, so they are unescaped before looking
                // for the link path.
                String body = m.body.replace("\\/", "/");
                if (body.contains("Trip group") && body.contains("joinGroup?gid=" + gid)) {
                    return true;
                }
            }
            return false;
        }, 10000));
    }
}
