package ctrip.android.view.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ctrip.android.login.manager.LoginManager;
import ctrip.android.view.CtripLoginActivity;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.business.util.WeChatUtil;
import ctrip.business.viewmodel.UserInfoViewModel;

/**
 * 业务所有登录类
 */
public class CtripLoginManager {
	public static final String LOGIN_BUILDER = "LoginModelBuilder";
	public static final String LOGIN_FRAGMENT_TAG="login fragment tag";
	public static final String LOGIN_CALLBACK_TAG="login callback tag";
	public static final String LOGIN_MEMBER_RESULT="member result ";
	public static final String LOGIN_NO_MEMBER_RESULT="no member result ";
	public static final String LOGIN_REGSTER_RESULT="register result ";
	/**
	 * Default request code used by the two-argument goLogin.
	 */
	public static final int LOGIN_TAG=0x4001;

	public static final int LoginForMemberTag=1;
	
	public static final int RegisterTag=2;
	
	public static final int QucikLoginTag=3;
	
	public static final int REGISTER_CALLBACK=1;
	public static final int MEMEBER_CALLBACK=2;
	public static final int NO_MEMBER_CALLBACK=3;
	
	
	public interface OnLoginInterface{
		public void onNotMermberLogin();
		public void onMemrmberLoginFinished();
	}
	
	public interface OnLoginSucess{
		public void onLoginFinished();
	}
	
	public static void goLogin(CtripLoginModel loginModel,Activity activity){
		goLogin(loginModel, activity,LOGIN_TAG);
	}
	
	/**
	 * Nothing happens if the model or activity is null. The LOGIN_TAG parameter hides the class
	 * constant and becomes the request code, so the caller must check that same code in
	 * onActivityResult.
	 */
	public static void goLogin(CtripLoginModel loginModel,Activity activity,int LOGIN_TAG){
		if(loginModel!=null&&activity!=null){
			Intent intent=new Intent(activity,CtripLoginActivity.class);
			Bundle bundle=new Bundle();
			// Only the model's builder is passed to the login activity, under the key
			// LOGIN_BUILDER.
			bundle.putSerializable(LOGIN_BUILDER, loginModel.builder);
			intent.putExtras(bundle);
			activity.startActivityForResult(intent,LOGIN_TAG);
		}
	}

	/**
	 * Opens the vbk login page (the account/password login of ctrip.android.login) with the
	 * model's builder under LOGIN_BUILDER. decodeUrl, the page a deep link asked for, travels as
	 * "decodeString" so the login page can open it after login; from travels as "url". From a
	 * context that is not an Activity (a receiver) the page starts in a new task.
	 */
	public static void goLoginVbk(CtripLoginModel loginModel, Context context, String from, String decodeUrl) {
		if (loginModel == null || context == null) {
			return;
		}
		Intent intent = new Intent(context, ctrip.android.login.view.commonlogin.CtripLoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(LOGIN_BUILDER, loginModel.builder);
		bundle.putString("url", from == null ? "" : from);
		bundle.putString("decodeString", decodeUrl == null ? "" : decodeUrl);
		intent.putExtras(bundle);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static boolean isMemberLogin() {
		return LoginManager.isMemberLogin();
	}

	public static boolean isNonMemberLogin() {
		return LoginManager.isNonMemberLogin();
	}

	public static boolean isLoginOut() {
		return LoginManager.isLoginOut();
	}

	public static UserInfoViewModel getUserModel() {
		return LoginManager.getUserModel();
	}

	/** 0 = logged out, 1 = member, 2 = non-member */
	public static void updateLoginStatus(int status) {
		LoginManager.updateLoginStatus(status);
	}

	public static void updateUserModel(UserInfoViewModel userModel) {
		LoginManager.updateUserModel(userModel);
	}

	public static void updateLoginSession(String key, String value) {
		LoginManager.updateLoginSession(key, value);
	}

	public static String getLoginSessionForKey(String key) {
		return LoginManager.getLoginSessionForKey(key);
	}

	/** whether this start came from a WeChat wake-up for login */
	public static boolean isWechatWakeUp() {
		return WeChatUtil.hasWeChatMark(WeChatUtil.WeChatBussinessType.Login);
	}

	/**
	 * Posted when a login flow ends: success, the login type (1 member, 2 non-member) and a
	 * message.
	 */
	public static class CtripLoginEvent {
		public boolean success;
		public int loginType;
		public String message;

		public CtripLoginEvent(boolean success, int loginType, String message) {
			this.success = success;
			this.loginType = loginType;
			this.message = message;
		}
	}
}
