/*
 * Dispatches on the scheme first and, for ctrip links, on the path. Query values named url go
 * through decodeUrlParam and a file-scheme check before any page is opened. Every unmatched link
 * ends at the same toast and a false result, so callers can rely on the boolean to know whether
 * anything was opened.
 */
package ctrip.android.view.urihandle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.view.util.CommonUtil;
import ctrip.business.bus.Bus;

/**
 * Routes app links. ctrip://wireless/h5?url=<Base64 url>&type=n opens the decoded page (web pages
 * in the H5 container, app links routed again, file links refused); ctrip://wireless/tour_*,
 * chat_* go to the bus host "tour" ("tour/handleURL" with the Uri); vbooking://link?url=<Base64
 * url> opens the page in the H5 container unless it is a file link; http(s) links open in the H5
 * container. Anything else, file links included, is reported as not supported.
 */
public class IntentHandlerUtil {

    /**
     * Handles the data Uri of intent. With bFinishAfterHandle the activity finishes once the
     * link was handled (a pure link-forwarding page).
     */
    public static boolean handleUri(Activity activity, Intent intent, boolean bFinishAfterHandle) {
        // An intent without a data Uri is not a link, so this returns false without touching the
        // activity.
        if (activity == null || intent == null || intent.getData() == null) {
            return false;
        }
        // The activity is finished only when the link was handled; an unsupported link keeps it
        // open.
        boolean handled = handleUri(activity, intent.getData());
        if (handled && bFinishAfterHandle) {
            activity.finish();
        }
        return handled;
    }

    public static boolean handleUri(Context context, Uri uri) {
        if (context == null || uri == null || uri.getScheme() == null) {
            return false;
        }
        // Lowercasing lets upper-case or mixed-case schemes match as well.
        String scheme = uri.getScheme().toLowerCase();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            // The full link, query included, goes to the H5 container.
            return CtripH5Manager.goToH5AdvContainerWithWebviewHistoryBack(context, uri.toString(), "");
        }
        if ("vbooking".equals(scheme)) {
            String url = decodeUrlParam(uri);
            // The chain stops at the first failing step. An empty or file URL returns false
            // without opening anything and, unlike the unmatched cases, without the toast.
            return !TextUtils.isEmpty(url) && !isFileUrl(url) && CtripH5Manager.openUrl(context, url, "");
        }
        if ("ctrip".equals(scheme)) {
            String path = uri.getPath() == null ? "" : uri.getPath();
            if ("/h5".equalsIgnoreCase(path)) {
                String url = decodeUrlParam(uri);
                if (TextUtils.isEmpty(url) || isFileUrl(url)) {
                    return false;
                }
                // A decoded app link is routed again; a page opens in the container.
                return CtripH5Manager.openUrl(context, url, "");
            }
            // The tour handler's result is only checked for null; any non-null answer counts as
            // handled.
            if (path.startsWith("/tour_") || path.startsWith("/chat_")) {
                Object result = Bus.callData(context, "tour/handleURL", uri);
                return result != null;
            }
        }
        // Reached by unknown schemes and by ctrip links whose path matches none of the cases
        // above.
        CommonUtil.showToast("暂不支持该链接");
        return false;
    }

    private static boolean isFileUrl(String url) {
        // Trimming first means leading spaces cannot hide the scheme, and the comparison ignores
        // case.
        return "file".equalsIgnoreCase(Uri.parse(url.trim()).getScheme());
    }

    /**
     * The "url" query parameter, Base64-decoded when it is Base64, else as it is.
     */
    private static String decodeUrlParam(Uri uri) {
        String raw = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        // A value that already looks like a URL or a path is taken as plain text; only other
        // values are Base64-decoded.
        if (raw.contains("://") || raw.startsWith("/")) {
            return raw;
        }
        try {
            // A decoding failure, such as characters outside Base64, falls back to the raw value.
            return new String(Base64.decode(raw, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            return raw;
        }
    }
}
