/*
 * Process-wide entry point for starting and cancelling location requests. getInstance(Context)
 * builds the single instance from the application context; the no-argument getInstance returns
 * null until that has run. Each startLocating overload fills in defaults and funnels into the
 * four-argument version. That version picks one client (system mock, internal mock or the standard
 * BD client), starts it and returns it as an opaque handle. cancelLocating takes that handle back
 * and stops the client.
 */
package ctrip.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

import java.util.ArrayList;

/**
 * 定位管理类
 * 
 */
public class CTLocationManager {
	/**
	 * Declared volatile so the double-checked locking in getInstance publishes a fully built
	 * instance to other threads.
	 */
	private static volatile CTLocationManager mLocationManager = null;
	private Context mContext;
	private Handler mHandler;

	// 需要管理的定位客户端
	private ArrayList<CTBaseLocationClient> mClientList;

	// 默认定位超时时间
	public static final int DEFAULT_TIMEOUT = 15000;

	// 默认使用缓存
	private static final boolean DEFAULT_USING_CACHE = true;

	// 默认不需要城市列表
	private static final boolean DEFAULT_NEED_CITY_MODEL = false;

	private CTLocationManager(Context context) {
		// Keeps the application context, so the singleton does not hold the possibly short-lived
		// Context passed on the first call.
		mContext = context.getApplicationContext();
		mClientList = new ArrayList<CTBaseLocationClient>();
		mHandler = new Handler(Looper.getMainLooper());
		if (EncodeUtil.classVerify) {
			System.out.println(ClassLoadVerifyPatch.class);
		}
	}

	/**
	 * Once the instance exists, later calls ignore their context argument and return the same
	 * manager.
	 */
	public static CTLocationManager getInstance(Context context) {
		if (mLocationManager == null) {
			synchronized (LocationManager.class) {
				if (mLocationManager == null) {
					mLocationManager = new CTLocationManager(context);
				}
			}
		}
		return mLocationManager;
	}

	/**
	 * 外部获取Instance，需要先通过getInstance(Context context)初始化。
	 * 
	 * @return 有可能返回null
	 */
	public static CTLocationManager getInstance() {
		return mLocationManager;
	}

	/**
	 * Stops every tracked client, then drops the list and the singleton reference, so the next
	 * getInstance(Context) builds a new manager.
	 */
	private void destory() {

		LocationLogUtil.i("CTLocationManager destory clientCnt:" + mClientList.size());

		for (CTBaseLocationClient client : mClientList) {
			client.stopLocating();
		}
		mClientList.clear();
		mClientList = null;
		mLocationManager = null;
	}

	/**
	 * 默认定位超时时间，不使用缓存，需要城市列表
	 */
	public Object startLocating() {
		// Unlike the other overloads, this one turns the cache off, passes no listener and asks
		// for the city list.
		return startLocating(DEFAULT_TIMEOUT, false, null, true);
	}

	/**
	 * 默认定位超时时间
	 */
	public Object startLocating(CTLocationListener listener) {
		return startLocating(DEFAULT_TIMEOUT, listener);
	}

	/**
	 * 默认使用缓存
	 */
	public Object startLocating(int timeout, CTLocationListener listener) {

		return startLocating(timeout, DEFAULT_USING_CACHE, listener, DEFAULT_NEED_CITY_MODEL);
	}

	/**
	 * 默认使用缓存
	 */
	public Object startLocating(int timeout, CTLocationListener listener, boolean needCtripCity) {

		return startLocating(timeout, DEFAULT_USING_CACHE, listener, needCtripCity);
	}

	/**
	 * 启动定位，返回可执行取消操作的对象
	 * 
	 * @param timeout
	 *            超时时长
	 * @param canUseCache
	 *            是否使用缓存
	 * @param listener
	 *            定位回调
	 * @param needCtripCity
	 *            是否需要城市列表
	 * @return 可执行取消操作的对象，定位功能不可用时为null
	 */
	public Object startLocating(int timeout, boolean canUseCache, CTLocationListener listener, boolean needCtripCity) {
		Object client = null;
		LocationLogUtil.i("CTLocationManager startLocating timeout:");

        //打点
        LocationLogUtil.logMonitor("o_location_request", 0, null);

		// When the location feature is off, the listener gets CTLocationFailTypeNotEnabled and
		// null is returned, so callers must handle a null handle.
		if(!CTLocationUtil.isLocationFeatureEnabled(mContext)){
			if(listener != null){
				listener.onLocationFail(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled);
			}
			return client;
		}

        // Precedence is fixed: a usable system mock location wins over an internal mock
        // coordinate, and the standard client runs only when neither is available.
        if (isSysMockLocationUsable()) {
            return startSysMockLocating(timeout, canUseCache, listener, needCtripCity);
        }

		// 有内部模拟坐标时走模拟定位，否则走正常定位
		if (CTLocationUtil.getMockCoordinate() != null) {
			return startInternalMockLocating(timeout, canUseCache, listener, needCtripCity);
		}
		return starNormalBDLocating(timeout, canUseCache, listener, needCtripCity);
	}

    private boolean isSysMockLocationUsable() {

        // Requires both the enable flag and a non-null last GPS fix; startSysMockLocating reads
        // the fix again when it builds the mock client.
        return CTLocationUtil.getSysMockEnable() && getSysMockCoordinate() != null;
    }

    private CTCoordinate2D getSysMockCoordinate() {
        CTCoordinate2D coordinate = null;

        try {
            // Reads the GPS provider's last known fix without requesting updates. A missing
            // permission or any other error is swallowed and yields null.
            LocationManager lm = (LocationManager)(mContext.getSystemService(Context.LOCATION_SERVICE));
            Location tempLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (tempLocation != null) {
                // The constructor takes longitude first, and the result is tagged with provider
                // sys_mock.
                coordinate = new CTCoordinate2D(tempLocation.getLongitude(), tempLocation.getLatitude());
                coordinate.provider = "sys_mock";
            }
        }catch (SecurityException e){

        }catch (Throwable e){

        }

        return coordinate;
    }

    /**
     * 启动系统模拟定位
     */
    private Object startSysMockLocating(int timeout, boolean canUseCache, CTLocationListener listener, boolean needCtripCity) {
        CTMockLocationClient client;
        LocationLogUtil.i("CTLocationManager startSysMockLocating timeout:" + timeout + " canUseCache:" + canUseCache + " needCityModel:" + needCtripCity);

        CTCoordinate2D coordinate = getSysMockCoordinate();

        // The mock client gets the fixed coordinate and is started with the caller's timeout,
        // cache, listener and city-list settings.
        client = new CTMockLocationClient(mContext, coordinate);
        client.startLocating(timeout, canUseCache, listener, needCtripCity);

        return client;
    }

	/**
	 * 启动内部模拟定位
	 */
	private Object startInternalMockLocating(int timeout, boolean canUseCache, CTLocationListener listener, boolean needCtripCity) {
		CTMockLocationClient client;
		LocationLogUtil.i("CTLocationManager startInternalMockLocating timeout:" + timeout + " needCityModel:" + needCtripCity);

		CTCoordinate2D coordinate = CTLocationUtil.getMockCoordinate();
	
		client = new CTMockLocationClient(mContext, coordinate);
		client.startLocating(timeout, canUseCache, listener, needCtripCity);

		return client;
	}

	/**
	 * 启动标准定位
	 */
	private Object starNormalBDLocating(int timeout, boolean canUseCache, CTLocationListener listener, boolean needCtripCity) {
		CTBDLocationClient client;
		client = new CTBDLocationClient(mContext);
		client.startLocating(timeout, canUseCache, listener, needCtripCity);

		return client;
	}

	/**
	 * 取消定位
	 * 
	 * @param locationRequest startLocating返回的对象
	 */
	public void cancelLocating(Object locationRequest) {
		LocationLogUtil.i("CTLocationManager cancelLocating locationRequest:" + locationRequest);
		// Handles that are null or not a CTBaseLocationClient, such as the null returned when
		// location is disabled, are ignored.
		if (locationRequest != null && locationRequest instanceof CTBaseLocationClient) {
			((CTBaseLocationClient) locationRequest).stopLocating();
		}
	}
}
