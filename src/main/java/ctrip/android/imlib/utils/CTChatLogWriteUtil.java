/*
 * Builds monitor entries and hands them to CtripActionLogUtil.logMonitor, each with a metric key,
 * a numeric value and string tags. Every entry starts from tags(), which fills in the name, the
 * result flag and the current user id; the caller may then add its own keys. Durations are
 * measured from a start time the caller keeps: read getCurTime before the work and pass that value
 * in afterwards.
 */
package ctrip.android.imlib.utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Performance and error logs of the chat SDK, written through CtripActionLogUtil. result is 1 for
 * success and 0 for failure; times are in milliseconds.
 */
public class CTChatLogWriteUtil {

    public static long getCurTime() {
        return System.currentTimeMillis();
    }

    /**
     * The signed-in user as logs show it.
     */
    public static Object logUserInfo() {
        // On a JSONException the partly filled object is still returned, so building log data
        // never throws.
        JSONObject userInfo = new JSONObject();
        try {
            userInfo.put("uid", CommonUtil.getUserId());
            userInfo.put("login", CommonUtil.isLogin());
        } catch (JSONException e) {
            LogUtils.e("logUserInfo error; message = " + e.getMessage());
        }
        return userInfo;
    }

    /**
     * Each call returns a fresh map, so callers can add keys without affecting other entries. uid
     * is "" when nobody is signed in.
     */
    private static Map<String, String> tags(String name, int result) {
        Map<String, String> tags = new HashMap<>();
        tags.put("name", name);
        tags.put("result", String.valueOf(result));
        tags.put("uid", CommonUtil.getUserId());
        return tags;
    }

    /**
     * A REST call of the SDK: its name, when it started and whether it worked.
     */
    public static void logApiPerformance(String apiName, long startTime, int result) {
        // The value is in seconds: a call started 1500 ms earlier logs 1.5.
        CtripActionLogUtil.logMonitor("o_im_api_performance",
                (getCurTime() - startTime) / 1000.0, tags(apiName, result));
    }

    /**
     * A public method of the SDK.
     */
    public static void logSDKApiPerformance(String apiName, long startTime, int result) {
        CtripActionLogUtil.logMonitor("o_im_sdk_api_performance",
                (getCurTime() - startTime) / 1000.0, tags(apiName, result));
    }

    public static void logApiAllUnreadMessageCount(int count, boolean success) {
        Map<String, String> tags = tags("getAllUnreadMessageCount", success ? 1 : 0);
        tags.put("count", String.valueOf(count));
        // The count is logged twice, as the metric value and as a tag.
        CtripActionLogUtil.logMonitor("o_im_all_unread_count", (double) count, tags);
    }

    public static void logDeleteConversation(String partnerId, boolean success) {
        Map<String, String> tags = tags("deleteConversation", success ? 1 : 0);
        tags.put("partnerId", partnerId);
        CtripActionLogUtil.logMonitor("o_im_delete_conversation", 0.0, tags);
    }

    public static void logGetConversation(int count, boolean success, String reason) {
        Map<String, String> tags = tags("getConversation", success ? 1 : 0);
        tags.put("reason", reason);
        CtripActionLogUtil.logMonitor("o_im_get_conversation", (double) count, tags);
    }

    public static void logGetConversationsBrief(boolean success, String reason) {
        Map<String, String> tags = tags("GetConversationsBrief", success ? 1 : 0);
        tags.put("reason", reason);
        CtripActionLogUtil.logMonitor("o_im_get_conversations_brief", 0.0, tags);
    }

    /**
     * How long a sync of the given kind ("conversation", "message") took since beginTime.
     */
    public static void logSynchronizetime(long beginTime, String type) {
        Map<String, String> tags = tags("synchronize", 1);
        tags.put("type", type);
        // A beginTime of 0 or less logs 0 seconds instead of the whole time since the epoch.
        double seconds = beginTime > 0 ? (getCurTime() - beginTime) / 1000.0 : 0.0;
        CtripActionLogUtil.logMonitor("o_im_synchronize_time", seconds, tags);
    }

    public static void logTcpDisconnect() {
        // Result 0 marks the drop; logTcpReconnect logs the same name with result 1.
        CtripActionLogUtil.logMonitor("o_im_tcp_disconnect", 0.0, tags("tcp", 0));
    }

    public static void logTcpReconnect(int times, long beginTime) {
        Map<String, String> tags = tags("tcp", 1);
        tags.put("times", String.valueOf(times));
        CtripActionLogUtil.logMonitor("o_im_tcp_reconnect", (getCurTime() - beginTime) / 1000.0, tags);
    }

    public static void logExceptionMessage(Exception e, String where) {
        Map<String, String> tags = tags(where, 0);
        // A null exception still produces an entry, with an empty exception tag and an empty
        // message.
        tags.put("exception", e == null ? "" : e.toString());
        CtripActionLogUtil.logMonitor("o_im_exception", 0.0, tags);
        LogUtils.e(where + " exception: " + (e == null ? "" : e.getMessage()));
    }
}
