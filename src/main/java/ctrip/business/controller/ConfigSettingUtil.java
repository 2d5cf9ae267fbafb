/*
 * Resolves the server environment from the build's debuggable flag and, in test builds, from a
 * stored string setting.
 */
package ctrip.business.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The server environment the app talks to. Release builds always use production; debug builds
 * read the "envType" setting of "ConfigSetting" (default UAT), which the debug menu changes.
 */
public class ConfigSettingUtil {

    public enum EnvType {
        PRO,
        UAT,
        FAT,
        LPT
    }

    public static EnvType getEnvironment() {
        if (!CtripConfig.isTestEnv()) {
            return EnvType.PRO;
        }
        Context context = CtripConfig.getContext();
        if (context == null) {
            return EnvType.UAT;
        }
        SharedPreferences settings = context.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE);
        String env = settings.getString("envType", "UAT");
        // Matching ignores case, and "PRD" and "PROD" also mean production. Any unrecognised value
        // falls back to UAT, as does a missing context.
        if ("FAT".equalsIgnoreCase(env)) {
            return EnvType.FAT;
        } else if ("LPT".equalsIgnoreCase(env)) {
            return EnvType.LPT;
        } else if ("PRO".equalsIgnoreCase(env) || "PRD".equalsIgnoreCase(env) || "PROD".equalsIgnoreCase(env)) {
            return EnvType.PRO;
        }
        return EnvType.UAT;
    }
}
