/*
 * Robolectric tests of three startup paths in CtripBaseApplication. A database upgrade that cannot
 * open its file ends in a restart through CtripSplashActivity. A config entry keyed by this
 * device's model starts the H5 memory monitor. The dexopt wait returns once the versioned
 * preferences hold the mini-process mark. All tests share the one application object and call
 * onCreate on it again, so each first sets the flags, preferences or config entries that onCreate
 * reads.
 */
package ctrip.base.logical.component;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import ctrip.android.view.h5.util.H5MemMonitorState;
import ctrip.android.view.splash.CtripSplashActivity;
import ctrip.base.crash.CrashUtilsTest;
import ctrip.base.init.DatabaseHandler;
import ctrip.sender.commonality.httpsender.system.CtripMobileConfigV2Manager;
import ctrip.vbooking.link.vbk.activity.LoadDexInstallActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CtripBaseApplicationShadowTest {

    /**
     * The application Robolectric made for the run; the cast fails at construction unless it is a
     * CtripBaseApplication.
     */
    private final CtripBaseApplication app = (CtripBaseApplication) RuntimeEnvironment.getApplication();

    @Test
    public void failedDatabaseUpgradeRestartsTheApp() throws Exception {
        // Lets the upgrade started by the first onCreate finish within 5000 ms, so the second run
        // below does not overlap it.
        assertTrue(CrashUtilsTest.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return app.isUpgradeDBFinish;
            }
        }, 5000));
        File db = app.getDatabasePath(DatabaseHandler.USER_INFO_DB_NAME);
        // Deleting the file and putting a directory at the same path makes opening the user
        // database fail during the next upgrade.
        assertTrue(db.delete());
        assertTrue(new File(db, "blocked").mkdirs());
        // Cleared so the last assertion shows the failed upgrade never set it back to true.
        app.isUpgradeDBFinish = false;
        // as after an app update: the databases were last upgraded for another version
        app.getSharedPreferences("ctrip_db_upgrade", Context.MODE_PRIVATE).edit().putInt("db_app_version", -1).commit();

        // Startup runs again; the stored version -1 differs from the app's, so the upgrade runs
        // and meets the blocked path.
        app.onCreate();
        final Intent[] restart = new Intent[1];
        assertTrue(CrashUtilsTest.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes each intent it returns, so a match is kept in
                // restart[0] instead of being read twice; other activities started meanwhile are
                // passed over.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && CtripSplashActivity.class.getName().equals(next.getComponent().getClassName())) {
                    restart[0] = next;
                }
                return restart[0] != null;
            }
        }, 5000));
        // The restart intent carries EXIT_APP and must have NEW_TASK, because it is started from
        // the application context.
        assertTrue(restart[0].getBooleanExtra("EXIT_APP", false));
        assertTrue((restart[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(!app.isUpgradeDBFinish);
    }

    @Test
    public void memoryMonitorRunsOnListedDevicesUntilStopped() {
        CtripMobileConfigV2Manager.CtripMobileConfigV2Model config = new CtripMobileConfigV2Manager.CtripMobileConfigV2Model();
        config.configCategory = "H5MemoryMonitor";
        // The JSON key is this device's Build.MODEL, so the config lists exactly the device the
        // test runs on, with the value 300.
        config.configContent = "{\"" + Build.MODEL + "\":300}";
        CtripMobileConfigV2Manager.getConfigModels().add(config);
        try {
            app.onCreate();
            assertSame(H5MemMonitorState.RUNNING, H5MemMonitorState.getState());
            app.stopMemoryProcess();
            assertSame(H5MemMonitorState.STOPED, H5MemMonitorState.getState());
        } finally {
            // Removed in finally so the entry never leaks into other tests that read the same
            // static list, even when an assertion fails.
            CtripMobileConfigV2Manager.getConfigModels().remove(config);
        }
    }

    @Test
    public void dexoptWaitEndsOnceTheMiniProcessMarkedTheDex() throws Exception {
        String versionName = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        // The preferences file is named by the app's versionName and opened MODE_MULTI_PROCESS;
        // "dex_mini" set to ":mini" is the mark the wait looks for.
        app.getSharedPreferences(versionName, Context.MODE_MULTI_PROCESS).edit().putString("dex_mini", ":mini").commit();
        long start = System.currentTimeMillis();
        app.waitForDexopt(app);
        // With the mark already present the wait must return well inside 2000 ms.
        assertTrue(System.currentTimeMillis() - start < 2000);
        // Once the wait is over, the next started activity must be LoadDexInstallActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadDexInstallActivity.class.getName(), started.getComponent().getClassName());
    }
}
