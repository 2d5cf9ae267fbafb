/*
 * Static helpers for the chat screens, with no shared state apart from one SharedPreferences file.
 * getNickNameUserGroup tries the group member, the SDK user info, the local user record and
 * finally the masked uid, stopping at the first nick that is not blank and not the uid itself.
 * sendAsyncHttpPost builds its JSON body with mapToJsonObject. The bulletin methods store a closed
 * flag and a text per group in that file, under keys made from the gid plus a suffix.
 */
package ctrip.android.tour.im.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import ctrip.android.chat.bus.CTChatClientProxy;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.network.request.CTChatRequestAPI;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.tour.im.touradd.UserRecord;
import ctrip.business.commhttpclient.CtripHTTPCallback;
import ctrip.business.commhttpclient.CtripHTTPClient;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Helpers shared by the chat screens: display names, JSON requests and the per-group bulletin
 * state kept in preferences.
 */
public class ChatCommonFunction {

    private static final String BULLETIN_SP = "ChatGroupBulletin";
    /**
     * Keys are gid plus a suffix, so one gid gets two separate entries that cannot clash.
     */
    private static final String BULLETIN_CLOSED_SUFFIX = "_closed";
    private static final String BULLETIN_TEXT_SUFFIX = "_bulletin";

    /**
     * The uid masked for display, as the chat SDK masks it for conversation titles, so one user
     * shows the same way everywhere.
     */
    public static String encryptUID(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        return CommonUtil.encryptUID(uid);
    }

    /**
     * A JSON object with one member per map entry; values go through JSONObject.wrap, so maps,
     * collections and JSON values nest. Entries whose value cannot be wrapped are left out.
     */
    public static JSONObject mapToJsonObject(Map<String, Object> map) {
        JSONObject json = new JSONObject();
        if (map == null) {
            return json;
        }
        Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            // Null keys are skipped, since JSONObject.put rejects a null name.
            if (entry.getKey() == null) {
                continue;
            }
            try {
                // wrap gives null for values it cannot convert, and those are dropped; a null map
                // value becomes JSONObject.NULL and is kept.
                Object value = JSONObject.wrap(entry.getValue());
                if (value != null) {
                    json.put(entry.getKey(), value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Records whether the logged-in user is an IM user, in the preferences the chat SDK reads.
     */
    public static void saveIMUserToSP(Context context, boolean bIMUser) {
        if (context == null) {
            return;
        }
        CTChatRequestAPI.saveIMUserToSP(context, bIMUser);
    }

    /**
     * POSTs the parameters as a JSON body to url; the callback gets the outcome on the HTTP
     * client's thread.
     */
    public static void sendAsyncHttpPost(Context context, String url, Map<String, Object> params, CtripHTTPCallback callback) {
        JSONObject body = mapToJsonObject(params);
        // A null params map gives the body "{}".
        CtripHTTPClient.getNewClient().asyncPost(url, body.toString(), callback);
    }

    /**
     * The name of uid within group gid: the group nickname, else the user's own nick, else the
     * nick stored in the local user table, else the masked uid.
     */
    public static String getNickNameUserGroup(Context context, String uid, String gid) {
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        String nick = null;
        // An exception from the SDK lookups is caught, so the local and masked fallbacks still
        // run.
        try {
            if (!TextUtils.isEmpty(gid)) {
                CTChatGroupMember member = CTChatClientProxy.getInstance("TL01").getGroupMember(gid, uid);
                if (member != null) {
                    nick = member.getNick();
                }
            }
            // A nick that only repeats the uid counts as missing, so the next source is tried.
            if (isBlankOrUid(nick, uid)) {
                CTChatUserInfo userInfo = CTChatClientProxy.getInstance("TL01").getUserInfo(uid);
                if (userInfo != null) {
                    nick = userInfo.getNick();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The local table lookup needs a context; without one the masked uid is used.
        if (isBlankOrUid(nick, uid) && context != null) {
            nick = UserRecord.getNickName(context, "", uid);
        }
        if (isBlankOrUid(nick, uid)) {
            nick = encryptUID(uid);
        }
        return nick;
    }

    private static boolean isBlankOrUid(String nick, String uid) {
        // Example: for uid abc123, a nick of "  " or "ABC123" counts as missing.
        return nick == null || TextUtils.isEmpty(nick.trim()) || nick.equalsIgnoreCase(uid);
    }

    public static void setBulletinIsClosed(Context context, String gid, boolean closed) {
        // commit writes to disk synchronously on the calling thread.
        bulletinPrefs(context).edit().putBoolean(gid + BULLETIN_CLOSED_SUFFIX, closed).commit();
    }

    public static boolean getBulletinIsClosed(Context context, String gid) {
        // Defaults to false when nothing was saved for gid.
        return bulletinPrefs(context).getBoolean(gid + BULLETIN_CLOSED_SUFFIX, false);
    }

    /**
     * Stores the bulletin text as it was when the user closed it ("title&body").
     */
    public static void saveBulletin(Context context, String gid, String bulletin) {
        bulletinPrefs(context).edit().putString(gid + BULLETIN_TEXT_SUFFIX, bulletin).commit();
    }

    /**
     * The bulletin text saved for gid, or "" when none was saved.
     */
    public static String getBulletin(Context context, String gid) {
        return bulletinPrefs(context).getString(gid + BULLETIN_TEXT_SUFFIX, "");
    }

    private static SharedPreferences bulletinPrefs(Context context) {
        // One private file serves every group; groups are told apart only by their keys.
        return context.getSharedPreferences(BULLETIN_SP, Context.MODE_PRIVATE);
    }
}
