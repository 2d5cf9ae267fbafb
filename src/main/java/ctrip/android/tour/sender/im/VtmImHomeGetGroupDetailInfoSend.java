/*
 * Posts a group-detail request for one group ID to the tour environment URL and hands the
 * "GroupDetailInfoList" string from the reply to the caller's callback. getInstance stores the ID
 * on one shared instance, buildRequest reads it into the JSON body, and Send posts that body
 * asynchronously. Because the ID lives on the shared instance, getInstance must be called right
 * before Send, and a later getInstance call replaces the ID that the next Send will post.
 */
package ctrip.android.tour.sender.im;

import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.sender.BaseSend;
import ctrip.business.commhttpclient.CtripHTTPCallback;
import ctrip.business.commhttpclient.CtripHTTPClient;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VtmImHomeGetGroupDetailInfoSend extends BaseSend {
	private static VtmImHomeGetGroupDetailInfoSend instance = null;
	private String uid;// 群组ID

	private VtmImHomeGetGroupDetailInfoSend() {

	}

	/**
	 * Creates the single instance on first use and overwrites its uid on every call, so Send
	 * always posts the ID from the latest call.
	 */
	public static VtmImHomeGetGroupDetailInfoSend getInstance(String uid) {
		if (instance == null) {
			if (instance == null)
				instance = new VtmImHomeGetGroupDetailInfoSend();
		}
		instance.uid = uid;
		return instance;
	}

	/**
	 * Builds a body holding the common request head from CtripHTTPClient and the ID under
	 * "GroupIds"; if a put throws, whatever was added so far is still returned as a string.
	 */
	private String buildRequest() {
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest
					.put("head", CtripHTTPClient.buildRequestHead(null));
			jsonRequest.put("GroupIds", uid);
		} catch (JSONException e) {
			return jsonRequest.toString();
		}

		return jsonRequest.toString();
	}

	public void Send(final CallBackObject callBack) {


		// The URL is looked up by this key for the current environment in TourConfig.
		String app_url = TourConfig.getInstance().GetEnvURL(
				"index_VtmImHomeGetGroupDetailInfo");


		
		CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
		// The last argument, 1000 * 20, is the timeout in milliseconds, that is 20 seconds.
		httpClient.asyncPostWithTimeout(app_url, buildRequest(),
				new CtripHTTPCallback() {

					@Override
					public void onFailure(Request arg0, IOException arg1) {
						/**请求失败处理，这里返回的是null**/ 
						if (callBack != null)
							callBack.CallbackFunction(false, null);
					}


					@Override
					public void onResponse(Response response) throws IOException {
						ResponseBody body = response.body();
						// The whole body is read into memory and decoded as UTF-8 before any
						// parsing.
						byte[] byteArray = body.bytes();
						//将字符数组转成String，通过其构造函数:public String(byte bytes[], String charsetName)
						String responseStr=new String(byteArray, "utf-8");
						
						try {
							// The callback fires with true and a non-empty
							// "GroupDetailInfoList". An empty body, bad JSON or a missing key
							// reports false with null data.
							String GroupDetailInfoList = null;
							if(!TextUtils.isEmpty(responseStr)){
								try {
									JSONObject json_current = new JSONObject(
											responseStr);
									
								    // getString throws when the key is absent; the inner catch
								    // handles that and leaves the list null.
								    GroupDetailInfoList = json_current.getString("GroupDetailInfoList");
								    System.out.println("GroupDetailInfoList---------->"+GroupDetailInfoList);
								   
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (callBack != null) {
								if (!TextUtils.isEmpty(GroupDetailInfoList)) {
									callBack.CallbackFunction(true, GroupDetailInfoList);
								} else {
									callBack.CallbackFunction(false, null);
								}
							}
						
						} catch (Exception e) {
							// Exceptions thrown by the callback itself land here and are only
							// logged, so the caller hears nothing further.
							LogUtil.e("TAG", "解析失败---------->"+e.toString());
						}
					}

				}, 1000 * 20);
		
		
		
		
		
	}
}
