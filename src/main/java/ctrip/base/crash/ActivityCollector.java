/*
 * Tracks the most recently created activity and turns it into a JSON string for crash reports.
 * init registers application lifecycle callbacks that record each newly created activity. collect
 * is called while building a crash upload and reads that record back, adding the top fragment and
 * H5 page URL where available, plus the current UBT page info. Until init has run and an activity
 * has been created, collect can only report an empty name.
 */
package ctrip.base.crash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.ubt.mobile.UBTMobileAgent;

import ctrip.android.activity.CtripBaseActivityV2;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.base.logical.component.CtripBaseApplication;

import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityCollector {

    /**
     * Held weakly so the collector does not keep a finished activity alive; get returns null once
     * the activity has been collected.
     */
    private static WeakReference<Activity> lastActivityCreated = new WeakReference<>(null);

    /**
     * Class name kept as a plain string so it survives after the weak reference clears; it stays
     * empty until the first activity is created.
     */
    private static String lastActivityName = "";

    public static String collect() {
        JSONObject jobject = new JSONObject();
        Activity lastActivity = lastActivityCreated.get();
        if (lastActivity != null) {
            jobject.put("activityName", lastActivity.getClass().getName());
            if (lastActivity instanceof CtripBaseActivityV2) {
                Fragment lastFragment = getLastFragment((CtripBaseActivityV2) lastActivity);
                if (lastFragment != null) {
                    jobject.put("fragmentName", lastFragment.getClass().getName());
                    if (lastFragment instanceof H5Fragment) {
                        jobject.put("lastUrl", ((H5Fragment) lastFragment).getLastLoadurl());
                    }
                }
            }
        }
        // last time activity
        else {
            jobject.put("activityName", lastActivityName);
        }
        // page id info
        jobject.putAll(UBTMobileAgent.getInstance().getCurrentPage());
        return jobject.toString();
    }

    /**
     * Takes the last entry of the support fragment manager's list as the most recent fragment.
     * Returns null when there is no manager or the list is null or empty.
     */
    private static Fragment getLastFragment(CtripBaseActivityV2 mActivity) {
        Fragment lastFragment = null;
        FragmentManager fManager = mActivity.getSupportFragmentManager();
        if (fManager != null) {
            List<Fragment> heapFragmentTags = fManager.getFragments();
            if (heapFragmentTags != null && heapFragmentTags.size() > 0) {
                lastFragment = heapFragmentTags.get(heapFragmentTags.size() - 1);
            }
        }
        return lastFragment;
    }

    public static void init() {
        CtripBaseApplication.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only creation is recorded, so the reported activity is the newest one created,
                // not necessarily the one on screen.
                lastActivityCreated = new WeakReference<>(activity);
                lastActivityName = activity.getClass().getName();
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

}
