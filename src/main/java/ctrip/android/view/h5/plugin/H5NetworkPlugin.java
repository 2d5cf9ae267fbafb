/*
 * Exposes a WebView JavaScript bridge call that turns a page's JSON command into a native request:
 * it packs the URL, method, headers, body and the WebView's cookies for that URL into one envelope
 * string and hands it to the SOTP manager. The answer arrives asynchronously in a callback, which
 * parses the envelope, copies returned cookies back into the WebView cookie store, logs a timing
 * metric tagged with the URL, and replies to the page under the command's callback tag. Replies
 * carry the page's sequence id so the page can match them to its requests.
 */
package ctrip.android.view.h5.plugin;

import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.view.h5.util.H5Global;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.other.CtripAppHttpRequest;
import ctrip.business.other.CtripAppHttpResponse;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.sender.commonality.httpsender.system.CtripAppHttpSotpManager;

import java.util.HashMap;

import org.json.JSONException;

public class H5NetworkPlugin extends H5Plugin {

	public static String TAG = "Network_a";

	/**
	 * Annotated so page JavaScript can call it; WebView runs such calls on its own background
	 * thread, not the UI thread.
	 */
	@JavascriptInterface
	public void sotpSendHttpRequest(String paramString) {
		writeLog(paramString);
		final H5URLCommand cmd = new H5URLCommand(paramString,"fast");
		final JSONObject object = cmd.getArgumentsDict2();
        String msId = "";
        String url_get = "";
        // Taken before any preparation, so business_cost covers parsing, sending and the round
        // trip.
        final long requestStartTime = System.currentTimeMillis();
        try {
            // Both spellings are accepted and "sequenceID" wins if both are present; with neither,
            // the reply carries an empty id.
            if (object.containsKey("sequenceID")){
                msId = object.getString("sequenceID");
            }
            else if (object.containsKey("sequenceId")){
                msId = object.getString("sequenceId");
            }
            final String sequenceID = msId;
            final String url = object.getString("url");
            // Copied out of the try block so the outer catch handlers can tag their metric with
            // the URL; it stays empty if the failure comes before the URL is read.
            url_get = url;
            if (!StringUtil.isCtripURL(url)) {
                // The page's cookies and the answer stay with the app's own servers.
                throw new IllegalArgumentException("not an app server: " + url);
            }
            String method = object.getString("method");
            String header = object.getString("header");
            String body = object.getString("body");
            CtripAppHttpRequest request = new CtripAppHttpRequest();
            JSONObject jsonObject ;
            // An absent or empty header, or the literal text "null", gets an empty object;
            // malformed header JSON throws a fastjson exception, which the handler below reports
            // as 604.
            if (!StringUtil.emptyOrNull(header) && !header.equalsIgnoreCase("null")) {
            	jsonObject = JSON.parseObject(header);
            } else {
            	jsonObject = new JSONObject();
            }
            
            // Defaults only fill keys the page left out, and the check is case-sensitive, so a
            // page-supplied "user-agent" ends up alongside the default "User-Agent".
            if (!jsonObject.containsKey("User-Agent")){
				jsonObject.put("User-Agent", H5Global.USER_AGENT_STRING);
			}
			if (!jsonObject.containsKey("Accept")) {
				jsonObject.put("Accept", "application/json");
			}
			if (!jsonObject.containsKey("Accept-Encoding")) {
				jsonObject.put("Accept-Encoding", "gzip, deflate");
			}
			if (!jsonObject.containsKey("Accept-Language")) {
				jsonObject.put("Accept-Language", "zh-CN,zh;q=0.8,en;q=0.6");
			}
			if (!jsonObject.containsKey("Content-Type")) {
				jsonObject.put("Content-Type", "application/json");
			}
			// The header object goes in as a JSON string nested inside the envelope, not as an
			// object; getCookie returns null when the store holds nothing for the URL.
			JSONObject jsonObjectTemp =  new JSONObject();
			jsonObjectTemp.put("header", jsonObject.toString());
			jsonObjectTemp.put("cookies", CookieManager.getInstance().getCookie(url));
			jsonObjectTemp.put("url", url);
			jsonObjectTemp.put("method", method);
			jsonObjectTemp.put("body", body);
			request.body = jsonObjectTemp.toString();
			LogUtil.d("AAAAA", "sotp request url = " + url );
            // Returns at once; every result from here on reaches the page only through this
            // callback.
            CtripAppHttpSotpManager.sendAppHttpRequest(request, new CtripAppHttpSotpManager.CallBack() {
                @Override
                public void onAppHttpRequestResult(BusinessResponseEntity responseEntity, int code) {
                	
                    // Milliseconds to seconds, e.g. 1530 ms gives 1.53.
                    double business_cost = (System.currentTimeMillis() - requestStartTime) / 1000.0;
                    /** 打点，要有url和状态码*/
                    HashMap<String, String> tags = new HashMap<>();
                    tags.put("url", url);
                    org.json.JSONObject dataJson = new org.json.JSONObject();
                    // A nonzero transport code goes into the metric as is, but the page is always
                    // told "1"; e.g. code 5 logs error_code "5" and the page sees "1".
                    if (code != 0) {
                    	LogUtil.d("ZZ", "异常 code = " + code);
                    	try {
							dataJson.put("sequenceId", sequenceID);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
                        String errorCode = String.valueOf(code);
                        tags.put("error_code", errorCode);
                        CtripActionLogUtil.logMetrics("o_sotp_send_http_request_fail", business_cost, tags);
                        callBackToH5(cmd.getCallbackTagName(), String.valueOf(1), dataJson);
						return;
                    }else {
                    	try {
	                    	// If the response bean is some other type, the ClassCastException
	                    	// falls into the generic handler and the page gets "1".
	                    	CtripAppHttpResponse ctripBaseBusinessResponse = (CtripAppHttpResponse) responseEntity.getResponseBean();
	                        String bodyType = ctripBaseBusinessResponse.body;
	                        org.json.JSONObject jsonObject = new org.json.JSONObject(bodyType);
	                        
	                        // The headers value is itself a JSON string; if it is missing, parsing
	                        // "" throws a JSONException and the 603 path runs.
	                        String headers = jsonObject.optString("headers","");
	                        org.json.JSONObject headersJson = new org.json.JSONObject(headers);
                        // A missing Status defaults to "1", so such a response is handled as a
                        // failure.
                        String statusCode = headersJson.optString("Status", "1");
	                        String cookies = jsonObject.optString("cookies","");
	                        String urlA = jsonObject.optString("url","");
                          String body = jsonObject.optString("body","");
	                        CookieManager cookieManager = CookieManager.getInstance();
	                        // Cookies are stored against the URL the server reports back, which
	                        // need not equal the request URL.
	                        cookieManager.setCookie(urlA, cookies);
	                        // Only the exact text "200" counts as success; a "304" or "201" takes
	                        // the failure branch and that status becomes the page's error code.
	                        if (statusCode.equals("200")) {
								dataJson.put("sequenceId", sequenceID);
								dataJson.put("status", statusCode);
								dataJson.put("response_header", headers);
								dataJson.put("body", body);
								callBackToH5(cmd.getCallbackTagName(), dataJson);
								CtripActionLogUtil.logMetrics("o_sotp_send_http_request_success", business_cost, tags);
								
							} else {
								// Failure replies carry only the sequence id, without the headers
								// or body.
								dataJson.put("sequenceId", sequenceID);
								tags.put("error_code", statusCode);
								CtripActionLogUtil.logMetrics("o_sotp_send_http_request_fail", business_cost, tags);
								callBackToH5(cmd.getCallbackTagName(), statusCode, dataJson);
							}
                        }catch (JSONException e) {
                        	e.printStackTrace();
	                        try {
								dataJson.put("sequenceId", sequenceID);
								LogUtil.d("ZZ", "异常 code = " + 603);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
	                        String errorCode = String.valueOf(603);
	                        tags.put("error_code", errorCode);
	                        CtripActionLogUtil.logMetrics("o_sotp_send_http_request_fail", business_cost, tags);
	                        callBackToH5(cmd.getCallbackTagName(), String.valueOf(1), dataJson);
                        }catch (Exception e) {
                            //不是明确的JSONException，一律1错误码返回
                            e.printStackTrace();
                            try {
                                dataJson.put("sequenceId", sequenceID);
                                LogUtil.d("ZZ", "异常 code = " + 1);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            String errorCode = String.valueOf(1);
                            tags.put("error_code", errorCode);
                            CtripActionLogUtil.logMetrics("o_sotp_send_http_request_fail", business_cost, tags);
                            callBackToH5(cmd.getCallbackTagName(), errorCode, dataJson);
                        }
                    }
                }
            });
        }catch (com.alibaba.fastjson.JSONException e){
            e.printStackTrace();
            org.json.JSONObject dataJson = new org.json.JSONObject();
            try {
                dataJson.put("sequenceId", msId);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String errorCode = String.valueOf(604);
            HashMap<String, String> tags_get = new HashMap<>();
            tags_get.put("url", url_get);
            tags_get.put("error_code", errorCode);
            CtripActionLogUtil.logMetrics("o_sotp_send_http_request_fail", 0, tags_get);
            callBackToH5(cmd.getCallbackTagName(), String.valueOf(1), dataJson);
        }catch (Exception e){//不是明确的JSONException，一律1错误码返回
            e.printStackTrace();
            org.json.JSONObject dataJson = new org.json.JSONObject();
            try {
                dataJson.put("sequenceId", msId);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String errorCode = String.valueOf(1);
            HashMap<String, String> tags_get = new HashMap<>();
            tags_get.put("url", url_get);
            tags_get.put("error_code", errorCode);
            CtripActionLogUtil.logMetrics("o_sotp_send_http_request_fail", 0, tags_get);
            callBackToH5(cmd.getCallbackTagName(), errorCode, dataJson);
        }

	}
}
