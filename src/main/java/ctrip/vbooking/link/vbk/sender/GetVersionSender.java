/*
 * Fetches the app's update information. Send posts the current version and the config key
 * getVerAdvisor to the update gateway URL. parseX digs a JSON-encoded settings value out of the
 * reply and maps it into a versionModel. The callback then gets (true, model) on success or
 * (false, null) on a network failure.
 */
package ctrip.vbooking.link.vbk.sender;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.business.commhttpclient.CtripHTTPCallback;
import ctrip.business.commhttpclient.CtripHTTPClient;
import ctrip.vbooking.link.vbk.Env;
import ctrip.vbooking.link.vbk.model.versionModel;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetVersionSender extends BaseSender {

    private static volatile GetVersionSender instance = null;

    public static GetVersionSender getInstance() {
        if (instance == null) {
            synchronized (GetVersionSender.class) {
                if (instance == null) {
                    instance = new GetVersionSender();
                }
            }
        }
        return instance;
    }

    /**
     * pId is not put in the body; v is sent as Version, and PlatformId is fixed at 1.
     */
    private String buildRequest(String pId,String v) {
        JSONObject request = new JSONObject();
        try {
            request.put("head", CtripHTTPClient.buildRequestHead(null));
            JSONArray configKeys = new JSONArray();
            configKeys.put("getVerAdvisor");
            request.put("ConfigKey", configKeys);
            request.put("Version", v);
            request.put("PlatformId", 1);
        } catch (Exception e) {
        }
        return request.toString();
    }

    /**
     * Reads Data.AppSettingList[0].Value, a string that holds more JSON, e.g.
     * {"version":"2.1","force":true,...}; only the first list entry is used. Any missing level, a
     * value that is not JSON, or a missing force flag (null cannot unbox into the boolean field)
     * throws here and makes the result null.
     */
    private versionModel parseX(String responseStr) {
        versionModel res = null;
        try {
            String value = JSON.parseObject(responseStr)
                    .getJSONObject("Data")
                    .getJSONArray("AppSettingList")
                    .getJSONObject(0).getString("Value")
                    .replaceAll("\\n", "");
            versionModel model = new versionModel();
            com.alibaba.fastjson.JSONObject ob = JSON.parseObject(value);
            model.timestamp =  ob.getString("timestamp");
            model.description = ob.getString("description");
            model.url =  ob.getString("url");
            model.androidurl =   ob.getString("androidurl");
            model.force = ob.getBoolean("force");
            model.version =  ob.getString("version");
            res = model;
        } catch (Exception ex) {

        }
        return res;
    }

    public void Send(String pId, String v, final CallBackObject callBack) {
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        String u = Env.getWayUrl("update");
        String requestBody = buildRequest(pId,v);
        httpClient.asyncPostWithTimeout(u, requestBody, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {

                // A network failure reports (false, null) when a callback is given.
                if (callBack != null) {
                    callBack.CallbackFunction(false, null);
                    return;
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                byte[] bytes = body.bytes();
                String responseString = new String(bytes, "utf-8");
                try {
                    // parseX catches its own errors and returns null, so a reply it cannot read
                    // makes no callback at all; the catch below is reached only if the callback
                    // itself throws.
                    versionModel data = parseX(responseString);
                    if (callBack != null && data != null) {
                        callBack.CallbackFunction(true, data);
                    }

                } catch (Exception e) {
                    if (callBack != null) {
                        callBack.CallbackFunction(false, null);
                    }
                    e.printStackTrace();
                }
            }
        }, DEFAULT_TIMEOUT);
    }
}
