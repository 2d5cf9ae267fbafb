/*
 * The process-wide instance is filled by the third-party account requests and read afterwards.
 * ThirdLoginUtil.onCode calls clean() before sendCheckThirdAccountStatusV2 and shows resultMessage
 * from here when that request fails.
 */
package ctrip.android.login.businessBean.cachebean;

import ctrip.business.cache.CacheBean;

/**
 * The third-party account being logged in with: the member it is bound to (uid, empty when none),
 * its access token and openID, the bound mail and phone, and the phone the third party reports.
 */
public class OtherThirdAccountCacheBean extends CacheBean {

    /** 绑定的用户ID */
    public String uid = "";

    /** 服务调用结果 */
    public int result = 0;

    /** 访问令牌 */
    public String accessToken = "";

    /** 第三方openID */
    public String openID = "";

    /** 绑定邮箱 */
    public String bindMail = "";

    /** 绑定手机 */
    public String bindMobileNum = "";

    /** 服务调用结果消息 */
    public String resultMessage = "";

    /** 第三方提供的手机号 */
    public String trdPartyMobileNum = "";

    private static OtherThirdAccountCacheBean instance;

    private OtherThirdAccountCacheBean() {
    }

    /**
     * Created on first use under the class lock, and every caller shares it, so values written by
     * one request stay until clean() or the next write.
     */
    public static synchronized OtherThirdAccountCacheBean getInstance() {
        if (instance == null) {
            instance = new OtherThirdAccountCacheBean();
        }
        return instance;
    }

    @Override
    public void clean() {
        // Empty strings and result 0 again, the same as a new object.
        uid = "";
        result = 0;
        accessToken = "";
        openID = "";
        bindMail = "";
        bindMobileNum = "";
        resultMessage = "";
        trdPartyMobileNum = "";
    }
}
