/*
 * Drives the page's JavaScript bridge handlers and its link handling under Robolectric. setUp
 * opens a WebActivity the way the app does, through the vbk/vbkOpenUrl bus call, and takes the
 * MyWebViewClient from its WebView. Each test then feeds URLs straight into
 * shouldOverrideUrlLoading: either bridge URLs built by bridgeCall from a handler name and a JSON
 * text, or plain tel: and mailto: links. It then checks what shows up outside the page: clipboard
 * text, toasts, dialogs, started intents, recorded bus calls, cookies and login state. Handlers
 * whose effects come later get a run(...) before the checks.
 */
package ctrip.vbooking.link.vbk.webClient;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ctrip.android.login.view.commonlogin.CtripLoginActivity;
import ctrip.android.view.manager.CtripLoginManager;
import ctrip.business.bus.Bus;
import ctrip.vbooking.link.vbk.R;
import ctrip.vbooking.link.vbk.VbkTests;
import ctrip.vbooking.link.vbk.activity.MainActivity;
import ctrip.vbooking.link.vbk.activity.SettingActivity;
import ctrip.vbooking.link.vbk.activity.WebActivity;
import standin.StandInServer;

import static ctrip.vbooking.link.vbk.VbkTests.bridgeCall;
import static ctrip.vbooking.link.vbk.VbkTests.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The WVJB handlers of the pages, called with the Base64 JSON the page sends. */
@RunWith(RobolectricTestRunner.class)
public class MyWebViewClientTest {

    /**
     * Started fresh for each test in setUp, and kept so that a test can log a user in against it.
     */
    private StandInServer server;
    private Application app;
    private WebActivity page;
    private WebView web;
    private MyWebViewClient client;

    @Before
    public void setUp() throws Exception {
        server = VbkTests.start();
        app = RuntimeEnvironment.getApplication();
        // A bare Activity acts as the caller, so the bus call has something to start the page
        // from. setUp relies on vbk/vbkOpenUrl starting an activity from it, because that started
        // intent is what the WebActivity is built from.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Bus.callData(home, "vbk/vbkOpenUrl", "{\"url\":\"http://mobile.fat.example/webapp/a\",\"title\":\"A\"}");
        page = Robolectric.buildActivity(WebActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        web = page.findViewById(R.id.homeWebView);
        // The cast fails in setUp if the page's WebView carries any other client, so every test
        // starts from the app's own MyWebViewClient.
        client = (MyWebViewClient) shadowOf(web).getWebViewClient();
    }

    /**
     * Sends one bridge message as the page would, and asserts that the client consumed the URL
     * (returned true) instead of letting the WebView load it.
     */
    private void call(String handler, String json) throws Exception {
        assertTrue(client.shouldOverrideUrlLoading(web, bridgeCall(handler, json)));
    }

    @Test
    public void pasteboardCopiesTheText() throws Exception {
        // The text must reach the clipboard unchanged, and the latest toast must be the
        // copy-success message.
        call("callPasteboard", "{\"pasteboard\":\"订单 1024\"}");
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("订单 1024", clip.getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void osShareFetchesThePicturesThenSharesThemAll() throws Exception {
        // Makes Robolectric decode only real image data, so a picture that cannot be fetched or
        // decoded gives a failure instead of a fake bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        call("callOSShare", "{\"imageUrls\":[\"http://pic.fat.example/images/share/1.jpg\",\"http://pic.fat.example/images/share/2.jpg\"]}");
        // The pictures are fetched before the share starts, so the chooser is read only after
        // run(1500).
        run(1500);
        // The started intent is a chooser, and the actual share intent sits inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> pictures = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Compared as sets, so the check does not depend on which picture comes first in
        // EXTRA_STREAM.
        assertEquals(new HashSet<String>(Arrays.asList("1.jpg", "2.jpg")),
                new HashSet<String>(Arrays.asList(pictures.get(0).getLastPathSegment(), pictures.get(1).getLastPathSegment())));

        // A missing picture (none.jpg) next to a good one must end the share with the failure
        // toast.
        call("callOSShare", "{\"imageUrls\":[\"http://pic.fat.example/images/share/1.jpg\",\"http://pic.fat.example/images/share/none.jpg\"]}");
        run(1500);
        assertEquals("分享失败!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customShareSettingsAndOpenUrlOpenTheirScreens() throws Exception {
        call("callCustomShare", "{\"title\":\"Tour\",\"text\":\"Come\",\"linkUrl\":\"http://m.vendor.example/t\"}");
        run(100);
        // callCustomShare shows an alert dialog rather than starting a screen; it is checked only
        // after run(100).
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        call("callSetCenter", "{}");
        assertEquals(SettingActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // isHideNavBar from the page is passed on as isShowNavBar with its value unchanged, so "1"
        // arrives as "1". url, title and back keep their names inside the "data" bundle.
        call("callOpenUrl", "{\"url\":\"http://mobile.fat.example/webapp/b\",\"title\":\"B\",\"back\":\"home\",\"isHideNavBar\":\"1\"}");
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), open.getComponent().getClassName());
        Bundle data = open.getBundleExtra("data");
        assertEquals("http://mobile.fat.example/webapp/b", data.getString("url"));
        assertEquals("B", data.getString("title"));
        assertEquals("home", data.getString("back"));
        assertEquals("1", data.getString("isShowNavBar"));
    }

    @Test
    public void closeUrlGoesHomeOrClosesThePage() throws Exception {
        // With back=home the page starts MainActivity carrying back and stays open, while an empty
        // back finishes the page. The finishing case comes last because a finishing page cannot be
        // tested for staying open.
        call("callCloseUrl", "{\"back\":\"home\"}");
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("home", home.getStringExtra("back"));
        assertFalse(page.isFinishing());
        call("callCloseUrl", "{\"back\":\"\"}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void imCallsGoToTheChatAndTourBusNames() throws Exception {
        // Each BusCalls records the calls made on one bus name as "name/handleURL url", so the
        // test sees which bus each IM method goes to.
        VbkTests.BusCalls chat = new VbkTests.BusCalls("chat");
        VbkTests.BusCalls tour = new VbkTests.BusCalls("tour");
        // groupchat goes to the chat bus with gid. chat goes to the tour bus with uid plus a fixed
        // bizType=2 that the page never sent. chatmessage goes to the tour bus with no parameters.
        call("CallIM", "{\"method\":\"groupchat\",\"gid\":\"G7\"}");
        call("CallIM", "{\"method\":\"chat\",\"uid\":\"U9\"}");
        call("CallIM", "{\"method\":\"chatmessage\"}");
        assertEquals(Arrays.asList("chat/handleURL ctrip://wireless/chat_groupchat?gid=G7"), chat.calls);
        assertEquals(Arrays.asList("tour/handleURL ctrip://wireless/tour_chat?uid=U9&bizType=2",
                "tour/handleURL ctrip://wireless/chat_message"), tour.calls);
    }

    @Test
    public void ctripLoginBackClosesAndLogOutGoesToTheLoginScreen() throws Exception {
        // A logged-in member and a cticket cookie are set up first, so that both the cookie
        // clearing and the logout can be observed.
        VbkTests.logIn(server, "advisor");
        CookieManager.getInstance().setCookie("http://mobile.fat.example", "cticket=T1");
        call("callCtripLogin", "{\"method\":\"back\"}");
        // method back removes the cookie for the page's host and finishes the page.
        assertNull(CookieManager.getInstance().getCookie("http://mobile.fat.example"));
        assertTrue(page.isFinishing());

        // The page is already finishing, yet callLogOut must still end the member login and start
        // CtripLoginActivity.
        call("callCtripLogin", "{\"method\":\"callLogOut\"}");
        assertFalse(CtripLoginManager.isMemberLogin());
        assertEquals(CtripLoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void telAndMailtoLinksOpenDialerAndMail() throws Exception {
        // A tel: link is consumed and becomes ACTION_DIAL with the same URI, which opens the
        // dialer without placing the call.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4008206666"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008206666", dial.getDataString());
        // The mailto: link is split at '?'. The address goes to EXTRA_EMAIL, and subject and body
        // are URL-decoded (%20 becomes a space) into EXTRA_SUBJECT and EXTRA_TEXT. The ACTION_SEND
        // intent comes wrapped in a chooser.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:ops@vendor.example?subject=Hi%20there&body=See%20you"));
        Intent mail = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("ops@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi there", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("See you", mail.getStringExtra(Intent.EXTRA_TEXT));
        // A mailto with no query must still give the address, so the parsing cannot require a '?'.
        assertTrue(client.shouldOverrideUrlLoading(web, "mailto:ops@vendor.example"));
        mail = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("ops@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
