/*
 * Gives the login tests one way to drive the app under Robolectric. start() brings up the
 * StandInServer and points the app's debug environment at it, while logIn, restart and launch move
 * the app between states. run advances the main looper while the server answers on other threads,
 * and next, dialog, toast, find and last read what the screen and the server ended up with. start
 * must come first in each test, because every request reads the static config fields it sets.
 */
package ctrip.android.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ctrip.android.login.manager.LoginSessionCache;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.bus.Bus;
import ctrip.business.controller.CtripConfig;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the login tests share: the stand-ins and the settings that point the app at them (the debug
 * environment FAT and the business server address of the debug IP screen), the main looper run
 * while answers arrive, and reading what the screen shows.
 */
public final class AppRun {

    private AppRun() {
    }

    /** Starts the stand-ins and sets the app's debug settings to reach them, as the debug screens do. */
    public static StandInServer start() throws Exception {
        StandInServer server = StandInServer.start();
        server.signIn.reset();
        Application app = RuntimeEnvironment.getApplication();
        // commit writes at once rather than queueing the write, so the stored values are in place
        // before the wait below.
        app.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).edit().putString("envType", "FAT").commit();
        app.getSharedPreferences("SystemParams", Context.MODE_PRIVATE).edit()
                .putString("androidPhoneEnvIP", "127.0.0.1").putInt("androidPhoneEnvPort", server.port()).commit();
        // The start reads SystemParams on a boot thread; once it is done, apply them as the debug IP screen does.
        for (int i = 0; i < 100 && !CtripBaseApplication.getInstance().isCreatedDB; i++) {
            // The wait is at most 100 × 20 ms = 2 s; if isCreatedDB is still false by then, the
            // method carries on and the fields below are set anyway.
            Thread.sleep(20);
        }
        CtripConfig.SERVER_IP_TEST = "127.0.0.1";
        CtripConfig.PORT_TEST = server.port();
        logOut();
        return server;
    }

    /**
     * Logs out through the app's own bus name. The app's login state lives in static caches, which
     * outlive the Application that Robolectric makes for each test: each test starts logged out and
     * leaves the next one logged out.
     */
    public static void logOut() {
        Bus.callData(RuntimeEnvironment.getApplication(), "login/logOut");
    }

    /** Logs a member in through the bus name the login module offers (login/sendLogin). */
    public static void logIn(String account, String password) throws InterruptedException {
        Bus.callData(RuntimeEnvironment.getApplication(), "login/sendLogin", account, password);
        // 1500 ms of looper time (15 steps of run) lets the login answer come back and its
        // callbacks finish before the caller checks the state.
        run(1500);
    }

    /**
     * The app's next start: the process's memory is gone (the in-memory login session is empty),
     * and the start runs the boot request (restore, then the ticket check a few seconds later).
     */
    public static void restart() {
        LoginSessionCache.getInstance(RuntimeEnvironment.getApplication()).clear();
        CtripBaseApplication.getInstance().forceSendBootAppRequest();
    }

    /** Starts the launcher and returns the activity it goes on to (after its permission request and delay). */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(ctrip.vbooking.link.vbk.activity.SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // The first next() consumes the activity the splash started straight away, so the second
        // next() gets the one started after the splash's delay, which the 3.5 s run covers.
        next();
        run(3500);
        return next();
    }

    /** Runs the main looper for the given simulated time, letting network answers come in. */
    public static void run(long millis) throws InterruptedException {
        // Each step moves simulated time on by 100 ms, then sleeps 60 ms of real time so network
        // threads can deliver answers. For example, 1500 ms is 15 steps and about 0.9 s of wall
        // clock, and 250 ms rounds up to three steps.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(60);
        }
        StandInServer.settle();
    }

    /** The last request the stand-in saw whose path ends with the suffix. */
    public static StandInServer.Request last(StandInServer server, String pathSuffix) {
        StandInServer.Request found = null;
        // Each match overwrites the one before, so the result is the last match in the list's
        // order, or null when none matches.
        for (StandInServer.Request r : server.requests) {
            if (r.path.endsWith(pathSuffix)) {
                found = r;
            }
        }
        return found;
    }

    /** Creates the activity the app started last (null when none). */
    public static Activity next() throws Exception {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call moves
        // on to the next started activity instead of rebuilding the same one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        // asSubclass throws if the component is not an Activity; setup() takes the activity
        // through create, start and resume before it is returned.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The message of the dialog showing now, or null. */
    public static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so a closed earlier dialog does not answer for the
        // current screen.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        if (dialog instanceof AlertDialog) {
            return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
        }
        return String.valueOf(dialog);
    }

    /** The first view of the type under root whose text (for text views) is the given one, or null. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        // The root is tested before its children, so the search is depth-first in child order and
        // the first match wins. With text null, any view of the type matches; with text given,
        // only text views whose text equals it match, such as a Button with the confirm label.
        if (type.isInstance(root) && (text == null
                || (root instanceof TextView && text.equals(((TextView) root).getText().toString())))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the last toast, or null. */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        // Toasts built on the module's layout keep their text in toast_message; when that view is
        // absent, the plain toast text is used.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(ctrip.android.login.R.id.toast_message);
        return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
    }
}
