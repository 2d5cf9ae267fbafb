/*
 * Posts the customer uid as customerUid to the index_HasCrmViewPermission URL and passes the reply
 * on as JSON text. As in the other senders, getInstance sets uid on one shared instance, and Send
 * reads it when building the body.
 */
package ctrip.android.tour.sender.im;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.sender.BaseSend;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks whether the logged-in advisor may view the CRM record of customer uid. The callback gets
 * (true, reply JSON text with hasPermission, customerAdvisorId, advisorId, privilege,
 * serviceNoteId) or (false, null).
 */
public class HasCrmViewPermissionSend extends BaseSend {
    private static HasCrmViewPermissionSend instance = null;
    private String uid;// 客户ID

    private HasCrmViewPermissionSend() {
    }

    public static synchronized HasCrmViewPermissionSend getInstance(String uid) {
        if (instance == null) {
            instance = new HasCrmViewPermissionSend();
        }
        instance.uid = uid;
        return instance;
    }

    public void Send(final CallBackObject callBack) {
        JSONObject request = newRequest();
        try {
            request.put("customerUid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postJson(TourConfig.getInstance().GetEnvURL("index_HasCrmViewPermission"), request, new JsonResponseHandler() {
            @Override
            public void onResult(JSONObject response) {
                if (callBack == null) {
                    return;
                }
                // Success depends only on the presence of the hasPermission key; its value is not
                // checked here. A reply with hasPermission false still gives (true, text), so the
                // caller must read the value itself.
                if (response == null || !response.has("hasPermission")) {
                    callBack.CallbackFunction(false, null);
                } else {
                    callBack.CallbackFunction(true, response.toString());
                }
            }
        });
    }
}
