/*
 * Keeps process-wide location state in static fields guarded by the class lock: the last
 * coordinate, a reverse-geocoded address and a city, a debug mock coordinate and a system-mock
 * flag. The address and city carry the time they were stored, so they expire five minutes later.
 * Setters and getters work with clones rather than the stored objects, and storing an address also
 * replaces the cached coordinate with the address's own. Region tests sort a coordinate into Hong
 * Kong, Macau, Taiwan, mainland or oversea using a point-in-polygon test and latitude/longitude
 * boxes, and the cached-region getters run these tests on the cached coordinate. Other helpers
 * reverse geocode through the platform Geocoder and build the city service's request head and URL.
 */
package ctrip.android.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import com.baidu.location.BDLocation;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location state shared by the locating clients: the result caches (coordinate, address, city),
 * the debug mock settings, region tests, reverse geocoding and the city service settings.
 * Everything is kept in memory for the life of the process.
 */
public class CTLocationUtil {

    /**
     * Sent as "sdkver" in the request head and also returned by getSdkVersion.
     */
    private static final String SDK_VERSION = "1.0";
    /**
     * Returned as it stands by getCtripCityRequestUrl; nothing here builds a query on it.
     */
    private static final String CTRIP_CITY_URL = "http://m.travel.example/restapi/soa2/10398/json/getCtripCity";

    /** An address or city older than this is not replayed from the cache. */
    private static final long CACHE_VALID_MS = 5 * 60 * 1000;
    /** Fixes with a larger radius, in metres, are not used. */
    private static final float MAX_USABLE_RADIUS = 3000f;

    /**
     * Has no time stamp, unlike the address and city, so it never expires; both
     * setCachedCoordinate and setCachedGeoAddress write it.
     */
    private static CTCoordinate2D sCachedCoordinate;
    private static CTGeoAddress sCachedGeoAddress;
    /**
     * Wall-clock milliseconds when the address was stored, set even when a null address is stored.
     */
    private static long sCachedGeoAddressTime;
    private static CTCtripCity sCachedCtripCity;
    private static long sCachedCtripCityTime;

    /**
     * Only setMockCoordinate writes this, and it forces the provider to the internal-mock name;
     * null means no mock.
     */
    private static CTCoordinate2D sMockCoordinate;
    private static boolean sSysMockEnable;

    // Rough outline of mainland China (longitude, latitude), Hainan included, sea borders drawn
    // offshore. Hong Kong, Macau and Taiwan are told apart by the outline and boxes below.
    private static final double[][] MAINLAND_OUTLINE = {
            {123.4, 53.6}, {125.5, 53.1}, {127.6, 49.8}, {130.6, 48.9}, {134.7, 48.3}, {135.1, 48.4},
            {134.2, 47.3}, {133.1, 45.1}, {131.0, 44.9}, {131.3, 43.0}, {130.6, 42.4}, {129.0, 42.0},
            {126.0, 41.0}, {124.3, 39.8}, {123.0, 38.0}, {123.0, 37.0}, {123.5, 31.0}, {122.5, 29.5},
            {120.8, 27.0}, {119.9, 25.6}, {119.0, 24.2}, {117.5, 23.0}, {116.0, 22.3}, {114.5, 21.8},
            {111.5, 17.8}, {108.3, 18.0}, {108.2, 20.5}, {108.0, 21.5}, {106.7, 22.0}, {105.3, 23.3},
            {103.9, 22.5}, {102.2, 22.4}, {101.7, 21.2}, {100.1, 21.5}, {99.2, 22.1}, {98.7, 23.9},
            {97.7, 24.8}, {98.7, 25.9}, {98.7, 27.5}, {97.6, 28.3}, {96.0, 29.4}, {94.6, 29.3},
            {92.0, 27.8}, {89.0, 27.3}, {88.0, 27.9}, {86.0, 28.0}, {84.0, 29.3}, {81.1, 30.2},
            {79.0, 31.0}, {78.8, 32.5}, {78.3, 34.6}, {77.8, 35.5}, {75.6, 37.0}, {74.9, 37.2},
            {73.8, 39.4}, {73.6, 39.5}, {76.0, 40.4}, {78.3, 41.0}, {80.2, 42.2}, {80.8, 43.2},
            {80.4, 44.9}, {82.6, 45.3}, {83.0, 47.2}, {85.5, 47.1}, {85.7, 48.4}, {87.3, 49.2},
            {87.8, 49.1}, {90.0, 47.9}, {90.9, 46.0}, {93.5, 45.0}, {95.3, 44.3}, {96.4, 42.7},
            {100.8, 42.6}, {105.0, 41.6}, {107.0, 42.2}, {110.4, 42.7}, {111.9, 43.7}, {113.6, 44.8},
            {116.7, 46.4}, {119.9, 46.7}, {117.8, 47.9}, {116.7, 49.8}, {119.9, 52.6}, {120.8, 53.3}
    };

    // Hong Kong (longitude, latitude), its northern side along the Shenzhen River and Deep Bay.
    private static final double[][] HONGKONG_OUTLINE = {
            {113.83, 22.15}, {114.44, 22.15}, {114.44, 22.50}, {114.23, 22.55}, {114.11, 22.53},
            {114.07, 22.51}, {114.02, 22.51}, {113.90, 22.44}, {113.83, 22.40}
    };

    // {minLat, maxLat, minLon, maxLon}
    private static final double[] MACAU_BOX = {22.10, 22.22, 113.52, 113.60};
    /**
     * Each box edge is inclusive (see inBox). isMainlandLocation rules out the three regions
     * before it tests the outline, so any mainland-outline point that falls inside a box counts as
     * that region instead.
     */
    private static final double[] TAIWAN_BOX = {21.85, 25.35, 119.30, 122.10};

    // ------------------------------------------------------------------ feature and accuracy

    /**
     * Locating is possible when the app holds a location permission and the device has a GPS or
     * network provider switched on.
     */
    public static boolean isLocationFeatureEnabled(Context context) {
        // A null context reports locating as off rather than throwing.
        if (context == null) {
            return false;
        }
        // Either fine or coarse permission is enough, granted to the calling process or to this
        // app.
        boolean permitted = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!permitted) {
            return false;
        }
        // Any exception while the LocationManager is fetched or queried is treated as locating
        // switched off.
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return false;
            }
            // Only the GPS and network providers count, so a device with just the passive provider
            // gives false.
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The range is inclusive: a radius of 3000 passes, while 3000.1, any negative value and NaN
     * fail, because NaN makes both comparisons false.
     */
    public static boolean isLocationAccuracyUsable(float radius, Context context) {
        return radius >= 0 && radius <= MAX_USABLE_RADIUS;
    }

    public static CTCoordinate2D getCoordinateFromLocation(BDLocation location) {
        if (location == null) {
            return null;
        }
        // The constructor takes longitude first, then latitude, then radius.
        CTCoordinate2D coordinate = new CTCoordinate2D(location.getLongitude(), location.getLatitude(), location.getRadius());
        // Only a GPS-type fix is labelled "baidu_gps"; every other loc type gets the network
        // provider name.
        coordinate.provider = location.getLocType() == BDLocation.TypeGpsLocation ? "baidu_gps" : CTBaseLocationClient.BD_NET_PROVIDER;
        return coordinate;
    }

    // ------------------------------------------------------------------ caches

    public static synchronized void setCachedCoordinate(CTCoordinate2D coordinate) {
        // Stores a clone so the caller's later edits don't reach the cache; null clears the cache.
        sCachedCoordinate = coordinate == null ? null : coordinate.clone();
    }

    public static synchronized CTCoordinate2D getCachedCoordinate() {
        return sCachedCoordinate == null ? null : sCachedCoordinate.clone();
    }

    /** 0 when nothing has been located yet. */
    public static double getCachedLatitude() {
        // Gives 0 when nothing is cached, and isValidLocation rejects the point (0, 0) as no fix.
        CTCoordinate2D c = getCachedCoordinate();
        return c == null ? 0 : c.latitude;
    }

    public static double getCachedLongitude() {
        CTCoordinate2D c = getCachedCoordinate();
        return c == null ? 0 : c.longitude;
    }

    public static synchronized void setCachedGeoAddress(CTGeoAddress address) {
        sCachedGeoAddress = address == null ? null : address.clone();
        // The time is reset even for a null address, and the getter then still returns null.
        sCachedGeoAddressTime = System.currentTimeMillis();
        // A stored address also overwrites the cached coordinate, so the latitude and longitude
        // getters follow the last geocoded point; a null address or coordinate leaves it as it
        // was.
        if (address != null && address.coordinate != null) {
            sCachedCoordinate = address.coordinate.clone();
        }
    }

    /** The address of the last run, or null when none or older than five minutes. */
    public static synchronized CTGeoAddress getCachedGeoAddress() {
        // Expiry uses a strict greater-than: an address exactly 300000 ms old is still returned,
        // and one 300001 ms old is not.
        if (sCachedGeoAddress == null || System.currentTimeMillis() - sCachedGeoAddressTime > CACHE_VALID_MS) {
            return null;
        }
        CTGeoAddress copy = sCachedGeoAddress.clone();
        if (copy.coordinate != null) {
            // The returned copy is relabelled with the cache provider so callers can tell a
            // replayed result from a fresh one.
            copy.coordinate.provider = CTBaseLocationClient.CACHE_PROVIDER;
        }
        return copy;
    }

    public static synchronized void setCachedCtripCity(CTCtripCity city) {
        sCachedCtripCity = city == null ? null : city.clone();
        // Same time-stamp rule as the address: a null city still gets a time.
        sCachedCtripCityTime = System.currentTimeMillis();
    }

    /** The city of the last run, or null when none or older than five minutes. */
    public static synchronized CTCtripCity getCachedCtripCity() {
        // Same strict five-minute rule as getCachedGeoAddress.
        if (sCachedCtripCity == null || System.currentTimeMillis() - sCachedCtripCityTime > CACHE_VALID_MS) {
            return null;
        }
        return sCachedCtripCity.clone();
    }

    /** Region of the cached coordinate; UNKNOWN before the first fix. */
    public static CTCountryType getCachedCountryType() {
        CTCoordinate2D c = getCachedCoordinate();
        // Null, NaN, out-of-range or (0, 0) coordinates give UNKNOWN rather than OVERSEA.
        if (!isValidLocation(c)) {
            return CTCountryType.UNKNOWN;
        }
        return isDemosticLocation(c) ? CTCountryType.Domestic : CTCountryType.OVERSEA;
    }

    public static CTHMTType getCachedHMTType() {
        CTCoordinate2D c = getCachedCoordinate();
        // Each test rejects invalid coordinates, so with no fix this falls through to NONE.
        // Macau's test also excludes Hong Kong, so a point inside both shapes is reported as Hong
        // Kong.
        if (isHongkongLocation(c)) {
            return CTHMTType.HONGKONG;
        } else if (isMacauLocation(c)) {
            return CTHMTType.MACAU;
        } else if (isTaiwanLocation(c)) {
            return CTHMTType.TAIWAN;
        }
        return CTHMTType.NONE;
    }

    // ------------------------------------------------------------------ mocks

    /**
     * A non-null coordinate makes every later run deliver it (provider "internal_mock"); null
     * turns the mock off. The cached results are dropped either way.
     */
    public static synchronized void setMockCoordinate(CTCoordinate2D coordinate) {
        if (coordinate == null) {
            sMockCoordinate = null;
        } else {
            sMockCoordinate = coordinate.clone();
            // The provider is set on the stored clone, so every copy from getMockCoordinate
            // carries it.
            sMockCoordinate.provider = CTBaseLocationClient.MOCK_INTERNAL_PROVIDER;
        }
        sCachedGeoAddress = null;
        sCachedCtripCity = null;
    }

    public static synchronized CTCoordinate2D getMockCoordinate() {
        return sMockCoordinate == null ? null : sMockCoordinate.clone();
    }

    public static synchronized void setSysMockEnable(boolean enable) {
        sSysMockEnable = enable;
    }

    public static synchronized boolean getSysMockEnable() {
        return sSysMockEnable;
    }

    // ------------------------------------------------------------------ regions

    public static boolean isValidLocation(CTCoordinate2D c) {
        // NaN must be rejected here, because NaN fails every range comparison below and would
        // otherwise pass.
        if (c == null || Double.isNaN(c.latitude) || Double.isNaN(c.longitude)) {
            return false;
        }
        if (c.latitude < -90 || c.latitude > 90 || c.longitude < -180 || c.longitude > 180) {
            return false;
        }
        // Exactly (0, 0) counts as no fix. It is also what the latitude and longitude getters
        // return when nothing is cached.
        return !(c.latitude == 0 && c.longitude == 0);
    }

    public static boolean isHongkongLocation(CTCoordinate2D c) {
        // The polygon test takes x as longitude and y as latitude, which matches the pair order of
        // the outline.
        return isValidLocation(c) && insidePolygon(c.longitude, c.latitude, HONGKONG_OUTLINE);
    }

    public static boolean isMacauLocation(CTCoordinate2D c) {
        // The Hong Kong exclusion makes any overlap of the box with the Hong Kong outline count as
        // Hong Kong.
        return inBox(c, MACAU_BOX) && !isHongkongLocation(c);
    }

    public static boolean isTaiwanLocation(CTCoordinate2D c) {
        // Taiwan uses a box only, with no outline.
        return inBox(c, TAIWAN_BOX);
    }

    public static boolean isMainlandLocation(CTCoordinate2D c) {
        // The three regions are ruled out before the outline test, so they win wherever they
        // overlap the mainland outline.
        if (!isValidLocation(c) || isHongkongLocation(c) || isMacauLocation(c) || isTaiwanLocation(c)) {
            return false;
        }
        return insidePolygon(c.longitude, c.latitude, MAINLAND_OUTLINE);
    }

    /** Mainland China, Hong Kong, Macau or Taiwan. */
    public static boolean isDemosticLocation(CTCoordinate2D c) {
        return isMainlandLocation(c) || isHongkongLocation(c) || isMacauLocation(c) || isTaiwanLocation(c);
    }

    public static boolean isOverseaLocation(CTCoordinate2D c) {
        // Invalid coordinates are neither domestic nor oversea: both tests return false for them.
        return isValidLocation(c) && !isDemosticLocation(c);
    }

    private static boolean inBox(CTCoordinate2D c, double[] box) {
        return isValidLocation(c) && c.latitude >= box[0] && c.latitude <= box[1] && c.longitude >= box[2] && c.longitude <= box[3];
    }

    /**
     * Even-odd ray casting: each polygon edge crossed by a ray from (x, y) toward larger x flips
     * the result. Starting j at the last vertex pairs it with the first, so the polygon is closed
     * without repeating a point.
     */
    private static boolean insidePolygon(double x, double y, double[][] polygon) {
        boolean inside = false;
        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            double xi = polygon[i][0], yi = polygon[i][1];
            double xj = polygon[j][0], yj = polygon[j][1];
            // The first test keeps only edges that straddle the horizontal line through y, which
            // also means yj - yi is never zero in the division. The second computes the edge's x
            // at height y and counts the edge when the point lies left of it. Example with square
            // (0,0),(1,0),(1,1),(0,1) and point (0.5,0.5): only the edges at x=0 and x=1 straddle,
            // and the point is left of x=1 only, giving one flip, so it is inside.
            if (((yi > y) != (yj > y)) && (x < (xj - xi) * (y - yi) / (yj - yi) + xi)) {
                inside = !inside;
            }
        }
        return inside;
    }

    // ------------------------------------------------------------------ geocoding and city service

    /**
     * Reverse geocodes with the platform geocoder. Blocks; returns null when no geocoder is
     * present or no address is found.
     */
    public static CTGeoAddress getAddrByCoordinate(double latitude, double longitude) {
        // Uses the application context; if there is none, or the device has no geocoder, the
        // result is null.
        Context context = CtripBaseApplication.getInstance();
        if (context == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            Geocoder geocoder = new Geocoder(context, Locale.CHINA);
            // A blocking call that asks for at most one result; any exception it throws goes to
            // the catch below and gives null.
            List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
            if (list == null || list.isEmpty()) {
                return null;
            }
            Address a = list.get(0);
            CTGeoAddress addr = new CTGeoAddress();
            // The address carries the queried point, not a point taken from the geocoder's result.
            addr.coordinate.latitude = latitude;
            addr.coordinate.longitude = longitude;
            addr.country = a.getCountryName();
            addr.countryShortName = a.getCountryCode();
            addr.province = a.getAdminArea();
            // Falls back to the sub-admin area when the geocoder gives no locality.
            addr.city = a.getLocality() != null ? a.getLocality() : a.getSubAdminArea();
            addr.district = a.getSubLocality();
            StringBuilder sb = new StringBuilder();
            // The index runs up to getMaxAddressLineIndex inclusive, which is -1 when there are no
            // lines, so the result is then empty. Lines are joined with no separator.
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                if (a.getAddressLine(i) != null) {
                    sb.append(a.getAddressLine(i));
                }
            }
            addr.formattedAddress = sb.toString();
            return addr;
        } catch (Exception e) {
            LocationLogUtil.i("getAddrByCoordinate failed:" + e);
            return null;
        }
    }

    public static String getCtripCityRequestUrl() {
        return CTRIP_CITY_URL;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /** The request head of the city service: client id, app version, system code and language. */
    public static String getHeadJsonString() {
        JSONObject head = new JSONObject();
        try {
            String clientId = null;
            try {
                // If reading the client id fails, the failure is printed and "cid" is sent empty
                // instead of the whole head failing.
                clientId = BusinessController.getAttribute(CacheKeyEnum.client_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            head.put("cid", clientId == null ? "" : clientId);
            // The token and session keys are always present, with empty values.
            head.put("ctok", "");
            head.put("cver", getAppVersionName());
            head.put("lang", "01");
            head.put("sid", "");
            head.put("syscode", "32");
            head.put("sdkver", SDK_VERSION);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return head.toString();
    }

    private static String getAppVersionName() {
        try {
            Context context = CtripBaseApplication.getInstance();
            // Any failure, including a missing application, yields an empty version name in the
            // head.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Sends the seconds elapsed since startMs as a metric. */
    public static void logIntervalMetrics(String name, double startMs, Map<String, String> tags) {
        // startMs must be a wall-clock millisecond stamp: a start 1500 ms before now gives 1.5
        // seconds.
        double seconds = (System.currentTimeMillis() - startMs) / 1000.0;
        LocationLogUtil.logMonitor(name, seconds, tags);
    }
}
