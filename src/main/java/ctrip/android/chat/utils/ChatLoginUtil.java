/*
 * Static helpers over CtripLoginManager that supply the chat login's user id and password, report
 * login state, and open the login screen.
 */
package ctrip.android.chat.utils;

import android.app.Activity;

import ctrip.android.view.manager.CtripLoginManager;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.LogUtil;

/**
 * Reads the current user straight from CtripLoginManager; logged out (no model), the uid and
 * password are null.
 */
public class ChatLoginUtil {

    public static String getLoginUid() {
        UserInfoViewModel userInfoViewModel = CtripLoginManager.getUserModel();
        return userInfoViewModel == null ? null : userInfoViewModel.userID;
    }

    public static String getLoginPwd() {
        UserInfoViewModel userInfoViewModel = CtripLoginManager.getUserModel();
        return userInfoViewModel == null ? null : userInfoViewModel.authentication;
    }

    /**
     * True unless CtripLoginManager reports logged out; it does not check the user model that the
     * getters read.
     */
    public static boolean isLogin(){
        return !CtripLoginManager.isLoginOut();
    }

    /**
     * Builds a login request with member display turned off and hands it to CtripLoginManager. Any
     * exception is only logged, so the caller never learns that the launch failed.
     */
    public static void jumpToLogin(Activity activity) {
        try {
            CtripLoginModel.LoginModelBuilder builder = new CtripLoginModel.LoginModelBuilder(3, "just_login");
            builder.setShowMemberOrNot(false);
            CtripLoginModel loginModel = builder.creat();
            CtripLoginManager.goLogin(loginModel, activity);
        } catch (Exception ex) {
            LogUtil.d("Error", ex.toString());
        }
    }
}
