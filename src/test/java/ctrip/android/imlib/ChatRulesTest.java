/*
 * Checks two rules the chat client relies on, without logging in: the numeric values of send and
 * play statuses decode to MessageStatus entries of the same meaning, and ConversationSyncManager
 * lets only one sync run at a time.
 */
package ctrip.android.imlib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ctrip.android.imlib.chatenum.MessagePlayStatus;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.chatenum.MessageStatus;
import ctrip.android.imlib.manager.ConversationSyncManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChatRulesTest {

    /** One status column holds send and play states and is read back as MessageStatus. */
    @Test
    public void sendAndPlayStatesReadBackAsTheSameMessageStatus() {
        // Each send status's value must decode to the MessageStatus of the same name, so both
        // enums share one numbering.
        for (MessageSendStatus s : MessageSendStatus.values()) {
            assertEquals(s.name(), MessageStatus.fromValue(s.getValue()).name());
        }
        assertEquals(MessageStatus.PLATED, MessageStatus.fromValue(MessagePlayStatus.PLAY.getValue()));
        assertEquals(MessageStatus.NORMAL, MessageStatus.fromValue(MessagePlayStatus.UNPLAY.getValue()));
        // Unread and read are stored as 0 and 1.
        assertEquals(0, MessageReceivedStatus.UNREAD.getValue());
        assertEquals(1, MessageReceivedStatus.READ.getValue());
    }

    /** A sync runs alone: none starts while one is running, the next may start once it stopped. */
    @Test
    public void onlyOneConversationSyncRunsAtATime() {
        ConversationSyncManager.getIntance();
        ConversationSyncManager.startSync("a");
        // While "a" runs, no other sync may start.
        assertFalse(ConversationSyncManager.isCanSync());
        ConversationSyncManager.stopSync("a");
        // A true answer claims the slot: the very next call answers false.
        assertTrue(ConversationSyncManager.isCanSync());
        assertFalse(ConversationSyncManager.isCanSync());
        ConversationSyncManager.stopSync("b");
    }
}
