/*
 * In-memory key/value store for login session data, including the current login status kept under
 * LoginConfig.LOGIN_STATUS_FLAG. The single instance is created on first use from the application
 * context and starts in LogOUT. Each map operation locks the map itself, so threads see consistent
 * entries. getLoginStatus also checks the user id held by BusinessController and reports LogOUT
 * whenever that id is empty, whatever status is stored.
 */
package ctrip.android.login.manager;

import android.content.Context;

import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;

public class LoginSessionCache {
    private LoginSessionCache(Context context) {
        __prefContext = context.getApplicationContext();
        attributeMap = new HashMap<String, Object>();
    }

    private static LoginSessionCache instance = null;
    private Context __prefContext = null;
    private HashMap<String, Object> attributeMap = null;
    public  enum LoginStatusEnum {Logging, MemberLogin, NonMemberLogin, LogOUT}

    /**
     * The context argument matters only on the first call; later calls return the existing
     * instance.
     */
    public static LoginSessionCache getInstance(Context context) {
        if (instance == null) {
            instance = new LoginSessionCache(context);
            instance.put(LoginConfig.LOGIN_STATUS_FLAG, LoginStatusEnum.LogOUT);
        }

        return instance;
    }

    public void put(String key, Object value) {
        synchronized (attributeMap)
        {
            attributeMap.put(key, value);
        }
    }

    public Object get(String key) {
        synchronized (attributeMap) {
            // Returns null both for an absent key and for a key mapped to null.
            return attributeMap.containsKey(key) ? attributeMap.get(key) : null;
        }
    }

    public void clear() {
        synchronized (attributeMap)
        {
            attributeMap.clear();
        }
    }

    public boolean contains(String key) {
        synchronized (attributeMap) {
            return attributeMap.containsKey(key);
        }
    }

    public void remove(String key) {
        synchronized (attributeMap) {
            if (attributeMap.containsKey(key)) {attributeMap.remove(key);}
        }
    }

    public void setLoginStatus(LoginStatusEnum status) {
        if (instance != null) {instance.put(LoginConfig.LOGIN_STATUS_FLAG, status);}
    }

    public LoginStatusEnum getLoginStatus() {
        // Example: with MemberLogin stored but the user id removed, as logout does, this returns
        // LogOUT.
        String uid = BusinessController.getAttribute(CacheKeyEnum.user_id);
        if (StringUtil.emptyOrNull(uid)) {return LoginStatusEnum.LogOUT;}

        if (instance == null || !instance.contains(LoginConfig.LOGIN_STATUS_FLAG)) {
            return LoginStatusEnum.LogOUT;
        } else {
            return (LoginStatusEnum)instance.get(LoginConfig.LOGIN_STATUS_FLAG);
        }
    }
}
