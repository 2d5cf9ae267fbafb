/*
 * Answers a yes/no network question through one static method and keeps no state between calls.
 */
package ctrip.android.tour.im.touradd;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network availability as the connectivity service reports it.
 */
public class ConnectivityUtil {

    /**
     * True when there is an active network that is connected or connecting. A null context or a
     * missing service counts as no network.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        // Any exception from the service lookup is caught and reported as no network, so callers
        // need no try of their own.
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            // isConnectedOrConnecting also counts a network that is still coming up, so true does
            // not promise a usable connection yet.
            return info != null && info.isConnectedOrConnecting();
        } catch (Exception e) {
            return false;
        }
    }
}
