package ctrip.vbooking.link.vbk.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.squareup.okhttp.ConnectionPool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import cn.jpush.android.api.JPushInterface;
import ctrip.android.view.h5.plugin.H5UtilPlugin;
import ctrip.business.bus.Bus;
import ctrip.vbooking.link.vbk.R;
import ctrip.vbooking.link.vbk.jsobject.JsObject;
import ctrip.vbooking.link.vbk.util.AndroidUtil;
import ctrip.vbooking.link.vbk.util.StringUtil;
import ctrip.vbooking.link.vbk.webClient.MyWebViewClient;
import standin.Accounts;
import standin.StandInServer;
import standin.Vendor;

import static ctrip.vbooking.link.vbk.VbkTests.lastUrl;
import static ctrip.vbooking.link.vbk.VbkTests.logIn;
import static ctrip.vbooking.link.vbk.VbkTests.pageLoaded;
import static ctrip.vbooking.link.vbk.VbkTests.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String HOME = "http://mobile.fat.example/webapp/vacations/csplatform/detail?advisorId=1001&from_native_page=1";
    private static final String REGISTER = "http://mobile.fat.example/webapp/vacations/csplatform/registerstep1?channelId=17&referrerId=11969";
    private static final String RETURN_HANDLER = "window.Lizard.instance.curView.headerview.events.returnHandler()";

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = ctrip.vbooking.link.vbk.VbkTests.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The 1500 ms run lets the advisor request and its follow-up page load finish before checks
     * read the result.
     */
    private MainActivity launch(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        run(1500);
        return main;
    }

    private static WebView web(MainActivity main) {
        return main.findViewById(R.id.homeWebView);
    }

    @Test
    public void homePageLoadsAdvisorUrlWithCookiesBridgesAndPushToken() throws Exception {
        Accounts.User user = logIn(server, "advisor");
        AndroidUtil.putString(app, "time", "20260101");
        // The stored "time" value is expected back as the vbkTimeVersion cookie on the home URL.
        MainActivity main = launch(new Intent(app, MainActivity.class));
        assertEquals(HOME, lastUrl(web(main)));
        assertTrue(CookieManager.getInstance().getCookie(HOME).contains("vbkTimeVersion=20260101"));
        assertTrue(shadowOf(web(main)).getJavascriptInterface("Util") instanceof JsObject);
        assertTrue(shadowOf(web(main)).getJavascriptInterface(H5UtilPlugin.TAG) instanceof H5UtilPlugin);
        assertTrue(shadowOf(web(main)).getWebViewClient() instanceof MyWebViewClient);
        assertEquals(JPushInterface.getRegistrationID(app), server.vendor.deviceTokens.get(user.uid));
        pageLoaded(web(main));
        // The loading view is hidden only once the client is told the page finished.
        assertFalse(main.mLoadingLayout.getLoadingViewVisible());
    }

    @Test
    public void onlyRole13IsAnAdvisorOthersGetTheRegistrationPage() throws Exception {
        logIn(server, "customer");
        assertEquals(REGISTER, lastUrl(web(launch(new Intent(app, MainActivity.class)))));
        // Logs in again so the same customer now has an advisor record; a record whose role is 7
        // still leads to registration.
        Accounts.User user = logIn(server, "customer");
        server.vendor.advisors.put(user.uid, new Vendor.Advisor(2002, 2, 7));
        try {
            assertEquals(REGISTER, lastUrl(web(launch(new Intent(app, MainActivity.class)))));
            // Only Vendor.ROLE_ADVISOR opens the home page, with advisorId taken from the record's
            // first value.
            server.vendor.advisors.put(user.uid, new Vendor.Advisor(2002, 2, Vendor.ROLE_ADVISOR));
            assertTrue(lastUrl(web(launch(new Intent(app, MainActivity.class)))).contains("advisorId=2002&"));
        } finally {
            // Removing the record in finally keeps later launches from seeing it even when an
            // assertion fails.
            server.vendor.advisors.remove(user.uid);
        }
    }

    @Test
    public void failedAdvisorRequestShowsErrorViewWhoseRetryAsksAgain() throws Exception {
        logIn(server, "advisor");
        String port = System.getProperty("http.proxyPort");
        // Binds then closes a free port, so the proxy points at a port where nothing listens and
        // the advisor request fails.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        // Evicting pooled connections makes the next request open a new connection through the
        // unusable proxy.
        ConnectionPool.getDefault().evictAll();
        MainActivity main;
        try {
            main = launch(new Intent(app, MainActivity.class));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertTrue(main.mLoadingLayout.getErrorViewVisible());
        assertNull(lastUrl(web(main)));
        // Counts earlier calls first, so the check below proves the retry made exactly one more.
        int asked = server.count("/restapi/soa2/11419/getAdvisorInfo");
        retryButton(main.mLoadingLayout).performClick();
        run(1500);
        assertEquals(asked + 1, server.count("/restapi/soa2/11419/getAdvisorInfo"));
        assertEquals(HOME, lastUrl(web(main)));
    }

    /**
     * Depth-first search for the first visible Button among the children, while a view that is
     * itself a Button is returned whatever its visibility; null when there is none.
     */
    private static Button retryButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = retryButton(((ViewGroup) view).getChildAt(i));
                if (b != null && b.getVisibility() == View.VISIBLE) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void deepLinkGivenToTheSplashOpensInTheHomeView() throws Exception {
        logIn(server, "advisor");
        String page = "http://mobile.fat.example/webapp/vacations/order?id=42";
        // The page URL is encoded with the app's StringUtil, as a real link would carry it.
        String link = "vbooking://link?url=" + StringUtil.encodeString(page).trim() + "&from=mail";
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        // Throws away the first started intent so the one taken after 3.5 s is the splash's
        // hand-off.
        shadowOf(app).getNextStartedActivity();
        run(3500);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = launch(next);
        assertEquals(page, lastUrl(web(main)));

        // A "vbk/goMain" bus call starts an activity with the page in its "decodeString" extra.
        Bus.callData(main, "vbk/goMain", page);
        assertEquals(page, shadowOf(app).getNextStartedActivity().getStringExtra("decodeString"));
    }

    @Test
    public void backAsksThePageAndASecondBackWithin3SecondsLeavesTheApp() throws Exception {
        logIn(server, "advisor");
        MainActivity main = launch(new Intent(app, MainActivity.class));
        pageLoaded(web(main));

        // On a page other than the home one, back runs the page's return handler and shows no
        // toast.
        back(main, "\"detail\"");
        assertEquals(RETURN_HANDLER, shadowOf(web(main)).getLastEvaluatedJavascript());
        assertNull(ShadowToast.getLatestToast());
        back(main, "\"AdvisorAppHome\"");
        // On the home page the first back shows the exit toast and starts a 3-second window.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        run(3100);
        // After 3.1 s the window is over, so this back only starts a new window and does not close
        // the activity.
        back(main, "\"AdvisorAppHome\"");
        assertFalse(main.isFinishing());
        run(1000);
        // This back comes 1 s into that window, so the activity finishes.
        back(main, "\"AdvisorAppHome\"");
        assertTrue(main.isFinishing());
        run(3100);
    }

    /**
     * Sends a back key and answers the script the activity evaluates with the page's name as a
     * JSON string, e.g. "\"detail\"".
     */
    private static void back(MainActivity main, String pageAnswer) {
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(web(main)).getLastEvaluatedJavascriptCallback().onReceiveValue(pageAnswer);
    }

    @Test
    public void volumeKeysCallThePageAndButtonsOpenSettingsAndDebugInput() throws Exception {
        logIn(server, "advisor");
        MainActivity main = launch(new Intent(app, MainActivity.class));
        // The volume key makes the page call go through the bridge, which shows as the last loaded
        // javascript: URL once the page has loaded.
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        pageLoaded(web(main));
        String js = lastUrl(web(main));
        assertTrue(js, js.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromJava("));
        assertTrue(js, js.contains("\"handlerName\":\"volume\""));
        // The payload {"volume":1} is expected in the encoding of the app's StringUtil.
        assertTrue(js, js.contains(StringUtil.encodeString("{\"volume\":1}").trim()));

        main.findViewById(R.id.set_more).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The debug input button must be visible here before it is clicked.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn).getVisibility());
        main.findViewById(R.id.btn).performClick();
        assertEquals(InputActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageLoadTimeOutShowsTheErrorView() throws Exception {
        logIn(server, "advisor");
        MainActivity main = launch(new Intent(app, MainActivity.class));
        main.webViewClient.onPageStarted(web(main), HOME, null);
        // Sends message 5 to the client's handler directly instead of waiting for a real timer,
        // and the checks below show it marks the load as timed out.
        main.webViewClient.mHandler.sendEmptyMessage(5);
        run(100);
        assertTrue(main.webViewClient.isTimeOut);
        assertTrue(main.mLoadingLayout.getErrorViewVisible());
    }

    @Test
    public void debugInputSwitchesTheEnvironmentAndOpensAUrl() {
        InputActivity input = Robolectric.buildActivity(InputActivity.class).setup().get();
        ((RadioButton) input.findViewById(R.id.env_uat)).setChecked(true);
        assertEquals("UAT", app.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).getString("envType", ""));
        ((EditText) input.findViewById(R.id.url_input)).setText("http://mobile.fat.example/webapp/test");
        input.findViewById(R.id.open_url).performClick();
        Intent open = shadowOf(input).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        // The URL reaches WebActivity inside the "data" bundle extra under "url".
        assertEquals("http://mobile.fat.example/webapp/test", open.getBundleExtra("data").getString("url"));
    }
}
