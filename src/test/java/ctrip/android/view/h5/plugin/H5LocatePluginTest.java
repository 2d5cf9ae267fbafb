/*
 * Checks the page's location plugin: locate answers, the cached city, stopping a run, the map
 * screens and navigation. setUp puts a bare H5Fragment into a FragmentActivity. The shadow config
 * swaps in GeocoderStandIn and RecordingWebView, and RecordingWebView records every URL the web
 * view loads. runPage drives the main looper through LocationRig.runUntil and turns each recorded
 * javascript: load into a decoded answer in answers. Answers therefore build up across calls
 * within one test, and assertions index into that list in arrival order.
 */
package ctrip.android.view.h5.plugin;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import ctrip.android.location.LocationRig;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.base.logical.util.map.CtripBaiduMapActivity;
import ctrip.base.logical.util.map.SimpleMapItemInfo;
import ctrip.base.logical.util.map.SimpleOverseaMapActivity;
import standin.GeocoderStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GeocoderStandIn.class, H5LocatePluginTest.RecordingWebView.class})
public class H5LocatePluginTest {

    private Application app;
    private FragmentActivity activity;
    private H5Fragment page;
    // Decoded callbacks in arrival order, kept for the whole test unless a test clears them.
    private final List<JSONObject> answers = new ArrayList<JSONObject>();
    // Index of the next recorded URL to decode, so runPage never decodes one load twice across
    // calls.
    private int seen;

    /** Keeps every URL the page loads, so two answers run in one pass of the looper are both seen. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Every URL passed to loadUrl, in call order; the base shadow only reports the last one.
         */
        final List<String> loaded = new ArrayList<String>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The base implementation still runs, so getLastLoadedUrl keeps working alongside the
            // list.
            super.loadUrl(url);
            loaded.add(url);
        }
    }

    @Before
    public void setUp() throws Exception {
        LocationRig.phone();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        page = H5Fragment.newInstance("http://m.fat.example/webapp/vbk/index.html");
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
    }

    /** Runs the looper and collects each bridge callback the page gets, decoded. */
    private void runPage(long millis) throws Exception {
        // Shadow.extract gives the RecordingWebView because the class is listed in @Config
        // shadows.
        final RecordingWebView web = Shadow.extract(page.getH5WebView());
        LocationRig.runUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // This only drains the recorded loads; the for loop advances seen so that later
                // passes start where this one stopped.
                for (; seen < web.loaded.size(); seen++) {
                    String url = web.loaded.get(seen);
                    // Page URLs are skipped and only javascript: loads are decoded.
                    if (url.startsWith("javascript:")) {
                        String encoded = url.substring(url.indexOf("('") + 2, url.indexOf("')"));
                        answers.add(new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8")));
                    }
                }
                // The condition never holds, so the looper always runs for the full millis.
                return false;
            }
        }, millis);
    }

    /** The latitude of the last answer the page got for this callback. */
    private String lastLatitudeFor(String tag) throws Exception {
        // The loop does not stop at the first match, so the last answer for the tag wins and null
        // means none matched.
        String lat = null;
        for (JSONObject answer : answers) {
            if (tag.equals(answer.getString("tagname"))) {
                lat = answer.getJSONObject("param").getJSONObject("value").getString("lat");
            }
        }
        return lat;
    }

    private H5LocatePlugin plugin() {
        return page.getH5WebView().getH5LocatePlugin();
    }

    @Test
    public void locateAnswersThePageWithTheFixItsAddressAndTheCity() throws Exception {
        LocationRig.deviceAt(22.2819, 114.1589);
        // isNeedCtripCity and isForceLocate ask for a new fix plus the city. The page then gets
        // three answers under loc1, of types geo, address and CtripCity, checked in that order
        // below.
        plugin().locate("{\"callback_tagname\":\"loc1\",\"timeout\":10,\"isNeedCtripCity\":true,\"isForceLocate\":true}");
        runPage(3000);
        assertEquals(3, answers.size());
        JSONObject geo = answers.get(0).getJSONObject("param");
        assertEquals("loc1", answers.get(0).getString("tagname"));
        assertEquals("geo", geo.getString("type"));
        assertEquals("22.2819", geo.getJSONObject("value").getString("lat"));
        assertEquals("114.1589", geo.getJSONObject("value").getString("lng"));
        JSONObject address = answers.get(1).getJSONObject("param").getJSONObject("value");
        assertEquals("address", answers.get(1).getJSONObject("param").getString("type"));
        assertEquals("22.2819", address.getString("lat"));
        assertEquals("中国香港特别行政区香港", address.getString("formattedAddress"));
        JSONObject city = answers.get(2).getJSONObject("param");
        assertEquals("CtripCity", city.getString("type"));
        // The city answer carries LBSType 1 here, for a device placed in Hong Kong.
        assertEquals(1, city.getJSONObject("value").getInt("LBSType"));
        assertEquals("香港", city.getJSONObject("value").getJSONArray("CityEntities").getJSONObject(0).getString("CityName"));

        // getCachedCtripCity answers from the result the locate above stored: the city's CityID
        // and the latitude of that fix.
        plugin().getCachedCtripCity("{\"callback_tagname\":\"cached\"}");
        runPage(200);
        JSONObject cached = answers.get(3).getJSONObject("param");
        assertEquals("4", cached.getJSONArray("CityEntities").getJSONObject(0).getString("CityID"));
        // The latitude is compared as a double with a 1e-9 tolerance, while the geo answer gives
        // it as a string.
        assertEquals(22.2819, cached.getDouble("CachedLatitude"), 1e-9);
    }

    @Test
    public void aForcedLocateSkipsTheCacheAndStopEndsTheRun() throws Exception {
        // Example: the device starts at 39.9087 and then moves to 31.2304.
        LocationRig.deviceAt(39.9087, 116.3975);
        plugin().locate("{\"callback_tagname\":\"a\",\"isNeedCtripCity\":false}");
        runPage(2000);
        LocationRig.deviceAt(31.2304, 121.4737);
        plugin().locate("{\"callback_tagname\":\"b\",\"isNeedCtripCity\":false}");
        runPage(2000);
        // Without isForceLocate, b is answered with the first fix (39.9087), not the device's new
        // position.
        assertEquals("39.9087", lastLatitudeFor("b"));
        plugin().locate("{\"callback_tagname\":\"c\",\"isNeedCtripCity\":false,\"isForceLocate\":true}");
        runPage(2000);
        // The forced locate c reads the device again and gets 31.2304.
        assertEquals("31.2304", lastLatitudeFor("c"));

        // The list is cleared so that the stop assertions count only the answers from d and stop.
        answers.clear();
        plugin().locate("{\"callback_tagname\":\"d\",\"sequenceId\":\"s1\",\"isForceLocate\":true,\"isNeedCtripCity\":true}");
        // stopLocate runs before the looper does, with the same sequenceId as d. Only its own stop
        // answer comes back and d never answers.
        plugin().stopLocate("{\"callback_tagname\":\"stop\",\"sequenceId\":\"s1\"}");
        runPage(3000);
        assertEquals(1, answers.size());
        assertEquals("stop", answers.get(0).getString("tagname"));
    }

    @Test
    public void mapsOpenTheMapScreenAndNavigationTheMapApp() throws Exception {
        // At 31.2304, 121.4737 showMap starts CtripBaiduMapActivity, with the title passed as the
        // first map item.
        plugin().showMap("{\"callback_tagname\":\"m\",\"latitude\":31.2304,\"longitude\":121.4737,\"title\":\"人民广场\"}");
        runPage(200);
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(CtripBaiduMapActivity.class.getName(), map.getComponent().getClassName());
        ArrayList<?> items = (ArrayList<?>) map.getSerializableExtra(CtripBaiduMapActivity.KEY_MAP_ITEMS);
        assertEquals("人民广场", ((SimpleMapItemInfo) items.get(0)).title);
        // With no title and a point at 35.6812, 139.7671, SimpleOverseaMapActivity is started.
        plugin().showMap("{\"callback_tagname\":\"m\",\"latitude\":35.6812,\"longitude\":139.7671}");
        runPage(200);
        assertEquals(SimpleOverseaMapActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        PackageInfo amap = new PackageInfo();
        amap.packageName = "com.autonavi.minimap";
        // The package is installed first, so mapNavigation has the map app with mapType gaode to
        // target. The intent it sends is a VIEW intent bound to that package.
        shadowOf(app.getPackageManager()).installPackage(amap);
        plugin().mapNavigation("{\"callback_tagname\":\"n\",\"fromLatitude\":31.2304,\"fromLongitude\":121.4737,"
                + "\"toLatitude\":30.2741,\"toLongitude\":120.1551,\"toAddressTitle\":\"西湖\",\"mapType\":\"gaode\"}");
        runPage(200);
        Intent nav = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        assertEquals("com.autonavi.minimap", nav.getPackage());
        assertTrue(nav.getDataString(), nav.getDataString().startsWith("androidamap://route?"));
        // The destination appears in the route URI as dlat and dlon.
        assertTrue(nav.getDataString(), nav.getDataString().contains("&dlat=30.2741&dlon=120.1551&"));
        assertFalse(answers.isEmpty());
        // The page is answered under tag n after the navigation intent is sent.
        assertEquals("n", answers.get(answers.size() - 1).getString("tagname"));
    }
}
