/*
 * Calls the "chat/..." names on the Bus the way chat screens call them, against a ChatHost started
 * on the Robolectric application whose server counts requests by path. Each test makes two fresh
 * members and usually logs one in. It then calls names with the app id APP and waits on callbacks
 * or server counts through host.await, which polls a condition until a timeout. Voice tests record
 * through ShadowVoiceRecorder, whose static silent flag outlives a test and is reset in setUp.
 * tearDown logs out, so every test starts logged out.
 */
package ctrip.android.chat;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ctrip.android.chat.bus.CTChatClientProxy;
import ctrip.android.imlib.CTChatMessageBuilder;
import ctrip.android.imlib.ChatHost;
import ctrip.android.imlib.callback.CTChatAudioFinishRecorderCallBack;
import ctrip.android.imlib.callback.CTChatPalyCallBack;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CTChatSendMessageCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessagePlayStatus;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.listener.OnConversationChangedListener;
import ctrip.android.imlib.manager.CTChatAudioManager;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.business.bus.Bus;
import standin.im.ChatStore;
import standin.im.ImServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat bus names (host "chat") as the chat screens call them: voice, and the names CTChatClientTest leaves. */
@RunWith(RobolectricTestRunner.class)
public class ChatBusTest {

    /**
     * App id passed right after the name in every chat bus call.
     */
    private static final String APP = "TL01";

    private ChatHost host;
    private ImServer im;
    private String me;
    private String partner;

    @Before
    public void setUp() throws Exception {
        // A new host and two new members are made for every test, so only static state carries
        // over between tests.
        host = ChatHost.start(RuntimeEnvironment.getApplication());
        im = host.server.chatRest.im;
        me = host.newMember();
        partner = host.newMember();
        // The flag is static and one test sets it to true, so it is cleared before any recording
        // starts.
        ShadowVoiceRecorder.silent = false;
    }

    @After
    public void tearDown() throws Exception {
        host.logout();
    }

    /** Collects what a callback was given, first call first. */
    private static class Calls<T> implements CTChatResultCallBack<T> {
        /**
         * Copy-on-write lists, because a callback can run on a different thread from the test that
         * reads it.
         */
        final List<ErrorCode> codes = new CopyOnWriteArrayList<ErrorCode>();
        final List<T> values = new CopyOnWriteArrayList<T>();

        @Override
        public void onResult(ErrorCode errorCode, T t, Exception e) {
            codes.add(errorCode);
            // Null results are not stored, so values can be shorter than codes: a failed call adds
            // a code but no value.
            if (t != null) {
                values.add(t);
            }
        }
    }

    /**
     * Waits up to 10 s for at least one call, which fails the test on timeout. It returns the same
     * object so a caller can chain .values or .codes.
     */
    private <T> Calls<T> answered(Calls<T> calls) throws InterruptedException {
        assertTrue(host.await(() -> !calls.codes.isEmpty(), 10000));
        return calls;
    }

    /** The text of the recording dialog showing, or null. */
    private static String dialogText() {
        // Only the latest dialog is checked. Once that dialog is dismissed it is no longer
        // showing, and null comes back.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        ViewGroup content = dialog.findViewById(android.R.id.content);
        // Reads the first child of the dialog's content view as the TextView that holds the
        // recording text.
        return ((TextView) content.getChildAt(0)).getText().toString();
    }

    private static boolean headsetReceiverRegistered() {
        // Matches on the class-name suffix, so any receiver whose class name ends in
        // HeadsetReceiver counts as registered with the application.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver().getClass().getName().endsWith("HeadsetReceiver")) {
                return true;
            }
        }
        return false;
    }

    @Test
    @Config(shadows = ShadowVoiceRecorder.class)
    public void voiceIsRecordedSentAsAudioAndPlayed() throws Exception {
        host.loginAndWait(me);
        // An activity is passed as the context for the recording calls, because they show a
        // dialog.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> clip = new CopyOnWriteArrayList<Object>();
        Bus.callData(screen, "chat/prepare_record", APP, new CTChatAudioFinishRecorderCallBack() {
            @Override
            public void onFinished(float seconds, String filePath) {
                clip.add(seconds);
                clip.add(filePath);
            }
        });
        // Lets 1000 ms of work run so the recording is under way before the dialog text is read.
        host.run(1000);
        assertTrue(dialogText().startsWith("正在录音"));
        // want_to_cancel_record switches the dialog to the release-to-cancel text. is_recording
        // switches it back, and the recording keeps going.
        Bus.callData(screen, "chat/want_to_cancel_record", APP);
        assertEquals("松开手指，取消发送", dialogText());
        Bus.callData(screen, "chat/is_recording", APP);
        assertTrue(dialogText().startsWith("正在录音"));
        // The 1000 ms and 1500 ms runs add up to 2.5 s, which is why the finished clip must be at
        // least 2.5 s long.
        host.run(1500);
        Bus.callData(screen, "chat/finish_record", APP);
        assertNull(dialogText());
        assertTrue((Float) clip.get(0) >= 2.5f);
        String path = (String) clip.get(1);
        // The file is non-empty because ShadowVoiceRecorder.stop writes a header and padding to
        // the output path.
        assertTrue(path.endsWith(".amr") && new File(path).length() > 0);

        // sent as an audio message: stored as sending, then the file goes to the voice upload
        int uploads = host.server.count("/voice/v1/api/upload");
        final List<MessageSendStatus> statuses = new CopyOnWriteArrayList<MessageSendStatus>();
        // The partner id is lowercased to match the partnerId the store reports, as the
        // conversations test checks. The clip length is given as 3.
        CTChatMessage audio = CTChatMessageBuilder.creatAudioMessage(ConversationType.chat, partner.toLowerCase(), "",
                path, 3, null, "");
        Bus.callData(host.app, "chat/send_message", APP, audio, new CTChatSendMessageCallBack() {
            @Override
            public void onSent(CTChatMessage m, MessageSendStatus status, String msg) {
                statuses.add(status);
            }
        });
        assertTrue(host.await(() -> host.server.count("/voice/v1/api/upload") > uploads, 10000));
        // The first status reported must be SENDING. The wait above only proves that the upload
        // happened.
        assertEquals(MessageSendStatus.SENDING, statuses.get(0));
        ChatHost.Result<List<CTChatMessage>> stored = host.call("chat/get_messages", APP, ConversationType.chat,
                partner.toLowerCase(), 20, null);
        // The newest stored message in the conversation is this one, and it keeps the local file
        // path.
        assertEquals(path, ((CTChatAudioMessage) stored.value.get(stored.value.size() - 1).getContent()).getAudioPath());

        // played as the chat screen plays it; a second play stops the first
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.app, Uri.parse(path)), new ShadowMediaPlayer.MediaInfo(3000, 100));
        final List<String> first = new CopyOnWriteArrayList<String>();
        final List<String> second = new CopyOnWriteArrayList<String>();
        Bus.callData(host.app, "chat/audio_play", APP, path, player(first));
        host.run(1000);
        Bus.callData(host.app, "chat/audio_pause", APP);
        Bus.callData(host.app, "chat/audio_resume", APP);
        // The 1000 ms and 2500 ms runs together pass the 3000 ms length, so the first play
        // completes after its pause and resume.
        host.run(2500);
        assertEquals(Arrays.asList("prepared", "pause", "resume", "complete"), first);
        // A headset receiver is registered while audio is in use, and audio_release removes it.
        assertTrue(headsetReceiverRegistered());
        // Starting a second play stops the first one, which gives the first list a trailing stop.
        // audio_stop then stops the second play.
        Bus.callData(host.app, "chat/audio_play", APP, path, player(second));
        host.run(500);
        Bus.callData(host.app, "chat/audio_stop", APP);
        assertEquals("stop", first.get(first.size() - 1));
        assertEquals(Arrays.asList("prepared", "stop"), second);
        Bus.callData(host.app, "chat/audio_release", APP);
        assertFalse(headsetReceiverRegistered());
    }

    /**
     * Records each playback callback as a word in the given list, in call order.
     */
    private static CTChatPalyCallBack player(final List<String> events) {
        return new CTChatPalyCallBack() {
            @Override
            public void onPrepared() {
                events.add("prepared");
            }

            @Override
            public void onComplete() {
                events.add("complete");
            }

            @Override
            public void onError() {
                events.add("error");
            }

            @Override
            public void onPause() {
                events.add("pause");
            }

            @Override
            public void onResume() {
                events.add("resume");
            }

            @Override
            public void onStop() {
                events.add("stop");
            }
        };
    }

    /** A clip under a second, a cancelled one and one from a microphone that hears nothing are dropped with their files. */
    @Test
    @Config(shadows = ShadowVoiceRecorder.class)
    public void recordingsTooShortCancelledOrSilentAreDropped() throws Exception {
        final List<String> clips = new CopyOnWriteArrayList<String>();
        CTChatAudioFinishRecorderCallBack callBack = new CTChatAudioFinishRecorderCallBack() {
            @Override
            public void onFinished(float seconds, String filePath) {
                clips.add(filePath);
            }
        };
        Bus.callData(host.app, "chat/prepare_record", APP, callBack);
        // The path of the file being written is read right after prepare, so the test can later
        // check that the file was deleted.
        File shortClip = new File(CTChatAudioManager.getInstance().getCurrentFilePath());
        // 500 ms is under a second, so finish_record shows the too-short toast and no clip is
        // reported.
        host.run(500);
        Bus.callData(host.app, "chat/finish_record", APP);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());

        Bus.callData(host.app, "chat/prepare_record", APP, callBack);
        File cancelled = new File(CTChatAudioManager.getInstance().getCurrentFilePath());
        host.run(2000);
        // A clip cancelled after 2 s is dropped just the same, and the callback is not called.
        Bus.callData(host.app, "chat/cancle_record", APP);

        // With silent set, getMaxAmplitude always returns 0, and the test expects the
        // permission-failure toast within 5 s.
        ShadowVoiceRecorder.silent = true;
        Bus.callData(host.app, "chat/prepare_record", APP, callBack);
        File silent = new File(CTChatAudioManager.getInstance().getCurrentFilePath());
        assertTrue(host.await(() -> "录音失败，请检查录音权限".equals(ShadowToast.getTextOfLatestToast()), 5000));
        host.run(2000);
        Bus.callData(host.app, "chat/finish_record", APP);
        // None of the three attempts reached the callback, and all three files were removed.
        assertTrue(clips.isEmpty());
        assertFalse(shortClip.exists() || cancelled.exists() || silent.exists());
    }

    /** User and group names answered from the store, in the forms the tour screens call them. */
    @Test
    public void usersAndGroupsAnswerFromTheStore() throws Exception {
        // A nanoTime suffix makes the group id unique on every run.
        String gid = "g" + System.nanoTime();
        im.createGroup(gid, "Trip group", partner, me);
        // The group and its first message are set up on the server before me logs in.
        im.sendToGroupAs(partner, gid, "welcome");
        host.loginAndWait(me);
        CTChatClientProxy chat = CTChatClientProxy.getInstance(APP);
        CTChatUserInfo guide = new CTChatUserInfo();
        guide.setUserID("guide" + System.nanoTime());
        guide.setNick("Guide Li");
        assertTrue(chat.setUserInfo(guide));
        // The nick is read back by polling, because setUserInfo returns before the stored value
        // can be read.
        assertTrue(host.await(() -> "Guide Li".equals(chat.getUserInfo(guide.getUserID()).getNick()), 5000));

        Calls<Object> info = new Calls<Object>();
        Bus.callData(host.app, "chat/get_group_info_async", APP, gid, info);
        // Once the async call has answered, getGroupInfo reads the group name synchronously.
        answered(info);
        assertEquals("Trip group", chat.getGroupInfo(gid).getGroupName());
        // Membership of me is polled for, because it can arrive after the group info.
        assertTrue(host.await(() -> chat.getGroupMember(gid, me) != null, 10000));
        assertTrue(chat.isInGroup(gid, me));
        assertFalse(chat.isInGroup(gid, "nobody"));
        Calls<List<CTChatGroupMember>> members = new Calls<List<CTChatGroupMember>>();
        chat.getActivityGroupMembers(gid, 10, members);
        // A page of up to 10 holds both members, partner and me.
        assertEquals(2, answered(members).values.get(0).size());
    }

    /** Conversation names and the conversation listener. */
    @Test
    public void conversationsAndTheirListeners() throws Exception {
        im.sendAs(partner, me, "one");
        host.loginAndWait(me);
        CTChatClientProxy chat = CTChatClientProxy.getInstance(APP);
        // LatestActivity's page of conversations (five arguments)
        assertTrue(host.await(() -> {
            Calls<List<CTConversationInfo>> page = new Calls<List<CTConversationInfo>>();
            chat.loadConversations(ConversationType.normal, true, 20, "", page);
            try {
                List<CTConversationInfo> list = answered(page).values.get(0);
                return list.size() == 1 && list.get(0).getChatMessage() != null;
            } catch (InterruptedException e) {
                return false;
            }
        }, 15000));
        Calls<List<CTConversationInfo>> all = new Calls<List<CTConversationInfo>>();
        Bus.callData(host.app, "chat/get_conversations", APP, true, all);
        assertNotNull(answered(all).values.get(0).get(0).getChatMessage());
        // The one message sent before login is still unread.
        assertEquals(1, all.values.get(0).get(0).getUnReadCount());
        // The partner id is passed as created but reported in lowercase.
        assertEquals(partner.toLowerCase(), chat.getConversation(ConversationType.chat, partner, null).getPartnerId());

        final List<CTConversationInfo> changed = new CopyOnWriteArrayList<CTConversationInfo>();
        chat.setOnConversationChangedListener(partner, new OnConversationChangedListener() {
            @Override
            public void onChanged(List<CTConversationInfo> list) {
                changed.addAll(list);
            }
        });
        im.sendAs(partner, me, "two");
        assertTrue(host.await(() -> !changed.isEmpty(), 10000));
        // After removal the listener must receive nothing for 2 s, even though a third message
        // arrives.
        chat.removeOnConversationChangedListener(partner);
        changed.clear();
        im.sendAs(partner, me, "three");
        host.run(2000);
        assertTrue(changed.isEmpty());
    }

    /** Read receipt, played, updated, pulled and deleted messages. */
    @Test
    public void messageNamesReachTheStoreAndTheServer() throws Exception {
        ChatStore.Msg sent = im.sendAs(partner, me, "voice later");
        host.loginAndWait(me);
        String id = partner.toLowerCase();
        CTChatMessage message = null;
        // Polls every 200 ms for up to 15 s until the synced conversation has a last message.
        for (long end = System.currentTimeMillis() + 15000; message == null && System.currentTimeMillis() < end; host.run(200)) {
            List<CTConversationInfo> list = host.<List<CTConversationInfo>>call("chat/get_conversations_by_type", APP,
                    ConversationType.chat, true).value;
            message = list == null || list.isEmpty() ? null : list.get(0).getChatMessage();
        }
        assertNotNull(message);
        Calls<Object> receipt = new Calls<Object>();
        Bus.callData(host.app, "chat/do_message_read_receipt", APP, ConversationType.chat, me, id, receipt);
        assertEquals(CTChatResultCallBack.ErrorCode.SUCCESS, answered(receipt).codes.get(0));
        // The receipt reaches the server's store, which now has the sent message as read for me.
        assertTrue(im.store.isRead(me, sent));

        message.setReceivedStatus(MessageReceivedStatus.READ);
        Bus.callData(host.app, "chat/update_message", APP, message);
        // mark_message_as_play answers true at once. Its stored effect is checked after 500 ms.
        assertEquals(true, Bus.callData(host.app, "chat/mark_message_as_play", APP, message));
        host.run(500);
        CTChatMessage stored = host.<List<CTChatMessage>>call("chat/get_messages", APP, ConversationType.chat, id, 20, null).value.get(0);
        assertEquals(MessagePlayStatus.PLAY, stored.getPlayStatus());
        // Saving the message as READ through update_message leaves no unread messages in the
        // conversation.
        assertEquals(Integer.valueOf(0), host.<Integer>call("chat/get_unread_message_count", APP, ConversationType.chat, id).value);

        // The pull count is taken before the call, so the wait sees the one bulk request that
        // pull_messages causes.
        int pulls = host.server.count("getLatestMessageInBulk");
        Bus.callData(host.app, "chat/pull_messages", APP, id);
        assertTrue(host.await(() -> host.server.count("getLatestMessageInBulk") > pulls, 10000));

        assertEquals(true, Bus.callData(host.app, "chat/delete_message", APP, stored));
        // Deleting removes the message on the server as well as in the local store.
        assertTrue(host.await(() -> im.store.conversationMessages(me, partner, false).isEmpty(), 10000));
        assertTrue(host.<List<CTChatMessage>>call("chat/get_messages", APP, ConversationType.chat, id, 20, null).value.isEmpty());
    }

    /** Logged out, the names answer at once: a failed login once, nothing found, nothing done. */
    @Test
    public void namesAnswerOnceWhenLoggedOut() throws Exception {
        Calls<Object> conversation = new Calls<Object>();
        // Logged out, get_conversation returns null at once and its callback gets LOGIN_FAILED.
        assertNull(Bus.callData(host.app, "chat/get_conversation", APP, ConversationType.chat, partner, conversation));
        host.run(2000);
        // After 2 s there is still exactly one code, so the failure is reported only once.
        assertEquals(Arrays.asList(CTChatResultCallBack.ErrorCode.LOGIN_FAILED), conversation.codes);
        CTChatMessage message = CTChatMessageBuilder.createTextMessage(ConversationType.chat, partner, "hi");
        // Logged out, both names return false.
        assertEquals(false, Bus.callData(host.app, "chat/mark_message_as_play", APP, message));
        assertEquals(false, Bus.callData(host.app, "chat/delete_message", APP, message));
    }
}
