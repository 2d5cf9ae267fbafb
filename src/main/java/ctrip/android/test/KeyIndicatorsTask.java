/*
 * Builds a small JSON object with the client id from BusinessController's cache and the static
 * source id. Each value that is null becomes an empty string, so both keys are always present. A
 * fresh object is made on each call.
 */
package ctrip.android.test;

import org.json.JSONObject;

import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;

/**
 * Collects the client's key identifiers for the debug menu: the client id and the source id.
 */
public class KeyIndicatorsTask {

    public JSONObject collectKeyIndicators() {
        JSONObject json = new JSONObject();
        // JSONObject.put declares a checked exception; if it fails, the object is returned with
        // whatever keys were added before the failure.
        try {
            json.put("clientId", nonNull(BusinessController.getAttribute(CacheKeyEnum.client_id)));
            json.put("sourceId", nonNull(BusinessCommonParameter.SOURCEID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    private static String nonNull(String value) {
        // org.json's put with a null value removes the key, so mapping null to "" keeps both keys
        // in the output.
        return value == null ? "" : value;
    }
}
