/*
 * Checks crash reporting. The handler stores a report only when the crash experiment reads B, and
 * the next app start uploads it and deletes the file. A failed upload keeps the file. runUntil is
 * also used by other tests to wait on the main looper in real time. cachedReports lists the disk
 * cache, and decode reverses the report's encoding to read what the server received.
 */
package ctrip.base.crash;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.foundation.util.EncodeUtil;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashUtilsTest {

    private StandInServer server;
    private CtripBaseApplication app;

    /**
     * Passed as the next handler, so a recorded crash goes nowhere after it is stored.
     */
    private static final Thread.UncaughtExceptionHandler NO_OP = new Thread.UncaughtExceptionHandler() {
        public void uncaughtException(Thread t, Throwable e) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = (CtripBaseApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).edit().putString("envType", "FAT").commit();
    }

    /** Runs the main looper until the condition holds (at most maxMillis of real time). */
    public static boolean runUntil(Callable<Boolean> condition, long maxMillis) throws Exception {
        // Each round runs the looper 100 ms ahead, checks the condition, then sleeps 50 ms of real
        // time. It returns false once maxMillis of wall time has passed without success.
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private File[] cachedReports() {
        File[] files = CrashCache.getDiskCacheDir("log" + File.separator + "cache").listFiles();
        // A missing directory lists as null and counts as zero reports.
        return files == null ? new File[0] : files;
    }

    private static JSONObject decode(String key) throws Exception {
        // Decoding reverses the key in steps: Base64, then gunzip, then EncodeUtil.Decode, then
        // UTF-8 JSON.
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(key, Base64.NO_WRAP)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, which ends the loop.
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        return JSON.parseObject(new String(EncodeUtil.Decode(out.toByteArray()), "UTF-8"));
    }

    @Test
    public void crashStoredWhenSwitchIsBAndSentAtNextStart() throws Exception {
        // The server answers B for this experiment; the heartbeat below shows the app has fetched
        // it.
        server.platform.experiments.put("160509_oth_crash", new String[]{"B"});
        final int beats = server.platform.heartBeats.size();
        assertTrue(runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.platform.heartBeats.size() > beats;
            }
        }, 10000));
        assertTrue(CrashUtils.isCrashABTestB());

        // The handler the start installed records the crash before handing it on; the next handler
        // (the crash SDK's, which ends the process) is left out here.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CtripUncaughtExceptionHandler);
        // Called on a new thread object so the test thread keeps running.
        CtripUncaughtExceptionHandler.uncaughtException(new Thread("crashing"), new IllegalStateException("forced crash 4711"),
                app, NO_OP, false);
        assertEquals(1, cachedReports().length);

        // Keys sent before this point are skipped, so the report read below is the first one after
        // the restart.
        final int sent = server.platform.crashKeys.size();
        // Running onCreate again acts as the next start, which uploads the stored report and
        // deletes it.
        app.onCreate();
        assertTrue(runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return cachedReports().length == 0;
            }
        }, 5000));
        JSONObject report = decode(server.platform.crashKeys.get(sent));
        // crashInfo starts with the class and the message, each on its own line.
        assertTrue(report.getString("crashInfo").startsWith("java.lang.IllegalStateException\nforced crash 4711\n"));
        assertEquals("100100002", report.getString("appId"));
    }

    @Test
    public void crashNotStoredUnlessSwitchIsB() {
        // With the switch stored as A, the handler hands the crash on without writing a report.
        app.getSharedPreferences("HomeABResult", Context.MODE_PRIVATE).edit().putString("CRASH_SWITCH_ABTEST", "A").commit();
        assertFalse(CrashUtils.isCrashABTestB());
        CtripUncaughtExceptionHandler.uncaughtException(Thread.currentThread(), new RuntimeException("x"), app, NO_OP, false);
        assertEquals(0, cachedReports().length);
    }

    @Test
    public void failedUploadKeepsTheReport() throws Exception {
        app.getSharedPreferences("HomeABResult", Context.MODE_PRIVATE).edit().putString("CRASH_SWITCH_ABTEST", "B").commit();
        CrashCache.writeToCache(Thread.currentThread(), new RuntimeException("kept"), false);
        File report = cachedReports()[0];
        // Requests to the path are counted beforehand, so a new request shows that the upload was
        // tried.
        final int before = server.count("/11600/none.json");
        new CrashUploadRunnable(report, "http://gateway.fat.example/restapi/soa2/11600/none.json").run();
        assertTrue(runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.count("/11600/none.json") > before;
            }
        }, 5000));
        // The extra wait lets the failed upload finish before the file is checked; the report must
        // still exist.
        Thread.sleep(300);
        assertTrue(report.exists());
    }
}
