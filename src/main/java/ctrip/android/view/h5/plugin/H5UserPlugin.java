/*
 * Builds JSON about the signed-in user and the app for hybrid pages, both as static helpers and as
 * one JS call. getHybridInitParams embeds getUserInfo, so both describe the user the same way.
 * Failures while building are printed and swallowed, so callers always get an object, possibly
 * only partly filled.
 */
package ctrip.android.view.h5.plugin;

import android.app.Activity;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;

import ctrip.android.login.manager.LoginManager;
import ctrip.business.cache.ApplicationCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "User_a" plug-in: the signed-in user for pages, and the parameters a hybrid page reads
 * from window.name at start.
 */
public class H5UserPlugin extends H5Plugin {
    public static final String TAG = "User_a";

    public H5UserPlugin() {
        super();
    }

    /**
     * The signed-in user: the user model's fields plus "Auth" (the login ticket) and "IsNonUser".
     * Empty when nobody is signed in.
     */
    public static JSONObject getUserInfo() {
        // Starts empty. A member or non-member login replaces it with the user model serialized by
        // JSON.toJSONString, then adds the ticket (empty text when null) and the non-member flag.
        JSONObject user = new JSONObject();
        try {
            if (LoginManager.isMemberLogin() || LoginManager.isNonMemberLogin()) {
                Object model = LoginManager.getUserModel();
                if (model != null) {
                    // If serializing or parsing throws, the catch below leaves user empty or
                    // partly filled.
                    user = new JSONObject(JSON.toJSONString(model));
                }
                String ticket = LoginManager.getLoginTicket();
                user.put("Auth", ticket == null ? "" : ticket);
                user.put("IsNonUser", LoginManager.isNonMemberLogin());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /** What a hybrid page gets in window.name: app version, platform, OS, source id and user. */
    public static JSONObject getHybridInitParams(Activity activity) {
        JSONObject params = new JSONObject();
        try {
            // Without an activity, the application instance supplies the version.
            params.put("version", H5UtilPlugin.getAppVersion(activity != null ? activity : ctrip.base.logical.component.CtripBaseApplication.getInstance()));
            params.put("platform", "2");
            // Reads, for example, Android_28 on API 28.
            params.put("osVersion", "Android_" + Build.VERSION.SDK_INT);
            String extSourceId = null;
            try {
                extSourceId = ApplicationCache.getInstance().getValidExtSourceStr();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An unavailable source id is sent as empty text, so the key is always present.
            params.put("extSouceID", extSourceId == null ? "" : extSourceId);
            params.put("userInfo", getUserInfo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /** JS: User_a.getUserInfo({callback_tagname}) → the user, as getUserInfo() gives it. */
    @JavascriptInterface
    public void getUserInfo(String paramString) {
        writeLog(paramString);
        final H5URLCommand cmd = new H5URLCommand(paramString);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Built on the main thread when the call arrives, so it reflects the login state
                // at that moment.
                callBackToH5(cmd.getCallbackTagName(), getUserInfo());
            }
        });
    }
}
