/*
 * Serves phone-number registration and login for the login SDK as a lazily created singleton built
 * on Sender. Sending and checking codes are handed straight to LoginSender, whose
 * VerifyCodeCacheBean then holds the phone token that the two token methods take. Each token
 * method checks its arguments, builds a short-connection BusinessRequestEntity and passes it with
 * a SenderCallBack to senderService. The callbacks write their outcome into the shared
 * LoginCacheBean singleton, which callers read after the result model returns. Login chains two
 * requests, copies the ticket from the first into the second, and finishes through LoginSender's
 * common login handling.
 */
package ctrip.business.login.sender;

import ctrip.android.login.businessBean.LoginByMobileAuthTokenRequest;
import ctrip.android.login.businessBean.LoginByMobileAuthTokenResponse;
import ctrip.android.login.businessBean.RegisterByMobileAuthTokenRequest;
import ctrip.android.login.businessBean.RegisterByMobileAuthTokenResponse;
import ctrip.android.login.businessBean.UserSummaryInfoRequest;
import ctrip.android.login.businessBean.UserSummaryInfoResponse;
import ctrip.android.login.businessBean.cachebean.LoginCacheBean;
import ctrip.android.login.businessBean.cachebean.VerifyCodeCacheBean;
import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.manager.LoginSender;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.base.enumclass.LoginEntranceEnum;
import ctrip.business.base.enumclass.LoginTypeEnum;
import ctrip.business.base.enumclass.LoginWayEnum;
import ctrip.business.cache.SessionCache;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.util.SenderCallBack;
import ctrip.business.util.SenderTask;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.Sender;
import ctrip.sender.SenderResultModel;

/**
 * Requests of the login SDK (phone registration). Sending a code and checking it are the app's
 * own requests (LoginSender); registering and logging in with the phone token are here. A login
 * made here is the app's login: the member is saved as LoginSender saves any login.
 */
public class LoginService extends Sender {

    /**
     * Created on the first getInstance call and then kept for the rest of the process.
     */
    private static LoginService instance;

    private LoginService() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each build an instance; every later
     * call returns the same object.
     */
    public static synchronized LoginService getInstance() {
        if (instance == null) {
            instance = new LoginService();
        }
        return instance;
    }

    /** Texts a verification code; appID 102 for registration, 200 for quick login. */
    public SenderResultModel sendGetVerifyCode(String mobileNum, int appID, VerifyCodeCacheBean cacheBean) {
        // Pure delegation: the result model and cacheBean are filled by LoginSender, so this class
        // keeps no state of its own for codes.
        return LoginSender.getInstance().sendGetVerifyCode(mobileNum, appID, cacheBean);
    }

    /** Checks a texted code; on success cacheBean holds the phone token and the owner's uID. */
    public SenderResultModel sendCheckVerifyCode(String mobileNum, String verifyCode, int appID,
        VerifyCodeCacheBean cacheBean) {
        return LoginSender.getInstance().sendCheckVerifyCode(mobileNum, verifyCode, appID, cacheBean);
    }

    /**
     * Registers a member for the verified phone with a password. LoginCacheBean gets the new uID
     * (userRegisterUserID) or the server's message (regMsgString).
     */
    public SenderResultModel sendRegisterByMobileAuthToken(final String mobileToken, final String password) {
        // Both arguments must be non-empty. The first check that fails writes its message into
        // errorInfo and stops, so a call with neither token nor password reports only the missing
        // token.
        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String token, StringBuilder errorInfo) {
                if (StringUtil.emptyOrNull(mobileToken)) {
                    errorInfo.append("mobile token is empty");
                    return false;
                }
                if (StringUtil.emptyOrNull(password)) {
                    errorInfo.append("password is empty");
                    return false;
                }
                return true;
            }
        }, "sendRegisterByMobileAuthToken");

        // The request is built and sent only when the check allowed it; otherwise resultModel is
        // returned as the check left it and LoginCacheBean is not touched.
        if (resultModel.isCanSender()) {
            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            RegisterByMobileAuthTokenRequest request = new RegisterByMobileAuthTokenRequest();
            request.token = mobileToken;
            request.password = password;
            request.sourceID = BusinessCommonParameter.SOURCEID;
            requestEntity.setShortConn(true);
            requestEntity.setRequestBean(request);

            SenderCallBack callBack = new SenderCallBack() {
                @Override
                public boolean senderSuccess(SenderTask task, int index) {
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    RegisterByMobileAuthTokenResponse response =
                            (RegisterByMobileAuthTokenResponse) responseEntity.getResponseBean();
                    // clean() runs before any field is set, so values from an earlier login or
                    // registration never mix with this answer.
                    LoginCacheBean cacheBean = LoginCacheBean.getInstance();
                    cacheBean.clean();
                    cacheBean.result = response.returnCode;
                    cacheBean.regMsgString = response.returnMessage;
                    cacheBean.userRegisterUserID = response.uID;
                    // A delivered answer still counts as failure unless returnCode is 0.
                    // LoginCacheBean keeps the code and message either way, and userRegisterUserID
                    // holds the new uID.
                    return response.returnCode == 0;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    LoginCacheBean cacheBean = LoginCacheBean.getInstance();
                    cacheBean.clean();
                    // The bean is read only when it is a registration answer; a transport failure
                    // may leave another bean or none, and instanceof is false for null.
                    if (responseEntity.getResponseBean() instanceof RegisterByMobileAuthTokenResponse) {
                        RegisterByMobileAuthTokenResponse response =
                                (RegisterByMobileAuthTokenResponse) responseEntity.getResponseBean();
                        cacheBean.result = response.returnCode;
                        cacheBean.errorCode = response.returnCode;
                        cacheBean.regMsgString = response.returnMessage;
                    }
                    // When the server gave no message, the transport's error code and text take
                    // its place. In that case result stays as clean() left it.
                    if (StringUtil.emptyOrNull(cacheBean.regMsgString)) {
                        cacheBean.errorCode = responseEntity.getErrorCode();
                        cacheBean.regMsgString = responseEntity.getErrorInfo();
                    }
                    return false;
                }
            };
            senderService(resultModel, callBack, requestEntity);
        }
        return resultModel;
    }

    /**
     * Logs in the member that owns the verified phone: the token gives a ticket, the ticket the
     * member's profile, and the login is then saved as every login is.
     */
    public SenderResultModel sendLoginByMobileAuthToken(final String mobileToken, final LoginTypeEnum loginType,
        final LoginEntranceEnum loginEntrance, final LoginWayEnum loginWay) {
        SenderResultModel resultModel = checkValueAndGetSenderResul(new CheckValueInterface() {
            @Override
            public boolean checkValue(String token, StringBuilder errorInfo) {
                if (StringUtil.emptyOrNull(mobileToken)) {
                    errorInfo.append("mobile token is empty");
                    return false;
                }
                return true;
            }
        }, "sendLoginByMobileAuthToken");

        if (resultModel.isCanSender()) {
            BusinessRequestEntity requestEntity = BusinessRequestEntity.getInstance();
            LoginByMobileAuthTokenRequest request = new LoginByMobileAuthTokenRequest();
            request.token = mobileToken;
            request.loginType = loginType;
            request.loginEntrance = loginEntrance;
            request.loginWay = loginWay;
            request.autoLogin = true;
            requestEntity.setShortConn(true);
            requestEntity.setRequestBean(request);

            // Second request of the same send. It starts without authToken, which the callback
            // fills in once the login answer arrives.
            BusinessRequestEntity userRequestEntity = BusinessRequestEntity.getInstance();
            final UserSummaryInfoRequest userRequest = new UserSummaryInfoRequest();
            userRequestEntity.setShortConn(true);
            userRequestEntity.setRequestBean(userRequest);

            // One callback serves both requests and tells them apart by the type of the response
            // bean at index.
            SenderCallBack callBack = new SenderCallBack() {
                @Override
                public boolean senderSuccess(SenderTask task, int index) {
                    Object bean = task.getResponseEntityArr()[index].getResponseBean();
                    if (bean instanceof LoginByMobileAuthTokenResponse) {
                        LoginByMobileAuthTokenResponse response = (LoginByMobileAuthTokenResponse) bean;
                        LoginCacheBean.getInstance().result = response.result;
                        LoginCacheBean.getInstance().regMsgString = response.resultMessage;
                        // Without a ticket the login step reports failure and no session is saved;
                        // result and regMsgString still carry the server's answer.
                        if (StringUtil.emptyOrNull(response.ticket)) {
                            return false;
                        }
                        // The ticket is stored in the login session and copied into userRequest.
                        // This relies on the login answer being handled before the profile request
                        // is sent.
                        LoginManager.updateLoginSession("auth_ticket", response.ticket);
                        userRequest.authToken = response.ticket;
                    } else if (bean instanceof UserSummaryInfoResponse) {
                        UserSummaryInfoResponse response = (UserSummaryInfoResponse) bean;
                        UserInfoViewModel userModel = LoginSender.transUserInfoModelToViewModel(response.userModel);
                        // If the profile carries no authentication, the ticket from the first step
                        // is used in its place.
                        if (StringUtil.emptyOrNull(userModel.authentication)) {
                            userModel.authentication = userRequest.authToken;
                        }
                        // The member is saved through the same path as LoginSender's own logins.
                        LoginSender.getInstance().handleLoginSuccessResponse(userModel, true,
                                SessionCache.LoginWidgetTypeEnum.NormalType, false);
                    }
                    // A bean of any other type is accepted without change.
                    return true;
                }

                @Override
                public boolean senderFail(SenderTask task, int index) {
                    BusinessResponseEntity responseEntity = task.getResponseEntityArr()[index];
                    LoginCacheBean cacheBean = LoginCacheBean.getInstance();
                    // Cleared first so codes from an earlier call don't survive. errorCode then
                    // comes from whichever step failed, and result is not set on this path.
                    cacheBean.clean();
                    Object bean = responseEntity.getResponseBean();
                    if (bean instanceof LoginByMobileAuthTokenResponse) {
                        cacheBean.errorCode = ((LoginByMobileAuthTokenResponse) bean).result;
                        cacheBean.regMsgString = ((LoginByMobileAuthTokenResponse) bean).resultMessage;
                    } else if (bean instanceof UserSummaryInfoResponse) {
                        cacheBean.errorCode = ((UserSummaryInfoResponse) bean).result;
                        cacheBean.regMsgString = ((UserSummaryInfoResponse) bean).resultMessage;
                    }
                    // As in registration, the transport's code and text stand in when neither
                    // answer carried a message.
                    if (StringUtil.emptyOrNull(cacheBean.regMsgString)) {
                        cacheBean.errorCode = responseEntity.getErrorCode();
                        cacheBean.regMsgString = responseEntity.getErrorInfo();
                    }
                    return false;
                }
            };
            // The order of the entities matters: the login entity comes first so its ticket can be
            // placed in the profile request.
            senderService(resultModel, callBack, requestEntity, userRequestEntity);
        }
        return resultModel;
    }

    /** Restores the saved login of an earlier run; true when there was one. */
    public boolean restoreLoginStatus() {
        // null is passed as LoginSender's argument; the restore itself is done by LoginSender.
        return LoginSender.restoreLoginStatus(null);
    }
}
