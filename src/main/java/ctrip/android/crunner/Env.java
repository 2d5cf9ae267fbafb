/*
 * Fixed paths for the CRunner folder on external storage and its Log subfolder, plus the device
 * API level, all computed at class load.
 */
package ctrip.android.crunner;

import android.os.Build;
import android.os.Environment;

public class Env {
    public static final String S_ROOT_CRUNNER_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CRunner/";

    public static final int API = Build.VERSION.SDK_INT;//sdk版本

    public static final String S_ROOT_LOG_FOLDER = S_ROOT_CRUNNER_FOLDER + "Log/";
}
