/*
 * Robolectric tests that write rows through the application's ContentResolver and read them back
 * through other helpers. They check that the conversation and user-message providers can be
 * reached by their content URIs and that their queries see those rows.
 */
package com.ctrip.im.orm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.tour.im.touradd.ConversationRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ImProvidersTest {

    @Test
    public void conversationBlockStateIsStoredThroughTheManifestProvider() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(ConversationColumns.OWNER_ID, "m00000001");
        row.put(ConversationColumns.PARTNER_ID, "m00000002");
        row.put(ConversationColumns.TYPE, "chat");
        row.put(ConversationColumns.TITLE, "Customer Two");
        row.put(ConversationColumns.AVATAR_URL, "");
        row.put(ConversationColumns.CREATE_TIME, "1514764800000");
        row.put(ConversationColumns.LAST_ACTIVITY_TIME, "1514764800000");
        row.put(ConversationColumns.IS_BLOCK, 0);
        // The row stores lower-case ids, while the calls below pass upper-case ones. The block
        // flag starts at 0, so the first query expects false.
        resolver.insert(ConversationColumns.getContentUri(), row);
        assertFalse(ConversationRecord.queryBlockState(RuntimeEnvironment.getApplication(), "M00000001", "M00000002"));
        // updateBlockState must report success, and the next query must then see the block set.
        assertTrue(ConversationRecord.updateBlockState(RuntimeEnvironment.getApplication(), true, "M00000001", "M00000002"));
        assertTrue(ConversationRecord.queryBlockState(RuntimeEnvironment.getApplication(), "M00000001", "M00000002"));
    }

    @Test
    public void userMessageCallCountsUnreadWithTheGivenSql() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int read = 0; read < 3; read++) {
            ContentValues m = new ContentValues();
            m.put(UserMessageColumns.FROM, "m00000002");
            m.put(UserMessageColumns.TO, "m00000001");
            m.put(UserMessageColumns.BODY, "text " + read);
            // Only the first of the three messages is marked read, so two stay unread and the
            // expected count is 2.
            m.put(UserMessageColumns.READ, read == 0 ? 1 : 0);
            resolver.insert(UserMessageColumns.getContentUri(), m);
        }
        // The provider's call method receives the count SQL as its argument and returns the result
        // in a Bundle under the same method-name key. The where clause names the column _read
        // directly.
        Bundle result = resolver.call(UserMessageColumns.getContentUri(), UserMessageProvider.QUERY_USER_UNREAD_COUNT,
                "select count(*) from " + UserMessageColumns.TABLE_NAME + " where _read = 0", null);
        assertEquals(2, result.getInt(UserMessageProvider.QUERY_USER_UNREAD_COUNT));
    }
}
