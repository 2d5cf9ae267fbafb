/*
 * Routes login requests that arrive on the bus as string method names to the login modules.
 * doDataJob matches the name case-insensitively, except for the change-password branch, which uses
 * StringUtil.equals. A matched branch then does one of these: forwards to LoginSender,
 * LoginManager, LoginUtil or BusinessLogin; returns an activity class; sets the shared static
 * ThirdLoginUtil.loginEntranceEnum; or posts events on CtripEventBus. Arguments come positionally
 * in the param varargs and are cast without type checks, so callers must pass the expected types
 * in the expected order. doAsyncDataJob handles only member login started from an Activity. The
 * URL jobs do nothing.
 */
package ctrip.android.login.bus;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import ctrip.advisor.link.wxapi.WXEntryActivity;
import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.view.manager.CtripLoginManager;
import ctrip.business.base.enumclass.LoginEntranceEnum;
import ctrip.android.login.manager.BusinessLogin;
import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.manager.LoginSender;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.login.manager.event.LoginEvents;
import ctrip.android.login.util.ThirdLoginUtil;
import ctrip.android.login.view.commonlogin.CtripLoginActivity;
import ctrip.android.login.view.oauth.CommonAuthorizeActivity;
import ctrip.android.login.view.oauth.CommonSimpleLoginActivity;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.bus.BusObject;
import ctrip.business.cache.SessionCache;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.StringUtil;

public class LoginBusObject extends BusObject {

    public static final String BIZNAME_GOTO_FAQ_ACTIVITY = "myctrip/gotoFAQActivity";
    /**
     * Method name for reporting a change-password result; callers must send exactly this string,
     * because its branch does not ignore case.
     */
    public static final String BIZNAME_CHANGEPASSWORSD_RESPONSE = "login/chagnePasswordResponse";

    public LoginBusObject(String biz) {
        super(biz);
    }

    @Override
    public Object doDataJob(Context context, String method, Object... param) {
        // Stays null for branches that only perform an action and for any unrecognised method
        // name, so the caller gets null back in both cases.
        Object object = null;
        // Safe first argument, or null when param is null or empty; only the ExecCommand branch
        // reads it, and every other branch indexes param directly, so those branches need their
        // arguments present.
        Object p = (param == null || param.length <= 0) ? null : param[0];
        if ("login/ExecCommand".equalsIgnoreCase(method)) {
            BusinessRequestEntity requestEntity = (BusinessRequestEntity) p;
            object = BusinessLogin.getInstance().execCommand(requestEntity);
        } else if ("login/checkWXEntryActivity".equalsIgnoreCase(method)) {
            // Returns a Boolean that reports whether the calling context is the WeChat entry
            // activity.
            object = context instanceof WXEntryActivity;
        } else if ("login/getLoginActivity".equalsIgnoreCase(method)) {
            // Class-returning branches return at once instead of going through object; the caller
            // starts the activity itself.
            return CtripLoginActivity.class;
        } else if ("login/setLoginEntrance".equalsIgnoreCase(method)) {
            LoginEntranceEnum loginEntrance = (LoginEntranceEnum) param[0];
            // Stored in a static field, so the entrance value is shared by every later reader of
            // ThirdLoginUtil until it is set again.
            ThirdLoginUtil.loginEntranceEnum = loginEntrance;
        } else if ("login/setLoginEntranceForLogin".equalsIgnoreCase(method)) {
            ThirdLoginUtil.loginEntranceEnum = LoginEntranceEnum.Login;
        } else if (StringUtil.equals(BIZNAME_CHANGEPASSWORSD_RESPONSE, method)) {// 修改密码
            LoginEvents.ChangePasswordEvent event = new LoginEvents.ChangePasswordEvent();
            // param[0] must be a Boolean holding the change-password outcome, which subscribers to
            // ChangePasswordEvent receive.
            event.success = (Boolean) param[0];
            CtripEventBus.post(event);
        } else if ("login/authorize".equalsIgnoreCase(method)) {
            return CommonAuthorizeActivity.class;
        } else if ("login/getSimpleLoginActivity".equalsIgnoreCase(method)) {
            return CommonSimpleLoginActivity.class;
        } else if ("login/doUserLoginbWithUri".equalsIgnoreCase(method)) {

            // 非会员登录
            CtripLoginModel.LoginModelBuilder not_member_builder =
                    new CtripLoginModel.LoginModelBuilder(2, "");
            // 会员登录
            CtripLoginModel.LoginModelBuilder is_member_builder =
                    new CtripLoginModel.LoginModelBuilder(1, "");
            // Builder type 1 is the member login; it is marked to carry an extra task and the Uri
            // from param[1] into the login model.
            is_member_builder.setBWithExtraTask(true).setUri((Uri) param[1]);

            // param[0] must be a CtripBaseActivityV2 to start login from; this branch returns
            // null.
            CtripLoginManager.goLogin(is_member_builder.creat(), (CtripBaseActivityV2) param[0]);
        } else if ("login/sendLogin".equalsIgnoreCase(method)) {
            // param[0] and param[1] are the two String arguments sendLogin takes; the widget type
            // is always NormalType and the last flag is always false here.
            object = LoginSender.getInstance().sendLogin((String) param[0], (String) param[1],
                    SessionCache.LoginWidgetTypeEnum.NormalType, false);
        } else if ("login/sendNonMemberLogin".equalsIgnoreCase(method)) {
            object = LoginSender.getInstance().sendNotMemberLogin();
        } else if ("login/logOutByLoginCheck".equalsIgnoreCase(method)) {
            LoginUtil.logOutByLoginCheck();
        } else if ("login/logOut".equalsIgnoreCase(method)) {
            LoginUtil.logOut();
        } else if ("login/handleLoginSuccessResponse".equalsIgnoreCase(method)) {// Login成功处理登录信息
            // param[0] must be the UserInfoViewModel from a successful login; nothing is returned
            // to the caller.
            LoginSender.getInstance().handleLoginSuccessResponse((UserInfoViewModel) param[0], true,
                    SessionCache.LoginWidgetTypeEnum.NormalType, true);
        } else if ("login/restoreLoginStatus".equalsIgnoreCase(method)) {
            LoginSender.getInstance();
            boolean restoreSuccess = LoginSender.restoreLoginStatus((Handler) param[0]);
            // The boolean result is returned as the string "T" or "F", so callers must compare
            // strings, not cast to Boolean.
            if (restoreSuccess) {
                object = "T";
            } else {
                object = "F";
            }
        } else if ("login/isLoginTicketValid".equalsIgnoreCase(method)) {// 登录ticket是否有效
            object = LoginUtil.getInstance().isLoginTicketValid();
        } else if ("login/sendCheckLoginStatusByTicket".equalsIgnoreCase(method)) {
            // Expects the UserInfoViewModel first and the Handler second; the call's own return
            // value is passed back.
            object = LoginSender.getInstance().sendCheckLoginStatusByTicket((UserInfoViewModel) param[0], (Handler) param[1]);
        } else if ("login/sendGetUserInfoNew".equalsIgnoreCase(method)) { // 获取用户信息
            object = LoginSender.getInstance().sendGetUserInfoNew((Handler) param[0]);
        } else if ("login/sendFastRegist".equalsIgnoreCase(method)) {// 快速注册
            object = LoginSender.getInstance().sendFastRegist((String) param[0]);
        } else if ("login/isLoginOut".equalsIgnoreCase(method)) {// 会员登出(true:为登出)
            object = LoginManager.isLoginOut();
        } else if ("login/isMemberLogin".equalsIgnoreCase(method)) {// 是否为会员登录
            object = LoginManager.isMemberLogin();
        } else if ("login/isNonMemberLogin".equalsIgnoreCase(method)) {// 是否为非会员登录
            object = LoginManager.isNonMemberLogin();
        } else if ("login/getUserModel".equalsIgnoreCase(method)) {
            object = LoginManager.getUserModel();
        } else if ("login/getLoginTicket".equalsIgnoreCase(method)) {// 获取登录ticket
            object = LoginManager.getLoginTicket();
        } else if ("login/updateLoginTicket".equalsIgnoreCase(method)) {// 更新ticket
            LoginManager.updateLoginTicket((String) param[0]);
        } else if ("login/updateLoginStatus".equalsIgnoreCase(method)) {// 更新登录状态
            LoginManager.updateLoginStatus((Integer) param[0]);
        } else if ("login/updateUserModel".equalsIgnoreCase(method)) {
            LoginManager.updateUserModel((UserInfoViewModel) param[0]);
        } else if ("login/updateLoginSession".equalsIgnoreCase(method)) {
            LoginManager.updateLoginSession((String) param[0], (String) param[1]);
        } else if ("login/getLoginSessionForKey".equalsIgnoreCase(method)) {
            object = LoginManager.getLoginSessionForKey((String) param[0]);
        } else if ("login/forceloginSuccess".equalsIgnoreCase(method)) {
            // Marks a login as successful without a request: the login activity is first told to
            // finish, then a successful CtripLoginEvent of type 1 is posted.
            LoginEvents.FinishLoginActivityEvent fEvent = new LoginEvents.FinishLoginActivityEvent();
            fEvent.success = true;
            CtripEventBus.post(fEvent);
            CtripLoginManager.CtripLoginEvent event = new CtripLoginManager.CtripLoginEvent(true, 1, "");
            CtripEventBus.post(event);
        }
        return object;
    }

    @Override
    public void doAsyncDataJob(Context context, String method, AsyncCallResultListener ayListener, Object... param) {
        // The only asynchronous method handled; any other name is silently ignored.
        if ("login/jumpToMemberLoginWithBlock".equalsIgnoreCase(method)) {
            // param[0] is cast before any length check, so callers must supply at least the
            // Activity; a null Activity makes the call do nothing.
            Activity activity = (Activity) param[0];
            if (activity != null) {
                // Arguments after the Activity are optional and are read only when present and of
                // the right type; otherwise the defaults below stay.
                int length = param == null ? 0 : param.length;
                boolean isForceLogin = false;
                int loginType = 1;
                boolean fromLookOrder = false;

                // Example: param {activity, true} gives isForceLogin true, loginType 1 and
                // fromLookOrder false.
                if (length >= 2 && param[1] != null && param[1] instanceof Boolean) {
                    isForceLogin = (Boolean) param[1];
                }
                if (length >= 3 && param[2] != null && param[2] instanceof Integer) {
                    // The Integer is unboxed to int; a value of another type leaves the default
                    // member type 1.
                    loginType = (int) param[2];
                }
                if (length >= 4 && param[3] != null && param[3] instanceof Boolean) {
                    fromLookOrder = (boolean) param[3];
                }

                CtripLoginModel.LoginModelBuilder loginModelBuilder
                        = new CtripLoginModel.LoginModelBuilder(loginType);
                loginModelBuilder.setBLookOrderByMobile(fromLookOrder);
                loginModelBuilder.setBForceLogin(isForceLogin);
                CtripLoginModel ctripLoginModel = loginModelBuilder.creat();

                // Starts login with the assembled model; ayListener is not used on this path.
                CtripLoginManager.goLogin(ctripLoginModel, activity);
            }
        }
    }

    @Override
    public Object doURLJob(Context context, String urlName) {
        // URL jobs are not supported here and always yield null.
        return null;
    }

    @Override
    public void doAsyncURLJob(Context context, String urlName, AsyncCallResultListener ayListener) {

    }

}
