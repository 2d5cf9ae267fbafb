/*
 * setBadgeCount finds this app's launcher activity and sends one implicit broadcast naming the
 * package, the class and the count. Launchers that do not listen simply ignore it, and nothing
 * tells the caller whether the badge changed.
 */
package ctrip.base.core.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

/**
 * Sets the number shown on the launcher icon, for launchers that listen to the badge broadcast.
 */
public class BadgeUtil {

    private static final String ACTION_BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void setBadgeCount(Context context, int count) {
        if (context == null) {
            return;
        }
        if (count < 0) {
            // Negative counts are sent as 0, the same as clearing the badge.
            count = 0;
        }
        String launcherClass = getLauncherClassName(context);
        if (launcherClass == null) {
            // An app with no launcher activity sends nothing.
            return;
        }
        Intent intent = new Intent(ACTION_BADGE);
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClass);
        context.sendBroadcast(intent);
    }

    public static void clearAppBadge(Context context) {
        setBadgeCount(context, 0);
    }

    private static String getLauncherClassName(Context context) {
        PackageManager pm = context.getPackageManager();
        // The query is limited to this package, so only the app's own ACTION_MAIN /
        // CATEGORY_LAUNCHER activities are found, and the first one is taken.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        try {
            java.util.List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            if (list != null && !list.isEmpty() && list.get(0).activityInfo != null) {
                // Wrapping the name in ComponentName returns it unchanged, fully qualified as the
                // package manager reports it.
                return new ComponentName(context.getPackageName(), list.get(0).activityInfo.name).getClassName();
            }
        } catch (Exception e) {
            // A failing query is printed and treated as having no launcher activity.
            e.printStackTrace();
        }
        return null;
    }
}
