/*
 * Hosts hybrid web pages in a WebView: it exposes native plugin objects to page JavaScript, serves
 * some page resources from local files, and detects whether the page's JavaScript bridge is ready.
 * A caller runs one of the init overloads, which registers plugins, applies settings and installs
 * MyWebViewClient, and then loads URLs through the overridden loadUrl methods, which can upgrade
 * http to https. MyWebViewClient's page callbacks drive the rest: page start sets window.name once
 * and resets the bridge checker, and page finish starts the bridge poll and the hijack check. Once
 * the bridge is found, a load-finished callback is sent to the page. Plugin references, loadURL,
 * currentActivity and the load flags are shared by these paths, and clear or destroyWebViewPlugin
 * ends the instance's use.
 */
package ctrip.android.view.h5.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ctrip.android.bundle.framework.BundleCore;
import ctrip.android.view.h5.pkg.H5Error;
import ctrip.android.view.h5.pkg.H5InstallManager;
import ctrip.android.view.h5.pkg.H5Package;
import ctrip.android.view.h5.plugin.H5BusinessPlugin;
import ctrip.android.view.h5.plugin.H5CalendarPlugin;
import ctrip.android.view.h5.plugin.H5EncryptPlugin;
import ctrip.android.view.h5.plugin.H5FilePlugin;
import ctrip.android.view.h5.plugin.H5ImagePlugin;
import ctrip.android.view.h5.plugin.H5LocatePlugin;
import ctrip.android.view.h5.plugin.H5NavBarPlugin;
import ctrip.android.view.h5.plugin.H5NetworkPlugin;
import ctrip.android.view.h5.plugin.H5PagePlugin;
import ctrip.android.view.h5.plugin.H5PipePlugin;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5SamSungWalletPlugin;
import ctrip.android.view.h5.plugin.H5SharePlugin;
import ctrip.android.view.h5.plugin.H5StoragePlugin;
import ctrip.android.view.h5.plugin.H5UserPlugin;
import ctrip.android.view.h5.plugin.H5UtilPlugin;
import ctrip.android.view.h5.plugin.H5UtilPlugin.JavaScriptExecuteResultListener;
import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.h5.util.H5Global;
import ctrip.android.view.h5.util.H5LogUtil;
import ctrip.base.init.CrashToolInit;
import ctrip.business.bus.Bus;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.controller.CtripConfig;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.commonality.httpsender.system.CtripABTestingManager;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class H5WebView extends WebView {
    /**
     * Tag name embedded in kCheckHybridJS, so that the page's reload request comes back with this
     * tag.
     */
    public static final String kAutoReloadWebviewCallbackTagName = "auto_x_reloadCurrentPage";
    /**
     * Experiment code sent to the A/B testing manager in autoCheckHijackIfNeed; only result
     * version B turns the hijack check on.
     */
    public static final String kHiJackExpCode = "151207_oth_hack";
    /**
     * Default pattern tested against the whole page HTML in autoCheckHijackIfNeed; String.matches
     * must match the entire string, which is why it starts and ends with .*.
     */
    public static final String kHiJackRegexp = ".*(((100msh|cnzz|10086|gx10010|gclick|17wo|cmigate|dreamfull)\\.(com|cn))|(51\\.la)|tongji\\w?\\.(in|us)|([0-9.:/]+)/www/default/base\\.js|(/baseline/scg.js)|(/tlbsserver/jsreq[/?]?)).*";
    private static final String kCheckHybridJS;
    /**
     * Static map shared by every instance: the key is an exact URL path and the value is a path
     * under the hybrid webapp directory; shouldInterceptRequest reads it, and addSupportedSchemes
     * and removeSupportedSchemes edit it.
     */
    private static final HashMap<String, String> cachingSupportedSchemes = new HashMap();
    /**
     * Set only by the fragment-taking init overloads; while it is null, executeJS and
     * asyncExcuteJS do nothing.
     */
    private Activity currentActivity = null;
    protected H5BusinessPlugin h5BusinessPlugin;
    protected H5CalendarPlugin h5CalendarPlugin;
    protected H5LocatePlugin h5LocatePlugin;
    protected H5UtilPlugin h5UtilPlugin;
    /**
     * URL this view treats as its page: set by init, by the first internalLoadUrl call when still
     * empty, and rewritten to https on upgrade; reload and the legality checks use it rather than
     * the current page URL.
     */
    protected String loadURL;
    private IWebViewEventListener mwebViewEventListener;
    /**
     * Set at the start of each internalLoadUrl so logWebpageLoadFinishedIfNeed can measure the
     * load time.
     */
    private long startLoadTimestamp;
    public H5WebViewScrollListener webViewScrollListener;
    protected ArrayList<H5Plugin> pluginList = new ArrayList();
    /**
     * Count of failed bridge checks since the last resetBridgeChecker; bridgeJsListener stops
     * re-posting once it passes 30.
     */
    private int retryCheckBridgeTimes = 0;
    private final int maxRetryCheckBridgeTimes = 30;
    /**
     * Never reset, so logWebpageLoadFinishedIfNeed records at most one load result per instance.
     */
    private boolean isWebPageLoadResultRecorded = false;
    public boolean isWebPageLoadFinished = false;
    public boolean isWebPageLoadFailed = false;
    public boolean isNeedRefreshMemoryCache = false;
    public boolean isBridgeSupport = false;
    private boolean isWindowNameSet = false;
    public String lastLoadUrl = "";
    /**
     * Bound to the main looper, so the delayed bridge checks run on the UI thread whatever thread
     * posts them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable checkBridgeRunnable = new Runnable() {
        public void run() {
            H5WebView.this.autoCheckBridgeJS();
        }
    };
    /**
     * Receives the result of kCheckHybridJS; evaluateJavascript gives the script's return value as
     * the text true or false, which parseBoolean reads, and anything else counts as false.
     */
    private JavaScriptExecuteResultListener bridgeJsListener = new JavaScriptExecuteResultListener() {
        public void onResult(String retString) {
            LogUtil.d("js check", "End checkBridgeIsSupport: " + retString);
            H5WebView.this.isBridgeSupport = Boolean.parseBoolean(retString);
            // Once the bridge answers, pending checks are dropped and the page is told the view
            // has loaded; isBridgeSupport then stays true until resetBridgeChecker, so
            // autoCheckBridgeJS stops running the script.
            if (H5WebView.this.isBridgeSupport) {
                H5WebView.this.handler.removeCallbacks(H5WebView.this.checkBridgeRunnable);
                H5WebView.this.callbackForWebViewLoadedIfNeed();
                return;
            }
            // Each failure re-posts the check 500 ms later, so with the first check from
            // onPageFinished and up to 30 retries the page has roughly 15 seconds to expose its
            // bridge.
            H5WebView.this.retryCheckBridgeTimes = H5WebView.this.retryCheckBridgeTimes + 1;
            if (H5WebView.this.retryCheckBridgeTimes <= 30) {
                H5WebView.this.handler.postDelayed(H5WebView.this.checkBridgeRunnable, 500);
            } else {
                H5WebView.this.handler.removeCallbacks(H5WebView.this.checkBridgeRunnable);
            }
        }
    };
    boolean isTimeOut = false;
    private HashMap<String, String> configMap = new HashMap();

    public interface H5WebViewScrollListener {
        void onScrollChanged(int i, int i2, int i3, int i4);
    }

    public interface IWebViewEventListener {
        /**
         * Called from onPageFinished with canGoForward in the first boolean and canGoBack in the
         * second.
         */
        void onPageFinished(WebView webView, String str, boolean z, boolean z2);

        void onPageStarted(WebView webView, String str, Bitmap bitmap);

        boolean overrideUrlLoading(WebView webView, String str);

        void receivedError(WebView webView, int i, String str, String str2);

        void receivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError);

        void updateVisitedHistory(WebView webView, String str, boolean z);

        void writeLog(String str);
    }

    /**
     * Bridge-aware client installed by initWebViewSetting; each callback updates this view's load
     * state and then forwards to mwebViewEventListener when one is set.
     */
    private class MyWebViewClient extends WVJBWebViewClient {
        public MyWebViewClient(WebView webView) {
            // The default handler ignores bridge messages that have no registered handler; only
            // closeWebView has one here, and it finishes currentActivity.
            super(webView, new WVJBHandler() {
                public void request(Object data, WVJBResponseCallback callback) {
                }
            });
            registerHandler("closeWebView", new WVJBHandler() {
                public void request(Object data, WVJBResponseCallback callback) {
                    H5WebView.this.currentActivity.finish();
                }
            });
        }

        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (H5WebView.this.mwebViewEventListener != null) {
                H5WebView.this.mwebViewEventListener.updateVisitedHistory(view, url, isReload);
            }
        }

        /**
         * The listener decides first; when it returns true, the superclass's bridge URL handling
         * is never consulted for that URL.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isOverview = false;
            if (H5WebView.this.mwebViewEventListener != null) {
                H5WebView.this.mwebViewEventListener.writeLog("加载URL :" + url);
                if (H5WebView.this.mwebViewEventListener.overrideUrlLoading(view, url)) {
                    isOverview = true;
                } else {
                    isOverview = super.shouldOverrideUrlLoading(view, url);
                }
            } else {
                isOverview = super.shouldOverrideUrlLoading(view, url);
            }
            return isOverview;
        }

        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            if (H5WebView.this.mwebViewEventListener != null) {
                H5WebView.this.mwebViewEventListener.receivedSslError(view, handler, error);
            }
        }

        /**
         * window.name is set before the listener and superclass see the new page, and resetting
         * the checker clears isBridgeSupport so the next onPageFinished probes the bridge again.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            H5WebView.this.setWindowNameIfNeed(view);
            H5WebView.this.resetBridgeChecker();
            if (H5WebView.this.mwebViewEventListener != null) {
                H5WebView.this.mwebViewEventListener.onPageStarted(view, url, favicon);
            }
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Marks the load as failed for logWebpageLoadFinishedIfNeed and other callers reading the
         * public flags.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            H5WebView.this.isWebPageLoadFailed = true;
            H5WebView.this.isWebPageLoadFinished = false;
            if (H5WebView.this.mwebViewEventListener != null) {
                H5WebView.this.mwebViewEventListener.receivedError(view, errorCode, description, failingUrl);
            }
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Starts the bridge poll and the hijack check; both are asynchronous, so their results
            // arrive after this method has set the finished flags.
            H5WebView.this.autoCheckBridgeJS();
            H5WebView.this.autoCheckHijackIfNeed("");
            H5WebView.this.printWindowNameLogIfNeed(view);
            if (H5WebView.this.mwebViewEventListener != null) {
                H5WebView.this.mwebViewEventListener.writeLog("页面加载完成: " + url);
                H5WebView.this.mwebViewEventListener.onPageFinished(view, url, H5WebView.this.canGoForward(), H5WebView.this.canGoBack());
            }
            H5WebView.this.isWebPageLoadFinished = true;
            H5WebView.this.isWebPageLoadFailed = false;
        }

        // Serves requested resources from the local webapp directory when a mapping exists.
        @TargetApi(11)
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // An exact path match in cachingSupportedSchemes wins; the configMap substring search
            // runs only when that lookup finds nothing.
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                String path = uri.getPath();
                String localPath = (String) H5WebView.cachingSupportedSchemes.get(path);
                if (!TextUtils.isEmpty(localPath)) {
                    // Drops one leading slash, because the webapp path is joined directly in
                    // front; for a value of "/a.js" the file read is the webapp path followed by
                    // "a.js". A value of just "/" is kept as it is.
                    if (localPath.startsWith("/") && localPath.length() > 1) {
                        localPath = localPath.substring(1, localPath.length());
                    }
                    String fullPath = H5URL.getHybridWebappAbsolutePath() + localPath;
                    File file = new File(fullPath);
                    if (file.exists()) {
                        try {
                            // The MIME type comes from the local file's extension; if the file is
                            // missing or opening it fails, the request falls through to the
                            // network.
                            return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fullPath)), "utf-8", new FileInputStream(file));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (!(path == null || H5WebView.this.configMap == null || H5WebView.this.configMap.size() <= 0)) {
                    Iterator iter = H5WebView.this.configMap.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String key = entry.getKey().toString();
                        String val = entry.getValue().toString();
                        // Substring match: a request path such as
                        // "/x/code/lizard/libs/lizard.libs.js" contains the key
                        // "/code/lizard/libs/lizard.libs.js", so the mapped value, which keeps its
                        // leading slash, is appended to the webapp path. HashMap order is
                        // unspecified, so if several keys match, which one is used is not fixed.
                        if (!StringUtil.emptyOrNull(key) && path.contains(key)) {
                            String fullPath = H5URL.getHybridWebappAbsolutePath() + val;
                            File file = new File(fullPath);
                            if (file.exists()) {
                                try {
                                    return new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fullPath)), "utf-8", new FileInputStream(file));
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                            // Stops at the first matching key even when its file is missing, so
                            // that request is loaded normally.
                            break;
                        }
                    }
                }
            }
            return super.shouldInterceptRequest(view, url);
        }
    }

    /**
     * Called on every page start and on destroy so that a new page must confirm its bridge afresh.
     */
    public void resetBridgeChecker() {
        this.isBridgeSupport = false;
        this.retryCheckBridgeTimes = 0;
    }

    // Script that reports whether the hybrid bridge is present and reloads a blank page once.
    static {
        // Built once when the class loads, so the test-environment console lines depend on the
        // configuration at that moment; the script calls window.Page_a, the name addPlugins gives
        // the H5PagePlugin, and window.autoReloadCount limits the reload to one per page.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("function checkIsHybrid() {");
        stringBuilder.append("isHybrid=(window.app!=undefined)&&(window.app.callback!=undefined);");
        stringBuilder.append(CtripConfig.isTestEnv() ? "console.log(\"Check isHybrid:\"+isHybrid);" : "");
        stringBuilder.append("pxjson={callback_tagname:\"").append(kAutoReloadWebviewCallbackTagName).append("\"};");
        stringBuilder.append("var href=location.href;");
        stringBuilder.append("if(href == \"about:blank\" || href == undefined ){");
        stringBuilder.append(CtripConfig.isTestEnv() ? "console.log(\"Found about:blank page, force reload it\");" : "");
        stringBuilder.append("if (window.autoReloadCount == 1) ");
        stringBuilder.append("{");
        stringBuilder.append(" console.log(\"Already auto reload, exit!\")");
        stringBuilder.append("} else {");
        stringBuilder.append("window.autoReloadCount = 1;");
        stringBuilder.append("window.Page_a.reloadCurrentPage(JSON.stringify(pxjson));");
        stringBuilder.append("}");
        stringBuilder.append("}");
        stringBuilder.append("return isHybrid;");
        stringBuilder.append("};");
        stringBuilder.append("checkIsHybrid();");
        kCheckHybridJS = stringBuilder.toString();
    }

    public H5WebView(Context context) {
        this(context, null);
    }

    /**
     * The constructor fills configMap with request-path fragments and the local files that serve
     * them, which shouldInterceptRequest uses.
     */
    public H5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(-657931);
        disableHardwareAccOnMiui6();
        this.configMap.put("/code/lizard/2.2/web/lizard.seed.js", "/lizard/webresource/code/lizard/2.2/web/lizard.seed.js");
        this.configMap.put("/code/lizard/libs/lizard.libs.js", "/lizard/webresource/code/lizard/libs/lizard.libs.js");
        this.configMap.put("/code/lizard/2.2/web/lizard.common.js", "/lizard/webresource/code/lizard/2.2/web/lizard.common.js");
        this.configMap.put("lizard/pic/h5/common/pics/uiLoad404.png", "/cars/lizard/pic/h5/common/pics/uiLoad404.png");
        this.configMap.put("lizard/pic/h5/common/pics/uiNoSearch.gif", "/cars/lizard/pic/h5/common/pics/uiNoSearch.gif");
        this.configMap.put("lizard/pic/h5/common/pics/uiLoadFailedWithCall.png", "/cars/lizard/pic/h5/common/pics/uiLoadFailedWithCall.png");
        this.configMap.put("lizard/pic/h5/common/pics/uiLoad.png", "/cars/lizard/pic/h5/common/pics/uiLoad.png");
    }

    /**
     * After this the WebView is destroyed and configMap is null; pending bridge checks are removed
     * last so none runs on the destroyed view.
     */
    public void clear() {
        destroyWebViewPlugin();
        if (this.configMap != null) {
            this.configMap.clear();
            this.configMap = null;
        }
        this.handler.removeCallbacks(this.checkBridgeRunnable);
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.webViewScrollListener != null) {
            this.webViewScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * This overload passes null as the view, so plugins receive a null view from setAttachedView.
     */
    public void init(H5Fragment fragment, String url, IWebViewEventListener listener) {
        if (fragment != null) {
            this.currentActivity = fragment.getActivity();
        }
        this.loadURL = url;
        initWebView(fragment, null, listener);
    }

    public void init(Fragment fragment, H5WebView view, String url, IWebViewEventListener listener) {
        if (fragment != null) {
            this.currentActivity = fragment.getActivity();
        }
        this.loadURL = url;
        initWebView(fragment, view, listener);
    }

    /**
     * Without a fragment, currentActivity stays null and plugins never get setAttachedView, so
     * script execution through executeJS or asyncExcuteJS is skipped.
     */
    public void init(IWebViewEventListener listener) {
        initWebView(null, null, listener);
    }

    public void setWebViewEventListener(IWebViewEventListener listener) {
        this.mwebViewEventListener = listener;
    }

    /**
     * True only in production with extended logging off, for a URL containing "hapi/qunit" that
     * also passes the same host check isLegalURL uses; addPlugins then exposes plugins even though
     * isLegalURL is false.
     */
    private boolean isDebugSwitchUrl() {
        return CtripConfig.isProductEnv() && !LogUtil.xlgEnabled() && !StringUtil.emptyOrNull(this.loadURL) && this.loadURL.toLowerCase().contains("hapi/qunit") && StringUtil.isCtripURL(this.loadURL);
    }

    /**
     * Judges loadURL, not the page now shown: any URL is accepted in the test environment or with
     * extended logging; otherwise local file URLs, "hybridtester" URLs outside production, and
     * URLs passing the StringUtil host check are accepted, and an empty loadURL is rejected.
     */
    public boolean isLegalURL() {
        boolean isLegalURLFlag = false;
        if (LogUtil.xlgEnabled() || CtripConfig.isTestEnv()) {
            isLegalURLFlag = true;
        } else if (!StringUtil.emptyOrNull(this.loadURL)) {
            boolean local = this.loadURL.startsWith("file://");
            boolean test = !CtripConfig.isProductEnv() && this.loadURL.toLowerCase().contains("hybridtester");
            boolean online = StringUtil.isCtripURL(this.loadURL);
            if (local || test || online) {
                isLegalURLFlag = true;
            }
        }
        return isLegalURLFlag;
    }

    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        internalLoadUrl(url, additionalHttpHeaders, false);
    }

    public void loadUrl(String url) {
        internalLoadUrl(url, null, false);
    }

    /**
     * Reloads loadURL, which may differ from the page now shown after in-page navigation.
     */
    public void reload() {
        internalLoadUrl(this.loadURL, null, true);
    }

    public void loadUrlWithPackageCheck(String url) {
        loadUrlWithPackageCheck(url, null);
    }

    public void loadUrlWithPackageCheck(String url, HashMap<String, String> headers) {
        if (!StringUtil.emptyOrNull(url)) {
            // A true result means packages for this URL were installed, so the next
            // internalLoadUrl clears the in-memory cache before loading.
            this.isNeedRefreshMemoryCache = H5InstallManager.installPackagesForURLIfNeed(getContext(), url);
            loadUrl(url, headers);
        }
    }

    /**
     * Common path for every load; empty or null URLs are ignored.
     */
    private void internalLoadUrl(String url, Map<String, String> additionalHttpHeaders, boolean forceReloadFlag) {
        if (!StringUtil.emptyOrNull(url)) {
            LogUtil.d("load url " + url);
            // Script URLs skip all load bookkeeping, so executeJS does not reset timestamps, flags
            // or loadURL.
            if (url.startsWith("javascript:")) {
                try {
                    super.loadUrl(url);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            if (!StringUtil.emptyOrNull(url)) {
                int index = url.contains(H5Package.webappWorkDirName) ? url.indexOf(H5Package.webappWorkDirName) : -H5Package.webappWorkDirName.length();
                CrashToolInit.putUserData(getContext(), "URL", url.substring(H5Package.webappWorkDirName.length() + index));
                this.lastLoadUrl = url.substring(H5Package.webappWorkDirName.length() + index);
            }
            if (StringUtil.emptyOrNull(this.loadURL)) {
                this.loadURL = url;
            }
            // Consumes the flag set by loadUrlWithPackageCheck; clearCache(false) clears the
            // memory cache and keeps disk files.
            if (this.isNeedRefreshMemoryCache) {
                this.isNeedRefreshMemoryCache = false;
                clearCache(false);
            }
            this.isTimeOut = false;
            this.isWebPageLoadFailed = false;
            this.startLoadTimestamp = System.currentTimeMillis();
            // This query flag turns off the https upgrade below and also the hijack check in
            // autoCheckHijackIfNeed.
            if (url.contains("disable_redirect_https=1")) {
                h5loadUrl(url, additionalHttpHeaders);
                return;
            }
            String replaceHTTP = url;
            // In production, http URLs on the listed hosts are upgraded only after a hijack was
            // detected; in other environments they are always upgraded. Either way loadURL is
            // updated so reload and later checks use the https form.
            if (CtripConfig.isProductEnv()) {
                try {
                    URL tmpURL = new URL(url);
                    String schema = tmpURL.getProtocol();
                    String host = tmpURL.getHost();
                    if (H5Global.isHiJacked && schema.toLowerCase().equals("http") && (host.endsWith("travel.example") || host.endsWith("c-travel.example") || host.endsWith("traveldesk.example"))) {
                        replaceHTTP = url.replace("http://", "https://");
                        this.loadURL = replaceHTTP;
                    }
                } catch (MalformedURLException e2) {
                    e2.printStackTrace();
                }
            } else {
                try {
                    URL mURL = new URL(url);
                    String mSchema = mURL.getProtocol();
                    String mHost = mURL.getHost();
                    if (mSchema.toLowerCase().equals("http") && (mHost.endsWith("travel.example") || mHost.endsWith("c-travel.example") || mHost.endsWith("traveldesk.example"))) {
                        replaceHTTP = url.replace("http://", "https://");
                        this.loadURL = replaceHTTP;
                    }
                } catch (MalformedURLException e22) {
                    e22.printStackTrace();
                }
            }
            h5loadUrl(replaceHTTP, additionalHttpHeaders);
        }
    }

    /**
     * Headers are passed only on API 8 and later; older versions load the URL without them.
     */
    private void h5loadUrl(String av, Map<String, String> apHeaders) {
        if (VERSION.SDK_INT >= 8) {
            super.loadUrl(av, apHeaders);
        } else {
            super.loadUrl(av);
        }
    }

    public void onResume() {
        super.onResume();
        LogUtil.d("ZZ", "H5WebView onResume");
    }

    public void onPause() {
        super.onPause();
        LogUtil.d("ZZ", "H5WebView onPause");
    }

    /**
     * Records one success or failure metric per instance, with the elapsed time in seconds; e.g.
     * 1500 ms since the load start gives 1.5.
     */
    public void logWebpageLoadFinishedIfNeed(H5Error error) {
        if (!this.isWebPageLoadResultRecorded) {
            double timeInterval = (System.currentTimeMillis() - this.startLoadTimestamp) / 1000.0f;
            // A cancel within 2 seconds returns before the recorded flag is set, so a later call
            // can still log the real result.
            if (H5Error.Load_Cancel.equals(error) && timeInterval < 2.0d) {
                return;
            }
            // A finished load always logs as success with no error, whatever error was passed in.
            if (this.isWebPageLoadFinished) {
                error = H5Error.None;
            }
            this.isWebPageLoadResultRecorded = true;
            H5LogUtil.logForHybridLoad(this.isWebPageLoadFinished ? "o_h5_load_success" : "o_h5_load_failed", timeInterval, this.loadURL, error);
            if (CtripConfig.isTestEnv()) {
                Bus.callData(getContext(), "debug/setPageLoadTime", Integer.valueOf((int) (1000.0d * timeInterval)));
            }
        }
    }

    /**
     * Plugins are exposed only when loadURL is empty, passes isLegalURL, or is the debug switch
     * URL; otherwise the page gets no native interfaces.
     */
    protected void addPlugins(Object pageContext, H5WebView webView) {
        // searchBoxJavaBridge_ is a JavaScript interface the platform itself adds on these API
        // levels, so it is removed before the plugins are added.
        if (VERSION.SDK_INT <= 18 && VERSION.SDK_INT >= 11) {
            removeJavascriptInterface("searchBoxJavaBridge_");
        }
        if (StringUtil.emptyOrNull(this.loadURL) || isLegalURL() || isDebugSwitchUrl()) {
            this.h5UtilPlugin = new H5UtilPlugin();
            this.h5BusinessPlugin = new H5BusinessPlugin();
            this.h5LocatePlugin = new H5LocatePlugin();
            H5UserPlugin tmpH5UserPlugin = new H5UserPlugin();
            H5PipePlugin tmpH5PipePlugin = new H5PipePlugin();
            H5FilePlugin tmpH5FilePlugin = new H5FilePlugin();
            H5NavBarPlugin tmpH5NavBarPlugin = new H5NavBarPlugin();
            H5PagePlugin tmpH5PagePlugin = new H5PagePlugin();
            H5SharePlugin tmpH5SharePlugin = new H5SharePlugin();
            H5ImagePlugin tmpH5ImagePlugin = new H5ImagePlugin();
            H5StoragePlugin tmpH5StoragePlugin = new H5StoragePlugin();
            addJavascriptInterface(this.h5UtilPlugin, H5UtilPlugin.TAG);
            addJavascriptInterface(this.h5BusinessPlugin, "Business_a");
            addJavascriptInterface(this.h5LocatePlugin, H5LocatePlugin.TAG);
            addJavascriptInterface(tmpH5UserPlugin, H5UserPlugin.TAG);
            addJavascriptInterface(tmpH5PipePlugin, H5PipePlugin.TAG);
            addJavascriptInterface(tmpH5FilePlugin, "File_a");
            addJavascriptInterface(tmpH5NavBarPlugin, H5NavBarPlugin.TAG);
            addJavascriptInterface(tmpH5PagePlugin, "Page_a");
            addJavascriptInterface(tmpH5SharePlugin, "Share_a");
            addJavascriptInterface(tmpH5ImagePlugin, H5ImagePlugin.TAG);
            addJavascriptInterface(tmpH5StoragePlugin, H5StoragePlugin.TAG);
            H5NetworkPlugin tmpH5NetworkPlugin = new H5NetworkPlugin();
            addJavascriptInterface(tmpH5NetworkPlugin, H5NetworkPlugin.TAG);
            // pluginList is null after destroyWebViewPlugin, so it is recreated here.
            if (this.pluginList == null) {
                this.pluginList = new ArrayList();
            }
            this.pluginList.add(this.h5UtilPlugin);
            this.pluginList.add(this.h5BusinessPlugin);
            this.pluginList.add(this.h5LocatePlugin);
            this.pluginList.add(tmpH5UserPlugin);
            this.pluginList.add(tmpH5PipePlugin);
            this.pluginList.add(tmpH5FilePlugin);
            this.pluginList.add(tmpH5NavBarPlugin);
            this.pluginList.add(tmpH5PagePlugin);
            this.pluginList.add(tmpH5SharePlugin);
            this.pluginList.add(tmpH5NetworkPlugin);
            this.pluginList.add(tmpH5ImagePlugin);
            this.pluginList.add(tmpH5StoragePlugin);
            // The pay and destination plugins come from optional bundles through Bus and are only
            // added to pluginList here; a null result is skipped later by the null checks in
            // addPluginAttachedView and destroyWebViewPlugin.
            if (pageContext != null) {
                if (pageContext instanceof H5Fragment) {
                    H5Plugin h5PayPlugin;
                    if (BundleCore.getInstance().isBundleOpted("ctrip.android.pay")) {
                        h5PayPlugin = (H5Plugin) Bus.callData(((H5Fragment) pageContext).getActivity(), "payment/H5PayPlugin", this, pageContext);
                        this.pluginList.add(h5PayPlugin);
                    }
                    if (BundleCore.getInstance().isBundleOpted("ctrip.android.destination")) {
                        h5PayPlugin = (H5Plugin) Bus.callData(((H5Fragment) pageContext).getActivity(), "destination/H5GSPlugin", this, pageContext);
                        this.pluginList.add(h5PayPlugin);
                    }
                    H5SamSungWalletPlugin tmpH5SamSungWalletPlugin = new H5SamSungWalletPlugin((H5Fragment) pageContext);
                    H5EncryptPlugin tmpH5EncryptPlugin = new H5EncryptPlugin();
                    this.h5CalendarPlugin = new H5CalendarPlugin();
                    addJavascriptInterface(tmpH5SamSungWalletPlugin, H5SamSungWalletPlugin.TAG);
                    addJavascriptInterface(tmpH5EncryptPlugin, H5EncryptPlugin.TAG);
                    addJavascriptInterface(this.h5CalendarPlugin, "Calendar_a");
                    this.pluginList.add(tmpH5SamSungWalletPlugin);
                    this.pluginList.add(tmpH5EncryptPlugin);
                    this.pluginList.add(this.h5CalendarPlugin);
                    addPluginAttachedView(pageContext, webView);
                } else if (pageContext instanceof Fragment) {
                    H5EncryptPlugin tmpH5EncryptPlugin2 = new H5EncryptPlugin();
                    this.pluginList.add(tmpH5EncryptPlugin2);
                    addPluginAttachedView(pageContext, webView);
                }
            }
            LogUtil.d("JS", "PluginList: " + this.pluginList.toString());
        }
    }

    /**
     * Gives every plugin in pluginList, including the shared ones added earlier, the page context
     * and view they act on.
     */
    protected void addPluginAttachedView(Object pageContext, H5WebView webView) {
        Iterator it = this.pluginList.iterator();
        while (it.hasNext()) {
            H5Plugin plg = (H5Plugin) it.next();
            if (plg != null) {
                LogUtil.d("AA", plg.getClass().toString());
                plg.setAttachedView(pageContext, webView);
            }
        }
    }

    /**
     * Plugins are registered before settings and the client are set, so they are in place before
     * any page loads.
     */
    private void initWebView(Object pageContext, H5WebView webView, IWebViewEventListener webViewEventListener) {
        addPlugins(pageContext, webView);
        this.mwebViewEventListener = webViewEventListener;
        initWebViewSetting();
    }

    private void initWebViewSetting() {
        WebSettings webSetting = getSettings();
        // On API 16 and later, pages loaded from file URLs may not read other files or other
        // origins.
        if (VERSION.SDK_INT >= 16) {
            webSetting.setAllowFileAccessFromFileURLs(false);
            webSetting.setAllowUniversalAccessFromFileURLs(false);
        }
        // Remote debugging is turned on only in the test environment and only above API 19.
        if (CtripConfig.isTestEnv() && VERSION.SDK_INT > 19) {
            setWebContentsDebuggingEnabled(true);
        }
        if (VERSION.SDK_INT >= 21) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (VERSION.SDK_INT >= 17) {
            webSetting.setMediaPlaybackRequiresUserGesture(false);
        }
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        StringBuilder pad = new StringBuilder();
        if (DeviceInfoUtil.isTablet()) {
            pad.append("_Ctrip_Pad_App_");
        }
        // Appends app markers to the system user agent; the pad marker appears only on tablets,
        // and the result is also stored in H5Global for code that reads it there.
        H5Global.USER_AGENT_STRING = new StringBuilder()
                .append(webSetting.getUserAgentString())
                .append("_eb64_")
                .append(pad)
                .append(getCustomAppName())
                .append("_ctripAdvisorWireless_android_").toString();
        webSetting.setUserAgentString(H5Global.USER_AGENT_STRING);
        if (VERSION.SDK_INT >= 11) {
            webSetting.setAllowContentAccess(true);
        }
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // The database and app cache share the app's private "database" directory.
        String cacheDirPath = getContext().getApplicationContext().getDir("database", 0).getPath();
        webSetting.setDatabasePath(cacheDirPath);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setAppCacheMaxSize(10506250);
        webSetting.setAppCachePath(cacheDirPath);
        webSetting.setRenderPriority(RenderPriority.HIGH);
        CookieManager.getInstance().setAcceptCookie(true);
        // Console messages go to writeLog, so they reach the event listener when one is set.
        setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = consoleMessage.message();
                consoleMessage.lineNumber();
                consoleMessage.sourceId();
                H5WebView.this.writeLog("日志:" + message);
                return super.onConsoleMessage(consoleMessage);
            }
        });
        setWebViewClient(getWebClient());
    }

    public H5UtilPlugin getH5UtilPlugin() {
        return this.h5UtilPlugin;
    }

    public H5CalendarPlugin getH5CalendarPlugin() {
        return this.h5CalendarPlugin;
    }

    public H5LocatePlugin getH5LocatePlugin() {
        return this.h5LocatePlugin;
    }

    public H5BusinessPlugin getH5BusinessPlugin() {
        return this.h5BusinessPlugin;
    }

    /**
     * Reads a system build property by reflection; when it equals "V6", the view switches to a
     * software layer. Any reflection failure is printed and ignored.
     */
    private void disableHardwareAccOnMiui6() {
        try {
            Method method = Build.class.getDeclaredMethod("getString", new Class[]{String.class});
            method.setAccessible(true);
            if ("V6".equals((String) method.invoke(null, new Object[]{"ro.miui.ui.version.name"}))) {
                setLayerType(1, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every plugin, drops the clients and listener, and destroys the WebView, so this
     * instance cannot load pages afterwards; clear calls this and also removes pending bridge
     * checks.
     */
    public void destroyWebViewPlugin() {
        resetBridgeChecker();
        if (this.pluginList != null) {
            for (int i = 0; i < this.pluginList.size(); i++) {
                H5Plugin plugin = (H5Plugin) this.pluginList.get(i);
                if (plugin != null) {
                    plugin.clear();
                }
            }
            this.pluginList.clear();
            this.pluginList = null;
        }
        this.mwebViewEventListener = null;
        setWebChromeClient(null);
        setWebViewClient(null);
        removeAllViews();
        destroy();
        LogUtil.d("ZZ", "destroyWebViewPlugin ");
    }

    public void writeLog(String log) {
        if (this.mwebViewEventListener != null) {
            this.mwebViewEventListener.writeLog(log);
        }
    }

    private String getCustomAppName() {
        return "_Ctrip_";
    }

    private WebViewClient getWebClient() {
        return new MyWebViewClient(this);
    }

    /**
     * Runs at most once per instance, on the first page start; the init params are put into
     * window.name as a JSON string. The cast holds because MyWebViewClient is only attached to
     * this class.
     */
    private synchronized void setWindowNameIfNeed(WebView view) {
        if (!this.isWindowNameSet) {
            this.isWindowNameSet = true;
            if (StringUtil.emptyOrNull(this.loadURL) || isLegalURL()) {
                try {
                    String initStr = H5UserPlugin.getHybridInitParams(this.currentActivity).toString();
                    final String initJs = new StringBuilder().append("window.name=").append("JSON.stringify(").append(initStr).append(")").toString();
                    writeLog("设置window.name:" + initJs);
                    ((H5WebView) view).asyncExcuteJS(initJs, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Only logs, and only when extended logging is on and the API level is below 19.
     */
    private void printWindowNameLogIfNeed(WebView view) {
        if (LogUtil.xlgEnabled() && VERSION.SDK_INT < 19) {
            try {
                ((H5WebView) view).asyncExcuteJS("window.name", new JavaScriptExecuteResultListener() {
                    public void onResult(String retString) {
                        LogUtil.e("windowName- js execute:" + retString);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs script by loading a "javascript:" URL on the UI thread, so internalLoadUrl takes its
     * script branch; no result is returned, and nothing runs without currentActivity.
     */
    public void executeJS(final String js) {
        if (js != null && js.length() != 0 && this.currentActivity != null) {
            this.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        H5WebView.this.loadUrl("javascript:" + js);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private String formatLogJS(String js) {
        if (StringUtil.emptyOrNull(js)) {
            return "";
        }
        String flag = "__bridge_callback('";
        String tmpJs = js;
        if (tmpJs.contains(flag)) {
            tmpJs = tmpJs.substring(js.indexOf(flag) + flag.length());
            if (tmpJs.contains("'")) {
                tmpJs = tmpJs.substring(0, tmpJs.indexOf("'"));
                byte[] unBase64Byte = Base64.decode(tmpJs, 2);
                String decStr = "";
                try {
                    decStr = new String(unBase64Byte, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!StringUtil.emptyOrNull(decStr)) {
                    js = js.replace(tmpJs, decStr);
                }
            }
        }
        return js;
    }

    /**
     * Adds entries for every instance, since the map is static; a null argument is ignored.
     */
    public static void addSupportedSchemes(HashMap<String, String> supportedSchemes) {
        if (supportedSchemes != null) {
            synchronized (cachingSupportedSchemes) {
                cachingSupportedSchemes.putAll(supportedSchemes);
            }
        }
    }

    /**
     * Removes only the given keys; passing null clears all mappings.
     */
    public static void removeSupportedSchemes(HashMap<String, String> supportedSchemes) {
        synchronized (cachingSupportedSchemes) {
            if (supportedSchemes != null) {
                for (String key : supportedSchemes.keySet()) {
                    cachingSupportedSchemes.remove(key);
                }
            } else {
                cachingSupportedSchemes.clear();
            }
        }
    }

    public void callBackToH5(String callbackTagName, JSONObject params) {
        callBackToH5(callbackTagName, null, params);
    }

    /**
     * Sends a payload of tagname, param when given and error_code when non-empty, built into a
     * script by H5Global and run through executeJS; an empty tag name sends nothing.
     */
    public void callBackToH5(String callbackTagName, String errorCode, JSONObject params) {
        if ((isLegalURL() || !this.isBridgeSupport) && callbackTagName != null && callbackTagName.length() != 0) {
            HashMap<String, Object> returnData = new HashMap();
            returnData.put("tagname", callbackTagName);
            if (params != null) {
                returnData.put("param", params);
            }
            if (!StringUtil.emptyOrNull(errorCode)) {
                returnData.put("error_code", errorCode);
            }
            LogUtil.d("ZZ", "js = " + returnData.toString());
            JSONObject result = new JSONObject((Map) returnData);
            String js = H5Global.makeBridgeCallbackJSString(result);
            String jsonStr = result.toString();
            LogUtil.d("ZZ", "js = " + jsonStr);
            writeLog("执行js try{ __bridge_callback(\"" + jsonStr + "\");} catch(e){;}");
            executeJS(js);
        }
    }

    /**
     * Sent once the bridge check succeeds, so the page learns the app version, platform, source
     * and OS level after its bridge exists.
     */
    public void callbackForWebViewLoadedIfNeed() {
        try {
            JSONObject dic = new JSONObject();
            dic.put("version", H5UtilPlugin.getAppVersion(getContext()));
            dic.put("platform", "2");
            dic.put("extSouceID", ApplicationCache.getInstance().getValidExtSourceStr());
            dic.put("osVersion", "Android_" + VERSION.SDK_INT);
            callBackToH5("web_view_finished_load", dic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only for http loadURLs on the listed hosts without the disable flag and only when the
     * experiment returns version B; an empty loadURL makes the URL parse fail, which is caught.
     */
    public void autoCheckHijackIfNeed(String regExpString) {
        String lurl = "";
        if (!StringUtil.emptyOrNull(this.loadURL)) {
            lurl = this.loadURL.toLowerCase();
        }
        if (!lurl.contains("disable_redirect_https=1")) {
            try {
                URL url = new URL(lurl);
                if ("http".equalsIgnoreCase(url.getProtocol())) {
                    if (url.getHost().endsWith("travel.example") || url.getHost().endsWith("traveldesk.example") || url.getHost().endsWith("c-travel.example")) {
                        HashMap<String, Object> info = new HashMap();
                        info.put("HijackURL", this.loadURL);
                        CtripABTestingManager.CtripABTestResultModel model = CtripABTestingManager.getInstance().getABTestResultModelByExpCode(kHiJackExpCode, info);
                        if (model != null && "B".equalsIgnoreCase(model.expVersion)) {
                            // Pattern precedence: an experiment attribute longer than 5
                            // characters, then the argument if non-empty, then kHiJackRegexp.
                            String regexp = !StringUtil.emptyOrNull(regExpString) ? regExpString : kHiJackRegexp;
                            String regFromExp = model.attrs.optString("regexp", "");
                            if (regFromExp.length() > 5) {
                                regexp = regFromExp;
                            }
                            final String fRegexp = regexp;
                            // The page's full HTML is read asynchronously; evaluateJavascript
                            // returns it JSON-quoted on one line with escaped newlines, which the
                            // surrounding .* of a pattern can still match.
                            asyncExcuteJS("document.getElementsByTagName('html')[0].innerHTML", new JavaScriptExecuteResultListener() {
                                public void onResult(String retString) {
                                    if (!StringUtil.emptyOrNull(retString) && H5WebView.this.currentActivity != null && retString.matches(fRegexp)) {
                                        // Sets the global flag that makes internalLoadUrl upgrade
                                        // later production loads to https, then reloads this page
                                        // at its https address on the UI thread.
                                        H5Global.isHiJacked = true;
                                        HashMap<String, String> info = new HashMap();
                                        info.put("HijackURL", H5WebView.this.loadURL);
                                        LogUtil.logMetrics("o_hijack_fixed", Integer.valueOf(0), info);
                                        H5WebView.this.currentActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (!StringUtil.emptyOrNull(H5WebView.this.loadURL)) {
                                                    H5WebView.this.loadURL = H5WebView.this.loadURL.replace("http://", "https://");
                                                    H5WebView.this.loadUrlWithPackageCheck(H5WebView.this.loadURL);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts or repeats the bridge probe; bridgeJsListener decides whether to reschedule through
     * checkBridgeRunnable.
     */
    public void autoCheckBridgeJS() {
        if (!this.isBridgeSupport) {
            String js = kCheckHybridJS;
            LogUtil.d("js check", "Start checkBridgeIsSupport: " + this.loadURL);
            asyncExcuteJS(js, this.bridgeJsListener);
        }
    }

    /**
     * On API 19 and later, evaluateJavascript runs on the UI thread and returns the script's
     * value; earlier versions pass the call to h5UtilPlugin. Nothing runs without currentActivity,
     * and the earlier path also needs h5UtilPlugin.
     */
    public void asyncExcuteJS(String expression, JavaScriptExecuteResultListener resultListener) {
        if (VERSION.SDK_INT >= 19) {
            if (this.currentActivity != null) {
                final JavaScriptExecuteResultListener javaScriptExecuteResultListener = resultListener;
                final H5WebView h5WebView = this;
                final String str = expression;
                this.currentActivity.runOnUiThread(new Runnable() {
                    @TargetApi(19)
                    public void run() {
                        h5WebView.evaluateJavascript(str, new ValueCallback<String>() {
                            public void onReceiveValue(String value) {
                                if (javaScriptExecuteResultListener != null) {
                                    javaScriptExecuteResultListener.onResult(value);
                                }
                            }
                        });
                    }
                });
            }
        } else if (this.h5UtilPlugin != null && this.currentActivity != null) {
            this.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    H5WebView.this.h5UtilPlugin.asyncExcuteJS(expression, resultListener);
                }
            });
        }
    }

    /**
     * Always uses h5UtilPlugin on the calling thread, whatever the API level, and needs a
     * non-empty expression and a listener.
     */
    public void customAsyncExcuteJS(String expression, JavaScriptExecuteResultListener resultListener) {
        if (!StringUtil.emptyOrNull(expression) && resultListener != null && this.h5UtilPlugin != null) {
            this.h5UtilPlugin.asyncExcuteJS(expression, resultListener);
        }
    }
}
