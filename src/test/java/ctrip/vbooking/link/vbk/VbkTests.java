package ctrip.vbooking.link.vbk;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ctrip.android.login.manager.LoginManager;
import ctrip.android.view.manager.CtripLoginManager;
import ctrip.business.bus.Bus;
import ctrip.business.bus.BusObject;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.viewmodel.UserInfoViewModel;
import standin.Accounts;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** What the home-page tests share: the stand-ins, the looper, the login state and the page's side of the bridges. */
public final class VbkTests {

    private VbkTests() {
    }

    /** Starts the stand-ins and sets the debug environment FAT. */
    public static StandInServer start() throws Exception {
        StandInServer server = StandInServer.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE)
                .edit().putString("envType", "FAT").commit();
        return server;
    }

    /** Runs the main looper for the given simulated time, letting network answers come in. */
    public static void run(long millis) throws InterruptedException {
        // Each step idles 100 ms of looper time and sleeps 60 ms of real time so background
        // threads can answer. run(1500) makes 15 steps, and run(150) makes 2, because time is
        // counted in whole steps.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(60);
        }
        StandInServer.settle();
    }

    /** The state the login code leaves after a member's successful login, with a ticket the sign-in stand-in issued. */
    public static Accounts.User logIn(StandInServer server, String account) {
        Accounts.User user = server.accounts.find(account);
        UserInfoViewModel model = new UserInfoViewModel();
        model.userID = user.uid;
        model.userName = user.name;
        model.mobilephone = user.mobile;
        model.authentication = server.accounts.issueTicket(user);
        CtripLoginManager.updateUserModel(model);
        LoginManager.updateLoginTicket(model.authentication);
        BusinessController.setAttribute(CacheKeyEnum.user_id, user.uid);
        // Marks the member logged in last, after the model, ticket and user id are in place.
        CtripLoginManager.updateLoginStatus(1);
        return user;
    }

    public static void logOut() {
        // Only the login status is reset; the stored user model, ticket and user id stay.
        CtripLoginManager.updateLoginStatus(0);
    }

    /** Stands in for a bus host and keeps each call as "name first-argument". */
    public static class BusCalls extends BusObject {
        public final List<String> calls = new ArrayList<String>();

        public BusCalls(String host) {
            super(host);
            Bus.register(this);
        }

        @Override
        public Object doDataJob(Context context, String bizName, Object... params) {
            calls.add(bizName + " " + (params.length > 0 ? params[0] : ""));
            return null;
        }

        @Override
        public void doAsyncDataJob(Context context, String bizName, AsyncCallResultListener listener, Object... params) {
        }

        @Override
        public Object doURLJob(Context context, String url) {
            return null;
        }

        @Override
        public void doAsyncURLJob(Context context, String url, AsyncCallResultListener listener) {
        }
    }

    /** The URL the page's WebViewJavascriptBridge navigates to when it calls a handler with Base64 JSON. */
    public static String bridgeCall(String handler, String json) throws Exception {
        JSONObject message = new JSONObject();
        message.put("handlerName", handler);
        message.put("data", Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        return "wvjbscheme://__WVJB_QUEUE_MESSAGE__/" + Uri.encode(new JSONArray().put(message).toString());
    }

    /**
     * What the WebView tells its client when the page of its last loaded URL has loaded. A
     * file:///android_asset/ page is read from the app's assets, as the WebView reads it: a missing
     * one is reported as a load error. Returns that page's title, else null.
     */
    public static String pageLoaded(WebView webView) {
        String url = lastUrl(webView);
        String title = null;
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        if (url != null && url.startsWith(ASSET_PAGE)) {
            try (InputStream in = webView.getContext().getAssets().open(url.substring(ASSET_PAGE.length()))) {
                Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                title = m.find() ? m.group(1) : null;
            } catch (IOException e) {
                shadowOf(webView).getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_FILE_NOT_FOUND, e.toString(), url);
            }
        }
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        return title;
    }

    private static final String ASSET_PAGE = "file:///android_asset/";

    /** The web view's last loaded URL. */
    public static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** The JSON of the page callback javascript:__vbridge_callback('name','Base64 of JSON'), read as the page reads it. */
    public static JSONObject vbridgeCallback(WebView webView, String name) throws Exception {
        String url = lastUrl(webView);
        String prefix = "javascript:__vbridge_callback('" + name + "','";
        if (url == null || !url.startsWith(prefix)) {
            throw new AssertionError("no " + name + " callback, last URL: " + url);
        }
        String data = url.substring(prefix.length(), url.length() - 2).replace("\\n", "\n");
        return new JSONObject(new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8));
    }
}
