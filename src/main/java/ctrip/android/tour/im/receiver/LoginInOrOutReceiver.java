package ctrip.android.tour.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import ctrip.android.chat.utils.LoginInOrOutModel;
import ctrip.android.tour.im.utils.ChatCommonFunction;
import ctrip.business.controller.CtripConfig;

public class LoginInOrOutReceiver extends BroadcastReceiver {
	/**
	 * Static, so the alternation count is shared by every instance of this receiver in the
	 * process.
	 */
	private static int times=1;
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		//登陆广播
		if(!TextUtils.isEmpty(action) && action.equals("GLOABLE_LOGIN_SUCCESS_NOTIFICATION")){
			
			if (CtripConfig.IS_TEST) {
				Log.e("LoginInOrOutReceiver", "--------------LoginInOrOutReceiver-------------");
			}
			// Login broadcasts alternate. The first runs doLoginIn and the next only resets the
			// counter, so only every other broadcast logs in; a logout resets the counter.
			if(times>1){
				times=1;
			}else{
				LoginInOrOutModel.getInstance().doLoginIn(null);
				times++;
			}
		}else if(!TextUtils.isEmpty(action) && action.equals("GLOABLE_LOGOUT_SUCCESS_NOTIFICATION")){
			LoginInOrOutModel.getInstance().doLogout();
			times=1;
			ChatCommonFunction.saveIMUserToSP(context, false);
		}
	}

}
