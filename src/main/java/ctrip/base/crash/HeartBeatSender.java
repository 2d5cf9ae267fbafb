/*
 * Sends a heartbeat carrying the device snapshot, a timestamp and an app id to a collection
 * endpoint. It uses the same encoding and Base64 wrapping as crash uploads but skips gzip
 * compression. The request is asynchronous with a 10 second timeout, and its outcome is only
 * logged.
 */
package ctrip.base.crash;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.base.core.http.SOAHTTPUtil;
import ctrip.business.commhttpclient.CtripHTTPCallback;
import ctrip.business.commhttpclient.CtripHTTPClient;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;

public class HeartBeatSender {
    private static final String HEART_BEAT_URL = "11600/heartBeat.json";
    private static final int DEFAULT_TIMEOUT = 10000;

    public static void sendHeartBeat() {
        CtripHTTPClient serviceClient = CtripHTTPClient.getNewClient();
        JSONObject json = new JSONObject();
        json.put("deviceInfo", CrashDeviceInfoCollector.collector());
        json.put("timestamp", System.currentTimeMillis());
        json.put("appId", CtripConfig.isProductEnv() ? "100100001" : "100100002");

        byte[] encodeBytes = EncodeUtil.Encode(json.toString().getBytes());
        String base64Str = "";
        // A null result from EncodeUtil leaves the key as an empty string, and the heartbeat is
        // still sent.
        if (encodeBytes != null) {
            base64Str = Base64.encodeToString(encodeBytes, Base64.NO_WRAP);
        }
        JSONObject logObject = new JSONObject();
        logObject.put("key", base64Str);
        // Nothing is cached or retried; a failed heartbeat is logged and dropped.
        serviceClient.asyncPostWithTimeout(SOAHTTPUtil.generateUrl(HEART_BEAT_URL, false), logObject.toString(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                LogUtil.e("heartbeat request fail: " + request.toString());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                LogUtil.e("heartbeat request success: " + response.toString());
            }
        }, DEFAULT_TIMEOUT);
    }
}
