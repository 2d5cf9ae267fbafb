/*
 * The single static method builds an explicit intent aimed at the requesting app's callback
 * activity and starts it; the constants name the extras that the receiving SDK reads.
 */
package ctrip.android.login.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Hands the outcome of an authorization request back to the third-party app that asked for it.
 * The app's SDK receives it in its callback activity (<package>.ctripapi.CTEntryActivity) with the
 * same extras it sent: the command type, the error code (OAuthErrCode), the authorization code and
 * the state it passed in.
 */
public class OAuthRequestProcessor {

    public static final String ENTRY_ACTIVITY = ".ctripapi.CTEntryActivity";
    public static final String EXTRA_COMMAND_TYPE = "_ctripapi_command_type";
    public static final String EXTRA_ERR_CODE = "_ctripapi_baseresp_errcode";
    public static final String EXTRA_AUTH_CODE = "_ctripapi_sendauth_resp_token";
    public static final String EXTRA_STATE = "_ctripapi_sendauth_resp_state";
    public static final String EXTRA_APP_PACKAGE = "_mmessage_appPackage";

    /**
     * Starts the calling app's callback activity with the result. Returns false when there is no
     * package to answer or the app cannot be started.
     */
    public static boolean returnThridApp(Activity activity, int commandType, String targetPackageName,
        int errCode, String authCode, String state) {
        if (activity == null || TextUtils.isEmpty(targetPackageName)) {
            return false;
        }
        Intent intent = new Intent();
        // The component is the package name plus ENTRY_ACTIVITY, for example "com.example.app"
        // becomes "com.example.app.ctripapi.CTEntryActivity"; an explicit component means only
        // that activity receives the code.
        intent.setComponent(new ComponentName(targetPackageName, targetPackageName + ENTRY_ACTIVITY));
        intent.putExtra(EXTRA_COMMAND_TYPE, commandType);
        intent.putExtra(EXTRA_ERR_CODE, errCode);
        // A null code or state goes out as an empty string, so the receiver always reads a string.
        intent.putExtra(EXTRA_AUTH_CODE, authCode == null ? "" : authCode);
        intent.putExtra(EXTRA_STATE, state == null ? "" : state);
        // This app's own package, so the receiver can tell which app answered.
        intent.putExtra(EXTRA_APP_PACKAGE, activity.getPackageName());
        // NEW_TASK starts the activity in the other app's task; SINGLE_TOP reuses the callback
        // activity when it is already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
