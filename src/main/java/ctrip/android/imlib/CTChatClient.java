/*
 * Offers a chat client whose state is all static and shared by every instance that getInstance
 * returns. init binds ChatService and starts one worker thread. login opens the per-user database
 * on that thread. connnect logs into the remote service and then attaches the connection, sync and
 * delivery-receipt observers. Most public calls check isInited and CommonUtil.isLogin(), then
 * either read the local db stores directly or post work to mWorkHandler, and report results
 * through CTChatResultCallBack. Incoming messages and send acks come in through
 * DeliveryReceiptObserver, are written to the message store, and reach listeners keyed by
 * lower-cased partner ID or by the default key through MessageObserver and ConversationObserver.
 */
package ctrip.android.imlib;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import ctrip.android.imlib.Observer.IChatMessageObserver;
import ctrip.android.imlib.Observer.IConversationObserver;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.callback.CTChatSendMessageCallBack;
import ctrip.android.imlib.chatenum.ConversationType;
import ctrip.android.imlib.chatenum.MessagePlayStatus;
import ctrip.android.imlib.chatenum.MessageReceivedStatus;
import ctrip.android.imlib.chatenum.MessageSendStatus;
import ctrip.android.imlib.chatenum.SysMessageType;
import ctrip.android.imlib.exception.CTChatMessageException;
import ctrip.android.imlib.framework.chatdb.entity.GroupInfo;
import ctrip.android.imlib.framework.chatdb.entity.Message;
import ctrip.android.imlib.framework.chatdb.store.CTChatConversationDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupInfoDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatMessageDbStore;
import ctrip.android.imlib.framework.chatdb.store.CTChatUserInfoDbStore;
import ctrip.android.imlib.listener.OnConnectionStatusChangedListener;
import ctrip.android.imlib.listener.OnConversationChangedListener;
import ctrip.android.imlib.listener.OnConversationDeletedListener;
import ctrip.android.imlib.listener.OnReceiveMessageListener;
import ctrip.android.imlib.listener.OnSyncMessagsStatusChangedListener;
import ctrip.android.imlib.manager.CTChatFileMessageManager;
import ctrip.android.imlib.manager.CTChatMessageManager;
import ctrip.android.imlib.manager.ConversationManager;
import ctrip.android.imlib.manager.ConversationSyncManager;
import ctrip.android.imlib.manager.MessageManager;
import ctrip.android.imlib.manager.MessageSyncByActivityConManager;
import ctrip.android.imlib.manager.SyncDataManager;
import ctrip.android.imlib.model.CTChatAudioMessage;
import ctrip.android.imlib.model.CTChatCardMessage;
import ctrip.android.imlib.model.CTChatCustomSysMessage;
import ctrip.android.imlib.model.CTChatGroupInfo;
import ctrip.android.imlib.model.CTChatGroupMember;
import ctrip.android.imlib.model.CTChatImageMessage;
import ctrip.android.imlib.model.CTChatMessageContent;
import ctrip.android.imlib.model.CTChatSysMessage;
import ctrip.android.imlib.model.CTChatThreadInfo;
import ctrip.android.imlib.model.CTChatUserInfo;
import ctrip.android.imlib.model.CTConversationInfo;
import ctrip.android.imlib.model.CTLoginInfo;
import ctrip.android.imlib.network.request.CTChatRequestAPI;
import ctrip.android.imlib.service.CTChatMessage;
import ctrip.android.imlib.service.aidl.ICTChatSyncListener;
import ctrip.android.imlib.service.aidl.IConnectionListener;
import ctrip.android.imlib.service.aidl.IDeliveryReceipt;
import ctrip.android.imlib.service.aidl.IXmppFacade;
import ctrip.android.imlib.utils.CTChatLogWriteUtil;
import ctrip.android.imlib.utils.CommonUtil;
import ctrip.android.imlib.utils.CtripActionLogUtil;
import ctrip.android.imlib.utils.LogUtils;
import ctrip.android.imlib.utils.StringUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance is cached per business code, but every field except bizCode is static. Instances
 * therefore share listeners, flags, observers and the connection, and differ only in the code they
 * pass back into getInstance.
 */
public class CTChatClient {

    /**
     * Pending send callbacks, keyed by message local ID. sendMessage adds an entry only while
     * isABTest is false. DeliveryReceiptObserver.sendMessageAck removes the entry when an ack with
     * that local ID comes back. A second send with the same local ID replaces the earlier
     * callback, so only the latest caller hears the result.
     */
    private static Map<String, CTChatSendMessageCallBack> sendMessageCallBackMap = new HashMap<>();
    /**
     * Receive listeners keyed by a lower-cased business key or by DEFAULT_LISTENER_KEY. The map is
     * created lazily by setOnReceiveMessageListener, and MessageObserver returns early while it is
     * still null.
     */
    private static Map<String, OnReceiveMessageListener> receiveMessageMap;
    /**
     * Conversation listeners, keyed the same way as receiveMessageMap. ConversationObserver looks
     * up the lower-cased partner ID, so a key that equals a partner ID only hears that
     * conversation, and the default key hears all of them.
     */
    private static Map<String, OnConversationChangedListener> onConversationChangedListenerMap;
    /**
     * Deletion listeners, called by quitGroup with the group ID and the outcome. The list allows
     * duplicates, so a listener added twice is called twice.
     */
    private static List<OnConversationDeletedListener> conversationDeletedListeners;
    private static OnConnectionStatusChangedListener sConnectionListener;
    /**
     * Connection status listeners. setConnectionStatusChangedListener skips duplicates, and
     * ConnectionObserver walks the list on every status event from the remote service.
     */
    private static List<OnConnectionStatusChangedListener> connectionStatusListenerList;
    /**
     * Listeners waiting for the first completed login. notifyOnInitFinishedListeners calls them
     * and then clears the list; a listener added after that point is called at once instead.
     */
    private static List<OnInitFinisedListener> onInitFinisedListeners = new ArrayList<>();

    private static OnConnectionStatusChangedListener.ConnectionStatus currentConnectStatus;
    /**
     * Set by init and cleared by logout; nearly every public method refuses to work while it is
     * false.
     */
    private static boolean isInited = false;
    /**
     * Set on the worker thread once login has opened the store and saved the user. It makes later
     * login calls return SUCCESS at once and makes addOnFinishedListener call listeners directly.
     */
    private static boolean isCompletedInited = false;
    /**
     * Makes mayBeInitConnnect start at most one connect per login session; only logout resets it.
     */
    private static boolean isConnectionInited = false;
    /**
     * Tracks whether the remote connection is up. A successful connect through mayBeInitConnnect
     * sets it, ConnectionObserver sets and clears it on status events, and logout clears it.
     */
    private static boolean isLogin = false;
    /**
     * True when the stored IMTcpExp result is "B". Sends then go through CTChatMessageManager, no
     * callback is kept in sendMessageCallBackMap, and the flag is passed along to loginSync.
     * Nothing in this class turns it off again.
     */
    private static boolean isABTest = false;
    /**
     * True when the stored IMHttpSyncExp result is "A".
     */
    private static boolean isATestSync = false;
    /**
     * True when the stored IMTcpHttpExp result is "B". In that case sendMessageAck passes every
     * ack straight to the waiting callback and does not retry failed ones.
     */
    private static boolean isABHttpTest = false;

    /**
     * Binder proxy to the remote chat service, set and cleared by xmppServiceConnection. The bind
     * completes asynchronously after init, so the proxy is still null right after init returns and
     * an early connnect reports FAILED.
     */
    private static
    IXmppFacade xmppManager;
    /**
     * Key under which this instance is cached in ctChatClientHashMap; the instance methods pass it
     * back into getInstance.
     */
    private String bizCode;
    /**
     * Instance cache per business code. getInstance is synchronized on the class, while the
     * destroy methods are not.
     */
    private static Map<String, CTChatClient> ctChatClientHashMap = new HashMap<>();
    /**
     * Used for empty codes and by login, which preloads data through the instance under this code.
     */
    private static String BIZ_CODE_DEFAULT = "ct_chat";
    /**
     * Handler on the single IPC_WORK thread that init creates. Posted tasks run one at a time in
     * post order, and sendMessage relies on this to queue a send behind a pending connect. It is
     * null before the first init.
     */
    private static Handler mWorkHandler;
    /**
     * Created by init and set to null by logout. Each notification site checks it for null,
     * because queued work can still run after a logout.
     */
    private static ConversationObserver conversationObserver;
    private static ConnectionObserver connectionObserver;
    private static CTChatSyncObserver syncObserver;
    private static MessageObserver messageObserver;
    private static DeliveryReceiptObserver deliveryReceiptObserver;
    /**
     * Key used when a listener registers with an empty business key. It is already lower case, so
     * lower-casing keeps it unchanged, and the listener under it hears every message and
     * conversation change.
     */
    private static final String DEFAULT_LISTENER_KEY = "default_key";

    /**
     * Android delivers these callbacks on the main thread. Only the proxy is stored here; the
     * observers are attached later, when connnect runs.
     */
    private static ServiceConnection xmppServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CTChatClient.xmppManager = IXmppFacade.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CTChatClient.xmppManager = null;
        }
    };

    private CTChatClient(String code) {
        this.bizCode = code;
    }

    /**
     * Empty or null codes map to BIZ_CODE_DEFAULT, so getInstance(null), getInstance("") and
     * getInstance("ct_chat") all return the same instance.
     */
    public static synchronized CTChatClient getInstance(String code) {
        if (TextUtils.isEmpty(code)) {
            code = BIZ_CODE_DEFAULT;
        }
        CTChatClient chatClient = ctChatClientHashMap.get(code);
        if (chatClient == null) {
            chatClient = new CTChatClient(code);
            ctChatClientHashMap.put(code, chatClient);
        }
        return chatClient;
    }

    /**
     * Returns true only when an instance was cached under code. Removing it leaves the shared
     * static listeners, observers and connection in place.
     */
    public static boolean destoryCTChatClient(String code) {
        boolean result = false;
        if (ctChatClientHashMap.containsKey(code)) {
            CTChatClient tempCtChatClient = ctChatClientHashMap.get(code);
            ctChatClientHashMap.remove(code);
            result = true;
        }
        return result;
    }

    /**
     * Swaps in an empty cache. As with destoryCTChatClient, all static state stays as it was, and
     * the next getInstance call builds a fresh instance.
     */
    public static void destoryAllCTChatClient() {
        if (ctChatClientHashMap != null) {
            Set<String> keys = ctChatClientHashMap.keySet();
            for (String key : keys) {
                CTChatClient tempClient = ctChatClientHashMap.get(key);
            }
            ctChatClientHashMap = new HashMap<>();
        }
    }

    /**
     * init finished listener
     *
     * @param onInitFinisedListener listener
     */
    public static void addOnFinishedListener(OnInitFinisedListener onInitFinisedListener) {
        // Before a completed login the listener waits in onInitFinisedListeners and later runs on
        // the worker thread; after login it runs here on the caller's thread. Any exception it
        // throws on this direct path is swallowed.
        try {
            if (isCompletedInited) {
                onInitFinisedListener.onChatSDKinited();
            } else {
                onInitFinisedListeners.add(onInitFinisedListener);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only affects a listener still waiting; once notifyOnInitFinishedListeners has run and
     * cleared the list there is nothing left to remove.
     */
    public static void removeOnFinishedListener(OnInitFinisedListener onInitFinisedListener) {
        try {
            onInitFinisedListeners.remove(onInitFinisedListener);
        } catch (Exception e) {
        }
    }

    /**
     * Stores the environment and client ID through ChatConfig with the given context. It does not
     * depend on init and can run before it.
     */
    public static void register(Context mContext, String clientId, String env) {
        ChatConfig.setUBTEnv(mContext, env);
        ChatConfig.setUBTClientId(mContext, clientId);
    }

    /**
     * Reads the experiment result saved in the IMExpTestResult preferences. Only "B" turns
     * isABTest on; a missing value reads as an empty string and leaves the flag off.
     */
    private static void getIMExp(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; the application context is used so that any caller
        // context gives the same preferences.
        SharedPreferences expTestResult = context.getApplicationContext().getSharedPreferences("IMExpTestResult", 0);
        String TestAResult = expTestResult.getString("IMTcpExp", "");
        if (TestAResult.equals("B")) {
            isABTest = true;
        }
    }

    /**
     * Same pattern as getIMExp, but here the value "A" turns isATestSync on.
     */
    private static void getIMExpSync(Context context) {
        SharedPreferences expTestResult = context.getApplicationContext().getSharedPreferences("IMHttpSyncExpTestResult", 0);
        String TestAResult = expTestResult.getString("IMHttpSyncExp", "");
        if (TestAResult.equals("A")) {
            isATestSync = true;
        }
    }

    /**
     * Same pattern again; "B" turns isABHttpTest on, which changes how DeliveryReceiptObserver
     * handles acks.
     */
    private static void getIMHttpExp(Context context) {
        SharedPreferences expTestResult = context.getApplicationContext().getSharedPreferences("IMHttpExpTestResult", 0);
        String TestAResult = expTestResult.getString("IMTcpHttpExp", "");
        if (TestAResult.equals("B")) {
            isABHttpTest = true;
        }
    }

    /**
     * init client
     *
     * @param context context
     */
    public static void init(Context context) {
        // A null context throws even when init has already run. The first call per init/logout
        // cycle reads the three experiment flags, stores the context, binds ChatService, starts
        // the worker thread, creates observers and attaches a foreground listener. Later calls do
        // nothing until logout clears isInited. CommonUtil.getContext() is cast to Application
        // below, so it has to return one.
        LogUtils.d("enter init method" + "testtesttesttesttesttesttesttest");
        long startTime = System.currentTimeMillis();
        if (context == null) {
            throw new IllegalArgumentException("Context must be not null");
        }
        // Everything below runs once per init/logout cycle, so an init after logout starts another
        // HandlerThread and binds again.
        if (!isInited) {
            getIMExp(context);
            getIMHttpExp(context);
            getIMExpSync(context);
            // The context has to be stored first, because the Intent and both bindService calls
            // read it back through CommonUtil.getContext().
            CommonUtil.setContext(context);
            Intent intent = new Intent(CommonUtil.getContext(), ChatService.class);
            // BIND_AUTO_CREATE creates ChatService if it is not running; the proxy arrives later
            // through xmppServiceConnection. When bindService returns false, the bind is tried
            // once more.
            if (!CommonUtil.getContext().bindService(intent, xmppServiceConnection, Context.BIND_AUTO_CREATE)) {
                LogUtils.d("bind service not failed");
                CommonUtil.getContext().bindService(intent, xmppServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                LogUtils.d("bind service not success");
            }
            // One background thread runs every task posted here in order. Connect, send,
            // conversation loading and sync therefore never overlap with each other.
            HandlerThread handlerThread = new HandlerThread("IPC_WORK");
            handlerThread.start();
            mWorkHandler = new Handler(handlerThread.getLooper());

            // Observers left over from an earlier cycle are reused. messageObserver is not created
            // here: it only appears when connnect runs registerMessageObserver.
            if (conversationObserver == null) {
                conversationObserver = new ConversationObserver();
            }
            if (connectionObserver == null) {
                connectionObserver = new ConnectionObserver();
            }
            if (syncObserver == null) {
                syncObserver = new CTChatSyncObserver();
            }
            if (deliveryReceiptObserver == null) {
                deliveryReceiptObserver = new DeliveryReceiptObserver();
            }
            // Set before the foreground listener is attached. A foreground event can then post
            // pullConversationInfos, but that call still returns early until a user is logged in.
            isInited = true;
            CTChatLogWriteUtil.logSDKApiPerformance("init", startTime, 1);

            // Each move to the foreground pulls conversations with sync type 6, which also sends
            // the notification-sync broadcast. A new listener is added on every init that passes
            // the isInited check.
            ApplicationState.init((Application) CommonUtil.getContext())
                    .addListener(new ApplicationState.Listener() {
                        @Override
                        public void onBecameForeground() {
                            LogUtils.d("ApplicationState onBecameForeground----");
                            pullConversationInfos(true, 6);
                        }

                        @Override
                        public void onBecameBackground() {
                            LogUtils.d("ApplicationStateonBecameBackground----");
                        }
                    });
        }
    }

    /**
     * set the login user info and preload data
     *
     * @param userInfo
     * @param callBack
     */
    public static void login(final CTLoginInfo userInfo, final CTChatResultCallBack callBack) {
        // Login before init fails at once, on the caller's thread. If a connection or a completed
        // login already exists, the call returns SUCCESS without checking that userInfo names the
        // same user. Otherwise the worker thread validates the info, stores it, opens the
        // database, saves the profile, marks login complete, wakes the init-finished listeners,
        // reports SUCCESS and starts a conversation pull. It does not connect; mayBeInitConnnect
        // or connnect does that.
        LogUtils.d("enter login method");
        if (!isInited) {
            LogUtils.d("not init");
            if (callBack != null) {
                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                        new CTChatMessageException("not init"));
            }
            return;
        }
        // A repeated login (the app can announce one login more than once) finds the store open.
        if (isLogin || isCompletedInited) {
            LogUtils.d("already login");
            if (callBack != null) {
                callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
            }
            return;
        }
        LogUtils.d("login user info = userid" + (userInfo != null ? userInfo.getUserID() : null));
        final long startTime = System.currentTimeMillis();
        // Validation runs on the worker thread: login info with a missing user ID, password or
        // auth reports FAILED, with no init-finished notification.
        mWorkHandler.post(new Runnable() {

            @Override
            public void run() {
                if (userInfo == null ||
                        TextUtils.isEmpty(userInfo.getUserID()) ||
                        TextUtils.isEmpty(userInfo.getPassword()) ||
                        TextUtils.isEmpty(userInfo.getAuth())) {
                    LogUtils.d("user info is null");
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new CTChatMessageException("user info is null"));
                    }
                    return;
                }
                CommonUtil.setCTLoginInfo(userInfo);
                // The store is opened before saveUserInfo runs, because saveUserInfo reads and
                // writes the user-info store.
                CTChatDbStore.instance().initDbStore(CommonUtil.getContext(), CommonUtil.getUserId());
                saveUserInfo(userInfo);
                // Marked complete before the listeners run. A listener that calls
                // addOnFinishedListener from inside its callback is therefore run at once, rather
                // than being added to the list that is being walked.
                isCompletedInited = true;
                notifyOnInitFinishedListeners();
                if (callBack != null) {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                }
                // Preloading happens after the callback, through the default-code instance. Sync
                // type 1 pulls conversations with their messages and sends no notification
                // broadcast.
                getInstance(BIZ_CODE_DEFAULT).preloadData(1);
            }
        });
    }

    /**
     * When a connect was already started, or init or login is missing, callBack is never called,
     * so callers must not wait on it in those cases. The connect result is passed to callBack
     * unchanged.
     */
    public static void mayBeInitConnnect(final CTChatResultCallBack callBack) {
        // The flag is set before connecting so that only the first caller starts a connection. It
        // stays set even if the connect fails, until logout clears it. Calls while no user is
        // logged in (a late answer after logout) leave it alone.
        if (!isConnectionInited && isInited && CommonUtil.isLogin()) {
            isConnectionInited = true;
            connnect(new CTChatResultCallBack() {
                @Override
                public void onResult(ErrorCode errorCode, Object returnValue, Exception exception) {
                    // A successful connect marks the client logged in, unless a logout came while it
                    // ran (the next login would take it as done); callBack may be null.
                    if (errorCode == ErrorCode.SUCCESS && CommonUtil.isLogin()) {
                        isLogin = true;
                    }
                    if (callBack != null) {
                        callBack.onResult(errorCode, returnValue, exception);
                    }
                }
            });
        }
    }

    /**
     * Runs on the worker thread from login. Each waiting listener is called once, and the list is
     * emptied so a later login does not call the same listeners again.
     */
    private static void notifyOnInitFinishedListeners() {
        for (OnInitFinisedListener finisedListener : onInitFinisedListeners) {
            finisedListener.onChatSDKinited();
        }
        onInitFinisedListeners.clear();
    }

    /**
     * Merges the login's avatar into the stored profile for this user, creating a profile with the
     * lower-cased ID if none exists. The nick is written only when the login has none, and then it
     * is CommonUtil.encryptUID of the user ID. A non-empty login nick is not copied, so a stored
     * nick stays.
     */
    private static void saveUserInfo(CTLoginInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        long startTime = System.currentTimeMillis();
        String uid = userInfo.getUserID();
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        CTChatUserInfo tempUserInfo = CTChatUserInfoDbStore.instance().userForID(uid);
        if (tempUserInfo == null) {
            tempUserInfo = new CTChatUserInfo();
            tempUserInfo.setUserID(uid.toLowerCase());
        }

        // The avatar is overwritten even when the login carries none.
        tempUserInfo.setPortraitUrl(userInfo.getAvatar());
        String nick = userInfo.getNickName();
        if (TextUtils.isEmpty(nick)) {
            String encryptUid = CommonUtil.encryptUID(uid);
            tempUserInfo.setNick(encryptUid);
        }
        CTChatUserInfoDbStore.instance().insertUserInfo(tempUserInfo);
        CTChatLogWriteUtil.logSDKApiPerformance("saveUserInfo", startTime, 1);
    }

    /**
     * Does nothing unless init and a login are both present. It queues a disconnect, drops send
     * callbacks and keyed listeners, detaches the observers from the service, closes the database,
     * destroys the sync, conversation and message managers, clears the login info and resets all
     * four state flags. The deletion and connection-status listener lists are kept. Because
     * isInited is cleared, init must run again before the next login.
     */
    public static void logout() {
        if (!isInited || !CommonUtil.isLogin()) {
            LogUtils.e("not init or not login");
            return;
        }
        long startTime = System.currentTimeMillis();
        // Only queued here. The actual disconnect runs later on the worker thread, behind any
        // tasks already waiting, while the cleanup below carries on at once.
        disconnect();
        if (receiveMessageMap != null) {
            receiveMessageMap.clear();
        }
        if (onConversationChangedListenerMap != null) {
            onConversationChangedListenerMap.clear();
        }
        if (sendMessageCallBackMap != null) {
            sendMessageCallBackMap.clear();
        }
        // messageObserver and conversationObserver become null. The connection, sync and receipt
        // observers are only removed from the service and kept for reuse by the next connect.
        unRegisterMessageObserver();
        unRegisterConversationObserver();
        unRegisterConnectionObserver();
        unRegisterCTChatSyncObserver();
        unRegisterDeliveryReceiptObserver();
        CTChatDbStore.instance().close();
        SyncDataManager.destroy();
        ConversationManager.destroy();
        MessageManager.destroy();
        CommonUtil.destroyCTLoginInfo();
        // All four flags are reset together. isConnectionInited has to be false again so that the
        // next session's first send starts a new connection.
        isInited = false;
        isLogin = false;
        isConnectionInited = false;
        isCompletedInited = false;
        CTChatLogWriteUtil.logSDKApiPerformance("saveUserInfo", startTime, 1);
    }

    public static void connnect(final CTChatResultCallBack callback) {
        // Returns silently on a null callback. After the init and login checks the work moves to
        // the worker thread. There it logs into the remote service with the stored user ID and
        // password when not connected, or reports SUCCESS when already connected, and in both
        // cases then attaches the observers. A failed login still attaches them; only a missing
        // proxy or an exception skips that step.
        LogUtils.d("enter connect method");
        if (callback == null) {
            return;
        }
        if (!isInited || !CommonUtil.isLogin()) {
            LogUtils.e("not init");
            callback.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                    new CTChatMessageException("not init or not login"));
            return;
        }
        final long startTime = System.currentTimeMillis();
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // xmppManager stays null until the bind started by init has completed. A
                    // connect that runs before then fails with "xmpp remote service is null" and
                    // is not retried here.
                    if (xmppManager != null) {
                        if (!xmppManager.isConnected()) {
                            CTLoginInfo info = CommonUtil.getCTLoginInfo();
                            String userId = info.getUserID();
                            String password = info.getPassword();
                            String errorMsg = "";
                            //abtest
                            boolean isSucceeded = xmppManager.loginSync(userId, password, errorMsg, isABTest);
                            if (isSucceeded) {
                                if (callback != null) {
                                    callback.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                                }
                                CTChatLogWriteUtil.logSDKApiPerformance("connnect", startTime, 1);
                            } else {
                                if (callback != null) {
                                    callback.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new
                                            CTChatMessageException(errorMsg));
                                }
                                CTChatLogWriteUtil.logSDKApiPerformance("connnect", startTime, 0);
                            }
                        } else {
                            if (callback != null) {
                                callback.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                            }
                            CTChatLogWriteUtil.logSDKApiPerformance("connnect", startTime, 1);
                        }
                        // The message and conversation observers are created before the
                        // connection, sync and receipt listeners are handed to the service. An
                        // incoming message delivered right after registration therefore finds
                        // messageObserver set. Repeated connects hand over the same listener
                        // objects again.
                        registerMessageObserver();
                        registerConversationObserver();
                        registerConnectionObserver();
                        registerDeliveryReceiptObserver();
                        registerCTChatSyncObserver();
                    } else {
                        if (callback != null) {
                            callback.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, new
                                    CTChatMessageException("xmpp remote service is null"));
                        }
                        CTChatLogWriteUtil.logSDKApiPerformance("connnect", startTime, 0);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                                new CTChatMessageException(e.getMessage()));
                    }
                    CTChatLogWriteUtil.logExceptionMessage(e, "connnect");
                    LogUtils.e("connnect error; message = " + e.getMessage());
                }
            }
        });
    }

    /**
     * Calls the remote service directly on the caller's thread, with no init or null check. Any
     * exception, including RemoteException, goes to the caller.
     */
    public static void reconnect() throws Exception {
        xmppManager.resetConnection();
    }

    /**
     * Posted to the worker thread. It acts only when the proxy exists and reports a live
     * connection, and then disconnects and resets the connection. Failures are only logged; the
     * caller is told nothing.
     */
    public static void disconnect() {
        if (!isInited || !CommonUtil.isLogin()) {
            LogUtils.e("not init");
            return;
        }
        final long startTime = System.currentTimeMillis();
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (xmppManager != null && xmppManager.isConnected()) {
                        xmppManager.disconnect();
                        xmppManager.resetConnection();
                        CTChatLogWriteUtil.logSDKApiPerformance("disconnect", startTime, 1);
                    }
                } catch (Exception e) {
                    CTChatLogWriteUtil.logExceptionMessage(e, "disconnect");
                    LogUtils.e("disconnect error; message = " + e.getMessage());
                }
            }
        });
    }

    /**
     * Null is ignored. The same listener can be added more than once and is then called once per
     * addition.
     */
    public void setOnConversationDeletedListener(OnConversationDeletedListener listener) {
        if (listener == null) {
            return;
        }
        if (conversationDeletedListeners == null) {
            conversationDeletedListeners = new ArrayList<>();
        }
        conversationDeletedListeners.add(listener);
    }

    /**
     * Removes one occurrence, so a listener added twice needs two removals.
     */
    public void removeOnConversationDeletedListener(OnConversationDeletedListener listener) {
        if (listener != null && conversationDeletedListeners != null &&
                conversationDeletedListeners.contains(listener)) {
            conversationDeletedListeners.remove(listener);
        }
    }

    /**
     * Unlike the deletion list, a listener that is already present is not added a second time.
     */
    public void setConnectionStatusChangedListener(OnConnectionStatusChangedListener listener) {
        if (listener == null) {
            return;
        }
        if (connectionStatusListenerList == null) {
            connectionStatusListenerList = new ArrayList<>();
        }
        if (!connectionStatusListenerList.contains(listener)) {
            connectionStatusListenerList.add(listener);
        }
    }

    public void removeConnectionStatusChangedListener(OnConnectionStatusChangedListener listener) {
        if (listener != null && connectionStatusListenerList != null &&
                connectionStatusListenerList.contains(listener)) {
            connectionStatusListenerList.remove(listener);
        }
    }

    /**
     * Sync status listeners are kept by ConversationSyncManager, not by this class.
     */
    public void setSyncStatusChangedListener(OnSyncMessagsStatusChangedListener listener) {
        ConversationSyncManager.getIntance().setSyncStatusChangedListener(listener);
    }

    /**
     * Removes through ConversationSyncManager's own removal method, with the same listener object
     * that was added.
     */
    public void removeSyncStatusChangedListener(OnSyncMessagsStatusChangedListener listener) {
        ConversationSyncManager.getIntance().removeConnectionStatusChangedListener(listener);
    }

    /**
     * MessageManager keeps these listeners per conversation type and ID, so removal needs the same
     * pair.
     */
    public void setConversationMessageSyncListener(ConversationType conversationType,
                                                   String conversationId, MessageManager.OnConversactionMessageSyncListener listener) {
        MessageManager.getInstance().addMessageSyncListener(conversationType, conversationId, listener);
    }

    public void removeConversationMessageSyncListener(ConversationType conversationType,
                                                      String conversationId) {
        MessageManager.getInstance().removeMessageSyncListener(conversationType, conversationId);
    }

    /**
     * Null listeners are ignored. Keys are lower-cased because MessageObserver lower-cases the
     * partner ID before the lookup; for example, key "AbC" is stored as "abc" and hears messages
     * whose partner ID is "ABC". Each key holds one listener, so a second registration replaces
     * the first.
     */
    public void setOnReceiveMessageListener(String businessKey, OnReceiveMessageListener listener) {
        if (listener == null) {
            return;
        }
        if (receiveMessageMap == null) {
            receiveMessageMap = new HashMap<>();
        }
        if (TextUtils.isEmpty(businessKey)) {
            businessKey = DEFAULT_LISTENER_KEY;
        }
        businessKey = businessKey.toLowerCase();
        receiveMessageMap.put(businessKey, listener);
    }

    /**
     * Normalised exactly as in setOnReceiveMessageListener, so passing the same key string removes
     * what it registered.
     */
    public void removeOnReceiveMessageListener(String businessKey) {
        if (receiveMessageMap != null) {
            if (TextUtils.isEmpty(businessKey)) {
                businessKey = DEFAULT_LISTENER_KEY;
            }
            businessKey = businessKey.toLowerCase();
            if (receiveMessageMap.containsKey(businessKey)) {
                receiveMessageMap.remove(businessKey);
            }
        }
    }

    /**
     * Unlike setOnReceiveMessageListener, a null listener throws here instead of being ignored.
     */
    public void setOnConversationChangedListener(String businessKey,
                                                 OnConversationChangedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        if (TextUtils.isEmpty(businessKey)) {
            businessKey = DEFAULT_LISTENER_KEY;
        }
        if (onConversationChangedListenerMap == null) {
            onConversationChangedListenerMap = new HashMap<>();
        }
        // Lower-cased, as ConversationObserver looks up the lower-cased partner ID.
        onConversationChangedListenerMap.put(businessKey.toLowerCase(), listener);
    }

    /**
     * The same normalisation as registration: an empty key becomes DEFAULT_LISTENER_KEY, and the
     * key is lower-cased before removal.
     */
    public void removeOnConversationChangedListener(String businessKey) {
        if (onConversationChangedListenerMap != null) {
            if (TextUtils.isEmpty(businessKey)) {
                businessKey = DEFAULT_LISTENER_KEY;
            }
            businessKey = businessKey.toLowerCase();
            if (onConversationChangedListenerMap.containsKey(businessKey)) {
                onConversationChangedListenerMap.remove(businessKey);
            }
        }
    }

    /**
     * With a null resultCallback nothing is done and nothing is reported. Before init, ERROR is
     * reported at once. Otherwise the worker thread takes over: card, image and audio content goes
     * to CTChatFileMessageManager. Other content is stored, its conversation is created or moved
     * to the sent time, listeners are notified, and the message goes to the remote service or
     * CTChatMessageManager. SENDING is reported after that hand-off, and the final status comes
     * later.
     */
    public void sendMessage(final CTChatMessage message, final CTChatSendMessageCallBack resultCallback) {
        if (resultCallback == null) {
            return;
        }
        if (!isInited) {
            LogUtils.e("not init");
            resultCallback.onSent(message, MessageSendStatus.ERROR,
                    "not init or not login");
            return;
        }

        if (!isABTest) {
            // Stored before the task is posted, so the callback is in the map before the message
            // can reach the service; the ack finds it by this same local ID.
            sendMessageCallBackMap.put(message.getLocalId(), resultCallback);
        }
        final long startTime = System.currentTimeMillis();
        final CTChatClient chatClient = getInstance(bizCode);
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    CTChatMessageContent messageContent = message.getContent();
                    if (messageContent instanceof CTChatCardMessage) {
                        // Card, image and audio content is handed entirely to
                        // CTChatFileMessageManager together with the callback. This method writes
                        // nothing to the db for them, and audio gets no conversation observer.
                        CTChatFileMessageManager.doCardMessageImageUpload(xmppManager, !isABTest, ((CTChatCardMessage)
                                messageContent).getImageBase64(), message, resultCallback, conversationObserver);
                    } else if (messageContent instanceof CTChatImageMessage) {
                        CTChatFileMessageManager.doImageMessageUpload(xmppManager, !isABTest,
                                message, resultCallback, conversationObserver);
                    } else if (messageContent instanceof CTChatAudioMessage) {
                        CTChatFileMessageManager.doVoiceMessageUpload(xmppManager, !isABTest, message, resultCallback);
                    } else {
                        // Maps the conversation type to the string stored on new conversations and
                        // sent with the partner-info request; any other type stays "normal".
                        String conversationType = "normal";
                        if (message.getConversationType() == ConversationType.group_chat) {
                            conversationType = "groupchat";
                        } else if (message.getConversationType() == ConversationType.chat) {
                            conversationType = "chat";
                        }
                        // Written first and then read back by local ID. If no row is found the
                        // insert failed, and ERROR is reported without any send.
                        CTChatMessageDbStore.instance().insertMessage(message);
                        CTChatMessage tempMessage = CTChatMessageDbStore.instance()
                                .messageForLocalId(message.getLocalId());
                        if (tempMessage != null) {
                            // For an existing conversation, only its last-activity time moves to
                            // the sent time, written as a decimal string. A new conversation is
                            // built from the message with createTime "0". For one-to-one chats its
                            // title and avatar come from the partner's stored profile, and an
                            // empty nick falls back to CommonUtil.encryptUID of the partner ID.
                            CTConversationInfo info = CTChatConversationDbStore.instance().conversationForId(message.getPartnerJId());
                            if (info != null) {
                                CTChatConversationDbStore.instance().updateLastMsgAtForConversationId(message.getPartnerJId(),
                                        "" + message.getSentTime());
                            } else {
                                info = new CTConversationInfo();
                                info.setPartnerId(message.getPartnerJId());
                                info.setOwnerId(message.getSenderJId());
                                info.setType(conversationType);
                                // A bizType that does not parse as an int becomes 0.
                                info.setBizType(StringUtils.toInt(message.getBizType(), 0));
                                info.setLastActivityTime("" + message.getSentTime());
                                info.setCreateTime("0");
                                if ("chat".equalsIgnoreCase(conversationType)) {
                                    info.setIsBlock(false);
                                    CTChatUserInfo chatUserInfo = CTChatUserInfoDbStore.instance().userForID(message.getPartnerJId());
                                    if (chatUserInfo != null) {
                                        String nick = chatUserInfo.getNick();
                                        if (TextUtils.isEmpty(nick)) {
                                            nick = CommonUtil.encryptUID(message.getPartnerJId());
                                        }
                                        info.setTitle(nick);
                                        String avatarUrl = chatUserInfo.getPortraitUrl();
                                        if (!TextUtils.isEmpty(avatarUrl)) {
                                            info.setAvatarUrl(avatarUrl);
                                        }
                                    } else {
                                        info.setAvatarUrl("");
                                        info.setTitle("");
                                    }
                                }
                                CTChatConversationDbStore.instance().insertConversation(info);
                                // Asks the server for the partner's details without a callback, so
                                // the local conversation is what listeners see here.
                                CTChatRequestAPI.requestPartnerInfo(conversationType,
                                        message.getPartnerJId(), null);
                            }

                            try {
                                if (conversationObserver != null) {
                                    // Read again from the store, so listeners get the saved row. A
                                    // failure while notifying is only logged and does not stop the
                                    // send.
                                    info = CTChatConversationDbStore.instance().conversationForId(message.getPartnerJId());
                                    conversationObserver.notifyConversation(info);
                                } else {
                                    LogUtils.d("sendMessage conversationObserver is null");
                                }
                            } catch (Exception e) {
                                LogUtils.d("send message notify conversation state change error; " + e.getMessage());
                            }

                            try {
                                // When isABTest is false the message goes through the remote
                                // service. If the connection has not been started yet, connecting
                                // comes first and the send happens in its callback, whatever the
                                // connect result; an exception from that deferred send is dropped.
                                // A started one may still wait on this thread to be set up, so
                                // the send is queued behind it.
                                if (!isABTest) {
                                    // Read before mayBeInitConnnect below sets the flag. The send
                                    // task can then tell whether it was queued directly or behind
                                    // a new connect, and only the direct path reports a failed
                                    // remote send.
                                    final boolean connected = isConnectionInited;
                                    final Runnable send = new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                xmppManager.sendMessage(message);
                                            } catch (Exception e) {
                                                if (connected) {
                                                    message.setSendStatus(MessageSendStatus.ERROR);
                                                    resultCallback.onSent(message, MessageSendStatus.ERROR, e.getMessage());
                                                }
                                            }
                                        }
                                    };
                                    if (connected) {
                                        mWorkHandler.post(send);
                                    } else {
                                        mayBeInitConnnect(new CTChatResultCallBack() {
                                            @Override
                                            public void onResult(ErrorCode errorCode, Object returnValue, Exception exception) {
                                                // Queued too: connnect registers the observer that
                                                // hears the ack only after this callback.
                                                mWorkHandler.post(send);
                                            }
                                        });
                                    }
                                } else {
                                    // Experiment path: CTChatMessageManager sends the message and
                                    // owns the callback from here on, and a connection is still
                                    // started without waiting for its result.
                                    CTChatMessageManager.getInstance(CommonUtil.getContext()).
                                            sendMessage(message, resultCallback);
                                    mayBeInitConnnect(null);
                                }
                                // On the remote path the send itself is posted behind this task,
                                // so SENDING reaches the caller before any result of that send.
                                resultCallback.onSent(message, MessageSendStatus.SENDING, "sending...");
                            } catch (Exception e) {
                                CTChatLogWriteUtil.logSDKApiPerformance("sendMessage", startTime, 1);
                                message.setSendStatus(MessageSendStatus.ERROR);
                                resultCallback.onSent(message, MessageSendStatus.ERROR, e.getMessage());
                            }
                        } else {
                            CTChatLogWriteUtil.logSDKApiPerformance("sendMessage", startTime, 0);
                            message.setSendStatus(MessageSendStatus.ERROR);
                            resultCallback.onSent(message, MessageSendStatus.ERROR, "insert local db failed");
                        }
                    }
                } catch (Exception e) {
                    CTChatLogWriteUtil.logSDKApiPerformance("sendMessage", startTime, 0);
                    message.setSendStatus(MessageSendStatus.ERROR);
                    resultCallback.onSent(message, MessageSendStatus.ERROR, "sendMessage failed");
                }
            }
        });
    }

    /**
     * load history messages before the lastMessage
     * or load messages recently when the param lastMessage is null
     *
     * @param conversationType
     * @param conversationId
     * @param number
     * @param lastMessage
     * @param callBack
     */
    public void getMessages(final ConversationType conversationType, final String conversationId,
                            final int number, final CTChatMessage lastMessage,
                            final CTChatResultCallBack<List<CTChatMessage>> callBack) {
        // Works synchronously on the caller's thread and calls back before returning, unless
        // history must come from the server. With lastMessage null it returns the latest number
        // messages and queues pullMessages. With lastMessage set it returns up to number messages
        // sent before lastMessage's sent time. If there are none and the stored copy has needSync
        // 1, MessageSyncByActivityConManager fetches history and calls back instead.
        LogUtil.e("imkit getMessages start" + System.currentTimeMillis());
        if (callBack == null) {
            return;
        }
        if (!isInited || !CommonUtil.isLogin()) {
            LogUtils.e("not init");
            callBack.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null,
                    new CTChatMessageException("user info is null,please login"));
            return;
        }
        // number must be at least 1, so for example a request with number 0 fails here. This check
        // also keeps pullMessages from ever receiving an empty ID and throwing.
        if (conversationType == null || TextUtils.isEmpty(conversationId) || number < 1) {
            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                    new CTChatMessageException("params error:conversationType="
                            + conversationType + ",partnerJid=" + conversationId + ",limit=" + number
                            + ",chatMessage=" + lastMessage));
            return;
        }
        final long startTime = System.currentTimeMillis();
        LogUtil.e("imkit getMessages db start" + System.currentTimeMillis());
        List<CTChatMessage> tempLocalMessages = null;
        if (lastMessage == null) {
            tempLocalMessages = CTChatMessageDbStore.instance().latestMessagesForConversationAndLimit(conversationId, number);
            pullMessages(conversationId);
        } else {
            tempLocalMessages = CTChatMessageDbStore.instance().messagesBeforeTimestampForConversationAndLimit(conversationId, number,
                    lastMessage.getSentTime());
            if (tempLocalMessages == null || tempLocalMessages.size() == 0) {
                // 本地没有消息，再次尝试从服务器获取数据
                String messageId = lastMessage.getMessageId();
                String localId = lastMessage.getLocalId();
                Message tempMessageBackUp = null;
                // The stored copy is looked up by server message ID unless that ID is "-1", which
                // the code treats as no ID, in which case the local ID is used.
                if (!"-1".equalsIgnoreCase(messageId)) {
                    tempMessageBackUp = CTChatMessageDbStore.instance().messageEntiyForId(messageId);
                } else if (!"-1".equalsIgnoreCase(localId)) {
                    tempMessageBackUp = CTChatMessageDbStore.instance().messageEntiyForLocalId(localId);
                }
                //tempMessageBackUp需要同步标记
                if (tempMessageBackUp != null && tempMessageBackUp.getNeedSync() == 1) {
                    MessageSyncByActivityConManager.getInstance().getHistoryMessage(tempMessageBackUp, number, callBack);
                    return;
                }
            }
        }
        LogUtil.e("imkit getMessages sort start" + System.currentTimeMillis());
        if (tempLocalMessages != null) {
            // Sorted by CTChatMessage's natural order before delivery, whichever query produced
            // the list.
            Collections.sort(tempLocalMessages);
        }
        LogUtil.e("imkit getMessages sort end" + System.currentTimeMillis());
        callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, tempLocalMessages, null);
        CTChatLogWriteUtil.logSDKApiPerformance("getMessages", startTime, 1);
    }

    /**
     * A synchronous store query for messages of one bType in a conversation, starting from
     * lastMessageId in the given order. It returns null before init or login, and for a missing
     * type or ID. A lastMessageId that is neither empty, "-1" nor numeric makes Integer.parseInt
     * throw NumberFormatException to the caller.
     */
    public List<CTChatMessage> getMessagesByBType(ConversationType conversationType, String conversationId,
                                                  int number, String lastMessageId, int bTypeValue, int order) {
        if (!isInited || !CommonUtil.isLogin()) {
            LogUtils.e("not init");
            return null;
        }
        List<CTChatMessage> tempMsgList = null;
        if (!TextUtils.isEmpty(lastMessageId) && !"-1".equalsIgnoreCase(lastMessageId)) {
            int lastMsgIdVal = Integer.parseInt(lastMessageId);
        }
        if (conversationType == null || TextUtils.isEmpty(conversationId)) {
            return tempMsgList;
        }
        tempMsgList = CTChatMessageDbStore.instance().messagesForMsgType(conversationId,
                "" + bTypeValue, lastMessageId, number, order);
        return tempMsgList;
    }

    /**
     * Only creates the observer. It is not handed to the service, because doReceiveCTChatMessage
     * and the managers call it directly.
     */
    private static void registerMessageObserver() {
        try {
            if (messageObserver == null) {
                messageObserver = new MessageObserver();
            }
        } catch (Exception e) {
            LogUtils.e("registerMessageObserver error; message = " + e.getMessage());
        }
    }

    /**
     * Setting the field to null is the whole unregistration; any code that reads the field
     * afterwards sees null.
     */
    private static void unRegisterMessageObserver() {
        try {
            if (messageObserver != null) {
                messageObserver = null;
            }
        } catch (Exception e) {
            LogUtils.e("registerMessageObserver error; message = " + e.getMessage());
        }
    }

    /**
     * Recreates the conversation observer after a logout. It stays local to this process, like
     * messageObserver.
     */
    private static void registerConversationObserver() {
        try {
            if (conversationObserver == null) {
                conversationObserver = new ConversationObserver();
            }
        } catch (Exception e) {
            LogUtils.e("registerMessageObserver error; message = " + e.getMessage());
        }
    }

    /**
     * Setting the field to null is all that happens; the notification sites in this class check
     * for null before use.
     */
    private static void unRegisterConversationObserver() {
        try {
            if (conversationObserver != null) {
                conversationObserver = null;
            }
        } catch (Exception e) {
            LogUtils.e("registerMessageObserver error; message = " + e.getMessage());
        }
    }

    /**
     * Hands the connection observer to the remote service, and is skipped silently while the proxy
     * is null. Remote errors are only logged.
     */
    private static void registerConnectionObserver() {
        try {
            if (xmppManager != null) {
                if (connectionObserver == null) {
                    connectionObserver = new ConnectionObserver();
                }
                xmppManager.addConnectionListener(connectionObserver);
            }
        } catch (Exception e) {
            LogUtils.e("registerMessageObserver error; message = " + e.getMessage());
        }
    }

    /**
     * The observer object is kept after removal, so a later connect hands the same instance over
     * again.
     */
    private static void unRegisterConnectionObserver() {
        try {
            if (xmppManager != null && connectionObserver != null) {
                xmppManager.removeConnectionListener(connectionObserver);
            }
        } catch (Exception e) {
            LogUtils.e("registerMessageObserver error; message = " + e.getMessage());
        }
    }

    /**
     * Lets the remote service ask for syncs through CTChatSyncObserver; skipped while the proxy is
     * null.
     */
    private static void registerCTChatSyncObserver() {
        try {
            if (xmppManager != null) {
                if (syncObserver == null) {
                    syncObserver = new CTChatSyncObserver();
                }
                xmppManager.addCTChatSyncListner(syncObserver);
            }
        } catch (Exception e) {
            LogUtils.e("sync registerCTChatSyncObserver error; message = " + e.getMessage());
        }
    }

    /**
     * Detaches the sync observer from the service but keeps the object for the next connect.
     */
    private static void unRegisterCTChatSyncObserver() {
        try {
            if (xmppManager != null && syncObserver != null) {
                xmppManager.removeCTChatSyncListener(syncObserver);
            }
        } catch (Exception e) {
            LogUtils.e("sync unRegisterCTChatSyncObserver error; message = " + e.getMessage());
        }
    }

    /**
     * Lets the remote service deliver acks and incoming messages; without this registration
     * nothing arrives through DeliveryReceiptObserver.
     */
    private static void registerDeliveryReceiptObserver() {
        try {
            if (xmppManager != null) {
                if (deliveryReceiptObserver == null) {
                    deliveryReceiptObserver = new DeliveryReceiptObserver();
                }
                xmppManager.addDeliveryReceiptListener(deliveryReceiptObserver);
            }
        } catch (Exception e) {
            LogUtils.e("registerDeliveryReceiptObserver error; message = " + e.getMessage());
        }
    }

    /**
     * Detaches the receipt observer, so acks and messages the service sends afterwards do not
     * reach this process.
     */
    private static void unRegisterDeliveryReceiptObserver() {
        try {
            if (xmppManager != null && deliveryReceiptObserver != null) {
                xmppManager.removeDeliveryReceiptListener(deliveryReceiptObserver);
            }
        } catch (Exception e) {
            LogUtils.e("sync unRegisterDeliveryReceiptObserver error; message = " + e.getMessage());
        }
    }


    /**
     * Always pulls messages along with the conversations. synctype is passed on, and types 4 to 7
     * also send the notification broadcast.
     */
    private void preloadData(int synctype) {
        LogUtils.d("enter preloadData method");
        pullConversationInfos(true, synctype);
    }

    /**
     * Loads the first 20 conversations, without their latest messages, on the worker thread.
     * ConversationManager calls the callback, and needSyncData is passed on unchanged.
     */
    public void getConversations(final boolean needSyncData, final CTChatResultCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!isInited || !CommonUtil.isLogin()) {
            LogUtils.e("not init");
            callback.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null,
                    new CTChatMessageException("user info is null,please login"));
            return;
        }
        CTChatClient chatClient = getInstance(bizCode);
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                ConversationManager.getInstance().getConversations(null, 20, false,
                        ConversationType.normal, callback, conversationObserver, messageObserver, 0, needSyncData);
            }
        });
    }

    /**
     * The same as the two-argument form, except that the caller chooses whether each conversation
     * comes with its latest message.
     */
    public void getConversations(final boolean isHasLatestMessage,
                                 final boolean needSyncData,
                                 final CTChatResultCallBack callback) {
        if (callback == null) {
            CTChatLogWriteUtil.logGetConversation(0, false, "call back is null");
            return;
        }
        if (!CommonUtil.isLogin() || !isInited) {
            LogUtils.e("not init");
            CTChatLogWriteUtil.logGetConversation(0, false, "not init");
            callback.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null,
                    new CTChatMessageException("user info is null,please login"));
            return;
        }
        CTChatClient chatClient = getInstance(bizCode);
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                ConversationManager.getInstance().getConversations(null, 20, isHasLatestMessage,
                        ConversationType.normal, callback, conversationObserver, messageObserver, 0, needSyncData);
            }
        });

    }

    /**
     * Filters by conversationType and passes 0 as the count instead of 20; ConversationManager
     * decides how 0 is handled.
     */
    public void getConversationsByType(final ConversationType conversationType,
                                       final boolean isHasLatestMessage,
                                       final boolean needSyncData,
                                       final CTChatResultCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!isInited || !CommonUtil.isLogin()) {
            LogUtils.e("not init");
            callback.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null,
                    new CTChatMessageException("user info is null,please login"));
            return;
        }
        CTChatClient chatClient = getInstance(bizCode);
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                ConversationManager.getInstance().getConversations(null, 0, isHasLatestMessage,
                        conversationType, callback, conversationObserver, messageObserver, 0, needSyncData);
            }
        });
    }

    /**
     * get one conversation
     *
     * @param conversationType conversation type
     * @param partnerId        partnerJid
     * @return CTConversationInfo
     */
    public CTConversationInfo getConversation(ConversationType conversationType, final String partnerId,
                                              final CTChatResultCallBack callBack) {
        // Returns the stored conversation, or null, at once, and also asks ConversationManager to
        // refresh it by partner ID. On success the callback gets SUCCESS with no value, and the
        // refreshed row is pushed to listeners. The object returned here can therefore be older
        // than what listeners receive.
        if (!isInited || !CommonUtil.isLogin()) {
            LogUtils.e("not init");
            if (callBack != null) {
                callBack.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null,
                        new CTChatMessageException("user info is null,please login"));
            }
            return null;
        }
        long startTime = System.currentTimeMillis();
        ConversationManager.getInstance().getConversationInfoByJid(partnerId,
                new CTChatResultCallBack() {
                    @Override
                    public void onResult(ErrorCode errorCode, Object object, Exception exception) {
                        if (errorCode == ErrorCode.SUCCESS) {
                            if (callBack != null) {
                                callBack.onResult(ErrorCode.SUCCESS, null, null);
                            }
                            try {
                                CTChatClient client = getInstance(bizCode);
                                if (conversationObserver != null) {
                                    CTConversationInfo conversation = ConversationManager.getInstance().getConversationByPartnerId(partnerId, false);
                                    client = getInstance(bizCode);
                                    conversationObserver.notifyConversation(conversation);
                                }
                            } catch (Exception e) {
                                LogUtils.e("send message notify conversation " +
                                        "state change error; " + e.getMessage());
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onResult(ErrorCode.FAILED, null, exception);
                            }
                        }
                    }
                });
        // Read right after the refresh was requested, so whether it already shows the refresh
        // depends on whether ConversationManager answered synchronously.
        CTConversationInfo info = ConversationManager.getInstance().queryConversationFromDB(partnerId);
        CTChatLogWriteUtil.logSDKApiPerformance("getConversation", startTime, 1);
        return info;
    }

    /**
     * load conversations from the lastItem to load number
     *
     * @param conversationType conversation type
     * @param containMessage   is contain messages
     * @param number           load conversation number when containMessage is false,
     *                         or load messaages and conversations when containMessage is true
     * @param lastItem         timestamp to load conversations from
     * @param callBack         callback after getting conversations
     */
    public void loadConversations(final ConversationType conversationType, final boolean containMessage,
                                  final int number, final String lastItem, final boolean needSyncData, final
                                  CTChatResultCallBack callBack) {

        // lastItem becomes the first argument of ConversationManager.getConversations, where both
        // getConversations overloads pass null. Loading runs on the worker thread, and
        // ConversationManager calls the callback.
        if (callBack == null) {
            return;
        }
        if (!isInited || !CommonUtil.isLogin()) {
            LogUtils.e("not init or not login");
            CTChatLogWriteUtil.logGetConversation(0, false, "not init");
            callBack.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null,
                    new CTChatMessageException("user info is null,please login"));
            return;
        }
        CTChatClient chatClient = getInstance(bizCode);
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                ConversationManager.getInstance().getConversations(lastItem, number, containMessage,
                        conversationType, callBack, conversationObserver, messageObserver, 0, needSyncData);
            }
        });

    }

    /**
     * Counts on the worker thread. The finally block reports SUCCESS in every case, with a count
     * of 0 if the query throws.
     */
    public void getAllUnreadMessageCount(CTChatResultCallBack callBack) {
        if (callBack == null) {
            return;
        }
        if (!isInited || !CommonUtil.isLogin()) {
            callBack.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null,
                    new CTChatMessageException("user info is null,please login"));
            CTChatLogWriteUtil.logApiAllUnreadMessageCount(0, false);
            return;
        }
        final long start = System.currentTimeMillis();
        final CTChatClient client = getInstance(bizCode);
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                try {
                    count = CTChatMessageDbStore.instance().unReadCountForAllConversation();
                } finally {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, count, null);
                    CTChatLogWriteUtil.logApiAllUnreadMessageCount(0, true);
                    CTChatLogWriteUtil.logSDKApiPerformance("getAllUnreadMessageCount", start, 1);
                }
            }
        });
    }

    /**
     * Synchronous, with no init or login check; an empty ID gives 0 without touching the store.
     */
    public int getUnreadMessageCountByConversationId(String conversationId) {
        int count = 0;
        if (!TextUtils.isEmpty(conversationId)) {
            count = CTChatMessageDbStore.instance().unReadCountMessageForConversation(conversationId);
        }
        return count;
    }

    /**
     * Synchronous and unchecked; the count it returns is also written to the log.
     */
    public int getAllUnreadMessageCount() {
        int count = CTChatMessageDbStore.instance().
                unReadCountForAllConversation();
        CTChatLogWriteUtil.logApiAllUnreadMessageCount(count, true);
        return count;
    }

    /**
     * Synchronous count of the stored conversations.
     */
    public int getConversationCount() {
        int count = CTChatConversationDbStore.instance()
                .queryConversationCountByOwnerId();
        return count;
    }

    /**
     * Synchronous count of all stored messages across conversations.
     */
    public int getTotalMessageCount() {
        int count = CTChatMessageDbStore.instance()
                .allMessagsCountForAllConversation();
        return count;
    }

    /**
     * Every failure passes 0 as the value, so a caller can read the value as an int whatever the
     * outcome. The counting itself runs on the worker thread.
     */
    public void getUnreadMessageCount(final ConversationType conversationType,
                                      final String partnerId,
                                      final CTChatResultCallBack callBack) {
        if (callBack == null) {
            return;
        }
        if (!isInited || !CommonUtil.isLogin()) {
            callBack.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, 0,
                    new CTChatMessageException("user info is null,please login"));
            return;
        }
        if (TextUtils.isEmpty(partnerId)) {
            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, 0,
                    new CTChatMessageException("partnerId is null"));
            return;
        }
        final long start = System.currentTimeMillis();
        final CTChatClient client = getInstance(bizCode);
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                try {
                    count = CTChatMessageDbStore.instance().unReadCountMessageForConversation(partnerId);
                } finally {
                    callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, count, null);
                    CTChatLogWriteUtil.logSDKApiPerformance("getUnreadMessageCount", start, 1);
                }
            }
        });
    }

    /**
     * Runs on the message store's own read handler rather than mWorkHandler. After every message
     * of the partner is marked read, SUCCESS is reported and the conversation goes to listeners.
     * ConversationObserver recomputes its unread count, so listeners see the new count.
     */
    public void markMessageAsRead(final ConversationType conversationType,
                                  final String partnerId,
                                  final CTChatResultCallBack callBack) {
        if (!isInited || !CommonUtil.isLogin()) {
            if (callBack != null) {
                callBack.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null,
                        new CTChatMessageException("user info is null,please login"));
            }
            return;
        }
        if (TextUtils.isEmpty(partnerId)) {
            if (callBack != null) {
                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                        new CTChatMessageException("partnerId is null"));
            }
            return;
        }
        final long startTime = System.currentTimeMillis();
        CTChatMessageDbStore.instance().getReadDbHandler().post(new Runnable() {
            @Override
            public void run() {
                if (CTChatMessageDbStore.instance().updateAllMessageReadedForConversation(partnerId, false)) {
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS, null, null);
                        CTChatLogWriteUtil.logSDKApiPerformance("markMessageAsRead", startTime, 1);
                    }
                    try {
                        if (conversationObserver != null) {
                            CTConversationInfo conversation = ConversationManager.getInstance().getConversationByPartnerId(partnerId, false);
                            conversationObserver.notifyConversation(conversation);
                        } else {
                            LogUtils.d("markMessageAsRead conversationObserver is null");
                        }
                    } catch (Exception e) {
                        LogUtils.d("send message notify conversation state change error; " + e.getMessage());
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null, null);
                    }
                }
            }
        });
        // Logged with result 0 at once, before the posted update has run; the task logs its own
        // success entry.
        CTChatLogWriteUtil.logSDKApiPerformance("markMessageAsRead", startTime, 0);
    }

    /**
     * Sends a read receipt only for the logged-in user: selfUid must equal CommonUtil.getUserId(),
     * ignoring case. CTChatRequestAPI makes the request and calls the callback; nothing local
     * changes here.
     */
    public void doMessageReadReceipt(final ConversationType conversationType,
                                     final String selfUid,
                                     final String partnerJid,
                                     final CTChatResultCallBack callBack) {

        if (!isInited || !CommonUtil.isLogin()) {
            if (callBack != null) {
                callBack.onResult(CTChatResultCallBack.ErrorCode.LOGIN_FAILED, null,
                        new CTChatMessageException("user info is null,please login"));
            }
            return;
        }
        if (conversationType == null || TextUtils.isEmpty(selfUid) ||
                TextUtils.isEmpty(partnerJid)) {
            if (callBack != null) {
                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                        new CTChatMessageException("params have null,please check:conversationType=" +
                                conversationType + ",selfUid=" + selfUid + ",partnerId=" + partnerJid));
            }
            return;
        }
        if (!selfUid.equalsIgnoreCase(CommonUtil.getUserId())) {
            if (callBack != null) {
                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                        new CTChatMessageException("selfUid is not login user"));
            }
            return;
        }
        CTChatRequestAPI.updateMessageReceiptStatus(conversationType, partnerJid, callBack);

    }

    /**
     * An empty partnerId throws even before the init check. Without init or login, FAILED is
     * reported only when a callback exists. The deletion runs on the worker thread through
     * ConversationManager, which reports the result; the deletion listeners are not called from
     * here.
     */
    public void deleteConversation(final String partnerId, final CTChatResultCallBack callBack) {
        if (TextUtils.isEmpty(partnerId)) {
            CTChatLogWriteUtil.logDeleteConversation("", false);
            throw new IllegalArgumentException("partnerId is empty");
        }
        if (!isInited || !CommonUtil.isLogin()) {
            if (callBack != null) {
                CTChatLogWriteUtil.logDeleteConversation("", false);
                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                        new CTChatMessageException("not init or not login"));
            }
            return;
        }
        final long startTime = System.currentTimeMillis();
        CTChatClient client = CTChatClient.getInstance(bizCode);
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                ConversationManager.getInstance().deleteConversation(partnerId, callBack);
                CTChatLogWriteUtil.logSDKApiPerformance("deleteConversation", startTime, 1);
            }
        });

    }

    /**
     * Fetches newer messages for one stored conversation, starting from its msgIdSyncAt mark;
     * unknown conversations are skipped. An empty ID throws, a missing init or login returns
     * silently, and failures are only logged. Results reach listeners through the two observers.
     */
    public void pullMessages(final String partnerJid) {
        if (TextUtils.isEmpty(partnerJid)) {
            throw new IllegalArgumentException("partnerId is empty");
        }
        if (!isInited || !CommonUtil.isLogin()) {
            return;
        }
        CTChatClient client = CTChatClient.getInstance(bizCode);
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    CTConversationInfo tempConversationInfo =
                            CTChatConversationDbStore.instance().conversationForId(partnerJid);
                    if (tempConversationInfo != null) {
                        MessageSyncByActivityConManager.getInstance().getLatestMessage(tempConversationInfo,
                                tempConversationInfo.getMsgIdSyncAt(), messageObserver,
                                conversationObserver);
                    }
                } catch (Exception e) {
                    LogUtils.d("pullMessages error; message = " + e.getMessage());
                }
            }
        });
    }

    /**
     * Sync types used in this class: 1 after login, 6 on returning to the foreground, 7 after a
     * reconnection, and whatever the service passes to CTChatSyncObserver. On the worker thread, a
     * pull starts only when ConversationSyncManager.isCanSync allows it; otherwise the call does
     * nothing. Each started sync gets a fresh UUID tag that goes to both startSync and the server
     * pull.
     */
    public static void pullConversationInfos(final boolean needPullMessages, final int syncType) {
        if (!isInited || !CommonUtil.isLogin()) {
            return;
        }
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (ConversationSyncManager.getIntance().isCanSync()) {
                        String syncTag = UUID.randomUUID().toString();
                        ConversationSyncManager.getIntance().startSync(syncTag);
                        ConversationManager.getInstance()
                                .pullConversationActivityFromServer(conversationObserver,
                                        messageObserver, "0", needPullMessages, syncType, null, syncTag);
                    }
                } catch (Exception e) {
                    LogUtils.e("getConversationList error; message = " + e.getMessage());
                }
            }
        });

        // these sync types also broadcast a notification sync
        if (syncType == 4 ||
                syncType == 5 ||
                syncType == 6 ||
                syncType == 7) {
            // Sent from the calling thread right away, whether or not the posted pull later finds
            // a sync already running.
            sendNotifySync();
        }
    }

    /**
     * An implicit broadcast that carries only an action; every receiver registered for that action
     * gets it.
     */
    private static void sendNotifySync() {
        Intent intent = new Intent();
        intent.setAction("CHAT_NOTIFICATION_SYNC_ADVISOR");
        CommonUtil.getContext().sendBroadcast(intent);
    }

    /**
     * Reports the stored members from the worker thread, then asks the server to refresh the group
     * without a callback, so updated members only show on a later call. The SUCCESS result carries
     * a CTChatMessageException with the text "success" as its exception argument. number must be
     * positive but is not passed to the store.
     */
    public void getGroupMembers(final String groupId, int number,
                                final CTChatResultCallBack<List<CTChatGroupMember>> callBack) {
        if (callBack == null) {
            return;
        }
        if (TextUtils.isEmpty(groupId) || number <= 0) {
            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                    new CTChatMessageException("params is invalid"));
            return;
        }
        if (!isInited || !CommonUtil.isLogin()) {
            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                    new CTChatMessageException("not init or not login"));
            return;
        }
        final long startTime = System.currentTimeMillis();
        CTChatClient client = CTChatClient.getInstance(bizCode);
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {

                callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS,
                        CTChatGroupMemberDbStore.instance().allMembersForGroupId(groupId),
                        new CTChatMessageException("success"));
                CTChatRequestAPI.requesetGroupInfo(groupId, null);
                CTChatLogWriteUtil.logSDKApiPerformance("getGroupMembers", startTime, 1);
            }
        });
    }

    /**
     * Like getGroupMembers, but reads activityMembersForGroupId and logs under the same
     * performance name.
     */
    public void getActivityGroupMembers(final String groupId, int number,
                                        final CTChatResultCallBack<List<CTChatGroupMember>> callBack) {
        if (callBack == null) {
            return;
        }
        if (TextUtils.isEmpty(groupId) || number <= 0) {
            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                    new CTChatMessageException("params is invalid"));
            return;
        }
        if (!isInited || !CommonUtil.isLogin()) {
            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                    new CTChatMessageException("not init or not login"));
            return;
        }
        final long startTime = System.currentTimeMillis();
        CTChatClient client = CTChatClient.getInstance(bizCode);
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {

                callBack.onResult(CTChatResultCallBack.ErrorCode.SUCCESS,
                        CTChatGroupMemberDbStore.instance().activityMembersForGroupId(groupId),
                        new CTChatMessageException("success"));
                CTChatRequestAPI.requesetGroupInfo(groupId, null);
                CTChatLogWriteUtil.logSDKApiPerformance("getGroupMembers", startTime, 1);
            }
        });
    }

    /**
     * Returns the stored record, or null, and also requests a fresh copy with no callback; the
     * answer only shows in later reads.
     */
    public CTChatGroupInfo getGroupInfo(final String groupId) {
        if (TextUtils.isEmpty(groupId) || !isInited || !CommonUtil.isLogin()) {
            return null;
        }
        final long startTime = System.currentTimeMillis();
        CTChatRequestAPI.requesetGroupInfo(groupId, null);
        CTChatGroupInfo info = CTChatGroupInfoDbStore.instance().recordForGroupId(groupId);
        CTChatLogWriteUtil.logSDKApiPerformance("getGroupInfo", startTime, 1);
        if (info != null) {
            return info;
        }
        return null;
    }

    /**
     * Prefers the server's answer. On failure or a null value it falls back to the stored record,
     * and reports FAILED only when neither exists. There is no init or login check, and an empty
     * ID or a null callback returns without any callback.
     */
    public void getGroupInfo(final String groupId, final CTChatResultCallBack<CTChatGroupInfo> callBack) {
        if (TextUtils.isEmpty(groupId) || callBack == null) {
            return;
        }
        CTChatRequestAPI.requesetGroupInfo(groupId, new CTChatResultCallBack() {
            @Override
            public void onResult(ErrorCode errorCode, Object returnValue, Exception exception) {
                if (errorCode == ErrorCode.SUCCESS && returnValue != null) {
                    callBack.onResult(ErrorCode.SUCCESS, (CTChatGroupInfo) returnValue, null);
                } else {
                    CTChatGroupInfo info = CTChatGroupInfoDbStore.instance().recordForGroupId(groupId);
                    if (info != null) {
                        callBack.onResult(ErrorCode.SUCCESS, info, null);
                        return;
                    }
                    callBack.onResult(ErrorCode.FAILED, null,
                            new CTChatMessageException("getGroupInfo error"));
                }
            }
        });
    }

    /**
     * A synchronous store lookup; empty IDs or a missing init or login give null.
     */
    public CTChatGroupMember getGroupMember(final String groupId, final String memId) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(memId) ||
                !isInited || !CommonUtil.isLogin()) {
            return null;
        }
        final long startTime = System.currentTimeMillis();
        CTChatGroupMember info =
                CTChatGroupMemberDbStore.instance().getGrogupMember(groupId, memId);
        CTChatLogWriteUtil.logSDKApiPerformance("getGroupMember", startTime, 1);
        return info;
    }

    /**
     * role must be non-negative; the store is asked for the group's member with that role.
     */
    public CTChatGroupMember getGroupMemberForRole(String groupId, int role) {
        if (TextUtils.isEmpty(groupId) || role < 0 || !isInited || !CommonUtil.isLogin()) {
            return null;
        }
        final long startTime = System.currentTimeMillis();
        CTChatGroupMember info = CTChatGroupMemberDbStore.instance().getGrogupMemberForRole(groupId, role);
        CTChatLogWriteUtil.logSDKApiPerformance("getGroupMember", startTime, 1);
        return info;
    }

    /**
     * Builds a profile from local data only and never returns null; empty input gives a blank
     * object with no ID. The logged-in user's profile comes from the login info. In one-to-one
     * chats the other user's nick and avatar are the conversation's title and avatar, and in group
     * chats they come from the stored member row. Other types get only the ID.
     */
    public CTChatUserInfo getCTChatUserInfo(String conversationId,
                                            String memberUid, ConversationType conversationType) {
        CTChatUserInfo tempUserInfo = new CTChatUserInfo();
        if (TextUtils.isEmpty(conversationId) || TextUtils.isEmpty(memberUid) || conversationType == null) {
            return tempUserInfo;
        }

        tempUserInfo.setUserID(memberUid);
        if (StringUtil.equalsIgnoreCase(memberUid, CommonUtil.getUserId())) {
            CTLoginInfo info = CommonUtil.getCTLoginInfo();
            tempUserInfo.setNick(info.getNickName());
            tempUserInfo.setPortraitUrl(info.getAvatar());
        } else if (conversationType == ConversationType.chat) {
            CTConversationInfo conversation = CTChatConversationDbStore.instance().conversationForId(conversationId);
            if (conversation != null) {
                tempUserInfo.setNick(conversation.getTitle());
                tempUserInfo.setPortraitUrl(conversation.getAvatarUrl());
            }
        } else if (conversationType == ConversationType.group_chat) {
            CTChatGroupMember groupMember = CTChatGroupMemberDbStore.instance().getGrogupMember(conversationId, memberUid);
            if (groupMember != null) {
                tempUserInfo.setNick(groupMember.getNick());
                tempUserInfo.setPortraitUrl(groupMember.getPortraitUrl());
            }
        }

        return tempUserInfo;
    }

    /**
     * Requests fresh partner info in the background and returns what the store has now. With no
     * stored profile it builds one: for the logged-in user from the login info, returned early,
     * and for anyone else from the matching conversation's title and avatar. Once the checks pass,
     * the result is never null.
     */
    public CTChatUserInfo getUserInfo(final String userId) {
        if (TextUtils.isEmpty(userId) || !isInited || !CommonUtil.isLogin()) {
            return null;
        }
        final long startTime = System.currentTimeMillis();
        CTChatRequestAPI.requestPartnerInfo("chat", userId, null);
        CTChatUserInfo info = CTChatUserInfoDbStore.instance().userForID(userId);
        if (info == null) {
            info = new CTChatUserInfo();
            info.setUserID(userId);

            if (StringUtil.equalsIgnoreCase(userId, CommonUtil.getUserId())) {
                CTLoginInfo loginInfo = CommonUtil.getCTLoginInfo();
                info.setNick(loginInfo.getNickName());
                info.setPortraitUrl(loginInfo.getAvatar());
                return info;
            } else {
                CTConversationInfo conversation = CTChatConversationDbStore.instance().conversationForId(userId);
                if (conversation != null) {
                    info.setNick(conversation.getTitle());
                    info.setPortraitUrl(conversation.getAvatarUrl());
                }
            }
        }
        CTChatLogWriteUtil.logSDKApiPerformance("getUserInfo", startTime, 1);
        if (info != null) {
            return info;
        }
        return null;
    }

    /**
     * Waits for the partner-info request and then reads the store. SUCCESS is therefore reported
     * whenever a stored profile exists, even if the request itself failed.
     */
    public void getUserInfo(final String userId, final CTChatResultCallBack<CTChatUserInfo> callBack) {
        if (TextUtils.isEmpty(userId) || callBack == null) {
            return;
        }
        CTChatRequestAPI.requestPartnerInfo("chat", userId, new CTChatResultCallBack<Object>() {
            @Override
            public void onResult(ErrorCode errorCode, Object returnValue, Exception exception) {
                CTChatUserInfo info = CTChatUserInfoDbStore.instance().userForID(userId);
                if (info != null) {
                    callBack.onResult(ErrorCode.SUCCESS, info, null);
                    return;
                }
                callBack.onResult(ErrorCode.FAILED, null, null);
            }
        });
    }

    /**
     * Writes the profile straight to the store and returns the store's result; null gives false.
     * There is no init check.
     */
    public boolean setUserInfo(CTChatUserInfo userInfo) {
        boolean result = false;
        if (userInfo == null) {
            return result;
        }
        final long startTime = System.currentTimeMillis();
        CTChatLogWriteUtil.logSDKApiPerformance("setUserInfo", startTime, 1);
        if (userInfo == null) {
            return result;
        }
        result = CTChatUserInfoDbStore.instance().insertUserInfo(userInfo);
        return result;
    }

    /**
     * Bad arguments, including a null callback, throw IllegalArgumentException. The request is
     * made from the worker thread, CTChatRequestAPI reports the result, and no local member row is
     * changed here.
     */
    public void updateGroupMemberNick(final String groupId, final String memId, final String nick,
                                      final CTChatResultCallBack callBack) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(memId)
                || TextUtils.isEmpty(nick) || callBack == null) {
            throw new IllegalArgumentException("params is null");
        }
        if (!isInited || !CommonUtil.isLogin()) {
            if (callBack != null) {
                callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                        new CTChatMessageException("not init or not login"));
            }
            return;
        }

        CTChatClient client = CTChatClient.getInstance(bizCode);
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                CTChatRequestAPI.updateGroupMemberNick(groupId, memId, nick, callBack);
            }
        });
    }

    /**
     * Counts as a member only a stored member row with kick state 1. A kick system message sets
     * state 2, and a missing row also means not in the group. There is no init check.
     */
    public boolean isInGroup(String groupId, String memId) {
        final long startTime = System.currentTimeMillis();
        CTChatGroupMember groupMember = CTChatGroupMemberDbStore.instance().getGrogupMember(groupId, memId);
        CTChatLogWriteUtil.logSDKApiPerformance("isInGroup", startTime, 1);
        return groupMember != null && groupMember.getKickState() == 1;
    }

    /**
     * After the server accepts the quit, local data is removed in this order: messages, group
     * info, the user's own member row, the server-side conversation, then the local conversation.
     * The callback and every deletion listener get the same outcome. A local deletion that fails
     * after the server conversation is gone still reports FAILED.
     */
    public void quitGroup(final String groupId, final CTChatResultCallBack callBack) {
        if (TextUtils.isEmpty(groupId) || callBack == null) {
            throw new IllegalArgumentException("params is null");
        }
        if (!isInited || !CommonUtil.isLogin()) {
            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                    new CTChatMessageException("not init or not login"));
            return;
        }
        final long startTime = System.currentTimeMillis();
        CTChatClient client = CTChatClient.getInstance(bizCode);
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {

                CTChatRequestAPI.quitGroup(groupId, new CTChatResultCallBack() {
                    @Override
                    public void onResult(ErrorCode errorCode, Object returnValue,
                                         Exception exception) {
                        if (errorCode == ErrorCode.SUCCESS) {
                            //delete local save data
                            CTChatMessageDbStore.instance().deleteAllMessagesForConversation(groupId);
                            CTChatGroupInfoDbStore.instance().deleteInfoForGroupId(groupId);
                            CTChatGroupMemberDbStore.instance().deleteMemberForGroupId(
                                    groupId, CommonUtil.getUserId());
                            // Its boolean result decides the branch; when it returns false the
                            // local conversation row is kept.
                            if (ConversationManager.getInstance().delRemoteConversationFromNetSync(groupId)) {
                                if (CTChatConversationDbStore.instance().deleteConversationForId(groupId)) {
                                    callBack.onResult(ErrorCode.SUCCESS, null, null);
                                    notifyDeleteConversation(groupId, ErrorCode.SUCCESS);
                                } else {
                                    callBack.onResult(ErrorCode.FAILED, null,
                                            new CTChatMessageException("delete local conversation fail"));
                                    notifyDeleteConversation(groupId, ErrorCode.FAILED);
                                }
                            } else {
                                callBack.onResult(ErrorCode.FAILED, null,
                                        new CTChatMessageException("delete server conversation fail"));
                                notifyDeleteConversation(groupId, ErrorCode.FAILED);
                            }
                        } else {
                            callBack.onResult(ErrorCode.FAILED, null,
                                    new CTChatMessageException("quit group fail"));
                            notifyDeleteConversation(groupId, ErrorCode.FAILED);
                        }
                        CTChatLogWriteUtil.logSDKApiPerformance("quitGroup", startTime, 1);
                    }
                });
            }
        });
    }

    /**
     * Calls each registered deletion listener in order, on the current thread, which for quitGroup
     * is the thread CTChatRequestAPI calls back on.
     */
    private void notifyDeleteConversation(String id, CTChatResultCallBack.ErrorCode errorCode) {
        if (conversationDeletedListeners == null) {
            return;
        }
        for (OnConversationDeletedListener listener : conversationDeletedListeners) {
            listener.onDeleted(id, errorCode);
        }
    }

    public void removeGroupMember(final String groupId, final String memId, final CTChatResultCallBack callBack) {

    }

    /**
     * Bad arguments throw. On server success the conversation is re-read and pushed to listeners;
     * no local block flag is written here, unlike in mutePrivate.
     */
    public void muteGroup(final String groupId, final boolean isMute, final CTChatResultCallBack callBack) {
        if (TextUtils.isEmpty(groupId) || callBack == null) {
            throw new IllegalArgumentException("params is null");
        }
        if (!isInited || !CommonUtil.isLogin()) {
            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                    new CTChatMessageException("not init or not login"));
            return;
        }

        final long startTime = System.currentTimeMillis();
        CTChatClient client = CTChatClient.getInstance(bizCode);
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {

                CTChatRequestAPI.muteGroup(groupId, isMute, new CTChatResultCallBack() {
                    @Override
                    public void onResult(ErrorCode errorCode, Object returnValue, Exception exception) {
                        if (errorCode == ErrorCode.SUCCESS) {
                            callBack.onResult(ErrorCode.SUCCESS, null, null);
                            try {
                                if (conversationObserver != null) {
                                    CTConversationInfo conversation = ConversationManager.getInstance().getConversationByPartnerId(groupId, false);
                                    conversationObserver.notifyConversation(conversation);
                                } else {
                                    LogUtils.d("muteGroup conversationObserver is null");
                                }
                            } catch (Exception e) {
                                LogUtils.d("send message notify conversation state change error; " + e.getMessage());
                            }
                        } else {
                            callBack.onResult(ErrorCode.FAILED, null, exception);
                        }
                        CTChatLogWriteUtil.logSDKApiPerformance("muteGroup", startTime, 1);
                    }
                });
            }
        });
    }

    /**
     * On server success, the local conversation's block flag is set to isMute before the callback,
     * so listeners notified afterwards see the new flag.
     */
    public void mutePrivate(final String partnerId, final boolean isMute,
                            final CTChatResultCallBack callBack) {
        if (TextUtils.isEmpty(partnerId) || callBack == null) {
            throw new IllegalArgumentException("params is null");
        }
        if (!isInited || !CommonUtil.isLogin()) {
            callBack.onResult(CTChatResultCallBack.ErrorCode.FAILED, null,
                    new CTChatMessageException("not init or not login"));
            return;
        }

        final long startTime = System.currentTimeMillis();
        CTChatClient client = CTChatClient.getInstance(bizCode);
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {

                CTChatRequestAPI.mutePrivate(partnerId, isMute, new CTChatResultCallBack() {
                    @Override
                    public void onResult(ErrorCode errorCode, Object returnValue, Exception exception) {
                        if (ErrorCode.SUCCESS == errorCode) {
                            CTChatConversationDbStore.instance().updateBlockForConversationId(partnerId,
                                    isMute);
                            callBack.onResult(ErrorCode.SUCCESS, null, null);
                            try {
                                if (conversationObserver != null) {
                                    CTConversationInfo conversation = ConversationManager.getInstance().getConversationByPartnerId(partnerId, false);
                                    conversationObserver.notifyConversation(conversation);
                                } else {
                                    LogUtils.d("mutePrivate conversationObserver is null");
                                }
                            } catch (Exception e) {
                                LogUtils.d("send message notify conversation state change error; " + e.getMessage());
                            }
                        } else {
                            callBack.onResult(ErrorCode.FAILED, null, null);
                        }
                        CTChatLogWriteUtil.logSDKApiPerformance("mutePrivate", startTime, 1);
                    }
                });
            }
        });
    }

    /**
     * Argument checks throw; everything else, including calling the callback, is left to
     * CTChatRequestAPI. There is no init or login check.
     */
    public void createMessageThread(CTChatThreadInfo info,
                                    CTChatResultCallBack<CTChatThreadInfo> callBack) throws Exception {
        if (info == null || callBack == null) {
            throw new IllegalArgumentException("params is null");
        }
        CTChatRequestAPI.createMessageThread(info, callBack);
    }

    /**
     * Static and unchecked apart from the arguments; CTChatRequestAPI makes the request and
     * reports the result.
     */
    public static void requestMessageThreadInfo(String threadId,
                                                CTChatResultCallBack<CTChatThreadInfo> callBack) throws Exception {
        if (TextUtils.isEmpty(threadId) || callBack == null) {
            throw new IllegalArgumentException("params is null");
        }
        CTChatRequestAPI.requestMessageThreadInfo(threadId, callBack);
    }


    /**
     * Saves the message when at least one of its IDs is usable, meaning non-empty and not "-1". &&
     * binds tighter than ||, so either ID alone is enough: local ID "-1" with server ID "123" is
     * still saved. Runs on the caller's thread without init checks.
     */
    public static void updateCTChatMessage(CTChatMessage message) {
        if (message == null) {
            return;
        }
        final long startTime = System.currentTimeMillis();
        String localId = message.getLocalId();
        String mid = message.getMessageId();
        if (!TextUtils.isEmpty(localId) && !"-1".equalsIgnoreCase(localId) ||
                !TextUtils.isEmpty(mid) && !"-1".equalsIgnoreCase(mid)) {
            CTChatMessageDbStore.instance().insertMessage(message);
        }
        CTChatLogWriteUtil.logSDKApiPerformance("updateCTChatMessage", startTime, 1);
    }

    /**
     * Deletes locally by server ID, or by local ID when the server ID is "-1". If the deleted
     * message was sent at or after the conversation's last-activity time, that time moves to the
     * newest remaining message. For example, with a last activity of 1000, deleting a message sent
     * at 1000 moves it to the sent time of whatever latestMessageForConversation now returns. The
     * return value reflects only the local delete.
     */
    public static boolean deleteMessage(final CTChatMessage chatMessage) {
        boolean result = false;
        if (chatMessage == null) {
            LogUtils.w("deleteMessage chatmessage is null");
            return result;
        }
        if (!isInited || !CommonUtil.isLogin()) {
            LogUtils.w("not init or not login");
            return result;
        }
        String msgId = chatMessage.getMessageId();
        String localId = chatMessage.getLocalId();
        if (!"-1".equalsIgnoreCase(msgId)) {
            result = CTChatMessageDbStore.instance().deleteMessageWithMessageId(msgId);
        } else {
            result = CTChatMessageDbStore.instance().deleteMessageWithLocalId(localId);
        }
        // Every type other than chat, normal included, is sent to the server as "groupchat".
        String conversationType = "groupchat";
        if (chatMessage.getConversationType() == ConversationType.group_chat) {
            conversationType = "groupchat";
        } else if (chatMessage.getConversationType() == ConversationType.chat) {
            conversationType = "chat";
        }

        String conversationID = chatMessage.getPartnerJId();
        CTConversationInfo tempConversationinfo =
                CTChatConversationDbStore.instance().conversationForId(conversationID);
        if (tempConversationinfo != null) {
            String strLastMsgAt = tempConversationinfo.getLastActivityTime();
            if (!TextUtils.isEmpty(strLastMsgAt)) {
                long lastMsgAt = Long.parseLong(strLastMsgAt);
                long curMsgAt = chatMessage.getSentTime();
                if (curMsgAt >= lastMsgAt) {
                    CTChatMessage message = CTChatMessageDbStore.instance().latestMessageForConversation(conversationID);
                    if (message != null) {
                        String latestMsgAt = "" + message.getSentTime();
                        if (!TextUtils.isEmpty(latestMsgAt)) {
                            CTChatConversationDbStore.instance().updateLastMsgAtForConversationId(conversationID,
                                    message.getSentTime() + "");
                        }
                    }
                }
            }
        }

        // A server delete is requested only for a real server ID, and nothing waits for its
        // answer.
        if (!TextUtils.isEmpty(msgId) && !"-1".equals(msgId)) {
            CTChatRequestAPI.deleteMessage(msgId, conversationType);
        }
        return result;
    }


    /**
     * Sets the extend status of the message, found by partner and server ID, to
     * MessagePlayStatus.PLAY, and returns whether the store update succeeded.
     */
    public static boolean markMessageAsPlay(CTChatMessage chatMessage) {
        boolean result = false;
        if (chatMessage == null) {
            LogUtils.w("markMessageAsPlay chatmessage is null");
            return result;
        }
        if (!isInited || !CommonUtil.isLogin()) {
            LogUtils.w("not init or not login");
            return result;
        }
        String msgId = chatMessage.getMessageId();
        result = CTChatMessageDbStore.instance().updateMesssageExtendStatusForConversationAndMsgId(
                chatMessage.getPartnerJId(), msgId, MessagePlayStatus.PLAY.getValue());
        return result;
    }


    /**
     * Receives connection events from the remote service. Each event updates isLogin and is passed
     * to every status listener. Reconnection attempts are counted so that the reconnect log gets
     * the number of tries and the start time.
     */
    static class ConnectionObserver extends IConnectionListener.Stub {

        /**
         * Attempts since the last successful reconnection; only reconnectionSuccessful resets it.
         * For example, three reconnectingIn calls followed by a success log 3, with the time of
         * the first call.
         */
        int reconnectionTimes = 0;
        /**
         * Time of the first attempt in the current run of attempts; it is set only while the
         * counter is 0.
         */
        long beginReconnectionTime = 0;

        /**
         * A clean close and a close on error are handled the same way: offline, logged,
         * DISCONNECTED.
         */
        @Override
        public void connectionClosed() throws RemoteException {
            LogUtils.d("TCP ConnectionObserver connectionClosed");
            isLogin = false;
            CTChatLogWriteUtil.logTcpDisconnect();
            if (connectionStatusListenerList != null) {
                for (OnConnectionStatusChangedListener listener : connectionStatusListenerList) {
                    listener.onChanged(OnConnectionStatusChangedListener.ConnectionStatus.DISCONNECTED);
                }
            }
        }

        @Override
        public void connectionClosedOnError() throws RemoteException {
            LogUtils.d("TCP ConnectionObserver connectionClosedOnError");
            isLogin = false;
            CTChatLogWriteUtil.logTcpDisconnect();
            if (connectionStatusListenerList != null) {
                for (OnConnectionStatusChangedListener listener : connectionStatusListenerList) {
                    listener.onChanged(OnConnectionStatusChangedListener.ConnectionStatus.DISCONNECTED);
                }
            }
        }

        /**
         * seconds is not forwarded; listeners only learn that a reconnect is pending, as
         * CONNECTING.
         */
        @Override
        public void reconnectingIn(int seconds) throws RemoteException {
            LogUtils.d("TCP ConnectionObserver reconnectingIn");
            if (reconnectionTimes == 0) {
                beginReconnectionTime = System.currentTimeMillis();
            }
            reconnectionTimes++;
            if (connectionStatusListenerList != null) {
                for (OnConnectionStatusChangedListener listener : connectionStatusListenerList) {
                    listener.onChanged(OnConnectionStatusChangedListener.ConnectionStatus.CONNECTING);
                }
            }
        }

        /**
         * The attempt counter is kept, so a later success reports the attempts from both runs,
         * timed from the first one.
         */
        @Override
        public void reconnectionFailed() throws RemoteException {
            LogUtils.d("TCP ConnectionObserver reconnectionFailed");
            isLogin = false;
            if (connectionStatusListenerList != null) {
                for (OnConnectionStatusChangedListener listener : connectionStatusListenerList) {
                    listener.onChanged(OnConnectionStatusChangedListener.ConnectionStatus.DISCONNECTED);
                }
            }
        }

        /**
         * Only a successful reconnection, not connectionSuccessful, starts a pull with sync type
         * 7, which also sends the notification broadcast.
         */
        @Override
        public void reconnectionSuccessful() throws RemoteException {
            LogUtils.d("TCP ConnectionObserver reconnectionSuccessful");
            if (reconnectionTimes != 0) {
                CTChatLogWriteUtil.logTcpReconnect(reconnectionTimes, beginReconnectionTime);
                reconnectionTimes = 0;
            }
            isLogin = true;
            if (connectionStatusListenerList != null) {
                for (OnConnectionStatusChangedListener listener : connectionStatusListenerList) {
                    listener.onChanged(OnConnectionStatusChangedListener.ConnectionStatus.CONNECTED);
                }
            }
            pullConversationInfos(true, 7);
        }

        /**
         * errorMsg is not passed on; listeners only see DISCONNECTED.
         */
        @Override
        public void connectionFailed(String errorMsg) throws RemoteException {
            LogUtils.d("TCP ConnectionObserver connectionFailed");
            isLogin = false;
            if (connectionStatusListenerList != null) {
                for (OnConnectionStatusChangedListener listener : connectionStatusListenerList) {
                    listener.onChanged(OnConnectionStatusChangedListener.ConnectionStatus.DISCONNECTED);
                }
            }
        }

        /**
         * Sets isLogin and tells listeners CONNECTED, without pulling; the pull after a first
         * connect comes from the login preload instead.
         */
        @Override
        public void connectionSuccessful() throws RemoteException {
            LogUtils.d("TCP ConnectionObserver connectionSuccessful");
            isLogin = true;
            if (connectionStatusListenerList != null) {
                for (OnConnectionStatusChangedListener listener : connectionStatusListenerList) {
                    listener.onChanged(OnConnectionStatusChangedListener.ConnectionStatus.CONNECTED);
                }
            }
        }
    }

    /**
     * Receives send acks and incoming messages from the remote service.
     */
    static class DeliveryReceiptObserver extends IDeliveryReceipt.Stub {
        /**
         * Every ack is stored first. Normally an ERROR ack is retried once through
         * CTChatMessageManager with the waiting callback, which then owns the result, and other
         * statuses go straight to the callback. Under isABHttpTest every status goes to the
         * callback, and an ERROR is also logged as a monitor metric. The entry is removed in every
         * branch, so a second ack for the same local ID finds no callback.
         */
        @Override
        public void sendMessageAck(CTChatMessage message) throws RemoteException {
            if (!isABHttpTest) {
                String localId = message.getLocalId();
                CTChatMessageDbStore.instance().insertMessage(message);
                if (message.getSendStatus() == MessageSendStatus.ERROR) {
                    if (sendMessageCallBackMap != null && sendMessageCallBackMap.containsKey(localId)) {
                        CTChatSendMessageCallBack tempCallBack = sendMessageCallBackMap.get(localId);
                        // If handing off the retry throws, the caller gets the ack's own ERROR
                        // status instead.
                        try {
                            CTChatMessageManager.getInstance(CommonUtil.getContext()).sendMessage(message, tempCallBack);
                            sendMessageCallBackMap.remove(localId);
                        } catch (Exception e) {
                            tempCallBack.onSent(message, message.getSendStatus(), null);
                            sendMessageCallBackMap.remove(localId);
                        }
                    }
                } else {
                    if (sendMessageCallBackMap != null && sendMessageCallBackMap.containsKey(localId)) {
                        CTChatSendMessageCallBack tempCallBack = sendMessageCallBackMap.get(localId);
                        tempCallBack.onSent(message, message.getSendStatus(), null);
                        sendMessageCallBackMap.remove(localId);
                    }
                }
            } else {
                if (message.getSendStatus() == MessageSendStatus.ERROR) {
                    //记录UBT日志:tcp通道发送失败
                    Map<String, String> tags = new HashMap<String, String>();
                    tags.put("msgId", message.getLocalId());
                    tags.put("sendType", "tcp");
                    CtripActionLogUtil.logMonitor("o_imtcp_send_fail", 0.0, tags);
                }
                String localId = message.getLocalId();
                CTChatMessageDbStore.instance().insertMessage(message);
                if (sendMessageCallBackMap != null && sendMessageCallBackMap.containsKey(localId)) {
                    CTChatSendMessageCallBack tempCallBack = sendMessageCallBackMap.get(localId);
                    tempCallBack.onSent(message, message.getSendStatus(), null);
                    sendMessageCallBackMap.remove(localId);
                }
            }
        }

        /**
         * System and custom system content goes to doReceiveSysMessage; every other message is
         * stored and announced with isMessage set to true.
         */
        @Override
        public void receviceMessage(CTChatMessage message) throws RemoteException {
            LogUtils.d("TCP sendMessageAck" + message.getMessageId());
            CTChatMessageContent content = message.getContent();
            if (content instanceof CTChatSysMessage || content instanceof CTChatCustomSysMessage) {
                doReceiveSysMessage(message);
            } else {
                doReceiveCTChatMessage(message, true);
            }
        }
    }

    /**
     * Sends a conversation change to the listener under its lower-cased partner ID and to the
     * default listener. The unread count is recomputed from the store each time, so callers need
     * not set it.
     */
    public static class ConversationObserver implements IConversationObserver {

        /**
         * Returns early when no listener was ever registered or the conversation is null;
         * ConversationManager.appendMessageInfo runs on the object before delivery.
         */
        @Override
        public void notifyConversation(CTConversationInfo conversation) {
            LogUtils.d("enter notifyConversation method");
            if (onConversationChangedListenerMap == null || conversation == null) {
                return;
            }
            ConversationManager.getInstance().appendMessageInfo(conversation);
            String partnerId = conversation.getPartnerId();
            List<CTConversationInfo> list = new ArrayList<>();
            conversation.setUnReadCount(
                    CTChatMessageDbStore
                            .instance()
                            .unReadCountMessageForConversation(partnerId));
            list.add(conversation);
            partnerId = partnerId.toLowerCase();
            if (onConversationChangedListenerMap.containsKey(partnerId)) {
                onConversationChangedListenerMap.get(partnerId).onChanged(list);
            }
            if (onConversationChangedListenerMap.containsKey(DEFAULT_LISTENER_KEY)) {
                onConversationChangedListenerMap.get(DEFAULT_LISTENER_KEY).onChanged(list);
            }
        }

        /**
         * Each conversation goes by itself to its own partner listener, while the default listener
         * gets the whole list in one call after the loop. For example, three conversations make up
         * to three single-item calls and one three-item call.
         */
        @Override
        public void notifyConversationList(List<CTConversationInfo> conversationList) {
            LogUtils.d("enter notifyConversation method");
            if (onConversationChangedListenerMap == null || conversationList == null
                    || conversationList.size() == 0) {
                return;
            }
            if (conversationList != null && conversationList.size() != 0) {
                for (CTConversationInfo info : conversationList) {
                    ConversationManager.getInstance().appendMessageInfo(info);
                    String partnerId = info.getPartnerId();
                    partnerId = partnerId.toLowerCase();
                    List<CTConversationInfo> list = new ArrayList<>();
                    info.setUnReadCount(
                            CTChatMessageDbStore
                                    .instance()
                                    .unReadCountMessageForConversation(partnerId));
                    list.add(info);
                    if (onConversationChangedListenerMap.containsKey(partnerId)) {
                        onConversationChangedListenerMap.get(partnerId).onChanged(list);
                    }
                }
                if (onConversationChangedListenerMap.containsKey(DEFAULT_LISTENER_KEY)) {
                    onConversationChangedListenerMap.get(DEFAULT_LISTENER_KEY).onChanged(conversationList);
                }
            }
        }
    }

    /**
     * Sends received messages to the partner's listener and to the default listener; both get the
     * same list object.
     */
    public static class MessageObserver implements IChatMessageObserver {

        /**
         * A single message is wrapped in a one-item list. Empty keys are stored as
         * DEFAULT_LISTENER_KEY, so a message without a partner ID reaches only the default
         * listener.
         */
        @Override
        public void notifyMessage(final CTChatMessage message) {
            LogUtils.d("notifyMessage; message = " + message.getContent().toString());
            if (receiveMessageMap == null) {
                return;
            }
            List<CTChatMessage> list = new ArrayList<>();
            list.add(message);
            String partnerId = message.getPartnerJId();
            if (!TextUtils.isEmpty(partnerId)) {
                partnerId = partnerId.toLowerCase();
            }
            if (receiveMessageMap.containsKey(partnerId)
                    && receiveMessageMap.get(partnerId) != null) {
                receiveMessageMap.get(partnerId).onReceived(list);
            }
            if (receiveMessageMap.containsKey(DEFAULT_LISTENER_KEY)
                    && receiveMessageMap.get(DEFAULT_LISTENER_KEY) != null) {
                receiveMessageMap.get(DEFAULT_LISTENER_KEY).onReceived(list);
            }
        }

        /**
         * The whole list is routed by the first message's partner ID, so callers pass messages
         * from a single conversation.
         */
        @Override
        public void notifyMessageList(final List<CTChatMessage> list) {
            if (receiveMessageMap == null || list == null ||
                    list.size() == 0) {
                return;
            }
            String partnerId = list.get(0).getPartnerJId();
            if (!TextUtils.isEmpty(partnerId)) {
                partnerId = partnerId.toLowerCase();
            }
            if (receiveMessageMap.containsKey(partnerId) &&
                    receiveMessageMap.get(partnerId) != null) {
                receiveMessageMap.get(partnerId).onReceived(list);
            }
            if (receiveMessageMap.containsKey(DEFAULT_LISTENER_KEY) &&
                    receiveMessageMap.get(DEFAULT_LISTENER_KEY) != null) {
                receiveMessageMap.get(DEFAULT_LISTENER_KEY).onReceived(list);
            }
        }
    }

    /**
     * recevice ctmessage
     *
     * @param message recevice
     * @param isMessage should insert message
     */
    static void doReceiveCTChatMessage(CTChatMessage message, boolean isMessage) {
        // isMessage false skips storing the message and the message listeners, but still raises
        // the MessageCenter notification and updates or creates the conversation; system messages
        // with empty tips take this path. The notification is keyed by the partner ID's hashCode,
        // which is the same for every message in one conversation.
        if (isMessage) {
            CTChatMessageDbStore.instance().insertMessage(message);
            messageObserver.notifyMessage(message);
        }
        if (message != null) {
            MessageCenter.notifyMessage(CommonUtil.getContext(), message.getPartnerJId().hashCode(), true, message);
        }
        CTConversationInfo tempConversatonInfo = CTChatConversationDbStore.instance().conversationForId(message.getPartnerJId());
        if (tempConversatonInfo != null) {
            updateConversationInfo(message, tempConversatonInfo);
        } else {
            insertConversationInfoByMessage(message);
        }
    }

    /**
     * Custom system messages are stored as already read and handled like chat messages. Of the
     * built-in types, group config refreshes group info from the server and pushes it to
     * listeners; invite stores group name, type and business type from the JSON content; dismiss
     * deletes the group's member rows; kick marks the member; read types mark one message read.
     * Invite, dismiss and kick replace the content with the default extend text and store the
     * message only when that text is non-empty.
     */
    static void doReceiveSysMessage(CTChatMessage message) {
        CTChatMessageContent content = message.getContent();
        if (content instanceof CTChatCustomSysMessage) {
            message.setReceivedStatus(MessageReceivedStatus.READ);
            doReceiveCTChatMessage(message, true);
            return;
        }
        CTChatSysMessage sysMessage = (CTChatSysMessage) message.getContent();
        SysMessageType type = sysMessage.getType();
        if (type == SysMessageType.SYS_GROUP_MEMBER_MODIFY) {

        } else if (type == SysMessageType.SYS_MUC_QUIT) {

        } else if (type == SysMessageType.SYS_OFFSITE_LOGIN) {

        } else if (type == SysMessageType.SYS_TIME_DEFAULT) {

        } else if (type == SysMessageType.SYS_GROUP_INFO_CONFIG) {
            CTChatRequestAPI.requestPartnerInfo("groupchat", message.getPartnerJId(),
                    new CTChatResultCallBack<Object>() {
                        @Override
                        public void onResult(ErrorCode errorCode, Object returnValue, Exception exception) {
                            LogUtils.d("requestPartnerInfo--onResult--");
                            if (errorCode == ErrorCode.SUCCESS) {
                                if (returnValue instanceof CTConversationInfo) {
                                    CTConversationInfo info = (CTConversationInfo) returnValue;
                                    LogUtils.d("requestPartnerInfo--SUCCESS--" +
                                            info.getAvatarUrl());
                                    ConversationManager.getInstance().appendMessageInfo(info);
                                    conversationObserver.notifyConversation(info);
                                }
                            }
                        }
                    });
        } else if (type == SysMessageType.SYS_MUC_INVITE) {
            // Scans the invite array for the entry whose user matches the sender. The loop stops
            // there; with no match, the last entry's values are used. gtype defaults to "1000" and
            // butype to empty; for example, entries for users a and b with sender b keep b's gname
            // and gtype.
            String InviteSendToUser = message.getSenderJId();
            String gname = null;
            String gtype = "1000";
            String buType = "";
            String user = null;
            try {
                JSONArray jsonArray = new JSONArray(sysMessage.getContent());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    gname = jo.optString("gname", null);
                    gtype = jo.optString("gtype", "1000");
                    buType = jo.optString("butype", "");
                    user = jo.optString("user", null);
                    if (!TextUtils.isEmpty(InviteSendToUser) &&
                            !TextUtils.isEmpty(user) && InviteSendToUser.equalsIgnoreCase(user)) {
                        break;
                    }
                }
                // An existing group record is updated in place, so fields not set here survive;
                // the extend field is replaced by a JSON object holding only butype.
                GroupInfo info = CTChatGroupInfoDbStore.instance().
                        getGroupInfoByGroupId(message.getPartnerJId());
                if (info == null) {
                    info = new GroupInfo();
                }
                info.setConversationID(message.getPartnerJId());
                info.setGroupType(gtype);
                info.setGroupName(gname);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("butype", buType);
                info.setExtend(jsonObject.toString());
                CTChatGroupInfoDbStore.instance().insertGroupInfoWithEntity(info);
                String tips = sysMessage.getDefaultExtend();
                sysMessage.setContent(sysMessage.getDefaultExtend());
                doReceiveCTChatMessage(message, !TextUtils.isEmpty(tips));
                // Full group info is requested only after the local record exists, and no callback
                // is given.
                CTChatRequestAPI.requesetGroupInfo(message.getPartnerJId(), null);
            } catch (Exception e) {
                CTChatLogWriteUtil.logExceptionMessage(e, "Invite");
                LogUtils.e("Invite error; message = " + e.getMessage());
            }
        } else if (type == SysMessageType.SYS_MUC_DIMISS) {
            // Only the member rows are removed; the group info and the conversation stay.
            CTChatGroupMemberDbStore.instance().deleteInfoForGroupId(message.getPartnerJId());
            String tips = sysMessage.getDefaultExtend();
            sysMessage.setContent(sysMessage.getDefaultExtend());
            doReceiveCTChatMessage(message, !TextUtils.isEmpty(tips));
        } else if (type == SysMessageType.SYS_MUC_KICK) {
            // For a kick, the content holds the kicked user's ID. When the member row exists
            // locally, it is kept and marked with kick state 2.
            String toUid = sysMessage.getContent();
            String gid = message.getPartnerJId();
            CTChatGroupMember member = CTChatGroupMemberDbStore.instance().
                    getGrogupMember(gid, toUid);
            if (member != null) {
                member.setKickState(2);
                CTChatGroupMemberDbStore.instance().insertGroupMember(member);
            }
            String tips = sysMessage.getDefaultExtend();
            sysMessage.setContent(sysMessage.getDefaultExtend());
            doReceiveCTChatMessage(message, !TextUtils.isEmpty(tips));
        } else if (type == SysMessageType.SYS_MAM_READ || type == SysMessageType.SYS_MUC_READ) {
            CTChatMessageDbStore.instance().markReadFlag(message.getPartnerJId(),
                    message.getMessageId(), 1);
        }
    }


    /**
     * Moves the conversation's last-activity time to the message's received time. For group chats
     * it also takes title and avatar from the stored group info when those are non-empty. The row
     * is then saved and listeners are notified.
     */
    private static void updateConversationInfo(CTChatMessage mChatMessage, CTConversationInfo info) {
        // 更新conversatioin时间戳
        info.setLastActivityTime(mChatMessage.getReceivedTime() + "");
        if (mChatMessage.getConversationType() == ConversationType.group_chat) {
            GroupInfo tempGroupInfo = CTChatGroupInfoDbStore.instance().
                    getGroupInfoByGroupId(mChatMessage.getPartnerJId());
            if (tempGroupInfo != null) {
                String name = tempGroupInfo.getGroupName();
                String url = tempGroupInfo.getGroupAvatar();
                if (!TextUtils.isEmpty(name)) {
                    info.setTitle(tempGroupInfo.getGroupName());
                }
                if (!TextUtils.isEmpty(url)) {
                    info.setAvatarUrl(tempGroupInfo.getGroupAvatar());
                }
            }
        }
        CTChatConversationDbStore.instance().insertConversation(info);
        conversationObserver.notifyConversation(info);
    }

    /**
     * Creates the conversation for the first message from a partner. Group chats start blocked,
     * titled with the group name or CommonUtil.encryptUID of the group ID, and take bizType from
     * the stored group type, or 0 if that is not a number. One-to-one chats take nick and avatar
     * from the stored profile. Otherwise bizType is the message's own value, or 1000 if it does
     * not parse. After saving, partner info is requested, and listeners get the server's answer
     * or, failing that, the local row.
     */
    private static void insertConversationInfoByMessage(final CTChatMessage message) {
        final CTConversationInfo conversation = new CTConversationInfo();
        conversation.setOwnerId(message.getSenderJId());
        conversation.setPartnerId(message.getPartnerJId());
        String conversationType = "normal";
        int bizType = StringUtils.toInt(message.getBizType(), 1000);
        if (message.getConversationType() == ConversationType.group_chat) {
            conversationType = "groupchat";
            // New group conversations start with the block flag set, while chat and other types
            // start unblocked.
            conversation.setIsBlock(true);
            GroupInfo tempGroupInfo = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(message.getPartnerJId());
            if (tempGroupInfo != null) {
                String name = tempGroupInfo.getGroupName();
                if (TextUtils.isEmpty(name)) {
                    name = CommonUtil.encryptUID(message.getPartnerJId());
                }
                conversation.setTitle(name);
                String url = tempGroupInfo.getGroupAvatar();
                if (!TextUtils.isEmpty(url)) {
                    conversation.setAvatarUrl(url);
                }
                bizType = StringUtils.toInt(tempGroupInfo.getGroupType(), 0);
            }
        } else if (message.getConversationType() == ConversationType.chat) {
            conversationType = "chat";
            CTChatUserInfo chatUserInfo = CTChatUserInfoDbStore.instance().userForID(message.getPartnerJId());
            if (chatUserInfo != null) {
                String nick = chatUserInfo.getNick();
                if (TextUtils.isEmpty(nick)) {
                    nick = CommonUtil.encryptUID(message.getPartnerJId());
                }
                conversation.setTitle(nick);
                String avatarUrl = chatUserInfo.getPortraitUrl();
                if (!TextUtils.isEmpty(avatarUrl)) {
                    conversation.setAvatarUrl(avatarUrl);
                }
            }
            conversation.setIsBlock(false);
        } else {
            conversation.setIsBlock(false);
        }
        conversation.setType(conversationType);
        conversation.setBizType(bizType);
        conversation.setCreateTime("0");
        conversation.setLastActivityTime("" + message.getReceivedTime());
        CTChatConversationDbStore.instance().insertConversation(conversation);
        final CTConversationInfo tempConversatonInfo = conversation;
        CTChatRequestAPI.requestPartnerInfo(conversationType, message.getPartnerJId(),
                new CTChatResultCallBack<Object>() {
                    @Override
                    public void onResult(ErrorCode errorCode, Object returnValue, Exception exception) {
                        // A logout while the request ran has dropped the observer.
                        if (conversationObserver == null) {
                            return;
                        }
                        if (errorCode == ErrorCode.SUCCESS && returnValue instanceof CTConversationInfo) {
                            CTConversationInfo info = (CTConversationInfo) returnValue;
                            conversationObserver.notifyConversation(info);
                        } else if (tempConversatonInfo != null) {
                            conversationObserver.notifyConversation(tempConversatonInfo);
                        }
                    }
                });
    }

    /**
     * Called once a login has opened the store: on the worker thread for listeners that were
     * waiting, or on the registering thread for late registrations.
     */
    public interface OnInitFinisedListener {
        void onChatSDKinited();
    }

    /**
     * Lets the remote service ask for a sync; the type it sends goes straight to
     * pullConversationInfos.
     */
    static class CTChatSyncObserver extends ICTChatSyncListener.Stub {

        /**
         * Types 4 to 7 also send the notification broadcast, and a sync that is already running
         * makes the posted pull do nothing.
         */
        @Override
        public void notifySync(int type) throws RemoteException {
            LogUtils.d("sync start sync ---------------------");
            pullConversationInfos(true, type);
        }

    }
}
