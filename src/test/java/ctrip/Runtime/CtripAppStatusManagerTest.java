/*
 * Runs a full locate through CTLocationManager under Robolectric, with LocationRig placing the
 * device and the Geocoder shadow set on the class answering addresses. It then checks that
 * CtripAppStatusManager's status map and CtripSDKManager's country type both took up the located
 * place.
 */
package ctrip.Runtime;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.concurrent.Callable;

import ctrip.android.location.CTLocationManager;
import ctrip.android.location.LocationRig;
import standin.GeocoderStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class CtripAppStatusManagerTest {

    @Test
    public void aLocateFeedsTheAppStatusAndTheRegionTheServersAreTold() throws Exception {
        LocationRig.phone();
        Application app = RuntimeEnvironment.getApplication();
        // Before any locate the status map reports the city as "Unknown", so the later assertions
        // show that the locate changed it.
        assertEquals("Unknown", CtripAppStatusManager.getAppStatusInfo(app).get("city"));
        LocationRig.deviceAt(22.2819, 114.1589);
        final LocationRig.Recorder r = new LocationRig.Recorder();
        CTLocationManager.getInstance(app).startLocating(10000, false, r, true);
        // The wait ends once the recorder's city or fail field is set. runUntil returns false
        // after 5000 ms without either, and the test fails.
        assertTrue(LocationRig.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return r.city != null || r.fail != null;
            }
        }, 5000));
        HashMap<String, Object> status = CtripAppStatusManager.getAppStatusInfo(app);
        assertEquals("香港", status.get("city"));
        assertEquals("中国", status.get("countryName"));
        assertEquals(22.2819, (Double) status.get("lat"), 1e-9);
        // The test expects Hong Kong to give countryType 0 with hmtType 1, and the SDK manager to
        // report the same country type as the string "0".
        assertEquals(0, status.get("countryType"));
        assertEquals(1, status.get("hmtType"));
        assertEquals("0", CtripSDKManager.getInstance(app).getCountryType());
    }
}
