/*
 * Keeps user options as strings in the "ctrip.business.usersettings" SharedPreferences, with
 * built-in defaults for some keys. Reads go through getUserSetting, which falls back to the
 * default table when nothing non-empty is stored, and writes go through setUserSetting.
 * restoreUserSettingsFromDB copies rows from the user_settings table of the user-info database
 * into those preferences, using the same write path, so restored values then take precedence over
 * defaults.
 */
package ctrip.business.database;

import android.content.SharedPreferences;

import ctrip.base.init.DatabaseHandler;
import ctrip.business.controller.BusinessController;
import ctrip.business.orm.DB;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class UserSettingUtil {
    public static final String USER_SETTING_MARKET_IS_OPEN = "USER_SETTING_MARKET_IS_OPEN";
    public static final String USER_SETTING_SAVE_FLOW_IS_OPEN = "USER_SETTING_SAVE_FLOW_IS_OPEN";
    public static final String USER_SETTING_ZERO_DELIVERY_IS_OPEN = "USER_SETTIN_ZERO_DELIVERY_IS_OPEN";
    /**
     * These keys are non-final, but the default table captures their values once at class
     * initialisation, so reassigning one later does not move its default.
     */
    public static String OPTION_IS_SHOW_FLIGHT_LIST_TIP = "IS_SHOW_FLIGHT_LIST_TIP";
    public static String OPTION_IS_FIRST_SHOWBOARD_ATTEND = "OPTION_IS_FIRST_SHOWBOARD_ATTEND";
    public static String OPTION_CTRIP_WIRELESS_VERSION = "CTRIP_WIRELESS_VERSION";
    public static String OPTION_IS_DISPLAY_HOTEL_PIC = "SETTING_IS_DISPLAY_HOTEL_PIC";
    public static String OPTION_ENABLE_HOTEL_SHAKE = "SETTING_ENABLE_HOTEL_SHAKE";
    public static String OPTION_BIND_TO_WEIBO = "SETTING_BIND_TO_WEIBO";
    public static String OPTION_WEIBO_USERNAME = "SETTING_WEIBO_USERNAME";
    public static String OPTION_WEIBO_ACCESSTOKEN = "SETTING_WEIBO_ACCESSTOKEN";
    public static String OPTION_MSG_ENABLE_SOUND_NOTIFY = "MSG_ENABLE_SOUND_NOTIFY";
    public static String OPTION_MSG_ENABLE_VIBRATE_NOTIFY = "MSG_ENABLE_VIBRATE_NOTIFY";
    public static String OPTION_MSG_CHANNEL = "OPTION_MSG_CHANNEL";
    public static String OPTION_MSG_CHANNEL_PHONE = "OPTION_MSG_CHANNEL_PHONE";
    public static String OPTION_USE_PUSH = "USE_PUSH";
    public static String OPTION_GET_PWD_COUNT = "get_pwd_count";
    public static String OPTION_ISLONGCONNECTFLAG = "isLongConnectFlag";
    public static String OPTION_PUSH_OPEN = "OPTION_PUSH_OPEN";
    /**
     * Declared after the option keys so that they are already set when this initializer runs; keys
     * absent here have no default and read back as "".
     */
    public static final HashMap<String, String> userSettingTable = new HashMap<String, String>() {
        {
            put(UserSettingUtil.OPTION_IS_DISPLAY_HOTEL_PIC, "T");
            put(UserSettingUtil.OPTION_IS_SHOW_FLIGHT_LIST_TIP, "T");
            put(UserSettingUtil.OPTION_ENABLE_HOTEL_SHAKE, "T");
            put(UserSettingUtil.OPTION_CTRIP_WIRELESS_VERSION, "615.000");
            put(UserSettingUtil.OPTION_BIND_TO_WEIBO, "F");
            put(UserSettingUtil.OPTION_MSG_ENABLE_SOUND_NOTIFY, "T");
            put(UserSettingUtil.OPTION_MSG_ENABLE_VIBRATE_NOTIFY, "T");
            put(UserSettingUtil.OPTION_ISLONGCONNECTFLAG, "1");
            put("IS_SHOW_SYSTEM_ALERT_TIP", "T");
            put(UserSettingUtil.OPTION_IS_FIRST_SHOWBOARD_ATTEND, "T");
            put(UserSettingUtil.OPTION_USE_PUSH, "1");
            put("OPTION_DEST_PUSH_OPEN", "1");
            put("ExtSourceDataModel", "{}");
            put(UserSettingUtil.OPTION_PUSH_OPEN, "T");
            put(UserSettingUtil.USER_SETTING_SAVE_FLOW_IS_OPEN, "F");
            put(UserSettingUtil.USER_SETTING_ZERO_DELIVERY_IS_OPEN, "T");
            put(UserSettingUtil.USER_SETTING_MARKET_IS_OPEN, "T");
        }
    };

    public static String getUserSetting(String option) {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        SharedPreferences sharedPref = BusinessController.getApplication().getSharedPreferences("ctrip.business.usersettings", 0);
        // The default wins only when the key has one and the stored value is empty or absent, e.g.
        // nothing stored for OPTION_BIND_TO_WEIBO returns "F", while a stored "T" returns "T".
        if (userSettingTable.containsKey(option) && StringUtil.isEmpty(sharedPref.getString(option, ""))) {
            return userSettingTable.get(option);
        }
        // For keys without a default, an unset option yields "" rather than null.
        return sharedPref.getString(option, "");
    }

    public static void setUserSetting(String option, String optionValue) {
        SharedPreferences sharedPref = BusinessController.getApplication().getSharedPreferences("ctrip.business.usersettings", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Storing "" for a key that has a default makes later reads return the default again.
        editor.putString(option, optionValue);
        // commit writes synchronously on the calling thread; its boolean result is ignored, so a
        // failed write goes unnoticed.
        editor.commit();
    }

    /**
     * Does nothing when the user-info database cannot be opened; a query failure is printed and
     * leaves the preferences unchanged.
     */
    public static void restoreUserSettingsFromDB() {
        DB db = DatabaseHandler.getUserInfoDB(BusinessController.getApplication());
        if (db == null) {
            return;
        }
        try {
            // Each row arrives as a map keyed by column name, which is why "option" and
            // "option_value" are read below.
            ArrayList<HashMap> mapItemList = db.queryBySql("select option,option_value from user_settings");
            if (mapItemList != null && mapItemList.size() > 0) {
                for (HashMap<String, String> mapItem : mapItemList) {
                    String optionKey = mapItem.get("option");
                    String optionValue = mapItem.get("option_value");
                    // Rows with an empty or null key are skipped; a null value is still passed on
                    // to setUserSetting.
                    if (!StringUtil.emptyOrNull(optionKey)) {
                        setUserSetting(optionKey, optionValue);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
