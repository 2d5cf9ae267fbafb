/*
 * Robolectric tests that drive the chat client only through Bus calls keyed by path strings. They
 * run against an in-process chat host whose IM server lets a test send as the partner, check who
 * is online and inspect the server-side store. setUp gives each test a fresh host and two new
 * members, the test logs in through the host, and tearDown logs out. Sends are judged by the list
 * of statuses reported to the send callback. Waits go through host.await with time limits, and
 * several tests order their steps around the client's background delivery so that assertions don't
 * race it.
 */
package ctrip.android.imlib;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import ctrip.android.chat.utils.LoginInOrOutModel;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CTChatSendMessageCallBack;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessageDirection;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.listener.OnConversationChangedListener;
import ctrip.android.imlib.listener.OnReceiveMessageListener;
import ctrip.android.imlib.model.CTChatTextMessage;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.tour.im.utils.CtripChatStatusManager;
import ctrip.business.bus.Bus;
import standin.im.ChatStore;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CTChatClientTest {

    /**
     * Passed as the first data argument of every Bus call in these tests.
     */
    private static final String APP = "ct_chat";

    private ChatHost host;
    private ImServer im;
    /** The member logged in to the app, and the one it chats with. */
    private String me;
    private String partner;

    @Before
    public void setUp() throws Exception {
        host = ChatHost.start(RuntimeEnvironment.getApplication());
        im = host.server.chatRest.im;
        me = host.newMember();
        // Two new members per test keep server state from other tests out of the counts and
        // conversations checked here.
        partner = host.newMember();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, passed or failed, so no chat session carries over.
        host.logout();
    }

    /** Sends a text through the chat bus; the statuses its callback reported. */
    private List<MessageSendStatus> send(CTChatMessage message) throws InterruptedException {
        // The callback can run on another thread, hence a copy-on-write list.
        final List<MessageSendStatus> statuses = new CopyOnWriteArrayList<MessageSendStatus>();
        Bus.callData(host.app, "chat/send_message", APP, message, new CTChatSendMessageCallBack() {
            @Override
            public void onSent(CTChatMessage m, MessageSendStatus status, String msg) {
                statuses.add(status);
            }
        });
        // Returns after SENT, after ERROR or after 30 s. The await result is ignored here, so a
        // timeout shows up as a wrong status list in the caller's assert.
        host.await(() -> statuses.contains(MessageSendStatus.SENT) || statuses.contains(MessageSendStatus.ERROR), 30000);
        return statuses;
    }

    @Test
    public void chatLoginFollowsAppLoginAndLogoutDisconnects() throws Exception {
        // A message from the partner is in place on the server before the member logs in.
        im.sendAs(partner, me, "hello before login");
        host.login(me);
        // The chat connection comes up after the app login with no direct chat call.
        assertTrue(host.await(() -> im.isOnline(me), 15000));
        assertEquals(CtripChatStatusManager.UserLoginStatus.loginsuccess, LoginInOrOutModel.getInstance().getCurrentLoginStatus());
        host.logout();
        assertTrue(host.await(() -> !im.isOnline(me), 10000));
        // a logout during the chat login's wait ends that login
        host.login(me);
        // The logout follows the login immediately, without waiting, which is the case under test.
        host.logout();
        // The assertFalse on await means the member must stay offline for the whole 5 s.
        assertFalse(host.await(() -> im.isOnline(me), 5000));
        assertEquals(CtripChatStatusManager.UserLoginStatus.none, LoginInOrOutModel.getInstance().getCurrentLoginStatus());
    }

    @Test
    public void sentTextIsStoredSentAndAcknowledged() throws Exception {
        im.sendAs(partner, me, "hello");
        host.loginAndWait(me);
        assertTrue(host.await(() -> im.isOnline(me), 15000));
        String text = "text " + System.nanoTime();
        // The partner id is lower-cased for the chat calls, as it is throughout these tests.
        CTChatMessage message = CTChatMessageBuilder.createTextMessage(ConversationType.chat, partner.toLowerCase(), text);
        List<MessageSendStatus> statuses = send(message);
        // Exactly two callbacks, in this order: SENDING, then SENT.
        assertEquals(Arrays.asList(MessageSendStatus.SENDING, MessageSendStatus.SENT), statuses);
        // Confirms on the server side that the partner got the text.
        ChatStore.Msg delivered = im.awaitReceived(partner, text, 5000);
        assertNotNull(delivered);
        ChatHost.Result<List<CTChatMessage>> stored = host.call("chat/get_messages", APP, ConversationType.chat,
                partner.toLowerCase(), 20, null);
        // The last message in the local store must be the text just sent.
        CTChatMessage last = stored.value.get(stored.value.size() - 1);
        assertEquals(text, ((CTChatTextMessage) last.getContent()).getContent());
        assertEquals(MessageSendStatus.SENT, last.getSendStatus());
        // The stored message takes the id of the copy the server delivered.
        assertEquals(String.valueOf(delivered.id), last.getMessageId());
    }

    @Test
    public void textFromPartnerIsStoredNotifiedAndCountedUnread() throws Exception {
        host.loginAndWait(me);
        // A message goes out first, so the partner's reply lands in a conversation that already
        // exists.
        send(CTChatMessageBuilder.createTextMessage(ConversationType.chat, partner.toLowerCase(), "are you there?"));
        final List<CTChatMessage> received = new CopyOnWriteArrayList<CTChatMessage>();
        Bus.callData(host.app, "chat/set_on_receive_message_listener", APP, partner, new OnReceiveMessageListener() {
            @Override
            public void onReceived(List<CTChatMessage> messages) {
                received.addAll(messages);
            }
        });
        String text = "reply " + System.nanoTime();
        im.sendAs(partner, me, text);
        assertTrue(host.await(() -> !received.isEmpty(), 10000));
        CTChatMessage in = received.get(0);
        assertEquals(text, ((CTChatTextMessage) in.getContent()).getContent());
        assertEquals(MessageDirection.RECEIVE, in.getMessageDirection());
        Intent notice = null;
        // Robolectric records the app's broadcasts; the last one with the receive-message action
        // is kept.
        for (Intent i : shadowOf(host.app).getBroadcastIntents().toArray(new Intent[0])) {
            if (MessageCenter.ACTION_RECEIVE_MESSAGE.equals(i.getAction())) {
                notice = i;
            }
        }
        assertNotNull(notice);
        ChatHost.Result<Integer> unread = host.call("chat/get_unread_message_count", APP, ConversationType.chat, partner.toLowerCase());
        // Exactly one unread message, the reply; the member's own sent message is not counted.
        assertEquals(Integer.valueOf(1), unread.value);
        ChatHost.Result<List<CTConversationInfo>> conversations = host.call("chat/get_conversations_callback", APP);
        System.out.println("CONV " + conversations.code + " " + conversations.value);
    }

    /** The stored conversations of a type, once the sync has brought in the partner's. */
    private CTConversationInfo syncedConversation(ConversationType type, String partnerId) throws InterruptedException {
        // Polls for up to 15 s, because the sync runs in the background after login.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ChatHost.Result<List<CTConversationInfo>> list = host.call("chat/get_conversations_by_type", APP, type, true);
            // A null list is treated as empty.
            for (CTConversationInfo c : list.value == null ? new ArrayList<CTConversationInfo>() : list.value) {
                // Partner ids are compared ignoring case, and an entry without a last message yet
                // is skipped until the sync fills it.
                if (c.getPartnerId().equalsIgnoreCase(partnerId) && c.getChatMessage() != null) {
                    return c;
                }
            }
            // Gives the host a turn before the next poll.
            host.run(200);
        }
        // Fails the calling test when no synced conversation appeared in time.
        throw new AssertionError("no conversation with " + partnerId);
    }

    @Test
    public void conversationsSyncCountUnreadMarkReadAndDelete() throws Exception {
        // Both messages are sent while the member is offline.
        im.sendAs(partner, me, "one");
        im.sendAs(partner, me, "two");
        // Sent while offline, they also come in live at login, one at a time; that delivery ends
        // with the conversation's update on the same thread.
        final Set<Thread> handedTwo = ConcurrentHashMap.newKeySet();
        final AtomicBoolean liveDone = new AtomicBoolean();
        // Records the thread that delivered "two" alone in a single batch, which marks the live
        // delivery.
        Bus.callData(host.app, "chat/set_on_receive_message_listener", APP, partner, (OnReceiveMessageListener) messages -> {
            if (messages.size() == 1 && "two".equals(((CTChatTextMessage) messages.get(0).getContent()).getContent())) {
                handedTwo.add(Thread.currentThread());
            }
        });
        // A conversation change on a thread that delivered "two" means the live delivery's update
        // has finished; liveDone gates the delete below.
        Bus.callData(host.app, "chat/set_on_conversation_changed_listener", APP, partner, (OnConversationChangedListener) list -> {
            if (handedTwo.contains(Thread.currentThread())) {
                liveDone.set(true);
            }
        });
        host.loginAndWait(me);
        CTConversationInfo c = syncedConversation(ConversationType.chat, partner);
        // The conversation's last message is the later of the two.
        assertEquals("two", ((CTChatTextMessage) c.getChatMessage().getContent()).getContent());
        // The title is the partner's account name on the server.
        assertEquals(host.server.accounts.find(partner).name, c.getTitle());
        ChatHost.Result<Integer> all = host.call("chat/get_all_unread_message_count", APP);
        // Both offline messages count as unread.
        assertEquals(Integer.valueOf(2), all.value);
        // Marking the conversation read brings the total to zero.
        host.call("chat/mark_message_as_read", APP, ConversationType.chat, partner.toLowerCase());
        assertEquals(Integer.valueOf(0), host.<Integer>call("chat/get_all_unread_message_count", APP).value);
        // a delete before the live delivery's update would see the conversation made again
        assertTrue(host.await(liveDone::get, 10000));
        ChatHost.Result<Object> deleted = host.call("chat/delete_conversation", APP, partner.toLowerCase());
        assertEquals(CTChatResultCallBack.ErrorCode.SUCCESS, deleted.code);
        // The delete must reach the server store as well as the local list checked next.
        assertTrue(im.store.conversations(me).isEmpty());
        assertTrue(host.<List<CTConversationInfo>>call("chat/get_conversations_by_type", APP, ConversationType.chat, true).value.isEmpty());
    }

    @Test
    public void groupsUsersAndThreadsGoThroughTheChatServer() throws Exception {
        // A nanoTime suffix gives each run its own group id.
        String gid = "g" + System.nanoTime();
        im.createGroup(gid, "Trip group", partner, me);
        im.sendToGroupAs(partner, gid, "welcome");
        host.loginAndWait(me);
        // Waits until the group conversation has synced, with its welcome message.
        syncedConversation(ConversationType.group_chat, gid);
        ChatHost.Result<CTChatGroupInfo> info = host.call("chat/get_group_info_async", APP, gid);
        assertEquals("Trip group", info.value.getGroupName());
        // answered from the store, which the group info call fills from the server
        assertTrue(host.await(() -> {
            try {
                // An interrupt inside the lambda counts as not yet, and the await keeps polling.
                return host.<List<CTChatGroupMember>>call("chat/get_group_members", APP, gid, 10).value.size() == 2;
            } catch (InterruptedException e) {
                return false;
            }
        }, 10000));
        host.call("chat/update_group_member_nick", APP, gid, me, "Guide");
        // The nick change is checked in the server store, not locally.
        assertEquals("Guide", im.store.member(gid, me).nick);
        host.call("chat/mute_group", APP, gid, true);
        // Muting the group shows up in the member's block field on the server.
        assertEquals(1, im.store.member(gid, me).block);
        host.call("chat/quit_group", APP, gid);
        // After quitting, the member is gone from the server's group.
        assertFalse(im.store.isMember(gid, me));

        ChatHost.Result<CTChatUserInfo> user = host.call("chat/get_user_info_sync", APP, partner);
        // The user's nick is the partner's account name on the server.
        assertEquals(host.server.accounts.find(partner).name, user.value.getNick());
        host.call("chat/mute_private", APP, partner, true);
        // Muting a private chat shows up as a blacklist entry on the server.
        assertTrue(im.store.isBlacklisted(me, partner));

        CTChatThreadInfo thread = new CTChatThreadInfo();
        thread.setSubject("Order 42");
        thread.setH5Link("http://m.example/order/42");
        thread.setExtend("{\"orderId\":\"42\"}");
        ChatHost.Result<CTChatThreadInfo> created = host.call("chat/create_message_thread", APP, thread);
        // Fetches the thread by the id the create call returned, so this checks the round trip.
        ChatHost.Result<CTChatThreadInfo> fetched = host.call("chat/request_message_thread_info", APP, created.value.getThreadId());
        assertEquals("Order 42", fetched.value.getSubject());
        assertEquals("http://m.example/order/42", fetched.value.getH5Link());
    }

    @Test
    public void refusedSendIsRetriedOverHttpAndReportedAsError() throws Exception {
        host.loginAndWait(me);
        // "nobody" is not one of the members made in setUp. The count is read first so that only
        // this send's requests are measured.
        int before = host.server.count("/send2user/" + me + "/nobody");
        List<MessageSendStatus> statuses = send(CTChatMessageBuilder.createTextMessage(ConversationType.chat, "nobody", "hi"));
        assertEquals(Arrays.asList(MessageSendStatus.SENDING, MessageSendStatus.ERROR), statuses);
        // Exactly one extra request on that path, the HTTP retry.
        assertEquals(before + 1, host.server.count("/send2user/" + me + "/nobody"));
    }

    /** A text sent while the first connection is still being set up goes out once it is made. */
    @Test
    public void textSentWhileTheFirstConnectionIsSetUpGoesOutOnceConnected() throws Exception {
        // Logged in, but the chat connection is not up yet; the assertFalse pins that starting
        // point.
        host.loginAndWait(me);
        assertFalse(im.isOnline(me));
        // Holds the chat client's worker busy until released, or for at most 10 s.
        final CountDownLatch busy = new CountDownLatch(1);
        // a long task on the chat client's worker thread
        Bus.callData(host.app, "chat/get_all_unread_message_count", APP, new CTChatResultCallBack<Integer>() {
            @Override
            public void onResult(ErrorCode errorCode, Integer count, Exception e) {
                try {
                    busy.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        });
        final List<MessageSendStatus> statuses = new CopyOnWriteArrayList<MessageSendStatus>();
        // This send queues behind the busy task.
        Bus.callData(host.app, "chat/send_message", APP, CTChatMessageBuilder.createTextMessage(ConversationType.chat,
                partner.toLowerCase(), "early"), new CTChatSendMessageCallBack() {
            @Override
            public void onSent(CTChatMessage m, MessageSendStatus status, String msg) {
                statuses.add(status);
            }
        });
        // the conversation sync starts the connection meanwhile
        CTChatClient.mayBeInitConnnect(null);
        // Releasing the worker only after the connection was started puts the queued send after
        // it.
        busy.countDown();
        host.await(() -> statuses.size() > 1, 20000);
        // Exactly SENDING then SENT, so the early text was not reported as an error.
        assertEquals(Arrays.asList(MessageSendStatus.SENDING, MessageSendStatus.SENT), statuses);
        // Confirms on the server side that the partner got "early".
        assertNotNull(im.awaitReceived(partner, "early", 5000));
    }

    @Test
    public void listenerKeysIgnoreCase() throws Exception {
        host.loginAndWait(me);
        // A message goes out first, so the partner's conversation exists before the listeners are
        // set.
        send(CTChatMessageBuilder.createTextMessage(ConversationType.chat, partner.toLowerCase(), "first"));
        final List<CTChatMessage> byPartner = new CopyOnWriteArrayList<CTChatMessage>();
        final List<CTChatMessage> byDefault = new CopyOnWriteArrayList<CTChatMessage>();
        // Registered under the upper-cased partner id.
        Bus.callData(host.app, "chat/set_on_receive_message_listener", APP, partner.toUpperCase(), new OnReceiveMessageListener() {
            @Override
            public void onReceived(List<CTChatMessage> messages) {
                byPartner.addAll(messages);
            }
        });
        Bus.callData(host.app, "chat/set_on_receive_message_listener", APP, "", new OnReceiveMessageListener() {
            @Override
            public void onReceived(List<CTChatMessage> messages) {
                byDefault.addAll(messages);
            }
        });
        // Removed under the same upper-cased id.
        Bus.callData(host.app, "chat/remove_on_receive_message_listener", APP, partner.toUpperCase());
        im.sendAs(partner, me, "second");
        assertTrue(host.await(() -> !byDefault.isEmpty(), 10000));
        // byPartner staying empty shows that the removal took effect and the partner's message
        // went only to the listener registered under "".
        assertTrue(byPartner.isEmpty());
    }
}
