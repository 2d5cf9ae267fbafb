/*
 * Tests the flow where another app asks for an authorization code. The request intent opens the
 * simple login page, and a password login leads to the authorize page. Authorizing starts the
 * partner app's entry activity with the code, the state and an error code. The code is then looked
 * up in the grant the server recorded, which shows that the account, app id and scope went through
 * together.
 */
package ctrip.android.login.view.oauth;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ctrip.android.login.AppRun;
import ctrip.android.login.R;
import ctrip.android.login.util.OAuthRequestProcessor;
import standin.SignIn;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Another app asks for an authorization code: login screen, then the authorize screen. */
@RunWith(RobolectricTestRunner.class)
public class CommonSimpleLoginActivityTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppRun.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppRun.logOut();
    }

    @Test
    public void partnerAppGetsAuthorizationCodeAfterLoginAndAuthorize() throws Exception {
        // The extras carry the command type, the caller's package, the sendauth content with the
        // app id, the scope, and the state that must come back unchanged.
        Intent request = new Intent(app, CommonSimpleLoginActivity.class)
                .putExtra("_ctripapi_command_type", 1)
                .putExtra("_mmessage_appPackage", "com.partner.app")
                .putExtra("_mmessage_content", "ctripapi://sendauth?appid=partner-1")
                .putExtra("_ctripapi_sendauth_request_scope", "snsapi_userinfo")
                .putExtra("_ctripapi_sendauth_request_state", "s-42");
        CommonSimpleLoginActivity login = Robolectric.buildActivity(CommonSimpleLoginActivity.class, request).setup().get();
        // The form is the fragment tagged simple_login; its children at 1, 2 and 3 are the account
        // field, the password field and the login button.
        ViewGroup form = (ViewGroup) login.getSupportFragmentManager().findFragmentByTag("simple_login").getView();
        ((EditText) form.getChildAt(1)).setText("advisor");
        ((EditText) form.getChildAt(2)).setText("secret123");
        form.getChildAt(3).performClick();
        AppRun.run(1500);

        Activity authorize = AppRun.next();
        assertEquals(CommonAuthorizeActivity.class, authorize.getClass());
        authorize.findViewById(R.id.btn_authorize).performClick();
        AppRun.run(2000);

        Intent answer = shadowOf(app).getNextStartedActivity();
        // The answer goes to the entry activity inside the package named in the request.
        assertEquals("com.partner.app.ctripapi.CTEntryActivity", answer.getComponent().getClassName());
        assertEquals(OAuthErrCode.ERR_OK, answer.getIntExtra(OAuthRequestProcessor.EXTRA_ERR_CODE, -1));
        assertEquals("s-42", answer.getStringExtra(OAuthRequestProcessor.EXTRA_STATE));
        SignIn.Grant grant = server.signIn.grant(answer.getStringExtra(OAuthRequestProcessor.EXTRA_AUTH_CODE));
        assertEquals("M00000001", grant.uid);
        assertEquals("partner-1", grant.appId);
        assertEquals("snsapi_userinfo", grant.scope);
    }
}
