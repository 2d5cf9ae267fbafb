/*
 * Logs the user out in three steps: it notifies the business bus, blanks the stored token fields
 * in the default shared preferences, and broadcasts a logout action through the given activity. A
 * lazily created singleton holds the method.
 */
package ctrip.vbooking.link.vbk.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.Bus;

public class LoginManager {
    public static LoginManager loginManager;

    public static LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = new LoginManager();
        }
        return loginManager;
    }

    private LoginManager() {

    }

    public void loginOut(final Activity activity) {

        Bus.callData(null,"login/logOut");

        SharedPreferences loginPrefs = PreferenceManager.getDefaultSharedPreferences(
                CtripBaseApplication.getInstance().getApplicationContext());
        SharedPreferences.Editor editor = loginPrefs.edit();
        editor.putString("access_token", "");//access_token
        editor.putLong("access_token_time", 0);//access_token_time
        editor.putString("refresh_token", "");//refresh_token
        editor.putString("openid", "");//openid
        // expires_in is set to 7200, not zero, while the token and openid fields are blanked.
        editor.putLong("expires_in", 7200L);
        editor.putString("access_token", "");
        // commit writes synchronously, so the cleared values are stored before the logout
        // broadcast is sent.
        editor.commit();
        Intent intent = new Intent("ctrip.android.view.broadcast.action.logout");
        activity.sendBroadcast(intent);
    }
}
