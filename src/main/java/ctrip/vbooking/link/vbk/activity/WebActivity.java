/*
 * Shows a web page in a WebView under a native title bar with a pop-up menu, and passes camera and
 * album photos back into the page. onCreate reads the URL, back target, title and nav-bar flag
 * from the "data" bundle extra, then builds the views, sets cookies and configures the WebView and
 * its JavaScript bridges before loading. Photo results arrive in onActivityResult: camera shots
 * are rotated and base64-encoded on a worker thread. Both kinds of photo result are posted to
 * mHandler, which calls the JavaScript bridge on the main thread. mHandler also treats a what=5
 * message as a page-load timeout.
 */
package ctrip.vbooking.link.vbk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.view.h5.plugin.H5UtilPlugin;
import ctrip.android.view.utils.CookieM;
import ctrip.base.logical.component.widget.loadinglayout.CtripLoadingLayout;
import ctrip.business.bus.Bus;
import ctrip.vbooking.link.vbk.R;
import ctrip.vbooking.link.vbk.jsobject.JsObject;
import ctrip.vbooking.link.vbk.util.AdvisorConst;
import ctrip.vbooking.link.vbk.util.AndroidUtil;
import ctrip.vbooking.link.vbk.util.LogUtil;
import ctrip.vbooking.link.vbk.util.PhotoUtil;
import ctrip.vbooking.link.vbk.util.StringUtil;
import ctrip.vbooking.link.vbk.webClient.MyWebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses fields inherited from VbkBaseActivity: homeWebView, homeUrl, jsObject, h5UtilPlugin,
 * webViewClient, mLoadingLayout, clickListener, lastUrl and mCtx.
 */
public class WebActivity extends VbkBaseActivity {


    /**
     * xuanLayout is the pop-up menu that "more" opens and that repeat, goout and quxiao close.
     * titleLayout is the native navigation bar.
     */
    private RelativeLayout xuanLayout, titleLayout;

    private TextView titleName;

    private ImageView more;


    /**
     * back and isShowNavBar start as empty strings, so the equals checks still work when no data
     * bundle is passed. An empty back means finish(), and an empty isShowNavBar shows the title
     * bar.
     */
    private String mTitle, back = "", isShowNavBar = "";


    private WebChromeClient chromeClient = new WebChromeClient() {
        //重写网页标题回调方法
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page's own title is used only when no title was passed in. For example, with
            // mTitle "" and a page titled "Orders", the bar shows "Orders".
            if (TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(title)) {
                titleName.setText(title);
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getData must run first because processView reads homeUrl, mTitle and isShowNavBar.
        getData();
        processView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Reads top-level extras, not the "data" bundle that getData uses. "url" wins over
            // "decodeString", and if both are empty the current page stays.
            String decodeString = intent.getStringExtra("url");
            if (TextUtils.isEmpty(decodeString)) {
                decodeString = intent.getStringExtra("decodeString");
                if (TextUtils.isEmpty(decodeString)) {
                    return;
                }
            }
            homeWebView.loadUrl(decodeString);
        }
    }

    private void getData() {
        Bundle extras = getIntent().getBundleExtra("data");
        if (extras != null) {
            homeUrl = extras.getString("url", "");
            back = extras.getString("back", "");
            mTitle = extras.getString("title", "");
            isShowNavBar = extras.getString("isShowNavBar", "");
        }

    }

    private void processView() {

        setContentView(R.layout.activity_main_web);
        homeWebView = findViewById(R.id.homeWebView);
        mLoadingLayout = findViewById(R.id.promotion_loading_content);
        titleLayout = findViewById(R.id.titleLayout);
        xuanLayout = findViewById(R.id.xuan_layout);
        xuanLayout.setOnClickListener(listener);
        titleName = findViewById(R.id.title);
        more = findViewById(R.id.more);
        // Only the value "1" hides the native bar; any other value, including empty, shows it.
        if (!isShowNavBar.equals("1")) {
            titleLayout.setVisibility(View.VISIBLE);
        } else {
            titleLayout.setVisibility(View.GONE);
        }
        titleName.setText(mTitle);
        findViewById(R.id.back).setOnClickListener(listener);
        findViewById(R.id.quxiao).setOnClickListener(listener);
        findViewById(R.id.repeat).setOnClickListener(listener);
        findViewById(R.id.goout).setOnClickListener(listener);
        more.setOnClickListener(listener);


        // Cookies are set before setupWebview calls loadUrl, so the first request already carries
        // them, built from the stored "time" value.
        CookieM.setCookie(homeWebView, homeUrl, AndroidUtil.getString(this, "time"));
        // jsObject must exist before setupWebview, which registers it as "Util" and hands it to
        // the web client.
        jsObject = new JsObject(homeWebView, this);
        setupWebview(homeWebView, homeUrl);
    }


    private void setupWebview(WebView homeWebView, String url) {

        if (homeWebView == null || url == null)
            return;

        LogUtil.e("url : " + url);

        // Android 4.4以上允许WebView web contents调试
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // 定义 H5Util 的插件对象
        h5UtilPlugin = new H5UtilPlugin();

        //将本地方法暴露给 js 使用
        homeWebView.addJavascriptInterface(jsObject, "Util");
        // 绑定 H5Util 的工具类对象到 JavaScript window下的全局对象
        homeWebView.addJavascriptInterface(h5UtilPlugin, H5UtilPlugin.TAG);
        // The client shares this activity, jsObject and mHandler, so any messages it posts are
        // handled by the same handler that serves the photo callbacks.
        webViewClient = new MyWebViewClient(homeWebView);
        webViewClient.enableLogging();
        webViewClient.activity = this;
        webViewClient.jsObject = jsObject;
        webViewClient.mHandler = mHandler;


        webViewClient.setWebLoad(new MyWebViewClient.WebPageLoading() {
            @Override
            public void onLoadFinished() {
                // After each load, an error is shown if the device is offline or the client
                // flagged an error. In both cases the title bar is forced visible, even when
                // isShowNavBar is "1", so back and the menu stay reachable.
                if (!AndroidUtil.isNetworkAvailable(WebActivity.this)) {
                    showError(clickListener);
                    titleLayout.setVisibility(View.VISIBLE);

                } else if (webViewClient.isError) {
                    showError(clickListener);
                    titleLayout.setVisibility(View.VISIBLE);

                } else {
                    // On success, the spinner started before loadUrl is removed and any earlier
                    // error view is cleared.
                    if (mLoadingLayout != null) {
                        mLoadingLayout.removeProcess();
                        mLoadingLayout.hideError();
                    }
                }

            }
        });
        homeWebView.setWebViewClient(webViewClient);
        homeWebView.setWebChromeClient(chromeClient);

        WebSettings webSettings = homeWebView.getSettings();
        // 允许Web和JavasScript交互
        webSettings.setJavaScriptEnabled(true);
        // 不阻止加载网络图片
        webSettings.setBlockNetworkImage(false);
        // 允许在Javascript使用window.open
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // DOM Storage
        webSettings.setDomStorageEnabled(true);

        // Level>21,http和https混合内容按兼容模式加载
        if (Build.VERSION.SDK_INT > 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 允许WebView访问Content Providers
        webSettings.setAllowContentAccess(true);

        String userAgent = homeWebView.getSettings().getUserAgentString();
        // A version name of 2.3.0 makes the agent end with "_ctripAdvisorWireless_android_2.3.0".
        userAgent += ("_ctripAdvisorWireless_android_" + AndroidUtil.getVersionName(this));
        webSettings.setUserAgentString(userAgent);
        // The cache mode is chosen once, at setup. Offline it prefers cached pages; it is not
        // switched back when the network returns.
        if (AndroidUtil.isNetworkAvailable(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // The database and app-cache paths both point to the same app-private "database"
        // directory.
        String cacheDir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(cacheDir);
        webSettings.setAppCachePath(cacheDir);

        webSettings.setSavePassword(false);
        // 移除系统漏洞 searchBoxJavaBridge_
        homeWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        homeWebView.removeJavascriptInterface("accessibility");
        homeWebView.removeJavascriptInterface("accessibilityTraversal");
        // The spinner is shown before loading; onLoadFinished later removes it or swaps it for the
        // error view.
        if (mLoadingLayout != null) {
            mLoadingLayout.hideError();
            mLoadingLayout.showProcess();
        }
        homeWebView.loadUrl(url);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. For 103 this leaves AdvisorConst.base64Img
        // untouched.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 101: // 照相
                break;
            case 102: // 拍照上传
                if (PhotoUtil.hasSdcard()) {
                    //处理图片
                    postCameraImgToH5();
                } else {
                    Toast.makeText(this, "请确认已经插入SD卡",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 103: // 多图上传

                // For 103 the image is already base64 in AdvisorConst.base64Img; the handler
                // clears it once it has been delivered.
                if (!TextUtils.isEmpty(AdvisorConst.base64Img)) {
                    Message msg = new Message();
                    msg.obj = AdvisorConst.base64Img;
                    msg.what = 2;
                    mHandler.sendMessage(msg);
                }

                break;
            case AndroidUtil.FILE_SELECT_CODE: //选择文件
                break;
        }
    }

    /**
     * 处理从相机返回后的图片
     */
    private void postCameraImgToH5() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the main thread because decoding, rotating and base64-encoding a
                    // full-size photo is slow. A missing orientation tag reads as -1 and leaves
                    // angle at 0.
                    ExifInterface exif = new ExifInterface(PhotoUtil.NAME_CAMERA_IMG);
                    int tag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                    //纠正图片的方向，因为有的手机拍摄返回时会翻转图片
                    int angle = 0;
                    if (tag == ExifInterface.ORIENTATION_ROTATE_90) {
                        angle = 90;
                    } else if (tag == ExifInterface.ORIENTATION_ROTATE_180) {
                        angle = 180;
                    } else if (tag == ExifInterface.ORIENTATION_ROTATE_270) {
                        angle = 270;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(PhotoUtil.NAME_CAMERA_IMG);
                    Bitmap bitmap1 = null;
                    // When angle is 0 the decoded bitmap is used as is. Otherwise it is rotated
                    // about its centre, so a 4000x3000 photo tagged ROTATE_90 becomes 3000x4000,
                    // and the original is then recycled.
                    if (angle == 0) {
                        bitmap1 = bitmap;
                    } else if (angle != 0 && bitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.setRotate(angle, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                        bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        bitmap.recycle();
                    }
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    // Newlines are stripped from the base64 text, giving the payload
                    // {"photoList":["<base64>"]}, which is passed through StringUtil.encodeString
                    // before sending.
                    String dataPic = (PhotoUtil.getBase64ByBitmap(bitmap1)).replaceAll("\n", "");
                    jsonArray.put(dataPic);
                    jsonObject.put("photoList", jsonArray);

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = StringUtil.encodeString(jsonObject.toString());
                    // The result goes to mHandler rather than straight to jsObject, so the page
                    // callback runs on the handler's thread and not this worker.
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }




    /***********
     * ///////Handler
     *************************************/
    private Handler mHandler = new Handler() {
        // Created with no Looper argument while the activity is built, so it binds to the main
        // thread. Codes: 1 is the camera JSON, 2 is the album base64 and 5 is the load timeout.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // 获取照相机照片回调
                if (jsObject != null && msg.obj != null) {
                    jsObject.cameraCallback((String) msg.obj);
                }
            } else if (msg.what == 2) {
                // 从相册选择照片回调
                if (jsObject != null && msg.obj != null) {
                    jsObject.pickPhotosCallback((String) msg.obj);
                    // The shared buffer is cleared only after delivery, so a null jsObject leaves
                    // the image in place.
                    AdvisorConst.base64Img = "";
                }
            } else if (msg.what == 5) {
                // 进度条超时保护
                if (homeWebView.getProgress() < 100) {
                    webViewClient.isTimeOut = true;
                    showError(clickListener);
                }
            }
        }
    };
    /*
 * 监听事件
 */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back) {
                // "home" routes through Bus to "vbk/goHome"; any other value just closes this
                // screen.
                if (back.equals("home")) {
                    Bus.callData(WebActivity.this, "vbk/goHome");
                } else {
                    finish();
                }
            } else if (v.getId() == R.id.more) {
                xuanLayout.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.repeat) {
                xuanLayout.setVisibility(View.GONE);
                if (mLoadingLayout != null) {
                    mLoadingLayout.hideError();
                    mLoadingLayout.showProcess();
                }
                // Reload restores the flag-based title bar visibility, undoing the forced-visible
                // state set on the error path.
                if (!isShowNavBar.equals("1")) {
                    titleLayout.setVisibility(View.VISIBLE);
                } else {
                    titleLayout.setVisibility(View.GONE);
                }
                homeWebView.reload();
            } else if (v.getId() == R.id.goout) {
                xuanLayout.setVisibility(View.GONE);
                // Opens lastUrl in an external browser and closes the menu first.
                AndroidUtil.openBrowser(mCtx, lastUrl);
            } else if (v.getId() == R.id.quxiao) {
                xuanLayout.setVisibility(View.GONE);
            }
        }
    };


}
