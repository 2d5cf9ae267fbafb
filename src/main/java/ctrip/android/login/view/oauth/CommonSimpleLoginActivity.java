/*
 * Login gate shown before authorization for a request from another app. It shows the simple login
 * fragment, and once a login succeeds, or if a member is already logged in when the screen
 * resumes, it forwards the original intent extras to CommonAuthorizeActivity and finishes. The
 * back key instead answers the caller with ERR_USER_CANCEL. The command type, caller package and
 * state are read in onCreate so the cancel reply can carry them.
 */
package ctrip.android.login.view.oauth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import ctrip.android.view.interfaces.CtripLoginInterface;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.util.OAuthRequestProcessor;

public class CommonSimpleLoginActivity extends FragmentActivity implements CtripLoginInterface {
    private int commandType;
    private String appPackage,state;
    /**
     * Sent as the login fragment tag in both result intents; it keeps its initial value.
     */
    private String tag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            commandType = bundle.getInt("_ctripapi_command_type");
            appPackage = bundle.getString("_mmessage_appPackage");
            state = bundle.getString("_ctripapi_sendauth_request_state");

            // The login fragment is placed in the window's content view rather than a layout
            // container.
            CtripFragmentExchangeController.initFragment(getSupportFragmentManager(),
                                                            CommonSimpleLoginFragment.getNewInstance(null),
                                                            "simple_login",
                                                            android.R.id.content);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Covers a login finished elsewhere: an already logged-in member skips straight to
        // authorization.
        if (LoginManager.isMemberLogin()) {
            onMemberLogin(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goBack(commandType, appPackage,
                    OAuthErrCode.ERR_USER_CANCEL, "", state);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    // 登录 CallBack
    @Override
    public void onMemberLogin(boolean data) {
        if (data) {
            // The login broadcast and the result intent, tagged 2, go out before moving on; all
            // original extras are copied so the authorization screen sees the same request.
            sendBroadcast(new Intent("ctrip.android.view.broadcast.action.login"));
            Intent intent = new Intent();
            intent.putExtra("member result " , data);
            intent.putExtra("login fragment tag", tag);
            intent.putExtra("login callback tag", 2);
            setResult(RESULT_OK , intent);

            Intent next = new Intent(this, CommonAuthorizeActivity.class);
            next.putExtras(getIntent().getExtras());
            startActivity(next);

            finish();
        }
    }

    //onRegist
    @Override
    public void onRegist(boolean data) {

    }

    @Override
    public void onNotMemberLogin(boolean data) {
        if (data) {
            Intent intent = new Intent();
            intent.putExtra("no member result " , data);
            intent.putExtra("login fragment tag", tag);
            // A non-member login takes the same path to authorization, with callback tag 3.
            intent.putExtra("login callback tag", 3);
            setResult(RESULT_OK , intent);

            Intent next = new Intent(this, CommonAuthorizeActivity.class);
            next.putExtras(getIntent().getExtras());
            startActivity(next);

           finish();
        }
    }

    @Override
    public void goNext(boolean data, int backTag){

    }

    //goBack
    private void goBack(int commandType, String targetPackageName, int errCode, String authorCode, String state){
        OAuthRequestProcessor.returnThridApp(this, commandType, targetPackageName, errCode, authorCode, state);

        finish();
    }
}
