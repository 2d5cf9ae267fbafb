/*
 * Drives a whole app session under Robolectric, in the order the class comment describes, and is
 * tuned by system properties rather than test code. Each setting is written before the splash
 * activity starts so the boot code sees it. A loop then advances the main looper in 100 ms steps.
 * In each step it picks up any activity the app started and makes it the current screen. It acts
 * once on login, provider sign-in and push when their screens show. At the end it prints the text
 * of the current screen, or of a showing dialog, and saves a screenshot of the same view.
 */
package ctrip.vbooking.link;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import ctrip.android.login.R;
import ctrip.android.login.view.commonlogin.CtripLoginActivity;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.component.widget.CtripEditText;
import ctrip.base.logical.component.widget.CtripEditableInfoBar;
import ctrip.business.controller.CtripConfig;
import ctrip.vbooking.link.vbk.activity.MainActivity;
import ctrip.vbooking.link.vbk.activity.SplashActivity;
import ctrip.vbooking.link.vbk.util.StringUtil;
import standin.GeocoderStandIn;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): does the host's part. It starts the stand-ins, points the app at
 * them through its settings, launches the manifest's launcher activity (with the deep link given as
 * -Durl=...), logs in when -Dlogin=account:password is given, delivers a push with a page when
 * -Dpush=<page url> is given, signs in at a provider when -Dsignin=qq:account (or weixin:account;
 * no account: the user cancels) is given, runs the main looper, then prints the screen that shows
 * and writes target/screen.png. The geocoder stand-in answers for the phone's geocoding service, and
 * Robolectric creates the app's ChatService from the manifest when the app binds it
 * (robolectric.bindRealServices in surefire's argLine). Surefire runs it only when asked by name (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GeocoderStandIn.class)
public class Start {

    /**
     * Captured once when the class loads, so every print goes to the stream that System.out was at
     * that moment.
     */
    private static final PrintStream OUT = System.out;

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        server.gateway.version = System.getProperty("version", server.gateway.version);
        server.gateway.description = System.getProperty("description", server.gateway.description);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).edit().putString("envType", "FAT").commit();
        // The business server address, as the debug IP screen saves and applies it (after the boot thread read it).
        app.getSharedPreferences("SystemParams", Context.MODE_PRIVATE).edit()
                .putString("androidPhoneEnvIP", "127.0.0.1").putInt("androidPhoneEnvPort", server.port()).commit();
        // Waits at most 100 × 20 ms = 2 s for the app's database flag and goes on even if the flag
        // never turns true.
        for (int i = 0; i < 100 && !CtripBaseApplication.getInstance().isCreatedDB; i++) {
            Thread.sleep(20);
        }
        CtripConfig.SERVER_IP_TEST = "127.0.0.1";
        CtripConfig.PORT_TEST = server.port();

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String url = System.getProperty("url");
        if (url != null && !url.isEmpty()) {
            // With a url property, an ACTION_VIEW intent carrying the parsed link replaces the
            // launcher intent.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // SplashActivity is always built, so the intent only supplies action and data, not the
        // class started.
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        String login = System.getProperty("login", "");
        String push = System.getProperty("push", "");
        String signIn = System.getProperty("signin", "");
        if (signIn.contains(":")) {
            // The phone has the provider's app, where the user signs in with the given account.
            PackageInfo provider = new PackageInfo();
            // Any value starting with "weixin" installs the WeChat package; every other provider
            // installs the QQ package.
            provider.packageName = signIn.startsWith("weixin") ? "com.tencent.mm" : "com.tencent.mobileqq";
            provider.applicationInfo = new ApplicationInfo();
            provider.applicationInfo.packageName = provider.packageName;
            shadowOf(app.getPackageManager()).installPackage(provider);
            // "qq:acct" stores "acct" (everything after the first colon) as the stub account,
            // while "qq:" stores none, which the class comment gives as the user cancelling.
            if (!signIn.endsWith(":")) {
                System.setProperty("stub.signin.account", signIn.substring(signIn.indexOf(':') + 1));
            }
        }
        // The default of 5 gives 50 steps, each idling 100 ms of looper time, so 5 simulated
        // seconds.
        long seconds = Long.getLong("seconds", 5);
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // Each started intent is taken once, and its class is built and set up as a real
            // activity.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity started = Robolectric.buildActivity(type, next).setup().get();
                // A page that closes at once (WeChat's answer page) leaves the screen as it was.
                activity = started.isFinishing() ? activity : started;
            }
            // login is cleared after typing, so the login form is filled and submitted at most
            // once even if the screen stays.
            if (activity instanceof CtripLoginActivity && login.contains(":")) {
                // Types the account and password into the login screen and taps login, as a user would.
                ((CtripEditableInfoBar) activity.findViewById(R.id.user_edInfoBar)).setEditorText(login.split(":")[0]);
                ((CtripEditText) activity.findViewById(R.id.passwordButton)).setEditorText(login.split(":")[1]);
                // The click goes through the activity's own listener, as a user's tap would.
                activity.findViewById(R.id.button_login_update).performClick();
                login = "";
            }
            // signIn is cleared after the tap so the provider button is pressed only once.
            if (activity instanceof CtripLoginActivity && signIn.contains(":")) {
                activity.findViewById(signIn.startsWith("weixin") ? R.id.weixinLoginButton : R.id.qqLoginButton).performClick();
                signIn = "";
            }
            // Requires i > 20, so the push is delivered only after 2.1 simulated seconds on the
            // main screen.
            if (activity instanceof MainActivity && !push.isEmpty() && i > 20) {
                // The push service delivers a message with a page, and the user opens its notification.
                JPushInterface.deliver(app, "VBooking", push, "{\"url\":\"" + StringUtil.encodeString(push).trim() + "\"}");
                List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                // The newest notification is the one just delivered, and sending its content
                // intent stands for the user opening it.
                shown.get(shown.size() - 1).contentIntent.send();
                push = "";
            }
        }
        OUT.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View shown = activity.getWindow().getDecorView();
        // A showing dialog is printed after the screen and becomes the view that is captured.
        if (dialog != null && dialog.isShowing()) {
            OUT.println("Dialog:");
            print(dialog.getWindow().getDecorView());
            shown = dialog.getWindow().getDecorView();
        }
        screenshot(shown, new File("target/screen.png"));
    }

    /**
     * Walks the view tree depth first and skips hidden views together with all their children.
     * WebViews print their last loaded URL, and TextViews with text print that text, in child
     * order.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof android.webkit.WebView) {
            OUT.println("  [page " + shadowOf((android.webkit.WebView) view).getLastLoadedUrl() + "]");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            OUT.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static void screenshot(View view, File file) throws Exception {
        // A view that was never laid out has zero size, so at least 1 × 1 pixels are used, because
        // a bitmap cannot be created with a zero side.
        int w = Math.max(view.getWidth(), 1);
        int h = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates the target directory if absent so the output stream can open the file.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        OUT.println("Screenshot: " + file.getPath());
    }
}
