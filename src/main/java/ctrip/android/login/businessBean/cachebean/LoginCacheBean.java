/*
 * One LoginCacheBean is shared by the whole process through getInstance, so a caller clears it
 * with clean() before the request that fills it, as ThirdLoginUtil does before
 * sendAutoBindThirdPartyLogin; otherwise a previous request's message could be read.
 */
package ctrip.android.login.businessBean.cachebean;

import ctrip.android.login.businessBean.PasswordPolicyModel;
import ctrip.business.cache.CacheBean;

/**
 * Outcome of the last login or registration request, kept for the screen that started it: the
 * server's result code and message (errorCode is the code of a failed login), the id of a newly
 * registered user and the password policy sent with a password login.
 */
public class LoginCacheBean extends CacheBean {

    /** 注册成功的用户ID */
    public String userRegisterUserID = "";

    /** 服务调用结果 */
    public int result = 0;

    /** 服务调用结果消息 */
    public String regMsgString = "";

    /** 登录失败的错误码 */
    public int errorCode = 0;

    /** 密码策略 */
    public PasswordPolicyModel passwordPolicyModel = null;

    private static LoginCacheBean instance;

    private LoginCacheBean() {
    }

    /**
     * Created on the first call; synchronized, so two threads asking at once still get the same
     * object.
     */
    public static synchronized LoginCacheBean getInstance() {
        if (instance == null) {
            instance = new LoginCacheBean();
        }
        return instance;
    }

    @Override
    public void clean() {
        // Every field goes back to its declared initial value: empty strings, zeros and no
        // password policy.
        userRegisterUserID = "";
        result = 0;
        regMsgString = "";
        errorCode = 0;
        passwordPolicyModel = null;
    }
}
