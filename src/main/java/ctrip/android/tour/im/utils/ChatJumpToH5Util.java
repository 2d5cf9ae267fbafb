/*
 * Opens chat users' H5 profile pages. jumpUserChatPage asks buildUserPageUrl for the address and
 * stops when none comes back. Otherwise it picks an Activity to open the page from. The
 * four-argument form forwards a null biz type, so no bizType parameter is added.
 */
package ctrip.android.tour.im.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.base.logical.component.CtripBaseApplication;

/**
 * Opens the H5 profile pages of chat users.
 */
public class ChatJumpToH5Util {

    /**
     * Compared by calling equals on this constant, so a null type is never treated as self.
     */
    private static final String TYPE_SELF = "self";


    /**
     * Same as the five-argument form without a biz type.
     */
    public static void jumpUserChatPage(Context context, String uid, String gid, String type) {
        jumpUserChatPage(context, uid, gid, null, type);
    }

    /**
     * type "self" opens the own profile page; any other type opens the profile of uid, with the
     * group and biz type it was reached from. Nothing opens for another user without a uid.
     */
    public static void jumpUserChatPage(Context context, String uid, String gid, String bizType, String type) {
        String url = buildUserPageUrl(uid, gid, bizType, type);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The Activity path is preferred: the given context when it is an Activity, otherwise the
        // application's current screen. An exception while asking for the current screen counts as
        // having no screen.
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            try {
                activity = CtripBaseApplication.getInstance().getCurrentActivity();
            } catch (Exception e) {
                activity = null;
            }
        }
        if (activity != null) {
            CtripH5Manager.openUrl(activity, url, null);
        } else {
            // With no Activity at all, the original context goes to the other CtripH5Manager entry
            // point.
            CtripH5Manager.goToH5AdvContainerWithWebviewHistoryBack(context, url, null);
        }
    }

    /**
     * The profile URL for the arguments, or null when another user's page is asked for without a
     * uid. Example: ("u1", "g9", "2", "other") gives MESSAGES_OTHER_DATA_URL + "u1&gid=g9&bizType=2".
     */
    private static String buildUserPageUrl(String uid, String gid, String bizType, String type) {
        if (TYPE_SELF.equals(type)) {
            return ChatRestConfig.MESSAGES_ME_DATA_URL;
        }
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        // Each value goes through Uri.encode, so a uid such as "a&b" cannot add query parameters
        // of its own. An empty gid or bizType is left out entirely.
        StringBuilder url = new StringBuilder(ChatRestConfig.MESSAGES_OTHER_DATA_URL).append(Uri.encode(uid));
        if (!TextUtils.isEmpty(gid)) {
            url.append("&gid=").append(Uri.encode(gid));
        }
        if (!TextUtils.isEmpty(bizType)) {
            url.append("&bizType=").append(Uri.encode(bizType));
        }
        return url.toString();
    }
}
