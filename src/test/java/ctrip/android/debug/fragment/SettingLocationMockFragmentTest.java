/*
 * Sets coordinates on SettingLocationMockFragment's screen and checks what the next
 * CTLocationManager locate reports. A saved mock is reported with its city under provider
 * internal_mock. Clearing it brings back the device position set through LocationRig. The system
 * mock switch uses the GPS last known location. The convert switch moves points inside China into
 * the maps coordinate system and leaves other points as they are. Each test adds a new fragment to
 * a fresh FragmentActivity, and the Geocoder shadow answers addresses.
 */
package ctrip.android.debug.fragment;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import ctrip.android.debug.R;
import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationManager;
import ctrip.android.location.CTLocationUtil;
import ctrip.android.location.LocationRig;
import standin.GeocoderStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class SettingLocationMockFragmentTest {

    private Application app;
    private View screen;

    @Before
    public void setUp() throws Exception {
        LocationRig.phone();
        app = RuntimeEnvironment.getApplication();
        // The screen keeps its preferences in statics made with the first test's application.
        SettingLocationMockFragment.sysParamEditor.putBoolean("androidLocationConvert", false).commit();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SettingLocationMockFragment fragment = new SettingLocationMockFragment();
        // commitNow attaches the fragment synchronously, so getView is non-null straight away.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        screen = fragment.getView();
    }

    private void save(String lat, String lng) {
        ((EditText) screen.findViewById(R.id.show_lat_content)).setText(lat);
        ((EditText) screen.findViewById(R.id.show_lng_content)).setText(lng);
        // Saving reads both fields. Empty strings clear the mock, as the first test shows.
        screen.findViewById(R.id.save_location_btn).performClick();
    }

    /** The next locate, with city, as a page or screen would start it. */
    private LocationRig.Recorder locate() throws Exception {
        final LocationRig.Recorder r = new LocationRig.Recorder();
        CTLocationManager.getInstance(app).startLocating(10000, false, r, true);
        // Waits up to 5 s for a city or a failure. Callers read the recorder's fields afterwards.
        assertTrue(LocationRig.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return r.city != null || r.fail != null;
            }
        }, 5000));
        return r;
    }

    @Test
    public void aMockSetOnTheScreenIsWhatTheNextLocateReports() throws Exception {
        // The device is placed in Shanghai and the mock in Beijing, so the reported city shows
        // which position was used.
        LocationRig.deviceAt(31.2304, 121.4737);
        save("39.9087", "116.3975");
        LocationRig.run(1000);
        LocationRig.Recorder r = locate();
        assertEquals(39.9087, r.coordinate.latitude, 1e-9);
        assertEquals(116.3975, r.coordinate.longitude, 1e-9);
        assertEquals("internal_mock", r.coordinate.provider);
        assertEquals("北京市", r.address.city);
        assertEquals("北京", r.city.CityEntities.get(0).CityName);
        // The latitude is stored exactly as typed, as a string.
        assertEquals("39.9087", SettingLocationMockFragment.sysParamSettings.getString("androidLocationLat", null));

        save("", "");
        assertNull(CTLocationUtil.getMockCoordinate());
        // With the mock cleared, the device position is used again, which gives Shanghai.
        assertEquals("上海", locate().city.CityEntities.get(0).CityName);

        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(30.2741);
        gps.setLongitude(120.1551);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        // Turning on the system mock makes the locate use the GPS last known location, in
        // Hangzhou, under provider sys_mock.
        screen.findViewById(R.id.sys_mock_enable_switch).performClick();
        r = locate();
        assertEquals("sys_mock", r.coordinate.provider);
        assertEquals("杭州", r.city.CityEntities.get(0).CityName);
    }

    @Test
    public void convertingTurnsAGpsPointInChinaIntoTheMapsSystemAndLeavesOthers() throws Exception {
        // Conversion is switched on before saving, so the saved point is converted.
        screen.findViewById(R.id.need_convert).performClick();
        save("31.2304", "121.4737");
        CTCoordinate2D shanghai = CTLocationUtil.getMockCoordinate();
        // WGS-84 to GCJ-02 moves a Shanghai point about 200 m south and 450 m east.
        assertEquals(31.2304 - 0.0020, shanghai.latitude, 0.0005);
        assertEquals(121.4737 + 0.0045, shanghai.longitude, 0.0005);
        // The screen shows the converted latitude in the form String.valueOf gives it.
        assertEquals(String.valueOf(shanghai.latitude), ((EditText) screen.findViewById(R.id.show_convert_lat_content)).getText().toString());

        // This point lies outside China, so it is stored without conversion.
        save("35.6812", "139.7671");
        assertEquals(35.6812, CTLocationUtil.getMockCoordinate().latitude, 1e-9);
        assertEquals(139.7671, CTLocationUtil.getMockCoordinate().longitude, 1e-9);
    }
}
