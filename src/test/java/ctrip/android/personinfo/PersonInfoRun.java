/*
 * Sets up the person-info tests the way the login tests are set up. start points the app's debug
 * environment and server address at a StandInServer and logs out. logIn signs a member in through
 * the login bus name, and run advances the main looper in 100 ms steps with real sleeps so the
 * server's answers can come back. start must run first, because every request reads the static
 * address it sets.
 */
package ctrip.android.personinfo;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.Bus;
import ctrip.business.controller.CtripConfig;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the person-info tests share: the stand-ins, the debug settings that point the app's
 * business requests at them, member login through the app's login bus name, and the main looper
 * run while answers arrive.
 */
public final class PersonInfoRun {

    private PersonInfoRun() {
    }

    /** Starts the stand-ins, sets the debug environment and server address, and logs out. */
    public static StandInServer start() throws Exception {
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).edit().putString("envType", "FAT").commit();
        app.getSharedPreferences("SystemParams", Context.MODE_PRIVATE).edit()
                .putString("androidPhoneEnvIP", "127.0.0.1").putInt("androidPhoneEnvPort", server.port()).commit();
        // The start reads SystemParams on a boot thread; once it is done, apply them as the debug IP screen does.
        for (int i = 0; i < 100 && !CtripBaseApplication.getInstance().isCreatedDB; i++) {
            // At most 100 × 20 ms = 2 s of waiting; the fields below are set even if isCreatedDB
            // stays false.
            Thread.sleep(20);
        }
        CtripConfig.SERVER_IP_TEST = "127.0.0.1";
        CtripConfig.PORT_TEST = server.port();
        // Logging out here means each test starts logged out, whatever an earlier test left in the
        // static login caches.
        Bus.callData(app, "login/logOut");
        return server;
    }

    /** Logs a member in through the login module's bus name and lets the login's follow-ups run. */
    public static void logIn(String account, String password) throws InterruptedException {
        Bus.callData(RuntimeEnvironment.getApplication(), "login/sendLogin", account, password);
        // 2000 ms of looper time, 20 steps with about 60 ms of real sleep each, leaves room for
        // the login's follow-up requests.
        run(2000);
    }

    /** Runs the main looper for the given simulated time, letting network answers come in. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(60);
        }
        StandInServer.settle();
    }
}
