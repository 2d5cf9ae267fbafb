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
        chats.host.loginAndWait(chats.me);
    }

    @After
    public void tearDown() throws Exception {
        chats.end();
    }

    /** The list's row view (child) at the adapter position, as the list shows it. */
    private static View child(XListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void callImListsTheConversationsOpensOneAndDeletesOne() throws Exception {
        chats.im.sendAs(chats.partner, chats.me, "first");
        chats.im.sendAs(chats.partner, chats.me, "second");
        Intent open = chats.callIm("{\"method\":\"chatmessage\"}");
        assertEquals(LatestActivity.class.getName(), open.getComponent().getClassName());
        LatestActivity latest = Robolectric.buildActivity(LatestActivity.class, open).setup().get();
        XListView list = latest.findViewById(R.id.chat_latest_listview);
        String name = chats.host.server.accounts.find(chats.partner).name;
        assertTrue(chats.host.await(() -> rowShowing(list, "second") >= 0
                && "2".equals(((TextView) child(list, rowShowing(list, "second")).findViewById(R.id.contact_unread_cnt)).getText().toString()), 15000));
        int row = rowShowing(list, name);
        assertEquals(row, rowShowing(list, "second"));

        list.performItemClick(child(list, row), row, row);
        Intent chat = shadowOf(latest).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chats.partner.equalsIgnoreCase(chat.getStringExtra("uid")));

        child(list, row).findViewById(R.id.chat_delete).performClick();
        assertTrue(chats.host.await(() -> rowShowing(list, name) < 0, 10000));
        assertTrue(chats.im.store.conversations(chats.me).isEmpty());
        chats.host.run(2500);
        assertTrue(rowShowing(list, name) < 0);
    }
}
