/*
 * Drives CRN plug-ins the way a CRN page's bridge does, through
 * CRNPluginManager.invokeNativeClassMethod with a plug-in name, method, parameter map and
 * Callback. Answer records what the plug-in sends back. setUp points the debug test server address
 * at StandInServer so login over the bus can succeed, and logs out so every test starts signed
 * out. Pages are built as CRNBaseActivity controllers, so plug-ins that start screens for a result
 * have an activity in front. run steps the main looper, and answers that wait on a screen arrive
 * only when its result is delivered or the page resumes.
 */
package ctrip.crn.manager;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ctrip.android.login.manager.LoginManager;
import ctrip.android.view.CtripLoginActivity;
import ctrip.android.view.manager.CtripLoginManager;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.Bus;
import ctrip.business.controller.CtripConfig;
import ctrip.crn.CRNBaseActivity;
import ctrip.crn.coreplugin.CRNAddressBookPlugin;
import ctrip.crn.url.CRNURL;
import ctrip.vbooking.link.vbk.R;
import ctrip.vbooking.link.vbk.activity.WebActivity;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The CRN plug-ins called through the plug-in manager, as a CRN page's bridge calls them. */
@RunWith(RobolectricTestRunner.class)
public class CRNPluginManagerTest {

    /** Records what a plug-in answers, as the JS callback would receive it. */
    static class Answer implements Callback {
        /**
         * Each invoke adds its argument array as one entry, so the list also shows how many times
         * the plug-in answered.
         */
        final List<Object[]> calls = new ArrayList<Object[]>();

        @Override
        public void invoke(Object... args) {
            calls.add(args);
        }

        Object arg(int i) {
            // arg demands exactly one answer, so a double answer fails every check made through
            // it.
            assertEquals(1, calls.size());
            return calls.get(0)[i];
        }

        int status() {
            // Reads statusCode from the first argument's map; below, 0 means success, 1 means
            // failure or cancel, and -1 means an error raised while answering.
            return ((Number) ((WritableNativeMap) arg(0)).toHashMap().get("statusCode")).intValue();
        }
    }

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).edit().putString("envType", "FAT").commit();
        // Waits up to 100 × 20 ms = 2 s for the app to create its database; it carries on without
        // failing if that never happens.
        for (int i = 0; i < 100 && !CtripBaseApplication.getInstance().isCreatedDB; i++) {
            Thread.sleep(20);
        }
        // The business server of the debug IP screen: the sign-in stand-in.
        CtripConfig.SERVER_IP_TEST = "127.0.0.1";
        CtripConfig.PORT_TEST = server.port();
        // Logs out, so the state a previous test left behind cannot skip the login screen.
        Bus.callData(null, "login/logOut");
    }

    /**
     * Unlike an await, it always runs the full time: per 100 ms, one 100 ms idle of the main
     * looper plus 60 ms of real sleep.
     */
    private void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(60);
        }
    }

    /** Logs in through the app's login sender against the sign-in stand-in. */
    private void login() throws Exception {
        Bus.callData(null, "login/sendLogin", "advisor", "secret123");
        // Up to 50 single rounds, about 5 s of virtual time, until the member login shows.
        for (int i = 0; i < 50 && !CtripLoginManager.isMemberLogin(); i++) {
            run(100);
        }
        assertTrue(CtripLoginManager.isMemberLogin());
        // Lets the login broadcast reach the chat login, which reads the user at once.
        run(500);
    }

    /** A CRN page in front, as the debug screen opens one. */
    private ActivityController<CRNBaseActivity> crnPage() {
        Intent intent = new Intent(app, CRNBaseActivity.class);
        // The URL is passed as the CRNURL itself under INTENT_COMPONENT_NAME, as CRNHelp starts
        // pages.
        intent.putExtra(CRNHelp.INTENT_COMPONENT_NAME, new CRNURL("/rn_message/_crn_config?CRNModuleName=RNMessage&CRNType=1"));
        return Robolectric.buildActivity(CRNBaseActivity.class, intent).setup();
    }

    private static ReadableMap params(String... keyValues) {
        WritableNativeMap map = new WritableNativeMap();
        // Arguments alternate key, value; an odd count throws on the missing last value.
        for (int i = 0; i < keyValues.length; i += 2) {
            map.putString(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void getUserInfoAnswersTheLoggedInUser() throws Exception {
        login();
        Answer answer = new Answer();
        // With no parameters, getUserInfo answers before returning, so no looper steps are needed.
        CRNPluginManager.get().invokeNativeClassMethod("User", "getUserInfo", null, answer);
        assertEquals(0, answer.status());
        ReadableMap user = (ReadableMap) answer.arg(1);
        assertEquals("M00000001", user.getString("userID"));
        // The Auth field must equal the login ticket held by LoginManager.
        assertEquals(LoginManager.getLoginTicket(), user.getString("Auth"));
        assertFalse(user.getBoolean("IsNonUser"));
    }

    @Test
    public void openURLShowsThePageInTheContainerAndAnswersWhenItCloses() throws Exception {
        ActivityController<CRNBaseActivity> page = crnPage();
        Answer answer = new Answer();
        CRNPluginManager.get().invokeNativeClassMethod("URL", "openURL",
                params("url", "http://mobile.fat.example/webapp/order/detail", "title", "订单"), answer);
        // Gives the plug-in time to start the page on the main looper.
        run(200);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        Bundle data = started.getBundleExtra("data");
        assertEquals("http://mobile.fat.example/webapp/order/detail", data.getString("url"));
        assertEquals("订单", data.getString("title"));

        // The CRN page is paused and stopped, as when the web page covers it.
        page.pause().stop();
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, started).setup();
        // No answer while the web page is open; the callback waits for it to close.
        assertTrue(answer.calls.isEmpty());
        web.get().findViewById(R.id.back).performClick();
        web.pause().stop().destroy();
        // The answer comes only when the CRN page resumes, with an empty string as its data.
        page.restart().start().resume();
        assertEquals(0, answer.status());
        assertEquals("", answer.arg(1));
    }

    @Test
    public void userLoginOpensTheLoginScreenAndAnswersAfterLogin() throws Exception {
        ActivityController<CRNBaseActivity> page = crnPage();
        Answer answer = new Answer();
        CRNPluginManager.get().invokeNativeClassMethod("User", "userLogin", null, answer);
        run(200);
        ShadowActivity.IntentForResult login = shadowOf(page.get()).getNextStartedActivityForResult();
        assertEquals(CtripLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The answer waits for the login screen's result.
        assertTrue(answer.calls.isEmpty());

        login();
        // The login happens first, so by the time RESULT_OK is delivered the plug-in can answer
        // with the user.
        shadowOf(page.get()).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertEquals(0, answer.status());
        assertEquals("M00000001", ((ReadableMap) answer.arg(1)).getString("userID"));

        // Logged in already: answered at once, no login screen.
        Answer again = new Answer();
        CRNPluginManager.get().invokeNativeClassMethod("User", "userLogin", null, again);
        assertEquals(0, again.status());
        // No login screen was started for the second call.
        assertNull(shadowOf(page.get()).getNextStartedActivityForResult());
    }

    @Test
    public void closingTheLoginScreenWithoutLoginAnswersCancel() throws Exception {
        ActivityController<CRNBaseActivity> page = crnPage();
        Answer answer = new Answer();
        CRNPluginManager.get().invokeNativeClassMethod("User", "userLogin", null, answer);
        run(200);
        ShadowActivity.IntentForResult login = shadowOf(page.get()).getNextStartedActivityForResult();
        shadowOf(page.get()).receiveResult(login.intent, Activity.RESULT_CANCELED, new Intent());
        // A cancelled login answers status 1, and the status map is the only argument.
        assertEquals(1, answer.status());
        assertEquals(1, answer.calls.get(0).length);
    }

    /** The device's contacts: one phone row. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"Li Lei", "13900000007"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void chooseContactAnswersThePickedContactOrAFailureWithoutAPicker() throws Exception {
        ActivityController<CRNBaseActivity> page = crnPage();
        Answer none = new Answer();
        CRNPluginManager.get().invokeNativeClassMethod("AddressBook", "chooseContact", null, none);
        // Nothing can handle the pick intent yet, so the plug-in answers failure with no screen
        // started.
        run(200);
        assertEquals(1, none.status());

        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.contacts";
        picker.activityInfo.name = "ContactPicker";
        // Registering a handler for ACTION_PICK on phone contacts makes the picker resolvable.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), picker);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Answer answer = new Answer();
        CRNPluginManager.get().invokeNativeClassMethod("AddressBook", "chooseContact", null, answer);
        run(200);
        ShadowActivity.IntentForResult asked = shadowOf(page.get()).getNextStartedActivityForResult();
        // The pick must use the plug-in's own request code, or the result would not reach it.
        assertEquals(CRNAddressBookPlugin.REQUEST_CODE_CHOOSE_CONTACT, asked.requestCode);
        shadowOf(page.get()).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")));
        assertEquals(0, answer.status());
        assertEquals("Li Lei", ((ReadableMap) answer.arg(1)).getString("name"));
        assertEquals("13900000007", ((ReadableMap) answer.arg(1)).getString("phone"));
    }

    @Test
    public void unknownPluginIsNotAnsweredAndAFailingCallIsAnsweredWithAnError() {
        Answer none = new Answer();
        CRNPluginManager.get().invokeNativeClassMethod("Pay", "pay", null, none);
        // An unknown plug-in gets no answer at all, not even an error.
        assertTrue(none.calls.isEmpty());

        // The plug-in's own answer throws: the manager answers the call with an error instead.
        final List<Object[]> calls = new ArrayList<Object[]>();
        CRNPluginManager.get().invokeNativeClassMethod("User", "getUserInfo", null, new Callback() {
            @Override
            public void invoke(Object... args) {
                calls.add(args);
                // Only the first answer throws; the second is recorded normally.
                if (calls.size() == 1) {
                    throw new IllegalStateException("bridge gone");
                }
            }
        });
        // Two calls: the plug-in's answer that threw, then the manager's error answer with
        // statusCode -1 and a message.
        assertEquals(2, calls.size());
        assertEquals(-1, ((WritableNativeMap) calls.get(1)[0]).toHashMap().get("statusCode"));
        assertNotNull(((WritableNativeMap) calls.get(1)[0]).getString("statusMessage"));
    }
}
