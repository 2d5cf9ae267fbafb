/*
 * Drives the login page and its registration page by tapping their views, while AppRun routes
 * requests to a StandInServer and advances the looper so answers arrive. Each test opens the page
 * the way a logged-out app does, through the splash, then types, clicks and runs the looper. It
 * checks the login state, the next activity started, dialogs and toasts. Server behaviour is
 * steered through server.signIn and server.accounts; third-party sign-in is steered through
 * packages installed on the shadow package manager and a system property read by ProviderSignIn.
 */
package ctrip.android.login.view.commonlogin;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ctrip.advisor.link.wxapi.WXEntryActivity;
import ctrip.android.login.AppRun;
import ctrip.android.login.R;
import ctrip.android.view.manager.CtripLoginManager;
import ctrip.base.logical.component.widget.CtripEditableInfoBar;
import ctrip.base.logical.component.widget.CtripEditText;
import ctrip.business.controller.CtripConfig;
import ctrip.vbooking.link.vbk.activity.MainActivity;
import ctrip.vbooking.link.vbk.activity.SplashActivity;
import standin.StandInServer;
import thirdparty.signin.ProviderSignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CtripLoginActivityTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppRun.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // System properties outlive the test, so the account property is cleared here for every
        // test that may have set it.
        System.clearProperty(ProviderSignIn.PROP_ACCOUNT);
        AppRun.logOut();
    }

    /** Puts the provider's app on the device and has the user sign in there with the account (null: cancel). */
    private void providerApp(String packageName, String account) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Installing the package on Robolectric's package manager makes the app see the provider's
        // app as present.
        shadowOf(app.getPackageManager()).installPackage(info);
        if (account != null) {
            // Without an account the property stays unset, which is how the cancel case is
            // produced.
            System.setProperty(ProviderSignIn.PROP_ACCOUNT, account);
        }
    }

    /** The splash of a logged-out app opens this page. */
    private CtripLoginActivity openFromSplash() throws Exception {
        // The cast holds only while the app is logged out, which setUp ensures through
        // AppRun.start.
        return (CtripLoginActivity) AppRun.launch();
    }

    private void typeAndLogin(Activity page, String account, String password) throws Exception {
        ((CtripEditableInfoBar) page.findViewById(R.id.user_edInfoBar)).setEditorText(account);
        ((CtripEditText) page.findViewById(R.id.passwordButton)).setEditorText(password);
        // 2000 ms of looper time covers the login answer and any page that success starts.
        page.findViewById(R.id.button_login_update).performClick();
        AppRun.run(2000);
    }

    /** Opens registration from the login page and has a code texted to the mobile. */
    private ActivityController<VbkRegistActivity> registrationWithCodeSentTo(Activity page, String mobile) throws Exception {
        page.findViewById(R.id.global_mobile_login).performClick();
        // Building from the next started intent also takes it off Robolectric's queue, so later
        // next() calls do not see the registration page.
        ActivityController<VbkRegistActivity> controller = Robolectric.buildActivity(VbkRegistActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ((CtripEditableInfoBar) controller.get().findViewById(R.id.regist1_edInfoBar)).setEditorText(mobile);
        controller.get().findViewById(R.id.button1_reg_update).performClick();
        // The 1.5 s run lets the server record the code that lastCode reads later.
        AppRun.run(1500);
        return controller;
    }

    @Test
    public void memberLoginGoesToHomePage() throws Exception {
        CtripLoginActivity page = openFromSplash();
        typeAndLogin(page, "advisor", "secret123");
        assertTrue(CtripLoginManager.isMemberLogin());
        assertEquals("M00000001", CtripLoginManager.getUserModel().userID);
        assertEquals(MainActivity.class, AppRun.next().getClass());
        assertTrue(page.isFinishing());
    }

    @Test
    public void deepLinkGivenToTheSplashOpensOnTheHomePageAfterLogin() throws Exception {
        String link = "http://mobile.fat.example/webapp/page?id=7";
        Robolectric.buildActivity(SplashActivity.class, new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("vbooking://link?url=" + ctrip.vbooking.link.vbk.util.StringUtil.encodeString(link)))).setup();
        // As in AppRun.launch, the first next() consumes the activity the splash starts at once,
        // and the 3.5 s run lets the splash go on to the login page.
        AppRun.next();
        AppRun.run(3500);
        typeAndLogin((CtripLoginActivity) AppRun.next(), "advisor", "secret123");
        // The link went in encoded as the url parameter and must reach the home page decoded, as
        // the decodeString extra.
        assertEquals(link, AppRun.next().getIntent().getStringExtra("decodeString"));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndThirdTimeOffersReset() throws Exception {
        CtripLoginActivity page = openFromSplash();
        typeAndLogin(page, "advisor", "wrong-1");
        assertEquals("用户名或密码错误", AppRun.dialog());
        typeAndLogin(page, "advisor", "wrong-2");
        assertEquals("用户名或密码错误", AppRun.dialog());
        typeAndLogin(page, "advisor", "wrong-3");
        // The first two failures show the server's message; the third in a row shows the reset
        // suggestion instead.
        assertEquals("是不是忘记密码了？可以试试重置密码", AppRun.dialog());
        assertFalse(CtripLoginManager.isMemberLogin());
        assertEquals(null, AppRun.next());
    }

    @Test
    public void emptyAccountOrPasswordIsRefusedBeforeSending() throws Exception {
        CtripLoginActivity page = openFromSplash();
        // Comparing the request count on this path before and after proves that neither empty
        // field sent anything to the server.
        int sent = server.count("/sotp/95000101");
        typeAndLogin(page, "", "secret123");
        assertEquals("请输入登录名", AppRun.toast());
        typeAndLogin(page, "advisor", "");
        assertEquals("请输入密码", AppRun.toast());
        assertEquals(sent, server.count("/sotp/95000101"));
    }

    @Test
    public void unreachableServerShowsNetworkDialog() throws Exception {
        CtripLoginActivity page = openFromSplash();
        // Port 0 makes the system pick a free port; closing it leaves a port nothing listens on,
        // so the login's connection is refused.
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        CtripConfig.PORT_TEST = closed.getLocalPort();
        closed.close();
        // Keeps any configured HTTP proxy away from the local address, so the failure comes from
        // the closed port; finally resets the property because it outlives the test.
        System.setProperty("http.nonProxyHosts", "127.0.0.1");
        try {
            typeAndLogin(page, "advisor", "secret123");
        } finally {
            System.setProperty("http.nonProxyHosts", "");
        }
        assertEquals(app.getString(R.string.ctlogin_commom_error_net_unconnect), AppRun.dialog());
        assertFalse(CtripLoginManager.isMemberLogin());
    }

    @Test
    public void dynamicPasswordLoginCountsDownAndGoesHome() throws Exception {
        CtripLoginActivity page = openFromSplash();
        ((ViewGroup) page.findViewById(R.id.login_group_normallogin_mobilelogin_switch)).getChildAt(1).performClick();
        CtripEditText field = page.findViewById(R.id.passwordButton1);
        field.setEditorText("13800000002");
        page.findViewById(R.id.button_login_update).performClick();
        AppRun.run(2000);
        TextView resend = page.findViewById(R.id.forgetPassWordButton1);
        // After 2 s of looper time, the label shows 50 to 59 seconds left and the resend view is
        // disabled.
        assertTrue(resend.getText().toString().matches("\\s*5\\ds后可重新获取\\s*"));
        assertFalse(resend.isEnabled());
        field.setEditorText(server.signIn.lastCode("13800000002"));
        page.findViewById(R.id.button_login_update).performClick();
        AppRun.run(2000);
        assertEquals("M00000002", CtripLoginManager.getUserModel().userID);
        assertEquals(MainActivity.class, AppRun.next().getClass());
        // Sixty more seconds of looper time end the countdown and re-enable the view, even though
        // the page has already gone home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(resend.isEnabled());
    }

    @Test
    public void wrongDynamicPasswordIsRefused() throws Exception {
        CtripLoginActivity page = openFromSplash();
        ((ViewGroup) page.findViewById(R.id.login_group_normallogin_mobilelogin_switch)).getChildAt(1).performClick();
        CtripEditText field = page.findViewById(R.id.passwordButton1);
        field.setEditorText("13800000002");
        page.findViewById(R.id.button_login_update).performClick();
        AppRun.run(2000);
        String code = server.signIn.lastCode("13800000002");
        // Typing 4321 when the real code is 1234, and 1234 otherwise, guarantees a wrong code.
        field.setEditorText(code.equals("1234") ? "4321" : "1234");
        page.findViewById(R.id.button_login_update).performClick();
        AppRun.run(2000);
        assertEquals("动态密码错误", AppRun.toast());
        assertFalse(CtripLoginManager.isMemberLogin());
    }

    @Test
    public void guestLoginAndOrderLookupGoHomeAsNonMember() throws Exception {
        CtripLoginActivity page = openFromSplash();
        page.findViewById(R.id.not_member_login).performClick();
        AppRun.run(2000);
        assertTrue(CtripLoginManager.isNonMemberLogin());
        // Guest IDs start with G, unlike member IDs such as M00000001.
        assertTrue(CtripLoginManager.getUserModel().userID.startsWith("G"));
        assertEquals(MainActivity.class, AppRun.next().getClass());

        // A non-member login does not stop the splash from opening the login page, so a second
        // launch reaches it again for the order lookup.
        page = openFromSplash();
        page.findViewById(R.id.button_login_order_check_update).performClick();
        AppRun.run(2000);
        assertTrue(CtripLoginManager.isNonMemberLogin());
        assertEquals(MainActivity.class, AppRun.next().getClass());
    }

    @Test
    public void registrationByPhoneAddsMemberWhoCanLogIn() throws Exception {
        CtripLoginActivity page = openFromSplash();
        ActivityController<VbkRegistActivity> controller = registrationWithCodeSentTo(page, "13900000009");
        Activity regist = controller.get();
        ((CtripEditableInfoBar) regist.findViewById(R.id.regist2_edInfoBar)).setEditorText(server.signIn.lastCode("13900000009"));
        regist.findViewById(R.id.button2_reg_update).performClick();
        AppRun.run(1500);
        // The password layout shows only once the server has accepted the texted code.
        assertEquals(View.VISIBLE, regist.findViewById(R.id.login3_input_layout).getVisibility());
        ((CtripEditableInfoBar) regist.findViewById(R.id.regist3_edInfoBar)).setEditorText("new2pass");
        regist.findViewById(R.id.button3_reg_update).performClick();
        AppRun.run(2500);
        assertEquals("注册成功", AppRun.toast());
        assertTrue(regist.isFinishing());
        // Destroying the controller ends the registration activity before the login page is used
        // again.
        controller.pause().stop().destroy();

        typeAndLogin(page, "13900000009", "new2pass");
        // The new member's login went to the configured local address.
        assertEquals("127.0.0.1", AppRun.last(server, "/sotp/95000101").host);
        assertEquals(server.accounts.byMobile("13900000009").uid, CtripLoginManager.getUserModel().userID);
        assertEquals(MainActivity.class, AppRun.next().getClass());
    }

    @Test
    public void registrationCodeMistypedFiveTimesIsTakenAgainAfterANewCode() throws Exception {
        CtripLoginActivity page = openFromSplash();
        ActivityController<VbkRegistActivity> controller = registrationWithCodeSentTo(page, "13900000008");
        Activity regist = controller.get();
        CtripEditableInfoBar code = regist.findViewById(R.id.regist2_edInfoBar);
        for (int i = 0; i < 5; i++) {
            // Five wrong codes are sent in a row with no looper time in between.
            code.setEditorText("12");
            regist.findViewById(R.id.button2_reg_update).performClick();
        }
        long interval = server.signIn.resendIntervalMillis;
        // With no resend interval the server issues a new code at once; finally puts the old value
        // back.
        server.signIn.resendIntervalMillis = 0;
        try {
            // 60 s of looper time lets the page's resend countdown run out so the send button
            // works again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            regist.findViewById(R.id.button_send_verifycode).performClick();
            AppRun.run(1500);
        } finally {
            server.signIn.resendIntervalMillis = interval;
        }
        code.setEditorText(server.signIn.lastCode("13900000008"));
        regist.findViewById(R.id.button2_reg_update).performClick();
        AppRun.run(1500);
        assertEquals(View.VISIBLE, regist.findViewById(R.id.login3_input_layout).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void memberAskedToChangePasswordChangesItInDialogThenGoesHome() throws Exception {
        // The login answer for this account now asks for a password change with this message;
        // finally clears the flag.
        server.signIn.flagPasswordChange("advisor", false, "您的密码过于简单，请修改");
        try {
            CtripLoginActivity page = openFromSplash();
            typeAndLogin(page, "advisor", "secret123");
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertTrue(AppRun.find(dialog, TextView.class, "您的密码过于简单，请修改") != null);
            EditText newPassword = AppRun.find(dialog, EditText.class, null);
            newPassword.setText("123");
            AppRun.find(dialog, Button.class, "确认修改").performClick();
            AppRun.run(1500);
            // A 3-character password is refused on the device with the length rule, and no page is
            // started.
            assertTrue(AppRun.toast().startsWith("新密码需为6-20位"));
            assertEquals(null, AppRun.next());

            newPassword.setText("secret789");
            AppRun.find(dialog, Button.class, "确认修改").performClick();
            AppRun.run(1500);
            // The server now stores the new password, and the app goes home only after the change.
            assertEquals("secret789", server.accounts.find("advisor").password);
            assertTrue(CtripLoginManager.isMemberLogin());
            assertEquals(MainActivity.class, AppRun.next().getClass());
        } finally {
            // Puts the password back whatever the assertions did.
            server.accounts.find("advisor").password = "secret123";
            server.signIn.clearPasswordChange("advisor");
        }
    }

    @Test
    public void thirdPartyButtonsTellWhatTheDeviceLacks() throws Exception {
        CtripLoginActivity page = openFromSplash();
        page.findViewById(R.id.qqLoginButton).performClick();
        assertEquals("未安装QQ客户端", AppRun.toast());
        Thread.sleep(600); // the double-tap guard counts the wall clock
        page.findViewById(R.id.weixinLoginButton).performClick();
        AppRun.run(500);
        assertEquals("未安装微信\n是否去下载最新版微信？", AppRun.dialog());
    }

    @Test
    public void providerAccountBoundToAdvisorGoesToHomePage() throws Exception {
        CtripLoginActivity page = openFromSplash();
        providerApp("com.tencent.mobileqq", "qq-advisor");
        page.findViewById(R.id.qqLoginButton).performClick();
        AppRun.run(2000);
        // The provider account qq-advisor is bound on the server to member M00000001.
        assertEquals("M00000001", CtripLoginManager.getUserModel().userID);
        assertEquals(MainActivity.class, AppRun.next().getClass());
        assertTrue(page.isFinishing());
    }

    @Test
    public void cancelledProviderSignInStaysOnLogin() throws Exception {
        CtripLoginActivity page = openFromSplash();
        providerApp("com.tencent.mobileqq", null);
        int sent = server.count("/sotp/95005201");
        page.findViewById(R.id.qqLoginButton).performClick();
        AppRun.run(1000);
        // An unchanged count on the provider sign-in path shows that a cancelled sign-in sends
        // nothing.
        assertEquals(sent, server.count("/sotp/95005201"));
        assertFalse(CtripLoginManager.isMemberLogin());
        assertEquals(null, AppRun.next());
        assertFalse(page.isFinishing());
    }

    @Test
    public void weChatAnswersThroughItsEntryPage() throws Exception {
        CtripLoginActivity page = openFromSplash();
        providerApp("com.tencent.mm", "wx-advisor");
        page.findViewById(R.id.weixinLoginButton).performClick();
        // 200 ms lets the entry page start; building it with next() hands it the provider's
        // answer, and the next 2 s finish the login.
        AppRun.run(200);
        assertEquals(WXEntryActivity.class, AppRun.next().getClass());
        AppRun.run(2000);
        assertEquals("M00000001", CtripLoginManager.getUserModel().userID);
        assertEquals(MainActivity.class, AppRun.next().getClass());
    }

    @Test
    public void providerSignInWithServerUnreachableShowsNetworkMessage() throws Exception {
        CtripLoginActivity page = openFromSplash();
        providerApp("com.tencent.mobileqq", "qq-advisor");
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        CtripConfig.PORT_TEST = closed.getLocalPort();
        closed.close();
        System.setProperty("http.nonProxyHosts", "127.0.0.1");
        try {
            page.findViewById(R.id.qqLoginButton).performClick();
            AppRun.run(2000);
        } finally {
            System.setProperty("http.nonProxyHosts", "");
        }
        // The failure is reported by toast and the page stays open.
        assertEquals(ctrip.business.CtripBusiness.ERROR_INFO_NETWORK, AppRun.toast());
        assertFalse(CtripLoginManager.isMemberLogin());
        assertFalse(page.isFinishing());
    }
}
