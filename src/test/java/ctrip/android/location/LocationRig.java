/*
 * Sets the scene for every location test and moves time forward. phone returns a started server
 * after resetting the permission, the GPS provider, the CTLocationManager singleton, the mock and
 * cached coordinates and the system properties the LocationClient reads. run and runUntil move the
 * main looper in fixed simulated steps with real sleeps in between, so worker threads and network
 * answers can land, and Recorder keeps the latest value of each listener callback for the tests to
 * read.
 */
package ctrip.android.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.LocationClient;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** What the location tests share: a phone with location on and fresh location state, the main looper, a listener that records. */
public class LocationRig {

    /** Records what one locating run reports. */
    public static class Recorder extends CTLocationListener {
        /**
         * volatile because the callbacks may come from threads other than the test thread.
         */
        public volatile CTCoordinate2D coordinate;
        public volatile CTGeoAddress address;
        public volatile CTCtripCity city;
        public volatile CTLocation.CTLocationFailType fail;

        @Override
        public void onCoordinateSuccess(CTCoordinate2D c) {
            // Each callback overwrites the previous value, so only the last report is kept.
            coordinate = c;
        }

        @Override
        public void onGeoAddressSuccess(CTGeoAddress a) {
            address = a;
        }

        @Override
        public void onLocationFail(CTLocation.CTLocationFailType type) {
            fail = type;
        }

        @Override
        public void onLocationCtripCity(CTCtripCity c) {
            city = c;
        }
    }

    /**
     * Starts the stand-ins, grants the location permission, switches GPS on and forgets what an
     * earlier test located, mocked or set on the device.
     */
    public static StandInServer phone() throws Exception {
        StandInServer server = StandInServer.start();
        server.cities.delayMs = 0;
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).edit().putString("envType", "FAT").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Clears the static instance by reflection, so the next getInstance builds a fresh
        // manager.
        Field instance = CTLocationManager.class.getDeclaredField("mLocationManager");
        instance.setAccessible(true);
        instance.set(null, null);
        CTLocationUtil.setMockCoordinate(null);
        CTLocationUtil.setSysMockEnable(false);
        CTLocationUtil.setCachedCoordinate(null);
        // System properties last for the whole JVM, so all four are cleared before every test.
        for (String key : new String[] {LocationClient.PROP_LAT, LocationClient.PROP_LNG, LocationClient.PROP_RADIUS, LocationClient.PROP_LOC_TYPE}) {
            System.clearProperty(key);
        }
        return server;
    }

    /** Puts the device (the location SDK stand-in) at this point. */
    public static void deviceAt(double lat, double lng) {
        System.setProperty(LocationClient.PROP_LAT, String.valueOf(lat));
        System.setProperty(LocationClient.PROP_LNG, String.valueOf(lng));
    }

    /** Runs the main looper for the given simulated time, letting worker threads and network answers come in. */
    public static void run(long millis) throws InterruptedException {
        // 100 ms steps with 60 ms of real sleep each: run(7800) takes 78 steps and about 4.7 s of
        // real time.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(60);
        }
        standin.StandInServer.settle();
    }

    /** Runs the main looper until the condition holds, at most the given simulated time; true when it held. */
    public static boolean runUntil(Callable<Boolean> done, long millis) throws Exception {
        // The condition is checked before every 50 ms step and once more at the end, so
        // runUntil(done, 5000) advances at most 5000 ms and checks 101 times.
        for (long t = 0; t < millis; t += 50) {
            if (done.call()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
        return done.call();
    }
}
