/*
 * Posts the base request from newRequest() to the login advisor info endpoint and turns the JSON
 * reply into a boxed advisor id for the callback. One lazily built shared instance serves all
 * callers through getInstance.
 */
package ctrip.android.tour.sender.im;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.sender.BaseSend;

import org.json.JSONObject;

/**
 * Asks for the advisor id of the logged-in user. The callback gets (true, the id as an Integer,
 * 0 when the user is no advisor) or (false, null).
 */
public class LoginAdvisorInfoSend extends BaseSend {
    private static LoginAdvisorInfoSend instance = null;

    private LoginAdvisorInfoSend() {
    }

    public static synchronized LoginAdvisorInfoSend getInstance() {
        if (instance == null) {
            instance = new LoginAdvisorInfoSend();
        }
        return instance;
    }

    public void Send(final CallBackObject callBack) {
        // A null reply counts as failure. A reply without "advisorId" still succeeds with 0, so
        // callers cannot tell a missing field from a user who is no advisor.
        postJson(TourConfig.getInstance().GetEnvURL("index_getLoginUserAdvisorInfo"), newRequest(), new JsonResponseHandler() {
            @Override
            public void onResult(JSONObject response) {
                if (callBack == null) {
                    return;
                }
                if (response == null) {
                    callBack.CallbackFunction(false, null);
                } else {
                    callBack.CallbackFunction(true, Integer.valueOf(response.optInt("advisorId", 0)));
                }
            }
        });
    }
}
