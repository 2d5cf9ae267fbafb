/*
 * Base for chat screens: onCreate starts the chat SDK, tints the system bars, sends a logged-out
 * user to login and listens for the global logout broadcast, which finishes the activity.
 * Subclasses set the listener keys and listeners, then call the add methods; onDestroy removes
 * them from the "TL01" chat client with the same keys. A network receiver lives only between
 * onResume and onPause and maps connectivity changes to the onConnectivityLost and
 * onConnectivityResume hooks, while chat client status changes reach onConnectionStatusChanged on
 * the UI thread.
 */
package ctrip.android.tour.im.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.chat.bus.CTChatClientProxy;
import ctrip.android.imlib.callback.CTChatResultCallBack;
import ctrip.android.imlib.listener.OnConnectionStatusChangedListener;
import ctrip.android.imlib.listener.OnConversationChangedListener;
import ctrip.android.imlib.listener.OnReceiveMessageListener;
import ctrip.android.tour.R;
import ctrip.android.tour.im.touradd.ConnectivityUtil;
import ctrip.android.chat.utils.ChatLoginUtil;
import ctrip.android.tour.im.utils.SystemBarTintManager;
import ctrip.base.core.util.ChatUtil;
import ctrip.base.logical.component.CtripBaseApplication;

public abstract class BaseActivity extends CtripBaseActivityV2 {

    /**
     * Must be set before addChatEventObserver or addConversationObserver and kept unchanged,
     * because onDestroy removes the listeners by these same keys.
     */
    protected String conversationListenerKey;
    protected String messageListenerKey;
    protected OnReceiveMessageListener mMessageListener;
    protected OnConversationChangedListener mConversationListener;
    protected BroadcastReceiver mLogoutReceiver=new LoginOutReceiver();
    protected ConnectionChangeReceiver mNetworkListener= new ConnectionChangeReceiver();

    /**
     * Null until addConnectionStatusChangedListener runs; onDestroy passes whatever this field
     * holds to removeConnectionStatusChangedListener, so the registered object must stay stored
     * here.
     */
    protected ConnectionStatus connectionStatus;
    protected Handler mHandler = new Handler();

    protected void onConnectivityResume(){

    }

    /**
     * Maps a lost network to the same DISCONNECTED status the chat client reports, so subclasses
     * handle both through onConnectionStatusChanged.
     */
    protected void onConnectivityLost(){
        onConnectionStatusChanged(OnConnectionStatusChangedListener.ConnectionStatus.DISCONNECTED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatUtil.initChatSDK(CtripBaseApplication.getInstance());
        // The translucent bar flags exist from KitKat (API 19); on older devices the bars keep
        // their default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.cttour_chat_chat_activity_title_color);//通知栏所需颜色
        }

        // The login redirect does not end onCreate: the logout receiver is still registered and
        // the activity keeps running behind the login screen.
        if (!ChatLoginUtil.isLogin()) {
            ChatLoginUtil.jumpToLogin(this);
        }
        // Registration errors are swallowed; the matching unregister in onDestroy is wrapped the
        // same way, so a failed registration does not crash on teardown.
        try{
            IntentFilter filter = new IntentFilter();
            filter.addAction("GLOABLE_LOGOUT_SUCCESS_NOTIFICATION");
            registerReceiver(mLogoutReceiver, filter);
        }catch(Exception e){}

    }

    protected void addChatEventObserver(){
        CTChatClientProxy.getInstance("TL01").setOnReceiveMessageListener(messageListenerKey, mMessageListener);
    }

    protected void addConversationObserver(){
        CTChatClientProxy.getInstance("TL01").setOnConversationChangedListener(conversationListenerKey, mConversationListener);
    }

    protected void addConnectionStatusChangedListener(){
        connectionStatus = new ConnectionStatus();
        CTChatClientProxy.getInstance("TL01").setConnectionStatusChangedListener(connectionStatus);
    }

    public class LoginOutReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("GLOABLE_LOGOUT_SUCCESS_NOTIFICATION".equals(action)){
                finish();
            }
        }
    }

    class ConnectionStatus implements OnConnectionStatusChangedListener {
        @Override
        public void onChanged(final OnConnectionStatusChangedListener.ConnectionStatus status) {
            // The chat client reports from its binder threads; the screens change views.
            runOnUiThread(new Runnable() { public void run() { onConnectionStatusChanged(status); } });
        }
    }

    protected void onConnectionStatusChanged(OnConnectionStatusChangedListener.ConnectionStatus status){

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CtripBaseApplication.getInstance().setCurrentActivity(this);
        // Registered here and unregistered in onPause, so connectivity hooks fire only while the
        // screen is in the foreground and each resume registers again.
        try{
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mNetworkListener, filter);
        }catch(Exception e){}
    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
            unregisterReceiver(mNetworkListener);
        }catch(Exception e){}

    }

    public class ConnectionChangeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
                // ConnectivityUtil decides availability: unavailable calls onConnectivityLost,
                // anything else calls onConnectivityResume, which does nothing unless overridden.
                if(!ConnectivityUtil.isNetworkAvailable(getApplicationContext())){
                    onConnectivityLost();
                }else{
                    onConnectivityResume();
                }

            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            unregisterReceiver(mLogoutReceiver);
        }catch(Exception e){}

        // Removal relies on the keys and the connectionStatus object set earlier; the logout
        // receiver is unregistered first, inside its own try.
        CTChatClientProxy.getInstance("TL01").removeOnReceiveMessageListener(messageListenerKey);
        CTChatClientProxy.getInstance("TL01").removeOnConversationChangedListener(conversationListenerKey);
        CTChatClientProxy.getInstance("TL01").removeConnectionStatusChangedListener(connectionStatus);
    }

    /**
     * Empty by default and never invokes the callback, so a caller waiting on it gets no answer
     * unless a subclass overrides this.
     */
    protected void reconnectIfNeed(CTChatResultCallBack callBack){
    }
}
