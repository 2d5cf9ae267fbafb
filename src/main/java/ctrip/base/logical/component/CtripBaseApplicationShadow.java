/*
 * Sets up the application at startup and handles work that follows from it: the boot-time server
 * request, channel (source) ID resolution, client ID creation, network-type tracking and
 * app-update broadcasts. onCreate registers the application context with the foundation and
 * business layers, then calls initApp, which splits on the current process name. The main process
 * starts crash reporting, schedules the boot request and runs a background thread that upgrades
 * the database, reads user settings and resolves the channel and client IDs. Results of the boot
 * request come back as messages on the shared Handler, which updates CtripAppController flags.
 * Update-check results are turned into broadcasts whose action strings are the constants at the
 * end.
 */
package ctrip.base.logical.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.tencent.bugly.crashreport.CrashReport;

import ctrip.Runtime.CtripSDKManager;
import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.bundle.framework.BundleCore;
import ctrip.android.view.splash.CtripSplashActivity;
import ctrip.android.view.utils.DebugOrRelease;
import ctrip.base.core.util.ChatUtil;
import ctrip.base.init.CrashToolInit;
import ctrip.base.init.DatabaseManager;
import ctrip.base.init.PushServiceInit;
import ctrip.base.logical.component.controler.AppBootThread;
import ctrip.base.logical.component.controler.CtripAlarmController;
import ctrip.base.logical.component.controler.CtripAppController;
import ctrip.base.logical.util.CtripActionLogUtil;
import ctrip.base.logical.util.CtripApplicationInitUtil;
import ctrip.business.R;
import ctrip.business.bus.Bus;
import ctrip.business.cache.ApplicationCache;
import ctrip.business.comm.KeepAliveManager;
import ctrip.business.comm.SocketFactory;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.business.database.UserSettingUtil;
import ctrip.business.orm.DbManage;
import ctrip.business.util.AppInfoUtil;
import ctrip.business.util.ChannelUtil;
import ctrip.business.util.DeviceInfoUtil;
import ctrip.business.base.logical.ThreadPool;
import ctrip.business.viewmodel.BootServiceDataModel;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.CtripTime;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.FileUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.Tick;
import ctrip.sender.commonality.httpsender.system.CtripAppUpdateManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Holds the startup state for one CtripBaseApplication, which is passed in through the
 * constructor; its non-private methods are the entry points the application calls.
 */
class CtripBaseApplicationShadow {
    private CtripBaseApplication application;
    /**
     * Guards initApp so that its body runs at most once per instance, even if initApp is called
     * again after onCreate.
     */
    private boolean isInited;
    private static final String kBootAppTimestampKey = "kBootAppTimestampKey";
    private AppBootThread appBootThread = null;
    /**
     * Static, so the train config thread in initH5AndTrain starts at most once per process,
     * however many instances exist.
     */
    private static boolean h5AndTrainInitStarted = false;

    CtripBaseApplicationShadow(CtripBaseApplication applicationInctripl) {
        application = applicationInctripl;
        isInited = false;
    }

    /**
     * Business names shared by every instance. InitBUDataDownloadIfNeeded fills it only while it
     * is empty, so repeated calls do not add duplicates.
     */
    private static ArrayList<String> buDataBusNameList = new ArrayList<String>();

    private static void InitBUDataDownloadIfNeeded() {
        if (buDataBusNameList.isEmpty()) {
            buDataBusNameList.add("flight");
            buDataBusNameList.add("payment");
        }
    }

    /**
     * Last seen network type after getSwitchedType has collapsed it, so every mobile variant is 0.
     * The value -2 means no network has been seen yet; the connectivity receiver does not compare
     * against it in that case.
     */
    private int lastState = -2;
    /**
     * Name of the SharedPreferences file that stores the last boot request timestamp under
     * kBootAppTimestampKey. bootAppRequest and resetBootTimestamp both use it.
     */
    private static final String kBootAppInfoKey = "H5SettingConfig";
    /**
     * Readiness flags for startUpServer: one is set by type 1 (service finished) and the other by
     * type 0 (home created). Neither flag is ever reset.
     */
    private boolean mServiceFinished = false;
    private boolean mHomeCreated = false;

    /**
     * Startup entry point. The steps are timed in nested Tick sections, and each Tick.start is
     * paired with a Tick.end so that the sections nest correctly.
     */
    void onCreate() {
        Tick.start("CBAS_onCreate()");
        // 关闭控制台输出
        Tick.start("closeSysOut");
        // Outside the test environment, stdout and stderr are replaced by a stream that discards
        // every byte. From then on, System.out output and printStackTrace calls produce no output.
        if (!CtripConfig.isTestEnv()) {
            PrintStream dummyStream = new PrintStream(new OutputStream() {
                public void write(int b) throws IOException {

                }
            });

            System.setOut(dummyStream);
            System.setErr(dummyStream);
        }
        Tick.end();

        Tick.start("EncodeUtil_setInfo");
        // EncodeUtil gets true in the test environment or for a special product, and false
        // otherwise.
        if (CtripConfig.isTestEnv() || CtripConfig.isSpecialProduct()) {
            EncodeUtil.setInfo(true, application);
        } else {
            EncodeUtil.setInfo(false, application);
        }
        Tick.end();

        Tick.start("DbManage");
        ctrip.business.orm.DbManage.setContext(application);
        Tick.end();

        Tick.start("Foundation");
        FoundationContextHolder.setContext(application);
        Tick.end();

        Tick.start("initUBTWithoutClientID");
        Tick.end();

        // 初始化能够缓存的常量参数
        Tick.start("BusinessController_setApplication");
        BusinessController.setApplication(application);
        Tick.end();

        // 尽可能不要在这里添加耗时操作
        initApp();
        Tick.end();
    }

    /**
     * 提前初始化UBT，但是不绑kClientID参数，这样可以在拿到ClientID之前有数据上报。
     */
    private void initUbtWithoutClientID() {
        final String clientID = "00000000000000000000";
        final boolean isMainProcess = AppInfoUtil.isMainProcess(application);
        UBTMobileAgent.getInstance().init(application, "YOUR_UBT_APP_ID", clientID, isMainProcess, CtripConfig.isTestEnv() ? Environment.DEV : Environment.PRD);
    }

    /**
     * Public entry point that simply delegates to bootAppRequest.
     */
    public void sendBootAppRequest() {
        bootAppRequest();
    }

    // 尝试重启app
    private void rebootApp() {
        // EXIT_APP is sent to the splash activity. CLEAR_TOP with SINGLE_TOP reuses an existing
        // splash instance and clears the activities above it. NEW_TASK is needed because the
        // intent is started from the application context, not from an activity.
        Intent intent = new Intent(application, CtripSplashActivity.class);
        intent.putExtra("EXIT_APP", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }

    /**
     * Runs on the initApp background thread. If the upgrade throws, it asks for a reboot and
     * returns early, so loadProcessValue and isUpgradeDBFinish stay unchanged for that run.
     */
    private void upgradeDB() {
        Tick.start("upgradeDB");

        try {
            DbManage.setContext(CtripBaseApplication.getInstance());
            DatabaseManager.doDatabaseUpgrade(CtripBaseApplication.getInstance());
        } catch (Exception e) {
            LogUtil.e("upgradeDB failed", e);
            rebootApp();
            return;
        }

        // Adds 5 to the shared loading progress counter. Together with the +8, +13 and two +5
        // steps in the initApp thread, a full main-process start adds 36.
        CtripBaseApplication.loadProcessValue += 5;

        application.isUpgradeDBFinish = true;
        Tick.end();
    }

    /**
     * Picks its work from the process name. The package name means the main process; the other
     * branches handle the :ctripbusiness and :ctripbuprocess suffixes. An empty process name skips
     * all of them.
     */
    public void initApp() {
        Tick.start("initApp");
        // The flag is set before any work starts, so a second call returns at once even if the
        // first call failed partway through.
        if (!isInited) {
            isInited = true;

            // 初始化图片Loader
            CtripApplicationInitUtil.initImageLoader(application);

            Tick.start("initParameter");
            initParameter();
            Tick.end();

            Tick.start("CtripSDKManager");
            CtripSDKManager.getInstance(application.getApplicationContext());
            Tick.end();

            Tick.start("asyncInitShortcut");
            Tick.end();
            Tick.start("initBaiduSDK");
            Tick.end();

            Tick.start("initDisplay");
            // Caches the default display's height and width in CtripAppController before any
            // per-process branch runs, so every process has them.
            Display disp = ((WindowManager) application.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            CtripAppController.setWindowHeight(disp.getHeight());
            CtripAppController.setWindowWidth(disp.getWidth());

            // Stores the mobile UUID as a business attribute so that it is available to the
            // business layer.
            BusinessController.setAttribute(CacheKeyEnum.uuid, CtripAppController.getMobileUUID());
            Tick.end();

            // AppInfoUtil returns the name of the current process. An exact match with the package
            // name identifies the main process, and suffix checks identify the child processes.
            String processName = AppInfoUtil.getProcessName(application);
            if (!StringUtil.isEmpty(processName)) {
                if (processName.equals(application.getPackageName())) {
                    Tick.start("mainProcessInit");
                    // Crash reporting is started in both cases; only the last flag differs, chosen
                    // by DebugOrRelease.
                    if (DebugOrRelease.getDebugOrRelease(CtripBaseApplication.getInstance())) {
                        CrashReport.initCrashReport(CtripBaseApplication.getInstance(),
                                "YOUR_BUGLY_APP_ID", false);
                    } else {
                        CrashReport.initCrashReport(CtripBaseApplication.getInstance(),
                                "YOUR_BUGLY_APP_ID", true);
                    }
                    CrashToolInit.init(application);

                    Tick.start("BusinessControllerInit");
                    BusinessController.setApplication(application);
                    // The business layer gets the colon-free Wi-Fi MAC from getWifiInfo, or an
                    // empty string if it is unavailable.
                    BusinessController.setAttribute(CacheKeyEnum.mac, getWifiInfo());
                    Tick.end();

                    Tick.start("AsyncCheckCache");
                    Tick.end();

                    // Called on the calling thread before the background thread starts. It
                    // restores login status synchronously and schedules the boot thread to run 3
                    // seconds later.
                    sendBootAppRequest();

                    // Heavier startup work runs on a thread named initApp so that onCreate is not
                    // blocked. Inside it, the order matters: the DbManage context is set and the
                    // database is upgraded before any user setting is read, and the channel and
                    // client IDs are set before isCreatedDB is marked true.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Tick.end();
                            long t = System.currentTimeMillis();

                            Tick.start("readPageInfo");
                            CtripBaseApplication.loadProcessValue += 8;
                            CtripBaseApplication.loadProcessValue += 13;
                            Tick.end();
                            Tick.start("checkPreInstallSetting");
                            // A preinstalled build forces the push and zero-delivery settings to
                            // "F" on every start.
                            if (CtripBaseApplication.getInstance().isPreInstall) {
                                UserSettingUtil.setUserSetting(UserSettingUtil.OPTION_PUSH_OPEN, "F");
                                UserSettingUtil.setUserSetting("USER_SETTIN_ZERO_DELIVERY_IS_OPEN", "F");
                            }
                            Tick.end();

                            ctrip.business.orm.DbManage.setContext(CtripBaseApplication.getInstance());
                            upgradeDB();

                            // New push is enabled only when the stored setting is exactly "1".
                            // startUpServer reads this flag later.
                            CtripConfig.IS_USE_NEW_PUSH = UserSettingUtil.getUserSetting(UserSettingUtil.OPTION_USE_PUSH).equals("1");

                            Tick.start("CtripActionLogInit");
                            // Log监控
                            CtripActionLogUtil.initAppEnvironment(application);
                            Tick.end();

                            Tick.start("channelID");
                            // 渠道号
                            {
                                // A valid four-digit channel ID is placed in
                                // BusinessCommonParameter both as a string and as an int. For
                                // example, "1234" gives SOURCEID_INT 1234.
                                String channelIDStr = getAndCheckSourceId();
                                if (!StringUtil.emptyOrNull(channelIDStr)) {
                                    LogUtil.e("Channel>>Save To Memeory result:" + channelIDStr);
                                    BusinessCommonParameter.SOURCEID = channelIDStr;
                                    BusinessCommonParameter.SOURCEID_INT = StringUtil.toInt(channelIDStr.trim());
                                }
                            }
                            Tick.end();

                            CtripBaseApplication.loadProcessValue += 5;

                            // 测试环境-ip相关内容读取
                            if (CtripConfig.isTestEnv()) {
                                // Test builds can override the main and payment server IPs and
                                // ports through the SystemParams preferences. The current
                                // CtripConfig values act as defaults when a key is absent.
                                SharedPreferences settings = CtripBaseApplication.getInstance().getSharedPreferences("SystemParams", CtripBaseApplication.MODE_PRIVATE);
                                CtripConfig.SERVER_IP_TEST = settings.getString("androidPhoneEnvIP", CtripConfig.SERVER_IP_TEST);
                                CtripConfig.PORT_TEST = settings.getInt("androidPhoneEnvPort", CtripConfig.PORT_TEST);

                                CtripConfig.PAYMENT_IP_TEST = settings.getString("iphone_payment_server_Ip", CtripConfig.PAYMENT_IP_TEST);
                                CtripConfig.PAYMENT_PORT_TEST = settings.getInt("iphone_payment_server_Port", CtripConfig.PAYMENT_PORT_TEST);
                            }

                            // 长短连接标识相关读取
                            Tick.start("isLongConnectFlag");
                            // Only the stored value "0" disables long connections. Any other
                            // value, including a missing one, leaves them enabled.
                            String result = UserSettingUtil.getUserSetting(UserSettingUtil.OPTION_ISLONGCONNECTFLAG);
                            if ("0".equals(result)) {
                                CtripConfig.isLongConnectFlag = false;
                            } else {
                                CtripConfig.isLongConnectFlag = true;
                            }
                            Tick.end();

                            // 生成一个clientid
                            // 这个方法是根据IMEI发现取得clientID
                            Tick.start("creatClientIDFromClient");
                            // Creates the client ID from the device ID, with the MAC and then a
                            // fixed ID as fallbacks, and stores it under client_id_createByClient.
                            creatClientIDFromClient();
                            Tick.end();

                            Tick.start("sendBootAppRequest");
                            Tick.end();

                            Tick.start("exception_netListener");
                            CtripBaseApplication.loadProcessValue += 5;
                            Tick.end();

                            // Marks database setup as done for the application. It is set even if
                            // upgradeDB failed and asked for a reboot.
                            application.isCreatedDB = true;

                            Tick.start("createNomediaFile");
                            // 创建nomedia文件
                            CtripApplicationInitUtil.createNomediaFile();
                            Tick.end();

                            LogUtil.e("costTime:", String.valueOf(System.currentTimeMillis() - t));

                            ChatUtil.initChatSDK(CtripBaseApplication.getInstance());
                        }
                    }, "initApp").start();

                    // Seeds lastState from the currently active network so that the connectivity
                    // receiver can detect a later type change. If there is no active network, it
                    // stays -2.
                    Tick.start("updateNetProvider");
                    ConnectivityManager connectivityManager = (ConnectivityManager) application
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                        if (networkInfo != null) {
                            int type = networkInfo.getType();
                            lastState = getSwitchedType(type);
                        }
                    }
                    Tick.end();
                    Tick.end();

                } else if (processName.endsWith(":ctripbusiness")) {
                    // 保障核心产品中的类在子进程中的可加载
                    BundleCore.getInstance().childProcessVerifyAndRun("ctrip.android.publicproduct");
                    // The business child process first has the ctrip.android.publicproduct bundle
                    // verified and run by BundleCore.
                    Tick.start("initUBT_ctripbusiness");
                    Tick.end();
                } else if (processName.endsWith(":ctripbuprocess")){
                    // The :ctripbuprocess child process kills itself when the application reports
                    // that the dex is not installed; otherwise it continues normally.
                    if (!CtripBaseApplication.getInstance().isDexInstalled) {
                        try {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }else {
                        Tick.start("initUBT_ctripbuprocess");
                        Tick.end();
                    }
                }
                Tick.end();
            }
        }
    }

    /**
     * Accepts only strings of exactly four ASCII digits. For example, "0123" is accepted, while
     * "12a4", "123", null and "" are rejected.
     */
    private boolean checkSourceId(String sourceId) {
        boolean result = false;
        if (!StringUtil.emptyOrNull(sourceId) && sourceId.length() == 4) {
            for (int i = 0; i < 4; i++) {
                int num = sourceId.charAt(i);
                if (num >= '0' && num <= '9') {

                } else {
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * The source ID comes from the user setting first. The built-in ID 8892 is treated like an
     * empty setting, and in both cases ChannelUtil's file value is tried instead.
     */
    private String getSourceId() {
        String selfChannelId = "8892";
        String sourceId = UserSettingUtil.getUserSetting(UserSettingUtil.OPTION_MSG_CHANNEL);
        LogUtil.e("Channel>>Base Application From DB result:" + sourceId);
        if (StringUtil.emptyOrNull(sourceId) || selfChannelId.equalsIgnoreCase(sourceId)) {
            sourceId = ChannelUtil.getSourceId(application);
            LogUtil.e("Channel>>From File result:" + sourceId);
            // The file value is persisted only when it is non-empty and not 8892. The channel
            // phone is stored too, unless it equals the fixed number in openTelephone. The method
            // returns the file value even when that value is empty or 8892.
            if (!StringUtil.emptyOrNull(sourceId) && !selfChannelId.equalsIgnoreCase(sourceId)) {
                LogUtil.e("Channel>>Write To DB result:" + sourceId);
                UserSettingUtil.setUserSetting(UserSettingUtil.OPTION_MSG_CHANNEL, sourceId);
                String channelPhone = ChannelUtil.getChannelTelephone(application);
                String openTelephone = "4000000000";
                if (!openTelephone.equalsIgnoreCase(channelPhone)) {
                    UserSettingUtil.setUserSetting(UserSettingUtil.OPTION_MSG_CHANNEL_PHONE,
                            channelPhone);
                }
            }
        }
        return sourceId;
    }

    /**
     * Tries at most twice. If the first value fails checkSourceId, the stored channel is cleared
     * in both the user setting and ChannelUtil's shared preference, so the retry skips the bad
     * stored value and reads the file.
     */
    private String getAndCheckSourceId() {
        String sourceId = getSourceId();
        if (!checkSourceId(sourceId)) {
            CtripActionLogUtil.logTrace("o_error_1_sourceId", "sourceId:" + sourceId);
            UserSettingUtil.setUserSetting(UserSettingUtil.OPTION_MSG_CHANNEL, "");
            ChannelUtil.writeChannelInfoToSharedPreference(application, "");
            sourceId = getSourceId();
        }

        // If the second value is also invalid, the result falls back to 8892. For example, a
        // stored "ab" with an empty file value gives "8892", with both error traces logged.
        if (!checkSourceId(sourceId)) {
            CtripActionLogUtil.logTrace("o_error_2_sourceId", "sourceId:" + sourceId);
            sourceId = "8892";
        }

        return sourceId;
    }

    /**
     * Starts the train config work on its own thread once per process. A later call does nothing.
     */
    void initH5AndTrain() {
        if (!h5AndTrainInitStarted) {
            h5AndTrainInitStarted = true;
            Thread initH5Train = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A positive value is a nice level lower in priority than the default of 0, so
                    // this work yields to the UI thread.
                    android.os.Process.setThreadPriority(16);
                    Bus.callData(null, "train/config_init");
                }
            });
            initH5Train.start();
        }
    }

    /**
     * The client ID order is IMEI from TelephonyManager, then the Wi-Fi MAC if telephony is absent
     * or the read is denied, then the fixed ID if the result is still empty.
     */
    @SuppressWarnings("unused")
    private void creatClientIDFromClient() {
        String clientID = null;
        TelephonyManager manager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            clientID = getWifiInfo();
        } else {
            try {
                clientID = manager.getDeviceId();
            } catch (SecurityException e) {
                // 无权限时退回使用MAC地址
                e.printStackTrace();
                clientID = getWifiInfo();
            }
        }

        // Covers a null device ID as well as the empty MAC that getWifiInfo returns when no
        // address is available.
        if (StringUtil.emptyOrNull(clientID)) {
            clientID = "00000000000000000000";
        }

        BusinessController.setAttribute(CacheKeyEnum.client_id_createByClient, clientID);
    }

    /**
     * 设置网络状态监听
     */
    private void setUpNetListener() {
        // Registers a receiver for CONNECTIVITY_ACTION. The receiver reacts to network-type
        // changes and refreshes the environment log and the IP weights on each broadcast that
        // carries NetworkInfo.
        IntentFilter mNetworkStateChangedFilter = new IntentFilter();
        mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver mNetworkStateIntentReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    NetworkInfo mNetworkInfo = (NetworkInfo) intent
                            .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (mNetworkInfo != null) {
                        int type = mNetworkInfo.getType();
                        NetworkInfo.State state = mNetworkInfo.getState();
                        // Only connecting or connected states update lastState. Disconnecting,
                        // disconnected and suspended states skip the comparison, but still reach
                        // the environment refresh below.
                        if (state != NetworkInfo.State.DISCONNECTING && state != NetworkInfo.State.DISCONNECTED
                                && state != NetworkInfo.State.SUSPENDED) {
                            if (lastState != -2) {
                                // A switch between the mobile group and another type (for example,
                                // mobile to Wi-Fi) closes the long connections, clears the cached
                                // main and payment IPs, and recomputes the connect type. Moving
                                // between two mobile subtypes does not.
                                if (!isSameType(lastState, type)) {
                                    // 网络类型变化时关闭所有长连接并清空缓存的ip
                                    KeepAliveManager.getInstance().closeAll();
                                    BusinessController.setAttribute(CacheKeyEnum.ip, "");
                                    BusinessController.setAttribute(CacheKeyEnum.ipForPayment, "");
                                    updateNetProvider(type);
                                }
                            }
                            try {
                                lastState = getSwitchedType(type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs for every broadcast with NetworkInfo, whatever its state.
                        // refreshIPWeight then pings only if NetworkStateUtil reports a usable
                        // network.
                        CtripActionLogUtil.initAppEnvironment(application);
                        try {
                            refreshIPWeight();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        application.registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
    }

    /**
     * Re-ranks the socket IPs by ping only while a network is available; otherwise it does
     * nothing.
     */
    private void refreshIPWeight() {
        if (NetworkStateUtil.checkNetworkState()) {
            SocketFactory.getInstance().refreshIPWeightByPing();
        }
    }

    /**
     * Builds the connect-type label from the collapsed network type, the telephony network type
     * and an IMSI-based provider name. A SecurityException leaves netType at 0 and operator null.
     */
    private void updateNetProvider(int type) {
        int tempType = getSwitchedType(type);
        String providerName = "";
        int netType = 0;

        TelephonyManager manager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = null;
        if (manager != null) {
            try {
                netType = manager.getNetworkType();
                operator = manager.getSubscriberId();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        // The IMSI prefix (country and network code) chooses one of three provider labels. An
        // unknown or unreadable IMSI leaves the label empty, so the result is just the generation,
        // such as "3G".
        if (operator != null) {
            if (operator.startsWith("46000") || operator.startsWith("46002")
                    || operator.startsWith("46007") || operator.startsWith("46020")) {
                providerName = "移动";
            } else if (operator.startsWith("46001") || operator.startsWith("46006")) {
                providerName = "联通";
            } else if (operator.startsWith("46003") || operator.startsWith("46005")
                    || operator.startsWith("46011")) {
                providerName = "电信";
            }
        }
        
        // For mobile networks, the TelephonyManager network type chooses the generation. For
        // example, IMSI prefix 46001 with type 13 (LTE) gives the second provider label followed
        // by "4G". Unlisted types, including 0, fall to 3G.
        if (tempType == 0) {
            // 缺省值为3G
            switch (netType) {
                case 3: // UMTS
                case 5: // EVDO revision 0
                case 6: // EVDO revision A
                case 8: // HSDPA
                case 9: // HSUPA
                case 10: // HSPA
                case 12: // EVDO revision B
                case 14: // eHRPD
                case 15: // HSPA+
                    CtripAppController.setConnectType(providerName + "3G");
                    break;
                case 13: // LTE
                    CtripAppController.setConnectType(providerName + "4G");
                    break;
                case 1: // GPRS
                case 2: // EDGE
                case 4: // CDMA
                case 7: // 1xRTT
                case 11: // iDen
                    CtripAppController.setConnectType(providerName + "2G");
                    break;
                default:
                    CtripAppController.setConnectType(providerName + "3G");
                    break;
            }
        } else if (tempType == 1) {
            // Type 1 is Wi-Fi. Any other non-mobile type leaves the connect type unchanged.
            CtripAppController.setConnectType("WIFI");
        }
    }

    /**
     * Callers report home created (0) and service finished (1). The push and chat startup below
     * runs once both have been seen, and again on every later call, because the flags stay true.
     */
    public void startUpServer(int type) {
        if (type == 0) {
            mHomeCreated = true;
        } else if (type == 1) {
            mServiceFinished = true;
        }

        if (mServiceFinished && mHomeCreated) {
            String PREFS_NAME = "ConfigSetting";

            // Saves the push choice in the ConfigSetting preferences, using commit so the write is
            // synchronous.
            SharedPreferences settings = application.getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("push", CtripConfig.IS_USE_NEW_PUSH);
            editor.commit();

            if (CtripConfig.IS_USE_NEW_PUSH) {
                // The push service starts only for a build that is not preinstalled and only when
                // client_id differs from the fixed fallback ID. The alarms are cancelled whenever
                // new push is on, whether or not the service started.
                String clientCode = BusinessController.getAttribute(CacheKeyEnum.client_id);

                // PUSH SDK 开始工作
                if (!CtripBaseApplication.getInstance().isPreInstall && !"00000000000000000000".equals(clientCode)) {
                    PushServiceInit.startPushService(clientCode);
                    LogUtil.d("CtripClientCode", clientCode);
                }
                CtripAlarmController.getInstance().cancleAllAlarm();
            }

            ChatUtil.initChatSDK(application.getApplicationContext());
        }
    }

    /**
     * Sets the server time base from the boot model's localDateTime. A null or empty value leaves
     * CtripTime unchanged.
     */
    private void initSysDate() {
        String strDateTime = ApplicationCache.getInstance().getBootServiceDataModel().localDateTime;
        if (strDateTime != null && !"".equals(strDateTime)) {
            Calendar calendarUtc = DateUtil.getCalendarByDateTimeStr(strDateTime);
            CtripTime.initServerTime(calendarUtc.getTimeInMillis());
        }
    }

    // 初始化一些参数
    private void initParameter() {
        // Loads version and folder settings. Any exception, such as a non-numeric version code or
        // a missing VERSION, SYSTEMCODE or APPFOLDER key, is caught, and the assignments after the
        // failing step are skipped.
        InputStream sourceInput = null;
        InputStream is = null;
        try {
            String appVersionCode = ChannelUtil.getAppVersionCode(application);
            if (!StringUtil.emptyOrNull(appVersionCode)) {
                // The app version code string becomes the gray-release number; for example, "715"
                // becomes 715.
                BusinessCommonParameter.APP_GRAY_RELEASE_NUM = Integer.valueOf(appVersionCode);
            }
            Properties pro = new Properties();

            is = application.getResources().openRawResource(R.raw.common_config);

            // Properties are read from the raw common_config resource bundled with the app.
            if (is != null) {
                pro.load(is);

                if (pro == null || pro.size() == 0) {
                    LogUtil.e("严重错误，config文件为空！");
                }

                // 程序版本
                String version = pro.getProperty("VERSION");
                String systemCode = pro.getProperty("SYSTEMCODE");
                String appfolder = pro.getProperty("APPFOLDER");
                // Values are trimmed so that trailing spaces in the properties file do not reach
                // request parameters.
                BusinessCommonParameter.VERSION = version.trim();
                BusinessCommonParameter.SYSTEMCODE = systemCode.trim();
                // The folder is the external storage path plus APPFOLDER between slashes, for
                // example "<external>/abc/" for APPFOLDER "abc". mkdirs creates any missing parent
                // directories.
                FileUtil.FOLDER = android.os.Environment.getExternalStorageDirectory().getPath() + "/" + appfolder + "/";
                File file = new File(FileUtil.FOLDER);
                file.mkdirs();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (sourceInput != null) {
                    sourceInput.close();
                }

                if (is != null) {
                    is.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    private static final String MESSAGE_KEY = "message";
    private static final String MESSAGE_MODEL_KEY = "message_model";
    private static final String MESSAGE_TITLE_KEY = "MESSAGE_TITLE";

    /**
     * Copies the optional update details from the boot model into CtripAppController and
     * broadcasts NEW_VERSION_TAG with title, message and URL extras.
     */
    private void findNewVersion() {
        BootServiceDataModel bootModel = ApplicationCache.getInstance().getBootServiceDataModel();
        CtripAppController.setVersion(bootModel.serverVersion);
        CtripAppController.setVersionInfo(bootModel.updateRemark);
        CtripAppController.setStartUpResponseUrl(bootModel.updateURL);
        CtripAppController.setNewVersion(true);
        Intent intent = new Intent(NEW_VERSION_TAG);
        String title = "发现新版本" + bootModel.serverVersion;
        String tempTitle = bootModel.remarkTitle;
        // The server's remarkTitle is used when it is non-empty. Otherwise the title is the fixed
        // prefix plus serverVersion; for example, version "7.2" gives "发现新版本7.2".
        intent.putExtra(MESSAGE_TITLE_KEY, StringUtil.emptyOrNull(tempTitle) ? title : tempTitle);
        String message = bootModel.updateRemark;
        intent.putExtra(MESSAGE_KEY, message);
        intent.putExtra(MESSAGE_MODEL_KEY, bootModel.updateURL);
        application.sendBroadcast(intent);
    }

    /**
     * Same as findNewVersion, but it clears the new-version flag, sets force update and broadcasts
     * FORCE_UPDATE_TAG, so receivers can tell the two cases apart by action.
     */
    private void findForceUpdateVersion() {
        CtripAppController.setNewVersion(false);
        CtripAppController .setForceUpdate(true);
        BootServiceDataModel bootModel = ApplicationCache.getInstance().getBootServiceDataModel();
        CtripAppController.setVersion(bootModel.serverVersion);
        CtripAppController.setVersionInfo(bootModel.updateRemark);
        CtripAppController.setStartUpResponseUrl(bootModel.updateURL);

        Intent intent = new Intent(FORCE_UPDATE_TAG);
        String title = "发现新版本" + bootModel.serverVersion;
        String tempTitle = bootModel.remarkTitle;

        intent.putExtra(MESSAGE_TITLE_KEY, StringUtil.emptyOrNull(tempTitle) ? title : tempTitle);
        String message = bootModel.updateRemark;
        intent.putExtra(MESSAGE_KEY, message);
        intent.putExtra(MESSAGE_MODEL_KEY, bootModel.updateURL);
        application.sendBroadcast(intent);
    }

    /**
     * Tells receivers that no update prompt will be shown. It is used both when no update is
     * needed and when the check fails.
     */
    private void noNewVersionDialog() {
        LogUtil.d("Animation test", "shadow nodialog send broadcast");
        Intent intent = new Intent(NO_NEW_VERSION_DIALOG);
        application.sendBroadcast(intent);
    }

    /**
     * Removing the stored timestamp makes the next bootAppRequest see 0 as the last time, so it
     * runs a full boot request.
     */
    static void resetBootTimestamp() {
        SharedPreferences userInfo = CtripBaseApplication.getInstance()
                .getSharedPreferences(kBootAppInfoKey, CtripBaseApplication.MODE_PRIVATE);
        userInfo.edit()
                .remove(kBootAppTimestampKey)
                .commit();
    }

    /**
     * Restores the login status first, then schedules AppBootThread. The thread gets true only
     * when more than the interval has passed since the stored timestamp, which throttles full boot
     * requests to one per minute.
     */
    void bootAppRequest() {
        LogUtil.e("bootAppRequest", "bootAppRequest in..");
        long cur = CtripTime.getCurrentCalendar().getTimeInMillis();

        SharedPreferences userInfo = application
                .getSharedPreferences(kBootAppInfoKey, CtripBaseApplication.MODE_PRIVATE);
        long last = userInfo.getLong(kBootAppTimestampKey, 0);

        // The interval is one minute in milliseconds. In the test environment it drops to 1 ms, so
        // almost every call counts as due.
        int interval = 1000 * 60;


        if (CtripConfig.isTestEnv()) {
            // 测试环境每次都进行恢复
            interval = 1;
        }

        // 恢复登录状态（userID、ctoken、cticket）
        Object restoreResult = Bus.callData(application.getApplicationContext(), "login/restoreLoginStatus", getHandler());
        // A null bus result counts as success; otherwise the result must be "T", in any letter
        // case.
        boolean isRestoreSuccess = restoreResult == null ? true : ((String) restoreResult).equalsIgnoreCase("T");
        if (!isRestoreSuccess) {
            CtripActionLogUtil.logTrace("o_restoreLoginStatus_failed", null);
        }


        // Example: on first run, last is 0, so cur - 0 exceeds 60000 and true is passed. A second
        // call 30 seconds later gets false, because the timestamp was already updated.
        if (cur - last > interval) {
            userInfo.edit().putLong(kBootAppTimestampKey, cur).commit();
            appBootThread = new AppBootThread(getHandler(), true);
        } else {
            appBootThread = new AppBootThread(getHandler(), false);
        }
        // Each call creates a new single-thread scheduler, which runs the boot thread once, 3
        // seconds later.
        ScheduledExecutorService scheduledThreadPool = Executors
                .newSingleThreadScheduledExecutor();
        scheduledThreadPool.schedule(appBootThread, 3, TimeUnit.SECONDS);
    }

    /**
     * Created when this object is constructed, so it is bound to the looper of that thread. The
     * 0x1xxx codes mirror their 0x0xxx counterparts and report failure with false.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Auto-login results (0x0004 success, 0x1004 failure) mark auto-login finished either
            // way. They also remove the user-info task name from ThreadPool's running list so that
            // the task can run again.
            case 0x0004:
                CtripAppController.setAUTO_LOGIN_FINISH(true);
                CtripAppController.sendAutoLoginChangeMessage(true);
                if (appBootThread != null && appBootThread.getUserInfoToken() != null) {
                    ThreadPool.getInstance().getNowExeNames().remove(appBootThread.getUserInfoToken());
                }

                break;
            case 0x1004:
                CtripAppController.setAUTO_LOGIN_FINISH(true);
                CtripAppController.sendAutoLoginChangeMessage(false);
                if (appBootThread != null && appBootThread.getUserInfoToken() != null) {
                    ThreadPool.getInstance().getNowExeNames().remove(appBootThread.getUserInfoToken());
                }
                break;
            // Order-info results follow the same pattern: finished is set either way, and the
            // success flag goes to listeners.
            case 0x0011:
                CtripAppController.setORDER_INFO_FINISH(true);
                CtripAppController.sendOrderInfoChangeMessage(true);
                if (appBootThread != null && appBootThread.getUserInfoToken() != null) {
                    ThreadPool.getInstance().getNowExeNames().remove(appBootThread.getUserInfoToken());
                }
                break;
            case 0x1011:
                CtripAppController.setORDER_INFO_FINISH(true);
                CtripAppController.sendOrderInfoChangeMessage(false);
                if (appBootThread != null && appBootThread.getUserInfoToken() != null) {
                    ThreadPool.getInstance().getNowExeNames().remove(appBootThread.getUserInfoToken());
                }
                break;
            // Boot results (0x0005 and 0x1005) remove the boot task name from the running list.
            case 0x0005: {
                if (appBootThread != null && appBootThread.getBootToken() != null) {
                    ThreadPool.getInstance().getNowExeNames().remove(appBootThread.getBootToken());
                }
                for (String name : buDataBusNameList) {
                }
                break;
            }
            case 0x1005: {
                if (appBootThread != null && appBootThread.getBootToken() != null) {
                    ThreadPool.getInstance().getNowExeNames().remove(appBootThread.getBootToken());
                }
                break;
            }
            // Sets the server time from the boot model once the boot thread has filled in
            // localDateTime.
            case 0x0013: {
                initSysDate();
                break;
            }
            case 0x0014: {
                CtripAppController.sendCtripNoticeMessage(false);
                CtripAppController.setNOTICE_GET_FINISH(true);
                break;
            }
            // Notice results end the same way for 0x0014 and 0x10014: a false notice message is
            // sent and the flag is marked finished.
            case 0x10014: {
                CtripAppController.sendCtripNoticeMessage(false);
                CtripAppController.setNOTICE_GET_FINISH(true);
                break;
            }
            case 0x0100: {
                // 登录票校验完成
                sendLoginTicketCheckFinishMsg();
                break;
            }
            default:
                break;
            }
        }
    };

    /**
     * bootAppRequest passes whatever this returns at call time, so a handler installed through
     * setHandler must be in place before the boot request to receive its results.
     */
    Handler getHandler() {
        return handler;
    }

    void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void sendLoginTicketCheckFinishMsg() {
        Intent intent = new Intent("LOGINTICKT_CHECK_FINISH");
        application.sendBroadcast(intent);
    }

    /**
     * Compares only after collapsing the mobile variants, so TYPE_MOBILE against TYPE_MOBILE_HIPRI
     * counts as the same type. Re-collapsing an already stored value leaves it unchanged.
     */
    private boolean isSameType(int lastState, int nowState) {
        return getSwitchedType(lastState) == getSwitchedType(nowState);
    }

    /**
     * 将各类移动网络类型统一归为0，其他类型原样返回
     *
     * @param type ConnectivityManager中的网络类型
     */
    private int getSwitchedType(int type) {
        // Example: TYPE_MOBILE_MMS becomes 0, while TYPE_WIFI stays 1, which is what
        // updateNetProvider expects.
        switch (type) {
            //network type
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
                type = 0;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * 获取mac地址
     */
    private String getWifiInfo() {
        // Returns an empty string when Wi-Fi service, connection info or the MAC address is
        // unavailable.
        String mac = "";
        WifiManager wifimanage = (WifiManager) CtripBaseApplication.getInstance()
                .getSystemService(Context.WIFI_SERVICE);// 获取WifiManager
        if (wifimanage != null) {
            WifiInfo wifiinfo = wifimanage.getConnectionInfo();
            if (wifiinfo != null) {
                if (wifiinfo.getMacAddress() != null) {
                    // Colons are removed, so "01:23:45:67:89:ab" becomes "0123456789ab".
                    mac = wifiinfo.getMacAddress().replace(":", "");
                }
            }
        }
        return mac;
    }

    /**
     * The activity and third-party login flag are plain holders for the application, with no logic
     * behind their getters and setters.
     */
    private CtripBaseActivityV2 currentActivity;
    private boolean isThirdLoginSuccess;

    CtripBaseActivityV2 getCurrentActivity() {
        return currentActivity;
    }

    boolean isThirdLoginSuccess() {
        return isThirdLoginSuccess;
    }

    void setThirdLoginSuccess(boolean isThirdLoginSuccess) {
        this.isThirdLoginSuccess = isThirdLoginSuccess;
    }

    void setCurrentActivity(CtripBaseActivityV2 currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * Registers the callback before sending the request, so the result of this request reaches it.
     * The request is marked as a home-start check.
     */
    void sendCheckAppUpdate() {
        LogUtil.d("sendCheckAppUpdate in...");
        CtripAppUpdateManager appManager = CtripAppUpdateManager.getInstance();
        appManager.setAppUpdateCallBack(new CtripAppUpdateManager.AppUpdateCallBack() {
            @Override
            public void appUpdateDelegate(int rest, String errMsg) {
                LogUtil.d("sendCheckAppUpdate callback...rest=" + rest);
                // The decision on a success code (0): a forced update always broadcasts
                // FORCE_UPDATE_TAG; an optional update broadcasts NEW_VERSION_TAG unless the build
                // is preinstalled; otherwise NO_NEW_VERSION_DIALOG is sent.
                if (rest == 0) {
                    boolean isNeedUpdate = ApplicationCache.getInstance().getBootServiceDataModel().isNeedUpdate;
                    boolean isForceUpdate = ApplicationCache.getInstance().getBootServiceDataModel().isForceUpdate;
                    if (isNeedUpdate) {
                        if (isForceUpdate) {
                            findForceUpdateVersion();
                        } else {
                            if (!CtripBaseApplication.getInstance().isPreInstall) {
                                findNewVersion();
                            } else {
                                noNewVersionDialog();
                            }
                        }
                    } else {
                        noNewVersionDialog();
                    }
                } else {
                    LogUtil.d("sendCheckAppUpdate callback...rest=1  & call nodialog method");
                    // Any non-zero code records that the update service failed and sends the
                    // no-dialog broadcast, so receivers waiting on the check still get an answer.
                    CtripBaseApplication.getInstance().mUpdateServiceFailed = true;
                    noNewVersionDialog();
                }
            }
        });

        appManager.sendAppUpdateRequest(CtripAppUpdateManager.UpdateRequestType.HOME_START.requestType);
    }

    /**
     * Logs the first splash display time as a metric, with the device model and SDK level as
     * dimensions.
     */
    public void recordFirstSplashShown(long cost) {
        // 设置指标打点
        Map<String, String> dimension = new HashMap<String, String>();
        dimension.put("model", DeviceInfoUtil.getDeviceModel());
        dimension.put("sdk", String.valueOf(DeviceInfoUtil.getSDKVersionInt()));

        CtripActionLogUtil.logMetrics("o_first_splash_shown", cost, dimension);
    }

    /**
     * Broadcast action strings. Receivers elsewhere must match these values exactly.
     */
    static final String NEW_VERSION_TAG = "NEW_VERSION_TAG";
    static final String FORCE_UPDATE_TAG = "FORCE_UPDATE_TAG";
    static final String NO_NEW_VERSION_DIALOG = "NO_NEW_VERSION_DIALOG";

    /**
     * Collects the names of the zip entries that start with fileFilter and end with fileTail. For
     * example, a filter "lib/" and a tail ".so" keep "lib/a.so" and skip "assets/a.so".
     */
    private List<String> getBundleEntryNames(ZipFile zipFile, String fileFilter, String fileTail) {
        List<String> result = new ArrayList<String>();
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Entries that fail either test are skipped. If reading the zip throws, the error
                // is logged and the names gathered so far are returned.
                if (!name.startsWith(fileFilter) || !name.endsWith(fileTail)) {
                    continue;
                }
                result.add(name);
            }
        } catch (Throwable th) {
            LogUtil.e("", "Exception while get bundles in assets or lib", th);
        }
        return result;
    }

}
