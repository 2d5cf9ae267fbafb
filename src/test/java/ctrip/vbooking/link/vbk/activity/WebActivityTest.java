/*
 * Opens WebActivity the way vbk/vbkOpenUrl does and checks how the JSON's url, title, back and
 * isHideNavBar fields shape the page. open sends the JSON through Bus from a plain activity, then
 * builds WebActivity from the intent that call started. The tests check the loaded URL and title
 * bar, the back button's two behaviours, and the more menu's refresh, browser and cancel entries.
 */
package ctrip.vbooking.link.vbk.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ctrip.business.bus.Bus;
import ctrip.vbooking.link.vbk.R;

import static ctrip.vbooking.link.vbk.VbkTests.lastUrl;
import static ctrip.vbooking.link.vbk.VbkTests.pageLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /** The page that vbk/vbkOpenUrl (the page's callOpenUrl) opens with the given JSON. */
    private static WebActivity open(String json) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Bus.callData(home, "vbk/vbkOpenUrl", json);
        // The Bus call only starts WebActivity; the started intent is what carries the JSON's
        // values to it.
        return Robolectric.buildActivity(WebActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void openedPageShowsItsTitleAndBackHomeGoesToTheHomePage() {
        WebActivity page = open("{\"url\":\"http://mobile.fat.example/webapp/b\",\"title\":\"订单\",\"back\":\"home\",\"isHideNavBar\":\"0\"}");
        assertEquals("http://mobile.fat.example/webapp/b", lastUrl((WebView) page.findViewById(R.id.homeWebView)));
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE,
                ((WebView) page.findViewById(R.id.homeWebView)).getSettings().getMixedContentMode());
        assertEquals("订单", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.titleLayout).getVisibility());
        // With back set to "home", the back button starts MainActivity carrying that value and
        // leaves this page open.
        page.findViewById(R.id.back).performClick();
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("home", home.getStringExtra("back"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void backWithoutHomeClosesAndHiddenNavBarHidesTheTitle() {
        // isHideNavBar "1" hides the title bar; an empty back makes the back button finish the
        // page.
        WebActivity page = open("{\"url\":\"http://mobile.fat.example/webapp/c\",\"title\":\"\",\"back\":\"\",\"isHideNavBar\":\"1\"}");
        assertEquals(View.GONE, page.findViewById(R.id.titleLayout).getVisibility());
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void menuRefreshesOpensInBrowserAndCancels() {
        WebActivity page = open("{\"url\":\"http://mobile.fat.example/webapp/d\",\"title\":\"D\",\"back\":\"\",\"isHideNavBar\":\"0\"}");
        WebView web = page.findViewById(R.id.homeWebView);
        // The menu is used only after pageLoaded has run on this web view.
        pageLoaded(web);
        View menu = page.findViewById(R.id.xuan_layout);
        page.findViewById(R.id.more).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // repeat closes the menu and reloads exactly once.
        page.findViewById(R.id.repeat).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(1, shadowOf(web).getReloadInvocations());

        page.findViewById(R.id.more).performClick();
        // goout closes the menu and hands the page's URL to an ACTION_VIEW intent.
        page.findViewById(R.id.goout).performClick();
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://mobile.fat.example/webapp/d", browser.getDataString());
        assertEquals(View.GONE, menu.getVisibility());

        page.findViewById(R.id.more).performClick();
        // quxiao only closes the menu.
        page.findViewById(R.id.quxiao).performClick();
        assertEquals(View.GONE, menu.getVisibility());
    }
}
