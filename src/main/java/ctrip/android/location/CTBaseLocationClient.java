/*
 * Runs one location request as a timeout-bounded pipeline: coordinate, then reverse-geocoded
 * address, then an optional city lookup, each reported to a CTLocationListener. startLocating(int,
 * boolean, listener, boolean) arms timeouts on a main-looper handler, then either serves a cached
 * address or calls the subclass's startLocating(). Subclasses feed results back through
 * onLocationCoordinate, asyncReverseAddress and onLocateFailed. mLocationStatus moves from STARTED
 * to FINISHED once, after which listener callbacks stop and the timeouts are cleared. Results are
 * cached through CTLocationUtil, so later requests with canUseCache can skip live locating.
 */
package ctrip.android.location;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

import java.util.HashMap;

abstract class CTBaseLocationClient {
    /**
     * STARTED is set in the constructor; FINISHED is reached through setLocationStatus and blocks
     * further listener callbacks.
     */
    public enum LocationStatus {
        STARTED, FINISHED;

        LocationStatus() {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }
    }

    private final static int MIN_DEFAULT_WHOLE_TIMEOUT_INTERVAL = 12 * 1000;
    private final static int COORDINATE_TIMEOUT_INTERVAL = 8 * 1000;
    private final static int MSG_WHOLE_TIMEOUT = 1;
    private final static int MSG_COORDINATE_TIMEOUT = 2;

    protected static final String BD_NET_PROVIDER = "baidu_net";
    /**
     * Set at each start and reset to -1 after the first success metric, so the duration is logged
     * once per run.
     */
    private long mStartTime;
    protected static final String CACHE_PROVIDER = "cache";

    protected static final String MOCK_INTERNAL_PROVIDER = "internal_mock";
    protected static final String MOCK_SYS_PROVIDER = "sys_mock";
    protected String mProvider;
    protected CTLocationListener mListener;
    protected CTCoordinate2D mCoordinate;
    protected boolean mCanUseCache;
    protected boolean mNeedCtripCity;
    protected Context mContext;
    LocationStatus mLocationStatus;
    /**
     * Runs the timeouts on the main thread, the same thread asyncReverseAddress posts its results
     * to.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            LocationLogUtil.i("BaseLocationClient handleMessage msg.what:" + msg.what);
            switch (msg.what) {
                case MSG_WHOLE_TIMEOUT: {
                    fireWholeTimeout();
                }
                break;
                case MSG_COORDINATE_TIMEOUT: {
                    fireCoordinateTimeout();
                }
                break;
            }
        }
    };

    public CTBaseLocationClient(Context context, String provider) {
        mContext = context;
        if (TextUtils.isEmpty(provider)) {
            // An empty or null provider falls back to MOCK_INTERNAL_PROVIDER.
            mProvider = MOCK_INTERNAL_PROVIDER;
        } else {
            mProvider = provider;
        }

        setLocationStatus(LocationStatus.STARTED);
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    protected void setStartTimeout(int interval) {
        // The whole timeout is never shorter than 12 s: 5000 becomes 12000, while 20000 stays. The
        // coordinate timeout is always 8 s.
        interval = Math.max(interval, MIN_DEFAULT_WHOLE_TIMEOUT_INTERVAL);
        mHandler.sendEmptyMessageDelayed(MSG_WHOLE_TIMEOUT,
                interval);
        mHandler.sendEmptyMessageDelayed(MSG_COORDINATE_TIMEOUT,
                COORDINATE_TIMEOUT_INTERVAL);
    }

    protected void clearWholeTimeout() {
        LocationLogUtil.i("BaseLocationClient clearWholeTimeout");
        mHandler.removeMessages(MSG_WHOLE_TIMEOUT);
    }

    protected void clearCoordinateTimeout() {
        LocationLogUtil.i("BaseLocationClient clearCoordinateTimeout");
        mHandler.removeMessages(MSG_COORDINATE_TIMEOUT);
    }

    protected void clearTimeout() {
        LocationLogUtil.i("BaseLocationClient clearTimeout");
        clearCoordinateTimeout();
        clearWholeTimeout();
    }

    /**
     * Reaches the listener only if nothing has finished the run yet, since onLocateFailed ignores
     * calls after FINISHED.
     */
    protected void fireWholeTimeout() {
        onLocateFailed(CTLocation.CTLocationFailType.CTLocationFailTypeTimeout);

    }

    protected void fireCoordinateTimeout() {
        onLocateFailed(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate);
    }

    protected void getCtripCity(final CTGeoAddress addr) {
        // Returns at once for a null address or when no city was asked for.
        if (addr == null || !mNeedCtripCity) {
            return;
        }
        // With caching allowed, a cached city is delivered by checkCachedCtripCity and no request
        // is made.
        if (mCanUseCache) {
            CTCtripCity cachedCtripCity = checkCachedCtripCity();
            if (cachedCtripCity != null) {
                return;
            }
        }
        CTLocationRequestCtripCity cityRequest = new CTLocationRequestCtripCity(addr);
        // Start time in milliseconds, used for the success and failure interval metrics.
        final double start = System.currentTimeMillis();
        cityRequest.setRequestCallback(new CTLocationRequestCtripCity.LocationRequestCallback() {
            {
                if (EncodeUtil.classVerify) {
                    System.out.println(ClassLoadVerifyPatch.class);
                }
            }

            @Override
            public void onFinish(CTCtripCity cityModel) {
                LocationLogUtil.i("LocationCallback onFinish cityModel:" + cityModel);
                if (cityModel != null) {
                    HashMap<String, String> obj = new HashMap<String, String>();
                    // City id and name come from the first entity only; the coordinates are logged
                    // even when the list is empty.
                    if (cityModel.CityEntities != null && cityModel.CityEntities.size() > 0) {
                        obj.put("cityID", cityModel.CityEntities.get(0).CityID);
                        obj.put("cityName", cityModel.CityEntities.get(0).CityName);
                    }
                    obj.put("latitude", "" + addr.coordinate.latitude);
                    obj.put("longitude", "" + addr.coordinate.longitude);
                    CTLocationUtil.logIntervalMetrics("o_ctrip_city_success",
                            start, obj);
                    CTLocationUtil.setCachedCtripCity(cityModel);
                    onLocationCtripCity(cityModel);
                } else {
                    CTLocationUtil.logIntervalMetrics("o_ctrip_city_fail",
                            start, null);
                    // A null city model ends the run as a city failure.
                    onLocateFailed(CTLocation.CTLocationFailType.CTLocationFailTypeCtripCity);
                }
            }
        });
        cityRequest.asyncRequest();

    }

    private void logLocationMetrics(CTCoordinate2D coordinate) {
        String provider = coordinate.provider;

        if (mStartTime > 0) {
            HashMap<String, String> obj = new HashMap<>();
            obj.put("latitude", String.valueOf(coordinate.latitude));
            obj.put("longitude", String.valueOf(coordinate.longitude));
            obj.put("provider", provider);
            obj.put("accuracy", String.valueOf(coordinate.accuracy));
            // Elapsed milliseconds divided by 1000 gives seconds, so 2500 ms logs 2.5.
            double successDuration = (double) ((System.currentTimeMillis() - mStartTime) / 1000.00f);
            LocationLogUtil.logMonitor("o_location_success", successDuration, obj);
            mStartTime = -1;
        }

    }

    protected void setLocationStatus(LocationStatus state) {
        // Repeating the current state does nothing. The field is set before stopLocating runs, so
        // stopLocating's own call back into this method sees FINISHED already and returns, which
        // ends the recursion.
        if (mLocationStatus != state) {
            mLocationStatus = state;
            if (mLocationStatus == LocationStatus.FINISHED) {
                stopLocating();
            }
        }
    }

    protected void onLocateFailed(CTLocation.CTLocationFailType type) {
        // Only the first failure of a run is reported. The state becomes FINISHED, which also
        // clears both timeouts, before the listener hears of it.
        if (mLocationStatus != LocationStatus.FINISHED) {
            setLocationStatus(LocationStatus.FINISHED);
            if (mListener != null) {
                mListener.onLocationFail(type);
            }
            // Monitor codes 1 to 6 follow the enum cases below; a type not listed logs 0.
            int typeValue = 0;
            switch (type) {
                case CTLocationFailTypeNotEnabled: {
                    typeValue = 1;
                }
                break;
                case CTLocationFailTypeCoordinate: {
                    typeValue = 2;
                }
                break;
                case CTLocationFailTypeTimeout: {
                    typeValue = 3;
                }
                break;
                case CTLocationFailTypeGeoAddress: {
                    typeValue = 4;
                }
                break;
                case CTLocationFailTypeCtripCity: {
                    typeValue = 5;
                }
                break;
                case CTLocationFailTypeKeyError: {
                    typeValue = 6;
                }
                break;
            }
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("failType", String.valueOf(typeValue));
            LocationLogUtil.logMonitor("o_location_fail", 0, params);
            LocationLogUtil.i("onLocateFailed" + String.valueOf(typeValue));
        }
    }

    /**
     * A null coordinate is ignored entirely.
     */
    protected void onLocationCoordinate(CTCoordinate2D coordinate) {
        if (coordinate != null) {
            mCoordinate = coordinate;
            logLocationMetrics(mCoordinate);
            // The listener gets a clone rather than mCoordinate itself. After FINISHED the
            // coordinate is still stored, logged and broadcast, but not delivered.
            if (mListener != null && mLocationStatus != LocationStatus.FINISHED) {
                CTCoordinate2D obj = (mCoordinate == null ? null : mCoordinate
                        .clone());
                mListener.onCoordinateSuccess(obj);
            }
            sendCoordinateBroadcast(mCoordinate.latitude, mCoordinate.longitude);
        }

    }

    protected void onLocationAddr(CTGeoAddress addr) {
        // Without a city lookup the run ends before the address callback. With one, it stays
        // STARTED until the city or its failure arrives.
        if (addr != null && mLocationStatus != LocationStatus.FINISHED) {
            if (!mNeedCtripCity) {
                setLocationStatus(LocationStatus.FINISHED);
            }
            if (mListener != null) {
                CTGeoAddress obj = addr.clone();
                mListener.onGeoAddressSuccess(obj);
            }
            if (mNeedCtripCity) {
                getCtripCity(addr);
            }
        }

    }

    protected void onLocationCtripCity(CTCtripCity cityModel) {
        // Finishes the run and delivers a clone, or null; without a listener the state is left
        // unchanged.
        if (mListener != null && mLocationStatus != LocationStatus.FINISHED) {
            setLocationStatus(LocationStatus.FINISHED);
            CTCtripCity obj = (cityModel == null ? null : cityModel.clone());
            mListener.onLocationCtripCity(obj);
        }
    }

    /**
     * A cached address replays the coordinate and address callbacks synchronously, which may end
     * the run before startLocating returns.
     */
    protected CTGeoAddress checkCachedGeoAddress() {

        CTGeoAddress cachedAddress = CTLocationUtil.getCachedGeoAddress();
        if (cachedAddress != null) {
            onLocationCoordinate(cachedAddress.coordinate);
            onLocationAddr(cachedAddress);
        }
        return cachedAddress;
    }

    protected CTCtripCity checkCachedCtripCity() {
        CTCtripCity cachedCtripCity = CTLocationUtil.getCachedCtripCity();

        // The cached city is delivered only when a city was requested, but it is returned either
        // way.
        if (cachedCtripCity != null && mNeedCtripCity) {
            onLocationCtripCity(cachedCtripCity);
        }
        return cachedCtripCity;
    }

    /**
     * The address lookup runs on a new thread, and its result is posted to mHandler, so state
     * changes and listener calls happen on the main thread.
     */
    public void asyncReverseAddress(final double latitude, final double longitude) {

        Thread reverseThread = new Thread() {
            {
                if (EncodeUtil.classVerify) {
                    System.out.println(ClassLoadVerifyPatch.class);
                }
            }

            @Override
            public void run() {
                final CTGeoAddress geoAddr = CTLocationUtil.getAddrByCoordinate(latitude, longitude);
                LocationLogUtil.i("BaseLocationClient asyncReverseAddr geoAddr:" + geoAddr);
                mHandler.post(new Runnable() {
                    {
                        if (EncodeUtil.classVerify) {
                            System.out.println(ClassLoadVerifyPatch.class);
                        }
                    }

                    @Override
                    public void run() {
                        if (geoAddr != null) {
                            // The stored address takes mCoordinate, the latest recorded
                            // coordinate, rather than the latitude and longitude passed in. It is
                            // cached before being reported.
                            geoAddr.coordinate = mCoordinate;
                            CTLocationUtil.setCachedGeoAddress(geoAddr);
                            onLocationAddr(geoAddr);
                        } else {
                            if (mNeedCtripCity) {
                                // Reverse geocoding failed: look up the city from the bare coordinate
                                CTGeoAddress fakeGeoAddress = new CTGeoAddress();
                                fakeGeoAddress.coordinate.latitude = latitude;
                                fakeGeoAddress.coordinate.longitude = longitude;

                                fakeGeoAddress.country = "";
                                fakeGeoAddress.province = "";
                                fakeGeoAddress.city = "";
                                fakeGeoAddress.district = "";
                                fakeGeoAddress.formattedAddress = "";
                                fakeGeoAddress.countryShortName = "";
                                getCtripCity(fakeGeoAddress);
                            } else {
                                // Without a city lookup, a failed reverse geocode ends the run.
                                onLocateFailed(CTLocation.CTLocationFailType.CTLocationFailTypeGeoAddress);
                            }
                        }
                    }
                });
            }
        };
        reverseThread.start();
    }

    public abstract void startLocating();

    @Override
    public String toString() {
        return "provider:" + mProvider + " state:" + mLocationStatus;
    }

    public void startLocating(int timeout, boolean canUseCache, CTLocationListener listener, boolean needCtripCity) {
        // Timeouts are armed before the enabled check; if locating is disabled, the failure path
        // sets FINISHED and stopLocating clears them again.
        mStartTime = System.currentTimeMillis();
        setStartTimeout(timeout);
        mListener = listener;
        mCanUseCache = canUseCache;
        mNeedCtripCity = needCtripCity;
        boolean enabled = CTLocationUtil.isLocationFeatureEnabled(mContext);
        if (enabled) {
            if (!canUseCache) {
                startLocating();
            } else {
                // With caching allowed, live locating starts only when no cached address exists.
                CTGeoAddress addr = checkCachedGeoAddress();
                if (addr == null) {
                    startLocating();
                }
            }
        } else {
            onLocateFailed(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled);
        }
    }

    /**
     * Clears both timeouts before marking the run finished.
     */
    public void stopLocating() {
        clearTimeout();
        setLocationStatus(LocationStatus.FINISHED);
    }

    private void sendCoordinateBroadcast(double lat, double lon) {
        if (mContext != null) {
            Intent intent = new Intent("ctrip.location.coordinate.success");
            // setPackage limits delivery of the broadcast to receivers in the app's own package.
            intent.setPackage(mContext.getPackageName());
            intent.putExtra("latitude", lat);
            intent.putExtra("longitude", lon);
            mContext.sendBroadcast(intent);
        }

    }

}
