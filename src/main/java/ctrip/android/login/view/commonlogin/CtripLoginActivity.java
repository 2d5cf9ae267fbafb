/*
 * Registers on CtripEventBus in onCreate and unregisters in onDestroy. Every success path, whether
 * member login, non-member login, goNext or FinishLoginActivityEvent, ends in goHome, which acts
 * only once.
 */
package ctrip.android.login.view.commonlogin;

import android.os.Bundle;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.fragment.helper.CtripFragmentExchangeController;
import ctrip.android.login.manager.event.LoginEvents;
import ctrip.android.view.interfaces.CtripLoginInterface;
import ctrip.base.core.eventbus.CtripEventBus;
import ctrip.business.bus.Bus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The app's login page. It hosts CopyOfLoginBaseFragment with the intent's extras (the
 * LoginModelBuilder and, from a deep link, "decodeString"). When the user is logged in, the page
 * hands over to the home page (bus "vbk/vbkLogin", or "vbk/goMain" with the deep link's page) and
 * closes.
 */
public class CtripLoginActivity extends CtripBaseActivityV2 implements CtripLoginInterface {

    private static final String LOGIN_FRAGMENT_TAG = "CopyOfLoginBaseFragment";

    /**
     * Several of these callbacks can report the same login; the flag makes the hand-over and
     * finish happen only once.
     */
    private boolean loginDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CtripEventBus.register(this);
        // After recreation the fragment manager restores the fragment by itself, and adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle extras = getIntent() == null ? null : getIntent().getExtras();
            // Without extras the fragment gets an empty bundle, never null.
            CopyOfLoginBaseFragment fragment = CopyOfLoginBaseFragment.getNewInstance(extras == null ? new Bundle() : extras);
            CtripFragmentExchangeController.initFragment(getSupportFragmentManager(), fragment,
                    LOGIN_FRAGMENT_TAG, android.R.id.content);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no event is delivered to a page being destroyed.
        CtripEventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onMemberLogin(boolean isSuccess) {
        if (isSuccess) {
            goHome();
        }
    }

    @Override
    public void onRegist(boolean isSuccess) {
    }

    @Override
    public void onNotMemberLogin(boolean isSuccess) {
        if (isSuccess) {
            goHome();
        }
    }

    /** The advisor check after login has answered: the home page takes it from here. */
    @Override
    public void goNext(boolean data, int backTag) {
        if (data) {
            goHome();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvents.FinishLoginActivityEvent event) {
        if (event.success) {
            goHome();
        } else {
            // A failed login only closes the page, without going to the home page.
            finish();
        }
    }

    private void goHome() {
        if (loginDone) {
            return;
        }
        loginDone = true;
        String decodeString = getIntent().getStringExtra("decodeString");
        // A non-empty deep link goes to goMain with that link; null or "" uses vbkLogin.
        if (decodeString != null && decodeString.length() > 0) {
            Bus.callData(this, "vbk/goMain", decodeString);
        } else {
            Bus.callData(this, "vbk/vbkLogin");
        }
        // Closes the login page right after the hand-over, on either route.
        finish();
    }
}
