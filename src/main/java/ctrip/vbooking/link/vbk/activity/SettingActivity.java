/*
 * Hosts the settings screens inside R.id.container. The first SettingFragment is added only on a
 * fresh start, when savedInstanceState is null, because the fragment manager restores it after
 * recreation. A "data" bundle from the intent becomes that fragment's arguments. Fragments swap
 * through initFragment, backFragment pops the back stack, and goOut signs the user out.
 */
package ctrip.vbooking.link.vbk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import ctrip.android.view.manager.CtripLoginManager;
import ctrip.android.view.utils.CookieM;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.base.logical.model.exchangeModel.CtripLoginModel;
import ctrip.vbooking.link.vbk.R;
import ctrip.vbooking.link.vbk.fragment.SettingFragment;
import ctrip.vbooking.link.vbk.util.LoginManager;

public class SettingActivity extends VbkBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Bundle bundle = getIntent().getBundleExtra("data");
        if(savedInstanceState == null) {
            SettingFragment settingFragment = new SettingFragment();
            if(bundle != null) {
                settingFragment.setArguments(bundle);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.container, settingFragment, "setting").commit();
        }
    }

    public void backFragment() {
        getSupportFragmentManager().popBackStack();
    }
    /**
     * When isBack is false, the replaced fragment is not put on the back stack, so backFragment
     * cannot return to it.
     */
    public void initFragment(Fragment mFragment, boolean isBack, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, mFragment, tag);
        if(isBack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    /**
     * Cookies are always cleared. The rest runs only for a logged-in member: log out, open the
     * login screen (builder type 3, member option hidden), then finish the main activity and this
     * one. Otherwise the screen stays open.
     */
    public void goOut() {
        CookieM.clearCookie();
        if(CtripLoginManager.isMemberLogin()) {
            LoginManager.getLoginManager().loginOut(this);
            CtripLoginModel.LoginModelBuilder builder = new CtripLoginModel.LoginModelBuilder(3);
            builder.setShowMemberOrNot(false);
            CtripLoginManager.goLoginVbk(builder.creat(), this, "", "");
            if (CtripBaseApplication.getInstance().mainActivity != null) {
                CtripBaseApplication.getInstance().mainActivity.finish();
            }
            finish();
        }
    }
}
