/*
 * Shared base for screens that show an H5 page in a WebView. On creation it adds itself to the
 * application's activity stack. It holds the WebView, loading layout, JS bridge objects and URLs
 * that subclasses fill in. It also provides an error panel with a retry listener and a back action
 * that asks the page first. Subclasses must assign homeWebView, mLoadingLayout and h5UtilPlugin
 * before showError, clickListener or back are used, because only the loading layout is
 * null-checked.
 */
package ctrip.vbooking.link.vbk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import ctrip.android.view.h5.plugin.H5UtilPlugin;
import ctrip.android.view.h5.util.H5Global;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.loadinglayout.CtripLoadingLayout;
import ctrip.business.viewmodel.ResponseModel;
import ctrip.vbooking.link.vbk.jsobject.JsObject;
import ctrip.vbooking.link.vbk.util.AndroidUtil;
import ctrip.vbooking.link.vbk.webClient.MyWebViewClient;
import ctrip.vbooking.link.vbk.webClient.WebJsHelp;

import org.json.JSONException;
import org.json.JSONObject;

public class VbkBaseActivity extends FragmentActivity {


    protected WebView homeWebView;

    protected CtripLoadingLayout mLoadingLayout;

    protected String homeUrl = "https://portal.example/VBKH5/";

    protected Activity mCtx;

    public String lastUrl;

    protected JsObject jsObject;

    protected MyWebViewClient webViewClient;

    public WebJsHelp help;

    public H5UtilPlugin h5UtilPlugin;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加Activity到栈
        CtripBaseApplication.getInstance().addActivity(this);
        // mCtx keeps this activity so subclass listeners that need an Activity context, such as
        // opening a browser, can use it.
        mCtx = this;
    }

    public void startLoading() {


    }

    public void stopLoading() {

    }

    /**
     * Does nothing until a loading layout is assigned. Otherwise it shows the layout's error view
     * for a response model with code 90002 and makes its refresh button call the given listener.
     */
    public void showError(View.OnClickListener listener) {
        if (mLoadingLayout != null) {
            ResponseModel responseModel = new ResponseModel();
            responseModel.setErrorCode(90002);
            mLoadingLayout.setRefreashClickListener(listener);
            mLoadingLayout.showErrorInfo(responseModel);
        }
    }


    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While offline the retry only shows a toast and the error view stays. Otherwise the
            // error is replaced by the progress view and the current page reloads.
            if (!AndroidUtil.isNetworkAvailable(CtripBaseApplication.getInstance())) {
                Toast.makeText(CtripBaseApplication.getInstance(), "无网络，请设置网络后重试!",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (mLoadingLayout != null) {
                mLoadingLayout.hideError();
                mLoadingLayout.showProcess();
            }
            homeWebView.reload();
        }
    };


    /*
     * 1.检查h5页面是否可以返回 是否触发拉客户端的返回动作 2.h5页面是否需要继续拦截 判断true或false
     */
    protected void back() {
        // Builds a bridge callback script with tagname "back" and runs it in the page, so the page
        // decides first whether native back handling happens.
        JSONObject args = new JSONObject();
        try {
            args.put("tagname","back");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String js = H5Global.makeBridgeCallbackJSString(args);

        h5UtilPlugin.asyncExcuteJS2(homeWebView,
                js, new H5UtilPlugin.JavaScriptExecuteResultListener() {
                    @Override
                    public void onResult(String result) {
                        // Boolean.parseBoolean is true only for the text "true", ignoring case.
                        // Any other result, including null, lets the native back handling
                        // continue.
                        boolean needCallSuper = Boolean.parseBoolean(result);
                        if (needCallSuper) {
                            return;
                        }
                        // Steps back through WebView history while any is left, and finishes the
                        // activity only when none remains.
                        if (homeWebView != null
                                && homeWebView.canGoBack()) {
                            homeWebView.goBack();
                        } else {
                            try {
                                finish();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
    }
}
