/*
 * Authorization screen for a request sent by another app. onCreate reads the caller's package, app
 * id, scope, state and command type from the launching intent, and the authorize button posts them
 * with the logged-in user's id to an authorization-code endpoint. The AuthorizationCode from a
 * successful response goes back to the caller through goBack with ERR_OK; a transport or parse
 * failure swaps the progress dialog for a retry message and stays on screen. The logo, the back
 * key and a login result without a member login all answer the caller with ERR_USER_CANCEL. Every
 * reply goes through goBack, which also finishes the activity.
 */
package ctrip.android.login.view.oauth;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import ctrip.android.view.manager.CtripDialogManager;
import ctrip.android.view.manager.CtripLoginManager;
import ctrip.android.activity.model.CtripDialogType;
import ctrip.android.fragment.dialog.CtripBaseDialogFragmentV2;
import ctrip.android.login.R;
import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.util.OAuthRequestProcessor;
import ctrip.base.core.util.CheckDoubleClick;
import ctrip.base.logical.component.widget.CtripTitleView;
import ctrip.base.logical.model.exchangeModel.CtripDialogExchangeModel;
import ctrip.business.commhttpclient.CtripHTTPCallback;
import ctrip.business.commhttpclient.CtripHTTPClient;
import ctrip.business.controller.BusinessController;
import ctrip.business.controller.CtripConfig;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonAuthorizeActivity extends FragmentActivity{
    private int sdkVersion = 0;
    private String tokenKey,appId,appPackage,messageChecksum,messageContent,state,scope;
    private int commandType;
    private CtripTitleView mTitleView;
    private Button mAuthorizeButton;
    /**
     * Held so showErrorDialog can dismiss the progress dialog before showing the failure message;
     * null until the first authorize click.
     */
    private CtripBaseDialogFragmentV2 mAuthorizingDialog;

    /**
     * Delegates every check to the platform default trust manager, looked up anew on each call; it
     * is installed only in test environments, by the click handler.
     */
    private X509TrustManager mTrustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
                                       String authType) throws CertificateException {
            platformTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                                       String authType) throws CertificateException {
            platformTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            // getAcceptedIssuers cannot throw a checked exception, so a lookup failure yields an
            // empty issuer array instead.
            try {
                return platformTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new X509Certificate[0];
            }
        }
    };

    /**
     * Initialising the factory with a null KeyStore loads the system's default trust anchors, and
     * the first X509TrustManager found is returned. Lookup errors are wrapped in
     * CertificateException so callers handle one type, and the same type is thrown when none is
     * found.
     */
    private static X509TrustManager platformTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }

    //onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_authorize_activity_layout);

        Intent intent = getIntent();
        sdkVersion = intent.getIntExtra("_mmessage_sdkVersion", 0);
        messageContent = intent.getStringExtra("_mmessage_content");
        appPackage = intent.getStringExtra("_mmessage_appPackage");
        tokenKey = intent.getStringExtra("ctrip_token_key");
        messageChecksum = intent.getStringExtra("_mmessage_checksum");

        // appId comes from the appid query parameter of the content string; when content is
        // missing, appId stays null.
        if (messageContent != null) {
            Uri uri = Uri.parse(messageContent);
            appId = uri.getQueryParameter("appid");
        }

        Bundle bundle = intent.getExtras();
        // Assumes the intent carries extras. The command type defaults to 0, while scope and state
        // are null when absent; state is echoed back unchanged on every reply.
        commandType = bundle.getInt("_ctripapi_command_type", 0);
        scope = bundle.getString("_ctripapi_sendauth_request_scope");
        state = bundle.getString("_ctripapi_sendauth_request_state");

        mTitleView = (CtripTitleView)findViewById(R.id.authorize_title_view);
        mTitleView.setOnTitleClickListener(new CtripTitleView.OnTitleClickListener() {
            @Override
            public void onLogoClick(View view) {
                // The double-click guard keeps a fast second tap from sending the cancel reply
                // twice.
                if (!CheckDoubleClick.isFastDoubleClick()) {
                    goBack(commandType, appPackage,
                            OAuthErrCode.ERR_USER_CANCEL, "", state);
                }
            }

            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onButtonClick(View view) {

            }
        });
        mAuthorizeButton = (Button) findViewById(R.id.btn_authorize);
        mAuthorizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is chosen on each click, so a changed envType setting takes effect
                // without reopening the screen.
                String url = getAuthorizationCodeUrl();

                CtripHTTPClient httpClient = CtripHTTPClient.getNewClient();

                // Test environments use their own SSL socket factory
                if (CtripConfig.isTestEnv()) {
                    try {
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        // A TLS context built on mTrustManager replaces the client's socket
                        // factory; if setup fails, the error is only printed and no factory is
                        // set.
                        sslContext.init(null, new TrustManager[]{mTrustManager}, null);

                        httpClient.getOkHttpClient().setSslSocketFactory(sslContext.getSocketFactory());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                //显示授权中 Dialog
                CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder
                        = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.PROGRESS,"progress_dialog");
                // All three cancel options are turned off, so the progress dialog stays until
                // showErrorDialog dismisses it or goBack finishes the activity.
                builder.setBussinessCancleable(false).setBackable(false).setSpaceable(false)
                        .setDialogContext("授权中……");
                mAuthorizingDialog = CtripDialogManager.showDialogFragment(getSupportFragmentManager(),
                                                                    builder.creat(), null, null);

                // Body fields are UID from the current login user model, plus AppId and Scope from
                // the caller's request. A JSONException is only printed, so the post still goes
                // out with whatever fields were set.
                JSONObject params = new JSONObject();
                try {
                    params.put("UID", CtripLoginManager.getUserModel().userID);
                    params.put("AppId", appId);
                    params.put("Scope", scope);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                httpClient.asyncPost(url, params.toString(), new CtripHTTPCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        Log.e("Authorize", "onFailure", e);
                        showErrorDialog("授权失败，请重试！");
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        ResponseBody responseBody = response.body();
                        // The body is read fully as UTF-8 before parsing; an IOException here
                        // propagates out of onResponse.
                        String resp = new String(responseBody.bytes(), "utf-8");
                        Log.e("Authorize", "onResponse : " + resp);

                        // Any failure, including a missing AuthorizationCode key or non-JSON text,
                        // falls into the catch and shows the retry message instead of replying to
                        // the caller.
                        try {
                            JSONObject respJo = new JSONObject(resp);
                            String authorCode = respJo.getString("AuthorizationCode");

                            goBack(commandType, appPackage, OAuthErrCode.ERR_OK,
                                    authorCode, state);
                        } catch (Exception e) {
                            showErrorDialog("授权失败，请重试！");
                        }
                    }
                });
            }
        });
    }

    //onKeyUp
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed and answered as a user cancel; other keys go to the default handling.
        boolean ret = true;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            goBack(commandType, appPackage, OAuthErrCode.ERR_USER_CANCEL, "", state);
            finish();
        } else {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    }

    //showErrorDialog
    private void showErrorDialog(final String message) {
        // Dismissing first avoids leaving the non-cancellable progress dialog under the error
        // dialog.
        if (mAuthorizingDialog != null) {
            mAuthorizingDialog.dismissSelf();
        }

        // Unlike the progress dialog, this one is backable, which returns the user to the
        // authorize screen to retry.
        CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.SINGLE,"authorize_fail");
        CtripDialogExchangeModel ctripDialogExchangeModel = builder.setBackable(true).setSpaceable(true)
                .setDialogContext(message).creat();
        CtripDialogManager.showDialogFragment(getSupportFragmentManager(),ctripDialogExchangeModel, null, null);
    }

    //onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 16385 is examined; if no member is logged in
        // afterwards, the caller gets a cancel reply.
        if (RESULT_OK == resultCode && 16385 == requestCode) {
            Log.e("CommonAuthorizeActivity", "onActivityResult");
            boolean isMemberLogin = LoginManager.isMemberLogin();
            if (!isMemberLogin) {
                goBack(commandType, appPackage, OAuthErrCode.ERR_USER_CANCEL, "", state);
                finish();
            }
        }
    }

    //onResume
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Test builds pick the FAT or UAT gateway from the saved envType, defaulting to UAT, and any
     * other value leaves the URL empty. Non-test builds always use the production gateway.
     */
    private String getAuthorizationCodeUrl(){
        String url = "";
        if (CtripConfig.isTestEnv()) {
            SharedPreferences preferences = BusinessController.getApplication().getSharedPreferences("ConfigSetting", MODE_PRIVATE);
            String envType = preferences.getString("envType", "UAT");//FAT  UAT
            if (envType.equals("FAT")) {
                url = "https://gateway.fat.example/restapi/soa2/10035/GetAuthorizationCode.json";
            }else if (envType.equals("UAT")) {
                url = "https://gateway.uat.example/restapi/soa2/10035/GetAuthorizationCode.json";
            }
        } else {
            url = "https://gateway.prod.example/restapi/soa2/10035/GetAuthorizationCode.json";
        }

        return url;
    }

    //goBack
    private void goBack(int commandType, String targetPackageName, int errCode, String authorCode, String state){
        // Replies to the calling app through OAuthRequestProcessor, passing back the caller's
        // state, then closes this screen, so each reply ends the activity.
        OAuthRequestProcessor.returnThridApp(this, commandType, targetPackageName, errCode, authorCode, state);

        finish();
    }
}
