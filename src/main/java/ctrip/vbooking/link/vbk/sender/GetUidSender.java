/*
 * Asks a server for the current advisor and checks whether it holds a given role. Send posts the
 * body from buildRequest to a URL the caller supplies and turns the JSON reply into a callback
 * with a success flag and a number.
 */
package ctrip.vbooking.link.vbk.sender;

import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.business.commhttpclient.CtripHTTPCallback;
import ctrip.business.commhttpclient.CtripHTTPClient;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUidSender extends BaseSender {

    private static volatile GetUidSender instance = null;
    public static GetUidSender getInstance() {
        if (instance == null) {
            synchronized (GetVersionSender.class) {
                if (instance == null) {
                    instance = new GetUidSender();
                }
            }
        }
        return instance;
    }

    /**
     * The body carries only the head and advisorId 0; pId does not reach it.
     */
    private String buildRequest(String pId) {
        JSONObject request = new JSONObject();
        try {
            request.put("head", CtripHTTPClient.buildRequestHead(null));
            request.put("advisorId", 0);
        } catch (Exception e) {
        }
        return request.toString();
    }

    /**
     * Results: (true, advisorId) on a role match. (false, 10086) when Ack is Success but the
     * advisor, its role list or the role is missing. (false, -1) on a network or parse failure,
     * or when Ack is not Success.
     */
    public void Send(String pId,String url, final CallBackObject callBack) {
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        String requestBody = buildRequest(pId);
        httpClient.asyncPostWithTimeout(url, requestBody, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure reports -1, and only when a callback is given.
                if (callBack != null) {
                    callBack.CallbackFunction(false, -1);
                    return;
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                // The whole body is read into memory and decoded as UTF-8.
                byte[] bytes =body.bytes();
                String text = new String(bytes,"utf-8");
                if (text != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(text);
                        // A missing ResponseStatus leaves statedata null, so optString throws and
                        // the catch reports -1.
                        JSONObject statedata = jsonObject.optJSONObject("ResponseStatus");
                        String res = statedata.optString("Ack");
                        // Ack must equal Success exactly, case included, so "success" reports -1.
                        if (TextUtils.isEmpty(res) || !res.equals("Success")){
                            callBack.CallbackFunction(false, -1);
                        } else {
                            JSONObject advisor = jsonObject.optJSONObject("advisor");
                            if(advisor == null){
                                callBack.CallbackFunction(false, 10086);
                            } else {
                                // optInt gives 0 when advisorId is missing, so a role match can
                                // report (true, 0).
                                int advisorId = advisor.optInt("advisorId");
                                JSONArray advisorRoleList = advisor.optJSONArray("advisorRoleList");
                                if(advisorRoleList == null || advisorRoleList.length() == 0){
                                    callBack.CallbackFunction(false, 10086);
                                } else {
                                    // The first entry whose advisorRoleId is 13 wins and ends the
                                    // callback; null or non-object entries are skipped, e.g. role
                                    // ids [7, 13] match at index 1.
                                    int s = advisorRoleList.length();
                                    for(int i = 0; i < s; i++) {
                                        JSONObject item = advisorRoleList.optJSONObject(i);
                                        if(item != null && item.optInt("advisorRoleId", 0) == 13){
                                            callBack.CallbackFunction(true, advisorId);
                                            return;
                                        }
                                    }
                                    // Reached only after the whole list was scanned without a
                                    // match.
                                    callBack.CallbackFunction(false, 10086);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // JSON errors, including a body that is not a JSON object, report -1.
                        callBack.CallbackFunction(false, -1);
                    }
                }
            }
        }, DEFAULT_TIMEOUT);
    }
}
