/*
 * A lazily created singleton whose status, user and session reads and writes go straight to the
 * LoginManager and LoginUtil statics. Its only state of its own is the result listener and an
 * application context. getInstance is synchronized, and the context from the first call is the one
 * kept; later arguments are ignored.
 */
package ctrip.business.login.cache;

import android.content.Context;

import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.manager.LoginUtil;
import ctrip.business.login.CTLoginManager;
import ctrip.business.login.config.CTLoginConfig;
import ctrip.business.viewmodel.UserInfoViewModel;

/**
 * The login SDK's view of the session. The state itself is the app's login state (LoginManager),
 * so a login made here is the app's login and the other way round; this class adds the SDK's
 * result listener.
 */
public class CTLoginSessionCache {

    private static CTLoginSessionCache instance;

    private final Context context;
    private CTLoginManager.CTLoginResultListener loginResultListener;

    private CTLoginSessionCache(Context context) {
        // Stores the application context so the singleton does not hold on to an activity; a null
        // context is kept as null.
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static synchronized CTLoginSessionCache getInstance(Context context) {
        if (instance == null) {
            instance = new CTLoginSessionCache(context);
        }
        return instance;
    }

    public CTLoginConfig.LoginStatusEnum getLoginStatus() {
        // Member login is checked first, so if both checks were true the state reads as member.
        if (LoginManager.isMemberLogin()) {
            return CTLoginConfig.LoginStatusEnum.MemberLogin;
        } else if (LoginManager.isNonMemberLogin()) {
            return CTLoginConfig.LoginStatusEnum.NonMemberLogin;
        }
        return CTLoginConfig.LoginStatusEnum.LogOUT;
    }

    public void setLoginStatus(CTLoginConfig.LoginStatusEnum status) {
        // Maps status to LoginManager codes: 1 for member, 2 for non-member, 0 otherwise, so a
        // null status records the logged-out code.
        if (status == CTLoginConfig.LoginStatusEnum.MemberLogin) {
            LoginManager.updateLoginStatus(1);
        } else if (status == CTLoginConfig.LoginStatusEnum.NonMemberLogin) {
            LoginManager.updateLoginStatus(2);
        } else {
            LoginManager.updateLoginStatus(0);
        }
    }

    public CTLoginManager.CTLoginResultListener getLoginResultListener() {
        return loginResultListener;
    }

    public void setLoginResultListener(CTLoginManager.CTLoginResultListener listener) {
        this.loginResultListener = listener;
    }

    /** The logged-in member, or null when logged out. */
    public UserInfoViewModel getUserInfoModel() {
        return LoginManager.getUserModel();
    }

    /** A session value (ticket, USER_ID, ...), from memory or from the saved login. */
    public Object get(String key) {
        return LoginManager.getLoginSessionForKey(key);
    }

    public void logOut() {
        LoginUtil.logOut();
    }
}
