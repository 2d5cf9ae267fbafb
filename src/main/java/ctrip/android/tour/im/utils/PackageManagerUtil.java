/*
 * Both checks first ask ActivityManager. They fall back to the current Activity held by
 * CtripBaseApplication when the system answer is missing, does not mention this app, or throws.
 * The fallback counts a screen as visible only while it is not finishing.
 */
package ctrip.android.tour.im.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import ctrip.base.logical.component.CtripBaseApplication;

import java.util.List;

/**
 * Answers whether the app, or one of its screens, is what the user sees.
 */
public class PackageManagerUtil {

    /**
     * True when this app's process is in the foreground. When the system gives no process list,
     * an app with a resumed screen counts as foreground.
     */
    public static boolean isRunningForeground(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // A null service or an empty list falls through to the Activity check rather than
            // answering false.
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null && processes.size() > 0) {
                String pkg = context.getPackageName();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // The first process whose name equals the package decides the answer.
                    // Foreground importance gives true; any other importance gives false without
                    // reaching the fallback.
                    if (info != null && TextUtils.equals(info.processName, pkg)) {
                        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Activity current = currentActivity();
        return current != null && !current.isFinishing();
    }

    /**
     * True when the screen on top is the class named className. The task list is asked first;
     * where the system does not give it, the app's current screen is compared.
     */
    @SuppressWarnings("deprecation")
    public static boolean isTopActivity(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the front task is requested.
            List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
            if (tasks != null && tasks.size() > 0 && tasks.get(0).topActivity != null) {
                ComponentName top = tasks.get(0).topActivity;
                // When the top task belongs to another package, the answer comes from the fallback
                // instead of being false.
                if (TextUtils.equals(top.getPackageName(), context.getPackageName())) {
                    return className.equals(top.getClassName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Activity current = currentActivity();
        // className must be the fully qualified name, since it is compared with
        // getClass().getName(); a simple class name never matches.
        return current != null && !current.isFinishing() && className.equals(current.getClass().getName());
    }

    /**
     * Returns null when getting the application instance or its current Activity throws.
     */
    private static Activity currentActivity() {
        try {
            return CtripBaseApplication.getInstance().getCurrentActivity();
        } catch (Exception e) {
            return null;
        }
    }
}
