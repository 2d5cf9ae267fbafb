/*
 * Exposes login and user-info calls to JavaScript. getUserInfo answers at once. userLogin also
 * answers at once when a member is already logged in. Otherwise it keeps the callback and function
 * name, opens the login flow on the UI thread, and waits for a CtripLoginEvent on the main thread
 * before answering with success or a cancel failure. Pending state is dropped after one answer or
 * when the bridge instance is destroyed.
 */
package ctrip.crn.coreplugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.view.manager.CtripLoginManager;
import ctrip.android.activity.task.UiHandler;
import ctrip.android.view.h5.plugin.H5UserPlugin;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.Bus;
import ctrip.crn.manager.ReactNativeJson;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CRNUserPlugin extends CRNPlugin {

    private Callback loginCallBack = null;
    private String loginFunctionName = null;

    public CRNUserPlugin() {
        // Registered at construction so the login result event can reach onEvent.
        CtripEventBus.register(this);
    }

    @Override
    public String getPluginName() {
        return "User";
    }

    @Override
    public void callFunction(String function, ReadableMap param, Callback callback) {

        if (isFunctionMatch(function, "userLogin")) {
            userLogin(function, callback);
        } else if (isFunctionMatch(function, "getUserInfo")) {
            WritableNativeMap sMap = buildSuccessMap(function);
            callback.invoke(sMap, getUserInfo());
        }
    }

    private void userLogin(String function, Callback callback) {
        boolean hasLogin = CtripLoginManager.isMemberLogin();
        if (hasLogin) {
            if (callback != null) {
                WritableNativeMap sMap = buildSuccessMap(function);
                callback.invoke(sMap, getUserInfo());
            }
        } else {
            // Saved so onEvent can answer the right callback under the original function name; a
            // new call while one is pending overwrites the earlier callback.
            loginCallBack = callback;
            loginFunctionName = function;
            UiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Bus.asyncCallData(null, "login/jumpToMemberLoginWithBlock", null, CtripBaseApplication.getInstance().getCurrentActivity(), false, 2);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CtripLoginManager.CtripLoginEvent event) {
        if (event.success) {
            if (loginCallBack != null) {
                WritableNativeMap sMap = buildSuccessMap(loginFunctionName);
                loginCallBack.invoke(sMap, getUserInfo());
                loginCallBack = null;
            }
        } else if (loginCallBack != null) {
            // Any unsuccessful login is reported as failure code 1 with the message cancel login,
            // and no user-info argument is passed.
            WritableNativeMap sMap = buildFailedMap(1, loginFunctionName, "cancel login");
            loginCallBack.invoke(sMap);
            loginCallBack = null;
        }
    }

    private WritableNativeMap getUserInfo() {
        JSONObject userJsn = H5UserPlugin.getUserInfo();
        // Stays null if conversion throws, so callers then pass null as the user-info argument.
        WritableNativeMap nativeMap = null;
        try {
            nativeMap = ReactNativeJson.convertJsonToMap(userJsn);
        } catch (Exception exception) {

        }
        return nativeMap;
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Clearing here means a login event arriving after the bridge is gone invokes nothing.
        loginCallBack = null;
        loginFunctionName = null;
    }
}
