/*
 * Launches SplashActivity against StandInServer's gateway, whose version, description, force and
 * delay fields decide the version-check answer. The tests check the update dialog, the timed move
 * to login with a deep link, and that a late answer shows nothing. run interleaves simulated
 * looper time with real sleeps so answers from the server's threads can land, then calls
 * StandInServer.settle. compareVersion is checked on its own.
 */
package ctrip.vbooking.link.vbk.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ctrip.android.login.view.commonlogin.CtripLoginActivity;
import ctrip.vbooking.link.vbk.R;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Every test starts with undelayed answers; the late-answer test sets its own delay.
        server.gateway.delayMs = 0;
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).edit().putString("envType", "FAT").commit();
    }

    /** Runs the main looper for the given simulated time, letting network answers come in. */
    private void run(long millis) throws InterruptedException {
        // Each step moves the looper 100 ms and sleeps 60 ms of real time, so run(2000) is 20
        // steps, about 1.2 s of real waiting.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(60);
        }
        StandInServer.settle();
    }

    /** Config requests of the version check (the start's boot request, which may come from an earlier test's app, names a RequestType). */
    private int versionChecks() {
        int n = 0;
        for (StandInServer.Request r : server.requests) {
            // Only Config.json requests whose body lacks RequestType are counted, so an earlier
            // test's boot request is not mistaken for a version check.
            n += r.path.endsWith("/10124/Config.json") && !r.body.contains("RequestType") ? 1 : 0;
        }
        return n;
    }

    /** Starts the splash; its first act is the runtime permission request. */
    private SplashActivity launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        Intent request = shadowOf(app).getNextStartedActivity();
        // Taking the permission request off the queue here means later getNextStartedActivity
        // calls see only what comes after it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        return splash;
    }

    @Test
    public void newerVersionShowsUpdateDialogWithServerDescription() throws Exception {
        server.gateway.version = "9.9.9";
        server.gateway.description = "fixes and speed";
        server.gateway.force = true;
        int before = versionChecks();
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        run(2000);
        // Exactly one version check per launch.
        assertEquals(before + 1, versionChecks());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("fixes and speed", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        // With force set, the quxiao button is hidden. Even 2000 ms later, no next activity is
        // started while the dialog is up.
        assertEquals(View.GONE, dialog.findViewById(R.id.quxiao).getVisibility());
        run(2000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void sameVersionGoesToLoginAfterDelayWithDeepLink() throws Exception {
        server.gateway.version = "1.0.0";
        String page = "http://mobile.fat.example/webapp/page?id=7";
        // The page URL goes in encoded with StringUtil.encodeString. The login intent must carry
        // it back decoded under "decodeString".
        String link = "vbooking://link?url=" + ctrip.vbooking.link.vbk.util.StringUtil.encodeString(page) + "&from=mail";
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // Nothing has moved at 1000 ms; by 3500 ms the splash has started the login activity.
        run(1000);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
        run(2500);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CtripLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(page, next.getStringExtra("decodeString"));
    }

    @Test
    public void aVersionAnswerAfterTheMoveOnShowsNoDialog() throws Exception {
        server.gateway.version = "9.9.9";
        server.gateway.delayMs = 1500;
        SplashActivity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // 3100 ms of looper time with no real wait lets the splash finish before the 1500 ms
        // delayed answer exists. The 2000 ms sleep then lets that answer arrive, and it must not
        // open a dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertTrue(splash.isFinishing());
        Thread.sleep(2000);
        run(500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void versionsCompareByNumberNotText() {
        // Parts compare as numbers: 9 < 10, though "1.9" sorts after "1.10" as text. Missing parts
        // count as zero, so "1.0" equals "1.0.0".
        assertTrue(SplashActivity.compareVersion("1.9.0", "1.10.0") < 0);
        assertTrue(SplashActivity.compareVersion("2.0", "1.10.3") > 0);
        assertEquals(0, SplashActivity.compareVersion("1.0", "1.0.0"));
    }
}
