/*
 * Gathers device, network, location and channel attributes into maps or a JSON string for
 * reporting. getAppStatusInfo starts from the map that getMarketingInfo returns and adds time,
 * channel, device, screen, location and push fields to it. The pre-installed source id lookup also
 * writes the static preFilePath as a side effect, so getPreHealthCheckMap runs that lookup before
 * it reads the field. getDeviceProfileInfo builds a nested JSON document that includes the
 * installed-app and nearby Wi-Fi arrays from the two helpers at the end, and it lets
 * package-lookup and JSON exceptions reach its caller. Most values come from static holders such
 * as FoundationContextHolder.context and BusinessController, which must already be set up.
 */
package ctrip.Runtime;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import ctrip.android.view.manager.CtripLoginManager;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCountryType;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTHMTType;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.view.h5.plugin.H5UtilPlugin;
import ctrip.business.controller.AppEnvTypeUtil;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.business.database.UserSettingUtil;
import ctrip.business.util.ChannelUtil;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CtripAppStatusManager {
    /**
     * Returns five keys: clientcode, idfa, mac, imei and isWechatWakeUp. idfa is always the empty
     * string. mac and imei fall back to the empty string when their lookups fail.
     */
    public static HashMap<String, Object> getMarketingInfo() {

        String clientCode = BusinessController
                .getAttribute(CacheKeyEnum.client_id);
        String macAddress = "";
        // A null WifiManager skips the MAC lookup. Any exception inside the lookup is swallowed,
        // so mac stays empty.
        WifiManager wm = (WifiManager) FoundationContextHolder.context.getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            try {
                WifiInfo wifiInfo = wm.getConnectionInfo();
                if (wifiInfo != null && wifiInfo.getMacAddress() != null) {
                    // Colons are stripped, so "aa:bb:cc:dd:ee:ff" is stored as "aabbccddeeff".
                    macAddress = wifiInfo.getMacAddress().replace(":", "");
                }
            } catch (Exception e) {
            }
        }
        String idfaString = "";
        String imeiString = "";
        // Only a SecurityException is caught here, for example when the phone-state permission is
        // missing. It is printed and imei stays empty. Any other exception propagates to the
        // caller.
        try {
            TelephonyManager tm = (TelephonyManager) FoundationContextHolder.context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
            imeiString = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("clientcode", clientCode);
        result.put("idfa", idfaString);
        result.put("mac", macAddress);
        result.put("imei", imeiString);
        result.put("isWechatWakeUp", CtripLoginManager.isWechatWakeUp());
        return result;
    }

    /**
     * Extends the marketing map in place and returns it, so every key from getMarketingInfo is
     * also in the result. Keys that depend on optional data (channel, emulator, screen,
     * coordinates) are added only when that data is present. city, countryName, countryType,
     * hmtType and PushSwitch are always added.
     */
    public static HashMap<String, Object> getAppStatusInfo(Context context) {
        HashMap<String, Object> marketingInfo = getMarketingInfo();
        if (marketingInfo == null) {
            marketingInfo = new HashMap<String, Object>();
        }
        // A new formatter is made on each call, so no non-thread-safe SimpleDateFormat is shared.
        // The pattern gives the date and a 24-hour time, both taken from DateUtil's calendar.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = DateUtil.getCurrentCalendar();
        Date date = new Date(calendar.getTimeInMillis());
        String logTime = sdf.format(date);
        marketingInfo.put("logtime", logTime);
        // With a null context all five channel keys are left out. extendsourceid is always the
        // empty string.
        if (context != null) {
            ChannelUtil.ChannelInfo channelInfo = ChannelUtil.getChannelInfo(context);
            marketingInfo.put("allianceid", channelInfo.alianceId);
            marketingInfo.put("ouid", channelInfo.ouId);
            marketingInfo.put("sid", channelInfo.sId);
            marketingInfo.put("sourceID", channelInfo.sourceId);
            marketingInfo.put("extendsourceid", "");
        }
        marketingInfo.put("systemCode", BusinessCommonParameter.SYSTEMCODE);
        marketingInfo.put("UID", BusinessController.getAttribute(CacheKeyEnum.user_id));
        marketingInfo.put("appVersion", BusinessCommonParameter.VERSION);
        marketingInfo.put("os", "Android");
        marketingInfo.put("osVersion", Build.VERSION.RELEASE);

        marketingInfo.put("deviceType", Build.MODEL);
        marketingInfo.put("deviceName", Build.USER);
        marketingInfo.put("imsi", DeviceInfoUtil.getTelePhoneIMSI());
        marketingInfo.put("androidID", DeviceInfoUtil.getAndroidID());
        marketingInfo.put("serialNum", DeviceInfoUtil.getSerialNum());
        // isEmulator and emulatorInfo are added only when an emulator is detected. Otherwise the
        // keys are absent rather than false.
        if(DeviceInfoUtil.isEmulator()){
            marketingInfo.put("isEmulator", true);
            marketingInfo.put("emulatorInfo", DeviceInfoUtil.getEmulatorInfo());
        }
        DisplayMetrics displayMetrics = BusinessController.getApplication().getResources().getDisplayMetrics();
        int[] array = DeviceInfoUtil.getScreenSize(displayMetrics);
        // The size is used only when it is a two-element array, with index 0 as width and index 1
        // as height. Any other result leaves both keys out.
        if (array != null && array.length == 2) {
            marketingInfo.put("screenWidth", array[0]);
            marketingInfo.put("screenHeight", array[1]);
        }
        marketingInfo.put("preSourceId", getPreInstalledSourceId());
        marketingInfo.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
        marketingInfo.put("carrier", NetworkStateUtil.getCarrierName());
        CTCoordinate2D coord2d = CTLocationUtil.getCachedCoordinate();
        // lat and long come only from the cached coordinate. A null cache leaves both keys absent.
        if(coord2d != null) {
            marketingInfo.put("lat", coord2d.latitude);
            marketingInfo.put("long", coord2d.longitude);

        }

        CTCtripCity ctCtripCity = CTLocationUtil.getCachedCtripCity();
        if(ctCtripCity != null) {
            List<CTCtripCity.CityEntity> cityEntityList = ctCtripCity.CityEntities;
            // Only the first city entity's name is used, and it is skipped when the list is empty.
            if(cityEntityList.size() > 0) {
                marketingInfo.put("city", cityEntityList.get(0).CityName);
            }
            if(ctCtripCity.CountryName!= null) {
                marketingInfo.put("countryName", ctCtripCity.CountryName);
            }
        }
        // Filling "Unknown" here makes city and countryName present in every result, whether or
        // not a cached city existed.
        if(!marketingInfo.containsKey("city")) {
            marketingInfo.put("city", "Unknown");
        }
        if(!marketingInfo.containsKey("countryName")) {
            marketingInfo.put("countryName", "Unknown");
        }

        CTCountryType ctCountryType = CTLocationUtil.getCachedCountryType();
        // Maps Domestic to 0, OVERSEA to 1 and every other value to 2.
        switch(ctCountryType) {
            case Domestic:
                marketingInfo.put("countryType", 0);
                break;
            case OVERSEA:
                marketingInfo.put("countryType", 1);
                break;
            default:
                marketingInfo.put("countryType", 2);
        }

        CTHMTType ctHMTType = CTLocationUtil.getCachedHMTType();
        // Maps HONGKONG to 1, MACAU to 2 and TAIWAN to 3. Every other value gets 0, which is a
        // different default from countryType.
        switch(ctHMTType) {
            case HONGKONG:
                marketingInfo.put("hmtType", 1);
                break;
            case MACAU:
                marketingInfo.put("hmtType", 2);
                break;
            case TAIWAN:
                marketingInfo.put("hmtType", 3);
                break;
            default:
                marketingInfo.put("hmtType", 0);
        }

        boolean pushSwitch = DeviceInfoUtil.isRemoteNotificationEnable();
        // The boolean is sent as an integer, 1 for enabled and 0 for disabled.
        marketingInfo.put("PushSwitch", pushSwitch ? 1 : 0);
        return marketingInfo;
    }

    /**
     * Reads a system property through reflection on the hidden
     * android.os.SystemProperties.get(String). It returns that path only when a file exists there.
     * An unset property yields an empty path, which does not exist, and any reflection failure is
     * swallowed; both give the empty string.
     */
    private static String tryGetPreSourceIdFromProp(){
        String ctrippath = "";
        try {

            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getDeclaredMethod("get", String.class);

            // the system property holds the path of the pre-installed channel file
            String spath = (String)get.invoke(c, "ro.channelId.com.ctrip.appmarket");
            File file =  new File(spath);
            if(file.exists()) {
                ctrippath = spath;
            }


        } catch (Exception ignored) {

        }

        return ctrippath;
    }

    /**
     * Holds the path of the last file that parsed as JSON in getPreInstalledSourceId. A later
     * lookup that finds no file does not reset it, so it can keep an earlier path.
     */
    private static String preFilePath = "";
    // preinstalled source id
    private static String getPreInstalledSourceId() {
        String preInstalledSourceId = "";
        if (!TextUtils.isEmpty(preInstalledSourceId)) {
            return preInstalledSourceId;
        }

        // use the file named by the property, otherwise try the known locations
        List<String> preSourceIdPath = new ArrayList<String>();
        // When the property names an existing file, only that file is tried. The fixed locations
        // below are used only when the property gives nothing.
        String sPath = tryGetPreSourceIdFromProp();
        if(!TextUtils.isEmpty(sPath)){
            preSourceIdPath.add(sPath);
        }else{
            // Candidates are tried in list order. A missing, empty or non-JSON file is skipped and
            // the next one is tried.
            preSourceIdPath.add("/System/delapp/ctripPreInstalledInfo.dat");
            preSourceIdPath.add("/system/etc/appchannel/ctripPreInstalledInfo.dat");
            preSourceIdPath.add("/system/etc/ctripPreInstalledInfo.dat");
            preSourceIdPath.add("/system/lib/libctripPreInstalledInfo.so");
        }


        for (String preInstalledChannelPath : preSourceIdPath) {
            File preInstalledFile = new File(preInstalledChannelPath);
            if (preInstalledFile.exists()) {
                String content = FileUtil.readFile(preInstalledChannelPath);
                if (TextUtils.isEmpty(content)) {
                    continue;
                }
                try {
                    JSONObject jobj = new JSONObject(content);
                    if (jobj != null) {
                        // The first file that parses ends the loop even when it lacks SourceID, in
                        // which case the result is "". For example, if only the third fixed path
                        // exists and it holds {"SourceID":"123"}, the method returns "123" and
                        // preFilePath becomes that path.
                        preInstalledSourceId = jobj.optString("SourceID", "");
                        preFilePath = preInstalledChannelPath;
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return preInstalledSourceId;
    }

	/**
	 * PreSourceID is computed before PreFilePath is read, so the path reflects this lookup when it
	 * succeeds. If no file parses, the path still holds the earlier value, or "" if none.
	 */
	public static HashMap<String, String> getPreHealthCheckMap(Context context) {
		HashMap<String, String> pHashMap = new HashMap<String, String>();
		pHashMap.put("Version", H5UtilPlugin.getAppVersion(context));
		pHashMap.put("PreSourceID", getPreInstalledSourceId());
		pHashMap.put("PreFilePath", preFilePath);
		pHashMap.put("BuildID", AppEnvTypeUtil.getPackageBuildID());
		return pHashMap;
	}

    /**
     * Builds the full profile as one JSON string. OpenUUID, IDFA and DeviceToken are always empty
     * strings. A NameNotFoundException from the package lookup or a JSONException from any put is
     * passed to the caller, and no partial string is returned.
     */
    public static String getDeviceProfileInfo() throws Exception{
            JSONObject mainObj = new JSONObject();

            mainObj.put("OpenUUID", "");
            mainObj.put("IMEI", DeviceInfoUtil.getTelePhoneIMEI());
            mainObj.put("IMSI", DeviceInfoUtil.getTelePhoneIMSI());
            mainObj.put("MAC", DeviceInfoUtil.getMacAddress());
            mainObj.put("Vendor", Build.BRAND);
            mainObj.put("OS", Build.BRAND);
            mainObj.put("OSVersion", Build.VERSION.RELEASE);
            mainObj.put("DeviceType", Build.MODEL);
            mainObj.put("DeviceName", Build.USER);

            // Screen size is nested under ScreenDisplay. If the size lookup fails, ScreenDisplay
            // is an empty object rather than missing.
            JSONObject screenObj = new JSONObject();
            DisplayMetrics displayMetrics = BusinessController.getApplication().getResources().getDisplayMetrics();
            int[] array = DeviceInfoUtil.getScreenSize(displayMetrics);
            if (array != null && array.length == 2) {
                screenObj.put("ScreenWidth", array[0]);
                screenObj.put("ScreenHeight", array[1]);
            }
            mainObj.put("ScreenDisplay", screenObj);
            mainObj.put("IDFA", "");
            mainObj.put("NetworkType", NetworkStateUtil.getNetworkTypeInfo());
            mainObj.put("CarrierName", NetworkStateUtil.getCarrierName());
            mainObj.put("ClientID", BusinessController.getAttribute(CacheKeyEnum.client_id));
            mainObj.put("DeviceToken", "");
            boolean pushSwitch = DeviceInfoUtil.isRemoteNotificationEnable();
            mainObj.put("PushSwitch", pushSwitch ? 1 : 0);
            mainObj.put("SourceID", BusinessCommonParameter.SOURCEID);
            mainObj.put("SystemCode", BusinessCommonParameter.SYSTEMCODE);
            mainObj.put("ClientVersion", BusinessCommonParameter.VERSION);
            PackageManager packageManager = FoundationContextHolder.context.getPackageManager();
            // AppVersion is the installed package's versionName. ClientVersion comes from
            // BusinessCommonParameter.VERSION, so the two can differ.
            PackageInfo packageInfo = packageManager.getPackageInfo(FoundationContextHolder.context.getPackageName(),0);
            String version = packageInfo.versionName;
            mainObj.put("AppVersion", version);
            mainObj.put("IsRoot", DeviceInfoUtil.isRoot());
            mainObj.put("RomVersion", DeviceInfoUtil.getRomVersion());
            // ANDROID_ID is read here directly from Settings.Secure, while getAppStatusInfo reads
            // it through DeviceInfoUtil.
            mainObj.put("AndroidID", Settings.Secure.getString(FoundationContextHolder.context.getContentResolver(), Settings.Secure.ANDROID_ID));
            mainObj.put("SerialNum", DeviceInfoUtil.getSerialNum());
            mainObj.put("marketSwitch", UserSettingUtil.getUserSetting("USER_SETTING_MARKET_IS_OPEN"));
            mainObj.put("BluetoothFlag", DeviceInfoUtil.isBluetoothPersistedStateOn() ? 1 : 0);
        // The two notification status fields are added only in the test environment.
        if (CtripConfig.isTestEnv()) {
            mainObj.put("CTNotificationTypeSystemStatus", isNotificationEnable(CTNotificationType.CTNotificationTypeSystem));
            mainObj.put("CTNotificationTypePromotionStatus", isNotificationEnable(CTNotificationType.CTNotificationTypePromotion));
        }
            // isEmulator is always present here as a boolean, unlike getAppStatusInfo, which adds
            // it only when true.
            mainObj.put("isEmulator", DeviceInfoUtil.isEmulator());
            JSONArray appList = getJsonAppList();
            LogUtil.d("appList", String.valueOf(appList));
            // Both helpers return null on failure, so Applist and NearWifi are left out instead of
            // set to null. An empty device list still produces an empty array.
            if (appList != null) {
                mainObj.put("Applist", appList);
            }
            JSONArray nearWifis = getJsonWifiInfoList();
            if (nearWifis != null) {
                mainObj.put("NearWifi", nearWifis);
            }
            CTCoordinate2D coord2d = CTLocationUtil.getCachedCoordinate();
            if(coord2d != null) {
                mainObj.put("Latitude", coord2d.latitude);
                mainObj.put("Longitude", coord2d.longitude);
            }
            LogUtil.d("BuildInfo", new JSONObject(DeviceInfoUtil.getBuildExtInfo()).toString());
            // getBuildExtInfo is called twice, once for the log line and once for the stored
            // value, and each result is wrapped as a new JSONObject.
            mainObj.put("BuildInfo", new JSONObject(DeviceInfoUtil.getBuildExtInfo()));
            return mainObj.toString();

    }

    /**
     * Selects which notification state isNotificationEnable reports.
     */
    public enum CTNotificationType{
        CTNotificationTypeSystem,
        CTNotificationTypePromotion
    };

    /**
     * System reports only the device-level notification switch. Promotion is true only when that
     * switch is on and the stored market setting is exactly "T". Any other value, including null,
     * gives false because the literal's equals is used.
     */
    public static boolean isNotificationEnable(CTNotificationType notifyType) {
        boolean ret = false;
        switch (notifyType) {
            case CTNotificationTypeSystem:
                ret = DeviceInfoUtil.isRemoteNotificationEnable();
                break;
            case CTNotificationTypePromotion:
                if (DeviceInfoUtil.isRemoteNotificationEnable()
                        && "T".equals(UserSettingUtil.getUserSetting("USER_SETTING_MARKET_IS_OPEN"))) {
                    ret = true;
                } else {
                    ret = false;
                }
                break;
        }
        return ret;
    }

    /**
     * Converts each app into an object with pkg and name keys. Any exception, including a null
     * list from DeviceInfoUtil, is swallowed and null is returned, which callers treat as "no
     * list".
     */
    public static JSONArray getJsonAppList() {
            try {
                List<DeviceInfoUtil.AppInfo> appInfoList = DeviceInfoUtil.getAppList(FoundationContextHolder.context);
                JSONArray appListArray = new JSONArray();
                for (DeviceInfoUtil.AppInfo appInfo : appInfoList) {
                    JSONObject appInfoObject = new JSONObject();
                    appInfoObject.put("pkg", appInfo.packageName);
                    appInfoObject.put("name", appInfo.appName);
                    appListArray.put(appInfoObject);
                }
                LogUtil.d("getJsonAppList", appListArray.toString());
                return appListArray;
            } catch (Exception e) {
            }
            return null;
    }

    /**
     * Converts each scanned network into an object with ssid, bssid and level keys. As with the
     * app list, any exception gives null and an empty scan gives an empty array.
     */
    public static JSONArray getJsonWifiInfoList(){
        try {
            List<DeviceInfoUtil.WifiExtInfo> wifiExtInfoList = DeviceInfoUtil.getWifiListInfo(FoundationContextHolder.context);
            JSONArray wifilistArray = new JSONArray();
            for (DeviceInfoUtil.WifiExtInfo wifiExtInfo : wifiExtInfoList) {
                JSONObject  wifiInfoJsonObj = new JSONObject();
                wifiInfoJsonObj.put("ssid", wifiExtInfo.SSID);
                wifiInfoJsonObj.put("bssid", wifiExtInfo.BSSID);
                wifiInfoJsonObj.put("level", wifiExtInfo.SignalLevel);
                wifilistArray.put(wifiInfoJsonObj);
            }
            LogUtil.d("getJsonWifiInfoList", wifilistArray.toString());
            return wifilistArray;
        } catch (Exception e) {

        }
        return null;
    }

}
