/*
 * Routes bus actions to Android screens. doDataJob compares the action string with a fixed set of
 * routes, builds an Intent for the target activity and starts it from the caller's context. Some
 * routes return the started activity class and others return true. Every other path returns an
 * empty string, including unknown actions, a null or empty action, vbkOpenUrl and goHome. The URL
 * and async entry points do no work.
 */
package ctrip.vbooking.link.vbk.bus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ctrip.business.bus.BusObject;
import ctrip.vbooking.link.vbk.activity.LoadDexInstallActivity;
import ctrip.vbooking.link.vbk.activity.MainActivity;
import ctrip.vbooking.link.vbk.activity.SettingActivity;
import ctrip.vbooking.link.vbk.activity.WebActivity;

import org.json.JSONObject;

public class TourBusObject extends BusObject {

	public static BusObject.AsyncCallResultListener sTourCityListCrnCallback = null;

	public static class ActionType {

		public static final String VBK_ACTION = "vbk/vbk_home";

	}

	public TourBusObject(String busHost) {

		super(busHost);

	}

	@Override
	public Object doDataJob(Context context, String action, Object... params) {
		// A null or empty action skips every route and falls through to the empty-string return.
		if (!TextUtils.isEmpty(action)) {
			if (action.equals("vbk/goMain")) {
				// Only a String first param is used; a missing, null or non-String first param
				// sends an empty string as the decodeString extra.
				String url = params != null && params.length > 0 && params[0] instanceof String ? (String) params[0] : "";
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("decodeString", url);
				context.startActivity(intent);
				return MainActivity.class;
			} else if (action.equals("vbk/dex_install")) {
				Intent intent = new Intent(context, LoadDexInstallActivity.class);
				// NEW_TASK lets this start succeed even when the context is not an Activity, such
				// as an application context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}else if (action.equals("vbk/vbkLogin")) {
				Intent intent = new Intent(context, MainActivity.class);
				// CLEAR_TOP finishes any activities stacked above an existing MainActivity in the
				// task before it is shown.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				return MainActivity.class;
			}else if(action.equals("vbk/vbkSetting")) {
				Intent intent = new Intent(context, SettingActivity.class);
				context.startActivity(intent);
				return true;
			}else if(action.equals("vbk/vbkOpenUrl")) {
				try {
					// params[0] must be a JSON object string. A missing or malformed value throws,
					// and the catch below ends the route without starting anything. Keys absent
					// from the JSON come back from optString as "", so {"url":"u"} gives url "u"
					// and empty back, title and isShowNavBar.
					String shareData = (String) params[0];
					JSONObject shareJson = new JSONObject(shareData);
					String isShowNavBar=shareJson.optString("isHideNavBar");
					String url=shareJson.optString("url");
					String back=shareJson.optString("back");
					String title=shareJson.optString("title");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("url",url);
					// The value read from the JSON key isHideNavBar is stored under the bundle key
					// isShowNavBar.
					bundle.putString("isShowNavBar",isShowNavBar);
					bundle.putString("back",back);
					bundle.putString("title",title);
					intent.putExtra("data", bundle);
					intent.setClass(context, WebActivity.class);
					context.startActivity(intent);
				}catch (Exception e){
				}
			}else if (action.equals("vbk/goHome")){
				Intent intent = new Intent(context, MainActivity.class);
				// Adds the extra back=home to the start.
				intent.putExtra("back","home");
				context.startActivity(intent);
			}

		}
		return "";
	}

	@Override
	public Object doURLJob(Context context, String action) {
		return null;
	}

	@Override
	public void doAsyncDataJob(Context context, String action, BusObject.AsyncCallResultListener listener, Object... params) {

	}

	@Override
	public void doAsyncURLJob(Context context, String action, BusObject.AsyncCallResultListener listener) {

	}

}
