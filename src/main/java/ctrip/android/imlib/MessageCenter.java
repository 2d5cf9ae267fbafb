/*
 * getNotifyId derives a number for each conversation, and notifyMessage turns a received message
 * into an app-private broadcast carrying that number; nothing is sent when notification is not
 * wanted.
 */
package ctrip.android.imlib;

import android.content.Context;
import android.content.Intent;

import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.utils.LogUtils;

/**
 * Hands a received message to the app's notification receiver: a broadcast inside the app's
 * own package with the action {@link #ACTION_RECEIVE_MESSAGE}, the Parcelable extra "message" and
 * the notification id (one per conversation) as "notifyId".
 */
public class MessageCenter {

    public static final String ACTION_RECEIVE_MESSAGE = "ctrip.android.imlib.action.RECEIVE_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_NOTIFY_ID = "notifyId";

    /**
     * One notification slot per conversation: the partner id's hash code.
     */
    public static int getNotifyId(String jid) {
        // A null partner id maps to 0, and two ids with equal hash codes share one slot.
        return jid == null ? 0 : jid.hashCode();
    }

    /**
     * @param needNotify false sends nothing
     */
    public static void notifyMessage(Context context, int notifyId, boolean needNotify, CTChatMessage message) {
        if (context == null || message == null || !needNotify) {
            return;
        }
        try {
            Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
            // setPackage limits delivery to receivers in this app's own package.
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_MESSAGE, message);
            intent.putExtra(EXTRA_NOTIFY_ID, notifyId);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogUtils.e("notifyMessage error; message = " + e.getMessage());
        }
    }
}
