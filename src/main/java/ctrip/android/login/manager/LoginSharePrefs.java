/*
 * Wraps one private SharedPreferences file for the login module as a singleton created on first
 * use. Reads return strings and fall back to an empty string. Writes choose the typed put method
 * that matches the value's runtime type and commit synchronously. If the application context is
 * null, the preferences stay null, so every read returns empty and every write does nothing.
 */
package ctrip.android.login.manager;

import android.content.Context;
import android.content.SharedPreferences;

import ctrip.foundation.util.StringUtil;

/**
 * 为登录模块提供SharedPreferences存取数据的支持
 */
public class LoginSharePrefs {
    private static LoginSharePrefs instance = null;
    private SharedPreferences __loginSharePrefs = null;
    private Context __prefContext = null;
    private LoginSharePrefs(Context context) {
        __prefContext = context.getApplicationContext();
        if (__prefContext != null) {
            __loginSharePrefs = __prefContext.getSharedPreferences("ctrip.business.usersettings", Context.MODE_PRIVATE);
        }
    }

    public static LoginSharePrefs getInstance(Context context) {
        if (instance == null) {
            instance = new LoginSharePrefs(context);
        }

        return instance;
    }

    public void setSession(String key, Object obj) {
        commitDataToPrefs(key, obj);
    }

    public String getSessionValueForKey(String key) {
        // A key stored with a non-string type makes getString throw ClassCastException.
        return (__loginSharePrefs != null) ? __loginSharePrefs.getString(key, "") : "";
    }


    public String getSessionValueForTicket() {
        return (__loginSharePrefs != null) ? __loginSharePrefs.getString("auth_ticket", "") : "";
    }

    public String getSessionValueForUserModel() {
        return (__loginSharePrefs != null) ? __loginSharePrefs.getString("OPTION_USERMODEL_CACHE", "") : "";
    }

    private void commitDataToPrefs(String prefsKey, Object data) {
        if (__loginSharePrefs != null && !StringUtil.emptyOrNull(prefsKey)) {
            SharedPreferences.Editor editor = __loginSharePrefs.edit();
            // Values of any other type, null included, add nothing to the editor, but the commit
            // still runs.
            if (data instanceof Boolean) {
                editor.putBoolean(prefsKey, (Boolean) data);
            } else if (data instanceof String) {
                editor.putString(prefsKey, (String) data);
            } else if (data instanceof Float) {
                editor.putFloat(prefsKey, (Float) data);
            } else if (data instanceof Integer) {
                editor.putInt(prefsKey, (Integer) data);
            } else if (data instanceof Long) {
                editor.putLong(prefsKey, (Long) data);
            }

            // commit() writes to disk synchronously on the calling thread and returns whether it
            // succeeded; that result is not used.
            editor.commit();
        }
    }

}
