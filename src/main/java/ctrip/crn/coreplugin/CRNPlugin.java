/*
 * Gives plug-ins a common way to match function names, read string parameters, build the leading
 * status map of an answer and invoke the bridge callback without letting a failure escape.
 * Subclasses implement getPluginName and callFunction and may override onCatalystInstanceDestroy.
 */
package ctrip.crn.coreplugin;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.foundation.util.LogUtil;

/**
 * Base of the native plug-ins CRN pages call by plug-in name (CRNPluginManager). Every answer
 * starts with a status map: {functionName, statusCode (0 success), statusMessage}, followed by
 * the result values.
 */
public abstract class CRNPlugin {

    public abstract String getPluginName();

    public abstract void callFunction(String function, ReadableMap param, Callback callback);

    /** The JS bridge went away; drop pending callbacks. */
    public void onCatalystInstanceDestroy() {
    }

    /** True when the called function is name (case-insensitive; "Plugin.name" also matches). */
    public boolean isFunctionMatch(String function, String name) {
        if (function == null || name == null) {
            return false;
        }
        String fn = function;
        // Everything up to the last dot is dropped: "AddressBook.chooseContact" and
        // "x.y.CHOOSECONTACT" both match "chooseContact"; a null on either side never matches.
        int dot = fn.lastIndexOf('.');
        if (dot >= 0) {
            fn = fn.substring(dot + 1);
        }
        return fn.equalsIgnoreCase(name);
    }

    /** The string param[key], "" when it is missing or not a string. */
    public String checkValidString(ReadableMap param, String key) {
        if (param == null || key == null || !param.hasKey(key)) {
            return "";
        }
        try {
            // A number, boolean, map or null value returns "" rather than a converted string; a
            // type lookup that throws is logged and also returns "".
            if (param.getType(key) == ReadableType.String) {
                String value = param.getString(key);
                return value == null ? "" : value;
            }
        } catch (Exception e) {
            LogUtil.e("CRNPlugin", "bad param " + key, e);
        }
        return "";
    }

    public static WritableNativeMap buildSuccessMap(String function) {
        WritableNativeMap map = new WritableNativeMap();
        map.putString("functionName", function == null ? "" : function);
        map.putInt("statusCode", 0);
        map.putString("statusMessage", "success");
        return map;
    }

    public static WritableNativeMap buildFailedMap(String function, String message) {
        // Failures without an explicit code get statusCode -1; CRNAddressBookPlugin uses 1 for a
        // call that ended without a contact.
        return buildFailedMap(-1, function, message);
    }

    public static WritableNativeMap buildFailedMap(int code, String function, String message) {
        WritableNativeMap map = new WritableNativeMap();
        map.putString("functionName", function == null ? "" : function);
        map.putInt("statusCode", code);
        map.putString("statusMessage", message == null ? "" : message);
        return map;
    }

    /** Answers once; a null callback or a callback that throws is only logged. */
    public static void invokeCallback(Callback callback, Object... args) {
        if (callback == null) {
            return;
        }
        try {
            // args go as separate callback arguments: the status map first, then any result values
            // such as a contact map.
            callback.invoke(args);
        } catch (Exception e) {
            LogUtil.e("CRNPlugin", "invoke callback failed", e);
        }
    }
}
