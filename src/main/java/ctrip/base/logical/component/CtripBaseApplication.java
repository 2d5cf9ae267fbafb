/*
 * Sets up the application process. attachBaseContext stores the singleton behind getInstance and
 * installs MultiDex. onCreate then installs a crash handler, configures JPush notifications,
 * creates the shadow object that most public methods delegate to, and registers bus objects. In
 * the main process it also registers a login/logout receiver and may start a timer that reports
 * memory use and broadcasts a warning above a threshold. Other helpers install bundles from zip
 * entries, wait on a cross-process preference flag, and track activities through weak references.
 */
package ctrip.base.logical.component;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.bundle.framework.BundleCore;
import ctrip.android.bundle.framework.BundleException;
import ctrip.android.bundle.runtime.BundleInstalledListener;
import ctrip.android.view.h5.util.H5MemMonitorState;
import ctrip.android.view.h5.util.H5MemoryMonitor;
import ctrip.android.view.utils.DebugOrRelease;
import ctrip.base.init.CrashToolInit;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.business.R;
import ctrip.business.bus.Bus;
import ctrip.business.util.AppInfoUtil;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.foundation.util.CrashHandler;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.Tick;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CtripBaseApplication extends Application {
    public boolean isDexInstalled = true;
    public boolean isCreatedDB = false;
    public boolean isHomeCreated = false;
    public boolean isHomeAlive = false;
    public boolean isUpgradeDBFinish = false;
    public boolean isPreInstall = false;
    /**
     * Static, so it keeps counting across calls; processLibsBundles adds one for each entry it
     * attempts, whether or not the install succeeds.
     */
    public static int loadProcessValue = 0;
    /**
     * Set in attachBaseContext to the wall-clock time at that point.
     */
    public long appStartTimeForUBT = 0;
    public boolean appStartTimeLoged=false;

    /**
     * 记录Activity（弱引用）
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        // A weak reference keeps the list from holding finished activities alive, but nothing in
        // this class removes entries, so cleared references stay in the list.
        WeakReference<Activity> wr = new WeakReference<Activity>(activity);
        activities.add(wr);
    }

    /**
     * 销毁所有的有Activity
     */
    public void killAllActivity() {
        // Cleared or null references are skipped; the list itself is not emptied, so a later call
        // walks the same entries again.
        for (WeakReference<Activity> wr : activities) {
            if (wr != null) {
                Activity activity = wr.get();
                if (activity != null)
                    activity.finish();
            }
        }
    }

    public void onFirstSplashShown() {
        // appStartTime is taken when the object is constructed, and -1 marks it as used, so only
        // the first call records. For example, built at 1000 ms and splash shown at 1800 ms
        // records 800, and later calls do nothing.
        if (appStartTime != -1) {
            appShadow.recordFirstSplashShown(System.currentTimeMillis() - appStartTime);
            appStartTime = -1;
        }
    }

    /**
     * Returns null until attachBaseContext has run.
     */
    public static CtripBaseApplication getInstance() {
        return sAppInstance;
    }

    public Activity mainActivity;
    private ArrayList<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public static final String SP_HOME_TIME = "keyHomeTime";

    public static final String KEY_END_TIME = "spEndTime";

    public static String bundleKey;

    @Override
    protected void attachBaseContext(Context baseContext) {
        LogUtil.d("JTIME_App", "application attachBaseContext start Time : "
                + System.currentTimeMillis());
        super.attachBaseContext(baseContext);
        // Assigned before MultiDex.install because that call reaches the context through
        // getInstance.
        sAppInstance = this;
        appStartTimeForUBT = System.currentTimeMillis();
        MultiDex.install(CtripBaseApplication.getInstance());
    }

    /**
     * Launches an activity by class name, then polls needWait every 200 ms until the flag appears
     * or the window runs out. If the launch throws, the stack trace is printed and the wait still
     * happens. For example, on API 21 with the flag never written, about 50 polls run before it
     * returns after 10 s.
     */
    public void waitForDexopt(Context baseContext) {
        try {
            String lounById = "ctrip.vbooking.link.vbk.activity.LoadDexInstallActivity";
            Class<?> pendingJumpClass = Class.forName(lounById);
            ComponentName componnetName = new ComponentName("ctrip.vbooking.link", pendingJumpClass.getName());
            Intent intent = new Intent();
            intent.setComponent(componnetName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            baseContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long startWait = System.currentTimeMillis();
        long waitTime = 10000;
        // Devices below API 12 get a 20 s window instead of 10 s.
        if (Build.VERSION.SDK_INT < 12) {
            waitTime = 20000;
        }
        // needWait returns false on any exception, so a failed preference read ends the loop at
        // once; an interrupt only prints and the loop goes on.
        while (needWait(baseContext)) {
            try {
                long nowWait = System.currentTimeMillis() - startWait;
                if (nowWait < waitTime) {
                    Thread.sleep(200);
                } else {
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean quickStart() {
        // getCurProcessName can return null, and this call relies on a name being found.
        String processName = getCurProcessName(this);
        return processName.contains(":mini");
    }

    /**
     * 获取当前进程的Name
     *
     * @param context
     * @return
     */
    public static String getCurProcessName(Context context) {

        // Searches the running processes for this pid and returns its name; returns null when no
        // entry matches or when any call throws.
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    /**
     * The preferences file is named after the app's versionName and opened in multi-process mode,
     * so a value written by another process can be read. Waiting continues until key "dex_mini"
     * equals ":mini"; a missing key reads as "" and so means wait.
     */
    private boolean needWait(Context context) {
        try {
            String flag = "dex_mini";
            String pkName = getPackageName();
            String versionName = getPackageManager().getPackageInfo(pkName, 0).versionName;
            SharedPreferences prefs = context.getSharedPreferences(versionName, Context.MODE_MULTI_PROCESS);
            return !prefs.getString(flag, "").equals(":mini");
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * Keeps each entry whose name starts with the filter and ends with the extension. An error
     * during enumeration is logged and the names found so far are returned.
     */
    private List<String> getBundleEntryNames(ZipFile fileContainingEntries, String filter, String fileExtension) {
        List<String> found = new ArrayList<String>();
        try {
            Enumeration<? extends ZipEntry> entries = fileContainingEntries.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();

                // checks name starts and end with filter and fileExtension
                if ((name.startsWith(filter)) && (name.endsWith(fileExtension))) {
                    found.add(name);
                }
            }
        } catch (Throwable t) {
            LogUtil.e("", "Exception while get bundles in assets or lib", t);
        }
        return found;
    }

    private void processLibsBundles(ZipFile fileContainingEntries, List<String> bundleZipsEntriesPath) {
        for (String entryLibPath : bundleZipsEntriesPath) {
            processLibsBundle(fileContainingEntries, entryLibPath);
            loadProcessValue += 1;
        }
    }

    /**
     * Installs only when BundleCore has no bundle under the derived name. Returns true only for a
     * fresh install, and false when the bundle already exists or the install fails. Failures go to
     * an action-log trace with the package name and message, plus the nested message for a
     * BundleException.
     */
    private boolean processLibsBundle(ZipFile fileContainingEntries, String entryLibPath) {
        String packageName = getPackageNameFromEntryName(entryLibPath);

        if (BundleCore.getInstance().getBundle(packageName) == null) {
            try {
                BundleCore.getInstance().installVerifyBundle(packageName, fileContainingEntries.getInputStream(fileContainingEntries.getEntry(entryLibPath)));

                LogUtil.e("Succeed install", "Succeed to install bundle " + packageName);

                return true;
            } catch (BundleException e) {
                LogUtil.e("Fail install", "Could not install bundle.", e);
                Map<String, String> dic = new HashMap<String, String>();
                dic.put("packageName", packageName);
                dic.put("error", e.getMessage());
                if (e.getNestedException() != null)
                    dic.put("nesterror", e.getNestedException().getMessage());
                CtripActionLogUtil.logTrace("o_processLib_err", dic);
            } catch (IOException e) {
                Map<String, String> dic = new HashMap<String, String>();
                dic.put("packageName", packageName);
                dic.put("error", e.getMessage());
                CtripActionLogUtil.logTrace("o_processLib_err", dic);
            }
        }
        return false;
    }

    /**
     * Takes the text after "assets/baseres/" up to the first ".so", then turns underscores into
     * dots. For example, "assets/baseres/ctrip_android_chat.so" gives "ctrip_android_chat" and
     * then "ctrip.android.chat". If the prefix is absent, indexOf gives -1, so the cut starts at
     * index 14.
     */
    private String getPackageNameFromEntryName(String assetLibEntry) {

        String libPath = "assets/baseres/";
        String libExtension = ".so";
        String s1 = assetLibEntry.substring(
                assetLibEntry.indexOf(libPath) + libPath.length(),
                assetLibEntry.indexOf(libExtension))
                .replace("_", ".");

        return s1;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isLoginYe = false;
        sAppInstance = this;
        // The crash handler is installed before the JPush, shadow and bus setup, so failures in
        // those steps happen with it already in place.
        collectCrashToSdCard();
        // Opens a timing section around the JPush setup, closed by the first Tick.end below.
        Tick.start("checkForCrashes");

        // 如果是在debug或者调试模式中 则开启 LogCat
        if (DebugOrRelease.getDebugOrRelease(CtripBaseApplication.getInstance())) {

            JPushInterface.setDebugMode(true);
        } else {

            JPushInterface.setDebugMode(false);
        }

        // 调用JPush API
        JPushInterface.init(CtripBaseApplication.getInstance());

        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
                CtripBaseApplication.getInstance());
        builder.statusBarDrawable = R.drawable.vbk_push_launcher;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 设置为自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND; // 设置为默认的声音
        // The configured builder is registered under notification builder id 1.
        JPushInterface.setPushNotificationBuilder(1, builder);
        Tick.end();
        Tick.start("new_shadow()");
        // The pass-through methods further down all use appShadow, so they need onCreate to have
        // reached this point.
        appShadow = new CtripBaseApplicationShadow(this);
        Tick.end();
        // Each bus object is registered under a name; "tour" is the prefix that initTourReceiver
        // later calls through.
        Bus.register(new ctrip.vbooking.link.vbk.bus.TourBusObject("vbk"));
        Bus.register(new ctrip.android.login.bus.LoginBusObject("login"));
        Bus.register(new ctrip.android.tour.bus.TourBusObject("tour"));
        Bus.register(new ctrip.android.personinfo.PersonInfoBusObject("personinfo"));
        Bus.register(new ctrip.android.debug.DebugBusObject("debug"));
        Bus.register(new ctrip.android.chat.bus.ChatBusObject("chat"));
        Bus.register(new ctrip.android.reactnative.bus.ReactNativeBusObject("reactnative"));
        Bus.register(new ctrip.android.myctrip.bus.MyCtripBusObject("myctrip"));
        appShadow.onCreate();
        // The chat login/logout receiver is registered only in the main process.
        if (AppInfoUtil.isMainProcess(this)) {
            initChatReceiver(this);
        }

        // The memory threshold is looked up only in the main process, replacing the default of
        // 700. A result of 0 leaves the monitor state unchanged and the monitor off.
        if (AppInfoUtil.isMainProcess(this)) {
            mRamThreshold = H5MemoryMonitor
                    .getCheckMemoryByDeviceModel(Build.MODEL);
            if (mRamThreshold != 0) {
                H5MemMonitorState.setState(H5MemMonitorState.NEED);
                startMemoryProcess();
            }
        }

    }

    private Timer timer;
    private TimerTask task;

    /**
     * Each call creates a new Timer and task. The first run is after 5 s and then every 1 s. Each
     * run, in the main process, stores the running memory and available memory as crash-tool user
     * data. It broadcasts "APP_LOW_MEMORY_WARNING" whenever the reading is above mRamThreshold,
     * e.g. 750 against 700 sends one broadcast on each tick while it stays above.
     */
    public void startMemoryProcess() {
        timer = new Timer();
        task = new TimerTask() {

            @Override
            public void run() {
                if (AppInfoUtil.isMainProcess(sAppInstance)) {
                    double mm = DeviceInfoUtil.getRunningMemory(sAppInstance);
                    {
                        CrashToolInit.putUserData(
                                CtripBaseApplication.sAppInstance,
                                "OtherPrivateDirty", String.valueOf(mm));
                        CrashToolInit.putUserData(
                                CtripBaseApplication.sAppInstance,
                                "MemoryInfo", DeviceInfoUtil.getAvailMemory(CtripBaseApplication.sAppInstance));

                        if (mm > mRamThreshold) {
                            Intent intent = new Intent();
                            intent.setAction("APP_LOW_MEMORY_WARNING");
                            sendBroadcast(intent);
                        }
                    }
                }

            }
        };
        timer.schedule(task, 5000, 1000);

        // The state moves to RUNNING once scheduling is done; stopMemoryProcess checks this state.
        H5MemMonitorState.setState(H5MemMonitorState.RUNNING);
    }

    /**
     * 结束
     */
    public void stopMemoryProcess() {
        // Fields are nulled after cancelling, so a second stop call skips these blocks.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            LogUtil.d("ZZ", "timer.cancel()");
        }

        if (task != null) {
            task.cancel();
            LogUtil.d("ZZ", "task.cancel()");
            task = null;
        }

        // Only RUNNING moves to STOPED; NEED or any other state is left as it is.
        if (H5MemMonitorState.getState() == H5MemMonitorState.RUNNING) {
            H5MemMonitorState.setState(H5MemMonitorState.STOPED);
        }
    }

    private void collectCrashToSdCard() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
    }

    /**
     * Pure delegation to the shadow, like the other pass-through methods below; each one needs
     * appShadow, which onCreate creates.
     */
    public void initApp() {
        appShadow.initApp();
    }

    public void initH5AndTrain() {
        appShadow.initH5AndTrain();
    }

    public static void resetBootTimestamp() {
        CtripBaseApplicationShadow.resetBootTimestamp();
    }


    public void forceSendBootAppRequest() {
        appShadow.bootAppRequest();
    }

    public Handler getHandler() {
        return appShadow.getHandler();
    }

    public CtripBaseActivityV2 getCurrentActivity() {
        return appShadow.getCurrentActivity();
    }

    public boolean isThirdLoginSuccess() {
        return appShadow.isThirdLoginSuccess();
    }

    public void setThirdLoginSuccess(boolean thirdLoginSuccess) {
        appShadow.setThirdLoginSuccess(thirdLoginSuccess);
    }

    public void setCurrentActivity(CtripBaseActivityV2 activity) {
        appShadow.setCurrentActivity(activity);
    }

    public void sendCheckAppUpdate() {
        appShadow.sendCheckAppUpdate();
    }


    /**
     * 从清单 meta-data 中读取构建时间戳
     *
     * @return
     * @throws PackageManager.NameNotFoundException
     */
    private String buildBundleKey()
            throws PackageManager.NameNotFoundException {
        ApplicationInfo ctripInfo = getPackageManager()
                .getApplicationInfo(getPackageName(),
                        PackageManager.GET_META_DATA);
        String bundleMark = ctripInfo
                .metaData
                .getString("CTRIP_BUILD_TIMESTAMP");
        // An empty or missing timestamp is only logged; the empty or null value is still returned.
        if (TextUtils.isEmpty(bundleMark)) {
            LogUtil.e("bundleKey", "bundleKey is empty");
        }
        return bundleMark;
    }

    /**
     * For bundles that are installed later, the chat bundle triggers chat receiver registration,
     * except on HUAWEI devices at API 21. The tour bundle triggers the tour location observer
     * through the bus.
     */
    private void initBundleListeners(final Context baseContext) {
        BundleCore.getInstance().addBundleLazyLoadListener(new BundleInstalledListener() {
            @Override
            public void onBundleInstalled(String bundlename) {

                if ("ctrip.android.chat".equals(bundlename)) {
                    // 华为 Android 5.0 (SDK 21) 不初始化chat
                    if (android.os.Build.MANUFACTURER.equalsIgnoreCase("HUAWEI") &&
                            android.os.Build.VERSION.SDK_INT == 21) {
                    } else {
                        initChatReceiver(baseContext);
                    }
                } else if ("ctrip.android.tour".equals(bundlename)) {//旅游定位模块
                    LogUtil.d("TourReceiver", "Lazy Load Listener CallBack");
                    initTourReceiver(baseContext);
                }
            }
        });
    }


    /**
     * Loads the receiver by class name and creates it through its no-argument constructor, then
     * registers it for login and logout success actions. Any failure, including a missing class,
     * is logged and ignored.
     */
    private void initChatReceiver(Context baseContext) {
        try {
            String targetPlugin = "ctrip.android.tour.im.receiver.LoginInOrOutReceiver";
            Class<?> pendingJumpKlass = Class.forName(targetPlugin);
            BroadcastReceiver chatReceiver = (BroadcastReceiver) pendingJumpKlass.newInstance();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("GLOABLE_LOGIN_SUCCESS_NOTIFICATION");
            intentFilter.addAction("GLOABLE_LOGOUT_SUCCESS_NOTIFICATION");
            baseContext.registerReceiver(chatReceiver, intentFilter);
            LogUtil.d("chatReceiver", "ChatReceiver install success");
        } catch (Exception e) {
            LogUtil.d("chatReceiver", "ChatReceiver install failed");
            e.printStackTrace();
        }
    }

    private void initTourReceiver(Context baseContext) {
        // Goes through the "tour" bus object registered in onCreate.
        Bus.callData(baseContext, "tour/initLocationObserver");
        LogUtil.d("TourReceiver", "TourReceiver Bus Called");
    }

    private CtripBaseApplicationShadow appShadow;
    private static CtripBaseApplication sAppInstance;
    public static final int STARTUP_FROM_HOME = 0;
    public static final int STARTUP_FROM_SERVICE = 1;
    /**
     * Default threshold. onCreate replaces it in the main process with the value for the device
     * model.
     */
    private int mRamThreshold = 700;
    public boolean mUpdateServiceFailed = false;

    public void startupServer(int startupFrom) {
        appShadow.startUpServer(startupFrom);
    }

    /**
     * Set when the instance is constructed, before attachBaseContext; onFirstSplashShown measures
     * from here.
     */
    private long appStartTime = System.currentTimeMillis();
    /**
     * onCreate resets this to false.
     */
    public static boolean isLoginYe = false; // 是否是登录页

}
