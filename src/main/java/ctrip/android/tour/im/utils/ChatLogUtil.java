/*
 * Sends chat analytics events to CtripActionLogUtil.logCode. Each public method fills a parameter
 * map and hands it to log, which prints the stack trace of any exception and swallows it. The
 * trace methods share safeLoginUid and stamp events with System.currentTimeMillis in milliseconds.
 */
package ctrip.android.tour.im.utils;

import android.text.TextUtils;

import ctrip.base.logical.util.CtripActionLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Chat analytics. Every trace goes to the action log as a code with its parameters; failures of
 * the analytics agent never reach the caller.
 */
public class ChatLogUtil {

    /**
     * Logs code with the free-text message under "msg". A null message logs the code alone.
     */
    public static void writeLog(String code, String msg) {
        // Only writeLog drops an empty or null code; the trace methods pass any code on to log.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        if (msg != null) {
            params.put("msg", msg);
        }
        log(code, params);
    }

    /**
     * A 1:1 chat event: the own uid, the partner uid and the time of the event.
     */
    public static void chatCommonLogTrace(String code, String partnerUid) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UID", safeLoginUid());
        // A null partner becomes an empty string, so the ToUID key is always present.
        params.put("ToUID", partnerUid == null ? "" : partnerUid);
        params.put("Timestamp", System.currentTimeMillis());
        log(code, params);
    }

    /**
     * A group chat event: the own uid, the group id and the time of the event.
     */
    public static void groupChatCommonLogTrace(String code, String gid) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UID", safeLoginUid());
        params.put("GroupID", gid == null ? "" : gid);
        params.put("Timestamp", System.currentTimeMillis());
        log(code, params);
    }

    /**
     * Returns an empty string when the login lookup returns null or throws, so a trace is still
     * written without a logged-in user.
     */
    private static String safeLoginUid() {
        try {
            String uid = ctrip.android.chat.utils.ChatLoginUtil.getLoginUid();
            return uid == null ? "" : uid;
        } catch (Exception e) {
            return "";
        }
    }

    private static void log(String code, Map<String, Object> params) {
        try {
            CtripActionLogUtil.logCode(code, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
