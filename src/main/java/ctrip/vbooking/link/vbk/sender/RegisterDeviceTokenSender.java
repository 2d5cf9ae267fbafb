/*
 * Registers the device's push token with the registerDeviceToken gateway endpoint. Send builds a
 * JSON body of the token and device details and posts it asynchronously. The reply body is read
 * and decoded but not used, and the callback passed to Send is not called on any path.
 */
package ctrip.vbooking.link.vbk.sender;

import android.os.Build;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.business.commhttpclient.CtripHTTPCallback;
import ctrip.business.commhttpclient.CtripHTTPClient;
import ctrip.vbooking.link.vbk.Env;

import java.io.IOException;

import org.json.JSONObject;

public class RegisterDeviceTokenSender extends BaseSender {

    private static volatile RegisterDeviceTokenSender instance = null;

    public static RegisterDeviceTokenSender getInstance() {
        if (instance == null) {
            synchronized (RegisterDeviceTokenSender.class) {
                if (instance == null) {
                    instance = new RegisterDeviceTokenSender();
                }
            }
        }
        return instance;
    }

    /**
     * The body holds the token, platform 1, the active flag, the device model, the SDK level as a
     * string, the network type, whether notices are allowed and the app version; PushReceiver
     * passes true for isActive and the app version name as deviceVersion.
     */
    private String buildRequest(String deviceToken,boolean isActive,String network,boolean allowNotice,String deviceVersion) {
        JSONObject request = new JSONObject();
        try {
            request.put("head", CtripHTTPClient.buildRequestHead(null));
            request.put("deviceToken",deviceToken );
            request.put("platform",1 );
            request.put("isActive",isActive);
            request.put("mobileModel", Build.MODEL);
            request.put("systemVersion",Build.VERSION.SDK);
            request.put("network",network);
            request.put("allowNotice",allowNotice);
            request.put("deviceVersion",deviceVersion);

        } catch (Exception ignored) {
        }
        return request.toString();
    }

    public void Send(String deviceToken,boolean isActive,String network,boolean allowNotice,String deviceVersion, final CallBackObject callBack) {
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        String url = Env.getWayUrl("registerDeviceToken");
        String requestBody = buildRequest(deviceToken, isActive, network, allowNotice, deviceVersion);
        httpClient.asyncPostWithTimeout(url, requestBody, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callBack != null) {
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                ResponseBody body = response.body();
                // Reading the bytes consumes the body; the decoded text is not used further.
                byte [] bytes =body.bytes();
                String text = new String(bytes,"utf-8");
            }
        }, DEFAULT_TIMEOUT);
    }
}
