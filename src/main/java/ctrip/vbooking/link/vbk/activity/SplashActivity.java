/*
 * Shows the splash screen, reads the deep-link target, asks for runtime permissions and checks the
 * server for a newer app version before moving on to login or the main screen. onCreate stores the
 * decoded link in decodeString, then checkUp sends the version request and a three-second timer is
 * armed. When an update dialog appears, the timer and the dialog's cancel or a failed download
 * share the isUp flag, and the later of them calls goToMain. Confirming an update posts message 4
 * to mHandler, which starts MyDownTask; that task either launches the package installer or falls
 * back to the browser and the same isUp handshake.
 */
package ctrip.vbooking.link.vbk.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Window;

import ctrip.android.view.manager.CtripLoginManager;
import ctrip.android.view.notification.CtripLocalNotifyManager;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.vbooking.link.vbk.R;
import ctrip.vbooking.link.vbk.component.ConfirmDialog;
import ctrip.vbooking.link.vbk.component.downDialog;
import ctrip.vbooking.link.vbk.model.versionModel;
import ctrip.vbooking.link.vbk.sender.BaseSender;
import ctrip.vbooking.link.vbk.sender.GetVersionSender;
import ctrip.vbooking.link.vbk.util.AndroidUtil;
import ctrip.vbooking.link.vbk.util.LogUtil;
import ctrip.vbooking.link.vbk.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends VbkBaseActivity {
    private downDialog dDialog;
    private File file;
    /**
     * Created with the activity on the main thread. Message 4 carries the download URL in obj and
     * opens the progress dialog before starting MyDownTask; message 5 calls goToMain; other codes
     * are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                dDialog = new downDialog(SplashActivity.this, null, null);
                dDialog.show();
                MyDownTask task = new MyDownTask();
                task.execute((String) msg.obj);

            } else if (msg.what == 5) {
                goToMain();
            }
        }

    };


    /**
     * Set on MyDownTask's background thread, either for a non-200 response or for any exception,
     * and read in onPostExecute on the UI thread.
     */
    private boolean isError;
    private versionModel mVersionModel;
    /**
     * Set when the update dialog is shown. The first of the timer, the dialog's cancel or a failed
     * download to find it true resets it and does nothing, so only the second of them calls
     * goToMain.
     */
    private boolean isUp;
    /**
     * Stays null when the activity was started without a data URI; it is forwarded unchanged to
     * login or MainActivity.
     */
    private String decodeString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        CtripBaseApplication.getInstance().isHomeCreated = true;
        CtripBaseApplication.getInstance().isHomeAlive = true;
        CtripLocalNotifyManager.getInstance().setLocalNotifyRemind(true);
        isUp = false;
        // getUrl must run before the timer and the version callback, because goToMain reads
        // decodeString.
        requestPermission();
        getUrl();
        gotoMainActivity();
    }


    private void gotoMainActivity() {
        checkUp();
        // The timer fires after 3000 ms even if the version request has not answered yet. A later
        // reply can still show the dialog, because checkUp skips it only while the activity
        // isFinishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isUp) {
                    isUp = false;
                } else {
                    goToMain();
                }
            }
        }, 3000);
    }

    private void goToMain() {
        // Logged-out users go to the login screen with decodeString attached. In both branches the
        // splash is finished, so Back does not return to it.
        if (!CtripLoginManager.isMemberLogin()) {
            CtripLoginModel.LoginModelBuilder builder = new CtripLoginModel.LoginModelBuilder(3);
            builder.setShowMemberOrNot(false);
            CtripLoginModel loginModel = builder.creat();
            CtripLoginManager.goLoginVbk(loginModel, this, "", decodeString);
        } else {
            Intent it = new Intent(this, MainActivity.class);
            LogUtil.i("decodeString : " + decodeString);
            it.putExtra("decodeString", decodeString);
            startActivity(it);
        }
        finish();
    }

    private void getUrl() {
        String vbklin = "vbooking://link?url=";
        String eurl;
        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            if (data.toString().contains("&")) {
                String[] ds = data.toString().split("&");
                eurl = ds[0].replace(vbklin, "").trim();
            } else {
                eurl = data.toString().replace(vbklin, "").trim();
            }
            decodeString = StringUtil.decodeString(eurl);
        }
    }

    private void checkUp() {
        // Sends the installed version name with the request. Only a successful reply is handled,
        // and its UI work is moved to the UI thread with runOnUiThread.
        GetVersionSender.getInstance().Send("", AndroidUtil.getVersionName(SplashActivity.this), new BaseSender.CallBackObject() {
            @Override

            public void CallbackFunction(boolean isSuccess, Object data) {
                if (isSuccess) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final versionModel d = (versionModel) data;
                            if (d != null) {
                                if (!TextUtils.isEmpty(d.timestamp)) {
                                    // The server timestamp is saved under the key "time" even when
                                    // no update is offered.
                                    AndroidUtil.putString(SplashActivity.this, "time", d.timestamp);
                                }
                                String vv = AndroidUtil.getVersionName(SplashActivity.this);
                                // An update is offered only when the server gives both a version
                                // and an Android URL and that version is newer than the installed
                                // one.
                                if (!isFinishing() && !TextUtils.isEmpty(d.version) && !TextUtils.isEmpty(d.androidurl) && compareVersion(vv, d.version) < 0) {
                                    isUp = true;
                                    mVersionModel = d;
                                    final versionModel list = d;
                                    ConfirmDialog dialog = new ConfirmDialog(SplashActivity.this, d.description, new ConfirmDialog.ClickListenerInterface() {
                                        @Override
                                        public void doConfirm() {
                                            // The URL is sent through mHandler instead of
                                            // downloading here, so the dialog and the task are
                                            // created by the handler.
                                            Message msg = new Message();
                                            msg.what = 4;
                                            msg.obj = list.androidurl;
                                            mHandler.sendMessage(msg);
                                        }

                                        @Override
                                        public void doCancel() {
                                            // If the timer already ran, isUp was reset and the
                                            // user is sent on now; otherwise the flag is cleared
                                            // and the pending timer sends the user on.
                                            if (!isUp) {
                                                Message msg = new Message();
                                                msg.what = 5;
                                                mHandler.sendMessage(msg);
                                            } else {
                                                isUp = false;
                                            }
                                        }
                                    });
                                    // Whether a forced update can be dismissed is decided inside
                                    // ConfirmDialog.
                                    dialog.setForceOf(d.force);
                                    dialog.show();
                                }
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Compares dotted versions part by part as numbers, so 1.10.0 is newer than 1.9.0.
     */
    static int compareVersion(String a, String b) {
        // Example: "1.9.0" against "1.10.0" splits into parts, 1 equals 1, then 9 is less than 10,
        // so the result is -1.
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // A non-digit becomes 0 before parsing, so "2b" reads as 20, and a missing part counts
            // as 0, so "1.2" equals "1.2.0".
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private class MyDownTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            try {
                URL u = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) u.openConnection();
                connection.setConnectTimeout(10000);
                // The download always overwrites the same file, vbk.apk, under the vbk folder, and
                // the file field keeps it for onPostExecute.
                file = AndroidUtil.newFile("vbk", "vbk.apk");
                FileOutputStream stream = new FileOutputStream(file);
                connection.connect();
                int code = connection.getResponseCode();

                byte[] bytes = new byte[1024];
                int num = 0;
                int count = 0;

                // Any status other than 200 skips reading the body and marks the download as
                // failed.
                if (code == 200) {
                    int tatol = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    while ((num = in.read(bytes)) != -1) {
                        stream.write(bytes, 0, num);
                        count += num;
                        // The percentage is the bytes received over Content-Length; 512000 of
                        // 1024000 bytes gives 50.
                        publishProgress((int) (((float) count / tatol) * 100));
                    }
                    in.close();
                    stream.close();
                    connection.disconnect();
                } else {
                    isError = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isError = true;
            }
            // The return value is unused; the outcome is passed to onPostExecute through isError
            // and file.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            dDialog.setBar(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            dDialog.dismiss();
            if (!isError) {
                // On success the saved APK is handed to the system installer with the
                // package-archive MIME type.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                startActivity(intent);
            } else {
                // On failure the update URL is opened in a browser, and then the isUp handshake
                // decides whether to continue to goToMain.
                if (mVersionModel != null) {
                    AndroidUtil.openBrowser(SplashActivity.this, mVersionModel.androidurl);
                }
                if (!isUp) {
                    Message msg = new Message();
                    msg.what = 5;
                    mHandler.sendMessage(msg);
                } else {
                    isUp = false;
                }
            }
            super.onPostExecute(integer);
        }
    }


  	//申请权限
	private void requestPermission(){  
	    // Runtime permissions apply only from API 23. Only permissions not yet granted are
	    // requested, in one batch under request code 100, and no dialog appears when every
	    // permission is already granted.
	    if (Build.VERSION.SDK_INT >= 23){
        	    List<String> permissionsList = new ArrayList<>(); 
        	           addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE);		                       
		       addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION); 		       
		       addPermission(permissionsList, Manifest.permission.ACCESS_COARSE_LOCATION);
		       addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE);
		       addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		       addPermission(permissionsList, Manifest.permission.CALL_PHONE);
		       addPermission(permissionsList, Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS);
			if(permissionsList.size() > 0) {
				requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
	                     100);
		        } 
	    }
	}
 
	/**
	 * Returns true when the permission is already granted; otherwise it adds the permission to the
	 * list and returns false.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		        boolean ret = true; 
		        if (ContextCompat.checkSelfPermission(this, permission)!= PackageManager.PERMISSION_GRANTED) { 
			            permissionsList.add(permission); 
			            ret = false; 
		        }
		        return ret; 
	}
}
