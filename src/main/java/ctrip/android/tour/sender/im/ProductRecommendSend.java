/*
 * Posts the base request from newRequest() to the advisor info endpoint and hands the whole JSON
 * reply to the callback as text. Parsing advisorId, roles and provider is left to the caller.
 * Calls go through one lazily built shared instance.
 */
package ctrip.android.tour.sender.im;

import ctrip.android.tour.config.TourConfig;
import ctrip.android.tour.sender.BaseSend;

import org.json.JSONObject;

/**
 * Asks for the logged-in advisor's details used by product recommendation. The callback gets
 * (true, reply JSON text with advisorId, advisorRoleList[{advisorRoleId}] and
 * providerInfo{providerId, brandId, providerName}) or (false, null).
 */
public class ProductRecommendSend extends BaseSend {
    private static ProductRecommendSend instance = null;

    private ProductRecommendSend() {
    }

    public static synchronized ProductRecommendSend getInstance() {
        if (instance == null) {
            instance = new ProductRecommendSend();
        }
        return instance;
    }

    public void Send(final CallBackObject callBack) {
        postJson(TourConfig.getInstance().GetEnvURL("index_getAdvisorinfo"), newRequest(), new JsonResponseHandler() {
            @Override
            public void onResult(JSONObject response) {
                if (callBack == null) {
                    return;
                }
                if (response == null) {
                    callBack.CallbackFunction(false, null);
                } else {
                    // The reply is passed on unchecked, so a reply lacking the listed fields still
                    // reports true.
                    callBack.CallbackFunction(true, response.toString());
                }
            }
        });
    }
}
