/*
 * Holds the application context and the signed-in CTLoginInfo in static fields that the rest of
 * the SDK reads. From these it derives the user id, the sign-in state, a masked display id and a
 * sync start time. setContext must run before anything needs the context; ChatSDKSettings, for
 * one, reads it for its preferences. setCTLoginInfo and destroyCTLoginInfo switch the user, and
 * getUserId returns "" while nobody is set.
 */
package ctrip.android.imlib.utils;

import android.content.Context;
import android.text.TextUtils;

import ctrip.android.imlib.model.CTLoginInfo;

/**
 * Process-wide state of the chat SDK: the application context and the signed-in chat user.
 */
public class CommonUtil {

    private static Context sContext;
    /**
     * volatile, so a sign-in or sign-out on one thread is seen by getUserId on any other.
     */
    private static volatile CTLoginInfo sLoginInfo;

    public static void setContext(Context context) {
        // Stores the application context when there is one, so the static field never holds an
        // Activity.
        sContext = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static CTLoginInfo getCTLoginInfo() {
        return sLoginInfo;
    }

    public static void setCTLoginInfo(CTLoginInfo loginInfo) {
        sLoginInfo = loginInfo;
    }

    public static void destroyCTLoginInfo() {
        sLoginInfo = null;
    }

    /**
     * The signed-in chat user id, or "" when nobody is signed in.
     */
    public static String getUserId() {
        // The field is read once into a local, so a concurrent destroyCTLoginInfo cannot null it
        // between the check and the return.
        CTLoginInfo info = sLoginInfo;
        if (info == null || info.getUserID() == null) {
            return "";
        }
        return info.getUserID();
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(getUserId());
    }

    /**
     * A user id as a display name when no nick is known: the first two and the last two characters
     * with the middle masked, e.g. "m12345678" gives "m1*****78". Ids of four characters or fewer
     * keep their first character only.
     */
    public static String encryptUID(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        int length = uid.length();
        StringBuilder builder = new StringBuilder();
        // For example, "abcd" gives "a***", while "abcde" gives "ab*de".
        if (length <= 4) {
            builder.append(uid.charAt(0));
            for (int i = 1; i < length; i++) {
                builder.append('*');
            }
            return builder.toString();
        }
        builder.append(uid, 0, 2);
        for (int i = 2; i < length - 2; i++) {
            builder.append('*');
        }
        builder.append(uid, length - 2, length);
        return builder.toString();
    }

    /**
     * The server timestamp a conversation sync starts from; a missing or malformed value starts
     * from the beginning (0).
     */
    public static long getLastSyncTimestampServer(String lastSyncTimeServer) {
        return StringUtils.toLong(lastSyncTimeServer, 0L);
    }
}
