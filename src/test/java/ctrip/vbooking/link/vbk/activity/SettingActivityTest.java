/*
 * Drives the settings screen under Robolectric along the route a user takes to reach it. setUp
 * starts the server through VbkTests and routes the "vbk/vbkSetting" bus call from a splash
 * activity. It then checks that this started SettingActivity and builds that activity from the
 * captured intent. Each test clicks a numbered settings row or the logout button and checks the
 * dialog, toast, shown fragment, loaded URL or started activity that results. Tests that need an
 * account log in first through VbkTests.logIn.
 */
package ctrip.vbooking.link.vbk.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import ctrip.android.login.bus.LoginBusObject;
import ctrip.android.login.view.commonlogin.CtripLoginActivity;
import ctrip.android.view.manager.CtripLoginManager;
import ctrip.business.bus.Bus;
import ctrip.vbooking.link.vbk.R;
import ctrip.vbooking.link.vbk.VbkTests;
import ctrip.vbooking.link.vbk.fragment.ChangePasswroldFragment;
import ctrip.vbooking.link.vbk.fragment.VbkH5Fragment;
import standin.StandInServer;

import static ctrip.vbooking.link.vbk.VbkTests.lastUrl;
import static ctrip.vbooking.link.vbk.VbkTests.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private StandInServer server;
    private Application app;
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        server = VbkTests.start();
        app = RuntimeEnvironment.getApplication();
        // The splash activity is only built, never set up; it serves as the context for the bus
        // call, and the intent it starts is the one that opens settings.
        Bus.callData(Robolectric.buildActivity(SplashActivity.class).get(), "vbk/vbkSetting");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());
        // Building from the captured intent rather than a bare one keeps whatever extras the bus
        // route put on it.
        settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
    }

    private Fragment shown() {
        // Without this flush a fragment committed by a click stays pending, and findFragmentById
        // would still return the previous page.
        settings.getSupportFragmentManager().executePendingTransactions();
        return settings.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void aRecreatedScreenShowsOneSettingsPage() {
        ActivityController<SettingActivity> controller =
                Robolectric.buildActivity(SettingActivity.class, settings.getIntent()).setup().recreate();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        int pages = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            pages += "setting".equals(fragment.getTag()) ? 1 : 0;
        }
        assertEquals(1, pages);
    }

    @Test
    public void clearCacheAsksThenEmptiesTheCaches() throws Exception {
        File cached = new File(app.getCacheDir(), "page.html");
        // createNewFile returns false when the file already exists, so this assertion also
        // guarantees the test starts from a fresh file.
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.line1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定清除app缓存吗？", ((TextView) confirm.findViewById(R.id.text)).getText().toString());
        // The file must still exist while the dialog is open, because clearing waits for the
        // confirm button.
        assertTrue(cached.exists());
        confirm.findViewById(R.id.queren).performClick();
        assertFalse(cached.exists());
        assertEquals("清除成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordChecksTheEntriesAndReportsTheAnswer() throws Exception {
        VbkTests.logIn(server, "advisor");
        settings.findViewById(R.id.line2).performClick();
        ChangePasswroldFragment page = (ChangePasswroldFragment) shown();
        // Created before the confirm clicks so that it records every call the fragment makes on
        // the "myctrip" bus.
        VbkTests.BusCalls myctrip = new VbkTests.BusCalls("myctrip");
        ((EditText) page.getView().findViewById(R.id.old_password)).setText("secret123");
        ((EditText) page.getView().findViewById(R.id.new_password)).setText("secret789");
        ((EditText) page.getView().findViewById(R.id.confirm_password)).setText("secret780");
        // The confirmation differs from the new password by one character, so this first click
        // must be refused with a toast and make no bus call.
        page.getView().findViewById(R.id.queren).performClick();
        assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) page.getView().findViewById(R.id.confirm_password)).setText("secret789");
        page.getView().findViewById(R.id.queren).performClick();
        // Exactly one recorded call proves that the mismatched first attempt sent nothing.
        assertEquals(Arrays.asList("myctrip/changePassword secret123"), myctrip.calls);
        // The server's answer arrives as a separate bus message carrying true; run(100) advances
        // the looper so its handling can show the toast and leave the password page.
        Bus.callData(app, LoginBusObject.BIZNAME_CHANGEPASSWORSD_RESPONSE, true);
        run(100);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertFalse(shown() instanceof ChangePasswroldFragment);
    }

    @Test
    public void aboutUsShowsTheVendorPage() {
        settings.findViewById(R.id.line3).performClick();
        VbkH5Fragment page = (VbkH5Fragment) shown();
        assertEquals("关于我们", ((TextView) page.getView().findViewById(R.id.title)).getText().toString());
        assertEquals("https://m.vendor.example/webapp/vacations/cvsales/aboutus?ver=V1.0.0",
                lastUrl((WebView) page.getView().findViewById(R.id.homeWebView)));
    }

    @Test
    public void logoutGoesBackToTheLoginScreenAndClosesHome() throws Exception {
        VbkTests.logIn(server, "advisor");
        // A home screen is built first so the test can see logout finish it as well as the
        // settings screen.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the intents started so far, so the next one read is the one logout starts.
        shadowOf(app).clearNextStartedActivities();
        settings.findViewById(R.id.btn_loginout).performClick();
        assertFalse(CtripLoginManager.isMemberLogin());
        assertEquals(CtripLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(settings.isFinishing());
    }
}
