/*
 * Builds a JSON snapshot of the device, network, location, storage, user and app version for crash
 * uploads and heartbeats. Each field is read on the spot from platform and shared utility classes.
 * The SD card, disk and memory blocks each have their own try, so one failing lookup drops only
 * its own key. A missing city or package entry likewise just leaves that key out.
 */
package ctrip.base.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTLocationUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.AppEnvTypeUtil;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.util.AppInfoUtil;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.NetworkStateUtil;

import java.util.ArrayList;
import java.util.TimeZone;

public class CrashDeviceInfoCollector {
    public static JSONObject collector() {
        Context context = CtripBaseApplication.getInstance();
        JSONObject json = new JSONObject();
        //buildId
        json.put("buildId", AppEnvTypeUtil.getBuildTime(context));
        //platform
        json.put("platform", "android");
        //网络类型
        json.put("networkType", NetworkStateUtil.getNetworkTypeInfo());
        //系统版本，如4.0.1，4.2.1
        json.put("osVersion", Build.VERSION.RELEASE);
        //countryName 国家
        json.put("countryName", CTLocationUtil.getCachedCountryType());
        // city Name 城市
        CTCtripCity cc = CTLocationUtil.getCachedCtripCity();
        // Only the first city entry is reported; the key is omitted when the cached city, its list
        // or its first entry is missing.
        if (cc != null) {
            ArrayList<CTCtripCity.CityEntity> cityList = cc.CityEntities;
            if (cityList != null && cityList.size() != 0 && cityList.get(0) != null) {
                json.put("city", cityList.get(0).CityName);
            }
        }
        //设备名称
        json.put("deviceName", Build.MODEL);
        //设备型号，Android一般型号
        json.put("deviceType", Build.MODEL);
        //设备型号，Android一般型号
        json.put("model", Build.MODEL);
        //时区
        json.put("timeZone", TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT));
        //语言
        json.put("lang", context.getResources().getConfiguration().locale.getLanguage());
        //mac地址
        json.put("mac", DeviceInfoUtil.getMacAddress());
        //是否root
        json.put("root", DeviceInfoUtil.isRoot());
        // operator 当前运营商
        json.put("carrier", NetworkStateUtil.getCarrierName());
        //屏幕分辨率
        json.put("screen", AppInfoUtil.getScreenWidth() + "*" + AppInfoUtil.getScreenHeight());
        //SD卡
        try {
            long available = AppInfoUtil.getSDAvailableSize();
            long total = AppInfoUtil.getSDTotalSize();
            // Formatted as size(ratio). For 2 GiB available of 8 GiB, formatMemorySize sees 2048
            // MB, which is at least 1024, so it gives 2.0G; the ratio 0.25 prints as 0.2500,
            // making 2.0G(0.2500). Float division means a zero total yields Infinity or NaN text
            // rather than an exception.
            String str = String.format("%s(%s)", formatMemorySize(available),
                    String.format("%.4f", (float) available / (float) total));
            json.put("sdCard", str);
        } catch (Exception e) {
            //ignore exception
        }
        //手机磁盘
        try {
            long available = AppInfoUtil.getDiskAvailableSize();
            long total = AppInfoUtil.getDiskTotalSize();
            String str = String.format("%s(%s)", formatMemorySize(available),
                    String.format("%.4f", (float) available / (float) total));
            json.put("disk", str);
        } catch (Exception e) {
            //ignore exception
        }
        //内存
        try {
            long available = AppInfoUtil.getAvailableMemory();
            long total = AppInfoUtil.getTotalMemorySize();
            String str = String.format("%s(%s)", formatMemorySize(available),
                    String.format("%.4f", (float) available / (float) total));
            json.put("memory", str);
        } catch (Exception e) {
            //ignore exception
        }
        //当前已登录用户的用户ID
        json.put("uID", BusinessController.getAttribute(CacheKeyEnum.user_id));
        //clientCode
        json.put("clientCode", BusinessController.getAttribute(CacheKeyEnum.client_id));
        json.put("sourceID", BusinessCommonParameter.SOURCEID);
        try {
            // On NameNotFoundException both version fields are left out and the remaining keys are
            // still written.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            json.put("appVersionCode", packageInfo.versionCode);
            json.put("appVersion", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //packageName
        json.put("androidPackage", context.getPackageName());
        json.put("sdkVersion", Build.VERSION.SDK_INT);
        return json;
    }

    /**
     * Converts bytes to megabytes and switches to gigabytes from 1024 MB upward, with one decimal
     * place: 536870912 bytes gives 512.0M and 1610612736 bytes gives 1536 MB, so 1.5G.
     */
    private static String formatMemorySize(long size) {
        float MB = (float) size / 1024.0f / 1024.0f;
        float GB = 0;
        if (MB >= 1024.0f) {
            GB = MB / 1024.0f;
            return String.format("%.1fG", GB);
        } else {
            return String.format("%.1fM", MB);
        }
    }

}
