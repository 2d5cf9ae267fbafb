/*
 * Never shows a screen of its own. Both onCreate and onNewIntent pass their intent to
 * startLauncher, which starts the launcher activity and finishes this one.
 */
package ctrip.android.view.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The restart entry of the app. Started with CLEAR_TOP and the extra EXIT_APP (the application's
 * reboot), it clears the task and starts the app's launcher activity afresh; otherwise it just
 * hands over to the launcher activity.
 */
public class CtripSplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startLauncher(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        startLauncher(intent);
    }

    private void startLauncher(Intent from) {
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // The launcher activity is not started when it is this class itself, since that would only
        // start this activity again. The activity still finishes below.
        if (launch != null && (launch.getComponent() == null
                || !getClass().getName().equals(launch.getComponent().getClassName()))) {
            if (from != null && from.getBooleanExtra("EXIT_APP", false)) {
                // NEW_TASK with CLEAR_TASK drops every activity in the task, so the launcher
                // activity becomes the only one in it.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(launch);
        }
        finish();
    }
}
