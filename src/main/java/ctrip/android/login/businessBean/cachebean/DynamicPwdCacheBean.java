/*
 * Keeps the last dynamic password result, its message and the send quota in one shared instance.
 * getInstance() creates it on the first call, and clean() puts every field back to its initial
 * value.
 */
package ctrip.android.login.businessBean.cachebean;

import ctrip.business.cache.CacheBean;

/**
 * Outcome of the last dynamic password request: result 0 sent, 301 count used up, 302 number not
 * bound, 303 wait 60 s; how many sends are allowed and left.
 */
public class DynamicPwdCacheBean extends CacheBean {

    /** 最大发送次数 */
    public int iMaxSendTimes = 0;

    /** 剩余发送次数 */
    public int iLeftSendTimes = 0;

    /** 服务调用结果 */
    public int result = 0;

    /** 服务调用结果消息 */
    public String resultMessage = "";

    private static DynamicPwdCacheBean instance;

    private DynamicPwdCacheBean() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized DynamicPwdCacheBean getInstance() {
        if (instance == null) {
            instance = new DynamicPwdCacheBean();
        }
        return instance;
    }

    @Override
    public void clean() {
        iMaxSendTimes = 0;
        iLeftSendTimes = 0;
        result = 0;
        resultMessage = "";
    }
}
