/*
 * One test that startup registered every bus host. It calls each host through Bus, checks the
 * activity started or the class returned, and checks that an unregistered host answers null.
 */
package ctrip.base.logical.component;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.debug.SettingCtripIpConfigActivity;
import ctrip.android.login.view.commonlogin.CtripLoginActivity;
import ctrip.business.bus.Bus;
import ctrip.vbooking.link.vbk.activity.LoadDexInstallActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CtripBaseApplicationTest {

    @Test
    public void startRegistersEachHostOfTheBus() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CtripBaseApplication);
        // getInstance must return the very object Robolectric created, not a second instance.
        assertSame(app, CtripBaseApplication.getInstance());

        // This call's return value is not checked; its effect is the started activity read on the
        // next line.
        Bus.callData(app, "vbk/dex_install");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoadDexInstallActivity.class.getName(), started.getComponent().getClassName());
        assertSame(CtripLoginActivity.class, Bus.callData(app, "LOGIN/getLoginActivity"));
        assertSame(SettingCtripIpConfigActivity.class, Bus.callData(app, "debug/getSettingActivity"));
        // tour and chat are only checked for a registered object, not called.
        assertTrue(Bus.findBusObject("tour/handleURL") != null);
        assertTrue(Bus.findBusObject("chat/handleURL") != null);
        // A host name no one registered gives null instead of throwing.
        assertNull(Bus.callData(app, "nohost/anything"));
    }
}
