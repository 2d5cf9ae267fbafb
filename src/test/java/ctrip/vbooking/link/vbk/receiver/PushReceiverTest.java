/*
 * Drives PushReceiver through JPushInterface.deliver, which posts a message with extras. The
 * receiver reports the message to the vendor service. Opening the resulting notification sends a
 * second report and routes the user to a page, the login screen or the tour bus. setUp logs in the
 * "advisor" user and clears the vendor's recorded callbacks, so each test sees only its own.
 * callbacks renders them as "uid msgId status;" in arrival order, so one string compares the whole
 * sequence.
 */
package ctrip.vbooking.link.vbk.receiver;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import ctrip.android.login.view.commonlogin.CtripLoginActivity;
import ctrip.vbooking.link.vbk.R;
import ctrip.vbooking.link.vbk.VbkTests;
import ctrip.vbooking.link.vbk.activity.MainActivity;
import ctrip.vbooking.link.vbk.util.StringUtil;
import standin.Accounts;
import standin.StandInServer;
import standin.Vendor;

import static ctrip.vbooking.link.vbk.VbkTests.lastUrl;
import static ctrip.vbooking.link.vbk.VbkTests.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** PushReceiver as the manifest registers it, fed by the push stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private StandInServer server;
    private Application app;
    private Accounts.User user;

    @Before
    public void setUp() throws Exception {
        server = VbkTests.start();
        app = RuntimeEnvironment.getApplication();
        user = VbkTests.logIn(server, "advisor");
        server.vendor.callbacks.clear();
    }

    /** The push service delivers a message; returns its message id. */
    private String deliver(String extras) throws Exception {
        // The returned id is the one the push service assigned, which reports use when the extras
        // carry no "mid".
        String msgId = JPushInterface.deliver(app, "新订单", "您有一个新订单", extras);
        run(1000);
        return msgId;
    }

    /** The user opens the last notification. */
    private void open() throws Exception {
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Sending the notification's content intent does what tapping the notification would.
        shown.get(shown.size() - 1).contentIntent.send();
        run(1000);
    }

    private String callbacks() {
        StringBuilder sb = new StringBuilder();
        for (Vendor.Callback c : server.vendor.callbacks) {
            sb.append(c.uid).append(' ').append(c.msgId).append(' ').append(c.status).append(';');
        }
        return sb.toString();
    }

    @Test
    public void registrationAtStartIsRecordedForTheUser() throws Exception {
        // The token is removed so that its reappearance after a second of looper time shows the
        // app sent it for the logged-in user.
        server.vendor.deviceTokens.remove(user.uid);
        run(1000);
        assertEquals(JPushInterface.getRegistrationID(app), server.vendor.deviceTokens.get(user.uid));
    }

    @Test
    public void receivedSendsState0WithTheMidOrTheMessageId() throws Exception {
        deliver("{\"mid\":\"M-100\"}");
        String msgId = deliver("{\"nativeJson\":\"\"}");
        // Receiving reports status 0 with "mid" when present and the service's message id
        // otherwise, in delivery order.
        assertEquals(user.uid + " M-100 0;" + user.uid + " " + msgId + " 0;", callbacks());
    }

    @Test
    public void openedUrlSendsState1AndTheHomePageLoadsThePageDecoded() throws Exception {
        String page = "http://mobile.fat.example/webapp/vacations/order?id=77&from=push";
        // The encoded URL is trimmed of surrounding whitespace before it goes into the JSON
        // string.
        deliver("{\"mid\":\"M-200\",\"url\":\"" + StringUtil.encodeString(page).trim() + "\"}");
        shadowOf(app).clearNextStartedActivities();
        open();
        // Opening adds a status 1 report under the same mid.
        assertEquals(user.uid + " M-200 0;" + user.uid + " M-200 1;", callbacks());
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(page, home.getStringExtra("decodeString"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        run(1500);
        // Once the looper has run, the home screen loads the decoded URL in its web view.
        assertEquals(page, lastUrl((WebView) main.findViewById(R.id.homeWebView)));
    }

    @Test
    public void openedWhileLoggedOutGoesToLoginWithoutCallback() throws Exception {
        deliver("{\"mid\":\"M-300\",\"url\":\"" + StringUtil.encodeString("http://mobile.fat.example/x").trim() + "\"}");
        VbkTests.logOut();
        shadowOf(app).clearNextStartedActivities();
        open();
        // When logged out, opening sends no status 1 report and goes to the login screen instead.
        assertEquals(user.uid + " M-300 0;", callbacks());
        assertEquals(CtripLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openedChatTypesGoToTheTourBus() throws Exception {
        VbkTests.BusCalls tour = new VbkTests.BusCalls("tour");
        // Each nativeJson is JSON escaped inside the extras string: the Java escapes yield \" so
        // that the inner quotes survive the outer JSON parse, giving for example
        // {"type":"tour_chat","uid":"U1","bizType":2}.
        String[] types = {
                "{\\\"type\\\":\\\"tour_chat\\\",\\\"uid\\\":\\\"U1\\\",\\\"bizType\\\":2}",
                "{\\\"type\\\":\\\"tour_chat\\\"}",
                "{\\\"type\\\":\\\"tour_groupchat\\\",\\\"gid\\\":\\\"G5\\\"}",
                "{\\\"type\\\":\\\"chatmessage\\\"}"};
        for (String nativeJson : types) {
            deliver("{\"nativeJson\":\"" + nativeJson + "\"}");
            open();
        }
        // tour_chat with a uid keeps uid and bizType; tour_chat without one falls to chat_message,
        // like chatmessage; tour_groupchat becomes chat_groupchat with gid; every URL gains
        // tsend=1.
        assertEquals(Arrays.asList(
                "tour/handleURL ctrip://wireless/tour_chat?uid=U1&bizType=2&tsend=1",
                "tour/handleURL ctrip://wireless/chat_message?tsend=1",
                "tour/handleURL ctrip://wireless/chat_groupchat?gid=G5&tsend=1",
                "tour/handleURL ctrip://wireless/chat_message?tsend=1"), tour.calls);
        // No chat type starts an activity; they all go only to the tour bus.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
