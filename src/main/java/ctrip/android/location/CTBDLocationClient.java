/*
 * Obtains device coordinates through the Baidu location SDK and feeds them into the base client's
 * pipeline. startLocating posts MSG_START_LOCATION to a main-looper handler. On first use that
 * handler creates and starts a LocationClient; after that it only asks the running client for
 * another fix. onReceiveLocation reports the first usable fix or the first error, keeps refining
 * the cached coordinate from later fixes, and schedules MSG_STOP_LOCATION to tear the client down.
 * This handler is separate from the base class's mHandler, so its message codes never collide with
 * the base timeouts.
 */
package ctrip.android.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

import java.util.HashMap;

public class CTBDLocationClient extends CTBaseLocationClient implements BDLocationListener {
    /**
     * Two consecutive accuracies closer than this stop locating early.
     */
    private static final double LOCATION_ACCURACY_DISTANCE = 5;
    private static final int MSG_STOP_LOCATION = 2;
    private static final int MSG_START_LOCATION = 3;

    private String coorType = "gcj02";
    private LocationClient mLocationClient;
    /**
     * Reset by startLocating and set by the first reported success or failure, so later fixes only
     * refine the cache.
     */
    private boolean mResultNotified = false;
    /**
     * Accuracy of the previous usable fix; -1 means none yet, which makes the refinement branch
     * skip the first fix.
     */
    private double mLastLocationAccuracy = -1;

    protected Handler mLocationHandler = new Handler(Looper.getMainLooper()) {
        {
            if (EncodeUtil.classVerify) {
                System.out.println(ClassLoadVerifyPatch.class);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            LocationLogUtil.i("CTBDLocationClient handleMessage msg.what:" + msg.what);
            switch (msg.what) {
                case MSG_STOP_LOCATION: {
                    stopLocationManager();
                    break;
                }
                case MSG_START_LOCATION: {
                    startLocationManager();
                    break;
                }
                default:
                    break;
            }
        }
    };

    public CTBDLocationClient(Context context) {
        super(context, BD_NET_PROVIDER);
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }

    @Override
    public void startLocating() {
        mResultNotified = false;
        // Cancels a stop scheduled by an earlier run so the client is not torn down right after
        // being started again.
        mLocationHandler.removeMessages(MSG_STOP_LOCATION);
        mLocationHandler.sendEmptyMessage(MSG_START_LOCATION);
    }

    private void startLocationManager() {
        LocationLogUtil.i("CTBDLocationClient startLocationManager");
        // The first call creates and starts the client with the options from initLocation; later
        // calls reuse the running client and only request another fix.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(mContext);
            mLocationClient.registerLocationListener(this);
            initLocation();
            mLocationClient.start();
        } else {
            mLocationClient.requestLocation();
        }
        logBDLocationStatus("o_bd_location_request", 0);
    }

    /**
     * Nulling the client makes the next start build a fresh one.
     */
    private void stopLocationManager() {
        LocationLogUtil.i("CTBDLocationClient stopLocationManager");
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        option.setCoorType(coorType);

        // A 1000 ms span asks the SDK for repeated fixes, which onReceiveLocation uses to refine
        // accuracy.
        option.setScanSpan(1000);
        option.setOpenGps(true);
        option.setIsNeedAddress(false);
        option.setIsNeedLocationPoiList(false);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(true);

        mLocationClient.setLocOption(option);


    }

    @Override
    protected void fireCoordinateTimeout() {
        if (!mResultNotified) {
            super.fireCoordinateTimeout();
        }
        stopLocationManager();
    }

    private void notifyLocationCoodinate(CTCoordinate2D ctfCoordinate2D) {
        // Clears only the coordinate timeout; the whole timeout stays pending until the base
        // status reaches FINISHED.
        clearCoordinateTimeout();
        onLocationCoordinate(ctfCoordinate2D);
        // Starts reverse geocoding with the same coordinate, which leads to the address and
        // optional city callbacks in the base class.
        asyncReverseAddress(ctfCoordinate2D.latitude, ctfCoordinate2D.longitude);
    }

    private void notifyFail(int error) {
        clearCoordinateTimeout();
        // Codes 502 through 699 report a key error; any other code, including 501 and 700, reports
        // a coordinate failure.
        if (error > 501 && error < 700) {
            onLocateFailed(CTLocation.CTLocationFailType.CTLocationFailTypeKeyError);
        } else {
            onLocateFailed(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate);
        }
    }

    @Override
    public void onReceiveLocation(BDLocation result) {
        LocationLogUtil.i("CTBDLocationManager receiveLocation");
        if (result != null) {
            int error = result.getLocType();
            LocationLogUtil.i("BDNetLocate onReceive, errorCode : " + error + ", radius : " + result.getRadius());

            switch (error) {
                case BDLocation.TypeNetWorkLocation:
                case BDLocation.TypeGpsLocation:
                case BDLocation.TypeOffLineLocation: {
                    // Fixes whose radius CTLocationUtil rejects are only logged and leave
                    // mLastLocationAccuracy unchanged.
                    if (CTLocationUtil.isLocationAccuracyUsable(result.getRadius(), mContext)) {
                        CTCoordinate2D ctfCoordinate2D = CTLocationUtil.getCoordinateFromLocation(result);

                        // Only the first usable fix is cached, reported and logged as a success.
                        // The stop is scheduled 5 s later, so further fixes can improve the cached
                        // coordinate in the meantime.
                        if (!mResultNotified) {
                            mResultNotified = true;
                            CTLocationUtil.setCachedCoordinate(ctfCoordinate2D);
                            mLocationHandler.sendEmptyMessageDelayed(MSG_STOP_LOCATION, 5000);

                            notifyLocationCoodinate(ctfCoordinate2D);
                            logBDLocationStatus("o_bd_location_success", error);
                        }

                        // Refinement after the first fix: a smaller positive accuracy replaces the
                        // cached coordinate and logs the gain. For example, with last 40 and new
                        // 37 the new fix is cached and "better" is logged as 3. Because that
                        // difference of 3 is under 5, the client is also stopped at once.
                        if (mLastLocationAccuracy > 0 && mResultNotified) {
                            if (ctfCoordinate2D.accuracy > 0 && ctfCoordinate2D.accuracy < mLastLocationAccuracy) {
                                CTLocationUtil.setCachedCoordinate(ctfCoordinate2D);
                                HashMap<String, String> data = new HashMap<String, String>();
                                data.put("old", String.valueOf(mLastLocationAccuracy));
                                data.put("new", String.valueOf(ctfCoordinate2D.accuracy));
                                data.put("better", String.valueOf(mLastLocationAccuracy - ctfCoordinate2D.accuracy));
                                LocationLogUtil.logMonitor("o_location_better_accuracy", 0, data);
                            }
                            if (Math.abs(ctfCoordinate2D.accuracy - mLastLocationAccuracy) < LOCATION_ACCURACY_DISTANCE) {
                                stopLocationManager();
                            }
                        }
                        // Recorded for every usable fix, including the first.
                        mLastLocationAccuracy = ctfCoordinate2D.accuracy;
                    } else {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("accuracy", String.valueOf(result.getRadius()));
                        LocationLogUtil.logMonitor("o_location_unusable_accuracy", 0, params);
                    }
                }
                break;
                default:
                    // Any other location type counts as an error. Only the first one per run is
                    // reported, and the client still gets its delayed stop.
                    if (!mResultNotified) {
                        mResultNotified = true;
                        mLocationHandler.sendEmptyMessageDelayed(MSG_STOP_LOCATION, 5000);
                        notifyFail(error);
                        logBDLocationStatus("o_bd_location_fail", error);
                    }
                    break;
            }

        }
    }

    private void logBDLocationStatus(String logCode, int error) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("bdLocType",String.valueOf(error));
        LocationLogUtil.logMonitor(logCode, 0, params);
    }
}
