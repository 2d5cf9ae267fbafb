/*
 * Tests the hybrid package manager against a local server that lists and serves H5 packages. setUp
 * points the app's test server address at that server, selects the FAT environment, and waits for
 * the database. It clears the package tables and module folders, because those outlive each test's
 * Application, then opens H5TestActivity, whose buttons trigger a forced pull (clearVersion) or an
 * update check (test_update). runUntil advances the main looper in simulated steps while download
 * threads run in real time. installed reads the package in use from H5DBUtil, so the tests wait on
 * the database rather than on a callback.
 */
package ctrip.android.view.h5.pkg;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import ctrip.android.view.h5.debug.H5TestActivity;
import ctrip.android.view.h5.url.H5URL;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.R;
import ctrip.business.controller.CtripConfig;
import ctrip.business.orm.DbManage;
import standin.H5Packages;
import standin.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5PackageManagerTest {

    private StandInServer server;
    private H5TestActivity screen;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Both are reset so that each test starts with downloads that succeed and match their
        // listed size.
        server.h5Packages.failDownloads = 0;
        server.h5Packages.sizeSkew = 0;
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).edit().putString("envType", "FAT").commit();
        // Waits at most about 2 s (100 × 20 ms) for the app to create its database, since the
        // deletes below need it.
        for (int i = 0; i < 100 && !CtripBaseApplication.getInstance().isCreatedDB; i++) {
            Thread.sleep(20);
        }
        CtripConfig.SERVER_IP_TEST = "127.0.0.1";
        CtripConfig.PORT_TEST = server.port();
        // Wi-Fi is the default; the update test switches to mobile to check that downloads are
        // held back there.
        onWifi(true);
        // The app's statics (the open database, the work folder) outlive the Application of each test.
        DbManage.getInstance(DbManage.DBType.DB_Common).excuteBySql("delete from h5_packages");
        DbManage.getInstance(DbManage.DBType.DB_Common).excuteBySql("delete from h5_history");
        for (H5Packages.Pkg p : server.h5Packages.packages) {
            deleteTree(new File(H5URL.getHybridModuleDirectoryPath(p.module)));
        }
        screen = Robolectric.buildActivity(H5TestActivity.class).setup().get();
    }

    /**
     * Deletes children before their parent, since File.delete removes only empty folders; a path
     * that does not exist yields null children and just attempts the delete.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    private static void onWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the network type changes; the network is reported as connected either way.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper (simulated time) until the condition holds or the time is up. */
    static boolean runUntil(Callable<Boolean> condition, long millis) throws Exception {
        // Each round checks the condition, idles the main looper 100 ms of simulated time, then
        // sleeps 60 ms so background threads can progress; 5000 ms gives 50 rounds. The final
        // check lets a result reached in the last round still count.
        for (long t = 0; t < millis; t += 100) {
            if (condition.call()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(60);
        }
        return condition.call();
    }

    private static Callable<Boolean> installed(final String module, final int pkgId) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                H5DownloadedPackageModel inUse = H5DBUtil.getInUsedDownloadedHybridPackageModel(module);
                // The model holds pkgId as a String, so the int is converted before comparing.
                return inUse != null && String.valueOf(pkgId).equals(inUse.pkgId);
            }
        };
    }

    private static byte[] installedIndex(String module) throws Exception {
        return Files.readAllBytes(new File(H5URL.getHybridModuleDirectoryPath(module), "index.html").toPath());
    }

    @Test
    public void forcedPullDownloadsInstallsAndRecordsTheListedPackage() throws Exception {
        H5Packages.Pkg pkg = server.h5Packages.packages.get(0);
        screen.findViewById(R.id.clearVersion).performClick();
        assertTrue(runUntil(installed(pkg.module, pkg.pkgId), 5000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("强拉增量完成！", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_message)).getText().toString());
        // The installed index.html must match stubs/h5/vbkdemo/index.html byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/h5/vbkdemo/index.html").toPath()), installedIndex("vbkdemo"));
        assertEquals(pkg.url(), H5DBUtil.getInUsedDownloadedHybridPackageModel(pkg.module).pkgURL);
        // Once installed, nothing is left queued for download.
        assertTrue(H5DBUtil.getToDownloadHybridPackageModelList().isEmpty());
    }

    private JSONObject lastListRequest() {
        StandInServer.Request last = null;
        // The last request to the list path wins; its JSON body's "body" object is returned.
        for (StandInServer.Request r : server.requests) {
            if (r.path.endsWith("/sotp/95009702")) {
                last = r;
            }
        }
        return JSON.parseObject(last.body).getJSONObject("body");
    }

    @Test
    public void theAppStartUpdateAsksFromTheHeldVersionsAndTakesOnlyNewerPackagesOnWifi() throws Exception {
        H5Packages.Pkg first = server.h5Packages.packages.get(0);
        screen.findViewById(R.id.clearVersion).performClick();
        assertTrue(runUntil(installed(first.module, first.pkgId), 5000));
        // The highest data version recorded now equals the first package's, which is the version
        // the next update check asks from.
        assertEquals(first.dataVersion, H5DBUtil.getMaxHybridModelDataVersion());

        // publish adds a newer package for the same module.
        H5Packages.Pkg second = server.h5Packages.publish(first.module);
        onWifi(false);
        screen.findViewById(R.id.test_update).performClick();
        // Off Wi-Fi the check still lists the newer package but only queues it; the wait's result
        // is not asserted, the lines below check the outcome.
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !H5DBUtil.getToDownloadHybridPackageModelList().isEmpty();
            }
        }, 3000);
        JSONObject asked = lastListRequest();
        // The list request carries the data version already held, so only newer packages come
        // back.
        assertEquals(first.dataVersion, asked.getIntValue("dataVersion"));
        assertEquals(String.valueOf(second.pkgId), H5DBUtil.getToDownloadHybridPackageModelList().get(0).pkgId);
        // A one-second wait with no assertion gives a download every chance to happen; the next
        // line shows it did not, and the first package is still in use.
        runUntil(installed(second.module, second.pkgId), 1000);
        assertEquals(String.valueOf(first.pkgId), H5DBUtil.getInUsedDownloadedHybridPackageModel(first.module).pkgId);

        onWifi(true);
        screen.findViewById(R.id.test_update).performClick();
        // Back on Wi-Fi the same check downloads and installs the queued package.
        assertTrue(runUntil(installed(second.module, second.pkgId), 5000));
        assertEquals(second.dataVersion, H5DBUtil.getMaxHybridModelDataVersion());
    }

    @Test
    public void aDownloadThatFailsIsRetriedUntilItArrives() throws Exception {
        H5Packages.Pkg pkg = server.h5Packages.packages.get(server.h5Packages.packages.size() - 1);
        // The server fails the first two downloads, so installing takes a third attempt: before +
        // 3 zip requests.
        server.h5Packages.failDownloads = 2;
        int before = server.count(".zip");
        screen.findViewById(R.id.clearVersion).performClick();
        assertTrue(runUntil(installed(pkg.module, pkg.pkgId), 20000));
        assertEquals(before + 3, server.count(".zip"));
    }

    @Test
    public void aPackageOfAnotherSizeThanListedIsNeverInstalledAndGivenUpAfterFourTries() throws Exception {
        // Every served zip differs from its listed size, so none is ever accepted.
        server.h5Packages.sizeSkew = 1;
        int before = server.count(".zip");
        screen.findViewById(R.id.clearVersion).performClick();
        // Four download attempts are expected before the manager gives up.
        final int fourth = before + 4;
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.count(".zip") >= fourth;
            }
        }, 40000);
        // Runs 6 s more with a condition that never holds, to show that no fifth download follows.
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 6000);
        assertEquals(fourth, server.count(".zip"));
        assertNull(H5DBUtil.getInUsedDownloadedHybridPackageModel("vbkdemo"));
        // No module folder is left behind after the failed tries.
        assertTrue(!new File(H5URL.getHybridModuleDirectoryPath("vbkdemo")).exists());
    }
}
