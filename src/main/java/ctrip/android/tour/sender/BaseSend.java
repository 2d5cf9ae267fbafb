/*
 * Shared plumbing for the tour senders. newRequest builds a body with the common head and
 * subclasses add their fields. postJson sends the body with the 20-second timeout and turns every
 * outcome into one JsonResponseHandler call. Senders then report to their CallBackObject from that
 * handler.
 */
package ctrip.android.tour.sender;

import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.business.commhttpclient.CtripHTTPCallback;
import ctrip.business.commhttpclient.CtripHTTPClient;
import ctrip.foundation.util.LogUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the tour senders: each POSTs a JSON body with the common request head to a TourConfig
 * URL and reports through CallBackObject.
 */
public class BaseSend {

    /**
     * Request timeout of the senders, 20 seconds.
     */
    protected static final int TIMEOUT = 1000 * 20;

    public interface CallBackObject {
        /**
         * Implemented by callers; isSuccess says whether object holds a result.
         */
        void CallbackFunction(boolean isSuccess, Object object);
    }

    /**
     * Gets the parsed reply body, or null when the request failed, the reply was not a success
     * or its body was empty or not JSON.
     */
    protected interface JsonResponseHandler {
        void onResult(JSONObject response);
    }

    /**
     * A request body holding the common request head.
     */
    protected static JSONObject newRequest() {
        JSONObject request = new JSONObject();
        try {
            // If the head cannot be added, the error is logged and a body without a head is
            // returned, so the request is still sent.
            request.put("head", CtripHTTPClient.buildRequestHead(null));
        } catch (JSONException e) {
            LogUtil.e("BaseSend", "head: " + e.toString());
        }
        return request;
    }

    /**
     * POSTs body to url and hands the parsed reply to handler on the HTTP client's thread. An
     * empty url counts as a failure.
     */
    protected static void postJson(String url, JSONObject body, final JsonResponseHandler handler) {
        if (TextUtils.isEmpty(url)) {
            // Reported synchronously on the caller's thread, unlike the asynchronous replies
            // below.
            handler.onResult(null);
            return;
        }
        CtripHTTPClient.getNewClient().asyncPostWithTimeout(url, body.toString(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                handler.onResult(null);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                JSONObject json = null;
                try {
                    if (response.isSuccessful()) {
                        // The body is decoded as UTF-8 whatever charset the reply declares.
                        String text = new String(response.body().bytes(), "utf-8");
                        if (!TextUtils.isEmpty(text)) {
                            json = new JSONObject(text);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("BaseSend", "parse: " + e.toString());
                    json = null;
                }
                handler.onResult(json);
            }
        }, TIMEOUT);
    }
}
