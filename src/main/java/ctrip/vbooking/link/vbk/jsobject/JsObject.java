/*
 * Bridges JavaScript in a WebView to native features. Page script calls each @JavascriptInterface
 * method off the main thread. Each method either starts native UI (share sheet, album, camera,
 * browser, player, file chooser) or answers the page. Answers go through callbackH5, which posts
 * to the handler and calls the page's __vbridge_callback with a key and a value escaped for a
 * single-quoted JavaScript string. pickPhotosCallback and cameraCallback have no
 * @JavascriptInterface, so only native code can call them. The Handler binds to the Looper of the
 * thread that builds this object, so it must be constructed on a thread with one.
 */
package ctrip.vbooking.link.vbk.jsobject;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import ctrip.android.view.h5.plugin.H5SharePlugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.share.CTShare;
import ctrip.vbooking.link.vbk.activity.PicAlbumActivity;
import ctrip.vbooking.link.vbk.util.AndroidUtil;
import ctrip.vbooking.link.vbk.util.LogUtil;
import ctrip.vbooking.link.vbk.util.PhotoUtil;
import ctrip.vbooking.link.vbk.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsObject {
  private Activity context;
  private WebView webView;
  private Handler handler = new Handler();
  public JsObject(WebView webView, Activity context) {
    this.webView = webView;
    this.context = context;
  }
  /**
   * 自定义分享
   */
  @JavascriptInterface
  public void callCustomShare(String param) {
	  try {
		  // The share runs later on the UI thread through webView.post. If parsing the command
		  // throws, the catch below ends the call and no share sheet opens.
		  final H5URLCommand cmd = new H5URLCommand(param);
		  final JSONObject object = cmd.getArgumentsDict();
		  webView.post(new Runnable() {

			@Override
			public void run() {
			  JSONArray dataList = object.optJSONArray("dataList");
			  String businessCode = object.optString("businessCode", "");
			  // meta is optional; when it is absent, share result toasts stay enabled.
			  JSONObject meta = cmd.getArgumentsDict().optJSONObject("meta");
			  boolean isDisableShareResultToast = false;
			  if (meta != null) {
				  isDisableShareResultToast = meta.optBoolean("isDisableShareResultToast");
			  }
			  // OR-ing the channel flags builds one mask, so the sheet offers all eight options
			  // together.
			  int shareType = CTShare.CTShareType.CTShareTypeWeixinFriend.getValue()
					  | CTShare.CTShareType.CTShareTypeWeixinCircle.getValue()
					  | CTShare.CTShareType.CTShareTypeQQ.getValue()
					  | CTShare.CTShareType.CTShareTypeQQZone.getValue()
					  | CTShare.CTShareType.CTShareTypeSMS.getValue()
					  | CTShare.CTShareType.CTShareTypeEmail.getValue()
					  | CTShare.CTShareType.CTShareTypeCancel.getValue()
					  | CTShare.CTShareType.CTShareTypeCopy.getValue();
			  CTShare share = new CTShare(context, businessCode);
			  // The result listener reports back to the page callback named in the command.
			  share.doCustomShare(H5SharePlugin.getShareDataSourceListener(dataList, isDisableShareResultToast),
					  H5SharePlugin.getShareResultListener(null, cmd.getCallbackTagName()), shareType);
			}
		  });
	  } catch (Exception e) {
	  }
  }
  /**
   * 关闭app
   */
  @JavascriptInterface
  public void exitApp() {
	  LogUtil.e("exitApp");
	  handler.post(new Runnable() {

		@Override
		public void run() {
		  // Posted, so that the activity teardown runs on the handler's thread rather than the
		  // bridge thread.
		  CtripBaseApplication.getInstance().killAllActivity();
		}
	  });
  }
  /**
   * 获取通知tooken
   */
  @JavascriptInterface
  public void getDeviceToken() {
      LogUtil.e("getDeviceToken");
	  handler.post(new Runnable() {

		@Override
		public void run() {
		  // Builds the same script callbackH5 would for key getDeviceToken, but without logging
		  // it, and deviceToken is computed on the handler's thread.
		  webView.loadUrl("javascript:__vbridge_callback('getDeviceToken','"+escapeJsString(deviceToken())+"')");
	  }
	});
  }
  /**
   * 获取设备信息
   */
	@JavascriptInterface
	public void getDeviceInfo() {
		LogUtil.e("getDeviceInfo");
		// deviceInfo is built on the bridge thread; only the script call is posted.
		callbackH5("getDeviceInfo", deviceInfo());
	}
  /**
   * webview相册
   */
	@JavascriptInterface
	public void pickPhotos(int maxPhotosCount) {
		LogUtil.e("pickPhotos maxPhotosCount = " + maxPhotosCount);
		Intent iPic = new Intent(context, PicAlbumActivity.class);
		iPic.putExtra("maxSize", maxPhotosCount);
		// Request code 103 tags the album result returned to this activity.
		context.startActivityForResult(iPic, 103);
	}
  /**
   * webview相机
   */
	@JavascriptInterface
	public void openCamera() {
		LogUtil.e("openCamera");
		PhotoUtil.getPhotoFromCarema(context);
	}



	/**
	 * 打开浏览器
	 */
	@JavascriptInterface
	public void openInBrowser(String url) {
		LogUtil.e("openBrowser : " + url);
		AndroidUtil.openBrowser(context, url);
	}

	/**
	 * 打开播放器
	 */
	@JavascriptInterface
	public void openInPlayer(String url) {
		LogUtil.e("openInPlayer : " + url);
		AndroidUtil.playAudio(context, url);
	}


	/**
	 * 选择文件
	 */
	@JavascriptInterface
	public void chooseFile() {
		LogUtil.e("chooseFile");
		AndroidUtil.showFileChooser(context);
	}

	public void cameraCallback(String path) {
		callbackH5("openCamera", path);
	}
	public void pickPhotosCallback(String path) {
		callbackH5("pickPhotos", path);
	}

	/**
	 * Both parts are escaped. A null value becomes the text null inside quotes, e.g.
	 * __vbridge_callback('openCamera','null').
	 */
	private void callbackH5(final String key, final String value) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String script = "javascript:__vbridge_callback('" + escapeJsString(key) + "','" + escapeJsString(value) + "')";
				LogUtil.e(script);
				webView.loadUrl(script);
			}
		});
	}

	/**
	 * Escapes backslash, both quote marks, CR, LF and U+2028/U+2029, any of which could end the
	 * literal or the script line; it's becomes it\'s. Other characters pass through unchanged, and
	 * null returns the text null.
	 */
	private static String escapeJsString(String s) {
		if (s == null) {
			return "null";
		}
		// Spare capacity absorbs a few added escape characters before the builder must grow.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

  public String deviceToken() {
	// Uses the client id saved in shared preferences first. Only when that is empty does it ask
	// JPush for its registration id, and it caches a non-empty result for later calls.
	String umengClientId = AndroidUtil.getClientIdFromSharedPreference(CtripBaseApplication.getInstance());
	if (TextUtils.isEmpty(umengClientId)){
	  umengClientId=JPushInterface.getRegistrationID(CtripBaseApplication.getInstance());
	  if (!TextUtils.isEmpty(umengClientId)){
		AndroidUtil.putClientIdToSharedPreference(context,umengClientId);
	  }
	}
	JSONObject jsonObject= null;
	try {
	  jsonObject = new JSONObject();
	  jsonObject.put("token",umengClientId);
	} catch (JSONException e) {
	  e.printStackTrace();
	}
	// Wraps the id as {"token":id} and passes it through StringUtil.encodeString. A null id makes
	// put drop the key, leaving {}.
	return StringUtil.encodeString(jsonObject!=null?jsonObject.toString():null);
  }

  /**
   * Same lookup and caching as deviceToken, but static: it caches through the application context
   * and returns the raw id without JSON or encoding.
   */
  public static String deviceTokenString() {
	String umengClientId = AndroidUtil.getClientIdFromSharedPreference(CtripBaseApplication.getInstance());
	if (TextUtils.isEmpty(umengClientId)){
	  umengClientId=JPushInterface.getRegistrationID(CtripBaseApplication.getInstance());
	  if (!TextUtils.isEmpty(umengClientId)){
		AndroidUtil.putClientIdToSharedPreference(CtripBaseApplication.getInstance(),umengClientId);
	  }
	}
	return umengClientId;
  }

  /**
   * Collects phone model, Android version and app version name. A JSONException stops filling, but
   * keys already added are kept and the object is still encoded and returned.
   */
  private String deviceInfo() {
	JSONObject json = new JSONObject();
	try {
	  //手机型号
	  json.put("device",AndroidUtil.getPhoneModel());
	  //安卓版本
	  json.put("system",AndroidUtil.getAndroidVersion());
	  //版本号
	  json.put("version", AndroidUtil.getVersionName(context));
	} catch (JSONException e) {
	  e.printStackTrace();
	}
	LogUtil.e("deviceInfo" + json.toString());
	return StringUtil.encodeString(json != null ? json.toString() : null);
  }
}
