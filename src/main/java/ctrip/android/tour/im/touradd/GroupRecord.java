/*
 * Gives a static existence check for a group id by asking the chat client under "TL01", the same
 * code as BaseChatActivity.ChannelCode, for that group.
 */
package ctrip.android.tour.im.touradd;

import android.content.Context;
import android.text.TextUtils;

import ctrip.android.chat.bus.CTChatClientProxy;

/**
 * Local knowledge of groups, read through the chat client's group store.
 */
public class GroupRecord {

    /**
     * True when the chat client holds group info for gid, so a following getGroupInfo(gid) gives
     * a non-null result. An empty gid or any failure gives false.
     */
    public static boolean isGroupExist(Context context, String gid) {
        if (TextUtils.isEmpty(gid)) {
            return false;
        }
        try {
            // Only a null result means absent; the returned info itself is not kept.
            return CTChatClientProxy.getInstance("TL01").getGroupInfo(gid) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
