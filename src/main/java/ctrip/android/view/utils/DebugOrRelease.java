/*
 * Two static checks, each answering false when the context or the system service is missing.
 */
package ctrip.android.view.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells a debug build from a release one, and whether a network is up.
 */
public class DebugOrRelease {

    /** true when the app is debuggable (ApplicationInfo.FLAG_DEBUGGABLE) */
    public static boolean getDebugOrRelease(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        // The flag is set when the manifest marks the app as debuggable, which debug builds do by
        // default.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, and a network that is
        // only connecting counts as unavailable.
        return info != null && info.isConnected();
    }
}
