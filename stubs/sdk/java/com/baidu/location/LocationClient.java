// Stand-in for the location SDK's com.baidu.location.LocationClient (Baidu location SDK, a vendor
// jar and native library served by no registry). It is the device: after start() it reports, on
// the main looper, the location the settings give, first after FIRST_FIX_DELAY_MS and then every
// scan span (LocationClientOption.setScanSpan, when 1000 ms or more) until stop();
// requestLocation() asks for one more fix. The settings are Java system properties, read for
// every fix so a run or a test can move the device:
//   stub.location.lat, stub.location.lng  degrees, taken as being in the coordinate type the
//                                         options ask for (default 31.230416, 121.473701)
//   stub.location.radius                  accuracy radius in metres (default 30)
//   stub.location.locType                 the SDK's location type code (default 161, a network
//                                         fix; 61 GPS, 66 offline; e.g. 62 or 167 = failure)
// A lat/lng that is not a number gives a fix with type 62 (no basis to locate).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    public static final String PROP_LAT = "stub.location.lat";
    public static final String PROP_LNG = "stub.location.lng";
    public static final String PROP_RADIUS = "stub.location.radius";
    public static final String PROP_LOC_TYPE = "stub.location.locType";

    static final double DEFAULT_LAT = 31.230416;
    static final double DEFAULT_LNG = 121.473701;
    static final float DEFAULT_RADIUS = 30f;
    static final int TYPE_NO_BASIS = 62;
    static final long FIRST_FIX_DELAY_MS = 500;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new CopyOnWriteArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private volatile boolean mStarted;

    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            reportFix();
            if (mOption.scanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            mOption = option;
        }
    }

    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mHandler.postDelayed(mScan, FIRST_FIX_DELAY_MS);
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Asks for one fix now. Returns 0 when the request is taken, 1 when the client is not started
     * (the SDK's codes).
     */
    public int requestLocation() {
        if (!mStarted) {
            return 1;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mStarted) {
                    reportFix();
                }
            }
        });
        return 0;
    }

    private void reportFix() {
        BDLocation location = readDevice(mOption.coorType);
        for (BDLocationListener listener : mListeners) {
            listener.onReceiveLocation(location);
        }
    }

    static BDLocation readDevice(String coorType) {
        int locType = BDLocation.TypeNetWorkLocation;
        float radius = DEFAULT_RADIUS;
        double lat;
        double lng;
        try {
            String type = System.getProperty(PROP_LOC_TYPE);
            if (type != null && type.trim().length() > 0) {
                locType = Integer.parseInt(type.trim());
            }
            String r = System.getProperty(PROP_RADIUS);
            if (r != null && r.trim().length() > 0) {
                radius = Float.parseFloat(r.trim());
            }
            lat = parse(System.getProperty(PROP_LAT), DEFAULT_LAT);
            lng = parse(System.getProperty(PROP_LNG), DEFAULT_LNG);
            if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
                throw new NumberFormatException("out of range: " + lat + "," + lng);
            }
        } catch (NumberFormatException e) {
            return new BDLocation(TYPE_NO_BASIS, Double.MIN_VALUE, Double.MIN_VALUE, 0f, coorType);
        }
        if (locType != BDLocation.TypeGpsLocation && locType != BDLocation.TypeOffLineLocation
                && locType != BDLocation.TypeNetWorkLocation) {
            // A failed fix carries no position, as with the SDK (Double.MIN_VALUE marks it).
            return new BDLocation(locType, Double.MIN_VALUE, Double.MIN_VALUE, 0f, coorType);
        }
        return new BDLocation(locType, lat, lng, radius, coorType);
    }

    private static double parse(String value, double fallback) {
        if (value == null || value.trim().length() == 0) {
            return fallback;
        }
        return Double.parseDouble(value.trim());
    }
}
