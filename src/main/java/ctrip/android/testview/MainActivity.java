/*
 * Test screen that, on creation, sets a network baseline, shows whether the device is rooted, and
 * starts a background thread tailing logcat; onShowTest then calls the CPU, battery, memory and
 * network helpers on demand. The activity keeps no state of its own, and it discards every helper
 * result, so they are only seen through whatever the helpers do themselves.
 */
package ctrip.android.testview;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import ctrip.android.crunner.R;
import ctrip.android.crunner.log.logcat.LogcatReader;
import ctrip.android.crunner.log.logcat.LogcatReaderLoader;
import ctrip.android.crunner.performance.utils.BatteryUtil;
import ctrip.android.crunner.performance.utils.CpuUtil;
import ctrip.android.crunner.performance.utils.MemoryUtil;
import ctrip.android.crunner.performance.utils.NetFlowUtil;
import ctrip.android.crunner.utils.RootUtil;

public class MainActivity extends Activity {

        public static class AppInfo
        {
            public String appName, packageName;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.crunner_activity_main);

            // Runs once here, before any NetFlowUtil getter that onShowTest calls.
            NetFlowUtil.initNetValue();
            Toast.makeText(this, RootUtil.isRoot() ? "Rooted" : "Not Rooted", Toast.LENGTH_LONG).show();

            // A worker thread keeps readLine and the sleeps off the UI thread: 100 reads 200 ms
            // apart take about 20 seconds, and any exception ends the loop early.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogcatReader logcatReader = LogcatReaderLoader.create(MainActivity.this.getApplicationContext(), true).loadReader();

                        String line = null;
                        for (int i = 0; i < 100; i++) {
                            line = logcatReader.readLine();
                            Log.e("line", line);
                            Thread.sleep(200);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).start();

        }

        public void onShowTest(View v)
        {
            new CpuUtil();
            CpuUtil.getMyProcessCpuUsage();
            BatteryUtil.getBatteryInfo();

            // Shifting right by 10 divides by 1024, so bytes print as KB; 8388608 >> 10 gives
            // 8192.
            Log.d("zhiji_memory", (Runtime.getRuntime().totalMemory() >> 10) + "  " + (Runtime.getRuntime().freeMemory() >> 10)  );
            MemoryUtil.getNativeHeap();
            MemoryUtil.getDalvikHeap();
            MemoryUtil.getPrivDirty(this);
            NetFlowUtil.get_r_add_mobile();
            NetFlowUtil.get_t_add_mobile();
            NetFlowUtil.get_r_add_wifi();
            NetFlowUtil.get_t_add_wifi();
        }
}
