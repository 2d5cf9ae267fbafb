// Stand-in for the Weibo SDK's com.sina.weibo.sdk.utils.LogUtil (a vendor jar served by no
// registry): its debug log call, written to the device log.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }
}
