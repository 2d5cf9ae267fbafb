/*
 * Opens the H5 page the settings screen shows and drives its JavaScript plugins directly. setUp
 * selects the FAT environment and sends vbk/vbkSetting through Bus. It builds the started
 * SettingActivity and clicks line3, leaving an H5Fragment in the container. Tests call plugin
 * methods taken from the web view's shadow and read what the page was sent. lastAnswer decodes
 * that from the Base64 argument of the last loaded __bridge_callback URL. The network test points
 * CtripConfig's test address and port at StandInServer, whose gateway version shows up in the
 * answer body.
 */
package ctrip.android.view.h5.view;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import ctrip.android.view.h5.plugin.H5NetworkPlugin;
import ctrip.android.view.h5.plugin.H5StoragePlugin;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.CtripConfig;
import ctrip.business.bus.Bus;
import ctrip.vbooking.link.vbk.R;
import ctrip.vbooking.link.vbk.activity.SettingActivity;
import ctrip.vbooking.link.vbk.activity.SplashActivity;
import ctrip.vbooking.link.vbk.fragment.VbkH5Fragment;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5FragmentTest {

    /**
     * Expected both as the web view's last loaded URL and as the fragment's own getLastLoadurl.
     */
    private static final String ABOUT_US = "https://m.vendor.example/webapp/vacations/cvsales/aboutus?ver=V1.0.0";

    private StandInServer server;
    private H5Fragment page;

    /** The settings screen's "about us" page, as the home page's settings button opens it. */
    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The envType preference must be set before any activity starts; the FAT host is what the
        // tests' page URLs use.
        app.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).edit().putString("envType", "FAT").commit();
        Bus.callData(Robolectric.buildActivity(SplashActivity.class).get(), "vbk/vbkSetting");
        // The Bus call only starts SettingActivity; its intent is taken from the application's
        // started-activity queue and built here.
        Intent open = shadowOf(app).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        settings.findViewById(R.id.line3).performClick();
        // The click adds the fragment in a pending transaction; executing it first lets
        // findFragmentById find the page.
        settings.getSupportFragmentManager().executePendingTransactions();
        page = (H5Fragment) settings.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The last bridge callback the page got, decoded from its __bridge_callback('<Base64>') call. */
    static JSONObject lastAnswer(H5WebView webView) throws Exception {
        // Callbacks are loaded through the main looper, so idling first makes the last loaded URL
        // the newest callback.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:try{ __bridge_callback('"));
        // The payload is the text between the first (' and the first '), decoded as Base64 without
        // line wrapping, then as UTF-8 JSON.
        String encoded = js.substring(js.indexOf("('") + 2, js.indexOf("')"));
        return new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8"));
    }

    @Test
    public void aPageOpenedFromTheSettingsShowsInTheContainerWithItsPlugins() {
        assertTrue(page instanceof VbkH5Fragment);
        H5WebView webView = page.getH5WebView();
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(ABOUT_US, shadow.getLastLoadedUrl());
        assertEquals(ABOUT_US, page.getLastLoadurl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().endsWith("_eb64__Ctrip__ctripAdvisorWireless_android_"));
        // Each of these seven tags must be registered as a JavaScript interface on the page's web
        // view.
        for (String tag : new String[]{"Storage_a", "Network_a", "Share_a", "Locate_a", "Util_a", "Page_a", "Calendar_a"}) {
            assertNotNull(tag, shadow.getJavascriptInterface(tag));
        }
    }

    @Test
    public void storageSaveThenGetAnswersThePageWithTheSavedValue() throws Exception {
        H5StoragePlugin storage = (H5StoragePlugin) shadowOf(page.getH5WebView()).getJavascriptInterface("Storage_a");
        storage.save("{\"key\":\"draft\",\"value\":\"订单 42\",\"domain\":\"vbk\"}");
        // get answers with callback_tagname as tagname and the stored value under param.value,
        // here the text saved just before.
        storage.get("{\"key\":\"draft\",\"domain\":\"vbk\",\"callback_tagname\":\"stored\"}");
        JSONObject answer = lastAnswer(page.getH5WebView());
        assertEquals("stored", answer.getString("tagname"));
        assertEquals("订单 42", answer.getJSONObject("param").getString("value"));

        storage.delete("{\"key\":\"draft\",\"domain\":\"vbk\"}");
        storage.get("{\"key\":\"draft\",\"domain\":\"vbk\",\"callback_tagname\":\"stored\"}");
        // After delete, get still answers, with the value "xxx" in place of the removed entry.
        assertEquals("xxx", lastAnswer(page.getH5WebView()).getJSONObject("param").getString("value"));
    }

    @Test
    public void networkRequestGoesThroughTheBusinessChannelAndAnswersThePage() throws Exception {
        // Waits at most 100 × 20 ms of real time for the application's isCreatedDB flag before
        // sending.
        for (int i = 0; i < 100 && !CtripBaseApplication.getInstance().isCreatedDB; i++) {
            Thread.sleep(20);
        }
        // Test IP and port send the business channel to the local server; the version set here
        // must come back inside the response body.
        CtripConfig.SERVER_IP_TEST = "127.0.0.1";
        CtripConfig.PORT_TEST = server.port();
        server.gateway.version = "7.1.0";
        H5NetworkPlugin network = (H5NetworkPlugin) shadowOf(page.getH5WebView()).getJavascriptInterface("Network_a");
        network.sotpSendHttpRequest("{\"callback_tagname\":\"net\",\"sequenceId\":\"s1\",\"method\":\"POST\","
                + "\"url\":\"http://mobile.fat.example/restapi/soa2/10124/Config.json\",\"body\":\"{\\\"ConfigKey\\\":[\\\"getVerAdvisor\\\"]}\"}");
        JSONObject answer = null;
        // Polls up to 100 times, 50 ms apart, idling the looper each time. The startsWith check
        // keeps lastAnswer's assertion from failing while the last URL is still the page itself.
        for (int i = 0; i < 100 && (answer == null || !"net".equals(answer.optString("tagname"))); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(page.getH5WebView()).getLastLoadedUrl();
            answer = js.startsWith("javascript:") ? lastAnswer(page.getH5WebView()) : null;
        }
        assertEquals("net", answer.getString("tagname"));
        JSONObject param = answer.getJSONObject("param");
        assertEquals("s1", param.getString("sequenceId"));
        assertEquals("200", param.getString("status"));
        assertTrue(param.getString("body"), param.getString("body").contains("7.1.0"));

        network.sotpSendHttpRequest("{\"callback_tagname\":\"other\",\"sequenceId\":\"s2\",\"method\":\"POST\","
                + "\"url\":\"http://127.0.0.1:" + server.port() + "/restapi/soa2/10124/Config.json\",\"body\":\"{}\"}");
        answer = lastAnswer(page.getH5WebView());
        assertEquals("other", answer.getString("tagname"));
        assertEquals("1", answer.getString("error_code"));
    }

    @Test
    public void callbacksCarryTagParamAndErrorCodeAndNeedATag() throws Exception {
        H5WebView webView = page.getH5WebView();
        // The three-argument form adds the error code beside tagname and param.
        webView.callBackToH5("t1", "(-201)定位未开启", new JSONObject("{\"a\":1}"));
        JSONObject answer = lastAnswer(webView);
        assertEquals("t1", answer.getString("tagname"));
        assertEquals("(-201)定位未开启", answer.getString("error_code"));
        assertEquals(1, answer.getJSONObject("param").getInt("a"));
        webView.callBackToH5("", new JSONObject());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(answer.toString(), lastAnswer(webView).toString());
    }
}
