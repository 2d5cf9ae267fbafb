/*
 * Singleton that runs chat IM login and logout on background threads and tracks login and
 * connection status. doLoginIn marks the status logining, starts a thread running imLoginIn and
 * queues the caller's callback. imLoginIn registers a connection listener and builds CTLoginInfo
 * from the login manager, business settings and shared preferences. It then initialises the
 * client, waits two seconds and logs in. The result sets both statuses and invokes each queued
 * callback once. doLogout interrupts that thread and logs out on a second thread, which then
 * resets the status to none.
 */
package ctrip.android.chat.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ctrip.android.view.manager.CtripLoginManager;
import ctrip.android.chat.bus.CTChatClientProxy;
import ctrip.android.tour.im.utils.CtripChatStatusManager;
import ctrip.android.imlib.CTChatClient;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.listener.OnConnectionStatusChangedListener;
import ctrip.android.imlib.model.CTLoginInfo;
import ctrip.business.basicModel.BasicItemSettingModel;
import ctrip.business.controller.BusinessCommonParameter;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.viewmodel.UserInfoViewModel;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginInOrOutModel {
    
    /**
     * Callbacks waiting for the current login attempt; each one is invoked once and then dropped
     * when the result arrives.
     */
    private List<CTChatResultCallBack> mCallBackList = new ArrayList<>(8);
    private static LoginInOrOutModel mLoginInOrOutModel;
    /**
     * doLogout treats a non-null login thread as the sign that a login was started.
     */
    private Thread mLoginInThread, mLoginOutThread;
    private CtripChatStatusManager.UserLoginStatus mCurrentLoginStatus = CtripChatStatusManager.UserLoginStatus.none;
    private OnConnectionStatusChangedListener.ConnectionStatus mCurrentConnectionStatus = OnConnectionStatusChangedListener.ConnectionStatus.DISCONNECTED;
    /**
     * One listener instance, created on the first login and reused, so that logout removes the
     * same object it registered.
     */
    private ConnectionStatus connectionStatus;

    private LoginInOrOutModel() {
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two racing
     * threads from each creating one.
     */
    public static LoginInOrOutModel getInstance() {
        if (mLoginInOrOutModel == null) {
            synchronized (LoginInOrOutModel.class) {
                if (mLoginInOrOutModel == null) {
                    mLoginInOrOutModel = new LoginInOrOutModel();
                }
            }
        }
        return mLoginInOrOutModel;
    }

    private void runLoginInThread() {
        mLoginInThread = new Thread(new Runnable() {
            @Override
            public void run() {
                imLoginIn();
            }
        });
        mLoginInThread.start();
    }

    private void runLoginOutThread() {
        mLoginOutThread = new Thread(new Runnable() {

            @Override
            public void run() {
                imLoginOut();
                // Set only after imLoginOut returns, so the next doLoginIn sees a status other
                // than logining and starts a fresh login thread.
                mCurrentLoginStatus = CtripChatStatusManager.UserLoginStatus.none;
            }
        });
        mLoginOutThread.start();
    }

    /**
     * Starts a login thread unless status is already logining, and marks it logining at once. A
     * null callback is ignored, and a callback already in the list is not added again.
     */
    public synchronized void doLoginIn(CTChatResultCallBack loginCallBack) {
        // One login thread per attempt: callers arriving while the status is logining only join
        // the callback list. For example, two calls in a row start one thread and queue two
        // callbacks.
        if (mCurrentLoginStatus != CtripChatStatusManager.UserLoginStatus.logining) {
            mCurrentLoginStatus = CtripChatStatusManager.UserLoginStatus.logining;
            runLoginInThread();
        }
        if (mCallBackList == null) {
            mCallBackList = new ArrayList<>(8);
        }
        if (loginCallBack != null && !mCallBackList.contains(loginCallBack)) {
            mCallBackList.add(loginCallBack);
        }
    }

    /**
     * Does nothing unless a login thread exists. Interrupting it cuts short the two-second wait in
     * imLoginIn, and the logout then runs on its own thread. The login thread is cleared, so a
     * second doLogout does nothing until the next doLoginIn.
     */
    public void doLogout() {
        try {
            if (mLoginInThread != null) {
                mLoginInThread.interrupt();
                mLoginInThread = null;
                runLoginOutThread();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void imLoginIn() {
        LogUtil.d("enter imLoginIn method");
        // Marks connecting before the wait below, so the getters report progress while it lasts.
        mCurrentLoginStatus = CtripChatStatusManager.UserLoginStatus.logining;
        mCurrentConnectionStatus = OnConnectionStatusChangedListener.ConnectionStatus.CONNECTING;
        if (connectionStatus == null) {
            connectionStatus = new ConnectionStatus();
        }
        // Registered before login, so connection changes reported during the login reach
        // mCurrentConnectionStatus.
        CTChatClientProxy.getInstance(Constants.CHAT_BIZ_CODE).setConnectionStatusChangedListener(connectionStatus);
        // Snapshot taken before the wait; the avatar and nickname below come from it.
        UserInfoViewModel userInfoViewModel = CtripLoginManager.getUserModel();
        CTLoginInfo loginInfo = new CTLoginInfo();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BusinessController.getApplication());

        loginInfo.setUserID(ChatLoginUtil.getLoginUid());
        loginInfo.setPassword(ChatLoginUtil.getLoginPwd());
        loginInfo.setAuth(CtripLoginManager.getLoginSessionForKey("auth_ticket"));

        loginInfo.setSyscode(BusinessCommonParameter.SYSTEMCODE);
        loginInfo.setLang("01");
        loginInfo.setCid(BusinessController.getAttribute(CacheKeyEnum.client_id));
        loginInfo.setCtok(BusinessController.getAttribute(CacheKeyEnum.token));
        loginInfo.setCver(BusinessCommonParameter.VERSION);
        loginInfo.setSid(BusinessCommonParameter.SOURCEID);
        // An absent sauth preference gives an empty string, not null.
        loginInfo.setSauth(sp.getString("sauth", ""));

        CTChatClient.init(BusinessController.getApplication());
        try {
            // Waits two seconds after init before logging in. An interrupt (a logout) ends the
            // wait and the login with it.
            Thread.sleep(2000);
        } catch (Exception e) {
            return;
        }
        // A login broadcast handled after a logout finds no member; the login below then fails.
        List<BasicItemSettingModel> list = userInfoViewModel == null ? null : userInfoViewModel.userIconList;
        if (list != null && list.size() > 0) {
            BasicItemSettingModel base = null;
            // A single icon is used as is; otherwise the second entry is taken, so a list of three
            // uses index 1.
            if (list.size() == 1) {
                base = userInfoViewModel.userIconList.get(0);
            } else {
                base = userInfoViewModel.userIconList.get(1);
            }
            if (base != null) {
                loginInfo.setAvatar(base.itemValue);
            }
        }
        loginInfo.setNickName(userInfoViewModel == null ? null : userInfoViewModel.nickName);
        CTChatClient.login(loginInfo, new CTChatResultCallBack(){
            @Override
            public void onResult(ErrorCode errorCode, Object object, Exception e) {
                if (errorCode == ErrorCode.SUCCESS) {
                    LogUtil.d("enter onSuccess method");
                    mCurrentLoginStatus = CtripChatStatusManager.UserLoginStatus.loginsuccess;
                    mCurrentConnectionStatus = OnConnectionStatusChangedListener.ConnectionStatus.CONNECTED;
                } else {
                    if (e == null) {
                        LogUtil.d("enter onFailure method; message = ");
                    } else {
                        LogUtil.d("enter onFailure method; message = " + e.getMessage());
                    }
                    mCurrentLoginStatus = CtripChatStatusManager.UserLoginStatus.loginfail;
                    mCurrentConnectionStatus = OnConnectionStatusChangedListener.ConnectionStatus.DISCONNECTED;
                }
                // Copies and then clears before calling out. A callback that calls doLoginIn again
                // is added to the fresh list and waits for the next result instead of joining this
                // loop.
                List<CTChatResultCallBack> callBacks = new ArrayList<>(mCallBackList);
                mCallBackList.clear();
                for (CTChatResultCallBack callBack : callBacks) {
                    callBack.onResult(errorCode, object, e);
                }
            }
        });
    }

    private void imLoginOut() {
        try {
            CTChatClient.logout();
            CTChatClientProxy.getInstance(Constants.CHAT_BIZ_CODE).removeConnectionStatusChangedListener(connectionStatus);
        } catch (Exception e) {}
    }

    public CtripChatStatusManager.UserLoginStatus getCurrentLoginStatus() {
        // Returns the last value written by the login thread, the logout thread or the login
        // callback, without locking.
        return mCurrentLoginStatus;
    }
    
    public OnConnectionStatusChangedListener.ConnectionStatus getCurrentConnectionStatus() {
        return mCurrentConnectionStatus;
    }
    
    /**
     * Copies each connection change the client reports into mCurrentConnectionStatus, and can
     * override the value the login callback set.
     */
    class ConnectionStatus implements OnConnectionStatusChangedListener {

        @Override
        public void onChanged(OnConnectionStatusChangedListener.ConnectionStatus connectionStatus) {
            LogUtil.d("enter connection status changed = " + connectionStatus.getMessage());
            mCurrentConnectionStatus = connectionStatus;
        }
    }
}
