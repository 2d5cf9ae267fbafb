/*
 * Hosts the main WebView screen. onCreate requests runtime permissions, takes a start URL from the
 * launch intent, builds the views and asks a remote service for the advisor id used to build the
 * home URL. The network callback, camera and album results and timers all reach the UI thread
 * through mHandler, whose messages load the WebView, pass images to jsObject or reset the exit
 * flag. homeUrl, homeWebView, jsObject, webViewClient, h5UtilPlugin and mLoadingLayout are
 * inherited fields shared by all these paths. The back key either asks the page's script where it
 * is or starts a two-press exit.
 */
package ctrip.vbooking.link.vbk.activity;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import ctrip.android.view.h5.plugin.H5UtilPlugin;
import ctrip.android.view.utils.CookieM;
import ctrip.android.view.utils.DebugOrRelease;
import ctrip.base.core.util.ChatUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.loadinglayout.CtripLoadingLayout;
import ctrip.business.bus.Bus;
import ctrip.business.controller.BusinessController;
import ctrip.vbooking.link.vbk.Env;
import ctrip.vbooking.link.vbk.R;
import ctrip.vbooking.link.vbk.jsobject.JsObject;
import ctrip.vbooking.link.vbk.sender.BaseSender;
import ctrip.vbooking.link.vbk.sender.GetUidSender;
import ctrip.vbooking.link.vbk.sender.RegisterDeviceTokenSender;
import ctrip.vbooking.link.vbk.util.AdvisorConst;
import ctrip.vbooking.link.vbk.util.AndroidUtil;
import ctrip.vbooking.link.vbk.util.PermissionUtil;
import ctrip.vbooking.link.vbk.util.PhotoUtil;
import ctrip.vbooking.link.vbk.util.ShareUtils;
import ctrip.vbooking.link.vbk.util.StringUtil;
import ctrip.vbooking.link.vbk.webClient.MyWebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends VbkBaseActivity {

    /**
     * Progress overlay shown by startLoading and hidden by stopLoading, which the image paths call
     * around their background work.
     */
    private RelativeLayout prg;
    /**
     * Title bar made visible whenever onLoadFinished sees an error or no network, and hidden again
     * after a clean load.
     */
    private RelativeLayout titleLayout;

    /**
     * Request code passed to PermissionUtil.getPrim; onRequestPermissionsResult ignores results
     * with any other code.
     */
    private static final int PRIM_RES = 1;

    //相机的标志
    private static final int HANDER_MSG_CAMERA = 1;
    private static final int HANDER_MSG_PHOTOS = 2;
    /**
     * Posted by exit() with a 3000 ms delay to close the double-press window.
     */
    private static final int HANDER_MSG_EXIT = 3;
    /**
     * Not sent from this class; mHandler is handed to webViewClient in setupWebview, and the
     * handler only acts if the page has not reached 100 percent progress.
     */
    private static final int HANDER_MSG_WEBVIEW = 5;
    private static final int HANDER_MSG_GO_HOME = 6;
    private static final int HANDER_MSG_GO_HOME_ERROR = 7;
    private static final int HANDER_MSG_PHOTOS_SHARE = 8;
    /**
     * Static, so the pending-exit state belongs to the class rather than to one instance; only the
     * delayed HANDER_MSG_EXIT message sets it back to false.
     */
    private static boolean isExit = false;
    /**
     * Limits the permission re-request in onRequestPermissionsResult to one extra prompt per
     * activity instance.
     */
    private boolean isPrimRetried = false;

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes to the settings page through the Bus using the inherited mCtx.
            if(v.getId() == R.id.set_more){
                Bus.callData(mCtx,"vbk/vbkSetting");
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ChatUtil.initChatSDK(CtripBaseApplication.getInstance());
        CtripBaseApplication.getInstance().mainActivity = this;

        // 申请运行时权限
        PermissionUtil.getPrim(this,PRIM_RES);

        // getUrl runs first so an intent-supplied URL is in homeUrl early, and processView must
        // come before initData because its callback can reach setupWebview, which needs the
        // homeWebView and jsObject built there.
        getUrl();
        processView();
        initData();
    }

    private void initData() {
        String url;
        String envType = "";
        // Debug builds pick the endpoint from the ConfigSetting preference envType, defaulting to
        // "UAT"; any value other than "UAT" selects the fws endpoint with subEnv=fat1. Release
        // builds always use the production endpoint and send an empty envType.
        if (DebugOrRelease.getDebugOrRelease(this)) {
            SharedPreferences preferences = BusinessController.getApplication().getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
            envType = preferences.getString("envType", "UAT");
            if (envType.equals("UAT")) {
                url = "https://gateway-uat.example/restapi/soa2/11419/getAdvisorInfo";
            } else {
                url = "http://gateway-fws.example/restapi/soa2/11419/getAdvisorInfo?subEnv=fat1";
            }
        } else {
            url = "https://gateway.example/restapi/soa2/11419/getAdvisorInfo";
        }

        // On success object is the advisor id as an Integer; on failure it is an Integer code,
        // where 10086 sends the user to registration.
        GetUidSender.getInstance().Send(envType, url, new BaseSender.CallBackObject() {
            @Override
            public void CallbackFunction(boolean value, Object object) {
                if (value) {
                    // A non-empty decodeString extra wins over the built URL; otherwise, with
                    // advisor id 42, homeUrl becomes the "main" URL from Env followed by
                    // "advisorId=42&from_native_page=1". The actual load happens in the
                    // HANDER_MSG_GO_HOME branch of mHandler.
                    homeUrl = TextUtils.isEmpty(getIntent().getStringExtra("decodeString")) ? Env.getAUrl("main") + "advisorId=" + (Integer) object + "&from_native_page=1" : getIntent().getStringExtra("decodeString");
                    mHandler.sendEmptyMessage(HANDER_MSG_GO_HOME);
                } else {
                    //跳转注册页
                    if ((Integer) object == 10086) {
                        // Loads the registration page through the same GO_HOME path instead of the
                        // home page.
                        homeUrl = Env.getAUrl("rejest");
                        mHandler.sendEmptyMessage(HANDER_MSG_GO_HOME);
                    } else {
                        // showError changes views, so it is posted to the UI thread, while the
                        // other branches get there through mHandler; tapping the error view posts
                        // HANDER_MSG_GO_HOME_ERROR, which reruns initData.
                        mCtx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showError(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mHandler.sendEmptyMessage(HANDER_MSG_GO_HOME_ERROR);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A "back" extra of "home" leaves the current page as it is; otherwise a non-empty
        // decodeString is loaded straight into the existing WebView without changing homeUrl.
        if (intent != null) {
            String back = intent.getStringExtra("back");
            if (!TextUtils.isEmpty(back)) {
                if (back.equals("home")) {
                    return;
                }
            }
            String decodeString = intent.getStringExtra("decodeString");
            if (!TextUtils.isEmpty(decodeString)) {
                homeWebView.loadUrl(decodeString);
            }
        }
    }

    private void getUrl() {
        Intent intent = getIntent();
        // Only a non-empty extra replaces homeUrl; null or "" keeps whatever value it already had.
        String decodeString = intent.getStringExtra("decodeString");
        if (decodeString != null && !decodeString.equals("")) {
            homeUrl = decodeString;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PRIM_RES) {
            // Each of the three permissions starts as granted, so one missing from the result
            // arrays counts as granted; the loop then overwrites them with the real results.
            Map<String, Integer> perms = new HashMap<String, Integer>();
            perms.put(permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
            // Fill with actual results from user
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }
            // 有权限未授予时重新申请
            if (!isPrimRetried && (perms.get(permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || perms.get(permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || perms.get(permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)) {
                // Re-prompts only once: if CAMERA is denied, the flag is set and getPrim runs
                // again; a second denial reaches the check with the flag already true and nothing
                // more happens.
                isPrimRetried = true;
                PermissionUtil.getPrim(this, PRIM_RES);
            }
        }
    }

    private void processView() {
        setContentView(R.layout.activity_main);
        homeWebView = (WebView) findViewById(R.id.homeWebView);
        prg = (RelativeLayout) findViewById(R.id.prg);
        titleLayout = (RelativeLayout) findViewById(R.id.titleLayout);
        mLoadingLayout = (CtripLoadingLayout) findViewById(R.id.promotion_loading_content);
        // jsObject is bound to homeWebView here and later exposed to the page as "Util" in
        // setupWebview.
        jsObject = new JsObject(homeWebView, this);
        // The btn that opens InputActivity is visible only in debug builds.
        if (AndroidUtil.getDebugOrRelease(this)) {
            findViewById(R.id.btn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btn).setVisibility(View.GONE);
        }

        // The loading layout shows its progress until onLoadFinished removes it after a successful
        // load.
        if (mLoadingLayout != null) {
            mLoadingLayout.hideError();
            mLoadingLayout.showProcess();
        }

        findViewById(R.id.set_more).setOnClickListener(listener);
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, InputActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 开启加载动画
     */
    @Override
    public void startLoading() {
        super.startLoading();
        prg.setVisibility(View.VISIBLE);
    }

    /**
     * 停止加载动画
     */
    @Override
    public void stopLoading() {
        super.stopLoading();
        prg.setVisibility(View.GONE);
    }

    /**
     * Configures the given WebView and loads the URL passed as when, though the cookie is always
     * written for homeWebView and homeUrl. Every HANDER_MSG_GO_HOME call builds a new H5UtilPlugin
     * and MyWebViewClient and replaces the previous ones, so back() and the key handlers use the
     * latest instances.
     */
    private void setupWebview(WebView mWebView, String when) {
        if (mWebView != null) {
            //写入cookie
            CookieM.setCookie(homeWebView, homeUrl, AndroidUtil.getString(MainActivity.this, "time"));
            //设置允许调试
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging of page contents follows the build type, on API 19 and above.
                WebView.setWebContentsDebuggingEnabled(AndroidUtil.getDebugOrRelease(this));
            }
            mWebView.setWebChromeClient(new WebChromeClient());
            h5UtilPlugin = new H5UtilPlugin();
            // Exposes jsObject to page JavaScript as window.Util and the plugin under
            // H5UtilPlugin.TAG.
            mWebView.addJavascriptInterface(jsObject, "Util");
            mWebView.addJavascriptInterface(h5UtilPlugin, H5UtilPlugin.TAG);
            webViewClient = new MyWebViewClient(mWebView);
            webViewClient.enableLogging();
            // The client gets the activity, jsObject and mHandler so it can call back into this
            // screen and post handler messages.
            webViewClient.activity = this;
            webViewClient.jsObject = jsObject;
            webViewClient.mHandler = mHandler;
            webViewClient.setWebLoad(new MyWebViewClient.WebPageLoading() {
                @Override
                public void onLoadFinished() {
                    if (!AndroidUtil.isNetworkAvailable(MainActivity.this)) {
                        showError(clickListener);
                        titleLayout.setVisibility(View.VISIBLE);
                    } else {
                        if (webViewClient.isError) {
                            showError(clickListener);
                            titleLayout.setVisibility(View.VISIBLE);
                        } else {
                            titleLayout.setVisibility(View.GONE);

                            if (mLoadingLayout != null) {
                                mLoadingLayout.removeProcess();
                                mLoadingLayout.hideError();
                            }

                        }
                    }
                }
            });
            mWebView.setWebViewClient(webViewClient);
            WebSettings webSettings = mWebView.getSettings();
            //设置是否运行js脚本
            webSettings.setJavaScriptEnabled(true);
            //允许从网络加载图片
            webSettings.setBlockNetworkImage(false);
            //javascript可以打开新窗口
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            //开启 DOM storage API 功能
            webSettings.setDomStorageEnabled(true);
            // The check is strictly greater than 21, so the mixed-content mode is set from API 22
            // up and API 21 keeps the WebView default.
            if (Build.VERSION.SDK_INT > 21) {//解决https和http共存
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webSettings.setAllowContentAccess(true);
            //拼接user-agent
            String userAgentString = mWebView.getSettings().getUserAgentString();
            // For example, a version name of 2.3.1 turns the agent into the default string
            // followed by "_ctripAdvisorWireless_android_2.3.1".
            String userAgentNew = userAgentString + "_ctripAdvisorWireless_android_" + AndroidUtil.getVersionName(this);
            webSettings.setUserAgentString(userAgentNew);

            // The cache mode is fixed from connectivity at setup time and is not changed if the
            // network comes or goes later.
            if (AndroidUtil.isNetworkAvailable(this)) {
                // 根据cache-control获取数据
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                // 没网，则从本地获取，即离线加载
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            // 设置数据库缓存路径
            String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
            webSettings.setDatabasePath(dir);
            webSettings.setAppCachePath(dir);
            // (密码)不保存
            webSettings.setSavePassword(false);

            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
            // Loading comes last so the cookie, client, interfaces and settings are all in place
            // before the first request.
            mWebView.loadUrl(when);
        }
    }


    /**
     * 加载页面错误
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry handler for the error view: offline it only shows a toast; online it resets
            // the loading layout and reloads the current page rather than homeUrl.
            if (!AndroidUtil.isNetworkAvailable(MainActivity.this)) {
                Toast.makeText(MainActivity.this, "无网络，请设置网络后重试!", Toast.LENGTH_SHORT).show();
            } else {
                if (mLoadingLayout != null) {
                    mLoadingLayout.hideError();
                    mLoadingLayout.showProcess();
                }
                homeWebView.reload();
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the application-wide isLoginYe flag when this screen is destroyed.
        CtripBaseApplication.isLoginYe = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results count, and request code 101 is always ignored. 102 is the camera
        // result, PicAlbumActivity.PIC_ALBUM the single album pick, and PIC_ALBUM_TO_SHARE with
        // non-null data the share pick.
        if (resultCode == RESULT_OK && requestCode != 101) {
            if (requestCode == 102) {
                if (PhotoUtil.hasSdcard()) {
                    postCameraImgToH5();
                } else {
                    Toast.makeText(this, "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == PicAlbumActivity.PIC_ALBUM) {
                // The album flow hands its result over in the static AdvisorConst.base64Img rather
                // than the intent; the handler clears it after delivery.
                if (!TextUtils.isEmpty(AdvisorConst.base64Img)) {
                    Message message = new Message();
                    message.obj = AdvisorConst.base64Img;
                    message.what = HANDER_MSG_PHOTOS;
                    mHandler.sendMessage(message);
                }
            } else if (requestCode != AndroidUtil.FILE_SELECT_CODE
                    && requestCode == PicAlbumActivity.PIC_ALBUM_TO_SHARE && data != null) {
                Message message = new Message();
                // resData is the picture list returned for sharing; the handler passes it to
                // ShareUtils.systemShareMultiplePicture.
                message.obj = (ArrayList) data.getSerializableExtra("resData");
                message.what = HANDER_MSG_PHOTOS_SHARE;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so every message, including
     * those from the network callback and the camera thread, is handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDER_MSG_CAMERA) {
                // Each image branch stops the loading overlay before passing its result on.
                stopLoading();
                if (jsObject != null && msg.obj != null) {
                    jsObject.cameraCallback((String) msg.obj);
                }
            } else if (msg.what == HANDER_MSG_PHOTOS) {
                stopLoading();
                if (jsObject != null && msg.obj != null) {
                    jsObject.pickPhotosCallback((String) msg.obj);
                    // Cleared only after delivery, so a message arriving while jsObject is null
                    // leaves the image in AdvisorConst.
                    AdvisorConst.base64Img = "";
                }
            } else if (msg.what == HANDER_MSG_PHOTOS_SHARE) {
                stopLoading();
                if (jsObject != null && msg.obj != null) {
                    ShareUtils.systemShareMultiplePicture(MainActivity.this, (ArrayList) msg.obj);
                }
            } else if (msg.what == HANDER_MSG_EXIT) {
                isExit = false;
            } else if (msg.what == HANDER_MSG_WEBVIEW) {
                // 去除旋转无限加载
                if (homeWebView.getProgress() < 100) {
                    webViewClient.isTimeOut = true;
                    showError(clickListener);
                }
            } else if (msg.what == HANDER_MSG_GO_HOME) {
                // Nothing loads while homeUrl is empty.
                if (TextUtils.isEmpty(homeUrl)) {
                    return;
                }
                //注册推送token
                String regId = JsObject.deviceTokenString();
                // The push token is registered before the home page loads, and only when one
                // exists; no callback is passed.
                if (!TextUtils.isEmpty(regId)) {
                    RegisterDeviceTokenSender.getInstance().Send(regId, true, AndroidUtil.GetNetworkType(mCtx), AndroidUtil.checkOp(mCtx), AndroidUtil.getVersionName(mCtx), null);
                }
                setupWebview(homeWebView, homeUrl);
            } else if (msg.what == HANDER_MSG_GO_HOME_ERROR) {
                if (mLoadingLayout != null) {
                    mLoadingLayout.hideError();
                    mLoadingLayout.showProcess();
                }
                // Retry after the error view is tapped: shows progress again and repeats the
                // advisor lookup.
                initData();
            }
        }
    };

    /**
     * Does the image work on a new thread: reads the EXIF orientation of
     * PhotoUtil.NAME_CAMERA_IMG, rotates the decoded bitmap upright, turns it into base64 and
     * posts {"photoList":[data]}, encoded by StringUtil.encodeString, as HANDER_MSG_CAMERA.
     * Exceptions are only printed.
     */
    private void postCameraImgToH5() {
        startLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ExifInterface exif;
                    exif = new ExifInterface(PhotoUtil.NAME_CAMERA_IMG);
                    // -1 comes back when the tag is absent; it and every orientation other than
                    // the three rotations leave degree at 0, so the bitmap is used unchanged.
                    int k = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                    int degree = 0;
                    // 因为图片会放生旋转因此要对图片进行旋转到正确的角度
                    if (k == ExifInterface.ORIENTATION_ROTATE_90) {
                        degree = 90;
                    } else if (k == ExifInterface.ORIENTATION_ROTATE_180) {
                        degree = 180;
                    } else if (k == ExifInterface.ORIENTATION_ROTATE_270) {
                        degree = 270;
                    }
                    Bitmap bitmap = BitmapFactory.decodeFile(PhotoUtil.NAME_CAMERA_IMG);
                    Bitmap mBitmap = null;
                    if (degree == 0) {
                        mBitmap = bitmap;
                    } else {
                        if (degree != 0 && bitmap != null) {
                            // 旋转图片 动作
                            Matrix matrix = new Matrix();
                            matrix.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
                            // Rotates about the center with filtering; createBitmap sizes the
                            // result to the rotated bounds, so a 4000x3000 photo at 90 degrees
                            // becomes 3000x4000. The source is recycled once the copy exists.
                            mBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            bitmap.recycle();
                        }
                    }
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    // Line breaks are removed from the base64 text so the value is a single string
                    // in the JSON array.
                    String dataPic = PhotoUtil.getBase64ByBitmap(mBitmap).replaceAll("\n", "");
                    jsonArray.put(dataPic);
                    jsonObject.put("photoList", jsonArray);

                    Message message = new Message();
                    message.what = HANDER_MSG_CAMERA;
                    message.obj = StringUtil.encodeString(jsonObject.toString());
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed: with the error or loading view showing it goes to the
            // two-press exit; otherwise back() lets the page decide.
            if (mLoadingLayout.getErrorViewVisible()) {
                exit();
            } else if (mLoadingLayout.getLoadingViewVisible()) {
                exit();
            } else {
                back();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("volume", 0);
                // Volume down sends {"volume":0} to the page's "volume" handler and volume up
                // sends 1; both still fall through to super.onKeyDown, so the key is not consumed
                // here.
                webViewClient.callHandler("volume", StringUtil.encodeString(jsonObject.toString()));
            } catch (Exception e) {
            }

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("volume", 1);
                webViewClient.callHandler("volume", StringUtil.encodeString(jsonObject.toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void exit() {
        // The first press shows a toast and arms isExit for 3000 ms; a second press inside that
        // window closes every activity. Presses at 0 s and 2 s exit, while presses at 0 s and 4 s
        // only show the toast again.
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mHandler.sendEmptyMessageDelayed(HANDER_MSG_EXIT, 3000);
        } else {
            CtripBaseApplication.getInstance().killAllActivity();
        }
    }

    @Override
    protected void back() {
        JSONObject object = new JSONObject();
        try {
            object.put("tagname", "back");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsStr = "window.Lizard.instance.curView.headerview.events.returnHandler()";
        // Runs the page's header return handler and reads its result asynchronously; only the
        // result "AdvisorAppHome" leads into exit(), any other result leaves navigation to the
        // page.
        h5UtilPlugin.asyncExcuteJS2(homeWebView, jsStr, new H5UtilPlugin.JavaScriptExecuteResultListener() {
            @Override
            public void onResult(String s) {
                if (!TextUtils.isEmpty(s)) {
                    if (s.equals("AdvisorAppHome")) {
                        exit();
                    }
                }
            }
        });
    }

}
