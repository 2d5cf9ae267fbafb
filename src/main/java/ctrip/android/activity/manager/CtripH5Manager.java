/*
 * Turns a URL or an H5JumpModel into a WebActivity launch. Each public entry point rejects a null
 * context or an empty URL. toWebUrl resolves a path without a scheme against the host that
 * getMobileHost picks from Env. startContainer packs the result into the "data" Bundle and starts
 * the activity. Only openUrl sends other schemes to IntentHandlerUtil; the other entry points pass
 * any URL with a scheme straight to the container.
 */
package ctrip.android.activity.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;

import ctrip.android.view.urihandle.IntentHandlerUtil;
import ctrip.base.logical.model.exchangeModel.H5JumpModel;
import ctrip.vbooking.link.vbk.Env;
import ctrip.vbooking.link.vbk.activity.WebActivity;

/**
 * Opens pages in the app's H5 container, the vbk WebActivity. It takes its page in the Bundle
 * extra "data" with "url", "title", "back" and "isShowNavBar" ("1" hides the title bar), the
 * same extras the vbk bus "vbk/vbkOpenUrl" passes. App links (ctrip://, vbooking://) go to
 * IntentHandlerUtil instead.
 */
public class CtripH5Manager {

    /**
     * One host per environment; getMobileHost chooses among them on every call, so the result
     * follows the environment at that moment.
     */
    private static final String HOST_PRO = "https://mobile.example/";
    private static final String HOST_UAT = "https://mobile.uat.example/";
    private static final String HOST_FAT = "http://mobile.fat.example/";

    /**
     * Opens url: an app link is routed, a web or file URL opens in the H5 container, and a
     * relative path is taken as an H5 module path on the mobile host of the current environment.
     * Returns whether a page was opened.
     */
    public static boolean openUrl(Context context, String url, String title) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        String trimmed = url.trim();
        Uri uri = Uri.parse(trimmed);
        String scheme = uri.getScheme();
        // The scheme is compared in lower case, so "HTTPS:" opens in the container; any other
        // scheme is routed and IntentHandlerUtil's result is returned, while no scheme at all
        // means a relative H5 path.
        if (scheme != null && !isWebScheme(scheme)) {
            return IntentHandlerUtil.handleUri(context, uri);
        }
        return startContainer(context, toWebUrl(context, trimmed), title, "", false);
    }

    public static boolean goToH5Container(Activity activity, String url, String title) {
        return goToH5Container(activity, url, title, "", false);
    }

    /**
     * @param back the container's "back" extra: "home" makes its back button return to the home
     *             page
     * @param isHideNavBar true hides the container's title bar
     */
    public static boolean goToH5Container(Activity activity, String url, String title, String back, boolean isHideNavBar) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return startContainer(activity, toWebUrl(activity, url.trim()), title, back, isHideNavBar);
    }

    /**
     * Opens the page of an H5 module: {mobile host}webapp/{type}/index.html with the model type,
     * the action type and the additional data as query parameters.
     */
    public static boolean goToH5Container(Activity activity, H5JumpModel model) {
        if (activity == null || model == null || TextUtils.isEmpty(model.getType())) {
            return false;
        }
        String url = model.getUrl();
        // A URL set in the model wins; the query is built only when it is empty. For type
        // "flight", model type 2, action type 3 and extra data {from: home}, the result is
        // {host}webapp/flight/index.html?modelType=2&actionType=3&from=home, with each key and
        // value encoded by Uri.Builder.
        if (TextUtils.isEmpty(url)) {
            Uri.Builder builder = Uri.parse(getMobileHost(activity) + "webapp/" + model.getType() + "/index.html").buildUpon();
            builder.appendQueryParameter("modelType", String.valueOf(model.getModelType()));
            builder.appendQueryParameter("actionType", String.valueOf(model.getMyCtripActionType()));
            if (model.getAdditionalData() != null) {
                for (Map.Entry<String, Object> entry : model.getAdditionalData().entrySet()) {
                    // Entries with a null key or value are left out; other values become text
                    // through String.valueOf.
                    if (entry.getKey() != null && entry.getValue() != null) {
                        builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
            url = builder.build().toString();
        }
        return startContainer(activity, toWebUrl(activity, url), model.getTitle(), "", false);
    }

    /**
     * Opens an advertising or content page whose back button walks the WebView history first; the
     * container does that for every page. Works from any context.
     */
    public static boolean goToH5AdvContainerWithWebviewHistoryBack(Context context, String url, String title) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return startContainer(context, toWebUrl(context, url.trim()), title, "", false);
    }

    private static boolean isWebScheme(String scheme) {
        String s = scheme.toLowerCase();
        return "http".equals(s) || "https".equals(s) || "file".equals(s);
    }

    private static String toWebUrl(Context context, String url) {
        // Any scheme keeps the URL as is. Without one, a leading slash is dropped:
        // "/hotel/list.html" and "hotel/list.html" both become {host}webapp/hotel/list.html.
        if (Uri.parse(url).getScheme() != null) {
            return url;
        }
        String path = url.startsWith("/") ? url.substring(1) : url;
        return getMobileHost(context) + "webapp/" + path;
    }

    private static String getMobileHost(Context context) {
        String env = Env.getEnv(context);
        // Any value other than exactly "UAT" or "FAT", null included, selects the production host;
        // the comparison is case-sensitive.
        if ("UAT".equals(env)) {
            return HOST_UAT;
        } else if ("FAT".equals(env)) {
            return HOST_FAT;
        }
        return HOST_PRO;
    }

    private static boolean startContainer(Context context, String url, String title, String back, boolean isHideNavBar) {
        Bundle data = new Bundle();
        data.putString("url", url);
        // A null title or back becomes an empty string, so every key is present in the bundle.
        data.putString("title", title == null ? "" : title);
        data.putString("back", back == null ? "" : back);
        data.putString("isShowNavBar", isHideNavBar ? "1" : "");
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("data", data);
        // A context that is not an Activity cannot start an activity without
        // FLAG_ACTIVITY_NEW_TASK; startActivity would throw.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // Any failure to start, such as no matching activity, is printed and reported as false
            // instead of propagating to the caller.
            e.printStackTrace();
            return false;
        }
    }
}
