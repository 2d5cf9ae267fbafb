/*
 * Helpers for the login module: converting the user model to and from an encoded string, a
 * process-wide ticket-validity flag, broadcasting intents and two logout sequences. Both logout
 * paths clear the sauth preference, marketing and message-center data, the shared session cache,
 * the login status, the user id and name, and the persisted ticket and user model. They then
 * notify other modules over the Bus and end by broadcasting the logout notification. logOut also
 * resets the saved-credential flags, while logOutByLoginCheck also calls myctrip/logout_action.
 * convertInstanceOfObject is the null-tolerant cast used by LoginManager.
 */
package ctrip.android.login.manager;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import ctrip.android.login.businessBean.cachebean.LoginCacheBean;
import ctrip.base.core.util.BadgeUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.bus.Bus;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.cache.SessionCache;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.commonality.httpsender.system.CtripCustomerServiceManager;
import ctrip.sender.commonality.httpsender.system.CtripMarketActivityManager;
import ctrip.sender.commonality.httpsender.system.CtripMessageCenterManager;
import ctrip.sender.system.LoadSender;
import ctrip.sender.system.help.json.JsonUtil;

import java.io.UnsupportedEncodingException;

public class LoginUtil
{
    private static LoginUtil __loginUtil = null;
    /**
     * Static, so every caller shares one flag; creating the instance resets it to true.
     */
    private static boolean isLoginTicketValid = true;

    public static LoginUtil getInstance()
    {
        if (__loginUtil == null)
        {
            synchronized (LoginUtil.class)
            {
                if (__loginUtil == null)
                {
                    __loginUtil = new LoginUtil();
                    isLoginTicketValid = true;
                }
            }
        }
        return __loginUtil;
    }

    /*
     * 用户view model 与字符串的互相转换
     */
    public static String EncodeUserModel(UserInfoViewModel userModel)
    {
        if (userModel == null)
        {
            return null;
        }

        String userViewModel = JsonUtil.toJsonString(userModel);
        // The model is turned into JSON, its bytes are encoded by EncodeUtil, and the result is
        // Base64 without line breaks; DecodeUserModel reverses these steps in the opposite order.
        return Base64.encodeToString(EncodeUtil.Encode(userViewModel.getBytes()), Base64.NO_WRAP);
    }

    public static UserInfoViewModel DecodeUserModel(String userModelStr)
    {
        // Null or empty input gives null; malformed Base64 makes Base64.decode throw
        // IllegalArgumentException, which is not caught here.
        if (StringUtil.emptyOrNull(userModelStr)) {return null;}

        byte[] unBase64Byte = Base64.decode(userModelStr, Base64.NO_WRAP);
        byte[] decodeBytes = EncodeUtil.Decode(unBase64Byte);

        try
        {
            String decStr = new String(decodeBytes, "utf-8");
            return JsonUtil.toObject(decStr, UserInfoViewModel.class);
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is always available, so this branch is not expected to run; if it does, the
            // method returns null.
            e.printStackTrace();
        }

        return null;
    }

    public void setLoginTicketStatus(boolean valid) {
        isLoginTicketValid = valid;
    }

    public boolean isLoginTicketValid() {
        return isLoginTicketValid;
    }

    /**
     * 发送一个广播
     *
     * @param strAction
     *            String
     */
    public static void postNotification(String strAction)
    {
        Intent intent = new Intent(strAction);
        // The broadcast is implicit: any receiver registered for this action string gets it.
        CtripBaseApplication.getInstance().getApplicationContext().sendBroadcast(intent);
    }

    public static void logOut()
    {
        // clearSauth writes an empty sauth value to the default shared preferences, which is a
        // different file from the one LoginSharePrefs uses.
        clearSauth();

        CtripMarketActivityManager.getInstance().cleanCache(); // 清空营销活动数据

        CtripMessageCenterManager.getInstance().setLastUpdateTime("");
        CtripMessageCenterManager.getInstance().setLatestBadgeNum(0L);
        BadgeUtil.clearAppBadge(BusinessController.getApplication());

        // 清空cache
        SessionCache.getInstance().clear();

        // Code 0 sets the status to LogOUT.
        LoginManager.updateLoginStatus(0);
        ApplicationCache.getInstance().put(
                ApplicationCache.ApplicationCacheEnum.sourceType, 0);
        ApplicationCache.getInstance().put(
                ApplicationCache.ApplicationCacheEnum.openId, "");

        SessionCache.getInstance().clear();

        // 通知个人中心回到初始状态 退出登录
        try
        {
            // A failure in any of these Bus calls skips the rest of this block, including the
            // per-business record cleanup, but the steps after the block still run.
            Bus.callData(null, "home/CLEAN_HOME_CACHE");
            Bus.callData(null, "personinfo/logout_action");
            Bus.callData(null, "schedule/db/cleanCache");
            Bus.callData(null, "myctrip/cleanPrestrainOrderStatus");
            // Example: the list holds flight, hotel and train, giving the routes
            // flight/logout_handle_records, hotel/logout_handle_records and
            // train/logout_handle_records.
            for(String BusName : RecordDataBusNameList){
                Bus.callData(null, BusName + "/logout_handle_records");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // With the user id removed, LoginSessionCache.getLoginStatus reports LogOUT from here on,
        // whatever status is stored.
        BusinessController.removeAttribute(CacheKeyEnum.user_id);
        BusinessController.removeAttribute(CacheKeyEnum.user_name);
        // Each of these writes goes to both the session cache and prefs, except the user-model
        // key, which is cleared only in prefs.
        LoginManager.updateLoginSession("IS_AUTO_LOGIN", "T");
        LoginManager.updateLoginSession("IS_SAVE_USER_PWD", "F");
        LoginManager.updateLoginSession("IS_SAVE_USER_ID", "T");
        LoginManager.updateLoginSession("auth_ticket", "");
        LoginManager.updateLoginSession("OPTION_USERMODEL_CACHE", "");
        LoginManager.updateLoginSession("USER_PWD", "");

        LoadSender.setLocalTicketTime(null);

        LoginCacheBean.getInstance().clean();

        CtripActionLogUtil.setUBTInitEnv(BusinessController.getApplication());

        CtripCustomerServiceManager.getInstance().setLoginFlag(true);

        postNotification("GLOABLE_LOGOUT_SUCCESS_NOTIFICATION");
    }

    public static void logOutByLoginCheck()
    {
        clearSauth();

        CtripMarketActivityManager.getInstance().cleanCache(); // 清空营销活动数据

        CtripMessageCenterManager.getInstance().setLastUpdateTime("");
        CtripMessageCenterManager.getInstance().setLatestBadgeNum(0L);
        BadgeUtil.clearAppBadge(BusinessController.getApplication());

        // 清空cache
        SessionCache.getInstance().clear();

        LoginManager.updateLoginStatus(0);

        ApplicationCache.getInstance().put(
                ApplicationCache.ApplicationCacheEnum.sourceType, 0);
        ApplicationCache.getInstance().put(
                ApplicationCache.ApplicationCacheEnum.openId, "");

        SessionCache.getInstance().clear();

        BusinessController.removeAttribute(CacheKeyEnum.user_id);
        BusinessController.removeAttribute(CacheKeyEnum.user_name);

        LoginManager.updateLoginSession("IS_AUTO_LOGIN", "T");
        LoginManager.updateLoginSession("auth_ticket", "");
        LoginManager.updateLoginSession("OPTION_USERMODEL_CACHE", "");

        LoadSender.setLocalTicketTime(null);

        // 通知个人中心回到初始状态 退出登录
        Bus.callData(null, "personinfo/logout_action");
        // This call and the one before it are outside any try block, so an exception from either
        // stops every remaining logout step, including the final broadcast.
        Bus.callData(null, "myctrip/logout_action");

        LoginCacheBean.getInstance().clean();

        CtripActionLogUtil.setUBTInitEnv(BusinessController.getApplication());

        CtripCustomerServiceManager.getInstance().setLoginFlag(true);

        try
        {
            Bus.callData(null, "home/CLEAN_HOME_CACHE");
            Bus.callData(null, "personinfo/logout_action");
            Bus.callData(null, "schedule/db/cleanCache");
            Bus.callData(null, "myctrip/cleanPrestrainOrderStatus");
            for (String BusName : RecordDataBusNameList)
            {
                Bus.callData(null, BusName + "/logout_handle_records");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        postNotification("GLOABLE_LOGOUT_SUCCESS_NOTIFICATION");
    }

    //////////////////////////////////////////////////////////////////////////////////

    private static void clearSauth()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BusinessController.getApplication());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("sauth", "");
        editor.commit();
    }

    //////////////////////////////////////////////////////////////////////////////////

    // 退出登录时需要清理记录的业务: 机票,酒店,火车票
    private static final String[] RecordDataBusNameList = {"flight", "hotel", "train"};

    /**
     * Returns the object cast to clazz, or null when it is null or of another type; the isInstance
     * check comes first, so the catch is not expected to run.
     */
    public static <T> T convertInstanceOfObject(Object o, Class<T> clazz) {
        T tTemp = null;
        try {
            if (o != null && clazz.isInstance(o)) {
                tTemp = clazz.cast(o);
            }

            return tTemp;
        } catch(ClassCastException e) {
            return tTemp;
        }
    }
}
