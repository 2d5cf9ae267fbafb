package ctrip.advisor.link.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * The page WeChat calls back into after a WeChat login or share (its SDK looks for
 * <package>.wxapi.WXEntryActivity). This build has no WeChat SDK to hand the callback to, so the
 * page closes at once and the app goes on where it was.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
