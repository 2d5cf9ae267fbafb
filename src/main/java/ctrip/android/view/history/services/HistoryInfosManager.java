/*
 * Fetches the current user's browse history and reports the outcome only by posting a
 * GetBrowserHistoryEvent; nothing is returned to the caller. Without a stored user id no request
 * is sent and a failure event is posted at once. Otherwise the request goes through SOAHTTPHelper,
 * and its callbacks post a failure event or a success event.
 */
package ctrip.android.view.history.services;

import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.SOAHTTPHelper;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.List;

public class HistoryInfosManager {
    public static void getBrowerHistorys(List<String> bizTypes, String productId, int saleCityId, int departCityId, String sailingId) {
    	String uid = BusinessController.getAttribute(CacheKeyEnum.user_id);
    	if (StringUtil.isEmpty(uid)) {
    		LogUtil.e("uid is null!");
    		CtripEventBus.post(new GetBrowserHistoryEvent(false, null));
    		return;
    	}
        GetBrowseHistory.GetBrowseHistoryRequest request = new GetBrowseHistory.GetBrowseHistoryRequest(uid, bizTypes, productId, saleCityId, departCityId, sailingId);
        SOAHTTPHelper.getInstance().sendRequest(request, GetBrowseHistory.GetBrowseHistoryResponse.class, new SOAHTTPHelper.HttpCallback<GetBrowseHistory.GetBrowseHistoryResponse>() {

			@Override
            public void onFailed(BaseHTTPRequest requst, Exception e) {
                CtripEventBus.post(new GetBrowserHistoryEvent(false, null));
            }

			@Override
            public void onSuccess(GetBrowseHistory.GetBrowseHistoryResponse getBrowseHistoryResponse) {
                // Success keeps at most the first 20 records, so 35 become 20 and 12 stay 12;
                // subList returns a view backed by the received list. A null response still posts
                // a success event, so subscribers must check the response as well as the flag.
                if (getBrowseHistoryResponse != null && getBrowseHistoryResponse.historyInfos != null
                    && getBrowseHistoryResponse.historyInfos.size() > 20) {
                	getBrowseHistoryResponse.historyInfos = getBrowseHistoryResponse.historyInfos.subList(0, 20);
                }
                CtripEventBus.post(new GetBrowserHistoryEvent(true, getBrowseHistoryResponse));
            }
        });
    }
}
