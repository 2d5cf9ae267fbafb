/*
 * Shows one hybrid web page in a support Fragment. onCreateView builds a full-size H5WebView.
 * onActivityCreated initializes it with this fragment as listener and loads the argument URL
 * through the package check. onDestroyView logs an unfinished load as cancelled before clearing
 * the view. Plug-in permission requests come back through onPermissionsResult, which serves only
 * the locate plug-in, and the fragment passes pause, resume and page events on to the web view.
 */
package ctrip.android.view.h5.view;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;

import ctrip.android.view.h5.pkg.H5Error;
import ctrip.android.view.h5.plugin.H5LocatePlugin;
import ctrip.foundation.util.LogUtil;

/**
 * The hybrid container page: a support Fragment holding one H5WebView with the JS plug-ins
 * attached. The page URL comes in the argument KEY_LOAD_URL.
 */
public class H5Fragment extends Fragment implements H5WebView.IWebViewEventListener {

    public static final String KEY_LOAD_URL = "load url";
    /** Request code of the location permission asked for Locate_a.locate. */
    public static final int REQUEST_CODE_LOCATE = 1;

    /** Set by plug-ins whose page handles the back key itself (e.g. while a share sheet shows). */
    public boolean isUseH5Back = false;

    protected H5WebView mWebView;
    protected String mLoadURL;

    public static H5Fragment newInstance(String url) {
        H5Fragment fragment = new H5Fragment();
        Bundle args = new Bundle();
        args.putString(KEY_LOAD_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        mWebView = new H5WebView(inflater.getContext());
        root.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments the URL is null: the web view is still initialized, but nothing is
        // loaded.
        mLoadURL = args == null ? null : args.getString(KEY_LOAD_URL);
        // init runs before the first load, so the web view already has this fragment as its
        // listener when the page starts.
        mWebView.init(this, mLoadURL, this);
        if (mLoadURL != null) {
            mWebView.loadUrlWithPackageCheck(mLoadURL);
        }
    }

    public H5WebView getH5WebView() {
        return mWebView;
    }

    /** The last URL the web view loaded ("" before the first load). */
    public String getLastLoadurl() {
        // Also returns "" after onDestroyView, once the web view has been dropped.
        return mWebView == null ? "" : mWebView.lastLoadUrl;
    }

    /**
     * Asks for the permissions; when they are (or already were) granted, the waiting plug-in call
     * goes on. For REQUEST_CODE_LOCATE that is Locate_a.locate.
     */
    public void checkPermissions(int requestCode, String[] permissions) {
        // When the fragment is detached from its activity or gets no array, the call just returns;
        // the waiting plug-in call neither continues nor gets a failure.
        if (getActivity() == null || permissions == null) {
            return;
        }
        boolean allGranted = true;
        // Stops at the first permission not yet granted. An empty array counts as all granted, so
        // the plug-in call continues at once.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            onPermissionsResult(requestCode, true);
        } else {
            // The result comes back through onRequestPermissionsResult below.
            requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, counts as denied, and any single
        // denial denies the whole request.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
        }
        onPermissionsResult(requestCode, granted);
    }

    private void onPermissionsResult(int requestCode, boolean granted) {
        // Other request codes are ignored, as is a result that arrives after the view was
        // destroyed.
        if (requestCode != REQUEST_CODE_LOCATE || mWebView == null) {
            return;
        }
        H5LocatePlugin locatePlugin = mWebView.getH5LocatePlugin();
        // With no pending locate command there is nothing to continue or answer.
        if (locatePlugin == null || locatePlugin.getURLCommand() == null) {
            return;
        }
        if (granted) {
            locatePlugin.startLocate(locatePlugin.getURLCommand());
        } else {
            // On denial the page's callback gets a fixed -201 error text instead of a position.
            locatePlugin.callBackToH5(locatePlugin.getURLCommand().getCallbackTagName(), "(-201)定位未开启", null);
        }
    }

    /** Goes back in the page history; false when there is none. */
    public boolean goBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // A page still loading when the view goes is logged as Load_Cancel. This must come
            // before clear and the null, which drop the view.
            mWebView.logWebpageLoadFinishedIfNeed(H5Error.Load_Cancel);
            mWebView.clear();
            mWebView = null;
        }
        super.onDestroyView();
    }

    // ---- IWebViewEventListener

    @Override
    public void onPageFinished(WebView webView, String url, boolean canGoForward, boolean canGoBack) {
        if (mWebView != null) {
            // A finished page is logged as a successful load.
            mWebView.logWebpageLoadFinishedIfNeed(H5Error.None);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    @Override
    public boolean overrideUrlLoading(WebView webView, String url) {
        // Returning false lets the web view load every URL itself.
        return false;
    }

    @Override
    public void receivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Load errors are only logged; the page is left as the web view shows it.
        LogUtil.d("H5Fragment", "load error " + errorCode + " " + description + " " + failingUrl);
    }

    @Override
    public void receivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        if (handler != null) {
            // Any SSL error cancels the load, so a page with a certificate problem is never shown.
            handler.cancel();
        }
    }

    @Override
    public void updateVisitedHistory(WebView webView, String url, boolean isReload) {
    }

    @Override
    public void writeLog(String log) {
        LogUtil.d("H5Fragment", log);
    }
}
