/*
 * Parses a merchant-list JSON reply into a status and either a list of Merchant records or an
 * error message. decode reads ResultStatus; on zero it walks NativeMerchantList, building one
 * Merchant per element from uid, NativeMerchantId and the optional name, sex, photo and jump URL,
 * and otherwise keeps ResultMessage. Callers check isSuccessful before getMerchantList, which
 * stays null on failure.
 */
package ctrip.android.tour.im.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSModel {
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;

    public static final int RESULT_NO_ERROR = 0;
    public static final int RESULT_SYS_ERROR = -1;
    public static final int RESULT_AUTH_ERROR = -2;
    public static final int RESULT_BIZ_ERROR = -3;

    public static final String USER_INFO_URL_JSON = "GetNativeMerchantListByUidList.json";
    public static final String REQUEST_UID_LIST = "uidList";

    private int resultStatus;
    private String resultMessage;
    private List<Merchant> merchantList;

    public boolean isSuccessful() {
        return resultStatus == RESULT_NO_ERROR;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public List<Merchant> getMerchantList() {
        return merchantList;
    }

    /**
     * Returns null, discarding any merchants already parsed, if the text is not JSON or a required
     * key is missing or mistyped: ResultStatus, NativeMerchantList on success, or any element's
     * uid or NativeMerchantId.
     */
    public static GSModel decode(String json) {
        GSModel model = null;
        try {
            JSONObject object = new JSONObject(json);
            int resultStatus = object.getInt("ResultStatus");
            model = new GSModel();
            model.resultStatus = resultStatus;
            if (resultStatus == RESULT_NO_ERROR) {
                // The list is created before the array is read, so a success reply with an empty
                // array yields an empty list rather than null.
                model.merchantList = new ArrayList<Merchant>();
                JSONArray nativeMerchantList = object.getJSONArray("NativeMerchantList");
                if (nativeMerchantList != null) {
                    int len = nativeMerchantList.length();
                    for (int i = 0; i < len; i ++) {
                        JSONObject elem = nativeMerchantList.getJSONObject(i);
                        Merchant merchant = new Merchant();
                        merchant.uid = elem.getString("uid");
                        merchant.mid = elem.getInt("NativeMerchantId");
                        merchant.name = elem.optString("Name");
                        merchant.sex = elem.optInt("Sex");
                        merchant.avatar = elem.optString("HeadsPhotoImageUrl");
                        merchant.homepage = elem.optString("JumpUrl");
                        model.merchantList.add(merchant);
                    }
                }
            } else {
                model.resultMessage = object.optString("ResultMessage");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            model = null;
        }
        return model;
    }

    /**
     * Fields are package-private with no getters, so only code in this package can read them.
     */
    public static class Merchant {
        String uid;
        int mid;
        String name;
        int sex;
        String avatar;
        String homepage;
    }
}
