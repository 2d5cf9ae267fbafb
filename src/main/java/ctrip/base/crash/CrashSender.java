/*
 * Schedules upload of cached crash files, at most ten per call, each posted by its own
 * CrashUploadRunnable on a newly created executor.
 */
package ctrip.base.crash;

import android.content.Context;

import ctrip.android.activity.task.PriorityExecutor;
import ctrip.base.core.http.SOAHTTPUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;

public class CrashSender {
    private static final String UPLOAD_CRASH_URL = "11600/collectCrash.json";
    public static void checkUploadCrashLog(Context context) {
        Executor executor = new PriorityExecutor(1);
        List<File> list = CrashCache.getAllUploadFile(context);
        int maxFileNum = 10;
        int number = 0;
        for (File file : list) {
            executor.execute(new CrashUploadRunnable(file, SOAHTTPUtil.generateUrl(UPLOAD_CRASH_URL, false)));
            // The count is checked after submission, so the tenth file is queued before the loop
            // stops. Later files wait for another call, because only successful uploads delete
            // files.
            if (++number >= maxFileNum) {
                break;
            }
        }
    }

}
