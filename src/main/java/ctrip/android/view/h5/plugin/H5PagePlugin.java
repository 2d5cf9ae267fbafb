/*
 * Exposes one page call. It moves to the main thread, reloads the attached web view if there is
 * one, and answers the callback either way.
 */
package ctrip.android.view.h5.plugin;

import android.webkit.JavascriptInterface;

/**
 * The "Page_a" plug-in: page control for the hybrid page.
 */
public class H5PagePlugin extends H5Plugin {
    public static final String TAG = "Page_a";

    public H5PagePlugin() {
        super();
    }

    /**
     * JS: Page_a.reloadCurrentPage({callback_tagname}). Reloads the page (the bridge check calls
     * it for a blank page), then answers the tag.
     */
    @JavascriptInterface
    public void reloadCurrentPage(String paramString) {
        writeLog(paramString);
        final H5URLCommand cmd = new H5URLCommand(paramString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.reload();
                }
                // The answer is sent right after the reload is requested, not after the new page
                // loads, and it goes to the same web view that is reloading.
                callBackToH5(cmd.getCallbackTagName(), null);
            }
        });
    }
}
