/*
 * Posts the user's uid to the user token endpoint and passes a non-empty "token" from the reply to
 * the callback. getInstance both builds the single shared instance and overwrites its uid, so Send
 * always uses the uid of the latest getInstance call; call the two in that order.
 */
package ctrip.android.tour.sender.im;

import android.text.TextUtils;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.sender.BaseSend;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the encrypted token of user uid, which the recommendation pages take as "duid". The
 * callback is called only with (true, token): its callers read the token without checking the
 * flag, so a failure is not reported to them.
 */
public class UserTokenSend extends BaseSend {
    private static UserTokenSend instance = null;
    private String uid;

    private UserTokenSend() {
    }

    public static synchronized UserTokenSend getInstance(String uid) {
        if (instance == null) {
            instance = new UserTokenSend();
        }
        instance.uid = uid;
        return instance;
    }

    public void Send(final CallBackObject callBack) {
        JSONObject request = newRequest();
        // If putting uid fails, the request still goes out without it.
        try {
            request.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJson(TourConfig.getInstance().GetEnvURL("index_getUserToken"), request, new JsonResponseHandler() {
            @Override
            public void onResult(JSONObject response) {
                // A null reply here, or an empty or missing token at the next step, ends silently
                // with no callback at all.
                if (callBack == null || response == null) {
                    return;
                }
                String token = response.optString("token", "");
                if (!TextUtils.isEmpty(token)) {
                    callBack.CallbackFunction(true, token);
                }
            }
        });
    }
}
