/*
 * Gives the chat tests one handle on the app and the StandInServer. start brings the server up,
 * sets the app's envType to FAT, waits for the app's start thread and returns a logged-out host.
 * Every wait here runs the main looper in 100 ms simulated steps with short real sleeps, so
 * callbacks posted to the main thread arrive and other threads get time to answer. call adds a
 * Result as the last bus argument and returns once it has answered; login mimics the app's own
 * successful login, and loginAndWait also waits for the chat status to turn loginsuccess.
 */
package ctrip.android.imlib;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ctrip.android.chat.utils.LoginInOrOutModel;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.login.manager.LoginSender;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.tour.im.utils.CtripChatStatusManager;
import ctrip.business.viewmodel.UserInfoViewModel;
import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the chat tests. A phone starts the app in a new process and lets the system
 * create the bound ChatService; here Robolectric creates it from the manifest when the app binds it
 * (robolectric.bindRealServices, set in surefire's argLine, as for the start). Robolectric keeps one
 * JVM for the tests of a class, so {@link #start} first logs out through the app's logout what an
 * earlier test left logged in.
 */
public final class ChatHost {

    /**
     * Shared with the tests, which use its accounts, its request counts and chatRest.im.
     */
    public final StandInServer server;
    public final Application app;

    private ChatHost(StandInServer server, Application app) {
        this.server = server;
        this.app = app;
    }

    public static ChatHost start(Application app) throws Exception {
        StandInServer server = StandInServer.start();
        // commit writes synchronously, so envType is set before the app's start work reads it.
        app.getSharedPreferences("ConfigSetting", Context.MODE_PRIVATE).edit().putString("envType", "FAT").commit();
        // the app's start work runs on its "initApp" thread, which ends with the chat start step
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("initApp".equals(t.getName())) {
                // Waits at most 10 s per thread and then carries on even if the thread is still
                // running.
                t.join(10000);
            }
        }
        ChatHost host = new ChatHost(server, app);
        host.logout();
        // Gives the looper 100 ms so work posted by the logout is handled before a test starts.
        host.run(100);
        return host;
    }

    /** Runs the main looper for the given simulated time, letting answers from other threads in. */
    public void run(long millis) throws InterruptedException {
        // Advances in whole 100 ms steps and rounds up: run(250) moves the clock 300 ms.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // 20 ms of real sleep per step lets worker threads and network answers progress;
            // run(1000) sleeps about 200 ms in total.
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the condition holds (true) or the real time is up (false). */
    public boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The condition is checked before every step, so a condition already true returns at
            // once without moving the looper.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            run(100);
        }
        return true;
    }

    /** A callback that keeps its first answer (a list call answers again when its sync ends). */
    public static class Result<T> implements CTChatResultCallBack<T> {
        /**
         * volatile because the callback usually runs on another thread while await reads on the
         * test thread.
         */
        public volatile ErrorCode code;
        public volatile T value;

        @Override
        public synchronized void onResult(ErrorCode errorCode, T t, Exception e) {
            // code still null means no answer yet; later answers are dropped.
            if (code == null) {
                value = t;
                code = errorCode;
            }
        }
    }

    /** Calls a chat bus name and waits for the callback given as its last argument. */
    public <T> Result<T> call(String name, Object... args) throws InterruptedException {
        Result<T> result = new Result<T>();
        // copyOf pads with one null slot, which is then filled with the callback.
        Object[] all = java.util.Arrays.copyOf(args, args.length + 1);
        all[args.length] = result;
        ctrip.business.bus.Bus.callData(app, name, all);
        // 10 s of real time; a missing answer fails the test with the bus name.
        if (!await(() -> result.code != null, 10000)) {
            throw new AssertionError(name + " did not answer");
        }
        return result;
    }

    /** A new member of the sign-in stand-in, so that each test starts with no conversations. */
    public String newMember() {
        // The remainder keeps at most 8 digits, which fill the phone number: n = 12345 gives
        // "13900012345".
        long n = System.nanoTime() % 100000000L;
        return server.accounts.register("member" + n, "pw" + n, String.format("139%08d", n), "Member " + n).uid;
    }

    /** Logs the member in as the app's login does on success (user model, ticket, broadcast). */
    public void login(String uid) {
        UserInfoViewModel user = new UserInfoViewModel();
        user.userID = uid;
        user.nickName = server.accounts.find(uid).name;
        // The server issues the ticket that the app then holds as the user's authentication.
        user.authentication = server.accounts.issueTicket(uid);
        // Goes through the app's own login-success path, which the chat client follows.
        LoginSender.saveLoginStatus(user);
    }

    /** Logs in and waits until the chat client has opened the member's store. */
    public void loginAndWait(String uid) throws InterruptedException {
        login(uid);
        if (!await(() -> LoginInOrOutModel.getInstance().getCurrentLoginStatus()
                == CtripChatStatusManager.UserLoginStatus.loginsuccess, 15000)) {
            throw new AssertionError("chat login did not finish");
        }
    }

    /** Logs out through the app's logout and waits until the chat client is closed. */
    public void logout() throws InterruptedException {
        LoginUtil.logOut();
        // The result of the wait is ignored, so a slow logout never fails a test here.
        await(() -> !CommonUtil.isLogin(), 10000);
    }
}
