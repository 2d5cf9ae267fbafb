/*
 * Records the resumed page as the application's current activity and clears that record when the
 * page is destroyed; it skips both steps when no application instance exists.
 */
package ctrip.android.activity;

import ctrip.android.view.CtripBaseActivity;
import ctrip.base.logical.component.CtripBaseApplication;

/**
 * The base of the app's native pages. It is CtripBaseActivity (back key over dialogs and the
 * fragment back stack, request tokens, pending business exchange) and tells the application which
 * page is in front, so callers of CtripBaseApplication.getCurrentActivity reach it.
 */
public class CtripBaseActivityV2 extends CtripBaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        CtripBaseApplication application = CtripBaseApplication.getInstance();
        if (application != null) {
            application.setCurrentActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        CtripBaseApplication application = CtripBaseApplication.getInstance();
        // Clears only if this page is still the recorded one, so a page that resumed later keeps
        // its entry when an older page is destroyed.
        if (application != null && application.getCurrentActivity() == this) {
            application.setCurrentActivity(null);
        }
        super.onDestroy();
    }
}
