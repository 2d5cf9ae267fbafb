/*
 * One shared sender builds a JSON body with the standard request head and posts it asynchronously
 * with the default timeout. It turns the answer into a (success, advisorId) pair for the
 * CallBackObject. A null callBack means the result is dropped.
 */
package ctrip.android.login.sender;

import android.text.TextUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import ctrip.business.commhttpclient.CtripHTTPCallback;
import ctrip.business.commhttpclient.CtripHTTPClient;
import ctrip.vbooking.link.vbk.sender.BaseSender;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Asks the advisor service (getAdvisorInfo) which advisor the logged-in user is, so the login
 * page knows where to go next. The callback always comes: (true, advisorId) when the user is an
 * advisor, (false, 10086) when the service answers but has no advisor for the user, and
 * (false, -1) when the service cannot be reached or answers with an error.
 */
public class GetVersionSender extends BaseSender {

    public static final int RESULT_FAIL = -1;
    public static final int RESULT_NOT_ADVISOR = 10086;

    /**
     * volatile together with the second null check inside the lock means only one instance is
     * made, and every thread sees it fully built.
     */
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

    private String buildRequest() {
        JSONObject request = new JSONObject();
        try {
            request.put("head", CtripHTTPClient.buildRequestHead(null));
            request.put("advisorId", 0);
        } catch (Exception e) {
        }
        return request.toString();
    }

    /**
     * envType only names the environment the url belongs to (UAT, FAT or empty for production).
     */
    public void Send(String envType, String url, final CallBackObject callBack) {
        // A null or empty url fails at once, without a network call.
        if (TextUtils.isEmpty(url)) {
            if (callBack != null) {
                callBack.CallbackFunction(false, RESULT_FAIL);
            }
            return;
        }
        CtripHTTPClient.getNewClient().asyncPostWithTimeout(url, buildRequest(), new CtripHTTPCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (callBack != null) {
                    callBack.CallbackFunction(false, RESULT_FAIL);
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Starts from the fail result; only a Success Ack can change it.
                int advisorId = RESULT_FAIL;
                boolean success = false;
                try {
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONObject status = jsonObject.optJSONObject("ResponseStatus");
                        // A non-2xx status, a missing ResponseStatus or an Ack other than
                        // "Success" leaves (false, -1).
                        if (status != null && "Success".equals(status.optString("Ack"))) {
                            JSONObject advisor = jsonObject.optJSONObject("advisor");
                            if (advisor != null && advisor.has("advisorId")) {
                                // Worked case:
                                // {"ResponseStatus":{"Ack":"Success"},"advisor":{"advisorId":42}}
                                // gives (true, 42); with no advisor object or no advisorId key it
                                // gives (false, 10086). optInt yields 0 when the value is not a
                                // number, and that still counts as success.
                                advisorId = advisor.optInt("advisorId");
                                success = true;
                            } else {
                                advisorId = RESULT_NOT_ADVISOR;
                            }
                        }
                    }
                } catch (Exception e) {
                    // A body that is not JSON, or any other error while parsing, falls back to
                    // (false, -1).
                    advisorId = RESULT_FAIL;
                    success = false;
                }
                if (callBack != null) {
                    callBack.CallbackFunction(success, advisorId);
                }
            }
        }, DEFAULT_TIMEOUT);
    }
}
