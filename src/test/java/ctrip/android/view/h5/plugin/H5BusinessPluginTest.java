/*
 * Checks that a page's chat business job reaches the chat library and returns to the page.
 * ChatHost starts the chat side, the partner writes to me, and me logs in. The settings screen's
 * about-us page is then opened through Bus, and the test calls the plugin registered on its
 * H5WebView as Business_a directly. Every plugin answer reaches the page as a javascript: URL
 * load, so lastAnswer reads that URL back to see the callback.
 */
package ctrip.android.view.h5.plugin;

import android.app.Application;
import android.content.Intent;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.imlib.ChatHost;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.business.bus.Bus;
import ctrip.vbooking.link.vbk.R;
import ctrip.vbooking.link.vbk.activity.SettingActivity;
import ctrip.vbooking.link.vbk.activity.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5BusinessPluginTest {

    /** A page in the H5 container asks for the latest chats (80011) and is called back with them. */
    @Test
    public void aPagesChatBusinessJobRunsThroughTheTourBus() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatHost host = ChatHost.start(app);
        String me = host.newMember();
        String partner = host.newMember();
        // The partner writes before me logs in, so the one expected conversation has partner as
        // its other side and this text as its last message.
        host.server.chatRest.im.sendAs(partner, me, "see the page");
        host.loginAndWait(me);

        // the settings screen's "about us" page, an H5Fragment with the container's plug-ins
        Bus.callData(Robolectric.buildActivity(SplashActivity.class).get(), "vbk/vbkSetting");
        Intent open = shadowOf(app).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        settings.findViewById(R.id.line3).performClick();
        settings.getSupportFragmentManager().executePendingTransactions();
        H5WebView web = ((H5Fragment) settings.getSupportFragmentManager().findFragmentById(R.id.container)).getH5WebView();
        // This is the object added to the web view under Business_a, the same entry the page's
        // JavaScript calls.
        H5BusinessPlugin plugin = (H5BusinessPlugin) shadowOf(web).getJavascriptInterface("Business_a");

        // asked again until the chat library holds the conversation
        JSONObject[] answer = new JSONObject[1];
        // Each try sends the job again, because an answer can arrive while the data list is still
        // empty. The wait gives up after 15 seconds of real time.
        assertTrue(host.await(() -> {
            plugin.do_business_job("{\"business_code\":\"80011\",\"callback_tagname\":\"chats\"}");
            try {
                host.run(300);
            } catch (InterruptedException e) {
                // An interrupted run counts as a failed try, so the loop keeps asking until the
                // time limit.
                return false;
            }
            answer[0] = lastAnswer(web);
            // Any missing level (no answer, no param object or no data array) gives null, so an
            // early answer just means another try.
            JSONArray data = answer[0] == null ? null : answer[0].optJSONObject("param") == null ? null : answer[0].optJSONObject("param").optJSONArray("data");
            return data != null && data.length() > 0;
        }, 15000));
        assertEquals("chats", answer[0].getString("tagname"));
        JSONArray data = answer[0].getJSONObject("param").getJSONArray("data");
        // Ids are compared lower-cased, so only the letters must match, not their case.
        assertEquals(partner.toLowerCase(), data.getJSONObject(0).getString("partnerId").toLowerCase());
        assertEquals("see the page", data.getJSONObject(0).getString("lastMessage"));
        host.logout();
    }

    /** The page's last callback, decoded from its __bridge_callback('<Base64>') call, or null. */
    private static JSONObject lastAnswer(H5WebView web) {
        String js = shadowOf(web).getLastLoadedUrl();
        // A load that is not a bridge callback, such as the page URL itself, gives null instead of
        // failing.
        if (js == null || !js.startsWith("javascript:try{ __bridge_callback('")) {
            return null;
        }
        try {
            // The Base64 text is what lies between the first (' and the first ').
            String encoded = js.substring(js.indexOf("('") + 2, js.indexOf("')"));
            return new JSONObject(new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
