/*
 * Static helpers for launching and preparing React Native pages. They pick the package list, start
 * the host activity with a CRNURL, and decide whether an online page may be debugged while
 * pointing the dev server host at it. They also install image resolvers, install the common
 * bundle, and report fatal load errors as metrics. No state is held apart from the image handlers
 * set on the React Native helpers and the dev host stored in shared preferences.
 */
package ctrip.crn.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.views.imagehelper.AssetResourceHandler;
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper;
import com.facebook.react.views.imagehelper.ResourceUriHelper;

import ctrip.android.view.h5.pkg.H5InstallManager;
import ctrip.android.view.h5.pkg.H5Package;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.CtripConfig;
import ctrip.business.util.AppInfoUtil;
import ctrip.crn.CRNBaseActivity;
import ctrip.crn.CRNBaseReactPackage;
import ctrip.crn.url.CRNURL;
import ctrip.foundation.util.LogUtil;
import ctrip.sender.destination.help.FileUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CRNHelp {
    /**
     * 等同于startReactNativeActivity中crnUrl字符串，用于startActivity intent传参 key
     */
    public static final String INTENT_COMPONENT_NAME = "ComponentName";

    public static void setCRNDevHost(String devHost) {
        if (devHost != null) {
            // Stored under debug_http_host in the default shared preferences; apply writes
            // asynchronously, and a null host leaves the previous value untouched.
            SharedPreferences mPreferences = PreferenceManager.getDefaultSharedPreferences(CtripBaseApplication
                    .getInstance().getBaseContext());
            mPreferences.edit().putString("debug_http_host", devHost).apply();
        }
    }

    /**
     * 是否 online 状态下的 RN 页面
     */
    public static boolean isCRNCanDebug(CRNURL crnUrl, Context activity) {
        boolean canDebug = false;
        if (crnUrl != null && activity != null && crnUrl.getRnSourceType() == CRNURL.SourceType.Online) {
            if (!CtripConfig.isProductEnv() || LogUtil.xlgEnabled()) {
                // 非生产环境或开启 xlg 日志时才进行相关操作
                setCRNDevHost(crnUrl.getHostInfo());
                // By this point the dev host is already stored, even when the overlay permission
                // check below leaves the result false.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Android 6.0+ 需要悬浮窗权限
                    canDebug = Settings.canDrawOverlays(activity);
                } else {
                    canDebug = true;
                }
            }
        }
        return canDebug;
    }

    public static List<ReactPackage> getPackages() {
        // Arrays.asList gives a fixed-size list, so callers cannot add packages to it.
        return Arrays.<ReactPackage>asList(
                new MainReactPackage(),
                new CRNBaseReactPackage()
        );
    }

    public static boolean startReactNativeActivity(CRNURL crnUrl, Context context) {
        Intent intent = new Intent(context, CRNBaseActivity.class);
        intent.putExtra(INTENT_COMPONENT_NAME, crnUrl);
        // Starting an activity from a non-activity context such as the application requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Always reports true; a failure inside startActivity surfaces as an exception instead.
        return true;
    }

    public static void setLocalImageHandler(CRNURL crnUrl) {
        // The drawable lookup across module packages is installed only for non-debuggable builds;
        // both handlers are static settings that affect every later image lookup.
        if (!AppInfoUtil.isApkDebugable()) {
            ResourceDrawableIdHelper.setLocalSourceHandler(new CRNLocalSourceHandler());
        }
        if (crnUrl != null && crnUrl.isUnbundleURL()) {
            ResourceUriHelper.setAssetResourceHandler(new AssetResourceHandler() {
                @Override
                public Uri resolveResource(Context context, Uri rawUri) {
                    String imagePath = rawUri.getPath();
                    if (imagePath != null && new File(imagePath).exists()) {
                        return Uri.parse("file://" + imagePath);
                    } else {
                        return null;
                    }
                }
            });
        }
    }

    // 检测本地 RN 公共包
    public static void installCommonBundleIfNeed(Context ctx) {
        H5InstallManager.installPackagesForPackageName(ctx, "rn_common_android");
    }

    public static String getRNCommonBundleWorkDir() {
        return H5Package.webappWorkDir.getAbsolutePath();
    }


    // 统计Fatal Error错误
    private static final String ERROR_STATISTICS = "o_rn_fatal_error";

    /**
     * 发送RN Fatal Error的错误日志
     *
     * @param ex               异常
     * @param crnUrl           CRNUrl
     * @param isErrorInBackground 错误是否发生在后台
     */
    public synchronized static void uploadRNErrorStatistic(Exception ex, CRNURL crnUrl,
                                                           String errorFrom, boolean isErrorInBackground) {
        // Nothing is reported when both the exception and the URL are null.
        if (ex != null || crnUrl != null) {

            String errorStr;
            if (ex != null && ex.getMessage() != null) {
                errorStr = ex.getMessage();
            } else {
                errorStr = "unknown error";
            }

            // Sizes from the common bundle directory and, when a URL is given, its unbundle
            // directory accumulate in one map, which is sent as a JSON string; a null errorFrom is
            // reported as loadScriptProcess.
            HashMap<String, Long> fileSizeMap = new HashMap<>();
            String commonPath = CRNURL.getRNBundleWorkPath() + File.separator + "rn_common_android";
            FileUtil.caculateFileSize(fileSizeMap, commonPath);
            if (crnUrl != null) {
                FileUtil.caculateFileSize(fileSizeMap, crnUrl.getUnbundleWorkPath());
            }
            HashMap<String, String> userInfo = new HashMap<>();
            userInfo.put("message", errorStr);
            userInfo.put("errorFrom", (errorFrom == null) ? "loadScriptProcess" : errorFrom);
            userInfo.put("fileInfo", JSON.toJSONString(fileSizeMap));
            userInfo.put("isErrorInBackground", (isErrorInBackground)?"true":"false");

            LogUtil.logMetrics(ERROR_STATISTICS, 1, userInfo);
        }
    }
}
