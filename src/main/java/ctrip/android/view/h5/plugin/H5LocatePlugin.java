/*
 * Bridges location and map features to an H5 web page. Each JavaScript-callable method turns its
 * argument string into an H5URLCommand, posts the work to mHandler, and answers the page through
 * callBackToH5 using the command's callback tag. Locating runs through CTLocationManager, and
 * every outcome a request's listener reports goes through locateCallBack, which builds a
 * type/value result. Handles of running requests are kept in locationHistoryMap by sequenceId so
 * that stopLocate and clear can cancel them. Map display and navigation read coordinates and
 * titles and hand them to map activities or MapNavigationUtil.
 */
package ctrip.android.view.h5.plugin;

import android.Manifest;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTCtripCity;
import ctrip.android.location.CTGeoAddress;
import ctrip.android.location.CTLocation;
import ctrip.android.location.CTLocationListener;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.base.core.util.MapNavigationUtil;
import ctrip.base.logical.util.map.CtripBaiduMapActivity;
import ctrip.base.logical.util.map.CtripLatLng;
import ctrip.base.logical.util.map.SimpleMapItemInfo;
import ctrip.base.logical.util.map.SimpleOverseaMapActivity;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5LocatePlugin extends H5Plugin {

	public H5LocatePlugin(H5WebView webView) {
		super(webView);
	}

	public H5LocatePlugin() {
		super();
	}

	public H5LocatePlugin(H5Fragment h5Fragment) {
		super(h5Fragment);
	}

	public static String TAG = "Locate_a";

	/**
	 * Maps a page-supplied sequenceId to the handle startLocating returned, so that a later
	 * stopLocate or clear can cancel it. An entry is added only when the id is non-empty and a
	 * handle came back. It is removed when its listener reports a failure or a Ctrip city.
	 */
	public HashMap<String, Object> locationHistoryMap = new HashMap<String, Object>();

	/**
	 * Starts one locating request for the command on mHandler. Any exception while reading
	 * arguments or starting is only printed, so the page gets no callback in that case.
	 */
	public void startLocate(final H5URLCommand cmd) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject object = cmd.getArgumentsDict();
					int timeoutInt = object.optInt("timeout", 0);
					boolean isForceLocate = object.optBoolean("isForceLocate");
					final String sequenceId = object.optString("sequenceId", null);
					// Timeout is given in seconds and is kept only when strictly between 1 and 60.
					// For example, 10 becomes 10000 ms, while 0 (missing), 1, 60 or 90 fall back
					// to 15000 ms.
					if (timeoutInt > 1 && timeoutInt < 60) {
						timeoutInt = timeoutInt * 1000;
					} else {
						timeoutInt = 15000;
					}
					boolean isNeedCtripCity = object.optBoolean("isNeedCtripCity", false);
					// The manager receives the inverse of isForceLocate. The listener may report
					// several stages, and each stage sends its own callback to the page under the
					// same callback tag.
					Object tmpObject = CTLocationManager.getInstance(h5Activity).startLocating(timeoutInt,
							!isForceLocate, new CTLocationListener() {
								@Override
								public void onGeoAddressSuccess(CTGeoAddress geoAddress) {
									locateCallBack(geoAddress, geoAddress.coordinate, null, null,
											cmd.getCallbackTagName());
								}

								@Override
								public void onCoordinateSuccess(CTCoordinate2D coordinate) {
									locateCallBack(null, coordinate, null, null, cmd.getCallbackTagName());
								}

								@Override
								public void onLocationFail(CTLocation.CTLocationFailType failType) {
									// Each failure type maps to a message carrying its own code
									// from -201 to -205. A type not listed leaves the message
									// empty.
									String message = "";
									switch (failType) {
									case CTLocationFailTypeTimeout:
										message = "(-203)定位超时";
										break;
									case CTLocationFailTypeKeyError:
									case CTLocationFailTypeCoordinate:
										message = "(-202)获取经纬度失败";
										break;
									case CTLocationFailTypeNotEnabled:
										message = "(-201)定位未开启";
										break;
									case CTLocationFailTypeGeoAddress:
										message = "(-204)逆地址解析失败";
										break;
									case CTLocationFailTypeCtripCity:
										message = "(-205)获取Ctrip城市信息失败";
										break;
									}
									// All data arguments are null, so the type and value puts
									// leave the result object empty and only the message tells the
									// page what went wrong.
									locateCallBack(null, null, null, message, cmd.getCallbackTagName());
									// A failure ends the request, so its handle is dropped. With a
									// null sequenceId this removal changes nothing.
									locationHistoryMap.remove(sequenceId);
								}

								@Override
								public void onLocationCtripCity(CTCtripCity ctripCity) {
									LogUtil.d("Location", ctripCity.toJSONObject().toString());
									locateCallBack(null, null, ctripCity, null, cmd.getCallbackTagName());
									// A Ctrip city is treated as the final stage, so the request's
									// handle is dropped here too.
									locationHistoryMap.remove(sequenceId);
								}
							}, isNeedCtripCity);
					if (!StringUtil.emptyOrNull(sequenceId) && tmpObject != null) {// 以sequenceID标识监听，保存下java定位接口返回引用，stop的时候按需使用
						locationHistoryMap.put(sequenceId, tmpObject);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});

	}

	@Override
	public void clear() {
		super.clear();
		// Passes every stored handle to cancelLocating and then empties the map, so stopLocate
		// cannot find handles from before clear.
		Iterator<Object> listenIterator = locationHistoryMap.values().iterator();
		while (listenIterator.hasNext()) {
			CTLocationManager.getInstance(mContext).cancelLocating(listenIterator.next());
		}
		locationHistoryMap.clear();
	}

	/**
	 * Builds the result from the most specific argument given: a Ctrip city wins over an address,
	 * and an address wins over a bare coordinate. The finally block makes every call end in
	 * exactly one callBackToH5. If building the JSON throws, the result becomes null and the
	 * message becomes the exception text.
	 */
	private void locateCallBack(final CTGeoAddress ctGeoAddress, final CTCoordinate2D coordinate2d,
			CTCtripCity ctripCity, String message, String callbackTagName) {
		// 定位结果回调，出错时返回空数据
		JSONObject locate = null;
		try {
			locate = new JSONObject();
			String type = null;
			JSONObject value = null;
			if (ctripCity != null) {
				value = ctripCity.toJSONObject();
				type = "CtripCity";
			} else if (ctGeoAddress != null) {
				value = ctGeoAddress.toJSONObjectForHybrid();
				type = "address";
			} else if (coordinate2d != null) {
				type = "geo";
				value = new JSONObject();
				CTCoordinate2D tmpCoordinate2D = coordinate2d;
				if (tmpCoordinate2D != null) {
					value.put("lat", "" + tmpCoordinate2D.latitude);
					value.put("lng", "" + tmpCoordinate2D.longitude);
				}
			}
			locate.put("type", type);
			locate.put("value", value);
		} catch (JSONException e) {
			locate = null;
			message = e.getMessage();
			e.printStackTrace();
		} catch (Exception e) {
			locate = null;
			message = e.getMessage();
			e.printStackTrace();
		} finally {
			callBackToH5(callbackTagName, message, locate);
		}
	}

	/**
	 * Only records the command in urlCommand and asks the fragment for fine-location permission
	 * with request code 1. This method does not start any locating itself.
	 */
	@JavascriptInterface
	public void locate(String paramString) {
		writeLog(paramString);
		urlCommand = new H5URLCommand(paramString);
		String[] permissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION };
		h5Fragment.checkPermissions(1, permissions);
	}

	@JavascriptInterface
	public void showMap(String paramString) {
		writeLog(paramString);
		final H5URLCommand cmd = new H5URLCommand(paramString);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject inObj = cmd.getArgumentsDict();
				JSONArray jArray = new JSONArray();
				// Wraps the single POI object in a one-element array so it follows the same path
				// as showMapWithPOIList. The page is answered with no error whether or not a map
				// opened.
				jArray.put(inObj);
				startMapActivityWithPOIList(jArray);
				callBackToH5(cmd.getCallbackTagName(), null);
			}
		});

	}

	/**
	 * Turns each POI into a SimpleMapItemInfo and picks the map activity from a center coordinate.
	 * An element that fails to convert leaves a null slot in the array. Nothing opens when
	 * h5Activity is null.
	 */
	private void startMapActivityWithPOIList(JSONArray poiList) {
		if (poiList == null || poiList.length() == 0)
			return;
		SimpleMapItemInfo[] itemInfos = new SimpleMapItemInfo[poiList.length()];
		double centerLatitude = 0, centerLongitude = 0;
		for (int i = 0; i < poiList.length(); i++) {
			try {
				JSONObject obj = (JSONObject) poiList.get(i);
				double latitudeDouble = obj.optDouble("latitude", 0);
				double longitudeDouble = obj.optDouble("longitude", 0);
				// The center is the first POI whose latitude and longitude are not both 0, and
				// once set it never changes. For example, points (0,0), (31.2,121.4) and
				// (39.9,116.4) give a center of 31.2, 121.4. If every point is (0,0), the center
				// stays at 0,0.
				if (centerLatitude == 0 && centerLongitude == 0) {
					centerLatitude = latitudeDouble;
					centerLongitude = longitudeDouble;
				}
				String title = obj.optString("title", "");
				String subTitle = obj.optString("subtitle", "");
				itemInfos[i] = new SimpleMapItemInfo();
				itemInfos[i].latitude = latitudeDouble;
				itemInfos[i].longitude = longitudeDouble;
				itemInfos[i].title = title;
				itemInfos[i].subTitle = subTitle;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Location l = new Location("BAIDU");
		l.setLatitude(centerLatitude);
		l.setLongitude(centerLongitude);
		// The coordinate is built longitude first. A domestic center opens the Baidu map activity,
		// and any other center opens the overseas one.
		boolean isDomestic = CTLocationUtil.isDemosticLocation(new CTCoordinate2D(centerLongitude, centerLatitude, 10));
		if (h5Activity != null) {
			if (isDomestic) {
				CtripBaiduMapActivity.startFrom(h5Activity, itemInfos);
			} else {
				SimpleOverseaMapActivity.startFrom(h5Activity, itemInfos);
			}
		}
	}

	@JavascriptInterface
	public void showMapWithPOIList(String paramString) {
		writeLog(paramString);
		final H5URLCommand cmd = new H5URLCommand(paramString);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				JSONArray poiList = null;
				JSONObject inObj = cmd.getArgumentsDict();
				// A missing, empty or non-array poiList leaves poiList null. The page then gets
				// the error NO POI List and no map opens.
				if (inObj != null && inObj.length() > 0) {
					try {
						poiList = inObj.getJSONArray("poiList");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (poiList == null || poiList.length() == 0) {
					callBackToH5(cmd.getCallbackTagName(), "NO POI List", null);
					return;
				}
				startMapActivityWithPOIList(poiList);
				callBackToH5(cmd.getCallbackTagName(), null);
			}
		});

	}

	@JavascriptInterface
	public void getCachedCtripCity(String paramString) {
		writeLog(paramString);
		final H5URLCommand cmd = new H5URLCommand(paramString);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject obj = null;
				// The page gets null when no city is cached. The cached coordinate is added under
				// CachedLatitude and CachedLongitude only when both a cached city and a cached
				// coordinate exist.
				CTCtripCity ctripCity = CTLocationUtil.getCachedCtripCity();
				if (ctripCity != null) {
					obj = ctripCity.toJSONObject();
					CTCoordinate2D coordinate = CTLocationUtil.getCachedCoordinate();
					try {
						if (coordinate != null) {
							obj.putOpt("CachedLatitude", coordinate.latitude);
							obj.putOpt("CachedLongitude", coordinate.longitude);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				callBackToH5(cmd.getCallbackTagName(), obj);
			}
		});

	}

	@JavascriptInterface
	public void stopLocate(String paramString) {
		writeLog(paramString);
		final H5URLCommand cmd = new H5URLCommand(paramString);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject object = cmd.getArgumentsDict();
				// A missing sequenceId becomes the empty string, which startLocate never stores,
				// so nothing is cancelled. The page is answered with no error either way.
				String sequenceId = object.optString("sequenceId", "");
				Object tmpObject = locationHistoryMap.get(sequenceId);
				if (tmpObject != null) {
					CTLocationManager.getInstance(mContext).cancelLocating(tmpObject);
				}
				callBackToH5(cmd.getCallbackTagName(), null);
			}
		});

	}

	@JavascriptInterface
	public void mapNavigation(String paramString) {
		writeLog(paramString);
		final H5URLCommand cmd = new H5URLCommand(paramString);
		 mHandler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = cmd.getArgumentsDict();
				Bundle bundle = new Bundle();
				// Missing numbers default to 0 and reach navigation as "0.0". The destination
				// travels in the bundle, while the origin is passed as separate longitude and
				// latitude strings.
				Double fromLat = jsonObject.optDouble("fromLatitude", 0);
				Double fromLon  = jsonObject.optDouble("fromLongitude", 0);
				String fromwhere =  jsonObject.optString("fromAddressTitle", "");
				String towhere = jsonObject.optString("toAddressTitle", "");
				String type = jsonObject.optString("mapType", "");
				Double toLat = jsonObject.optDouble("toLatitude", 0);
				bundle.putString("mGeoLongStr",jsonObject.optDouble("toLongitude", 0) +"");
				bundle.putString("mGeoLatStr", toLat+"");
				if (h5Activity != null) {
					MapNavigationUtil.getInstance(h5Activity).openNavigation(type, String.valueOf(fromLon), String.valueOf(fromLat),
							fromwhere, bundle, towhere);
				}
				callBackToH5(cmd.getCallbackTagName(), null);
			}
		});
	}


	@JavascriptInterface
	public void showMapNavigation(String paramString) {
		writeLog(paramString);
		final H5URLCommand cmd = new H5URLCommand(paramString);
		// The arguments are parsed on the calling thread before posting, and the runnable reads
		// this captured object.
		final JSONObject object = cmd.getArgumentsDict();
		 mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// optDouble with no default returns NaN for a missing key, so absent
					// coordinates are passed on as "NaN".
					double fromLatitude = object.optDouble("fromLatitude");
					double fromLongitude = object.optDouble("fromLongitude");
					String fromAddressTitle = object.optString("fromAddressTitle", "");
					double toLatitude = object.optDouble("toLatitude");
					double toLongitude = object.optDouble("toLongitude");
					String toAddressTitle = object.optString("toAddressTitle", "");
					// An absent or empty coordinateType means gcj02, which is sent as COMMON; any
					// other value is sent as GPS. An empty navigateMode likewise becomes driving.
					String coordType = object.optString("coordinateType", "gcj02");
					if (TextUtils.isEmpty(coordType)) {
						coordType = "gcj02";
					}
					String navigateMode = object.optString("navigateMode", "driving");
					if (TextUtils.isEmpty(navigateMode)) {
						navigateMode = "driving";
					}
					// Destinations in Taiwan or overseas switch the dialog to OverseaNav. If that
					// check throws, the normal level is kept.
					int diagLevel = MapNavigationUtil.NormalNav;
					try {
						CTCoordinate2D toPoint2D = new CTCoordinate2D(toLongitude, toLatitude, 10);
						if(CTLocationUtil.isTaiwanLocation(toPoint2D) || CTLocationUtil.isOverseaLocation(toPoint2D)){
							diagLevel = MapNavigationUtil.OverseaNav;
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					Bundle coordsBundleForNavigation = new Bundle();
					coordsBundleForNavigation.putString("mGeoLatStr", String.valueOf(toLatitude));
					coordsBundleForNavigation.putString("mGeoLongStr", String.valueOf(toLongitude));
					coordsBundleForNavigation.putString("mGeoLatStr_google", String.valueOf(toLatitude));
					coordsBundleForNavigation.putString("mGeoLongStr_google", String.valueOf(toLongitude));
					
					MapNavigationUtil.getInstance(h5Activity).popMapNavigationDialog(String.valueOf(fromLongitude), String.valueOf(fromLatitude),
				    		fromAddressTitle,
				    		coordsBundleForNavigation,
				    		toAddressTitle, diagLevel,
				    		coordType.equals("gcj02") ? CtripLatLng.CTLatLngType.COMMON : CtripLatLng.CTLatLngType.GPS,
				    				navigateMode,
				    				new  MapNavigationUtil.OnMapSelectedCallback(){

				    		@Override
				    		public void selectedMapCallback(
				    				String selectedBundleId) {
				    			// The page is answered only after a map is picked, with its id
				    			// under selectMap. A null id sends no callback at all.
				    			if (selectedBundleId != null) {
				    				try {
										JSONObject jobj = new JSONObject();
										jobj.put("selectMap", selectedBundleId);
										callBackToH5(cmd.getCallbackTagName(), jobj);
									} catch (JSONException e) {
										e.printStackTrace();
									}
				    			}
				    		}
				    	});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
