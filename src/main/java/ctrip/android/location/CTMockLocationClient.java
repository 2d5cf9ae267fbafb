/*
 * Stands in for a real location source by feeding one fixed coordinate through the base client's
 * pipeline. startLocating posts that coordinate to the inherited handler with a 200 ms delay.
 * processGpsLocation then caches it, reports it through onLocationCoordinate and starts reverse
 * geocoding for its latitude and longitude.
 */
package ctrip.android.location;

import android.content.Context;

import ctrip.android.classverify.ClassLoadVerifyPatch;
import ctrip.foundation.util.EncodeUtil;

class CTMockLocationClient extends CTBaseLocationClient {

    private CTCoordinate2D mMockCoordinate;

    public CTMockLocationClient(Context context, CTCoordinate2D mockCoordinate) {
        // The provider name comes from the coordinate itself, so the coordinate also decides
        // whether startLocating delivers anything.
        super(context, mockCoordinate.provider);
        mMockCoordinate = mockCoordinate;
        if (EncodeUtil.classVerify) {
            System.out.println(ClassLoadVerifyPatch.class);
        }
    }


    public void startLocating() {

        if(mMockCoordinate != null){
            mHandler.postDelayed(new Runnable() {
                {
                    if (EncodeUtil.classVerify) {
                        System.out.println(ClassLoadVerifyPatch.class);
                    }
                }

                @Override
                public void run() {
                    LocationLogUtil.i("CTMockLocationClient startLocating provider:" + mProvider);
                    // The coordinate is delivered only for these two provider values; for any
                    // other provider the posted runnable does nothing.
                    if("internal_mock".equals(mProvider) || "sys_mock".equals(mProvider) ){
                        processGpsLocation(mMockCoordinate);
                    }
                }
            }, 200);

        }

    }

    //停止系统定位
    public void stopLocating() {
        LocationLogUtil.i("CTMockLocationClient stopLocating");
        clearTimeout();
        setLocationStatus(LocationStatus.FINISHED);
    }


    /**
     * The coordinate timeout is cleared first. The coordinate is then cached before it is reported
     * and passed on for reverse geocoding.
     */
    protected void processGpsLocation(CTCoordinate2D coordinate){
        clearCoordinateTimeout();
        LocationLogUtil.i("BaseLocationClient processGpsLocation coor:" + coordinate);
        CTLocationUtil.setCachedCoordinate(coordinate);
        onLocationCoordinate(coordinate);
        asyncReverseAddress(coordinate.latitude,coordinate.longitude);
    }

}
