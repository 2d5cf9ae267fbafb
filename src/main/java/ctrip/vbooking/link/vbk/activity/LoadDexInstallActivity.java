/*
 * Installs the app's secondary dex files on a background task while a layout is shown, records
 * success in two multi-process preference files named after the version name, then finishes and
 * ends the whole process. Any exception in the install or in the writes is swallowed, so the
 * process exits either way.
 */
package ctrip.vbooking.link.vbk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.vbooking.link.vbk.R;

/**
 * 加载dex后退出进程的activity
 */
public class LoadDexInstallActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_dex_install);
        new LoadDexTask().execute();

    }

    class LoadDexTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // 加载多个Dex
            try {
                MultiDex.install(CtripBaseApplication.getInstance());
                // 按版本号记录dex加载状态
                String pkName = CtripBaseApplication.getInstance().getPackageName();
                String versionName = CtripBaseApplication.getInstance().getPackageManager()
                        .getPackageInfo(pkName, 0).versionName;
                // commit() writes synchronously, so both flags are on disk before onPostExecute
                // calls System.exit.
                SharedPreferences sp = CtripBaseApplication.getInstance().getSharedPreferences(versionName, Context.MODE_MULTI_PROCESS);
                sp.edit().putString("dex_mini", ":mini").commit();
                SharedPreferences sp2 = CtripBaseApplication.getInstance().getSharedPreferences(versionName+"wch", Context.MODE_MULTI_PROCESS);
                sp2.edit().putString("dex_ok", "ok").commit();
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            LoadDexInstallActivity.this.finish();
            // Runs on the UI thread after doInBackground returns and ends every component in this
            // process.
            System.exit(0);
        }
    }
}
