/*
 * Describes the browse-history HTTP call: the request carries the user id, business types, one
 * product id, city and sailing ids and fixed defaults, and getPath gives its service path. The
 * response holds a result code with its message and the list of HistoryInfo records.
 */
package ctrip.android.view.history.services;

import ctrip.base.core.http.BaseHTTPRequest;
import ctrip.base.core.http.BaseHTTPResponse;

import java.util.Arrays;
import java.util.List;

public class GetBrowseHistory {
	public static class GetBrowseHistoryRequest extends BaseHTTPRequest {
		private List<String> bizTypes;
	    private String channel = "App";
	    private String uid;
	    private List<String> productIds;
	    private int pageIndex = 1;
	    private int pageSize = 100;
	    private int saleCityId;
	    private int departCityId;
	    private String pageType = "Detail";
	    private String sailingId;
	    private double serviceVersion = 3.0;
	    
	    public GetBrowseHistoryRequest(String uid, List<String> bizTypes, String productId, int saleCityId, int departCityId, String sailingId) {
	    	this.uid = uid;
	    	this.bizTypes = bizTypes;
	    	// productIds always holds exactly one element, the given id even when it is null, and
	    	// Arrays.asList makes that list fixed-size.
	    	this.productIds = Arrays.asList(productId);
	    	this.saleCityId = saleCityId;
	    	this.departCityId = departCityId;
	    	this.sailingId = sailingId;
	    }
	    
		@Override
		public String getPath() {
			return "11298/getBrowseHistory.json";
		}
	}
	
    public static class GetBrowseHistoryResponse extends BaseHTTPResponse {
    	public Result result;
    	public List<HistoryInfo> historyInfos;
    }

    public static class Result {
        public int resultCode;
        public String resultMsg;
    }
}
