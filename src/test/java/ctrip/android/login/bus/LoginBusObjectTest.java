/*
 * Tests the login module's bus names across simulated app starts. Each test logs a member in,
 * changes the server's or the app's state, and calls AppRun.restart to empty the in-memory session
 * and rerun the boot request. It then checks the login state in CtripLoginManager and which page
 * launch reaches. setUp points the app at the StandInServer and logs out, and tearDown logs out
 * again, because login state lives in static caches that outlive each test's Application.
 */
package ctrip.android.login.bus;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ctrip.android.login.AppRun;
import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.view.commonlogin.CtripLoginActivity;
import ctrip.android.view.manager.CtripLoginManager;
import ctrip.base.logical.component.widget.CtripEditText;
import ctrip.business.bus.Bus;
import ctrip.vbooking.link.vbk.R;
import ctrip.vbooking.link.vbk.activity.MainActivity;
import ctrip.vbooking.link.vbk.activity.SettingActivity;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The login state across starts: login/restoreLoginStatus and the ticket check at boot, login/logOut;
 * the login page login/jumpToMemberLoginWithBlock opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginBusObjectTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.start();
    }

    @After
    public void tearDown() {
        AppRun.logOut();
    }

    @Test
    public void loginIsRestoredAtNextStartAndSplashGoesHome() throws Exception {
        AppRun.logIn("advisor", "secret123");
        // The ticket is read before the restart so it can be compared with the one the restore
        // brings back.
        String ticket = LoginManager.getLoginTicket();
        AppRun.restart();
        // The session is back with no looper time run, so the restore finishes within restart
        // itself.
        assertTrue(CtripLoginManager.isMemberLogin());
        assertEquals(ticket, CtripLoginManager.getUserModel().authentication);
        assertEquals(MainActivity.class, AppRun.launch().getClass());
        // 12 s of looper time covers the ticket check that follows the restore; a ticket the
        // server still knows leaves the member logged in.
        AppRun.run(12000);
        assertTrue(CtripLoginManager.isMemberLogin());
    }

    @Test
    public void bootTicketCheckLogsOutUnknownTicket() throws Exception {
        AppRun.logIn("advisor", "secret123");
        // The server forgets the ticket, so only the boot check can notice; the assertion right
        // after restart shows the member is still logged in until that check runs.
        server.accounts.revoke(LoginManager.getLoginTicket());
        AppRun.restart();
        assertTrue(CtripLoginManager.isMemberLogin());
        AppRun.run(12000);
        assertFalse(CtripLoginManager.isMemberLogin());
        assertEquals(CtripLoginActivity.class, AppRun.launch().getClass());
    }

    @Test
    public void logoutFromSettingsShowsLoginNowAndAtNextStart() throws Exception {
        AppRun.logIn("advisor", "secret123");
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_loginout).performClick();
        AppRun.run(500);
        assertTrue(CtripLoginManager.isLoginOut());
        // The logout opens the login page at once, before any restart.
        assertEquals(CtripLoginActivity.class, AppRun.next().getClass());
        AppRun.restart();
        assertTrue(CtripLoginManager.isLoginOut());
        assertEquals(CtripLoginActivity.class, AppRun.launch().getClass());
    }

    @Test
    public void loginPageTheBusOpensLogsMemberIn() throws Exception {
        Activity from = AppRun.launch();
        Bus.asyncCallData(from, "login/jumpToMemberLoginWithBlock", null, from);
        Activity page = AppRun.next();
        CtripEditText field = page.findViewById(R.id.passwordButton1);
        field.setEditorText("13800000002");
        page.findViewById(R.id.button_login_update).performClick();
        AppRun.run(2000);
        // The code the server sent to the mobile goes into the same field that held the number,
        // and the same button now logs in.
        field.setEditorText(server.signIn.lastCode("13800000002"));
        page.findViewById(R.id.button_login_update).performClick();
        AppRun.run(2000);
        assertEquals("M00000002", CtripLoginManager.getUserModel().userID);
        assertTrue(page.isFinishing());
    }
}
