/*
 * Polls a WebView page with a JavaScript check that reports whether window.app and
 * window.app.callback exist, retrying every 500 ms up to 30 times, and on an about:blank page asks
 * window.Page_a to reload once. autoCheckBridgeJS runs the script through asyncExcuteJS, whose
 * result reaches bridgeJsListener, which either stops polling or reposts checkBridgeRunnable on
 * the main thread. Once isBridgeSupport is true or the retries run out, checks stop until
 * resetBridgeChecker clears the flag and the counter.
 */
package ctrip.vbooking.link.vbk.webClient;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import ctrip.android.view.h5.plugin.H5UtilPlugin;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;

public class WebJsHelp {

    /**
     * Sent as callback_tagname in the reload request that the check script passes to
     * window.Page_a.reloadCurrentPage.
     */
    public static final String kAutoReloadWebviewCallbackTagName = "auto_x_reloadCurrentPage";

    /**
     * 自动判断是否加载 H5 Hybrid 绑定的 JavaScript，即所谓的 xBridge,
     * 1. 如果没有，则返回 false ，
     * 2. 如果有，则返回 true
     * 页面为 about:blank 时会尝试重新加载一次
     */
    private static final String kCheckHybridJS = "function checkIsHybrid() {" + "isHybrid=(window.app!=undefined)&&(window.app.callback!=undefined);"
            + (CtripConfig.isTestEnv() ? "console.log(\"Check isHybrid:\"+isHybrid);" : "")
            + "pxjson={callback_tagname:\"" + kAutoReloadWebviewCallbackTagName + "\"};" + "var href=location.href;" + "if(href == \"about:blank\" || href == undefined ){"
            + (CtripConfig.isTestEnv() ? "console.log(\"Found about:blank page, force reload it\");" : "")
            + "if (window.autoReloadCount == 1) { console.log(\"Already auto reload, exit!\")} else {"
            + "window.autoReloadCount = 1;" + "window.Page_a.reloadCurrentPage(JSON.stringify(pxjson));" + "}}" + "return isHybrid;" + "};" + "checkIsHybrid();";

    public boolean isBridgeSupport = false;
    private int retryCheckBridgeTimes = 0;
    /**
     * The counter is compared after it is incremented, so up to 30 retries follow the first check:
     * 31 evaluations with about 15 seconds of delays between them.
     */
    private final int maxRetryCheckBridgeTimes = 30;
    /**
     * Bound to the main looper, so retries run on the UI thread whichever thread delivered the
     * result.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable checkBridgeRunnable = new Runnable() {
        @Override
        public void run() {
            autoCheckBridgeJS();
        }
    };

    protected H5UtilPlugin h5UtilPlugin;
    private WebView webView;
    private Activity currentActivity;

    public WebJsHelp(H5UtilPlugin h5UtilPlugin, Activity ctivity, WebView webView){
        this.h5UtilPlugin = h5UtilPlugin;
        this.currentActivity = ctivity;
        this.webView = webView;
    }
    public void autoCheckBridgeJS() {
        // Does nothing once support is confirmed; the retry counter is not touched here.
        if (!isBridgeSupport) {
            String expression = kCheckHybridJS;
            asyncExcuteJS(expression, bridgeJsListener);
        }
    }

    private H5UtilPlugin.JavaScriptExecuteResultListener bridgeJsListener = new H5UtilPlugin.JavaScriptExecuteResultListener() {
        @Override
        public void onResult(String retString) {
            LogUtil.d("js check", "End checkBridgeIsSupport: " + retString);
            // evaluateJavascript returns the script's value JSON-encoded, so true arrives as
            // "true"; null, "null" or any other text parses as false and counts as a retry.
            isBridgeSupport = Boolean.parseBoolean(retString);
            if (isBridgeSupport) {
                handler.removeCallbacks(checkBridgeRunnable);
            } else {
                retryCheckBridgeTimes++;
                // The 30th false result still schedules a retry; the 31st stops polling.
                if (retryCheckBridgeTimes <= maxRetryCheckBridgeTimes) {
                    handler.postDelayed(checkBridgeRunnable, 500);
                } else {
                    // stop Handler
                    handler.removeCallbacks(checkBridgeRunnable);
                }
            }
        }

    };

    public void asyncExcuteJS(final String expression, final H5UtilPlugin.JavaScriptExecuteResultListener resultListener) {
        // evaluateJavascript exists from API 19; older devices go through h5UtilPlugin, and if it
        // or the activity is null nothing runs and the listener is never called, which ends
        // polling.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            if (currentActivity != null) {
                currentActivity.runOnUiThread(new Runnable() {
                    @TargetApi(19)
                    @Override
                    public void run() {
                        webView.evaluateJavascript(expression, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                if (resultListener != null) {
                                    resultListener.onResult(value);
                                }
                            }
                        });
                    }
                });

            }
        } else {
            if (h5UtilPlugin != null && currentActivity != null) {
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        h5UtilPlugin.asyncExcuteJS(expression, resultListener);
                    }
                });
            }

        }
    }

    public void resetBridgeChecker() {
        // Call before checking a new page, since a true flag or a spent retry count would
        // otherwise skip or cut short further checks.
        isBridgeSupport = false;
        this.retryCheckBridgeTimes = 0;
    }
}
