// Stand-in for the push SDK's cn.jpush.android.api.JPushInterface (JPush Android SDK, a vendor
// jar served by no registry; its push service can't run here). It keeps the SDK's public action
// and extra names and does on this device what the SDK and its push service do for the app:
// init() hands out a registration id (generated once, kept in preferences) and sends the app the
// REGISTRATION broadcast; deliver() is the push service's side, called by the start command or a
// test to deliver one message: it sends NOTIFICATION_RECEIVED, posts the notification built by
// the app's BasicPushNotificationBuilder, and opening that notification sends
// NOTIFICATION_OPENED with the same extras. Broadcasts go to the app's own package with the
// package name as category, as the real SDK sends them.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static final String TAG = "JPush";
    /** Manifest meta-data the SDK requires before it registers. */
    private static final String META_APPKEY = "JPUSH_APPKEY";
    private static final String PREFS = "cn.jpush.android.prefs";
    private static final String PREF_REGISTRATION_ID = "registration_id";

    private static volatile boolean sDebug;
    private static volatile Context sContext;
    private static volatile String sRegistrationId;
    private static final Map<Integer, BasicPushNotificationBuilder> sBuilders =
            new LinkedHashMap<Integer, BasicPushNotificationBuilder>();
    private static Integer sLastBuilderId;
    private static final AtomicLong sMsgIds = new AtomicLong(System.currentTimeMillis() % 100000000000L);
    private static final AtomicInteger sNotificationIds = new AtomicInteger(1);

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /**
     * Registers this device. The registration id is made once per install and kept; every init
     * sends the app ACTION_REGISTRATION_ID with it. Nothing is registered when the manifest lacks
     * JPUSH_APPKEY, as with the real SDK.
     */
    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sContext = app;
        String appKey = readAppKey(app);
        if (appKey == null || appKey.length() == 0) {
            Log.e(TAG, "JPUSH_APPKEY meta-data is missing in the manifest; not registering");
            return;
        }
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString(PREF_REGISTRATION_ID, null);
        if (regId == null || regId.length() == 0) {
            regId = newRegistrationId();
            prefs.edit().putString(PREF_REGISTRATION_ID, regId).commit();
        }
        sRegistrationId = regId;
        debug("registered, registration id " + regId);

        Intent intent = appIntent(app, ACTION_REGISTRATION_ID);
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        app.sendBroadcast(intent);
    }

    /** The registration id, or "" while the device is not registered. */
    public static String getRegistrationID(Context context) {
        if (sRegistrationId != null) {
            return sRegistrationId;
        }
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(PREF_REGISTRATION_ID, "");
    }

    public static void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        if (builderId == null || builder == null) {
            return;
        }
        synchronized (sBuilders) {
            sBuilders.put(builderId, builder);
            sLastBuilderId = builderId;
        }
    }

    /**
     * The push service's side: delivers one notification message to this registered device, the
     * way the service would. The app gets ACTION_NOTIFICATION_RECEIVED, a notification is posted
     * with the style of the builder the app set last (a default one when none was set), and
     * opening it sends ACTION_NOTIFICATION_OPENED with the same extras.
     *
     * @param extrasJson the message's custom fields as a JSON object text (EXTRA_EXTRA), or null
     * @return the message id, or null when the device is not registered (init not run)
     */
    public static String deliver(Context context, String title, String alert, String extrasJson) {
        Context app = sContext != null ? sContext : context.getApplicationContext();
        if (app == null || sRegistrationId == null) {
            Log.e(TAG, "deliver: device not registered, message dropped");
            return null;
        }
        String msgId = String.valueOf(sMsgIds.incrementAndGet());
        int notificationId = sNotificationIds.getAndIncrement();

        Bundle extras = new Bundle();
        extras.putString(EXTRA_MSG_ID, msgId);
        extras.putInt(EXTRA_NOTIFICATION_ID, notificationId);
        extras.putString(EXTRA_NOTIFICATION_TITLE, title);
        extras.putString(EXTRA_ALERT, alert);
        if (extrasJson != null) {
            extras.putString(EXTRA_EXTRA, extrasJson);
        }

        BasicPushNotificationBuilder builder;
        synchronized (sBuilders) {
            builder = sLastBuilderId != null ? sBuilders.get(sLastBuilderId) : null;
        }
        if (builder == null) {
            builder = new BasicPushNotificationBuilder(app);
        }
        Intent opened = appIntent(app, ACTION_NOTIFICATION_OPENED);
        opened.putExtras(extras);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getBroadcast(app, notificationId, opened, flags);
        Notification notification = builder.buildNotification(title, alert, contentIntent);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(notificationId, notification);
        }
        debug("delivered message " + msgId + " as notification " + notificationId);

        Intent received = appIntent(app, ACTION_NOTIFICATION_RECEIVED);
        received.putExtras(extras);
        app.sendBroadcast(received);
        return msgId;
    }

    private static Intent appIntent(Context app, String action) {
        Intent intent = new Intent(action);
        intent.addCategory(app.getPackageName());
        intent.setPackage(app.getPackageName());
        return intent;
    }

    private static String readAppKey(Context app) {
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(META_APPKEY);
                return value != null ? value.toString().trim() : null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found", e);
        }
        return null;
    }

    /** A 19-character lower-case hex id, the shape of the SDK's ids. */
    private static String newRegistrationId() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(19);
        for (int i = 0; i < 19; i++) {
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString();
    }

    private static void debug(String msg) {
        if (sDebug) {
            Log.d(TAG, msg);
        }
    }
}
