package ctrip.android.view.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ctrip.android.view.CtripLoginActivity;
import ctrip.android.view.model.CtripLoginModel;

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
}
