/*
 * Runs location lookups end to end under Robolectric and checks what reaches a
 * LocationRig.Recorder: a coordinate, an address, a city, or a fail type.
 * CTLocationManager.startLocating is called with a timeout value, the Recorder and two boolean
 * flags, and returns a client handle or null. Device position and SDK behaviour are set through
 * LocationRig and LocationClient system properties. The city lookup goes to the server from
 * LocationRig.phone(), whose request log the tests count and whose delay they change. Asynchronous
 * steps advance through LocationRig.run and runUntil, or by idling the main looper directly.
 */
package ctrip.android.location;

import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.baidu.location.LocationClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.GeocoderStandIn;
import standin.StandInServer;

import static ctrip.android.location.LocationRig.deviceAt;
import static ctrip.android.location.LocationRig.run;
import static ctrip.android.location.LocationRig.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class CTLocationManagerTest {

    /**
     * Route of the city lookup; server.count on it gives how many city requests have reached the
     * server so far.
     */
    private static final String CITY_PATH = "/restapi/soa2/10398/json/getCtripCity";

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocationRig.phone();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Only the slow-city test raises this delay; zeroing it after every test keeps a held
        // answer from slowing the next test's city lookup.
        server.cities.delayMs = 0;
    }

    /**
     * Stop condition for runUntil: true once the Recorder holds a city or a fail type, the two
     * ways a locate ends in these tests.
     */
    private static Callable<Boolean> ended(final LocationRig.Recorder r) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return r.city != null || r.fail != null;
            }
        };
    }

    @Test
    public void locateReportsTheDeviceFixItsAddressAndTheCityTheServerFinds() throws Exception {
        deviceAt(30.2741, 120.1551);
        // Counting first makes the later check exact: it must be one more than before, whatever
        // earlier tests sent.
        int before = server.count(CITY_PATH);
        LocationRig.Recorder r = new LocationRig.Recorder();
        Object handle = CTLocationManager.getInstance(app).startLocating(10000, false, r, true);
        assertTrue(handle instanceof CTBDLocationClient);
        assertTrue(runUntil(ended(r), 5000));
        assertNull(r.fail);
        assertEquals(30.2741, r.coordinate.latitude, 1e-9);
        assertEquals(120.1551, r.coordinate.longitude, 1e-9);
        assertEquals("baidu_net", r.coordinate.provider);
        assertEquals("浙江省", r.address.province);
        assertEquals("杭州市", r.address.city);
        assertEquals("中国浙江省杭州市", r.address.formattedAddress);
        // Exactly one city request goes out per locate. Its body carries the geocoded city as
        // L1CityName, so the address result feeds the city request.
        assertEquals(before + 1, server.count(CITY_PATH));
        StandInServer.Request sent = server.requests.get(server.requests.size() - 1);
        assertEquals("杭州市", JSON.parseObject(sent.body).getString("L1CityName"));
        assertEquals(CTCtripCity.CTLBSType.CTLBSTypeHotel, r.city.LBSType);
        assertEquals("浙江省", r.city.ProvinceName);
        assertEquals("3", r.city.CityEntities.get(0).CityID);
        assertEquals("杭州", r.city.CityEntities.get(0).CityName);
        // The city and the latitude are also left in CTLocationUtil's cache, readable after the
        // locate has ended.
        assertEquals("3", CTLocationUtil.getCachedCtripCity().CityEntities.get(0).CityID);
        assertEquals(30.2741, CTLocationUtil.getCachedLatitude(), 1e-9);
    }

    @Test
    public void locatingOffOrNotPermittedFailsAtOnceWithoutAClient() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, startLocating returns null and reports NotEnabled at once,
        // before any looper time is run.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocationRig.Recorder r = new LocationRig.Recorder();
        assertNull(CTLocationManager.getInstance(app).startLocating(10000, false, r, true));
        assertEquals(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled, r.fail);

        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Turning the network provider back on is not enough: with fine location permission
        // denied, the outcome is the same.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        r = new LocationRig.Recorder();
        assertNull(CTLocationManager.getInstance(app).startLocating(10000, false, r, true));
        assertEquals(CTLocation.CTLocationFailType.CTLocationFailTypeNotEnabled, r.fail);
    }

    @Test
    public void noUsableFixFailsAfterEightSecondsAndASlowCityAfterTheWholeTimeout() throws Exception {
        // With this radius set, no fix is delivered. Nothing is reported at 7800 ms, and the
        // coordinate failure is there at 8200 ms, so the cutoff falls between them.
        System.setProperty(LocationClient.PROP_RADIUS, "5000");
        LocationRig.Recorder r = new LocationRig.Recorder();
        CTLocationManager.getInstance(app).startLocating(5000, false, r, true);
        run(7800);
        assertNull(r.fail);
        assertNull(r.coordinate);
        run(400);
        assertEquals(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate, r.fail);

        System.clearProperty(LocationClient.PROP_RADIUS);
        // The address still arrives, but the city answer is held for 3000 ms of real time, so the
        // timeout can win.
        server.cities.delayMs = 3000;
        final int before = server.count(CITY_PATH);
        final LocationRig.Recorder slow = new LocationRig.Recorder();
        CTLocationManager.getInstance(app).startLocating(5000, false, slow, true);
        assertTrue(runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return slow.address != null;
            }
        }, 3000));
        // The server runs on real time while the looper's clock is simulated. This waits at most
        // 100 × 20 ms for the city request to arrive before the looper is pushed on.
        for (int i = 0; i < 100 && server.count(CITY_PATH) == before; i++) {
            Thread.sleep(20);
        }
        // The city request is out and its answer held: only the looper's clock moves on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        // 10000 ms of looper time is not yet enough; after 2000 ms more the Timeout fail is
        // reported and no city ever reaches the Recorder.
        assertNull(slow.fail);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(CTLocation.CTLocationFailType.CTLocationFailTypeTimeout, slow.fail);
        assertNull(slow.city);
    }

    @Test
    public void sdkErrorCodesTellKeyErrorsFromMissingFixes() throws Exception {
        // Location type 505 must come out as KeyError and 62 as Coordinate; 600 ms is enough for
        // either to be reported.
        System.setProperty(LocationClient.PROP_LOC_TYPE, "505");
        LocationRig.Recorder r = new LocationRig.Recorder();
        CTLocationManager.getInstance(app).startLocating(10000, false, r, false);
        run(600);
        assertEquals(CTLocation.CTLocationFailType.CTLocationFailTypeKeyError, r.fail);

        System.setProperty(LocationClient.PROP_LOC_TYPE, "62");
        r = new LocationRig.Recorder();
        CTLocationManager.getInstance(app).startLocating(10000, false, r, false);
        run(600);
        assertEquals(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate, r.fail);
    }

    @Test
    public void aMockCoordinateIsDeliveredOnlyFromTheMockProviders() throws Exception {
        CTCoordinate2D foreign = new CTCoordinate2D(116.3975, 39.9087);
        // A coordinate whose provider is "cache" is never delivered. The client then fails in the
        // same 7800–8200 ms window as with no fix at all.
        foreign.provider = "cache";
        LocationRig.Recorder r = new LocationRig.Recorder();
        new CTMockLocationClient(app, foreign).startLocating(10000, false, r, false);
        run(7800);
        assertNull(r.coordinate);
        run(400);
        assertEquals(CTLocation.CTLocationFailType.CTLocationFailTypeCoordinate, r.fail);

        r = new LocationRig.Recorder();
        // With the default provider, the same point is delivered within 300 ms.
        new CTMockLocationClient(app, new CTCoordinate2D(116.3975, 39.9087)).startLocating(10000, false, r, false);
        run(300);
        assertEquals(39.9087, r.coordinate.latitude, 1e-9);
    }

    @Test
    public void centralShenzhenIsMainlandAndKowloonHongKong() {
        // Arguments are longitude, latitude: 114.06, 22.54 counts as mainland and not Hong Kong,
        // while 114.17, 22.32 counts as Hong Kong.
        CTCoordinate2D futian = new CTCoordinate2D(114.06, 22.54);
        assertTrue(CTLocationUtil.isMainlandLocation(futian));
        assertFalse(CTLocationUtil.isHongkongLocation(futian));
        assertTrue(CTLocationUtil.isHongkongLocation(new CTCoordinate2D(114.17, 22.32)));
    }

    @Test
    public void aCityRoundTripsThroughItsJson() {
        // LBSType 2 maps to CTLBSTypeDestination. toJSONObject output fed back to create must give
        // the same country, province and city entity.
        CTCtripCity city = CTCtripCity.create("{\"LBSType\":2,\"CountryName\":\"日本\",\"ProvinceName\":\"东京都\","
                + "\"CityEntities\":[{\"CityID\":\"5\",\"CityName\":\"东京\"}]}");
        CTCtripCity again = CTCtripCity.create(city.toJSONObject().toString());
        assertEquals(CTCtripCity.CTLBSType.CTLBSTypeDestination, again.LBSType);
        assertEquals("日本", again.CountryName);
        assertEquals("东京都", again.ProvinceName);
        assertEquals("5", again.CityEntities.get(0).CityID);
        assertEquals("东京", again.CityEntities.get(0).CityName);
        // Input with LBSType 1, an empty province and no CityEntities yields null rather than a
        // city.
        assertNull(CTCtripCity.create("{\"LBSType\":1,\"CountryName\":\"中国\",\"ProvinceName\":\"\"}"));
    }
}
