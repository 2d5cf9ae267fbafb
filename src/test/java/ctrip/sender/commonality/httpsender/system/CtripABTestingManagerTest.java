package ctrip.sender.commonality.httpsender.system;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import ctrip.base.crash.CrashUtilsTest;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CtripABTestingManagerTest {

    private StandInServer server;
    private CtripBaseApplication app;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = (CtripBaseApplication) RuntimeEnvironment.getApplication();
        // Selects the FAT debug environment in the settings the app reads, before any test code
        // asks for results.
        app.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).edit().putString("envType", "FAT").commit();
    }

    @Test
    public void startFetchesResultsThatTheCodeReads() throws Exception {
        server.platform.experiments.put("161012_vag_gdzxo", new String[]{"C"});
        server.platform.experiments.put("161011_oth_neple", new String[]{"B"});
        final SharedPreferences home = app.getSharedPreferences("HomeABResult", Context.MODE_PRIVATE);
        // The fetch runs in the background, so the test polls until the home voice result is
        // stored, with a limit of 10000.
        assertTrue(CrashUtilsTest.runUntil(new Callable<Boolean>() {
            public Boolean call() {
                return home.getString("homeVoiceABTest", null) != null;
            }
        }, 10000));
        String clientId = BusinessController.getAttribute(CacheKeyEnum.client_id);
        assertTrue(BusinessController.isNewVersionClientID(clientId));
        assertTrue(server.platform.deviceInfos.containsKey(clientId));
        assertEquals("B", home.getString("uploadHostABTest", null));
        assertEquals("A", home.getString("homeVoiceABTest", null));

        CtripABTestingManager manager = CtripABTestingManager.getInstance();
        assertEquals("C", manager.getABTestResultModelByExpCode("161012_vag_gdzxo", null).expVersion);
        // a later start reads the stored results before any fetch
        ApplicationCache.getInstance().remove(ApplicationCache.ApplicationCacheEnum.cachedABTestExpModel);
        // expResult joins code and version with a colon, e.g. code "161012_vag_gdzxo" and version
        // "C" give "161012_vag_gdzxo:C".
        assertEquals("161012_vag_gdzxo:C", manager.getABTestResultModelByExpCode("161012_vag_gdzxo", null).expResult);
        assertNull(manager.getABTestResultModelByExpCode("no_such_exp", null));

        // Stored results belong to the client id they were fetched for, so another id gets null.
        BusinessController.saveClientID("00000000000000000000");
        assertNull(manager.getABTestResultModelByExpCode("161012_vag_gdzxo", null));
        // Restores the real client id so later code sees the same id the results were fetched for.
        BusinessController.saveClientID(clientId);
    }
}
