/*
 * generateUrl asks getEnvType for the environment on every call, so a changed envType preference
 * takes effect on the next URL without a restart.
 */
package ctrip.base.core.http;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CtripConfig;

/**
 * Builds gateway URLs: "<scheme>://<gateway host>/restapi/soa2/<path>". The host follows the
 * environment: test builds read "envType" from the "ConfigSetting" preferences (FAT or UAT,
 * UAT by default), other builds use production. The FAT gateway speaks plain http only.
 */
public class SOAHTTPUtil {

    private static final String HOST_FAT = "gateway.fat.example";
    private static final String HOST_UAT = "gateway.uat.example";
    private static final String HOST_PROD = "gateway.example";
    private static final String SOA_PREFIX = "/restapi/soa2/";

    public static String generateUrl(String path, boolean https) {
        String env = getEnvType();
        String host;
        if ("FAT".equals(env)) {
            host = HOST_FAT;
            // The caller's https choice is overridden here, so FAT URLs always start with http.
            https = false;
        } else if ("UAT".equals(env)) {
            host = HOST_UAT;
        } else {
            host = HOST_PROD;
        }
        String p = path == null ? "" : path;
        // All leading slashes are removed, so "/12345/getX.json" and "12345/getX.json" both end as
        // .../restapi/soa2/12345/getX.json.
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return (https ? "https://" : "http://") + host + SOA_PREFIX + p;
    }

    /**
     * "FAT", "UAT" or "PRO".
     */
    public static String getEnvType() {
        // Non-test builds always answer PRO without reading any preference.
        if (!CtripConfig.isTestEnv()) {
            return "PRO";
        }
        Context context = BusinessController.getApplication();
        if (context == null) {
            // Without an application yet, a test build assumes UAT.
            return "UAT";
        }
        SharedPreferences prefs = context.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
        String env = prefs.getString("envType", "UAT");
        // Any stored value other than FAT, PRO included, maps to UAT in a test build.
        return "FAT".equals(env) ? "FAT" : "UAT";
    }
}
