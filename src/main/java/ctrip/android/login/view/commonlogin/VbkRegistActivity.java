/*
 * Hosts the registration flow in one container view. onCreate registers the activity with the
 * application, points the login manager singleton at a server chosen by build type and saved
 * settings, and adds the first registration fragment. Later steps swap fragments through
 * initFragment and step back through backFragment. The result listener fetches user info after a
 * successful login. onDestroy clears the login manager and restores the production environment and
 * the app's communication config, so the settings made in onCreate last only while this activity
 * lives.
 */
package ctrip.android.login.view.commonlogin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import ctrip.android.login.R;
import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.view.fragment.CtripRegistBaseFragment;
import ctrip.android.view.utils.DebugOrRelease;
import ctrip.base.logical.component.CtripBaseApplication;
import ctrip.business.controller.BusinessController;
import ctrip.business.login.CTLoginManager;
import ctrip.business.login.config.CTLoginConfig;

public class VbkRegistActivity extends CtripBaseActivityV2 {

    /**
     * Only a success result triggers work; other results are ignored here.
     */
    CTLoginManager.CTLoginResultListener resultListener = new CTLoginManager.CTLoginResultListener() {

        @Override
        public void onLoginResultBlock(CTLoginManager.CTLoginResult iELoginResult, String mBusinssCode, final String s) {
            if (iELoginResult == CTLoginManager.CTLoginResult.ECTLoginResultSuccess) {
                CTLoginManager.getInstance().getUserInfoModel();
            }
        }


    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CtripBaseApplication.getInstance().addActivity(this);
        setContentView(R.layout.register_activity);

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("data");


        CTLoginManager.getInstance().init(this,"");
        CTLoginManager.getInstance().setListener(resultListener);

        // Debug builds read envType from the ConfigSetting preferences, defaulting to UAT. UAT
        // maps to the DEV address pair, and any other value, such as FAT, maps to the DEV FAT
        // pair; both debug paths set the DEV environment and differ only in host and port.
        if (DebugOrRelease.getDebugOrRelease(this)) {

            SharedPreferences preferences = BusinessController.getApplication().getSharedPreferences("ConfigSetting", MODE_PRIVATE);
            String envType = preferences.getString("envType", "UAT");//FAT  UAT

            if (envType.equals("UAT")) {
                CTLoginManager.getInstance().setEnvironment(CTLoginManager.Environment.DEV);
                CTLoginManager.getInstance().setEnvironmentIP(CTLoginConfig.MAIN_IP_DEV, CTLoginConfig.MAIN_PORT_DEV);
            } else {

                CTLoginManager.getInstance().setEnvironment(CTLoginManager.Environment.DEV);
                CTLoginManager.getInstance().setEnvironmentIP(CTLoginConfig.MAIN_IP_DEV_FAT, CTLoginConfig.MAIN_PORT_DEV_FAT);


            }
        } else {
            // Release builds always use the PRD environment with a fixed host and the product
            // port.
            CTLoginManager.getInstance().setEnvironment(CTLoginManager.Environment.PRD);
            CTLoginManager.getInstance().setEnvironmentIP("203.0.113.10", CTLoginConfig.MAIN_PRODUCT_PORT);
        }



        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The first fragment is added rather than replaced and is kept off the back stack, so
        // backing out of it leaves the activity.
        CtripRegistBaseFragment fragment =new CtripRegistBaseFragment();
        ft.add(R.id.container, fragment, "rj_1");
        ft.commit();
    }

    /**
     * Replaces whatever fragment is in the container; with isBack true the transaction goes on the
     * back stack, so backFragment or the back key can restore the previous step.
     */
    public void initFragment(Fragment fragment, String tag, boolean isBack) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment, tag);
        if (isBack) {
            fragmentTransaction.addToBackStack(null);
        }
        fragmentTransaction.commit();
    }


    /**
     * Pops the latest transaction that initFragment added with isBack true; when the stack is
     * empty nothing is popped.
     */
    public void backFragment(){
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        fragmentManager.popBackStack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing and resetting to PRD undoes the environment chosen in onCreate for any later
        // user of the singleton.
        CTLoginManager.getInstance().clear();
        CTLoginManager.getInstance().setEnvironment(CTLoginManager.Environment.PRD);
        ctrip.business.comm.CommConfig.getInstance().setCommConfigSource(ctrip.Runtime.CtripSDKManager.getInstance(this)); // back to the app's servers
    }
}
