/*
 * Keeps static values shared across the hybrid container and builds the script that hands a native
 * result to a page's bridge callback.
 */
package ctrip.android.view.h5.util;

import android.util.Base64;

import org.json.JSONObject;

/**
 * State shared by the hybrid container and its callers.
 */
public class H5Global {
    /** The user agent the hybrid web views send; set when a web view is set up. */
    public static String USER_AGENT_STRING = "";
    /** Set once page hijacking was detected; http pages of the app's hosts then load as https. */
    public static boolean isHiJacked = false;
    /** Data a closing H5 page hands back to the page (or CRN view) that opened it. */
    public static String h5WebViewCallbackString = "";

    /**
     * The script that delivers a native result to the page's bridge: the JSON goes Base64
     * encoded (UTF-8, no line wraps) to window.__bridge_callback, and the script's value is
     * what the page's callback returns.
     */
    public static String makeBridgeCallbackJSString(JSONObject json) {
        // A null object sends "{}", so the page callback always gets a parseable object.
        String payload = json == null ? "{}" : json.toString();
        String encoded;
        try {
            encoded = Base64.encodeToString(payload.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            // If UTF-8 encoding throws, the platform default charset is used instead.
            encoded = Base64.encodeToString(payload.getBytes(), Base64.NO_WRAP);
        }
        // Base64 text holds only letters, digits, +, / and =, so it cannot close the single-quoted
        // literal. A throwing or missing __bridge_callback is swallowed by the catch.
        return "try{ __bridge_callback('" + encoded + "');} catch(e){;}";
    }
}
