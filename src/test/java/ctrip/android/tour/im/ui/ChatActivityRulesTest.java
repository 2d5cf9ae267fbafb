/*
 * Opens ChatActivity through tour_chat links and checks its message list and avatar taps against
 * the chat server held by ChatScreens. layout flattens the adapter into text, with "|" for each
 * time separator, so a test can compare the whole list as one string. row and status find a
 * message by its text through rowShowing and return null when it is not shown. opened waits for
 * the next H5 page the screen starts and reads its URL.
 */
package ctrip.android.tour.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.chatenum.SysMessageType;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.R;
import standin.Vendor;
import standin.im.ChatStore;

import static ctrip.android.tour.im.ui.ChatScreens.rowShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat list's rules (time separators, resend) and the links the tour services give its avatars. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityRulesTest {

    private ChatScreens chats;

    @Before
    public void setUp() throws Exception {
        chats = new ChatScreens();
    }

    @After
    public void tearDown() throws Exception {
        chats.end();
    }

    private ChatActivity open(String uid) throws Exception {
        // Every chat opens with bizType 2, and 500 ms of host work runs before the list is read.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                chats.link("ctrip://wireless/tour_chat?uid=" + uid + "&bizType=2")).setup().get();
        chats.host.run(500);
        return chat;
    }

    /** The row the list's adapter gives for the text (bound with its listeners), or null. */
    private static View row(ListView list, String text) {
        int position = rowShowing(list, text);
        // A negative position from rowShowing means no row shows the text.
        return position < 0 ? null : list.getAdapter().getView(position, null, list);
    }

    /** The send status of the row showing the text, or null. */
    private static MessageSendStatus status(ListView list, String text) {
        int position = rowShowing(list, text);
        // The send status is read from the adapter's item, not from the row view.
        return position < 0 ? null : ((CTChatMessage) list.getAdapter().getItem(position)).getSendStatus();
    }

    /** The list as text: "|" for a time separator, else the message text. */
    private static String layout(ListView list) {
        StringBuilder out = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        // Items that are not CTChatMessage are skipped, and other system or content types add
        // nothing; for example separator, one, two, separator, three gives "| one two | three".
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (!(item instanceof CTChatMessage)) {
                continue;
            }
            Object content = ((CTChatMessage) item).getContent();
            if (content instanceof CTChatSysMessage && ((CTChatSysMessage) content).getType() == SysMessageType.SYS_TIME_DEFAULT) {
                out.append("| ");
            } else if (content instanceof CTChatTextMessage) {
                out.append(((CTChatTextMessage) content).getContent()).append(' ');
            }
        }
        // trim drops the space left after the last entry.
        return out.toString().trim();
    }

    @Test
    public void aSeparatorGoesInAfterAMinuteAndAFailedRowIsResentOnTap() throws Exception {
        // messages of an hour ago, waiting for the member's next login
        long t0 = System.currentTimeMillis() - 3600000L;
        chats.im.sendAs(chats.partner, chats.me, "one", t0);
        chats.im.sendAs(chats.partner, chats.me, "two", t0 + 30000);
        // The messages are 30 s and then 70 s apart: one gets the leading separator, two (30 s
        // later) gets none, and three (70 s after two) gets another.
        chats.im.sendAs(chats.partner, chats.me, "three", t0 + 100000);
        chats.host.loginAndWait(chats.me);
        ListView list = open(chats.partner).findViewById(R.id.chat_listview);
        assertTrue(chats.host.await(() -> rowShowing(list, "three") >= 0, 10000));
        assertEquals("| one two | three", layout(list));

        // a chat with an id the chat server does not know yet: the send fails until its account exists
        String later = "M9" + System.nanoTime() % 10000000L;
        ChatActivity chat = open(later);
        ListView laterList = chat.findViewById(R.id.chat_listview);
        ((TextView) chat.findViewById(R.id.chat_input)).setText("still there?");
        chat.findViewById(R.id.chat_send_button).performClick();
        assertTrue(chats.host.await(() -> status(laterList, "still there?") == MessageSendStatus.ERROR, 10000));
        // The account is created only after the failure; substring(2) keeps the digits for the
        // phone field. Tapping the failed row's status icon then resends the message.
        chats.host.server.accounts.add(later, "later" + later, "pw", "137" + later.substring(2), "Later");
        row(laterList, "still there?").findViewById(R.id.cttour_chat_row_status).performClick();
        assertTrue(chats.host.await(() -> chats.received(later, "still there?"), 10000));
        // After the resend the row must read SENT and its status icon must be GONE.
        assertTrue(chats.host.await(() -> status(laterList, "still there?") == MessageSendStatus.SENT
                && row(laterList, "still there?").findViewById(R.id.cttour_chat_row_status).getVisibility() == View.GONE, 5000));
    }

    @Test
    public void avatarsOpenThePagesTheSessionUrlsName() throws Exception {
        // Registers the member as an advisor with id 2001, which the avatar links below must
        // carry.
        chats.host.server.vendor.advisors.put(chats.me, new Vendor.Advisor(2001, Vendor.ROLE_ADVISOR));
        ChatStore.Msg hi = chats.im.sendAs(chats.partner, chats.me, "hi advisor");
        chats.host.loginAndWait(chats.me);
        ChatActivity chat = open(chats.partner);
        ListView list = chat.findViewById(R.id.chat_listview);
        assertTrue(chats.host.await(() -> rowShowing(list, "hi advisor") >= 0, 10000));
        // Tapping the partner's avatar opens the customer detail page with that message's id as
        // serviceNoteId; tapping the member's own avatar below opens the plain detail page.
        row(list, "hi advisor").findViewById(R.id.cttour_chat_row_avatar).performClick();
        assertEquals("https://tourh5.fat.qa.example/webapp/tours/csplatform/customerdetail?advisorId=2001&serviceNoteId="
                + hi.id + "&privilege=1", opened(chat));

        ((TextView) chat.findViewById(R.id.chat_input)).setText("how can I help");
        chat.findViewById(R.id.chat_send_button).performClick();
        assertTrue(chats.host.await(() -> rowShowing(list, "how can I help") >= 0, 10000));
        row(list, "how can I help").findViewById(R.id.cttour_chat_row_avatar).performClick();
        assertEquals("https://tourh5.fat.qa.example/webapp/tours/csplatform/detail?advisorId=2001", opened(chat));
    }

    /** The url of the H5 page the screen opened last, waiting for the session links if need be. */
    private String opened(ChatActivity chat) throws Exception {
        android.content.Intent[] next = new android.content.Intent[1];
        // The assignment inside the lambda stores the intent so it can be read after the wait.
        assertTrue(chats.host.await(() -> (next[0] = shadowOf(chat).getNextStartedActivity()) != null, 10000));
        // The URL comes from the "url" key of the intent's "data" bundle.
        Bundle data = next[0].getBundleExtra("data");
        return data.getString("url");
    }
}
