/*
 * Posts a Runnable to the main looper that throws an IllegalStateException, crashing the app on
 * the main thread.
 */
package ctrip.base.crash;

import android.os.Handler;
import android.os.Looper;

/**
 * Crash test of the debug menu: crashes the app on the main thread, so the installed crash
 * handlers can be checked end to end.
 */
public class NativeCrashHandler {

    public static void test() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Thrown later on the main thread, not in the caller, so test() itself returns
                // normally.
                throw new IllegalStateException("crash test from the debug menu");
            }
        });
    }
}
