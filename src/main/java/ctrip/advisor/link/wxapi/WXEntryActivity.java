/*
 * Receives a sign-in callback intent, passes it to ProviderSignIn.answer together with the
 * ThirdLoginUtil singleton, and finishes inside onCreate, so the page never shows and the earlier
 * page returns to the front.
 */
package ctrip.advisor.link.wxapi;

import android.app.Activity;
import android.os.Bundle;

import ctrip.android.login.util.ThirdLoginUtil;
import thirdparty.signin.ProviderSignIn;

/**
 * The page WeChat calls back into after a WeChat login or share (its SDK looks for
 * <package>.wxapi.WXEntryActivity). A login's answer goes on to ThirdLoginUtil; then the page
 * closes at once and the app goes on where it was.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProviderSignIn.answer(getIntent(), ThirdLoginUtil.getInstance());
        finish();
    }
}
