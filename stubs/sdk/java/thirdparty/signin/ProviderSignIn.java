// Stand-in for the third-party providers' sign-in: the account SDKs of QQ, WeChat, Weibo, Baidu,
// Unicom WO+ and Meizu and the provider apps they hand over to (vendor SDKs no registry serves, apps
// the host lacks). It plays the provider's app: asked to sign the user in, it signs in the provider
// account the setting names and hands back an authorization code for it; with none set the user
// has cancelled. The setting is a Java system property, read at each sign-in:
//   stub.signin.account   the provider account the user signs in with (e.g. qq-advisor)
// The code is what the provider's server would redeem: it carries the provider and the account
// (Base64 of "provider:account:nonce"), so the sign-in stand-in server reads them from it.
// The answer comes on the main looper, to a listener, or, as WeChat answers, as an intent to the
// app's answer page, which reads it with answer(intent, listener).
package thirdparty.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class ProviderSignIn {

    public static final String PROP_ACCOUNT = "stub.signin.account";

    private static final String EXTRA_PROVIDER = "thirdparty.signin.provider";
    private static final String EXTRA_CODE = "thirdparty.signin.code";

    public interface Listener {
        /** The user signed in at the provider; code is the authorization code. */
        void onCode(String provider, String code);

        void onCancel(String provider);
    }

    private ProviderSignIn() {
    }

    /** Signs the user in at the provider (e.g. "QQ"); the answer goes to the listener. */
    public static void signIn(final String provider, final Listener listener) {
        final String code = sign(provider);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(provider, code, listener);
            }
        });
    }

    /** Signs the user in at the provider; the answer starts the app's answer page. */
    public static void signIn(final Context context, final String provider, final Class<? extends Activity> answerPage) {
        final String code = sign(provider);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, answerPage).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_PROVIDER, provider);
                intent.putExtra(EXTRA_CODE, code);
                context.startActivity(intent);
            }
        });
    }

    /** Hands the answer an answer page was started with to the listener; false if it carries none. */
    public static boolean answer(Intent intent, Listener listener) {
        if (intent == null || intent.getStringExtra(EXTRA_PROVIDER) == null) {
            return false;
        }
        deliver(intent.getStringExtra(EXTRA_PROVIDER), intent.getStringExtra(EXTRA_CODE), listener);
        return true;
    }

    private static void deliver(String provider, String code, Listener listener) {
        if (code == null) {
            listener.onCancel(provider);
        } else {
            listener.onCode(provider, code);
        }
    }

    private static String sign(String provider) {
        String account = System.getProperty(PROP_ACCOUNT, "").trim();
        if (account.isEmpty()) {
            return null;
        }
        String grant = provider + ":" + account + ":" + UUID.randomUUID().toString().replace("-", "");
        return Base64.encodeToString(grant.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
