/*
 * Plain record for one browsed item in the history response: its business type, product, detail
 * and picture URLs, price, from and to cities, times, keywords and an extension map.
 */
package ctrip.android.view.history.services;

import java.util.Map;

public class HistoryInfo {
    public String bizType;
    public String bizTypeName;
    public String channel;
    public String detailURL;
    public String endTime;
    public Map<String, String> extension;
    public int fromCityId;
    public String fromCityName;
    public boolean isSearch;
    public String keywords;
    public String picURL;
    public String pageType;
    public double price;
    public String productId;
    public String startTime;
    public String title;
    public int toCityId;
    public String toCityName;
    public String visitTime;
}
