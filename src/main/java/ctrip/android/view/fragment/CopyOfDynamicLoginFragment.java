/*
 * Reuses the base login page and, once its views exist, switches it to the mobile tab.
 */
package ctrip.android.view.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import ctrip.android.login.R;
import ctrip.android.login.view.commonlogin.CopyOfLoginBaseFragment;

/**
 * The login page opened on its mobile tab: the user logs in with a dynamic password texted to
 * the phone.
 */
public class CopyOfDynamicLoginFragment extends CopyOfLoginBaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View tabs = view.findViewById(R.id.login_group_normallogin_mobilelogin_switch);
        // performClick runs the same handler as a user tap. Without a group of at least two
        // children, the page keeps its default tab.
        if (tabs instanceof ViewGroup && ((ViewGroup) tabs).getChildCount() > 1) {
            ((ViewGroup) tabs).getChildAt(1).performClick();
        }
    }
}
