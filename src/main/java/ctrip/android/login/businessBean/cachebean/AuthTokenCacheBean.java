/*
 * Keeps the last phone-token request's result and message in one shared instance, which
 * getInstance() creates lazily and clean() resets.
 */
package ctrip.android.login.businessBean.cachebean;

import ctrip.business.cache.CacheBean;

/**
 * Outcome of the last request made with a phone token (password reset).
 */
public class AuthTokenCacheBean extends CacheBean {

    /** 服务调用结果 */
    public int result = 0;

    /** 服务调用结果消息 */
    public String resultMessage = "";

    private static AuthTokenCacheBean instance;

    private AuthTokenCacheBean() {
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized AuthTokenCacheBean getInstance() {
        if (instance == null) {
            instance = new AuthTokenCacheBean();
        }
        return instance;
    }

    @Override
    public void clean() {
        result = 0;
        resultMessage = "";
    }
}
