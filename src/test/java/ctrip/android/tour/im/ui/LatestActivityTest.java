/*
 * Tests the recent-conversations screen that CallIM opens for method chatmessage. Messages from
 * three senders are stored with staggered times before login. The test waits until
 * chat/get_unread_message_count reports the expected counts before opening the list, so the list
 * is built from a settled store. It then checks the partner's row, opens it, deletes it, and
 * confirms that each of the two remaining rows opens its own conversation.
 */
package ctrip.android.tour.im.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.tour.R;
import ctrip.android.tour.im.ui.pull2refresh.XListView;

import static ctrip.android.tour.im.ui.ChatScreens.rowShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LatestActivityTest {

    private ChatScreens chats;

    @Before
    public void setUp() throws Exception {
        chats = new ChatScreens();
    }

    @After
    public void tearDown() throws Exception {
        chats.end();
    }

    /** The list's row view (child) at the adapter position, as the list shows it. */
    private static View child(XListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The partner id of the conversation a tap on the row opens. */
    private String opens(LatestActivity latest, XListView list, int row) {
        // The visible child view is passed together with the adapter position, used as both
        // position and id.
        list.performItemClick(child(list, row), row, row);
        Intent chat = shadowOf(latest).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Lower-cased because every caller compares it with a lower-cased member id.
        return chat.getStringExtra("uid").toLowerCase();
    }

    @Test
    public void callImListsTheConversationsOpensOneAndDeletesOne() throws Exception {
        String earlier = chats.host.newMember();
        String later = chats.host.newMember();
        // The send times count back from now so their order is fixed: earlier is the oldest, later
        // the newest, and the partner's two messages fall in between.
        long now = System.currentTimeMillis();
        chats.im.sendAs(earlier, chats.me, "hello", now - 3000);
        chats.im.sendAs(chats.partner, chats.me, "first", now - 2000);
        chats.im.sendAs(chats.partner, chats.me, "second", now - 1500);
        chats.im.sendAs(later, chats.me, "bye", now - 1000);
        chats.host.loginAndWait(chats.me);
        // all stored before the list opens, two unread from the partner
        assertTrue(chats.host.await(() -> unread(earlier) == 1 && unread(chats.partner) == 2 && unread(later) == 1, 15000));
        Intent open = chats.callIm("{\"method\":\"chatmessage\"}");
        assertEquals(LatestActivity.class.getName(), open.getComponent().getClassName());
        LatestActivity latest = Robolectric.buildActivity(LatestActivity.class, open).setup().get();
        XListView list = latest.findViewById(R.id.chat_latest_listview);
        String name = chats.host.server.accounts.find(chats.partner).name;
        assertTrue(chats.host.await(() -> rowShowing(list, "second") >= 0, 15000));
        int row = rowShowing(list, name);
        // The name and the last message must sit in the same row, so that row shows the partner's
        // latest message, "second", not "first".
        assertEquals(row, rowShowing(list, "second"));
        assertEquals("2", ((TextView) child(list, row).findViewById(R.id.contact_unread_cnt)).getText().toString());
        assertEquals(View.VISIBLE, child(list, row).findViewById(R.id.contact_unread_cnt).getVisibility());
        assertEquals(chats.partner.toLowerCase(), opens(latest, list, row));

        child(list, row).findViewById(R.id.chat_delete).performClick();
        assertTrue(chats.host.await(() -> rowShowing(list, name) < 0, 10000));
        // Deleting the row also removes the conversation on the server, leaving two for me.
        assertEquals(2, chats.im.store.conversations(chats.me).size());
        // Running another 2.5 s checks that the deleted row does not come back on a later refresh.
        chats.host.run(2500);
        assertTrue(rowShowing(list, name) < 0);
        // each remaining row opens its own conversation
        for (String uid : new String[] {earlier, later}) {
            assertEquals(uid.toLowerCase(), opens(latest, list, rowShowing(list, chats.host.server.accounts.find(uid).name)));
        }
    }

    /** What chat/get_unread_message_count answers for the conversation with the partner. */
    private int unread(String partner) {
        try {
            Integer count = chats.host.<Integer>call("chat/get_unread_message_count", "TL01", ConversationType.chat, partner.toLowerCase()).value;
            // A null count is read as 0, and so is an interrupted call, so the await around it
            // simply keeps polling.
            return count == null ? 0 : count;
        } catch (InterruptedException e) {
            return 0;
        }
    }
}
