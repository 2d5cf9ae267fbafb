/*
 * Bridges an embedded web page to native screens: the constructor registers named JavaScript
 * bridge handlers that each take a Base64-encoded JSON string, decode it, and copy text, share
 * downloaded images, open URLs, close the screen, open chat or log out through the host activity
 * and the Bus router. The WebView callbacks track page loading: onPageStarted arms a 30-second
 * timer that posts a message to mHandler, onPageFinished cancels it and notifies the
 * WebPageLoading listener, and onReceivedError sets isError. The public activity, jsObject and
 * mHandler fields are read by these callbacks and handlers, so they must be assigned before the
 * page loads or calls a handler.
 */
package ctrip.vbooking.link.vbk.webClient;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import ctrip.android.view.manager.CtripLoginManager;
import ctrip.android.view.utils.CookieM;
import ctrip.android.view.h5.view.WVJBWebViewClient;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.business.bus.Bus;
import ctrip.business.commhttpclient.CtripHTTPClient;
import ctrip.vbooking.link.vbk.activity.VbkBaseActivity;
import ctrip.vbooking.link.vbk.jsobject.JsObject;
import ctrip.vbooking.link.vbk.model.Share9PicModel;
import ctrip.vbooking.link.vbk.sender.BaseSender;
import ctrip.vbooking.link.vbk.sender.PicDownLoadSender;
import ctrip.vbooking.link.vbk.util.AndroidUtil;
import ctrip.vbooking.link.vbk.util.LoginManager;
import ctrip.vbooking.link.vbk.util.ShareUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MyWebViewClient extends WVJBWebViewClient{
    public JsObject jsObject;
    public VbkBaseActivity activity;
    private String tel = "tel:";
    public Handler mHandler;
    /**
     * Timeout timer for the current page load; replaced on every page start and set to null once
     * cancelled or fired.
     */
    private Timer timer ;
    public boolean isError;  //是否是外部的页面错误
    public boolean isTimeOut;  //是否是超时
    /**
     * Set while a multi-image share is downloading, so a second callOSShare call is ignored until
     * the first one succeeds or fails.
     */
    private boolean isStarted;
    public interface WebPageLoading{
        public void onLoadFinished();
    }
    private WebPageLoading webPageLoading;

    public void setWebLoad(WebPageLoading pageLoading){
        webPageLoading = pageLoading;
    }

    public MyWebViewClient(WebView webView) {
        // The default handler does nothing with its data and never calls back.
        super(webView, new WVJBHandler() {
            @Override
            public void request(Object data, WVJBResponseCallback callback) {

            }
        });

        enableLogging();

        isError   = false;
        isTimeOut = false;

        //复制
        registerHandler("callPasteboard", new WVJBHandler(){
            @Override
            public void request(Object data, WVJBResponseCallback callback) {
                // Like most handlers here, this expects the page to send Base64-encoded JSON; null
                // or empty data is ignored and decode or parse failures are swallowed without a
                // reply.
                String json = (String)data;
                if (!TextUtils.isEmpty(json)){
                    try{
                        String jsonString = new String(Base64.decode(json, Base64.DEFAULT));
                        JSONObject jsonObject = new JSONObject(jsonString);
                        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        // optString yields an empty string when "pasteboard" is missing, so the
                        // clipboard is then set to empty text and the success toast still shows.
                        cm.setText(jsonObject.optString("pasteboard"));
                        Toast.makeText(activity,"复制成功",Toast.LENGTH_SHORT).show();
                    }catch (Exception e){

                    }
                }
            }
        });

        //分享(9张图片)
        registerHandler("callOSShare", new WVJBHandler() {
            @Override
            public void request(Object data, WVJBResponseCallback callback) {
                String json = (String)data;
                if (!TextUtils.isEmpty(json)){ //当json不为空的时候
                    String jsonString = null;
                    try{
                        jsonString = new String(Base64.decode(json, Base64.DEFAULT));  //将base64解码
                    }catch (Exception e){
                        return;
                    }
                    try{
                        // fastjson maps the decoded JSON onto Share9PicModel; a null model or an
                        // empty imageUrls list ends the call before any loading indicator starts.
                        final Share9PicModel shareModel = JSON.parseObject(jsonString,Share9PicModel.class);  //将json数据转换成9张图片的model
                        if(shareModel != null ){
                            if(shareModel.imageUrls.size() > 0 ){
                                // Only one share runs at a time; isStarted is cleared on the UI
                                // thread when the share sheet opens or when any download fails.
                                if(isStarted) return ;
                                isStarted = true;
                                activity.startLoading();
                                final int size = shareModel.imageUrls.size();
                                // The ShareUtils collections and counter are static and shared, so
                                // they are reset before each batch to drop paths and request tags
                                // left by an earlier share.
                                ShareUtils.mPaths.clear();
                                ShareUtils.mPicCount.set(0);
                                ShareUtils.mTags.clear();
                                ShareUtils.mTagHttp.clear();
                                for (int i = 0 ; i < size; i++ ){
                                    // Each URL is requested with its index as the tag, so three
                                    // URLs give tags "0", "1" and "2".
                                    PicDownLoadSender.getInstance().Send(i + "", shareModel.imageUrls.get(i), new BaseSender.CallBackObject() {
                                        @Override
                                        public void CallbackFunction(boolean isSucceed, Object obj) {
                                            if(isSucceed){
                                                // The share sheet with mPaths opens only from the
                                                // success callback that sees mPicCount equal to the
                                                // URL count; this code resets the counter but never
                                                // raises it.
                                                if(ShareUtils.mPicCount.get() == size){
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            isStarted = false;
                                                            activity.stopLoading();
                                                            ShareUtils.systemShareMultiplePicture(activity,ShareUtils.mPaths);
                                                        }
                                                    });
                                                }
                                            }else{
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // A single failure cancels every request still
                                                        // recorded in mTags and mTagHttp, then ends the
                                                        // whole share with a failure toast.
                                                        for(String tag : ShareUtils.mTags.keySet()){
                                                            CtripHTTPClient client = ShareUtils.mTagHttp.get(tag);
                                                            if(client != null && ShareUtils.mTags.get(tag) != null){
                                                                client.cancelRequest(ShareUtils.mTags.get(tag));
                                                            }
                                                        }
                                                        isStarted = false;
                                                        activity.stopLoading();
                                                        Toast.makeText(activity,"分享失败!",Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }

                                        }
                                    });
                                }
                            }
                        }
                    }catch (Exception e){
                    }
                }
            }
        });

        //分享(自定义)
        registerHandler("callCustomShare",new WVJBHandler(){
            @Override
            public void request(Object data, WVJBResponseCallback callback) {
                String json = (String)data;
                if (!TextUtils.isEmpty(json)){
                    // The decoded JSON is handed to jsObject unparsed, so jsObject must be set
                    // before the page calls this handler.
                    String jsonString  = new String(Base64.decode(json, Base64.DEFAULT));
                    jsObject.callCustomShare(jsonString);
                }
            }
        });

        //设置
        registerHandler("callSetCenter", new WVJBHandler() {
            @Override
            public void request(Object data, WVJBResponseCallback callback) {
               // Ignores the payload and routes to the settings screen through Bus.
               Bus.callData(activity,"vbk/vbkSetting");
            }
        });

        //打开新的url
        registerHandler("callOpenUrl", new WVJBHandler() {
            @Override
            public void request(Object data, WVJBResponseCallback callback) {
                String json = (String)data;
                if (!TextUtils.isEmpty(json)){
                    try{
                        String jsonString = new String(Base64.decode(json, Base64.DEFAULT));
                        // The decoded JSON is forwarded unchanged to the Bus target, which does
                        // its own parsing.
                        Bus.callData(activity,"vbk/vbkOpenUrl",jsonString);
                    }catch (Exception e){

                    }
                }
            }
        });

        //关闭页面
        registerHandler("callCloseUrl", new WVJBHandler() {
            @Override
            public void request(Object data, WVJBResponseCallback callback) {
                String json = (String)data;
                if (!TextUtils.isEmpty(json)){
                    String jsonString;
                    try{
                        jsonString = new String(Base64.decode(json, Base64.DEFAULT));
                    }catch (Exception e){
                        return;
                    }
                    try{
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // Only "back":"home" goes home; any other value, or a missing key
                        // (optString returns an empty string), just finishes this activity.
                        if(jsonObject.optString("back").equals("home")){
                            Bus.callData(activity,"vbk/goHome");
                        }else{
                            activity.finish();
                        }
                    }catch (Exception e){

                    }
                }
            }
        });

        //打开聊天
        registerHandler("CallIM", new WVJBHandler() {
            @Override
            public void request(Object data, WVJBResponseCallback callback) {
                String json = (String)data;
                if (!TextUtils.isEmpty(json)){
                    String jsonString;
                    try{
                        jsonString = new String(Base64.decode(json, Base64.DEFAULT));
                    }catch (Exception e){
                        return;
                    }
                    try{
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // getString throws when "method" is absent and the catch below then drops
                        // the request; unknown method values do nothing.
                        String method = jsonObject.getString("method");
                        if(!TextUtils.isEmpty(method)){
                            if(method.equals("groupchat")){
                                String prefix = "ctrip://wireless/chat_groupchat?";
                                String gid = jsonObject.optString("gid");
                                Uri uri = Uri.parse(prefix + "gid=" + gid);
                                Bus.callData(activity,"chat/handleURL",uri);
                            }else if(method.equals("chat")){
                                String uid = jsonObject.optString("uid");
                                 String prefix = "ctrip://wireless/tour_chat?";
                                // For example {"method":"chat","uid":"u1"} becomes the tour_chat
                                // URI with query uid=u1&bizType=2; ids are appended without URL
                                // encoding.
                                Uri uri = Uri.parse(prefix + "uid=" + uid +"&bizType=2");
                                Bus.callData(activity,"tour/handleURL",uri);
                            }else if(method.equals("chatmessage")){
                                String prefix = "ctrip://wireless/chat_message";
                                Uri uri = Uri.parse(prefix);
                                Bus.callData(activity,"tour/handleURL",uri);
                            }
                        }
                    }catch (Exception e){

                    }
                }
            }
        });

        //登陆退出
        registerHandler("callCtripLogin", new WVJBHandler() {
            @Override
            public void request(Object data, WVJBResponseCallback callback) {
                String json = (String)data;
                if (!TextUtils.isEmpty(json)){
                    String jsonString;
                    try{
                        jsonString = new String(Base64.decode(json, Base64.DEFAULT));
                        JSONObject jsonObject = new JSONObject(jsonString);
                        String method = jsonObject.getString("method");
                        if(!TextUtils.isEmpty(method)){
                            // Both methods clear cookies first; "back" then only closes the
                            // screen.
                            if(method.equals("back")){
                                CookieM.clearCookie();
                                activity.finish();
                            }else if(method.equals("callLogOut")){
                                CookieM.clearCookie();
                                // If no member is logged in, callLogOut only clears cookies and
                                // the screen stays open; otherwise it logs out, opens the login
                                // screen and closes this one.
                                if(CtripLoginManager.isMemberLogin()){
                                    LoginManager.getLoginManager().loginOut(activity);
                                    CtripLoginModel.LoginModelBuilder login = new CtripLoginModel.LoginModelBuilder(3);
                                    //登出，默认会进入， 加上这一个字段 目的 是不需要返回会员界面
                                    login.setShowMemberOrNot(false);
                                    CtripLoginModel j = login.creat();
                                    CtripLoginManager.goLoginVbk(j, activity, "", "");
                                    activity.finish();
                                }
                            }
                        }
                    }catch (Exception e){

                    }
                }
            }
        });

    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Records the finished URL on the activity, then cancels the timeout timer so no timeout
        // message is sent for this load.
        activity.lastUrl = url;  //记录最后一个url
        if(timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
        // When isTimeOut is set the listener is skipped and isError keeps its value; this class
        // only ever resets isTimeOut to false.
        if(isTimeOut){ //超时
        }else{
            if(webPageLoading != null){
                webPageLoading.onLoadFinished();
            }
            isError = false;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A timer left from a previous load is cancelled first, so only the newest page can time
        // out.
        if (timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timer = new Timer();
        isTimeOut = false;
        isError   = false;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 5;
                // Runs on the Timer's own thread, so the timeout is reported through mHandler
                // instead of touching the UI; the handler receives it as message code 5.
                mHandler.sendMessage(message);
                if(timer != null){
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
            }
        };
        // 30000 ms gives each page 30 seconds to reach onPageFinished before the timeout message
        // is posted.
        timer.schedule(timerTask,30000);  //超时后通知mHandler
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        // The scheme plus a colon is compared to "tel:" ignoring case; for tel:123 the prefix is
        // stripped and the dialer opens with tel:123 instead of the WebView loading it.
        if(tel.equalsIgnoreCase(uri.getScheme() + ":")){
            String telNum = url.replaceAll(tel,"");
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel + telNum));
            activity.startActivity(intent);
            return true;
        }else{
            if (uri.getScheme().equalsIgnoreCase("mailto")) { //处理各种邮箱的情况
                try {
                    String email = url.indexOf("?") >= 0 ? url.substring(7, url.indexOf("?")) : url.substring(7);
                    String query = uri.getQuery();
                    Map<String, String> mapRet = query == null ? new HashMap<String, String>() : AndroidUtil.splitQuery(query);
                    // A missing subject or body becomes an empty string; present ones are
                    // URL-decoded as UTF-8.
                    String subJect = mapRet.get("subject") == null ? "" : URLDecoder.decode(mapRet.get("subject"), "UTF-8");
                    String boby = mapRet.get("body") == null ? "" : URLDecoder.decode(mapRet.get("body"), "UTF-8");
                    Intent eIntent = new Intent(android.content.Intent.ACTION_SEND);
                    eIntent.setType("plain/text");
                    eIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
                    eIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subJect);  //主题
                    eIntent.putExtra(android.content.Intent.EXTRA_TEXT, boby);
                    activity.startActivity(Intent.createChooser(eIntent, "发邮件"));
                    return true;
                } catch (Exception e) {
                    // Any parse or launch failure falls back to the base client's handling of the
                    // URL.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
            return super.shouldOverrideUrlLoading(view,url);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Any SSL error cancels the request, so such pages do not load.
        handler.cancel();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Error code -10 clears isError only when the failing URL is http or https and leaves it
        // unchanged otherwise; every other code marks the page as failed.
        if(errorCode == -10){ //出现错误的是加载外部页面
            if(failingUrl.startsWith("http://") || failingUrl.startsWith("https://")){
                isError = false;
            }
        }else{
            isError = true;
        }
    }
}
