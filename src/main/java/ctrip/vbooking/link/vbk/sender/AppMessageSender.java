/*
 * Reports a push message's delivery state to the appMessage endpoint. getInstance lazily builds
 * one shared sender with double-checked locking. Send builds the JSON body and posts it
 * asynchronously, and neither the reply nor a failure reaches the caller's callback.
 */
package ctrip.vbooking.link.vbk.sender;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.business.commhttpclient.CtripHTTPCallback;
import ctrip.business.commhttpclient.CtripHTTPClient;
import ctrip.vbooking.link.vbk.Env;

import java.io.IOException;

import org.json.JSONObject;

public class AppMessageSender extends BaseSender {

    /**
     * volatile makes the instance written inside the lock visible to the unlocked first check.
     */
    private static volatile AppMessageSender instance = null;

    public static AppMessageSender getInstance() {
        if (instance == null) {
            synchronized (AppMessageSender.class) {
                if (instance == null) {
                    instance = new AppMessageSender();
                }
            }
        }
        return instance;
    }

    /**
     * The body holds a common request head, the message id under MsgId and the status under Status
     * (PushReceiver sends 0 on receipt and 1 on open); an exception while putting leaves a partial
     * object.
     */
    private String buildRequest(String pId, int pStatus) {
        JSONObject request = new JSONObject();
        try {
            request.put("head", CtripHTTPClient.buildRequestHead(null));
            request.put("MsgId", pId);
            request.put("Status", pStatus);
        } catch (Exception ignored) {
        }
        return request.toString();
    }

    public void Send(String pId, int pStatus, final CallBackObject callBack) {
        CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();
        String url = Env.getUrl("appMessage");
        String requestBody = buildRequest(pId, pStatus);
        httpClient.asyncPostWithTimeout(url, requestBody, new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callBack != null) {
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                //木有回调
            }
        }, DEFAULT_TIMEOUT);
    }
}
