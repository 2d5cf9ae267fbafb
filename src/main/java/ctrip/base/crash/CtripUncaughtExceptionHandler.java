/*
 * Default uncaught-exception handler installed by CrashUtils.initTools, wrapping whatever handler
 * was set before. For each crash it logs the trace in the test environment and caches a report
 * when the crash A/B switch reads B. It then either passes the exception to the previous handler
 * or ends the process itself.
 */
package ctrip.base.crash;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import ctrip.android.bundle.framework.HealthChecker;
import ctrip.business.controller.CtripConfig;

import java.util.concurrent.TimeoutException;

public class CtripUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Context mContext;
    private Thread.UncaughtExceptionHandler mOtherHandler;

    public CtripUncaughtExceptionHandler(Context context, Thread.UncaughtExceptionHandler otherHandler) {
        mContext = context;
        mOtherHandler = otherHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable tr) {
        uncaughtException(thread, tr, mContext, mOtherHandler, false);
    }

    /**
     * Static so it can also be called directly with isNativeException set; the cache write always
     * happens before the process is killed or the old handler runs.
     */
    public static void uncaughtException(Thread thread, Throwable tr, Context mContext, Thread.UncaughtExceptionHandler mOtherHandler, boolean isNativeException) {
        // only when test env is true
        if (CtripConfig.isTestEnv()) {
            long id = thread.getId();
            String stackTraceString = Log.getStackTraceString(tr);
            Log.e(mContext.getPackageName(), "FATAL EXCEPTION: " + id + "\n" + stackTraceString);
        }
        //online error cache, only when ab test is B
        if (CrashUtils.isCrashABTestB()) {
            CrashCache.writeToCache(thread, tr, isNativeException);
        }
        // The process is ended here for native crashes, when there is no previous handler, or for
        // filtered exceptions, so none of these reach the previous handler.
        if ((isNativeException || mOtherHandler == null) || isIgnoreException(tr)) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {

            } finally {
                // Kept in finally so that an interrupted 300 ms pause still ends the process.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } else {
            mOtherHandler.uncaughtException(thread, tr);
        }
    }

    private static boolean isIgnoreException(Throwable tr) {
        // Timeouts whose message mentions AssetInputStream finalize are treated as ignorable;
        // every other case is decided by HealthChecker.
        if (tr instanceof TimeoutException && !TextUtils.isEmpty(tr.getMessage()) && tr.getMessage().contains("android.content.res.AssetManager$AssetInputStream.finalize()")) {
            return true;
        }
        return HealthChecker.getInstance().needFilter(tr);
    }

}
