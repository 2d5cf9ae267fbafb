/*
 * A single shared instance holds the answer of the latest send or check request, and
 * CopyOfGetPasswordBackFragment cleans it before each one; a clean between checking the code and
 * resetting the password would lose the token that the reset sends.
 */
package ctrip.android.login.businessBean.cachebean;

import ctrip.business.cache.CacheBean;

/**
 * Outcome of the verification code requests (send and check): the counts, the phone token with its
 * expiry and the uID of a member that already owns the phone.
 */
public class VerifyCodeCacheBean extends CacheBean {

    /** 最大发送次数 */
    public int iMaxSendTimes = 0;

    /** 剩余发送次数 */
    public int iLeftSendTimes = 0;

    /** 已注册用户ID */
    public String uID = "";

    /** 令牌过期时间 */
    public String expirationTime = "";

    /** 手机验证令牌 */
    public String token = "";

    /** 服务调用结果 */
    public int result = 0;

    /** 服务调用结果消息 */
    public String resultMessage = "";

    private static VerifyCodeCacheBean instance;

    private VerifyCodeCacheBean() {
    }

    /**
     * Created lazily under the class lock; all callers share it.
     */
    public static synchronized VerifyCodeCacheBean getInstance() {
        if (instance == null) {
            instance = new VerifyCodeCacheBean();
        }
        return instance;
    }

    @Override
    public void clean() {
        iMaxSendTimes = 0;
        iLeftSendTimes = 0;
        uID = "";
        expirationTime = "";
        token = "";
        result = 0;
        resultMessage = "";
    }
}
