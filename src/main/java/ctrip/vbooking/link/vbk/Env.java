/*
 * Builds service and web page URLs for the current environment by joining an environment-specific
 * host with a relative path looked up by key. getEnv decides the environment. UAT and FAT pick
 * their own hosts, and every other value, including the release value PRE, falls through to the
 * production host. There are three host families: vendor API hosts used with map, and mobile and
 * gateway hosts, which both use mapNoID.
 */
package ctrip.vbooking.link.vbk;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.android.view.utils.DebugOrRelease;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.BusinessController;

import java.util.HashMap;
import java.util.Map;

public class Env {
    private static final String pUatHost = "http://vendor-api.uat.example/VBKH5API/";
    private static final String pUatHostA = "https://mobile.uat.example/";
    private static final String pFatHostA = "http://mobile.fat.example/";
    private static final String pHostFatGetWay = "http://gateway.fat.example/";
    private static final String pFatHost = "http://vendor-api.fat.example/VBKH5API/";
    private static final String pHost = "https://vendor-api.example/VBKH5API/";
    private static final String pHostA = "https://mobile.example/";
    private static final String pHostUatGetWay = "https://gateway.uat.example/";
    private static final String pHostGetWay = "https://gateway.example/";
    /**
     * Only getUrl reads this map, while the other two builders read mapNoID, so a new key must go
     * into the map its builder uses.
     */
    private static Map<String, String> map = new HashMap<String, String>();
    private static Map<String, String> mapNoID = new HashMap<String, String>();

    static {
        map.put("appMessage", "json/SendAppMessageCallback");//推送消息回调接口
        mapNoID.put("aboutUs", "webapp/vacations/cvsales/aboutus?");//关于我们
        mapNoID.put("main", "webapp/vacations/csplatform/detail?");//营销主页
        mapNoID.put("rejest", "webapp/vacations/csplatform/registerstep1?channelId=17&referrerId=11969");//注册
        mapNoID.put("update", "restapi/soa2/10124/Config.json");//检查更新接口
        mapNoID.put("registerDeviceToken", "restapi/soa2/11419/RegisterDeviceToken.json");//注册pushToken
    }

    public static String getWayUrl(String key) {
        String result;
        final String env = getEnv(CtripBaseApplication.getInstance());
        if (env.equals("UAT")) {
            // An unknown key gets null from the map, and string concatenation appends it as the
            // text null.
            result = pHostUatGetWay + mapNoID.get(key);
        } else if (env.equals("FAT")) {
            result = pHostFatGetWay + mapNoID.get(key);
        } else {
            result = pHostGetWay + mapNoID.get(key);
        }
        // Only FAT device-token registration gets the subEnv query. The path for that key has no
        // query of its own, so a question mark starts one.
        if (env.equals("FAT") && key.equals("registerDeviceToken"))
            result += "?subEnv=fat1";
        return result;
    }

    public static String getAUrl(String key) {
        String result;
        final String env = getEnv(CtripBaseApplication.getInstance());
        if (env.equals("UAT")) {
            result = pUatHostA + mapNoID.get(key);
        } else if (env.equals("FAT")) {
            result = pFatHostA + mapNoID.get(key);
        } else {
            result = pHostA + mapNoID.get(key);
        }
        return result;
    }

    public static String getUrl(String key) {
        String result;
        final String env = getEnv(CtripBaseApplication.getInstance());
        if (env.equals("UAT")) {
            result = pUatHost + map.get(key);
        } else if (env.equals("FAT")) {
            result = pFatHost + map.get(key);
        } else {
            result = pHost + map.get(key);
        }
        return result;
    }

    // Debug builds read the configured environment, release builds always use "PRE"
    public static String getEnv(Context context) {
        String env;
        // Only the debug check uses the passed context, because the preferences come from
        // BusinessController's application. Values are compared case-sensitively, so a stored
        // lowercase uat maps to the production host.
        if (DebugOrRelease.getDebugOrRelease(context)) {
            SharedPreferences sp = BusinessController.getApplication().getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
            env = sp.getString("envType", "UAT");
        } else {
            env = "PRE";
        }

        return env;
    }
}
