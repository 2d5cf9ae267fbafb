/*
 * Builds a debug screen of buttons for the hybrid (H5) web layer. onCreate wires each button to a
 * small listener, mostly inner classes that reach back into the activity's fields and methods.
 * Some buttons open other debug screens or an H5 page. Others trigger package downloads, a plugin
 * install or network probing and report back through toasts. One button cycles a test environment
 * stored as two flags in H5Setting's shared preferences, and refreshEnvButton rebuilds its label
 * after each change. Client id and token are cached in fields by one dialog so that a second
 * dialog listener can copy the same values.
 */
package ctrip.android.view.h5.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.activity.manager.CtripH5Manager;
import ctrip.android.bundle.plugin.PlugInCompletedCallBack;
import ctrip.android.bundle.plugin.PlugInManager;
import ctrip.android.pushsdk.PushSDK;
import ctrip.android.view.h5.pkg.H5DBUtil;
import ctrip.android.view.h5.pkg.H5PackageManager;
import ctrip.android.view.h5.service.H5PackageServiceResponse;
import ctrip.android.view.h5.url.H5URL;
import ctrip.android.view.util.CommonUtil;
import ctrip.base.core.util.NetworkUtil;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.R;
import ctrip.business.bus.Bus;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CacheKeyEnum;
import ctrip.business.controller.CtripConfig;
import ctrip.foundation.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class H5TestActivity extends CtripBaseActivityV2 implements View.OnClickListener {

    /**
     * Preference keys in H5Setting's shared preferences. Together the two boolean flags encode
     * three environments: neither set (UAT), FAT set, or LPT set.
     */
    private static final String kFATKey = "kFATKey";
    private static final String kLPTKey = "kLPTKey";
    private Button environmentButton;
    /**
     * Filled by ClientIdListener just before its dialog shows and read back by CopyListener, so
     * the copied text matches the text last displayed.
     */
    private String clientId, clientToken;
    private Button sbMaaSwitch;
    private Button pushLogButton;// 日志开关点击
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getClientToken() {
        return this.clientToken;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.common_acitvity_hybrid_function);
        Button updateLogButton = (Button)findViewById(R.id.updateLog);
        updateLogButton.setOnClickListener(new UpdateLogListener());
        
        Button currentVersionButton = (Button)findViewById(R.id.currentVersion);
        currentVersionButton.setOnClickListener(new CurrentVersionListener());
        
        Button testHybridApiButton = (Button)findViewById(R.id.testHybridApi);
        testHybridApiButton.setOnClickListener(new TestHybridApiListener());
        
        environmentButton = (Button)findViewById(R.id.environment);
        
        sbMaaSwitch = (Button) findViewById(R.id.sbMaaSwitch);
        // Outside the test environment the button is greyed out and disabled, but it still gets
        // its label and listener. EnvironmentListener repeats the isTestEnv check before writing
        // anything.
        if(!CtripConfig.isTestEnv()){
            environmentButton.setEnabled(false);
            environmentButton.setTextColor(Color.parseColor("#cccccc"));
        }
        // Must come after the findViewById above, since refreshEnvButton writes to
        // environmentButton.
        refreshEnvButton();
        environmentButton.setOnClickListener(new EnvironmentListener());
        
        Button browseFileButton = (Button)findViewById(R.id.browseFile);
        browseFileButton.setOnClickListener(new BrowseFileListener());
        
        Button clearAppDataButton = (Button) findViewById(R.id.clearAppData);
        clearAppDataButton.setOnClickListener(new ClearAppDataListener());
        
        Button clearVersionButton = (Button) findViewById(R.id.clearVersion);
        // ClearVersionListener and NetworkLevelListener take the activity so their callbacks can
        // post toasts back to it with runOnUiThread.
        clearVersionButton.setOnClickListener(new ClearVersionListener(this));
        
        Button testUrlButton = (Button) findViewById(R.id.testUrl);
        testUrlButton.setOnClickListener(new TestUrlListener());
        
        Button clientIdButton = (Button) findViewById(R.id.clientId);
        clientIdButton.setOnClickListener(new ClientIdListener());
        
        Button webdavServerButton = (Button) findViewById(R.id.webdavServer);
        webdavServerButton.setOnClickListener(new WebDAVServerListener());
        
        Button NetworkLevelButton = (Button) findViewById(R.id.NetWorkLevel);
        NetworkLevelButton.setOnClickListener(new NetworkLevelListener(this));
        
        // This button and the two below share the activity's own onClick, which tells them apart
        // by view id.
        findViewById(R.id.test_update).setOnClickListener(this);
        
        // 获取点击日志开关按钮
        pushLogButton = (Button) findViewById(R.id.push_log);
        Context context =  CtripBaseApplication.getInstance().getApplicationContext();
        PushSDK push = PushSDK.getInstance(context);
        // The label names the action a click will take: it offers to turn logging off when it is
        // on, and on when it is off.
        if (push.getEnableLog()) {
            pushLogButton.setText("关闭推送日志");
        } else {
            pushLogButton.setText("打开推送日志");
        }
        pushLogButton.setOnClickListener(this);
        
        Button openMcdButton = (Button) findViewById(R.id.openmcd);
        openMcdButton.setOnClickListener(this);

    }
    
    @Override
    public void onClick(View v) {
        // Each branch matches one of the three ids registered on this activity in onCreate; any
        // other view does nothing.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.push_log) {
                Context context =  CtripBaseApplication.getInstance().getApplicationContext();
                PushSDK push = PushSDK.getInstance(context);
                // Reads the current PushSDK flag rather than the button text, flips it, then
                // updates the label to offer the opposite action.
                if (push.getEnableLog()) {
                    push.enableLog(false);
                    pushLogButton.setText("打开推送日志");
                } else {
                    push.enableLog(true);
                    pushLogButton.setText("关闭推送日志");
                }
            } else if (id == R.id.openmcd) {
                // Builds a path under the hybrid module folder and opens that page in the H5
                // container.
                String url = H5URL.getHybridModleFolderPath() + "mcd/index.html";
                CtripH5Manager.goToH5Container(this, url, "");
            } else if (id == R.id.test_update) {
                H5PackageManager.requestAndDownloadH5PackageListForAppStart();
            }
        }
    }
    
    /**
     * 跟新环境按钮显示字符串
     */
    private void refreshEnvButton() {
        // LPT is tested first, so if both flags were set the label would read LPT. Each label
        // names the current environment and the one a click moves to.
        boolean isFAT = H5Setting.h5SettingSharedPrefs.getBoolean(kFATKey, false);
        boolean isLPT = H5Setting.h5SettingSharedPrefs.getBoolean(kLPTKey, false);
        if(isLPT){
            environmentButton.setText("LPT 点击切换UAT");
        }else if(isFAT){
            environmentButton.setText("FAT 点击切换LPT");
        }else{
            environmentButton.setText("UAT 点击切换FAT");
        }
    }

	class WebDAVServerListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Installs the plugin from the remote address. In successed it looks up the plugin's
			// activity class through Bus and opens nothing if that lookup returns null. Failures
			// are only logged.
			PlugInManager.getInstance().installPlugIn("ctrip.android.webdav", "https://plugins.example/qunit/ctrip_android_webdav.so", new PlugInCompletedCallBack() {
				@Override
				public void successed() {
					Class<?> webdavServerActivityClass = (Class<?>)Bus.callData(H5TestActivity.this, "webdav/get_webdavactivity_class");
					if (webdavServerActivityClass != null) {
						Intent intent = new Intent();
						intent.setClass(H5TestActivity.this, webdavServerActivityClass);
						startActivity(intent);
					} 
				}
				@Override
				public void failed(Exception e) {
					LogUtil.e("PlugIn", e.getMessage(), e);
				}
			});
		}
	}

    class ClientIdListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Both values are read fresh from BusinessController on every click, so the dialog
            // reflects the current cache.
            clientId = BusinessController.getAttribute(CacheKeyEnum.client_id);
            clientToken = BusinessController.getAttribute(CacheKeyEnum.client_id_createByClient);
            setClientId(clientId);
            setClientToken(clientToken);

            AlertDialog.Builder builder = new AlertDialog.Builder(H5TestActivity.this);
            builder.setTitle("复制");
            builder.setMessage("client_id:" + clientId + " client_token:"
                    + clientToken);

            builder.setNegativeButton("取消", null);
            // Cancel has no listener and only dismisses the dialog; confirm copies the text
            // through CopyListener.
            builder.setPositiveButton("确认", new CopyListener());

            builder.show();
        }
        
    }
    
    private class CopyListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            ClipboardManager clipboardManager = (ClipboardManager)H5TestActivity.this.getSystemService(CLIPBOARD_SERVICE);
            // Uses the getters, so the copied string is built from the values cached by the last
            // ClientIdListener click.
            clipboardManager.setText("client_id:" + getClientId() + " client_token:" + getClientToken());
            
            CommonUtil.showToast("已复制");
        }
    }

    class TestUrlListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Opens H5Setting, whose shared preferences also hold the environment flags read on
            // this screen.
            intent.setClass(H5TestActivity.this, H5Setting.class);
            startActivity(intent);
        }
    }

    class ClearVersionListener implements View.OnClickListener {

        private Activity activity;
        
        public ClearVersionListener(Activity activity_) {
            this.activity = activity_;
        }
        
        @Override
        public void onClick(View v) {
            try {
                // Requests the full package list and downloads it. The callback posts to the UI
                // thread with runOnUiThread before showing a toast, and that toast appears
                // whatever response or error is passed.
                H5PackageManager.requestAndDownloadAllH5PackageListForTest(new H5PackageManager.CallBack() {                    
                    @Override
                    public void onHybridPackageServiceRequestResult(H5PackageServiceResponse response, String error) {
                        activity.runOnUiThread(new Runnable() {                 
                            @Override
                            public void run() {
                                CommonUtil.showToast("强拉增量完成！");
                            }
                        });                         
                    }
                });

                 
            } catch (Exception e) {
            }
        }
    }
    
    class NetworkLevelListener implements View.OnClickListener{

        private Activity activity;
        
        public NetworkLevelListener(Activity activity_){
            this.activity = activity_;
        }
        
        @Override
        public void onClick(View v) {
            // Each quality value delivered to the listener is shown as a toast on the UI thread,
            // using the enum's toString.
            NetworkUtil.getInstance(activity).startDetectNetworkQuality(new NetworkUtil.NetLevelChangeListener() {                
                @Override
                public void onNetLevelChanged(final NetworkUtil.NetworkQuality networkPingStatus) {
                    activity.runOnUiThread(new Runnable() {                 
                        @Override
                        public void run() {
                            CommonUtil.showToast("当前网络强度：" + networkPingStatus.toString());
                        }
                    });                    
                }
            });
        }        
    }

    
    class ClearAppDataListener implements View.OnClickListener {
        
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(H5TestActivity.this);
            builder.setTitle("提示");
            builder.setMessage("确认删除App数据？删除之后App需要重启！");
            
            builder.setNegativeButton("取消", null);            
            // Only the confirm button leads to deletion; cancel just closes the dialog.
            builder.setPositiveButton("确认", new PositiveListener());
            
            builder.show();
        }
    }
    
    private class PositiveListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Deletes the app's private data directory recursively through delete. The dialog text
            // warns that the app must be restarted afterwards.
            File file = new File(getApplicationInfo().dataDir);
            delete(file);
        }
    }
    
    /**
     * Deletes a file, or a directory depth-first. Children whose names end in "lib" are skipped
     * and left in place. Because File.delete fails on a non-empty directory, any directory still
     * holding such a child also stays. For example, if dataDir holds "lib" and "files", everything
     * under "files" is removed, "lib" remains, and the final delete of dataDir returns false. A
     * path that is neither a file nor a directory, such as a missing one, is ignored.
     */
    private static void delete(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles returns null when the directory cannot be read. Both null and an empty
            // array lead straight to deleting the directory itself.
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
     
            for (File childFile : childFiles) {
                if (!childFile.getName().endsWith("lib")){
                    delete(childFile); 
                }
            }
            file.delete();
        }
    }

    class BrowseFileListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(H5TestActivity.this, FileBrowser.class);
            startActivity(intent);
        }
    }

    class EnvironmentListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Cycles UAT to FAT to LPT and back to UAT. For example, from FAT (FAT true, LPT
            // false) a click writes FAT false and LPT true, and the label then reads LPT. Each put
            // is committed on its own before the label is refreshed.
            if(CtripConfig.isTestEnv()){
                boolean isFAT = H5Setting.h5SettingSharedPrefs.getBoolean(kFATKey, false);
                boolean isLPT = H5Setting.h5SettingSharedPrefs.getBoolean(kLPTKey, false);
                if(isLPT){
                    H5Setting.h5SettingSharedPrefsEditor.putBoolean(kFATKey,false).commit();
                    H5Setting.h5SettingSharedPrefsEditor.putBoolean(kLPTKey,false).commit();
                }else if(isFAT){
                    H5Setting.h5SettingSharedPrefsEditor.putBoolean(kFATKey,false).commit();
                    H5Setting.h5SettingSharedPrefsEditor.putBoolean(kLPTKey,true).commit();
                }else{
                    H5Setting.h5SettingSharedPrefsEditor.putBoolean(kFATKey,true).commit();
                    H5Setting.h5SettingSharedPrefsEditor.putBoolean(kLPTKey,false).commit();
                }
                refreshEnvButton();
            }
        }
    }
    
    class TestHybridApiListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String url = "http://10.2.57.11/hapi/qunit/m.html?disable_webview_cache_key=1";
            // Opens the test page in the H5 browser under the given title.
            CtripH5Manager.openUrl(H5TestActivity.this, url, "Hybrid API测试");            
        }
    }
    class UpdateLogListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Opens the H5 update log screen.
            intent.setClass(H5TestActivity.this, H5LogActivity.class);
            startActivity(intent);
        }
    }
    
    class CurrentVersionListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String packageVersion = "";
            try {
                // Reads the bundled asset and joins all of its lines with no separator, so lines
                // "1" and "2" give "12". On an IOException the version stays empty and the toast
                // is still shown.
                InputStreamReader inputReader = new InputStreamReader( CtripBaseApplication.getInstance().getResources().getAssets().open("webapp/version.config") );
                BufferedReader bufReader = new BufferedReader(inputReader);
                String  Result="";
                String  LineStr="";
                while((LineStr = bufReader.readLine()) != null) {
                    Result += LineStr;
                }
                packageVersion = Result;
            } catch (IOException e) {
                e.printStackTrace();
            }            
            
            // Shows the bundled package version beside the highest hybrid data version recorded in
            // the local database.
            CommonUtil.showToast("打包版本号：" + packageVersion + "  记录的增量版本：" + H5DBUtil.getMaxHybridModelDataVersion());
        }
    }
}
