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
        server.h5Packages.failDownloads = 0;
        server.h5Packages.sizeSkew = 0;
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).edit().putString("envType", "FAT").commit();
        for (int i = 0; i < 100 && !CtripBaseApplication.getInstance().isCreatedDB; i++) {
            Thread.sleep(20);
        }
        CtripConfig.SERVER_IP_TEST = "127.0.0.1";
        CtripConfig.PORT_TEST = server.port();
        onWifi(true);
        screen = Robolectric.buildActivity(H5TestActivity.class).setup().get();
    }

    private static void onWifi(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper (simulated time) until the condition holds or the time is up. */
    static boolean runUntil(Callable<Boolean> condition, long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            if (condition.call()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        return condition.call();
    }

    private static Callable<Boolean> installed(final String module, final int pkgId) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                H5DownloadedPackageModel inUse = H5DBUtil.getInUsedDownloadedHybridPackageModel(module);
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
        assertArrayEquals(Files.readAllBytes(new File("stubs/h5/vbkdemo/index.html").toPath()), installedIndex("vbkdemo"));
        assertEquals(pkg.url(), H5DBUtil.getInUsedDownloadedHybridPackageModel(pkg.module).pkgURL);
        assertTrue(H5DBUtil.getToDownloadHybridPackageModelList().isEmpty());
    }
}
