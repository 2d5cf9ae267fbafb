// Stand-in for the push SDK's cn.jpush.android.api.BasicPushNotificationBuilder (JPush Android
// SDK, a vendor jar served by no registry). It holds the notification style the app sets up
// (status bar icon, flags, defaults) and builds the notification the push stand-in
// (JPushInterface.deliver) posts for a message.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class BasicPushNotificationBuilder {

    static final String CHANNEL_ID = "jpush_default";

    /** Icon resource shown in the status bar; 0 falls back to the application icon. */
    public int statusBarDrawable;
    /** Notification.FLAG_* bits added to the notification, e.g. FLAG_AUTO_CANCEL. */
    public int notificationFlags = Notification.FLAG_AUTO_CANCEL;
    /** Notification.DEFAULT_* bits (sound, vibration, lights). */
    public int notificationDefaults = Notification.DEFAULT_ALL;

    protected final Context mContext;

    public BasicPushNotificationBuilder(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Builds the notification for one message. The title defaults to the application label, as
     * the real SDK does for a push without a title.
     */
    @SuppressWarnings("deprecation")
    Notification buildNotification(String title, String alert, PendingIntent contentIntent) {
        int icon = statusBarDrawable != 0 ? statusBarDrawable : mContext.getApplicationInfo().icon;
        if (icon == 0) {
            icon = android.R.drawable.stat_notify_chat;
        }
        if (title == null || title.length() == 0) {
            title = String.valueOf(mContext.getPackageManager().getApplicationLabel(mContext.getApplicationInfo()));
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(alert)
                .setTicker(alert)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.defaults = notificationDefaults;
        notification.flags |= notificationFlags;
        return notification;
    }
}
