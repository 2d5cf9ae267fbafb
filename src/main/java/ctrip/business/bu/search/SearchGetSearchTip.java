/*
 * Supplies the placeholder text and link for the search box, caching the server's raw JSON answer
 * in SharedPreferences with a timestamp in seconds. getSearchTextTip parses the cache first; if
 * the cache is under 1800 seconds old and yields a placeholder, it reports that at once. Otherwise
 * it sets a fallback tip and starts an AsyncTask that fetches a fresh answer over HTTP GET. The
 * fields searchTip, searchUrl and resultListener are the shared state, and callReturnSearchTip
 * hands them to the listener with "0" for a fresh server tip and "1" for anything else.
 */
package ctrip.business.bu.search;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTLocationUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.BusObject;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.foundation.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SearchGetSearchTip {
	public static final String GLOBAL_SEARCH_URL = "http://m.search.example/restapi/h5api/searchapp/search";
	private final String LOG_TAG = "GlobalSearch";
	private static final String DEFAULT_SEARCH_TIP = "目的地/酒店/景点/关键字/航班号";
	/**
	 * Compared with timestamps in seconds, so the cache counts as fresh for 30 minutes.
	 */
	private static final int TIMEOUT_GET_SEARCH_TIP = 1800;
	public static final String REQUEST_ACTION_SOURCE = "globalapp621";
	/**
	 * Keys into the two-entry map that getSearchTipText returns: 0 for the placeholder, 1 for the
	 * link.
	 */
	private static final Integer SEARCH_GET_TIP_KEY_TEXT = 0;
	private static final Integer SEARCH_GET_TIP_KEY_URL = 1;

	/** 请求时间和请求值的key定义 **/
	public static final String SEARCH_TEXT_TIP_TIME = "searchTextTime";
	public static final String SEARCH_TEXT_TIP_TEXT = "searchTextValue";
	/**
	 * Name of the SharedPreferences file holding both cache entries.
	 */
	private static final String SEARCH_TEXT_TIP = "searchTextTip";

	private BusObject.AsyncCallResultListener resultListener = null;
	private String searchTip = null;
	private String searchUrl = "";

	/**
	 * 获取实例
	 * **/
	public static SearchGetSearchTip getInstance(
			BusObject.AsyncCallResultListener resultListener) {
		// Starts the lookup immediately, so the listener may be called before this method returns
		// when the cache is fresh.
		SearchGetSearchTip searchGetSearchTip = new SearchGetSearchTip();
		searchGetSearchTip.getSearchTextTip(resultListener);
		return searchGetSearchTip;
	}

	
	
	
	/**
	 * 获取搜索框提示语<br>
	 * 逻辑为：距上次更新不足30分钟且有缓存提示语时，直接返回缓存提示语<br>
	 * 否则请求服务器，如果请求失败，返回缓存提示语或默认提示语，如果成功更新缓存值并返回
	 **/
	public void getSearchTextTip(
			final BusObject.AsyncCallResultListener resultListener) {
		// Reset so that a tip left over from an earlier call on this instance cannot count as
		// cached.
		searchTip = null;
		this.resultListener = resultListener;

		Map<String, Object> indexValues = SearchGetSearchTip.getSearchTextValue();
		Object mTime = indexValues.get(SearchGetSearchTip.SEARCH_TEXT_TIP_TIME);
		Object mValue = indexValues.get(SearchGetSearchTip.SEARCH_TEXT_TIP_TEXT);

		long time = 0;
		String value = "";

		// The defaults from getSearchTextValue make a first run read time 0 and an empty value.
		// Parsing then yields null, so the tip falls back to the default and a request is sent.
		if (mTime != null && mTime instanceof Long) {
			time = (Long) mTime;
		}
		if (mValue != null && mValue instanceof String) {
			value = (String) mValue;
		}
		
		long nowTime = System.currentTimeMillis() / 1000;
		Map<Integer, String> mapResult = getSearchTipText(value, false);
		if(mapResult != null){
			searchTip = mapResult.get(SEARCH_GET_TIP_KEY_TEXT);
			searchUrl = mapResult.get(SEARCH_GET_TIP_KEY_URL);
		}
		
		// Example: cached at 1000 s, now 2900 s; 2900 > 2800, so a refresh is fetched even though
		// a tip was parsed. That parsed tip stays as the fallback if the request fails.
		if (nowTime > (time + TIMEOUT_GET_SEARCH_TIP) || searchTip == null || searchTip.length() == 0) {
			if (searchTip == null || searchTip.length() == 0){
				searchTip = DEFAULT_SEARCH_TIP;
			}
			
			getSearchTip();
		} else {
			// Fresh cache: the listener gets "1" with the cached tip and link, and no request is
			// made.
			callReturnSearchTip("1");
		}
	}
	

	/**
	 * Returns null for empty input, an empty placeholder, or any parse error, including a body
	 * without a "data" object. With isSaveFlag set, the raw text is cached only after a non-empty
	 * placeholder is found, so an unusable response never replaces a good cache.
	 */
	private Map<Integer, String> getSearchTipText(String result, boolean isSaveFlag) {

		try {
			Map<Integer, String> mapResult = null;
			String placeholder = null;
			String url = "";
			
			if (result != null && result.length() > 0) {
				JSONObject json = new JSONObject(result);
				json = json.getJSONObject("data");
				placeholder = json.optString("placeholder");
				url = json.optString("url");

				if (placeholder != null && placeholder.length() > 0) {
					if(isSaveFlag){
						long timeForUpdate = System.currentTimeMillis() / 1000;
						SearchGetSearchTip.writeSearchTextValue(result, timeForUpdate);
					}
					
					mapResult = new HashMap<Integer, String>(2);
					mapResult.put(SEARCH_GET_TIP_KEY_TEXT, placeholder);
					if(url == null){
						url = "";
					}
					mapResult.put(SEARCH_GET_TIP_KEY_URL, url);
					return mapResult;
				}
			} 
			return null;
		}catch (Exception e) {
			LogUtil.e(LOG_TAG, "parse search tip data error");
		}
		return null;
	}

	
	
	private void getSearchTip() {
		LogUtil.d(LOG_TAG, "getSearchTip called");
		String url = getRequestUrl();

		// The GET runs in doInBackground, off the main thread. onPostExecute and onCancelled run
		// on the main thread, which is where the shared fields change and the listener is called.
		AsyncTask<String, Integer, String> mGetAreaListRequest = new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				LogUtil.d(LOG_TAG, "doInBackground called");
				String s = null;
				try {
					// Any exception, and any non-200 status, leaves s null, which onPostExecute
					// reports as "1" with the fallback tip.
					String url = params[0];
					s = getString(url);
				}catch (Exception e) {
				}
				return s;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(String s) {
				if (s != null && s.length() != 0) {
					LogUtil.d(LOG_TAG, "onPostExecute tip" + s);
					// Parsing with isSaveFlag true also rewrites the cache and its timestamp.
					Map<Integer, String> mapResult = getSearchTipText(s, true);
					String searchResultTip = null;
					String searchResultUrl = null;
					if(mapResult != null){
						searchResultTip = mapResult.get(SEARCH_GET_TIP_KEY_TEXT);
						searchResultUrl = mapResult.get(SEARCH_GET_TIP_KEY_URL);
					}
					
					// Only a non-empty placeholder replaces the fields; otherwise the listener
					// still receives the cached or default tip.
					if (searchResultTip != null && searchResultTip.length() > 0) {
						searchTip = searchResultTip;
						searchUrl = searchResultUrl;
						callReturnSearchTip("0");
					}else{
						callReturnSearchTip("1");
					}
				} else {
					LogUtil.d(LOG_TAG, "get empty search tip");
					callReturnSearchTip("1");
				}
			}

			@Override
			protected void onCancelled(String s) {
				super.onCancelled(s);
				// Cancellation also reports the current fallback, so the listener is called once
				// for each request either way.
				callReturnSearchTip("1");
			}
		};
		mGetAreaListRequest.execute(url);
	}

	
	private void callReturnSearchTip(String errorType){
		try {
			if (resultListener != null) {
				// Turns a null link into an empty string before it reaches the listener.
				// Exceptions thrown by the listener are logged and dropped.
				if(searchUrl == null){
					searchUrl = "";
				}
				resultListener.asyncCallResult(errorType, searchTip, searchUrl);
			}
		} catch (Exception e) {
			LogUtil.e(LOG_TAG, "callReturnSearchTip error");
		}
	}
	
	
	
	/**
	 * 拼装城市ID
	 * **/
	private String getCityId() {
		String cityId = "";

		// Uses the first entity of the cached city. With no cached city, no entities or no ID, the
		// result is "0".
		CTCtripCity cachedCity = CTLocationUtil.getCachedCtripCity();
		if (cachedCity != null && cachedCity.CityEntities != null && cachedCity.CityEntities.size() > 0) {
			CTCtripCity.CityEntity myCity = cachedCity.CityEntities.get(0);
    		if (myCity != null && myCity.CityID != null) {
    			cityId += myCity.CityID;
    		}
    		
		}
		if(cityId.length() <= 0){
			cityId = "0";
		}
		return cityId;
	}

	/**
	 * 获取请求链接
	 * **/
	private String getRequestUrl() {
		String cityId = getCityId();

		String url = GLOBAL_SEARCH_URL;
		StringBuilder builder = new StringBuilder(url);
		
		// The same city ID is sent as both cityid and districtid, together with the cached
		// latitude and longitude.
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("action", "keyboardprompt");
		requestMap.put("client-system", "android");
		requestMap.put("source", REQUEST_ACTION_SOURCE);
		requestMap.put("clientID", BusinessController.getAttribute(CacheKeyEnum.client_id));
		requestMap.put("userID", BusinessController.getAttribute(CacheKeyEnum.user_id));
		
		requestMap.put("cityid", cityId);
		requestMap.put("districtid", cityId);
		
		requestMap.put("lat", String.valueOf(CTLocationUtil.getCachedLatitude()));
		requestMap.put("lon", String.valueOf(CTLocationUtil.getCachedLongitude()));
		
		requestMap.put("client-system", "android");
		
		
		// A HashMap has no fixed order, so parameter order in the URL can vary, and values are
		// appended as they are. Example: the base URL has no "?", giving
		// "...search?action=keyboardprompt&cityid=2&..." in some order.
		if (requestMap != null) {
			Iterator<?> iterator = requestMap.keySet().iterator();
			boolean hasParam = iterator.hasNext();
			if (hasParam) {
				if (!url.contains("?")) {
					builder.append("?");
				} else {
					builder.append("&");
				}
			}
			while (hasParam) {
				String key = (String) iterator.next();
				builder.append(key + "=" + requestMap.get(key).toString());
				hasParam = iterator.hasNext();
				if (hasParam) {
					builder.append("&");
				}
			}
		}
		
		url = builder.toString();
		
		return url;
	}
	
	
	/**
	 * 以GET方式请求链接，返回响应内容
	 **/
	public String getString(String url) throws Exception{
		HttpGet httpRequest = new HttpGet(url); 
		BasicHttpParams httpParameters = new BasicHttpParams();  
		// Both the connection timeout and the read timeout are 3000 ms.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);  
		HttpConnectionParams.setSoTimeout(httpParameters, 3000);  
		DefaultHttpClient dhc = new DefaultHttpClient(httpParameters); 
		// the system proxy, as the platform's Apache client uses it
		dhc.setRoutePlanner(new org.apache.http.impl.conn.ProxySelectorRoutePlanner(dhc.getConnectionManager().getSchemeRegistry(), java.net.ProxySelector.getDefault()));
		
		String content = null; 
		HttpResponse httpResponse = dhc.execute(httpRequest); 
		// Any status other than 200 returns null rather than throwing; network failures still
		// throw.
		if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			content = EntityUtils.toString(httpResponse.getEntity());
		}
		
		return content;
	}
	
	
	/**
	 * 提示信息写入系统存储
	 **/
	public static void writeSearchTextValue(String text, long time){
	    // Mode 0 makes a private preferences file. commit writes synchronously, storing the raw
	    // response and its time in seconds.
	    SharedPreferences sharedPreferences = CtripBaseApplication.getInstance().getSharedPreferences(SearchGetSearchTip.SEARCH_TEXT_TIP, 0);
	    SharedPreferences.Editor editor = sharedPreferences.edit();
	    editor.putString(SearchGetSearchTip.SEARCH_TEXT_TIP_TEXT, text);
	    editor.putLong(SearchGetSearchTip.SEARCH_TEXT_TIP_TIME, time);
	    editor.commit();
	}
	
	
	/**
	 * 获取存储的提示信息
	 **/
	public static Map<String, Object> getSearchTextValue(){
	    // Missing entries default to an empty string and time 0, which getSearchTextTip treats as
	    // stale.
	    SharedPreferences sharedPreferences = CtripBaseApplication.getInstance().getSharedPreferences(SearchGetSearchTip.SEARCH_TEXT_TIP, 0);
	    String pValue = sharedPreferences.getString(SearchGetSearchTip.SEARCH_TEXT_TIP_TEXT, "" );
	    Long pTime = sharedPreferences.getLong(SearchGetSearchTip.SEARCH_TEXT_TIP_TIME, 0 );
	    
	    HashMap<String, Object> map = new HashMap<String, Object>(2);
	    map.put(SearchGetSearchTip.SEARCH_TEXT_TIP_TEXT, pValue);
	    map.put(SearchGetSearchTip.SEARCH_TEXT_TIP_TIME, pTime);
	    return map;
	}
	
	
	/**
	 * 清空系统存储
	 **/
	public static void clearSearchTextValue(){
	    SharedPreferences sharedPreferences = CtripBaseApplication.getInstance().getSharedPreferences(SearchGetSearchTip.SEARCH_TEXT_TIP, 0);
	    SharedPreferences.Editor edit = sharedPreferences.edit();
	    // Removes both entries, so the next getSearchTextTip call fetches from the server.
	    edit.clear();
	    edit.commit();
	}
	

}
