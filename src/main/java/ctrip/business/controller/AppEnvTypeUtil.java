/*
 * Reads the installed package's PackageInfo through one helper and turns its version code or last
 * update time into text. It answers an empty string whenever the context is missing or the lookup
 * throws.
 */
package ctrip.business.controller;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Identifies the installed build: the package build id (version code) and when it was built.
 */
public class AppEnvTypeUtil {

    /** The version code of the installed package, or "" when it cannot be read. */
    public static String getPackageBuildID() {
        // Takes its context from CtripConfig rather than a parameter, so it returns an empty
        // string until an application is available.
        PackageInfo info = packageInfo(CtripConfig.getContext());
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /** When the installed package was last updated, in milliseconds, as text. */
    public static String getBuildTime(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : String.valueOf(info.lastUpdateTime);
    }

    private static PackageInfo packageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
