/*
 * Hosts hybrid web pages in a WebView and bridges them to native code. Initialisation registers
 * JavaScript-callable plugin objects, but only when the page URL passes the allow checks. It then
 * configures settings, the user agent and a client that forwards page events to one
 * IWebViewEventListener and answers some resource requests from local webapp files. Every
 * non-script load goes through internalLoadUrl, which records the URL and load time and can
 * rewrite http to https. After each page finishes, a script is polled until the page reports its
 * bridge, which triggers a load-finished callback into the page; a content scan can also force an
 * https reload.
 */
package ctrip.android.view.h5.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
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
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state is shared between the load methods and the client callbacks: loadURL, the load
 * flags, the bridge-check counters and currentActivity all live on the view, so one instance
 * tracks one page at a time.
 */
public class AdH5WebView extends WebView {

    /**
     * Embedded in kCheckHybridJS as callback_tagname, so a blank-page reload started by that
     * script reports back under this tag.
     */
    public final static String kAutoReloadWebviewCallbackTagName = "auto_x_reloadCurrentPage";

    /**
     * Experiment code sent to the A/B testing manager in autoCheckHijackIfNeed; the content scan
     * runs only when the returned version is B.
     */
    public final static String kHiJackExpCode = "151207_oth_hack";
    protected H5UtilPlugin h5UtilPlugin;
    protected H5BusinessPlugin h5BusinessPlugin;
    protected H5LocatePlugin h5LocatePlugin;
    protected H5CalendarPlugin h5CalendarPlugin;
    /**
     * Filled in addPlugins with every plugin that gets an attached view or a clear call;
     * destroyWebViewPlugin clears and nulls it, and addPlugins recreates it if it is null.
     */
    protected ArrayList<H5Plugin> pluginList = new ArrayList<H5Plugin>();
    /**
     * The page URL used by the allow checks, the load metrics, reload and the https rewrite. It is
     * set by init, by the first real load when still empty, and when a load is upgraded to https.
     */
    protected String loadURL;
    private IWebViewEventListener mwebViewEventListener;
    /**
     * Set at the start of each non-script load; logWebpageLoadFinishedIfNeed measures elapsed
     * seconds from it.
     */
    private long startLoadTimestamp;

    public H5WebViewScrollListener webViewScrollListener;

    /**
     * Number of failed bridge checks since the last reset; with the 500 ms retry delay and the
     * limit of 30, polling stops after about 15 seconds of retries.
     */
    private int retryCheckBridgeTimes = 0;
    private final int maxRetryCheckBridgeTimes = 30;

    /**
     * Once set to true it is never reset in this class, so at most one load result is logged per
     * instance.
     */
    private boolean isWebPageLoadResultRecorded = false;

    public AdH5WebView(Context context) {
        this(context, null);
    }

    /**
     * Set by the client: onReceivedError marks a failure and onPageFinished marks a finish.
     * onPageFinished also clears the failure flag, so a finish that follows an error reads as
     * success.
     */
    public boolean isWebPageLoadFinished = false, isWebPageLoadFailed = false;

    // 离线包有更新时需要刷新缓存
    public boolean isNeedRefreshMemoryCache = false;
    /**
     * Set from the result of kCheckHybridJS. While it is false, polling keeps running and
     * callBackToH5 is allowed even for URLs that fail isLegalURL.
     */
    public boolean isBridgeSupport = false;

    /**
     * Called on every page start and when plugins are destroyed, so each new page is polled again
     * from a zero retry count.
     */
    public void resetBridgeChecker() {
        isBridgeSupport = false;
        retryCheckBridgeTimes = 0;
    }

    /**
     * Guards setWindowNameIfNeed so window.name is pushed only on the first page start of this
     * instance.
     */
    private boolean isWindowNameSet = false;

    public AdH5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Opaque light grey in ARGB, shown until page content paints.
        setBackgroundColor(0xfff5f5f5);
        // Runs before any load so the layer type is already fixed when the first page renders.
        disableHardwareAccOnMiui6();

        // 静态资源路径映射到本地webapp目录
        configMap.put("/code/lizard/2.2/web/lizard.seed.js", "/lizard/webresource/code/lizard/2.2/web/lizard.seed.js");
        // shouldInterceptRequest matches these keys with contains on the request path, so any URL
        // whose path includes a fragment is served from the mapped file under the hybrid webapp
        // root, e.g. a path ending in lizard/libs/lizard.libs.js resolves to that root plus
        // /lizard/webresource/code/lizard/libs/lizard.libs.js.
        configMap.put("/code/lizard/libs/lizard.libs.js", "/lizard/webresource/code/lizard/libs/lizard.libs.js");
        configMap.put("/code/lizard/2.2/web/lizard.common.js", "/lizard/webresource/code/lizard/2.2/web/lizard.common.js");
        configMap.put("lizard/pic/h5/common/pics/uiLoad404.png", "/cars/lizard/pic/h5/common/pics/uiLoad404.png");
        configMap.put("lizard/pic/h5/common/pics/uiNoSearch.gif", "/cars/lizard/pic/h5/common/pics/uiNoSearch.gif");
        configMap.put("lizard/pic/h5/common/pics/uiLoadFailedWithCall.png", "/cars/lizard/pic/h5/common/pics/uiLoadFailedWithCall.png");
        configMap.put("lizard/pic/h5/common/pics/uiLoad.png", "/cars/lizard/pic/h5/common/pics/uiLoad.png");
    }

    /**
     * Needed for runOnUiThread in executeJS and asyncExcuteJS. When it is null, as after
     * init(listener), those methods do nothing and result listeners are never called.
     */
    private Activity currentActivity;

    /**
     * Destroys the plugins and the WebView itself, drops configMap so interception falls back to
     * the shared table only, and cancels any queued bridge check. The instance should not be
     * reused afterwards.
     */
    public void clear() {
        destroyWebViewPlugin();
        if (configMap != null) {
            configMap.clear();
            configMap = null;
        }
        handler.removeCallbacks(checkBridgeRunnable);
    }

    /**
     * An Activity passed here is neither H5Fragment nor Fragment in addPlugins, so only the base
     * plugins are created and none of them gets an attached view.
     */
    public void init(Activity fragment, String url, IWebViewEventListener listener) {
        if (fragment != null)
            currentActivity = fragment;
        loadURL = url;
        // loadURL must be set before this call because addPlugins decides from it whether to
        // register any plugins.
        initWebView(fragment, null, listener);
    }

    /**
     * The webView argument is passed on to addPlugins, but addPluginAttachedView always hands null
     * to setAttachedView.
     */
    public void init(Fragment fragment, AdH5WebView webView, String url, IWebViewEventListener listener) {
        if (fragment != null)
            currentActivity = fragment.getActivity();
        loadURL = url;
        initWebView(fragment, webView, listener);
    }

    /**
     * Leaves loadURL empty, so the full plugin set is registered, but currentActivity stays null
     * and script execution through this class does nothing.
     */
    public void init(IWebViewEventListener listener) {
        initWebView(null, null, listener);
    }

    public void setWebViewEventListener(IWebViewEventListener listener) {
        mwebViewEventListener = listener;
    }

    /**
     * True only in the production environment with extra logging off, for a URL that contains
     * hapi/qunit and passes StringUtil's URL check. This lets that test page get plugins in
     * production even when isLegalURL rejects it.
     */
    private boolean isDebugSwitchUrl() {
        return (CtripConfig.isProductEnv() && !LogUtil.xlgEnabled() && !StringUtil.emptyOrNull(loadURL)) ? (loadURL.toLowerCase().contains("hapi/qunit") && StringUtil.isCtripURL(loadURL)) : false;
    }

    public boolean isLegalURL() {
        boolean result = false;
        if (LogUtil.xlgEnabled() || CtripConfig.isTestEnv()) {
            result = true;
        } else if (!StringUtil.emptyOrNull(loadURL)) {
            boolean isLocalFileURL = loadURL.startsWith("file://");
            boolean isHybridTestURL = !CtripConfig.isProductEnv() && loadURL.toLowerCase().contains("qatester");
            boolean isCtripURL = StringUtil.isCtripURL(loadURL);
            if (isLocalFileURL || isHybridTestURL || isCtripURL) {
                result = true;
            }
        }

        return result;

    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        // Both loadUrl overrides route through internalLoadUrl, so callers of the standard WebView
        // API still get tracking and the https rewrite.
        internalLoadUrl(url, additionalHttpHeaders, false);
    }

    @Override
    public void loadUrl(String url) {
        internalLoadUrl(url, null, false);
    }

    @Override
    public void reload() {
        // Loads loadURL again through the normal path instead of WebView's own reload, so any
        // earlier https rewrite of loadURL is kept.
        internalLoadUrl(loadURL, null, true);
    }

    public void loadUrlWithPackageCheck(String url) {
        loadUrlWithPackageCheck(url, null);
    }

    /**
     * Installs offline packages for the URL before loading it. If installation reports new
     * content, the refresh flag makes internalLoadUrl clear the cache once. An empty or null URL
     * does nothing.
     */
    public void loadUrlWithPackageCheck(String url,
                                        HashMap<String, String> headers) {
        if (!StringUtil.emptyOrNull(url)) {
            boolean isNeedRefresh = H5InstallManager.installPackagesForURLIfNeed(getContext(), url);
            this.isNeedRefreshMemoryCache = isNeedRefresh;
            loadUrl(url, headers);
        }
    }

    /**
     * Script URLs go straight to the WebView. Any other URL updates the crash report data,
     * lastLoadUrl and loadURL, resets the per-load flags and timestamp, may switch to https, and
     * is then loaded with the given headers.
     */
    private void internalLoadUrl(String url,
                                 Map<String, String> headers, boolean isReload) {
        if (!StringUtil.emptyOrNull(url)) {
            LogUtil.d("load url " + url);
            // Script URLs skip all tracking, so executeJS calls do not disturb the load flags or
            // timestamp; exceptions from the WebView are printed and swallowed.
            if (url.startsWith("javascript:")) {
                try {
                    super.loadUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                if (!StringUtil.emptyOrNull(url)) {
                    // Keeps the part after the webapp work directory name for crash reports and
                    // lastLoadUrl.
                    int index = url.indexOf(H5Package.webappWorkDirName);
                    CrashToolInit.putUserData(getContext(), "URL", url.substring(index + H5Package.webappWorkDirName.length()));
                    lastLoadUrl = url.substring(index + H5Package.webappWorkDirName.length());
                }
                // Only the first real load sets loadURL when init did not provide one; later
                // navigations leave it unchanged except through the https rewrite.
                if (StringUtil.emptyOrNull(this.loadURL)) {
                    this.loadURL = url;
                }
                // The flag is consumed here, so the cache is cleared for a single load after a
                // package update; false keeps disk files and clears only the in-memory cache.
                if (this.isNeedRefreshMemoryCache) {
                    this.isNeedRefreshMemoryCache = false;
                    this.clearCache(false);
                }

                // Per-load failure state is reset here, while isWebPageLoadFinished keeps its
                // value until the client callbacks change it.
                this.isTimeOut = false;
                this.isWebPageLoadFailed = false;

                this.startLoadTimestamp = System.currentTimeMillis();

                // A URL carrying disable_redirect_https=1 is never upgraded, and
                // autoCheckHijackIfNeed skips it as well.
                if (!url.contains("disable_redirect_https=1")) {
                    // In production, an http URL on one of the listed host suffixes is upgraded
                    // only after the content scan has set H5Global.isHiJacked. Outside production
                    // such URLs are always upgraded.
                    if (CtripConfig.isProductEnv()) {
                        try {
                            URL mUrl = new URL(url);
                            String scheme = mUrl.getProtocol();
                            String host = mUrl.getHost();
                            if (H5Global.isHiJacked && scheme.toLowerCase().equals("http") && (host.endsWith("ctrip.com")
                                    || host.endsWith("c-ctrip.com") || host.endsWith("ctriptravel.com"))) {
                                url = url.replace("http://", "https://");
                                this.loadURL = url;
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            URL mUrl = new URL(url);
                            String scheme = mUrl.getProtocol();
                            String host = mUrl.getHost();
                            if (scheme.toLowerCase().equals("http") && (host.endsWith("ctrip.com") || host.endsWith("c-ctrip.com") || host.endsWith("ctriptravel.com"))) {
                                url = url.replace("http://", "https://");
                                this.loadURL = url;
                            }

                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // url may differ from the argument here if it was upgraded to https.
                h5loadUrl(url, headers);
            }
        }
    }

    private void h5loadUrl(String url, Map<String, String> headers) {
        // The header-taking overload exists from API 8; older versions drop the headers. A null
        // header map is passed through unchanged.
        if (Build.VERSION.SDK_INT >= 8) {
            super.loadUrl(url, headers);
        } else {
            super.loadUrl(url);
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
     * Logs one load result per instance. A cancel within 2 seconds is skipped without setting the
     * recorded flag, so a later call can still log. Otherwise the result is success with error
     * None if the page finished, else failure with the given error.
     */
    public void logWebpageLoadFinishedIfNeed(H5Error error) {
        if (!isWebPageLoadResultRecorded) {
            // Milliseconds divided by 1000 give fractional seconds, e.g. 3500 ms elapsed becomes
            // 3.5.
            double timeInterval = (System.currentTimeMillis() - this.startLoadTimestamp) / 1000.0f;

            if (H5Error.Load_Cancel.equals(error) && timeInterval < 2.0f) {
                // 如果当前页面在2秒内被快速关闭，忽略本次页面的记录
            } else {
                isWebPageLoadResultRecorded = true;
                String metricsName = "o_h5_load_failed";
                if (isWebPageLoadFinished) {
                    metricsName = "o_h5_load_success";
                    error = H5Error.None;
                }
                H5LogUtil.logForHybridLoad(metricsName, timeInterval, loadURL, error);

                if (CtripConfig.isTestEnv()) {
                    // Converted back to whole milliseconds for the debug page, e.g. 3.5 seconds is
                    // sent as 3500.
                    Bus.callData(getContext(), "debug/setPageLoadTime", (int) (timeInterval * 1000));
                }
            }
        }
    }

    /**
     * 这里添加H5里JS方法的访问接口
     */
    protected void addPlugins(Object fragment, AdH5WebView webView) {
        // On API 11 to 18 the platform WebView exposes a built-in interface under this name;
        // removing it keeps it out of reach of page script.
        if (Build.VERSION.SDK_INT <= 18 && Build.VERSION.SDK_INT >= 11) {
            removeJavascriptInterface("searchBoxJavaBridge_");
        }

        // Plugins are registered only for an empty URL, an allowed URL or the debug URL. Otherwise
        // no JS interfaces exist and h5UtilPlugin stays null, which disables asyncExcuteJS below
        // API 19 and customAsyncExcuteJS.
        if (StringUtil.emptyOrNull(loadURL) || isLegalURL() || isDebugSwitchUrl()) {
            // add js access interface
            h5UtilPlugin = new H5UtilPlugin();
            h5BusinessPlugin = new H5BusinessPlugin();
            h5LocatePlugin = new H5LocatePlugin();
            H5UserPlugin tmpH5UserPlugin = new H5UserPlugin();
            H5PipePlugin tmpH5PipePlugin = new H5PipePlugin();
            H5FilePlugin tmpH5FilePlugin = new H5FilePlugin();
            H5NavBarPlugin tmpH5NavBarPlugin = new H5NavBarPlugin();
            H5PagePlugin tmpH5PagePlugin = new H5PagePlugin();
            H5SharePlugin tmpSharePlugin = new H5SharePlugin();
            H5ImagePlugin h5ImagePlugin = new H5ImagePlugin();
            H5StoragePlugin h5StoragePlugin = new H5StoragePlugin();
            // The second argument is the global name page script uses. kCheckHybridJS calls
            // window.Page_a, so renaming Page_a breaks its blank-page reload.
            addJavascriptInterface(h5UtilPlugin, H5UtilPlugin.TAG);
            addJavascriptInterface(h5BusinessPlugin, "Business_a");
            addJavascriptInterface(h5LocatePlugin, H5LocatePlugin.TAG);
            addJavascriptInterface(tmpH5UserPlugin, H5UserPlugin.TAG);
            addJavascriptInterface(tmpH5PipePlugin, H5PipePlugin.TAG);
            addJavascriptInterface(tmpH5FilePlugin, "File_a");
            addJavascriptInterface(tmpH5NavBarPlugin, H5NavBarPlugin.TAG);
            addJavascriptInterface(tmpH5PagePlugin, "Page_a");
            addJavascriptInterface(tmpSharePlugin, "Share_a");
            addJavascriptInterface(h5ImagePlugin, H5ImagePlugin.TAG);
            addJavascriptInterface(h5StoragePlugin, H5StoragePlugin.TAG);
            H5NetworkPlugin tmpH5NetworkPlugin = new H5NetworkPlugin();
            addJavascriptInterface(tmpH5NetworkPlugin, H5NetworkPlugin.TAG);
            // pluginList is null after destroyWebViewPlugin, so a second init after destruction
            // needs a fresh list here.
            if (null == pluginList)
                pluginList = new ArrayList<H5Plugin>();

            pluginList.add(h5UtilPlugin);
            pluginList.add(h5BusinessPlugin);
            pluginList.add(h5LocatePlugin);
            pluginList.add(tmpH5UserPlugin);
            pluginList.add(tmpH5PipePlugin);
            pluginList.add(tmpH5FilePlugin);
            pluginList.add(tmpH5NavBarPlugin);
            pluginList.add(tmpH5PagePlugin);
            pluginList.add(tmpSharePlugin);
            pluginList.add(tmpH5NetworkPlugin);
            pluginList.add(h5ImagePlugin);

            // H5Fragment is tested before the general Fragment branch, so an H5Fragment always
            // gets the extended plugin set.
            if (fragment instanceof H5Fragment) {
                // 仅在对应Bundle可用时添加插件
                if (BundleCore.getInstance().isBundleOpted("ctrip.android.pay")) {
                    H5Plugin h5PayPlugin = (H5Plugin) Bus.callData(((H5Fragment) fragment).getActivity(), "payment/H5PayPlugin", this, fragment);
                    pluginList.add(h5PayPlugin);
                }

                if (BundleCore.getInstance().isBundleOpted("ctrip.android.destination")) {
                    H5Plugin tmpH5GSPlugin = (H5Plugin) Bus.callData(((H5Fragment) fragment).getActivity(), "destination/H5GSPlugin", this, fragment);
                    pluginList.add(tmpH5GSPlugin);
                }

                // The wallet plugin needs the fragment at construction, unlike the other plugins,
                // which get it later through setAttachedView.
                H5SamSungWalletPlugin tmpH5SamSungWalletPlugin = new H5SamSungWalletPlugin((H5Fragment) fragment);
                H5EncryptPlugin tmpH5EncryptPlugin = new H5EncryptPlugin();

                h5CalendarPlugin = new H5CalendarPlugin();
                addJavascriptInterface(tmpH5SamSungWalletPlugin, H5SamSungWalletPlugin.TAG);
                addJavascriptInterface(tmpH5EncryptPlugin, H5EncryptPlugin.TAG);
                addJavascriptInterface(h5CalendarPlugin, "Calendar_a");
                pluginList.add(tmpH5SamSungWalletPlugin);
                pluginList.add(tmpH5EncryptPlugin);
                pluginList.add(h5CalendarPlugin);

                // Attaches every plugin collected so far, including the base set created above.
                addPluginAttachedView(fragment, webView);
            } else if (fragment instanceof Fragment) {
                // A plain Fragment gets only an encrypt plugin in the list; it is not registered
                // as a JS interface in this branch.
                H5EncryptPlugin tmpH5EncryptPlugin = new H5EncryptPlugin();
                pluginList.add(tmpH5EncryptPlugin);
                addPluginAttachedView(fragment, webView);
            }
            LogUtil.d("JS", "PluginList: " + pluginList.toString());
        }

    }

    /*
     * 打印已加载的插件，并把它们挂到所在页面
     */
    protected void addPluginAttachedView(Object fragment, AdH5WebView webView) {
        // Null entries, such as a Bus lookup that returned null, are skipped; the second argument
        // is always null.
        for (H5Plugin plg : pluginList) {
            if (plg != null) {
                LogUtil.d("AA", plg.getClass().toString());
                plg.setAttachedView(fragment, null);
            }

        }
    }

    /**
     * Plugins are created before the listener and settings are set, so the listener is in place
     * before the client that calls it is installed.
     */
    private void initWebView(Object fragment, AdH5WebView webView, IWebViewEventListener listener) {
        addPlugins(fragment, webView);
        mwebViewEventListener = listener;
        initWebViewSetting();
    }

    private void initWebViewSetting() {

        WebSettings webSetting = getSettings();

        // From API 16, pages loaded from file URLs may not read other file URLs or other origins.
        if (Build.VERSION.SDK_INT >= 16) {
            webSetting.setAllowFileAccessFromFileURLs(false);
            webSetting.setAllowUniversalAccessFromFileURLs(false);
        }
        // Remote debugging is switched on only in the test environment and only from API 20.
        if (CtripConfig.isTestEnv() && Build.VERSION.SDK_INT > 19) {
            setWebContentsDebuggingEnabled(true);
        }

        // Android 5.0起https页面只按兼容模式加载http内容
        if (Build.VERSION.SDK_INT >= 21) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // video标签自动播放视频
        if (Build.VERSION.SDK_INT >= 17) {
            webSetting.setMediaPlaybackRequiresUserGesture(false);
        }

        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);


        // The user agent is the default string followed by the _eb64_ marker, the tablet flag on
        // tablets, the custom app name, a fixed wireless marker and the app version. Pages can
        // detect the app and the device class from it.
        String padFlag = "";

        if (DeviceInfoUtil.isTablet()) {
            padFlag = "_Ctrip_Pad_App_";
        }

        String userAgent = webSetting.getUserAgentString() + "_eb64_" + padFlag + getCustomAppName() + "CtripWireless_" + H5UtilPlugin.getAppVersion(getContext());

        // Stored globally, so the most recently initialised view decides the value other code
        // reads.
        H5Global.USER_AGENT_STRING = userAgent;
        webSetting.setUserAgentString(H5Global.USER_AGENT_STRING);

        if (Build.VERSION.SDK_INT >= 11) webSetting.setAllowContentAccess(true);

        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // The app-private database directory holds both the web database and the application
        // cache.
        String dbPath = getContext().getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        webSetting.setDatabasePath(dbPath);

        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        // Application cache limit in bytes, a little over 10 MB.
        webSetting.setAppCacheMaxSize(10506250L);
        webSetting.setAppCachePath(dbPath);

        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Cookie acceptance is set on the process-wide CookieManager, so it applies to every
        // WebView in the app.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Only the console message text reaches writeLog, behind a log label; with no listener it
        // is dropped.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String message = consoleMessage.message();
                int lineNumber = consoleMessage.lineNumber();
                String sourceID = consoleMessage.sourceId();
                String log = "日志:" + message;
                writeLog(log);
                return super.onConsoleMessage(consoleMessage);
            }
        });
        setWebViewClient(getWebClient());
    }

    /**
     * These getters return null until addPlugins creates the plugins; the calendar plugin exists
     * only for an H5Fragment.
     */
    public H5UtilPlugin getH5UtilPlugin() {
        return h5UtilPlugin;
    }

    public H5CalendarPlugin getH5CalendarPlugin() {
        return h5CalendarPlugin;
    }

    public H5LocatePlugin getH5LocatePlugin() {
        return h5LocatePlugin;
    }

    public H5BusinessPlugin getH5BusinessPlugin() {
        return h5BusinessPlugin;
    }

    // 在Miui 6上禁止硬件加速
    private void disableHardwareAccOnMiui6() {
        // Calls the hidden static Build.getString through reflection to read a system property. If
        // the method is missing or the call fails, the exception is printed and hardware
        // acceleration stays on.
        try {
            Method getString = Build.class.getDeclaredMethod("getString", String.class);
            getString.setAccessible(true);
            String result = (String) getString.invoke(null, "ro.miui.ui.version.name");
            // 只有Miui6才进入，去掉硬件加速
            if ("V6".equals(result)) {
                // A software layer makes the WebView render without hardware acceleration.
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every listed plugin, drops the listener and both clients, then destroys the WebView,
     * so the instance cannot load pages again. It does not cancel queued bridge checks; clear()
     * does that after calling this.
     */
    public void destroyWebViewPlugin() {
        resetBridgeChecker();

        if (null != pluginList) {
            for (int i = 0; i < pluginList.size(); i++) {
                H5Plugin plugin = pluginList.get(i);
                if (null != plugin) {
                    plugin.clear();
                }
            }
            pluginList.clear();
            pluginList = null;
        }

        mwebViewEventListener = null;
        setWebChromeClient(null);
        setWebViewClient(null);
        removeAllViews();
        destroy();
        LogUtil.d("ZZ", "destroyWebViewPlugin ");
    }

    /**
     * Does nothing when no listener is set, e.g. after destroyWebViewPlugin.
     */
    public void writeLog(String log) {
        if (mwebViewEventListener != null) {
            mwebViewEventListener.writeLog(log);
        }
    }

    private String getCustomAppName() {
        return "_Ctrip_";
    }

    /**
     * Each callback updates this view's state and then forwards to mwebViewEventListener if one is
     * set.
     */
    private WebViewClient getWebClient() {
        return new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url,
                                               boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                if (mwebViewEventListener != null) {
                    mwebViewEventListener.updateVisitedHistory(view, url, isReload);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The listener can claim a navigation by returning true; otherwise the default
                // client decides, which lets the WebView load the URL itself.
                boolean result = false;
                if (mwebViewEventListener != null) {
                    mwebViewEventListener.writeLog("加载URL :" + url);
                    // 交给H5容器处理
                    boolean isHandle = mwebViewEventListener.overrideUrlLoading(view, url);
                    if (isHandle) {
                        result = true;
                    } else {
                        result = super.shouldOverrideUrlLoading(view, url);
                    }
                } else {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // The default client implementation cancels the SSL request, so the listener
                // receives a handler the base class has already acted on.
                super.onReceivedSslError(view, handler, error);
                if (mwebViewEventListener != null) {
                    mwebViewEventListener.receivedSslError(view, handler, error);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // window.name is set once per instance, but the bridge check is reset on every
                // page so the new page is polled from scratch.
                setWindowNameIfNeed(view);
                resetBridgeChecker();

                if (mwebViewEventListener != null) {
                    mwebViewEventListener.onPageStarted(view, url, favicon);
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // If onPageFinished runs afterwards, it overwrites these flags with finished true
                // and failed false.
                isWebPageLoadFailed = true;
                isWebPageLoadFinished = false;

                if (null != mwebViewEventListener) {
                    mwebViewEventListener.receivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Starts bridge polling, runs the content scan with the default pattern and
                // optionally logs window.name. The load flags are set only after the listener
                // runs, so the listener still sees the previous values.
                autoCheckBridgeJS();
                autoCheckHijackIfNeed("");
                printWindowNameLogIfNeed(view);

                if (mwebViewEventListener != null) {
                    mwebViewEventListener.writeLog("页面加载完成: " + url);
                    mwebViewEventListener.onPageFinished(view, url, canGoForward(), canGoBack());
                }

                isWebPageLoadFinished = true;
                isWebPageLoadFailed = false;
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // First looks up the exact request path in the shared static table. Only when that
                // gives nothing does it try the per-instance configMap by substring match.
                // Whatever is not matched to an existing file goes to the default network load.
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    String path = uri.getPath();
                    String locatePath = cachingSupportedSchemes.get(path);

                    // A lone "/" keeps its slash, because stripping needs a length above 1.
                    if (!TextUtils.isEmpty(locatePath)) {
                        // 如果读到"/",需要去除,否则读取不到了
                        if (locatePath.startsWith("/") && locatePath.length() > 1) {
                            locatePath = locatePath.substring(1, locatePath.length());
                        }
                        // 读到的是路径/webapp/pic/h5/1.png
                        // 需拼成绝对路径 xx/HybridDev/webapp/pic/h5/1.png
                        String fullPath = H5URL.getHybridWebappAbsolutePath() + locatePath;

                        if (!TextUtils.isEmpty(fullPath)) {
                            File file = new File(fullPath);
                            // 读取本地
                            if (file != null && file.exists()) {
                                try {
                                    // The MIME type is guessed from the file extension and is null
                                    // for an unknown one. The open stream is handed to the
                                    // WebView, which reads the response body from it.
                                    String mimetype = MimeTypeMap
                                            .getSingleton()
                                            .getMimeTypeFromExtension(
                                                    MimeTypeMap.getFileExtensionFromUrl(fullPath));
                                    InputStream inputStream = new FileInputStream(file);
                                    WebResourceResponse resourceResponse = new WebResourceResponse(
                                            mimetype, "utf-8", inputStream);
                                    return resourceResponse;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // 请求的url根据静态配置表去返回相应的数据
                        if (path != null && configMap != null && configMap.size() > 0) {
                            Iterator iter = configMap.entrySet().iterator();
                            String key, val;
                            while (iter.hasNext()) {
                                Map.Entry entry = (Map.Entry) iter.next();
                                key = entry.getKey().toString();
                                val = entry.getValue().toString();
                                // Matching is by contains, and only the first hit in HashMap
                                // iteration order is tried, which is not the insertion order. If
                                // that file is missing, no other key is tried.
                                if (!StringUtil.emptyOrNull(key) && path.contains(key)) {
                                    String fullPath = H5URL.getHybridWebappAbsolutePath() + val;
                                    File file = new File(fullPath);
                                    // 读取本地
                                    if (file != null && file.exists()) {
                                        try {
                                            String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fullPath));
                                            InputStream inputStream = new FileInputStream(file);
                                            WebResourceResponse resourceResponse = new WebResourceResponse(
                                                    mimetype, "utf-8", inputStream);
                                            return resourceResponse;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // 只处理第一个匹配项
                                    break;
                                }
                            }
                        }
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }
        };
    }

    /**
     * Synchronized and set once. The flag is raised before the URL check, so if the first page
     * fails the check, window.name is never set later. For init params {"k":1} the script run is
     * window.name=JSON.stringify({"k":1}).
     */
    private synchronized void setWindowNameIfNeed(WebView view) {
        if (!isWindowNameSet) {
            isWindowNameSet = true;
            if (StringUtil.emptyOrNull(loadURL) || isLegalURL()) {
                try {
                    JSONObject ret = H5UserPlugin.getHybridInitParams(currentActivity);
                    String initStr = ret.toString();
                    String initJs = "window.name=JSON.stringify(" + initStr + ")";
                    writeLog("设置window.name:" + initJs);
                    // The view passed to client callbacks is the WebView this client is attached
                    // to, so the cast yields this instance.
                    AdH5WebView webView = (AdH5WebView) view;
                    webView.asyncExcuteJS(initJs, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void printWindowNameLogIfNeed(WebView view) {
        // Runs only with extra logging on and below API 19, so the read goes through the plugin
        // branch of asyncExcuteJS.
        if (LogUtil.xlgEnabled() && Build.VERSION.SDK_INT < 19) {
            try {
                AdH5WebView webView = (AdH5WebView) view;
                webView.asyncExcuteJS("window.name", new JavaScriptExecuteResultListener() {
                    @Override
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
     * Ignores null or empty script and does nothing without an activity. Otherwise it posts a
     * javascript: load to the UI thread, which takes the script branch of internalLoadUrl and
     * skips load tracking.
     */
    public void executeJS(final String js) {
        if (js == null || js.length() == 0)
            return;
        // 不为空，且确保在主线程才执行
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadUrl("javascript:" + js);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Turns a bridge callback script into a readable log string by decoding its Base64 argument.
     * It returns an empty string for empty input, and the input unchanged when the marker or the
     * closing quote is missing. Invalid Base64 makes Base64.decode throw out of this method.
     */
    private String formatLogJS(String js) {
        String logJs = "";
        if (StringUtil.emptyOrNull(js)) {
            return logJs;
        }

        String flag = "__bridge_callback('";
        String tmpJs = js;
        if (tmpJs.contains(flag)) {
            // Takes the text after the first marker; the next single quote ends the encoded
            // argument.
            tmpJs = tmpJs.substring(js.indexOf(flag) + flag.length());
            if (tmpJs.contains("'")) {
                tmpJs = tmpJs.substring(0, tmpJs.indexOf("'"));

                byte[] unBase64Byte = Base64.decode(tmpJs, Base64.NO_WRAP);

                String decStr = "";
                try {
                    decStr = new String(unBase64Byte, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!StringUtil.emptyOrNull(decStr)) {
                    // Every occurrence of the encoded text in the script is replaced by its UTF-8
                    // decoding; if decoding gives an empty string, the script is returned as it
                    // was.
                    js = js.replace(tmpJs, decStr);
                }
            }
        }
        return js;
    }

    /** Cache for supported schemes */
    private static final HashMap<String, String> cachingSupportedSchemes = new HashMap<String, String>();
    /** 配置WebScheme及本地路径,拦截URL请求 */
    private HashMap<String, String> configMap = new HashMap<String, String>();

    /**
     * The table is static, so entries affect every instance. Keys are matched exactly against
     * request paths, later entries with the same key overwrite earlier ones, and a null map is
     * ignored.
     */
    public static void addSupportedSchemes(HashMap<String, String> supportedSchemes) {
        if (supportedSchemes != null) {
            synchronized (cachingSupportedSchemes) {
                cachingSupportedSchemes.putAll(supportedSchemes);
            }
        }
    }

    /**
     * Removes only the given keys; passing null empties the whole shared table.
     */
    public static void removeSupportedSchemes(HashMap<String, String> supportedSchemes) {
        synchronized (cachingSupportedSchemes) {
            if (supportedSchemes != null) {
                Set<String> keys = supportedSchemes.keySet();
                for (String key : keys) {
                    cachingSupportedSchemes.remove(key);
                }

            } else {
                cachingSupportedSchemes.clear();
            }
        }
    }

    /**
     * Receives the page lifecycle, navigation, SSL and error events from the client, plus log text
     * from this class. overrideUrlLoading returns true to consume a navigation.
     */
    public interface IWebViewEventListener {
        public void onPageStarted(WebView view, String url, Bitmap favicon);

        public void onPageFinished(WebView view, String url, boolean canGoForward, boolean canGoBack);

        public void updateVisitedHistory(WebView view, String url, boolean isReload);

        public boolean overrideUrlLoading(WebView view, String url);

        public void receivedSslError(WebView view, SslErrorHandler handler, SslError error);

        public void receivedError(WebView view, int errorCode, String description, String failingUrl);

        public void writeLog(String log);
    }

    /**
     * Same as the three-argument form with no error code.
     */
    public void callBackToH5(String tagname, JSONObject param) {
        callBackToH5(tagname, null, param);
    }

    /**
     * Runs when the URL is allowed or the bridge has not yet been detected. It builds a JSON
     * object with tagname, plus param and error_code when present, turns it into a callback script
     * and runs it through executeJS. A null or empty tag name sends nothing.
     */
    public void callBackToH5(String tagname, String errorCode, JSONObject param) {
        if (isLegalURL() || !isBridgeSupport) {
            if (tagname != null && tagname.length() != 0) {
                Map<String, Object> paramMap = new HashMap<String, Object>();
                paramMap.put("tagname", tagname);
                if (param != null)
                    paramMap.put("param", param);
                if (!StringUtil.emptyOrNull(errorCode)) {
                    paramMap.put("error_code", errorCode);
                }
                LogUtil.d("ZZ", "js = " + paramMap.toString());
                JSONObject obj = new JSONObject(paramMap);
                String js = H5Global.makeBridgeCallbackJSString(obj);
                String jsonString = obj.toString();
                LogUtil.d("ZZ", "js = " + jsonString);
                // This line only writes a log; the script actually run is the one built by
                // makeBridgeCallbackJSString.
                writeLog("执行js try{ __bridge_callback(\"" + jsonString + "\");} catch(e){;}");
                executeJS(js);
            }
        }
    }

    /**
     * Sent once the bridge is detected. The payload holds the app version, platform "2", the
     * external source string and the OS level, e.g. Android_23 on API 23. A JSONException is
     * printed and nothing is sent.
     */
    public void callbackForWebViewLoadedIfNeed() {
        try {
            JSONObject object = new JSONObject();
            object.put("version", H5UtilPlugin.getAppVersion(getContext()));
            object.put("platform", "2");
            object.put("extSouceID", ApplicationCache.getInstance().getValidExtSourceStr());
            object.put("osVersion", "Android_" + Build.VERSION.SDK_INT);
            callBackToH5("web_view_finished_load", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Default pattern for the content scan. String.matches needs the whole text to match, hence
     * the leading and trailing .* around the alternatives.
     */
    public static final String kHiJackRegexp = ".*(((100msh|cnzz|10086|gx10010|gclick|17wo|cmigate|dreamfull)\\.(com|cn))|(51\\.la)|tongji\\w?\\.(in|us)|([0-9.:/]+)/www/default/base\\.js|(/baseline/scg.js)|(/tlbsserver/jsreq[/?]?)).*";

    /**
     * Scans only for an http URL on one of the listed host suffixes without the opt-out marker,
     * and only when the experiment returns version B. It reads the page HTML and, on a match, sets
     * a global flag, logs a metric and reloads the page over https. An empty loadURL fails URL
     * parsing and is caught.
     */
    public void autoCheckHijackIfNeed(String regex) {
        String lurl = "";
        if (!StringUtil.emptyOrNull(loadURL)) {
            lurl = loadURL.toLowerCase();
        }
        if (!lurl.contains("disable_redirect_https=1")) {
            try {
                // Parsed from the lowercased copy, but the reload below rewrites the original
                // loadURL.
                URL url = new URL(lurl);
                if ("http".equalsIgnoreCase(url.getProtocol())
                        && (url.getHost().endsWith("ctrip.com") || url.getHost().endsWith("ctriptravel.com") || url.getHost()
                        .endsWith("c-ctrip.com"))) {

                    HashMap<String, Object> info = new HashMap<String, Object>();
                    info.put("HijackURL", loadURL);
                    CtripABTestingManager.CtripABTestResultModel model = CtripABTestingManager.getInstance().getABTestResultModelByExpCode(
                            kHiJackExpCode, info);
                    if (model != null && "B".equalsIgnoreCase(model.expVersion)) {

                        String regexp = kHiJackRegexp;

                        if (!StringUtil.emptyOrNull(regex)) {
                            regexp = regex;
                        }

                        // A pattern from the experiment overrides both the argument and the
                        // default, but only when it is longer than 5 characters; e.g. "abc" is
                        // ignored.
                        String regFromExp = model.attrs.optString("regexp", "");
                        if (regFromExp.length() > 5) {
                            regexp = regFromExp;
                        }

                        final String fRegexp = regexp;
                        String js = "document.getElementsByTagName('html')[0].innerHTML";
                        asyncExcuteJS(js, new JavaScriptExecuteResultListener() {
                            @Override
                            public void onResult(String retString) {
                                if (!StringUtil.emptyOrNull(retString) && currentActivity != null
                                        && retString.matches(fRegexp)) {
                                    // The flag is global, so from now on every production load of
                                    // a listed http host in any instance is upgraded by
                                    // internalLoadUrl.
                                    H5Global.isHiJacked = true;

                                    HashMap<String, String> info = new HashMap<String, String>();
                                    info.put("HijackURL", loadURL);
                                    LogUtil.logMetrics("o_hijack_fixed", 0, info);

                                    // The reload is posted to the UI thread because WebView loads
                                    // must run there. It goes through loadUrlWithPackageCheck,
                                    // which also reinstalls packages if needed.
                                    currentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!StringUtil.emptyOrNull(loadURL)) {
                                                loadURL = loadURL.replace("http://", "https://");
                                                loadUrlWithPackageCheck(loadURL);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built once when the class loads, so the test-environment console lines depend on the
     * environment at that time. The script returns whether window.app.callback exists. On a blank
     * or missing href it asks Page_a to reload, at most once per page window through
     * autoReloadCount.
     */
    private static final String kCheckHybridJS = new StringBuilder().append("function checkIsHybrid() {")
            .append("isHybrid=(window.app!=undefined)&&(window.app.callback!=undefined);")
            .append(CtripConfig.isTestEnv() ? "console.log(\"Check isHybrid:\"+isHybrid);" : "")
            .append("pxjson={callback_tagname:\"").append(AdH5WebView.kAutoReloadWebviewCallbackTagName)
            .append("\"};").append("var href=location.href;")
            .append("if(href == \"about:blank\" || href == undefined ){")
            .append(CtripConfig.isTestEnv() ? "console.log(\"Found about:blank page, force reload it\");" : "")
            .append("if (window.autoReloadCount == 1) { console.log(\"Already auto reload, exit!\")} else {")
            .append("window.autoReloadCount = 1;").append("window.Page_a.reloadCurrentPage(JSON.stringify(pxjson));")
            .append("}}").append("return isHybrid;").append("};").append("checkIsHybrid();").toString();

    /**
     * Bound to the main looper, so retries run on the UI thread whichever thread received the
     * previous result.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable checkBridgeRunnable = new Runnable() {
        @Override
        public void run() {
            autoCheckBridgeJS();
        }
    };
    /**
     * Boolean.parseBoolean gives true only for the text true, ignoring case, so null or any other
     * result counts as not detected. With the retry counter starting at 0, checks repeat until the
     * 31st failure stops them.
     */
    private JavaScriptExecuteResultListener bridgeJsListener = new JavaScriptExecuteResultListener() {
        @Override
        public void onResult(String retString) {
            LogUtil.d("js check", "End checkBridgeIsSupport: " + retString);
            isBridgeSupport = Boolean.parseBoolean(retString);

            if (isBridgeSupport) {
                handler.removeCallbacks(checkBridgeRunnable);

                // Reached again on any later successful check, e.g. after resetBridgeChecker on a
                // new page, so the callback can fire once per detected page.
                callbackForWebViewLoadedIfNeed();
            } else {
                retryCheckBridgeTimes++;
                if (retryCheckBridgeTimes <= maxRetryCheckBridgeTimes) {
                    handler.postDelayed(checkBridgeRunnable, 500);
                } else {
                    //移除runnable
                    handler.removeCallbacks(checkBridgeRunnable);
                }
            }
        }
    };

    /**
     * Reset to false at the start of each non-script load.
     */
    boolean isTimeOut;

    /**
     * Skips the check once the bridge is detected; the result is handled by bridgeJsListener,
     * which schedules any retry.
     */
    public void autoCheckBridgeJS() {
        if (!isBridgeSupport) {
            String js = kCheckHybridJS;
            LogUtil.d("js check", "Start checkBridgeIsSupport: " + loadURL);
            asyncExcuteJS(js, bridgeJsListener);
        }
    }

    /**
     * From API 19 it evaluates on the UI thread, and the listener gets the JSON-encoded result.
     * Older versions go through h5UtilPlugin. Without an activity, or without the plugin on old
     * versions, nothing runs and the listener is never called, so bridge polling then stops
     * silently.
     */
    public void asyncExcuteJS(final String expression, final JavaScriptExecuteResultListener resultListener) {

        if (Build.VERSION.SDK_INT >= 19) {
            if (currentActivity != null) {
                final AdH5WebView view = this;
                currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    public void run() {
                        view.evaluateJavascript(expression, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                if (resultListener != null)
                                    resultListener.onResult(value);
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

    /**
     * Calls the plugin directly on the caller's thread with no API check. It returns without doing
     * anything when the expression is empty, the listener is null or no plugins were registered.
     */
    public void customAsyncExcuteJS(String expression, JavaScriptExecuteResultListener resultListener) {
        if (StringUtil.emptyOrNull(expression) || resultListener == null
                || h5UtilPlugin == null) {
            return;
        }
        h5UtilPlugin.asyncExcuteJS(expression, resultListener);
    }

    public interface H5WebViewScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * The listener is called after the WebView has updated its own scroll state; the arguments are
     * the new and old horizontal and vertical offsets.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (webViewScrollListener != null)
            webViewScrollListener.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * The part of the last non-script URL after the webapp work directory name, also put into
     * crash report data.
     */
    public String lastLoadUrl = "";
}
