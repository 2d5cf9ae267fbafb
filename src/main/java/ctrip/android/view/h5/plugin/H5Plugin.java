/*
 * Holds what every plug-in shares: the page objects it serves, a main-thread handler, and helpers
 * that log and answer JS calls. setAttachedView fills the page fields from whatever host it gets.
 * callBackToH5 sends results through mWebView, or only logs when there is none. clear drops
 * pending posts, so work queued by a JS call does not run after teardown.
 */
package ctrip.android.view.h5.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.foundation.util.LogUtil;

import org.json.JSONObject;

/**
 * Base of the JS plug-ins of the hybrid container. A plug-in is added to an H5WebView as a
 * JavaScript interface; its @JavascriptInterface methods run on a binder thread, so UI work goes
 * through mHandler (main looper). Results go back to the page with callBackToH5, which needs the
 * plug-in to be attached to its web view (setAttachedView).
 */
public class H5Plugin {
    /**
     * Bound to the main looper whatever thread builds the plug-in, so posted runnables may touch
     * views.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected Activity h5Activity;
    protected H5Fragment h5Fragment;
    protected Context mContext;
    protected H5URLCommand urlCommand;
    protected H5WebView mWebView;

    public H5Plugin() {
    }

    public H5Plugin(H5WebView webView) {
        this();
        setAttachedView(null, webView);
    }

    public H5Plugin(H5Fragment fragment) {
        this();
        setAttachedView(fragment, null);
    }

    /**
     * Takes the page the plug-in serves: an H5Fragment (whose web view is used when webView is
     * null), another support Fragment or an Activity, and the web view results go to.
     */
    public void setAttachedView(Object pageContext, H5WebView webView) {
        // This is checked before the general Fragment case, so an H5Fragment also sets h5Fragment
        // and lends its web view.
        if (pageContext instanceof H5Fragment) {
            h5Fragment = (H5Fragment) pageContext;
            h5Activity = h5Fragment.getActivity();
            if (webView == null) {
                webView = h5Fragment.getH5WebView();
            }
        } else if (pageContext instanceof Fragment) {
            h5Activity = ((Fragment) pageContext).getActivity();
        } else if (pageContext instanceof Activity) {
            h5Activity = (Activity) pageContext;
        }
        if (webView != null) {
            mWebView = webView;
            // When the host gave no activity, the web view's context is used if it is an activity.
            if (h5Activity == null && webView.getContext() instanceof Activity) {
                h5Activity = (Activity) webView.getContext();
            }
        }
        // mContext prefers the activity, then the web view's context, which may not be an
        // activity. With neither available it keeps its previous value.
        if (h5Activity != null) {
            mContext = h5Activity;
        } else if (webView != null) {
            mContext = webView.getContext();
        }
    }

    /** The command of a JS call that waits for a permission (see H5Fragment.checkPermissions). */
    public H5URLCommand getURLCommand() {
        return urlCommand;
    }

    public H5WebView getWebView() {
        return mWebView;
    }

    public void writeLog(String log) {
        // Logs both to logcat under the H5Plugin tag with the subclass name, and to the web view's
        // own log.
        LogUtil.d("H5Plugin", getClass().getSimpleName() + ": " + log);
        if (mWebView != null) {
            mWebView.writeLog(log);
        }
    }

    public void callBackToH5(String tagName, JSONObject params) {
        callBackToH5(tagName, null, params);
    }

    /** errorCode, when set, is a text of the form "(-20x)message". */
    public void callBackToH5(String tagName, String errorCode, JSONObject params) {
        if (mWebView != null) {
            mWebView.callBackToH5(tagName, errorCode, params);
        } else {
            LogUtil.d("H5Plugin", "no web view for callback " + tagName);
        }
    }

    /** Releases what the plug-in holds when its web view is destroyed. */
    public void clear() {
        // Passing null removes every pending runnable and message of this handler, including
        // queued callbacks to the page.
        mHandler.removeCallbacksAndMessages(null);
        urlCommand = null;
    }
}
