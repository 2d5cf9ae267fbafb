package ctrip.android.login.manager;

import android.os.Handler;

import ctrip.android.view.manager.CtripLoginManager;
import ctrip.android.login.businessBean.LoginByDynamicPasswordRequest;
import ctrip.android.login.businessBean.LoginByDynamicPasswordResponse;
import ctrip.android.login.businessBean.LoginValidateRequest;
import ctrip.android.login.businessBean.LoginValidateResponse;
import ctrip.android.login.businessBean.OtherNonmemberLoginRequest;
import ctrip.android.login.businessBean.OtherNonmemberLoginResponse;
import ctrip.android.login.businessBean.OtherNonmemberRegisterRequest;
import ctrip.android.login.businessBean.OtherUserInformationModel;
import ctrip.android.login.businessBean.OtherUserLoginRequest;
import ctrip.android.login.businessBean.OtherUserLoginResponse;
import ctrip.android.login.businessBean.OtherUserRegisterRequest;
import ctrip.android.login.businessBean.OtherUserRegisterResponse;
import ctrip.android.login.businessBean.RegisterByMobileAuthTokenRequest;
import ctrip.android.login.businessBean.RegisterByMobileAuthTokenResponse;
import ctrip.android.login.businessBean.ResetPasswordByMobileAuthTokenRequest;
import ctrip.android.login.businessBean.ResetPasswordByMobileAuthTokenResponse;
import ctrip.android.login.businessBean.SendDynamicPasswordRequest;
import ctrip.android.login.businessBean.SendDynamicPasswordResponse;
import ctrip.android.login.businessBean.SendVerifyCodeRequest;
import ctrip.android.login.businessBean.SendVerifyCodeResponse;
import ctrip.android.login.businessBean.ThirdPartAuthenticateRequest;
import ctrip.android.login.businessBean.ThirdPartAuthenticateResponse;
import ctrip.android.login.businessBean.ThirdPartBindAndLoginRequest;
import ctrip.android.login.businessBean.ThirdPartBindAndLoginResponse;
import ctrip.android.login.businessBean.ThirdPartLoginRequest;
import ctrip.android.login.businessBean.ThirdPartLoginResponse;
import ctrip.android.login.businessBean.ThirdPartyLoginRequest;
import ctrip.android.login.businessBean.ThirdPartyLoginResponse;
import ctrip.android.login.businessBean.ThirdPartyUserInformationModel;
import ctrip.android.login.businessBean.UserSummaryInfoModel;
import ctrip.android.login.businessBean.UserSummaryInfoRequest;
import ctrip.android.login.businessBean.UserSummaryInfoResponse;
import ctrip.android.login.businessBean.ValidateMobilePhoneRequest;
import ctrip.android.login.businessBean.ValidateMobilePhoneResponse;
import ctrip.android.login.businessBean.cachebean.AuthTokenCacheBean;
import ctrip.android.login.businessBean.cachebean.DynamicPwdCacheBean;
import ctrip.android.login.businessBean.cachebean.LoginCacheBean;
import ctrip.android.login.businessBean.cachebean.OtherThirdAccountCacheBean;
import ctrip.android.login.businessBean.cachebean.VerifyCodeCacheBean;
import ctrip.business.base.enumclass.LoginEntranceEnum;
import ctrip.business.base.enumclass.LoginTypeEnum;
import ctrip.business.base.enumclass.LoginWayEnum;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusiness;
import ctrip.business.CtripBusinessBean;
import ctrip.business.ThreadStateEnum;
import ctrip.business.ThreadStateManager;
import ctrip.business.bus.Bus;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.cache.SessionCache;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.business.other.OtherPushMsgSubscribeRequest;
import ctrip.business.other.OtherPushMsgSubscribeResponse;
import ctrip.business.other.model.KeyValueStringItemModel;
import ctrip.business.util.BusinessStringUtil;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.business.viewmodel.ThirdPary_SourceType;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.EncryptUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;
import ctrip.sender.commonality.httpsender.system.CtripMessageCenterManager;
import ctrip.sender.system.LoadSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * @Description: 登录相关的请求发送器
 */
public class LoginSender extends Sender {

    /**
     * Guard values used only by sendCheckLoginStatusByTicket. While loginStatus is
     * eLoginStatusChecking, a second ticket check is skipped, and both of that method's callbacks
     * set it back to eLoginStatusChecked.
     */
    private static final int eLoginStatusChecking = 0;
    private static final int eLoginStatusChecked = 1;

    /**
     * Starts at eLoginStatusChecked so that the first ticket check is allowed to send. Callbacks
     * read and write it through the static instance rather than through this.
     */
    private int loginStatus = eLoginStatusChecked;

    /**
     * Lazily created single sender returned by getInstance. sendCheckLoginStatusByTicket reads its
     * loginStatus directly.
     */
    private static LoginSender instance;

    /**
     * Private, so getInstance is the only way to obtain a sender and every caller shares one
     * loginStatus guard.
     */
    private LoginSender() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LoginSender getInstance() {

        if (instance == null) {

            instance = new LoginSender();
            instance.loginStatus = eLoginStatusChecked;
        }
        return instance;
    }

    // 直接发送注册的request
    public SenderResultModel sendFastRegist(final String mobileNumber) {

        // 判断值是否为空或异常
        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {

            // The only precondition for the fast register is a non-empty mobile number. A false
            // result, with the reason appended to errorInfo, goes back to
            // checkValueAndGetSenderResul, whose model then decides through isCanSender() whether
            // a request is built below.
            @Override
            public boolean checkValue(String token, StringBuilder errorInfo) {

                boolean result = true;
                if (StringUtil.emptyOrNull(mobileNumber)) // 验证不为空
                {
                    result = false;
                    errorInfo.append("mobileNumber can't be emptyOrNull！");
                }
                return result;
            }
        }, "sendFastRegist");

        // The same SenderResultModel is returned whether or not a request was built, so callers
        // always get a model back.
        if (resultModel.isCanSender()) {
            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            OtherNonmemberRegisterRequest request = new OtherNonmemberRegisterRequest();
            requestEntity.setRequestBean(request);
            // The nonmember register request carries only the mobile number; no other field is set
            // on it.
            request.mobilephone = mobileNumber;
            SenderCallBack callBack = new SenderCallBack() {

                // Success sets only the session flag isUseridRegisted to true. The response body
                // is never read, so any server message is lost here.
                @Override
                public boolean senderSuccess(SenderTask task, int index) {

                    // 更新全局缓存
                    SessionCache.getInstance().put(SessionCache.SessionCacheEnum.isUseridRegisted, true);
                    return true;
                }

                // A failure leaves every cache untouched and reports false.
                @Override
                public boolean senderFail(SenderTask task, int index) {

                    return false;
                }
            };
            // A single entity is sent, so the callbacks always see index 0.
            senderService(resultModel, callBack, requestEntity);
        }
        return resultModel;
    }

    /**
     * 发送注册请求
     *
     * @param userId
     * @param password
     * @param mobilephone
     * @param email
     * @return
     */
    public SenderResultModel sendRegist(final String userId, final String password, final String mobilephone,
        final String email) {

        // 判断值是否为空或异常
        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {

            // userId, password and mobilephone must all be non-empty. email is not checked and may
            // be empty or null, because it is copied into the request as given.
            @Override
            public boolean checkValue(String token, StringBuilder errorInfo) {

                boolean result = true;
                String[][] params =
                        new String[][] {{userId, "userId"}, {password, "password"}, {mobilephone, "mobilephone"}};
                result = StringUtil.checkEmptyOrNull(params, errorInfo); // 验证参数不为空或异常
                return result;
            }
        }, "sendRegist");

        if (resultModel.isCanSender()) {
            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            OtherUserRegisterRequest request = new OtherUserRegisterRequest();
            requestEntity.setRequestBean(request);
            request.mobilephone = mobilephone;
            request.email = email;
            // Both credentials are encrypted before they are placed in the register request. If
            // EncryptUtil throws, the exception is only logged and sending goes ahead.
            try {
                request.userId = EncryptUtil.encrypt(userId);
                request.password = EncryptUtil.encrypt(password);
            } catch (Exception e) {
                LogUtil.d("登录加密UID和密码出错", e);
            }

            // 注册成功后调用登录接口，把结果一起返回
            BusinessRequestEntity requestEntityLogin = BusinessRequestEntity.getInstance();
            // A login request is built now with the same typed credentials and queued as the
            // second entity, so a successful registration is followed by a login within one task.
            // Its userId is replaced in the index 0 callback before it goes out.
            final OtherUserLoginRequest requestLogin = new OtherUserLoginRequest();
            try {
                requestLogin.userId = EncryptUtil.encrypt(userId);
                requestLogin.password = EncryptUtil.encrypt(password);
            } catch (Exception e) {
                LogUtil.d("登录加密UID和密码出错", e);
            }
            // Each login carries a fresh request UUID taken from BusinessStringUtil.
            requestLogin.uUID = BusinessStringUtil.getRequestUUID();
            requestEntityLogin.setRequestBean(requestLogin);

            SenderCallBack callBack = new SenderCallBack() {

                @Override
                public boolean senderSuccess(SenderTask task, int index) {

                    // index is the position of the entity that was passed to senderService: 0 for
                    // the register request and 1 for the follow-up login.
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    boolean result = true;
                    if (index == 0) {

                        // The whole SessionCache is cleared before the register result is stored,
                        // so session flags from an earlier user do not carry over to the new
                        // account.
                        SessionCache.getInstance().clear();
                        // 执行Send成功
                        OtherUserRegisterResponse response =
                                (OtherUserRegisterResponse) responseEntity.getResponseBean();

                        // The register outcome is copied into LoginCacheBean so that the screen
                        // can read userRegisterUserID, result and regMsgString after the callback.
                        LoginCacheBean loginCacheBean = LoginCacheBean.getInstance();
                        loginCacheBean.userRegisterUserID = response.userID;
                        loginCacheBean.result = response.result;
                        loginCacheBean.regMsgString = response.resultMessage;

                        // A non-zero result means the server refused the registration. In that
                        // case this success callback returns false, the same value the fail
                        // callbacks return, and none of the session keys below are written.
                        if (response.result != 0) {
                            result = false;
                        } else {
                            BusinessController.setAttribute(CacheKeyEnum.user_id, response.userID);

                            try {
                                // The queued login request is switched to the userID the server
                                // assigned, encrypted, instead of what the user typed. This works
                                // only because requestLogin is the very object already queued as
                                // the second entity and is read after this callback.
                                requestLogin.userId = EncryptUtil.encrypt(response.userID);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Auto-login and saving of both the user ID and the password are
                            // switched on. As a result, a later sendGetUserInfoNew finds
                            // IS_AUTO_LOGIN set to "T" together with USER_ID and USER_PWD, and
                            // logs in from them.
                            LoginManager.updateLoginSession("IS_AUTO_LOGIN", "T");
                            LoginManager.updateLoginSession("IS_SAVE_USER_PWD", "T");
                            LoginManager.updateLoginSession("IS_SAVE_USER_ID", "T");
                            // The typed userId, not the server-assigned userID, is what is stored
                            // as USER_ID and USER_ACCOUNT_NAME.
                            LoginManager.updateLoginSession("USER_ID", userId);
                            LoginManager.updateLoginSession("USER_ACCOUNT_NAME", userId);

                            try {
                                // USER_PWD holds the encrypted password. sendGetUserInfoNew later
                                // puts this value unchanged into the login request, so it has to
                                // stay stored in encrypted form.
                                LoginManager.updateLoginSession("USER_PWD", EncryptUtil.encrypt(password));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Status 1 is set as soon as registration succeeds, before the
                            // follow-up login has answered.
                            CtripLoginManager.updateLoginStatus(1);

                        }
                    } else {
                        // index 1 means the follow-up login answered. initDataWithLoginSuccess
                        // resets the person, address and user-info loading states and clears
                        // LoginSessionCache before the new user is stored.
                        OtherUserLoginResponse response = (OtherUserLoginResponse) responseEntity.getResponseBean();
                        initDataWithLoginSuccess();
                        /** 更新缓存的数据 */
                        LoginCacheBean loginCacheBean = LoginCacheBean.getInstance();

                        OtherUserInformationModel otherUserInformationModel = response.userModel;
                        // If the login response has no user model, the user model, ids and status
                        // stay as the registration step left them.
                        if (otherUserInformationModel != null) {
                            CtripLoginManager.updateUserModel(transUserInfoModelToViewModel(otherUserInformationModel));
                            LoginManager.updateLoginSession("IS_AUTO_LOGIN", "T");
                            BusinessController.setAttribute(CacheKeyEnum.user_id, response.userModel.userID);
                            BusinessController.setAttribute(CacheKeyEnum.user_name, response.userModel.userName);
                            BusinessController.setAttribute(CacheKeyEnum.resSourceID, response.userModel.resSourceID);
                            CtripLoginManager.updateLoginStatus(1);
                        }
                        // The password policy is stored even when userModel is null.
                        loginCacheBean.passwordPolicyModel = response.passwordPolicyModel; // 获取密码策略

                    }

                    return result;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {

                    // Only a register failure is recorded. A failing follow-up login at index 1
                    // changes no cache, and both cases return false.
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    if (index == 0) {
                        OtherUserRegisterResponse response =
                                (OtherUserRegisterResponse) responseEntity.getResponseBean();
                        // The response bean can be null on failure, which is why it is checked
                        // before its result and message are copied.
                        if (response != null) {
                            LoginCacheBean loginCacheBean = LoginCacheBean.getInstance();
                            loginCacheBean.result = response.result;
                            loginCacheBean.regMsgString = response.resultMessage;
                        }

                    }
                    // 执行Send失败
                    return false;
                }
            };
            // The two entities are passed in order, register first and login second, which fixes
            // the indexes the callbacks test.
            senderService(resultModel, callBack, requestEntity, requestEntityLogin);
        }
        return resultModel;
    }

    /**
     * 非会员登录
     *
     * @return
     */
    public SenderResultModel sendNotMemberLogin() {
        // st is captured when the call starts. Both callbacks use it to log the elapsed time until
        // their own invocation.
        final long st = System.currentTimeMillis();
        // 判断值是否为空或异常
        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {

            @Override
            public boolean checkValue(String token, StringBuilder errorInfo) {

                // A guest login has no input to check, so validation always passes.
                return true;
            }
        }, "sendNotMemberLogin");

        if (resultModel.isCanSender()) {
            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            final OtherNonmemberLoginRequest request = new OtherNonmemberLoginRequest();
            // The guest login identifies the device by a fresh request UUID and by the stored
            // client_id, sent as deviceToken.
            request.uUID = BusinessStringUtil.getRequestUUID();
            request.deviceToken = BusinessController.getAttribute(CacheKeyEnum.client_id);
            requestEntity.setRequestBean(request);

            SenderCallBack callBack = new SenderCallBack() {

                @Override
                public boolean senderSuccess(SenderTask task, int index) {
                    long et = System.currentTimeMillis();

                    HashMap<String, Object> tags = new HashMap<String, Object>();
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    BusinessRequestEntity requestEntity = task.getRequestEntityArr()[index];

                    OtherNonmemberLoginResponse response =
                            (OtherNonmemberLoginResponse) responseEntity.getResponseBean();
                    // When the server returns a userID different from the one currently stored,
                    // the previous user's session data is dropped. SessionCache and
                    // LoginSessionCache are cleared, and the address and passenger loading states
                    // are set to isLoadingSuccess over the Bus.
                    if (!BusinessController.getAttribute(CacheKeyEnum.user_id).equalsIgnoreCase(response.userID)) {
                        SessionCache.getInstance().clear();
                        LoginSessionCache.getInstance(BusinessController.getApplication()).clear();
                        Bus.callData(null, "personinfo/address_loading_state",
                            OperateStateEnum.Update.name(), DownloaderStateEnum.isLoadingSuccess.name()); // 设置地址信息下载成功标识
                        Bus.callData(null, "personinfo/person_loading_state",
                            OperateStateEnum.Update.name(), DownloaderStateEnum.isLoadingSuccess.name()); // 设置乘机人下载成功标识
                    }

                    // An existing user model is updated in place, so fields from an earlier login
                    // stay. Only authentication and userID are overwritten.
                    UserInfoViewModel userInfoViewModel = CtripLoginManager.getUserModel();
                    if (userInfoViewModel == null) userInfoViewModel = new UserInfoViewModel(); // a guest logs in while logged out
                    userInfoViewModel.authentication = response.authentication;
                    userInfoViewModel.userID = response.userID;
                    // The guest ticket is written under auth_ticket. This happens after the
                    // optional clear above, so it survives that clear.
                    LoginSessionCache.getInstance(BusinessController.getApplication()).put("auth_ticket",
                        userInfoViewModel.authentication);
                    CtripLoginManager.updateUserModel(userInfoViewModel);

                    SessionCache.getInstance().put(SessionCache.SessionCacheEnum.isUseridRegisted, response.isMember); // 判断成员ID是否注册账号标识
                    LoginManager.updateLoginSession("IS_AUTO_LOGIN", "T");
                    // user_name is set to empty, and the guest path uses status 2, the same status
                    // sendOrderSearchByMobile sets.
                    BusinessController.setAttribute(CacheKeyEnum.user_id, response.userID);
                    BusinessController.setAttribute(CacheKeyEnum.user_name, "");
                    CtripLoginManager.updateLoginStatus(2);

                    // Trace tags shared by every logged callback: the token of this send, the
                    // service code, the connection type as 1 or 0, the result label, the message,
                    // elapsed seconds, network availability as 1 or 0, and the network type.
                    tags.put("token", resultModel.getToken());
                    tags.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                    tags.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                    tags.put("result", "SuccessCallBack");
                    tags.put("resultMsg", "");
                    // elapsedTime is in seconds as a float. For example, a call started at st =
                    // 10000 ms and answered at et = 11500 ms logs 1500 / 1000.0 = 1.5.
                    tags.put("elapsedTime", (et - st) / 1000.0f);
                    tags.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                    tags.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                    LogUtil.logTrace("o_sender_nomemberlogin_success", tags);
                    return true;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {

                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    BusinessRequestEntity requestEntity = task.getRequestEntityArr()[index];
                    // Any guest login failure sets login status 0 before the trace is built.
                    CtripLoginManager.updateLoginStatus(0);

                    long et = System.currentTimeMillis();

                    HashMap<String, Object> tags = new HashMap<String, Object>();
                    tags.put("token", resultModel.getToken());
                    tags.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                    tags.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                    // The failure is logged with the transport error code and info from the
                    // response entity, not with a server result field.
                    tags.put("result", "FailedCallBack:errCode=" + responseEntity.getErrorCode());
                    tags.put("resultMsg", responseEntity.getErrorInfo());
                    tags.put("elapsedTime", (et - st) / 1000.0f);
                    // Evaluates to 1 with a network and 0 without, the same value the success
                    // branch logs.
                    tags.put("hasNetwork", !NetworkStateUtil.checkNetworkState() ? 0 : 1);
                    tags.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                    LogUtil.logTrace("o_sender_nomemberlogin_failed", tags);
                    return false;
                }
            };

            // A single entity is sent, so index is always 0 in the callbacks above.
            senderService(resultModel, callBack, requestEntity);
        }
        return resultModel;
    }

    /**
     * @Description: 用账号和密码登录
     * @param userId 用户名
     * @param password 密码
     * @return
     */

    public SenderResultModel sendLogin(final String userId, final String password,
        final SessionCache.LoginWidgetTypeEnum logWidgetTypeEnum, final boolean needSecure) {

        final long st = System.currentTimeMillis();
        // 判断值是否为空或异常
        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {

            @Override
            public boolean checkValue(String token, StringBuilder errorInfo) {

                boolean result = true;
                // Both credentials must be non-empty. The widget type and needSecure are used only
                // after a successful response.
                String[][] params = new String[][] {{userId, "userId"}, {password, "password"}};
                result = StringUtil.checkEmptyOrNull(params, errorInfo); // 验证相关的值非空或异常
                return result;
            }
        }, "sendLogin");

        if (resultModel.isCanSender()) {

            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            final OtherUserLoginRequest request = new OtherUserLoginRequest();
            try {
                // Credentials are encrypted before sending. An exception is only logged and does
                // not cancel the send.
                request.userId = EncryptUtil.encrypt(userId);
                request.password = EncryptUtil.encrypt(password);
            } catch (Exception e) {
                LogUtil.d("登录加密UID和密码出错", e);
            }
            request.uUID = BusinessStringUtil.getRequestUUID();
            // deviceToken is the stored client_id. context carries the device info list from
            // getContextInfo, which ends with the cached third-party OpenID entry.
            request.deviceToken = BusinessController.getAttribute(CacheKeyEnum.client_id);

            // 获取设备信息
            request.context = getContextInfo();

            requestEntity.setRequestBean(request);

            SenderCallBack callBack = new SenderCallBack() {

                @Override
                public boolean senderSuccess(SenderTask task, int index) {

                    // The local ticket time is stamped on every success callback, before the
                    // response is even read.
                    LoadSender.setLocalTicketTime(CtripTime.getCurrentCalendar());
                    long et = System.currentTimeMillis();

                    HashMap<String, Object> tags = new HashMap<String, Object>();
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    BusinessRequestEntity requestEntity = task.getRequestEntityArr()[index];

                    if (responseEntity.getResponseBean() instanceof OtherUserLoginResponse) {
                    }

                    // 执行Send成功
                    OtherUserLoginResponse response =
                            (OtherUserLoginResponse) responseEntity.getResponseBean();

                    LoginCacheBean.getInstance();

                    // A null userModel means the server answered without a user. In that case only
                    // the trace is logged and no login state changes.
                    OtherUserInformationModel otherUserInformationModel = response.userModel;

                    if (otherUserInformationModel != null) {
                        // user_id, user_name and the auth_ticket in LoginSessionCache are written
                        // before either login path runs, so both the secure task and
                        // handleLoginSuccessResponse see them.
                        BusinessController.setAttribute(CacheKeyEnum.user_id, otherUserInformationModel.userID);
                        BusinessController.setAttribute(CacheKeyEnum.user_name, otherUserInformationModel.userName);
                        LoginSessionCache.getInstance(BusinessController.getApplication()).put("auth_ticket",
                            otherUserInformationModel.authentication);

                        // With needSecure, the user goes to LoginManager.getLoginMemberTask with
                        // scene NORMAL_LOGIN and the caller's widget type. Otherwise
                        // handleLoginSuccessResponse saves the user at once and, because needEnc
                        // is true, also stores the encoded model under OPTION_USERMODEL_CACHE.
                        if (needSecure) {
                            LoginManager.getLoginMemberTask(SceneType.NORMAL_LOGIN,
                                transUserInfoModelToViewModel(otherUserInformationModel), logWidgetTypeEnum);
                        } else {
                            handleLoginSuccessResponse(transUserInfoModelToViewModel(otherUserInformationModel), true,
                                logWidgetTypeEnum, true);
                        }
                    }

                    tags.put("token", resultModel.getToken());
                    tags.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                    tags.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                    tags.put("result", "SuccessCallBack");
                    tags.put("resultMsg", "");
                    tags.put("elapsedTime", (et - st) / 1000.0f);
                    tags.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                    tags.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                    LogUtil.logTrace("o_sender_memberlogin_success", tags);
                    return true;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {

                    // Login status goes to 0 on any failure, before the response is examined.
                    CtripLoginManager.updateLoginStatus(0);
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    BusinessRequestEntity requestEntity = task.getRequestEntityArr()[index];
                    LoginCacheBean loginCacheBean = LoginCacheBean.getInstance();

                    // Only a bean of the expected type updates LoginCacheBean. A transport failure
                    // without such a bean leaves the errorCode and regMsgString of an earlier call
                    // in place, and the trace below starts from those values.
                    if (responseEntity.getResponseBean() instanceof OtherUserLoginResponse) {
                        OtherUserLoginResponse response =
                                (OtherUserLoginResponse) responseEntity.getResponseBean();
                        loginCacheBean.errorCode = response.result;
                        loginCacheBean.regMsgString = response.resultMessage;
                    }
                    // The message falls back to the entity's error info when the cache holds none.
                    String resultMsg = loginCacheBean.regMsgString;
                    if (StringUtil.emptyOrNull(resultMsg)) {
                        resultMsg = responseEntity.getErrorInfo();
                    }
                    // The code falls back the same way. A cached errorCode of 0 with an entity
                    // code of 500 logs FailedCallback:errCode=500, while a non-zero cached code is
                    // kept.
                    int errCode = loginCacheBean.errorCode;
                    if (errCode == 0) {
                        errCode = responseEntity.getErrorCode();
                    }

                    long et = System.currentTimeMillis();

                    HashMap<String, Object> tags = new HashMap<String, Object>();
                    tags.put("token", resultModel.getToken());
                    tags.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                    tags.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                    tags.put("result", "FailedCallback:errCode=" + errCode);
                    tags.put("resultMsg", resultMsg);
                    tags.put("elapsedTime", (et - st) / 1000.0f);
                    tags.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                    tags.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                    LogUtil.logTrace("o_sender_memberlogin_failed", tags);
                    return false;
                }
            };
            // A single entity is sent, so every callback runs with index 0.
            senderService(resultModel, callBack, requestEntity);
        }
        return resultModel;
    }

    /**
     * 将业务模型中的用户数据转入UserInfoViewModel
     *
     * @param businessModel
     * @return
     */
    public static UserInfoViewModel transUserInfoModelToViewModel(CtripBusinessBean businessModel) {

        // Always returns a new model, never null. A null argument, or any type other than the
        // three handled here, fails every instanceof check and yields an empty UserInfoViewModel.
        UserInfoViewModel userInfoViewModel = new UserInfoViewModel();

        // Fields are copied one at a time, so a field added to UserInfoViewModel stays unset until
        // a line is added to each branch. List fields such as userIconList are assigned by
        // reference, so the view model and the business model share the same list.
        if (businessModel instanceof OtherUserInformationModel) {
            OtherUserInformationModel viewModel = (OtherUserInformationModel) businessModel;
            if (businessModel != null) {
                userInfoViewModel.address = viewModel.address;
                userInfoViewModel.authentication = viewModel.authentication;
                userInfoViewModel.bindedMobilePhone = viewModel.bindedMobilePhone;
                userInfoViewModel.birthday = viewModel.birthday;
                userInfoViewModel.email = viewModel.email;
                userInfoViewModel.experience = viewModel.experience;
                userInfoViewModel.gender = viewModel.gender;
                userInfoViewModel.mobilephone = viewModel.mobilephone;
                userInfoViewModel.postCode = viewModel.postCode;
                userInfoViewModel.signUpdate = viewModel.signUpdate;
                userInfoViewModel.telephone = viewModel.telephone;
                userInfoViewModel.userName = viewModel.userName;
                userInfoViewModel.vipGrade = viewModel.vipGrade;
                userInfoViewModel.userID = viewModel.userID;
                userInfoViewModel.vipGradeRemark = viewModel.vipGradeRemark;
                userInfoViewModel.userIconList = viewModel.userIconList;
                userInfoViewModel.nickName = viewModel.nickname;
            }
        } else if (businessModel instanceof ThirdPartyUserInformationModel) {
            // The third-party model supplies no experience or nickName, so those fields stay at
            // their defaults in the result.
            ThirdPartyUserInformationModel viewModel = (ThirdPartyUserInformationModel) businessModel;
            if (businessModel != null) {
                userInfoViewModel.address = viewModel.address;
                userInfoViewModel.authentication = viewModel.authentication;
                userInfoViewModel.bindedMobilePhone = viewModel.bindedMobilePhone;
                userInfoViewModel.birthday = viewModel.birthday;
                userInfoViewModel.email = viewModel.email;
                userInfoViewModel.gender = viewModel.gender;
                userInfoViewModel.mobilephone = viewModel.mobilephone;
                userInfoViewModel.postCode = viewModel.postCode;
                userInfoViewModel.signUpdate = viewModel.signUpdate;
                userInfoViewModel.telephone = viewModel.telephone;
                userInfoViewModel.userName = viewModel.userName;
                userInfoViewModel.vipGrade = viewModel.vipGrade;
                userInfoViewModel.vipGradeRemark = viewModel.vipGradeRemark;
                userInfoViewModel.userID = viewModel.userID;
                userInfoViewModel.userIconList = viewModel.userIconList;
            }
        } else if (businessModel instanceof UserSummaryInfoModel) {

            // UserSummaryInfoModel is the type the ticket-based UserSummaryInfoRequest returns. It
            // is mapped with the same fields as OtherUserInformationModel, including nickname.
            UserSummaryInfoModel viewModel = (UserSummaryInfoModel) businessModel;
            if (businessModel != null) {
                userInfoViewModel.address = viewModel.address;
                userInfoViewModel.authentication = viewModel.authentication;
                userInfoViewModel.bindedMobilePhone = viewModel.bindedMobilePhone;
                userInfoViewModel.birthday = viewModel.birthday;
                userInfoViewModel.email = viewModel.email;
                userInfoViewModel.experience = viewModel.experience;
                userInfoViewModel.gender = viewModel.gender;
                userInfoViewModel.mobilephone = viewModel.mobilephone;
                userInfoViewModel.postCode = viewModel.postCode;
                userInfoViewModel.signUpdate = viewModel.signUpdate;
                userInfoViewModel.telephone = viewModel.telephone;
                userInfoViewModel.userName = viewModel.userName;
                userInfoViewModel.vipGrade = viewModel.vipGrade;
                userInfoViewModel.userID = viewModel.userID;
                userInfoViewModel.vipGradeRemark = viewModel.vipGradeRemark;
                userInfoViewModel.userIconList = viewModel.userIconList;
                userInfoViewModel.nickName = viewModel.nickname;
            }

        }

        return userInfoViewModel;
    }

    /**
     * Resets shared login data before a newly logged-in user is stored. The person, address and
     * user-info loading states are set to init over the Bus, and LoginSessionCache is cleared,
     * which drops anything put there earlier, including an auth_ticket.
     */
    private void initDataWithLoginSuccess() {

        Bus.callData(null, "personinfo/person_loading_state", OperateStateEnum.Update.name(),
            DownloaderStateEnum.init.name());
        Bus.callData(null, "personinfo/address_loading_state", OperateStateEnum.Update.name(),
            DownloaderStateEnum.init.name());
        Bus.callData(null, "personinfo/user_info_loading_state", OperateStateEnum.Update.name(),
            DownloaderStateEnum.init.name());

        // Clearing comes after the Bus resets. Anything callers want kept in LoginSessionCache has
        // to be written after this method returns.
        LoginSessionCache.getInstance(BusinessController.getApplication()).clear();
    }

    /**
     * 推送消息订阅请求
     *
     * @param isSubscribe
     */
    public SenderResultModel sendPushMsgSubscribe(boolean isSubscribe) {

        // 判断值是否为空或异常
        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {

            @Override
            public boolean checkValue(String accessToken, StringBuilder errorInfo) {

                // There is nothing to validate for a subscription change.
                return true;
            }
        }, "sendPushMsgSubscribe");

        if (resultModel.isCanSender()) {
            // Unlike the other senders, this one bypasses senderService. The thread state under
            // the result token is set to activite here and to finish once the worker thread gets a
            // response, so that state is the only completion signal.
            ThreadStateManager.setThreadState(resultModel.getToken(), ThreadStateEnum.activite);
            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            OtherPushMsgSubscribeRequest pushRequest = new OtherPushMsgSubscribeRequest();
            pushRequest.deviceToken = BusinessController.getAttribute(CacheKeyEnum.client_id);
            pushRequest.isCancelSubscribe = isSubscribe;
            requestEntity.setRequestBean(pushRequest);
            // Short connection, protocol-buffer encoding and the result token are set on the
            // entity directly, because CtripBusiness.sendServer is called without senderService.
            requestEntity.setShortConn(true);
            requestEntity.setProtocolBuffer(true);
            requestEntity.setToken(resultModel.getToken());

            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    // sendServer runs on the worker thread and returns a response entity there, so
                    // the caller's thread is not held while the request is in flight.
                    BusinessResponseEntity responseEntity =
                            CtripBusiness.sendServer(requestEntity, OtherPushMsgSubscribeResponse.class);
                    OtherPushMsgSubscribeResponse responseBean =
                            (OtherPushMsgSubscribeResponse) responseEntity.getResponseBean();
                    // A response state of "0" with a non-empty result message only writes that
                    // message to the debug log. No other state changes on success or on failure.
                    if (responseEntity.getResponseState().equals("0")) {
                        if (!StringUtil.emptyOrNull(responseBean.resultMessage)) {
                            LogUtil.d(responseBean.resultMessage);
                        }
                    }
                    // Reached after every response, so the token ends in finish whether or not the
                    // subscription succeeded, as long as nothing above throws.
                    ThreadStateManager.setThreadState(resultModel.getToken(), ThreadStateEnum.finish);
                }
            };
            // A new Thread is started per call, so concurrent calls each run their own request.
            new Thread(runnable).start();
        }
        return resultModel;
    }

    /**
     * 第三方登陆
     */

    public SenderResultModel sendThirdPartyLogin(final ThirdPary_SourceType sourceType, final String openId,
        final String userId, final String password, final int loginMode) {

        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {

            @Override
            public boolean checkValue(String accessToken, StringBuilder errorInfo) {

                // openId and the string form of the source type must be non-empty. userId and
                // password are not checked, because only loginMode 1 uses them.
                String[][] params = new String[][] {{openId, "openId"}, {sourceType.toString(), "trdType"}};
                boolean result = StringUtil.checkEmptyOrNull(params, errorInfo); // 验证相关的值非空或异常
                return result;
            }
        }, "sendThirdPartyLogin");

        if (resultModel.isCanSender()) {
            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            final ThirdPartyLoginRequest request = new ThirdPartyLoginRequest();
            request.sourceType = sourceType.getValue();
            request.openID = openId;
            request.deviceToken = BusinessController.getAttribute(CacheKeyEnum.client_id);

            // loginMode is passed through as given. Any mode other than 1 sends openID and
            // deviceToken without account credentials.
            request.loginMode = loginMode;
            if (loginMode == 1) { // 该模式下带上加密的账号和密码
                try {
                    request.userId = EncryptUtil.encrypt(userId);
                    request.password = EncryptUtil.encrypt(password);
                } catch (Exception e) {
                    LogUtil.d("登录加密UID和密码出错", e);
                }
            }
            requestEntity.setRequestBean(request);
            SenderCallBack callBack = new SenderCallBack() {

                @Override
                public boolean senderSuccess(SenderTask task, int index) {

                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    // Each of these module names is combined with /login_handle_records and called
                    // on the Bus after a successful login.
                    String[] RecordDataBusNameList =
                            new String[] {"flight", "hotel", "train", "schedule"};
                    // The login-data reset runs only when the bean really is a
                    // ThirdPartyLoginResponse, which happens before the cast below.
                    if (responseEntity.getResponseBean() instanceof ThirdPartyLoginResponse) {
                        initDataWithLoginSuccess();
                    }
                    // 执行Send成功
                    ThirdPartyLoginResponse response =
                            (ThirdPartyLoginResponse) responseEntity.getResponseBean();
                    // 保存返回的数据

                    LoginCacheBean loginCacheBean = LoginCacheBean.getInstance();
                    // regMsgString is written even when no user model comes back, so the server
                    // message is available to the screen.
                    loginCacheBean.regMsgString = response.resultMessage;

                    ThirdPartyUserInformationModel otherUserInformationModel = response.userModel;
                    if (otherUserInformationModel != null) {
                        CtripLoginManager.updateUserModel(transUserInfoModelToViewModel(otherUserInformationModel));
                        // With a user model, the source type value and openId are kept in
                        // ApplicationCache. IS_AUTO_LOGIN is set to F, unlike the password logins,
                        // which set T.
                        ApplicationCache.getInstance().put(ApplicationCache.ApplicationCacheEnum.sourceType,
                            sourceType.getValue());
                        ApplicationCache.getInstance().put(ApplicationCache.ApplicationCacheEnum.openId, openId);
                        LoginManager.updateLoginSession("IS_AUTO_LOGIN", "F");
                        BusinessController.setAttribute(CacheKeyEnum.user_id, response.userModel.userID);
                        BusinessController.setAttribute(CacheKeyEnum.user_name, response.userModel.userName);
                        CtripLoginManager.updateLoginStatus(1);
                    }

                    // Downloads and per-module record handling run even without a user model. An
                    // exception from any Bus call is printed and skips the remaining calls, but it
                    // does not change the true returned.
                    try {
                        Bus.callData(null, "personinfo/person_download", false);
                        Bus.callData(null, "personinfo/download_passenger", false);
                        Bus.callData(null, "personinfo/address_download", false);
                        for (String BusName : RecordDataBusNameList) {
                            Bus.callData(null, BusName + "/login_handle_records");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    return true;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {

                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    // Status 0 is set first; result and message are stored only when a response
                    // bean exists.
                    CtripLoginManager.updateLoginStatus(0);
                    // 执行Send失败
                    ThirdPartyLoginResponse response =
                            (ThirdPartyLoginResponse) responseEntity.getResponseBean();

                    LoginCacheBean loginCacheBean = LoginCacheBean.getInstance();
                    if (response != null) {
                        loginCacheBean.errorCode = response.result;
                        loginCacheBean.regMsgString = response.resultMessage;
                    }

                    return false;
                }
            };

            // A single entity is sent, so every callback runs with index 0.
            senderService(resultModel, callBack, requestEntity);
        }
        return resultModel;
    }

    /**
     * 获取动态密码sendGetDynamicPassword
     *
     * @param mobileNum
     * @param cacheBean
     */
    public SenderResultModel sendGetDynamicPassword(final String mobileNum, final DynamicPwdCacheBean cacheBean) {

        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {

            @Override
            public boolean checkValue(String token, StringBuilder errorInfo) {

                // No validation is done, and mobileNum is sent unchecked.
                return true;
            }
        }, "sendGetDynamicPassword");

        if (resultModel.isCanSender()) {
            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            final SendDynamicPasswordRequest request = new SendDynamicPasswordRequest();
            request.mobilePhone = mobileNum;
            requestEntity.setRequestBean(request);

            SenderCallBack callBack = new SenderCallBack() {

                @Override
                public boolean senderSuccess(SenderTask task, int index) {

                    boolean result = true;
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];

                    SendDynamicPasswordResponse response =
                            (SendDynamicPasswordResponse) responseEntity.getResponseBean();

                    // The caller owns cacheBean and reads it afterwards. On success it receives
                    // the maximum and remaining send counts, the result and the message.
                    cacheBean.iMaxSendTimes = response.maxSendTimes;
                    cacheBean.iLeftSendTimes = response.leftSendTimes;
                    cacheBean.result = response.result;
                    cacheBean.resultMessage = response.resultMessage;
                    return result;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {

                    boolean result = false;
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];

                    SendDynamicPasswordResponse response =
                            (SendDynamicPasswordResponse) responseEntity.getResponseBean();
                    // On failure only result and message are copied, so the send counts keep the
                    // values from an earlier success.
                    cacheBean.result = response.result;
                    cacheBean.resultMessage = response.resultMessage;
                    return result;
                }
            };

            senderService(resultModel, callBack, requestEntity);
        }
        return resultModel;
    }

    /**
     * 通过手机号和动态密码登录 sendDynamicPwdLogin
     *
     * @param mobileNum
     * @param verifyCode
     */
    public SenderResultModel sendDynamicPwdLogin(final String mobileNum, final String verifyCode,
        LoginEntranceEnum loginEntranceEnum) {

        // st is captured at call start. Both traces measure from here across both queued requests.
        final long st = System.currentTimeMillis();

        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {

            @Override
            public boolean checkValue(String token, StringBuilder errorInfo) {

                return true;
            }
        }, "sendDynamicPwdLogin");

        if (resultModel.isCanSender()) {
            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            final LoginByDynamicPasswordRequest request = new LoginByDynamicPasswordRequest();
            request.mobilePhone = mobileNum;
            request.code = verifyCode;
            // autoLogin is always requested. The login way is fixed to App, and the caller's
            // entrance and the device context list are sent along.
            request.autoLogin = true;
            request.loginEntrance = loginEntranceEnum;
            request.loginWay = LoginWayEnum.App;
            request.contextList = getContextInfo();

            requestEntity.setRequestBean(request);
            // **************第二个请求*******************

            BusinessRequestEntity userRequestEntity = BusinessRequestEntity.getInstance();
            // The second entity is a user summary request whose authToken is empty when queued.
            // The first success callback fills it from the login ticket, so this flow depends on
            // the callback for index 0 running before index 1 is sent.
            final UserSummaryInfoRequest userRequest = new UserSummaryInfoRequest();
            userRequestEntity.setRequestBean(userRequest);

            SenderCallBack callBack = new SenderCallBack() {

                @Override
                public boolean senderSuccess(SenderTask task, int index) {

                    long et = System.currentTimeMillis();

                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];

                    // Both responses arrive in this one callback and are told apart by bean type
                    // rather than by index.
                    if (responseEntity.getResponseBean() instanceof LoginByDynamicPasswordResponse) {
                        LoginByDynamicPasswordResponse response =
                                (LoginByDynamicPasswordResponse) responseEntity.getResponseBean();
                        LoginCacheBean.getInstance().result = response.result;
                        LoginCacheBean.getInstance().regMsgString = response.resultMessage;
                        // The ticket is stored as auth_ticket in the login session and becomes the
                        // authToken of the queued summary request.
                        LoginManager.updateLoginSession("auth_ticket", response.ticket);
                        userRequest.authToken = response.ticket;
                    }
                    // The success trace is logged only once the summary response is in, so its
                    // elapsedTime covers both requests.
                    if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                        HashMap<String, Object> tags = new HashMap<String, Object>();
                        tags.put("token", resultModel.getToken());
                        tags.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                        tags.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                        tags.put("result", "SuccessCallBack");
                        tags.put("resultMsg", "");
                        tags.put("elapsedTime", (et - st) / 1000.0f);
                        tags.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                        tags.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                        LogUtil.logTrace("o_sender_DynamicPwdLogin_success", tags);

                        UserSummaryInfoResponse response =
                                (UserSummaryInfoResponse) responseEntity.getResponseBean();
                        UserSummaryInfoModel otherUserInformationModel = response.userModel;

                        // A summary without a user model ends the flow with no login state change,
                        // though the trace has already been logged as a success.
                        if (otherUserInformationModel != null) {
                            // This path saves the user directly through
                            // handleLoginSuccessResponse, skipping the getLoginMemberTask step
                            // that sendLogin may use.
                            handleLoginSuccessResponse(transUserInfoModelToViewModel(otherUserInformationModel),
                                true, SessionCache.LoginWidgetTypeEnum.NormalType, true);
                        }
                    }
                    return true;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {

                    long et = System.currentTimeMillis();
                    // Status 0 is set whichever of the two steps failed.
                    CtripLoginManager.updateLoginStatus(0);
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    LoginCacheBean loginCacheBean = LoginCacheBean.getInstance();
                    // The bean type tells which step failed. Either way, result and message are
                    // copied into LoginCacheBean.
                    if (responseEntity.getResponseBean() instanceof LoginByDynamicPasswordResponse) {
                        LoginByDynamicPasswordResponse response =
                                (LoginByDynamicPasswordResponse) responseEntity.getResponseBean();
                        loginCacheBean.result = response.result;
                        loginCacheBean.regMsgString = response.resultMessage;

                    }
                    if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                        UserSummaryInfoResponse response =
                                (UserSummaryInfoResponse) responseEntity.getResponseBean();
                        loginCacheBean.result = response.result;
                        loginCacheBean.regMsgString = response.resultMessage;
                    }

                    // The message and code fall back to the entity's error info and error code
                    // when the cache holds none or 0.
                    String resultMsg = loginCacheBean.regMsgString;
                    if (StringUtil.emptyOrNull(resultMsg)) {
                        resultMsg = responseEntity.getErrorInfo();
                    }
                    int errCode = loginCacheBean.errorCode;
                    if (errCode == 0) {
                        errCode = responseEntity.getErrorCode();
                    }

                    HashMap<String, Object> tags = new HashMap<String, Object>();
                    tags.put("token", resultModel.getToken());
                    tags.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                    tags.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                    tags.put("result", "FailedCallback:errCode=" + errCode);
                    tags.put("resultMsg", resultMsg);
                    tags.put("elapsedTime", (et - st) / 1000.0f);
                    tags.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                    tags.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                    LogUtil.logTrace("o_sender_DynamicPwdLogin_failed", tags);
                    return false;
                }
            };

            // The login and summary entities are sent in this order, which the authToken hand-off
            // above relies on.
            senderService(resultModel, callBack, requestEntity, userRequestEntity);
        }
        return resultModel;
    }

    /**
     * 获取验证码sendGetVerifyCode
     *
     * @param mobileNum
     * @param appID
     * @param cacheBean
     */
    public SenderResultModel sendGetVerifyCode(String mobileNum, int appID,
        final VerifyCodeCacheBean cacheBean) {

        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {

            @Override
            public boolean checkValue(String token, StringBuilder errorInfo) {

                // No validation is done; appID and mobileNum are sent as given.
                return true;
            }
        }, "sendGetVerifyCode");

        if (resultModel.isCanSender()) {
            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            final SendVerifyCodeRequest request = new SendVerifyCodeRequest();
            request.mobilePhoneNumber = mobileNum;
            request.appID = appID;
            requestEntity.setRequestBean(request);

            SenderCallBack callBack = new SenderCallBack() {

                @Override
                public boolean senderSuccess(SenderTask task, int index) {

                    boolean result = true;
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];

                    SendVerifyCodeResponse response =
                            (SendVerifyCodeResponse) responseEntity.getResponseBean();

                    // The caller's cacheBean receives the max and remaining counts only on
                    // success. A failure copies result and message alone.
                    cacheBean.iMaxSendTimes = response.maxSendTimes;
                    cacheBean.iLeftSendTimes = response.leftSendTimes;
                    cacheBean.result = response.result;
                    cacheBean.resultMessage = response.resultMessage;
                    return result;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {

                    boolean result = false;
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];

                    SendVerifyCodeResponse response =
                            (SendVerifyCodeResponse) responseEntity.getResponseBean();
                    // The failure bean is cast and read without a null check, unlike
                    // sendCheckVerifyCode.
                    cacheBean.result = response.result;
                    cacheBean.resultMessage = response.resultMessage;
                    return result;
                }
            };

            senderService(resultModel, callBack, requestEntity);
        }
        return resultModel;
    }

    /**
     * 校验验证码sendCheckVerifyCode
     *
     * @param mobileNum
     * @param verifyCode
     * @param appID
     * @param cacheBean
     */
    public SenderResultModel sendCheckVerifyCode(String mobileNum, String verifyCode, int appID,
        final VerifyCodeCacheBean cacheBean) {

        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {

            @Override
            public boolean checkValue(String token, StringBuilder errorInfo) {

                // No validation is done; the phone number, code and appID are sent unchecked.
                return true;
            }
        }, "sendCheckVerifyCode");

        if (resultModel.isCanSender()) {
            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            final ValidateMobilePhoneRequest request = new ValidateMobilePhoneRequest();
            request.mobilePhoneNumber = mobileNum;
            request.appID = appID;
            request.verifyCode = verifyCode;

            // The verification runs on a short connection.
            requestEntity.setShortConn(true);
            requestEntity.setRequestBean(request);

            SenderCallBack callBack = new SenderCallBack() {

                @Override
                public boolean senderSuccess(SenderTask task, int index) {

                    boolean result = true;
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];

                    ValidateMobilePhoneResponse response =
                            (ValidateMobilePhoneResponse) responseEntity.getResponseBean();
                    // A null response bean leaves cacheBean untouched, and success still returns
                    // true.
                    if (response != null) {
                        cacheBean.iMaxSendTimes = response.maxSendTimes;
                        cacheBean.iLeftSendTimes = response.leftSendTimes;
                        // uID, expirationTime and token from the verification are copied into the
                        // caller's bean along with the send counts.
                        cacheBean.uID = response.uID;
                        cacheBean.expirationTime = response.expirationTime;
                        cacheBean.token = response.token;
                        cacheBean.result = response.result;
                        cacheBean.resultMessage = response.resultMessage;
                    }
                    return result;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {

                    boolean result = false;
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    ValidateMobilePhoneResponse response =
                            (ValidateMobilePhoneResponse) responseEntity.getResponseBean();
                    // On failure only result and message are kept, and only when a bean came back.
                    if (response != null) {
                        cacheBean.result = response.result;
                        cacheBean.resultMessage = response.resultMessage;
                    }

                    return result;
                }
            };

            senderService(resultModel, callBack, requestEntity);
        }
        return resultModel;
    }

    /**
     * 利用authToken重设密码 sendResetPwdByAuthToken
     *
     * @param authToken
     * @param passWord
     * @param cacheBean
     */
    public SenderResultModel sendResetPwdByAuthToken(String authToken, String passWord,
        final AuthTokenCacheBean cacheBean) {

        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {

            @Override
            public boolean checkValue(String token, StringBuilder errorInfo) {

                // No validation is done; the token and new password are sent unchecked.
                return true;
            }
        }, "sendResetPwdByAuthToken");

        if (resultModel.isCanSender()) {
            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            final ResetPasswordByMobileAuthTokenRequest request =
                    new ResetPasswordByMobileAuthTokenRequest();
            request.token = authToken;
            // The request carries only the token and the new password, copied unchanged from the
            // arguments.
            request.newPassword = passWord;

            requestEntity.setRequestBean(request);

            SenderCallBack callBack = new SenderCallBack() {

                @Override
                public boolean senderSuccess(SenderTask task, int index) {

                    boolean result = true;
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];

                    ResetPasswordByMobileAuthTokenResponse response =
                            (ResetPasswordByMobileAuthTokenResponse) responseEntity.getResponseBean();

                    // Only result and message are reported back through the caller's cacheBean, on
                    // both success and failure.
                    cacheBean.result = response.result;
                    cacheBean.resultMessage = response.resultMessage;
                    return result;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {

                    boolean result = false;
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];

                    ResetPasswordByMobileAuthTokenResponse response =
                            (ResetPasswordByMobileAuthTokenResponse) responseEntity.getResponseBean();
                    cacheBean.result = response.result;
                    cacheBean.resultMessage = response.resultMessage;
                    return result;
                }
            };

            senderService(resultModel, callBack, requestEntity);
        }
        return resultModel;
    }

    /**
     * 校验第三方账号状态 sendCheckThirdAccountStatusV2
     *
     * @param sourceType
     * @param authCode
     */
    public SenderResultModel sendCheckThirdAccountStatusV2(final ThirdPary_SourceType sourceType, String authCode) {

        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {

            @Override
            public boolean checkValue(String token, StringBuilder errorInfo) {

                return true;
            }
        }, "sendCheckThirdAccountStatusV2");

        if (resultModel.isCanSender()) {
            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            final ThirdPartAuthenticateRequest request = new ThirdPartAuthenticateRequest();
            // authCode is sent as requestToken together with the string name of the source type,
            // on a short connection.
            request.requestToken = authCode;
            request.thirdType = sourceType.toString();

            requestEntity.setShortConn(true);
            requestEntity.setRequestBean(request);

            SenderCallBack callBack = new SenderCallBack() {

                @Override
                public boolean senderSuccess(SenderTask task, int index) {

                    boolean result = true;
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];

                    ThirdPartAuthenticateResponse response =
                            (ThirdPartAuthenticateResponse) responseEntity.getResponseBean();
                    // Results go into the shared OtherThirdAccountCacheBean singleton rather than
                    // a caller-supplied bean. The two third-party login flows and
                    // sendRegisterByMobileAuthToken read its accessToken, and getContextInfo reads
                    // its openID.
                    OtherThirdAccountCacheBean cacheBean = OtherThirdAccountCacheBean.getInstance();

                    cacheBean.uid = response.uID;
                    // result is derived from uID rather than taken from the server. An empty or
                    // null uID gives 1, any other uID gives 0.
                    if (StringUtil.emptyOrNull(response.uID)) {
                        cacheBean.result = 1;
                    } else {
                        cacheBean.result = 0;
                    }

                    cacheBean.accessToken = response.accessToken;
                    cacheBean.openID = response.openID;
                    cacheBean.bindMail = response.bindedEmail;
                    cacheBean.bindMobileNum = response.bindedMobilePhone;
                    cacheBean.resultMessage = response.resultMessage;

                    // The extension entries are scanned for the key Mobile. With several matches
                    // the last one wins; with none, trdPartyMobileNum keeps its earlier value.
                    for (KeyValueStringItemModel model : response.extension) {
                        if (model.key.equals("Mobile")) {
                            cacheBean.trdPartyMobileNum = model.value;
                        }
                    }

                    return result;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {

                    boolean result = false;
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];

                    ThirdPartAuthenticateResponse response =
                            (ThirdPartAuthenticateResponse) responseEntity.getResponseBean();
                    OtherThirdAccountCacheBean cacheBean = OtherThirdAccountCacheBean.getInstance();
                    // On failure every field, result included, is copied from the response as is.
                    cacheBean.uid = response.uID;
                    cacheBean.result = response.result;
                    cacheBean.accessToken = response.accessToken;
                    cacheBean.openID = response.openID;
                    cacheBean.bindMail = response.bindedEmail;
                    cacheBean.bindMobileNum = response.bindedMobilePhone;
                    cacheBean.resultMessage = response.resultMessage;
                    return result;
                }
            };

            senderService(resultModel, callBack, requestEntity);
        }
        return resultModel;
    }

    /**
     * 第三方登录（自动绑定）sendAutoBindThirdPartyLogin
     *
     * @param authCode
     * @param sourceType
     */
    public SenderResultModel sendAutoBindThirdPartyLogin(final String authCode, final ThirdPary_SourceType sourceType,
        LoginEntranceEnum loginEntranceEnum, LoginWayEnum loginWayEnum) {

        // st is captured at call start for both traces.
        final long st = System.currentTimeMillis();

        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {

            @Override
            public boolean checkValue(String token, StringBuilder errorInfo) {

                return true;
            }
        }, "sendAutoBindThirdPartyLogin");

        if (resultModel.isCanSender()) {
            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            final ThirdPartLoginRequest request = new ThirdPartLoginRequest();

            // The accessToken kept by sendCheckThirdAccountStatusV2 is preferred. authCode is used
            // only when that cached token is empty or null.
            if (!StringUtil.emptyOrNull(OtherThirdAccountCacheBean.getInstance().accessToken)) {
                request.requestToken = OtherThirdAccountCacheBean.getInstance().accessToken;
            } else {
                request.requestToken = authCode;
            }

            request.thirdType = sourceType.toString();
            // Automatic registration and automatic login are both requested, with the caller's
            // entrance and way plus the device context list.
            request.autoRegister = true;
            request.autoLogin = true;
            request.loginEntrance = loginEntranceEnum;
            request.loginWay = loginWayEnum;
            request.contextList = getContextInfo();

            requestEntity.setRequestBean(request);
            // **************第二个请求*******************

            BusinessRequestEntity userRequestEntity = BusinessRequestEntity.getInstance();
            // The second entity is a summary request whose authToken is filled from the login
            // ticket in the index 0 callback.
            final UserSummaryInfoRequest userRequest = new UserSummaryInfoRequest();
            userRequestEntity.setRequestBean(userRequest);

            SenderCallBack callBack = new SenderCallBack() {

                @Override
                public boolean senderSuccess(SenderTask task, int index) {

                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    BusinessRequestEntity requestEntity = task.getRequestEntityArr()[index];

                    if (responseEntity.getResponseBean() instanceof ThirdPartLoginResponse) {
                        ThirdPartLoginResponse response =
                                (ThirdPartLoginResponse) responseEntity.getResponseBean();
                        LoginCacheBean.getInstance().result = response.result;
                        LoginCacheBean.getInstance().regMsgString = response.resultMessage;
                        // The third-party ticket is saved as auth_ticket and handed to the queued
                        // summary request.
                        LoginManager.updateLoginSession("auth_ticket", response.ticket);
                        userRequest.authToken = response.ticket;
                    }
                    if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                        // The success trace is taken after the summary arrives and adds a wake-up
                        // flag read from CtripLoginManager.
                        long et = System.currentTimeMillis();
                        HashMap<String, Object> tags = new HashMap<String, Object>();
                        tags.put("token", resultModel.getToken());
                        tags.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                        tags.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                        tags.put("result", "SuccessCallBack");
                        tags.put("resultMsg", "");
                        tags.put("elapsedTime", (et - st) / 1000.0f);
                        tags.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                        tags.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                        tags.put("isWechatWakeUp", CtripLoginManager.isWechatWakeUp());
                        LogUtil.logTrace("o_sender_TrdAutoBindlogin_success", tags);

                        UserSummaryInfoResponse response =
                                (UserSummaryInfoResponse) responseEntity.getResponseBean();
                        UserSummaryInfoModel otherUserInformationModel = response.userModel;

                        if (otherUserInformationModel != null) {
                            // user_id, user_name and auth_ticket are stored first. The user is
                            // then handed to LoginManager.getLoginMemberTask with scene
                            // THIRD_PART, and this path does not call handleLoginSuccessResponse
                            // itself.
                            BusinessController.setAttribute(CacheKeyEnum.user_id, otherUserInformationModel.userID);
                            BusinessController.setAttribute(CacheKeyEnum.user_name, otherUserInformationModel.userName);
                            LoginSessionCache.getInstance(BusinessController.getApplication()).put("auth_ticket",
                                otherUserInformationModel.authentication);
                            LoginManager.getLoginMemberTask(SceneType.THIRD_PART,
                                transUserInfoModelToViewModel(otherUserInformationModel),
                                SessionCache.LoginWidgetTypeEnum.NormalType);
                        }
                    }

                    return true;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {

                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    BusinessRequestEntity requestEntity = task.getRequestEntityArr()[index];
                    // Status 0 is set on failure of either step.
                    CtripLoginManager.updateLoginStatus(0);
                    LoginCacheBean loginCacheBean = LoginCacheBean.getInstance();

                    if (responseEntity.getResponseBean() instanceof ThirdPartLoginResponse) {
                        ThirdPartLoginResponse response =
                                (ThirdPartLoginResponse) responseEntity.getResponseBean();
                        // Here the server result goes into errorCode, which the trace reads next.
                        loginCacheBean.errorCode = response.result;
                        loginCacheBean.regMsgString = response.resultMessage;

                    }
                    if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                        UserSummaryInfoResponse response =
                                (UserSummaryInfoResponse) responseEntity.getResponseBean();
                        loginCacheBean.errorCode = response.result;
                        loginCacheBean.regMsgString = response.resultMessage;
                    }
                    String resultMsg = loginCacheBean.regMsgString;
                    if (StringUtil.emptyOrNull(resultMsg)) {
                        resultMsg = responseEntity.getErrorInfo();
                    }
                    int errCode = loginCacheBean.errorCode;
                    if (errCode == 0) {
                        errCode = responseEntity.getErrorCode();
                    }
                    long et = System.currentTimeMillis();
                    HashMap<String, Object> tags = new HashMap<String, Object>();
                    tags.put("token", resultModel.getToken());
                    tags.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                    tags.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                    tags.put("result", "FailedCallBack:errCode=" + errCode);
                    tags.put("resultMsg", resultMsg);
                    tags.put("elapsedTime", (et - st) / 1000.0f);
                    tags.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                    tags.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                    tags.put("isWechatWakeUp", CtripLoginManager.isWechatWakeUp());
                    LogUtil.logTrace("o_sender_TrdAutoBindlogin_failed", tags);
                    return false;
                }
            };
            // The login and summary entities are sent in this order, which the ticket hand-off
            // needs.
            senderService(resultModel, callBack, requestEntity, userRequestEntity);
        }
        return resultModel;
    }

    /**
     * 第三方登录并绑定携程账号sendBindCtripAccountThirdPartyLogin
     *
     */
    public SenderResultModel sendBindCtripAccountThirdPartyLogin(final String authCode,
        final String userName, final String passWord, final ThirdPary_SourceType sourceType,
        LoginEntranceEnum loginEntranceEnum, LoginWayEnum loginWayEnum) {

        // st is captured at call start for both traces.
        final long st = System.currentTimeMillis();

        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {

            @Override
            public boolean checkValue(String token, StringBuilder errorInfo) {

                return true;
            }
        }, "sendBindCtripAccountThirdPartyLogin");

        if (resultModel.isCanSender()) {
            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            final ThirdPartBindAndLoginRequest request = new ThirdPartBindAndLoginRequest();

            // As with automatic binding, the cached accessToken wins over authCode.
            if (!StringUtil.emptyOrNull(OtherThirdAccountCacheBean.getInstance().accessToken)) {
                request.requestToken = OtherThirdAccountCacheBean.getInstance().accessToken;
            } else {
                request.requestToken = authCode;
            }

            request.thirdType = sourceType.toString();
            // The account name and password are sent as entered, with autoLogin requested and the
            // device context list attached.
            request.loginName = userName;
            request.password = passWord;
            request.autoLogin = true;
            request.loginEntrance = loginEntranceEnum;
            request.loginWay = loginWayEnum;
            request.contextList = getContextInfo();

            requestEntity.setRequestBean(request);

            BusinessRequestEntity userRequestEntity = BusinessRequestEntity.getInstance();
            final UserSummaryInfoRequest userRequest = new UserSummaryInfoRequest();
            userRequestEntity.setRequestBean(userRequest);

            SenderCallBack callBack = new SenderCallBack() {

                @Override
                public boolean senderSuccess(SenderTask task, int index) {

                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    BusinessRequestEntity requestEntity = task.getRequestEntityArr()[index];

                    if (responseEntity.getResponseBean() instanceof ThirdPartBindAndLoginResponse) {
                        ThirdPartBindAndLoginResponse response =
                                (ThirdPartBindAndLoginResponse) responseEntity.getResponseBean();
                        LoginCacheBean.getInstance().result = response.result;
                        LoginCacheBean.getInstance().regMsgString = response.resultMessage;
                        LoginManager.updateLoginSession("auth_ticket", response.ticket);
                        // The ticket from the bind-and-login response is saved and becomes the
                        // authToken of the queued summary request.
                        userRequest.authToken = response.ticket;
                    }

                    if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                        UserSummaryInfoResponse response =
                                (UserSummaryInfoResponse) responseEntity.getResponseBean();
                        UserSummaryInfoModel userInfo = response.userModel;
                        // With a user model, the application's third-party success flag is set and
                        // handleLoginSuccessResponse saves the user at once.
                        if (userInfo != null) {
                            CtripBaseApplication.getInstance().setThirdLoginSuccess(true);
                            handleLoginSuccessResponse(transUserInfoModelToViewModel(userInfo), true,
                                SessionCache.LoginWidgetTypeEnum.NormalType, true);
                        }
                        long et = System.currentTimeMillis();

                        HashMap<String, Object> tags = new HashMap<String, Object>();
                        tags.put("token", resultModel.getToken());
                        tags.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                        tags.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                        tags.put("result", "SuccessCallBack");
                        tags.put("resultMsg", "");
                        tags.put("elapsedTime", (et - st) / 1000.0f);
                        tags.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                        tags.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                        tags.put("isWechatWakeUp", CtripLoginManager.isWechatWakeUp());
                        LogUtil.logTrace("o_sender_TrdBindCtriplogin_success", tags);

                        // After the trace, the same user is stored again and also passed to
                        // getLoginMemberTask with scene THIRD_PART, so both login paths run for
                        // this flow.
                        if (userInfo != null) {
                            BusinessController.setAttribute(CacheKeyEnum.user_id, userInfo.userID);
                            BusinessController.setAttribute(CacheKeyEnum.user_name, userInfo.userName);
                            LoginSessionCache.getInstance(BusinessController.getApplication()).put("auth_ticket",
                                userInfo.authentication);
                            LoginManager.getLoginMemberTask(SceneType.THIRD_PART,
                                transUserInfoModelToViewModel(userInfo), SessionCache.LoginWidgetTypeEnum.NormalType);
                        }
                    }

                    return true;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {

                    long et = System.currentTimeMillis();
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    BusinessRequestEntity requestEntity = task.getRequestEntityArr()[index];
                    // Status 0 is set on failure of either step, before the codes are read.
                    CtripLoginManager.updateLoginStatus(0);
                    LoginCacheBean loginCacheBean = LoginCacheBean.getInstance();

                    if (responseEntity.getResponseBean() instanceof ThirdPartBindAndLoginResponse) {
                        ThirdPartBindAndLoginResponse response =
                                (ThirdPartBindAndLoginResponse) responseEntity.getResponseBean();
                        loginCacheBean.errorCode = response.result;
                        loginCacheBean.regMsgString = response.resultMessage;

                    }
                    if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                        UserSummaryInfoResponse response =
                                (UserSummaryInfoResponse) responseEntity.getResponseBean();
                        loginCacheBean.errorCode = response.result;
                        loginCacheBean.regMsgString = response.resultMessage;
                    }

                    String resultMsg = loginCacheBean.regMsgString;
                    if (StringUtil.emptyOrNull(resultMsg)) {
                        resultMsg = responseEntity.getErrorInfo();
                    }
                    int errCode = loginCacheBean.errorCode;
                    if (errCode == 0) {
                        errCode = responseEntity.getErrorCode();
                    }

                    HashMap<String, Object> tags = new HashMap<String, Object>();
                    tags.put("token", resultModel.getToken());
                    tags.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                    tags.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                    tags.put("result", "FailedCallBack:errCode=" + errCode);
                    tags.put("resultMsg", resultMsg);
                    tags.put("elapsedTime", (et - st) / 1000.0f);
                    tags.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                    tags.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                    tags.put("isWechatWakeUp", CtripLoginManager.isWechatWakeUp());
                    LogUtil.logTrace("o_sender_TrdBindCtriplogin_failed", tags);
                    return false;
                }
            };
            // Bind-and-login comes first and the summary second, matching the order the callbacks
            // fill in.
            senderService(resultModel, callBack, requestEntity, userRequestEntity);
        }
        return resultModel;
    }

    /**
     * 判断Ticket是否有效，以便判断是否进入登录页面
     *
     * @param mHandler
     */
    public static boolean restoreLoginStatus(Handler mHandler) {
        // The login state is restored from stored data only, with no request. The saved user model
        // string is decoded, and it counts as logged in when it is non-null with a non-empty
        // authentication.
        boolean ticketStatus = false;
        String userStr =
                LoginSharePrefs.getInstance(BusinessController.getApplication()).getSessionValueForUserModel();
        UserInfoViewModel userModel = LoginUtil.getInstance().DecodeUserModel(userStr);
        if (userModel != null && !StringUtil.emptyOrNull(userModel.authentication)) {
            ticketStatus = true;
            LoginUtil.getInstance().setLoginTicketStatus(true);
            // saveLoginStatus is static; here it is reached through the instance.
            LoginSender.getInstance().saveLoginStatus(userModel);
            if (mHandler != null) { // 发消息关闭进度框
                mHandler.sendEmptyMessage(4);

            }
        } else {
            // Without a usable ticket, message 256 follows message 4. The branch with a valid
            // ticket sends only 4.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(4);
                mHandler.sendEmptyMessage(256);
            }

        }

        // true means a stored ticket was found and the login state restored from it.
        return ticketStatus;
    }

    /**
     * 保存登录信息
     *
     * @param userModel
     */
    public static void saveLoginStatus(UserInfoViewModel userModel) {

        // A null model skips every update, but the notification below is still posted.
        if (userModel != null) {
            // The session flag, user model, ids and auth_ticket are stored before the message
            // centre update and before status 1 is set.
            LoginManager.updateLoginSession("IS_AUTO_LOGIN", "T");
            CtripLoginManager.updateUserModel(userModel);
            BusinessController.setAttribute(CacheKeyEnum.user_id, userModel.userID);
            BusinessController.setAttribute(CacheKeyEnum.user_name, userModel.userName);

            LoginManager.updateLoginSession("auth_ticket", userModel.authentication);
            CtripMessageCenterManager.getInstance().foreceUpdateMsgCenter(); // 更新消息中心
            CtripLoginManager.updateLoginStatus(1);
        }
        // Posted on every call, even for a null model.
        LoginUtil.postNotification("GLOABLE_LOGIN_SUCCESS_NOTIFICATION");
    }

    public void handleLoginSuccessResponse(final UserInfoViewModel userModel, boolean needEnc,
        final SessionCache.LoginWidgetTypeEnum logWidgetType, boolean refreshTrdMem) {

        // The order matters. Loading states and LoginSessionCache are reset first, then the user
        // is saved and the notification posted, and only then are the personal data downloads
        // triggered for the new user.
        initDataWithLoginSuccess();
        saveLoginStatus(userModel);
        // A Bus call that throws is printed and skips the remaining downloads. The login itself
        // stays saved.
        try { // 重新下载乘机人列表
            Bus.callData(null, "personinfo/person_download", false);
            Bus.callData(null, "personinfo/download_passenger", false);
            Bus.callData(null, "personinfo/address_download", false);
            Bus.callData(null, "hotel/clean_contact_record", false);
            Bus.callData(null, "schedule/db/cleanDataExceptUser");
            Bus.callData(null, "flight/db/updateUserCache");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // needEnc controls whether the encoded user model is written under OPTION_USERMODEL_CACHE.
        // The ticket-check fallback passes false because it reuses the model it already holds.
        if (needEnc) {
            String encUserInfo = LoginUtil.getInstance().EncodeUserModel(userModel);
            LoginManager.updateLoginSession("OPTION_USERMODEL_CACHE", encUserInfo);
        }

    }

    /**
     * Flattens the device info JSON object into key/value items, one per key, in the order the
     * iterator yields them. A key whose value cannot be read as a string is skipped silently. An
     * OpenID item taken from OtherThirdAccountCacheBean is always appended last, even when that
     * openID is null, so device info with two readable keys gives a three-item list.
     */
    private ArrayList<KeyValueStringItemModel> getContextInfo() {

        ArrayList<KeyValueStringItemModel> list = new ArrayList<KeyValueStringItemModel>();
        JSONObject jsonObject = DeviceInfoUtil.getDeviceInfo();
        Iterator<?> it = jsonObject.keys();
        while (it.hasNext()) {
            try {
                KeyValueStringItemModel model = new KeyValueStringItemModel();
                model.key = it.next().toString();
                model.value = jsonObject.getString(model.key);
                list.add(model);
            } catch (Exception e) {

            }
        }

        KeyValueStringItemModel model = new KeyValueStringItemModel();
        model.key = "OpenID";
        model.value = OtherThirdAccountCacheBean.getInstance().openID;
        list.add(model);

        return list;
    }

    public SenderResultModel sendCheckLoginStatusByTicket(final UserInfoViewModel userModel, final Handler mHandler) {

        // st is captured at call start for the traces of either outcome.
        final long st = System.currentTimeMillis();

        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {

            @Override
            public boolean checkValue(String token, StringBuilder errorInfo) {

                return true;
            }
        }, "sendCheckLoginStatusByTicket");

        if (resultModel.isCanSender()) {
            // A second call while a check is pending sends nothing. The returned model is the one
            // from the validation above.
            if (instance != null && instance.loginStatus == eLoginStatusChecking) {
                // 正在校验中，不重复发送
            } else {
                // Set before sending. Only the two callbacks below set it back to
                // eLoginStatusChecked.
                instance.loginStatus = eLoginStatusChecking;

                final BusinessRequestEntity userRequestEntity = BusinessRequestEntity.getInstance();
                final UserSummaryInfoRequest userRequest = new UserSummaryInfoRequest();
                // The ticket of the model being checked is sent as the summary request's
                // authToken.
                userRequest.authToken = userModel.authentication;
                userRequestEntity.setRequestBean(userRequest);

                SenderCallBack callBack = new SenderCallBack() {

                    @Override
                    public boolean senderSuccess(SenderTask task, int index) {

                        long et = System.currentTimeMillis();
                        // The guard is reset before the response is handled.
                        instance.loginStatus = eLoginStatusChecked;
                        BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                        if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                            UserSummaryInfoResponse response =
                                    (UserSummaryInfoResponse) responseEntity.getResponseBean();
                            UserSummaryInfoModel userModel = response.userModel;
                            if (userModel != null) {
                                // A valid ticket refreshes the stored user from the server's
                                // summary. needEnc is true, so the encoded model is stored, and
                                // refreshTrdMem is false.
                                handleLoginSuccessResponse(transUserInfoModelToViewModel(userModel), true,
                                    SessionCache.LoginWidgetTypeEnum.NormalType, false);
                            }
                        }

                        // Messages 4 and 256 are sent on success whether or not a user model came
                        // back.
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(4); // 发消息关闭进度框
                            mHandler.sendEmptyMessage(256);
                        }

                        BusinessRequestEntity requestEntity = task.getRequestEntityArr()[index];
                        HashMap<String, Object> tags = new HashMap<String, Object>();
                        tags.put("token", resultModel.getToken());
                        tags.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                        tags.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                        tags.put("result", "SuccessCallBack");
                        tags.put("resultMsg", "");
                        tags.put("elapsedTime", (et - st) / 1000.0f);
                        tags.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                        tags.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                        LogUtil.logTrace("o_sender_CheckLoginStatus_success", tags);
                        return true;
                    }

                    @Override
                    public boolean senderFail(SenderTask task, int index) {

                        long et = System.currentTimeMillis();
                        instance.loginStatus = eLoginStatusChecked;
                        BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];

                        LoginCacheBean loginCacheBean = LoginCacheBean.getInstance();

                        if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                            UserSummaryInfoResponse response =
                                    (UserSummaryInfoResponse) responseEntity.getResponseBean();
                            loginCacheBean.errorCode = response.result;
                            loginCacheBean.regMsgString = response.resultMessage;
                        }

                        String resultMsg = loginCacheBean.regMsgString;
                        if (StringUtil.emptyOrNull(resultMsg)) {
                            resultMsg = responseEntity.getErrorInfo();
                        }
                        int errCode = loginCacheBean.errorCode;
                        if (errCode == 0) {
                            errCode = responseEntity.getErrorCode();
                        }

                        // Only these four error codes count as a rejected ticket and log the user
                        // out through LoginUtil.logOutByLoginCheck. The test reads
                        // loginCacheBean.errorCode, which was set above only when the bean is a
                        // UserSummaryInfoResponse and otherwise still holds an earlier call's
                        // value.
                        if (loginCacheBean.errorCode == 2002 || loginCacheBean.errorCode == 1001 ||
                                loginCacheBean.errorCode == 3001 || loginCacheBean.errorCode == 2001) {
                            LoginUtil.logOutByLoginCheck();
                            // Code 2002 also clears the saved password while keeping the user ID
                            // flag on, and resets the ticket status to false.
                            if (loginCacheBean.errorCode == 2002) {
                                LoginManager.updateLoginSession("IS_SAVE_USER_PWD", "F");
                                LoginManager.updateLoginSession("IS_SAVE_USER_ID", "T");
                                LoginManager.updateLoginSession("USER_PWD", "");
                                LoginUtil.getInstance().setLoginTicketStatus(false);
                            }

                            // A rejection sends 4100 and then 256, instead of 4 and then 256.
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(4100);
                                mHandler.sendEmptyMessage(256);
                            }
                            BusinessRequestEntity requestEntity = task.getRequestEntityArr()[index];
                            HashMap<String, Object> tags = new HashMap<String, Object>();
                            tags.put("token", resultModel.getToken());
                            tags.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                            tags.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                            tags.put("result", "FailedCallback:errCode=" + errCode);
                            tags.put("resultMsg", resultMsg);
                            tags.put("elapsedTime", (et - st) / 1000.0f);
                            tags.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                            tags.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                            LogUtil.logTrace("o_sender_CheckLoginStatus_failed", tags);
                        } else {
                            // Any other failure, such as a transport error, keeps the user logged
                            // in with the model already held. handleLoginSuccessResponse runs with
                            // needEnc false, the usual messages are sent, and the trace is logged
                            // as a success with the restore note.
                            if (userModel != null) {

                                handleLoginSuccessResponse(userModel, false,
                                    SessionCache.LoginWidgetTypeEnum.NormalType, false);

                            }
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(4); // 发消息关闭进度框
                                mHandler.sendEmptyMessage(256);
                            }
                            BusinessRequestEntity requestEntity = task.getRequestEntityArr()[index];
                            HashMap<String, Object> tags = new HashMap<String, Object>();
                            tags.put("token", resultModel.getToken());
                            tags.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                            tags.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                            tags.put("result", "SuccessCallBack:Restore LoginTicket.");
                            tags.put("resultMsg", resultMsg);
                            tags.put("elapsedTime", (et - st) / 1000.0f);
                            tags.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                            tags.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                            LogUtil.logTrace("o_sender_CheckLoginStatus_success", tags);

                        }

                        // Returns false in both branches, whichever path was taken.
                        return false;
                    }
                };
                // The summary request is the only entity, so index is always 0.
                senderService(resultModel, callBack, userRequestEntity);
            }

        }
        return resultModel;
    }

    public SenderResultModel sendRegisterByMobileAuthToken(final String mobileNum, final String mobileToken,
        final String password, final ThirdPary_SourceType sourceType, LoginEntranceEnum loginEntranceEnum,
        LoginWayEnum loginWayEnum) {

        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {

            @Override
            public boolean checkValue(String accessToken, StringBuilder errorInfo) {

                return true;
            }
        }, "sendRegisterByMobileAuthToken");

        if (resultModel.isCanSender()) {

            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            // Three entities go out in order: registration with the mobile token, then third-party
            // bind and login, then the user summary. Each later request is completed by the
            // success callback of the one before it.
            final RegisterByMobileAuthTokenRequest request = new RegisterByMobileAuthTokenRequest();
            request.token = mobileToken;
            request.password = password;
            // The device and location fields are sent as empty strings. sourceID is the literal
            // prefix joined to BusinessCommonParameter.SOURCEID.
            request.iP = "";
            request.deviceID = "";
            request.oSVersion = "";
            request.longitude = "";
            request.latitude = "";
            request.sourceID = "5555" + BusinessCommonParameter.SOURCEID;
            requestEntity.setShortConn(true);
            requestEntity.setRequestBean(request);

            // 请求2
            BusinessRequestEntity thirdPartBindRequestEntity = BusinessRequestEntity.getInstance();
            final ThirdPartBindAndLoginRequest thirdPartBindRequest = new ThirdPartBindAndLoginRequest();

            // requestToken is set only from the cached third-party accessToken and stays unset
            // when none is cached. loginName is filled in only after registration returns a uID.
            if (!StringUtil.emptyOrNull(OtherThirdAccountCacheBean.getInstance().accessToken)) {
                thirdPartBindRequest.requestToken = OtherThirdAccountCacheBean.getInstance().accessToken;
            }

            thirdPartBindRequest.thirdType = sourceType.toString();
            thirdPartBindRequest.password = password;
            thirdPartBindRequest.autoLogin = true;
            thirdPartBindRequest.loginEntrance = loginEntranceEnum;
            thirdPartBindRequest.loginWay = loginWayEnum;
            thirdPartBindRequest.contextList = getContextInfo();
            thirdPartBindRequestEntity.setShortConn(true);
            thirdPartBindRequestEntity.setRequestBean(thirdPartBindRequest);

            // 请求3
            BusinessRequestEntity userRequestEntity = BusinessRequestEntity.getInstance();
            final UserSummaryInfoRequest userRequest = new UserSummaryInfoRequest();
            userRequestEntity.setShortConn(true);
            userRequestEntity.setRequestBean(userRequest);

            SenderCallBack callBack = new SenderCallBack() {

                @Override
                public boolean senderSuccess(SenderTask task, int index) {

                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];

                    if (responseEntity.getResponseBean() instanceof RegisterByMobileAuthTokenResponse) {

                        RegisterByMobileAuthTokenResponse response =
                                (RegisterByMobileAuthTokenResponse) responseEntity.getResponseBean();
                        // An empty uID leaves the bind request's loginName unset.
                        if (!StringUtil.emptyOrNull(response.uID)) {
                            thirdPartBindRequest.loginName = response.uID;
                        }
                    }

                    if (responseEntity.getResponseBean() instanceof ThirdPartBindAndLoginResponse) {
                        ThirdPartBindAndLoginResponse response =
                                (ThirdPartBindAndLoginResponse) responseEntity.getResponseBean();
                        // This flow keeps the ticket in LoginSessionCache and in the summary
                        // request's authToken, not in the LoginManager session that the other
                        // ticket flows write.
                        LoginSessionCache.getInstance(BusinessController.getApplication()).put("auth_ticket",
                            response.ticket);
                        userRequest.authToken = response.ticket;
                    }

                    if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {

                        UserSummaryInfoResponse response =
                                (UserSummaryInfoResponse) responseEntity.getResponseBean();
                        UserSummaryInfoModel otherUserInformationModel = response.userModel;

                        // The summary's user model is passed on without a null check.
                        // transUserInfoModelToViewModel turns a null into an empty model, so
                        // getLoginMemberTask always receives a non-null model.
                        LoginManager.getLoginMemberTask(SceneType.THIRD_PART,
                            transUserInfoModelToViewModel(otherUserInformationModel),
                            SessionCache.LoginWidgetTypeEnum.NormalType);
                    }

                    return true;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {

                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    LoginCacheBean loginCacheBean = LoginCacheBean.getInstance();
                    // loginCacheBean.clean() runs before this failure's values are stored.
                    loginCacheBean.clean();
                    if (responseEntity.getResponseBean() instanceof RegisterByMobileAuthTokenResponse) {
                        RegisterByMobileAuthTokenResponse response =
                                (RegisterByMobileAuthTokenResponse) responseEntity.getResponseBean();
                        // The register response reports returnCode and returnMessage rather than
                        // result and resultMessage.
                        loginCacheBean.errorCode = response.returnCode;
                        loginCacheBean.regMsgString = response.returnMessage;

                    }
                    if (responseEntity.getResponseBean() instanceof ThirdPartBindAndLoginResponse) {
                        ThirdPartBindAndLoginResponse response =
                                (ThirdPartBindAndLoginResponse) responseEntity.getResponseBean();
                        loginCacheBean.errorCode = response.result;
                        loginCacheBean.regMsgString = response.resultMessage;

                    }
                    if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                        UserSummaryInfoResponse response =
                                (UserSummaryInfoResponse) responseEntity.getResponseBean();
                        loginCacheBean.errorCode = response.result;
                        loginCacheBean.regMsgString = response.resultMessage;

                    }

                    // Unlike the other fail callbacks, the fallbacks are written back into
                    // loginCacheBean, so the caller reads the final message and code there. An
                    // errorCode of 0 with an entity code of 500 leaves 500 in the cache.
                    String resultMsg = loginCacheBean.regMsgString;
                    if (StringUtil.emptyOrNull(resultMsg)) {
                        loginCacheBean.regMsgString = responseEntity.getErrorInfo();
                    }
                    int errCode = loginCacheBean.errorCode;
                    if (errCode == 0) {
                        loginCacheBean.errorCode = responseEntity.getErrorCode();
                    }
                    return false;
                }
            };
            // All three entities are passed in the order their callbacks depend on.
            senderService(resultModel, callBack, requestEntity, thirdPartBindRequestEntity, userRequestEntity);
        }
        return resultModel;
    }

    public void handleWPlusRegisterLoginSuccess() {

    }

    /**
     * Operation names sent as strings in the personinfo loading-state Bus calls. This file uses
     * only Update.
     */
    public enum OperateStateEnum {
        Read, Update
    }

    /**
     * Loading-state values sent by name over the Bus. Login resets use init and a guest user
     * change uses isLoadingSuccess; the other two values are not used in this file.
     */
    public enum DownloaderStateEnum {
        init, isLoading, isLoadingSuccess, isLoadingFail
    }

    public SenderResultModel sendOrderSearchByMobile(final String mobileNum, final String verifyCode,
        final LoginTypeEnum loginTypeEnum, final LoginWayEnum loginWayEnum) {

        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {

            @Override
            public boolean checkValue(String token, StringBuilder errorInfo) {

                return true;
            }
        }, "sendOrderSearchByMobile");

        if (resultModel.isCanSender()) {
            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            // Sends a validation login by mobile number and code, with the caller's loginType and
            // loginWay plus the device context, on a short connection.
            final LoginValidateRequest request = new LoginValidateRequest();
            request.loginName = mobileNum;
            request.code = verifyCode;
            request.loginType = loginTypeEnum;
            request.loginWay = loginWayEnum;
            request.contextList = getContextInfo();

            requestEntity.setShortConn(true);
            requestEntity.setRequestBean(request);

            SenderCallBack callBack = new SenderCallBack() {

                @Override
                public boolean senderSuccess(SenderTask task, int index) {

                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    // Only a LoginValidateResponse changes state. Any other bean still returns
                    // true.
                    if (responseEntity.getResponseBean() instanceof LoginValidateResponse) {
                        LoginValidateResponse response =
                                (LoginValidateResponse) responseEntity.getResponseBean();
                        // A guest has no user model yet, and none is read while logged out.
                        if (CtripLoginManager.getUserModel() == null) {
                            CtripLoginManager.updateUserModel(new UserInfoViewModel());
                            CtripLoginManager.updateLoginStatus(2);
                        }
                        // The user model is changed in place. authentication, userID and
                        // bindedMobilePhone are overwritten, and the other fields keep their
                        // earlier values.
                        CtripLoginManager.getUserModel().authentication = response.auth;
                        CtripLoginManager.getUserModel().userID = response.uID;
                        CtripLoginManager.getUserModel().bindedMobilePhone = response.bindedMobilePhone;
                        BusinessController.setAttribute(CacheKeyEnum.user_id, response.uID);
                        BusinessController.setAttribute(CacheKeyEnum.user_name, "");
                        // Status 2 is set here as well, even when a user model already existed.
                        CtripLoginManager.updateLoginStatus(2);
                    }

                    return true;

                }

                @Override
                public boolean senderFail(SenderTask task, int index) {

                    // Failure changes no state.
                    BusinessResponseEntity entity = task.getResponseEntityArr()[index];
                    boolean result = false;
                    return result;
                }
            };

            senderService(resultModel, callBack, requestEntity);

        }
        return resultModel;
    }

    /**
     * 一次请求：根据缓存的UID和密码或是authentication返回用户信息
     *
     * @param mainHandlerParam
     */
    public SenderResultModel sendGetUserInfoNew(Handler mainHandlerParam) {
        final long st = System.currentTimeMillis();
        final Handler mainHandler = mainHandlerParam;

        // No validation callback is passed. The session keys read next decide whether anything is
        // sent.
        SenderResultModel resultModel = checkValueAndGetSenderResul(null, "sendGetUserInfoNew");
        final String isAutoLogin = LoginManager.getLoginSessionForKey("IS_AUTO_LOGIN");
        String userId = LoginManager.getLoginSessionForKey("USER_ID");
        final String userPwd = LoginManager.getLoginSessionForKey("USER_PWD");
        final String ticket = LoginManager.getLoginSessionForKey("auth_ticket");

        // Nothing is sent unless IS_AUTO_LOGIN is exactly "T". sendThirdPartyLogin stores F, so a
        // third-party login is not restored by this method.
        if (!"T".equals(isAutoLogin)) {

            resultModel.setCanSender(false);
        } else {

            final BusinessRequestEntity loginRE = BusinessRequestEntity.getInstance();

            // A saved user ID and password take priority over the ticket. USER_PWD is already
            // encrypted and goes out as is, while USER_ID is encrypted here.
            if (!StringUtil.emptyOrNull(userId) && !StringUtil.emptyOrNull(userPwd)) {

                // 使用缓存的账号和密码登录
                final OtherUserLoginRequest loginRequest = new OtherUserLoginRequest();
                loginRE.setRequestBean(loginRequest);
                loginRequest.password = userPwd;

                try {
                    loginRequest.userId = EncryptUtil.encrypt(userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loginRequest.uUID = BusinessStringUtil.getRequestUUID();
            } else {
                // With neither saved credentials nor a ticket, the method returns early, before
                // any callback is built.
                if (StringUtil.emptyOrNull(ticket)) { // 没有可用的ticket，不发送
                    resultModel.setCanSender(false);
                    return resultModel;
                }

                // Otherwise the saved ticket is used to fetch the user summary.
                final UserSummaryInfoRequest userRequest = new UserSummaryInfoRequest();
                userRequest.authToken = ticket;
                loginRE.setRequestBean(userRequest);
            }

            SenderCallBack callBack = new SenderCallBack() {

                @Override
                public boolean senderSuccess(SenderTask task, int index) {
                    long et = System.currentTimeMillis();
                    HashMap<String, Object> tags = new HashMap<String, Object>();
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    BusinessRequestEntity requestEntity = task.getRequestEntityArr()[index];

                    // Only one entity is sent, so index is always 0 and this branch always runs.
                    // It handles whichever request type was chosen above.
                    if (index == 0) {
                        if (responseEntity.getResponseBean() instanceof OtherUserLoginResponse) {
                            OtherUserLoginResponse response =
                                    (OtherUserLoginResponse) responseEntity.getResponseBean();
                            LoginCacheBean loginCacheBean = LoginCacheBean.getInstance();

                            OtherUserInformationModel otherUserInformationModel = response.userModel;
                            // For a password login, the model, ids, resSourceID, auth_ticket and
                            // encoded OPTION_USERMODEL_CACHE are refreshed and status 1 is set.
                            if (otherUserInformationModel != null) {

                                UserInfoViewModel userModel =
                                        transUserInfoModelToViewModel(otherUserInformationModel);
                                CtripLoginManager.updateUserModel(userModel);
                                BusinessController.setAttribute(CacheKeyEnum.user_id,
                                    otherUserInformationModel.userID);
                                BusinessController.setAttribute(CacheKeyEnum.user_name,
                                    otherUserInformationModel.userName);
                                BusinessController.setAttribute(CacheKeyEnum.resSourceID,
                                    otherUserInformationModel.resSourceID);

                                String encUserInfo = LoginUtil.getInstance().EncodeUserModel(userModel);
                                // The ticket is refreshed from the new user model, so a later run
                                // can fall back to it when the saved password is gone.
                                LoginManager.updateLoginSession("auth_ticket", response.userModel.authentication);
                                LoginManager.updateLoginSession("OPTION_USERMODEL_CACHE", encUserInfo);
                                CtripLoginManager.updateLoginStatus(1);
                            }
                            // The password policy is kept even without a user model.
                            loginCacheBean.passwordPolicyModel = response.passwordPolicyModel;
                        }

                        // 通过ticket获取用户信息
                        if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                            UserSummaryInfoResponse response =
                                    (UserSummaryInfoResponse) responseEntity.getResponseBean();
                            LoginCacheBean.getInstance();

                            UserSummaryInfoModel userSummaryInfoModel = response.userModel;
                            // For a ticket refresh, the same stores are updated from the summary
                            // model, apart from resSourceID.
                            if (userSummaryInfoModel != null) {

                                UserInfoViewModel userModel =
                                        transUserInfoModelToViewModel(userSummaryInfoModel);
                                // 更新内存UserInfoViewModel
                                String encUserInfo = LoginUtil.getInstance().EncodeUserModel(userModel);
                                LoginManager.updateLoginSession("OPTION_USERMODEL_CACHE", encUserInfo);
                                CtripLoginManager.updateUserModel(userModel);
                                BusinessController.setAttribute(CacheKeyEnum.user_id,
                                    response.userModel.userID);
                                BusinessController.setAttribute(CacheKeyEnum.user_name,
                                    response.userModel.userName);
                                LoginManager.updateLoginSession("auth_ticket", response.userModel.authentication);
                                CtripLoginManager.updateLoginStatus(1);

                            }
                        }

                        // 更新消息信息
                        CtripMessageCenterManager.getInstance().foreceUpdateMsgCenter();
                        tags.put("token", resultModel.getToken());
                        tags.put("result", "SuccessCallBack");
                        tags.put("resultMsg", "");
                        tags.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                        tags.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                        tags.put("elapsedTime", (et - st) / 1000.0f);
                        tags.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                        tags.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                        LogUtil.logTrace("o_sender_autologin_success", tags);

                        // The notification, messages 4 and 256 and the downloads all follow even
                        // when the response held no user model.
                        LoginUtil.postNotification("GLOABLE_LOGIN_SUCCESS_NOTIFICATION");

                        // 登录返回成功，关闭提示框
                        if (mainHandler != null) {
                            mainHandler.sendEmptyMessage(4); // 发消息关闭进度框
                            mainHandler.sendEmptyMessage(256);
                        }

                        Bus.callData(null, "personinfo/person_download", false);
                        // Here the passenger download runs only in the test environment, whereas
                        // handleLoginSuccessResponse always requests it.
                        if (CtripConfig.isTestEnv()) {
                            Bus.callData(null, "personinfo/download_passenger", false);
                        }
                        Bus.callData(null, "personinfo/address_download", false);
                    }

                    long et1 = System.currentTimeMillis();
                    HashMap<String, Object> tags1 = new HashMap<String, Object>();
                    tags1.put("token", resultModel.getToken());
                    tags1.put("result", "dataOperEnd");
                    tags1.put("resultMsg", "");
                    // This second trace measures data handling in milliseconds, not seconds: a gap
                    // of 35 ms between et and et1 logs 35.
                    tags1.put("elapsedTime", et1 - et);
                    tags1.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                    tags1.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                    LogUtil.logTrace("o_sender_autologin_data", tags1);
                    return true;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {

                    long et = System.currentTimeMillis();
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    BusinessRequestEntity requestEntity = task.getRequestEntityArr()[index];
                    String resultMsg = "";
                    int errCode = 0;

                    // The server's result and message are taken from whichever bean type came
                    // back, with fallback to the entity's error code and info.
                    if (responseEntity.getResponseBean() instanceof OtherUserLoginResponse) {
                        OtherUserLoginResponse response =
                                (OtherUserLoginResponse) responseEntity.getResponseBean();
                        resultMsg = response.resultMessage;
                        errCode = response.result;
                    } else if (responseEntity.getResponseBean() instanceof UserSummaryInfoResponse) {
                        UserSummaryInfoResponse response =
                                (UserSummaryInfoResponse) responseEntity.getResponseBean();
                        resultMsg = response.resultMessage;
                        errCode = response.result;
                    }

                    if (errCode == 0) {
                        errCode = responseEntity.getErrorCode();
                    }
                    if (StringUtil.emptyOrNull(resultMsg)) {
                        resultMsg = responseEntity.getErrorInfo();
                    }

                    HashMap<String, Object> tags = new HashMap<String, Object>();
                    tags.put("token", resultModel.getToken());
                    tags.put("serviceCode", requestEntity.getRequestBean().getRealServiceCode());
                    tags.put("isShortConn", requestEntity.isShortConn() ? 1 : 0);
                    tags.put("result", "FailedCallback:errCode=" + errCode);
                    tags.put("resultMsg", resultMsg);
                    tags.put("elapsedTime", (et - st) / 1000.0f);
                    tags.put("hasNetwork", NetworkStateUtil.checkNetworkState() ? 1 : 0);
                    tags.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
                    LogUtil.logTrace("o_sender_autologin_failed", tags);

                    // Message 4100 is sent for the single request. Unlike the ticket check, no
                    // logout happens here.
                    if (index == 0) {
                        if (mainHandler != null) {
                            mainHandler.sendEmptyMessage(4100);
                        }
                    }
                    return false;
                }
            };

            // The single entity always uses a short connection.
            loginRE.setShortConn(true);
            if ("T".equals(isAutoLogin)) {
                if (!StringUtil.emptyOrNull(userId) && !StringUtil.emptyOrNull(userPwd)) {
                    senderService(resultModel, callBack, loginRE);
                } else
                    senderService(resultModel, callBack, loginRE);
            }
        }

        return resultModel;
    }

}
