/*
 * Lazily builds one Handler on the main looper and posts, delays or removes runnables through it,
 * so callers on any thread reach the main thread.
 */
package ctrip.android.activity.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class UiHandler {

    private static Handler sHandler;

    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    public static boolean post(Runnable runnable) {
        // Returns false for null, or when the main looper is quitting.
        return runnable != null && getHandler().post(runnable);
    }

    public static boolean postDelayed(Runnable runnable, long delayMillis) {
        return runnable != null && getHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        getHandler().removeCallbacks(runnable);
    }
}
