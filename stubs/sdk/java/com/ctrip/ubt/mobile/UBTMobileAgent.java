// Stand-in for the analytics SDK's com.ctrip.ubt.mobile.UBTMobileAgent (the maker's UBT agent,
// served by no registry). It records nothing remotely: events go to the device log (tag "UBT")
// only. It keeps what init was given and follows the resumed activity as the current page.
package com.ctrip.ubt.mobile;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UBTMobileAgent {

    private static final String TAG = "UBT";
    private static final UBTMobileAgent INSTANCE = new UBTMobileAgent();

    private String mAppId;
    private String mClientId;
    private boolean mMainProcess;
    private Environment mEnvironment;
    private boolean mPagesTracked;
    private volatile String mPageId = "";
    private volatile int mPageViews;

    private UBTMobileAgent() {
    }

    public static UBTMobileAgent getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String appId, String clientId, boolean isMainProcess,
                                  Environment environment) {
        mAppId = appId;
        mClientId = clientId;
        mMainProcess = isMainProcess;
        mEnvironment = environment;
        Log.d(TAG, "init appId=" + appId + " clientId=" + clientId + " mainProcess=" + isMainProcess
                + " env=" + environment);
        Context app = context != null ? context.getApplicationContext() : null;
        if (!mPagesTracked && app instanceof Application) {
            mPagesTracked = true;
            ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    mPageId = activity.getClass().getName();
                    mPageViews++;
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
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

    /** The page being viewed: pageId (the resumed activity's class, "" before any) and pvId. */
    public Map<String, Object> getCurrentPage() {
        Map<String, Object> page = new HashMap<String, Object>();
        page.put("pageId", mPageId);
        page.put("pvId", mPageViews);
        return page;
    }

    public void trace(String key, Object data) {
        Log.d(TAG, "trace " + key + " " + data);
    }

    public void trackMonitor(String name, Number value, Map tags) {
        Log.d(TAG, "monitor " + name + "=" + value + " " + tags);
    }

    public void wrapReactJSException(Map<String, Object> info) {
        Log.d(TAG, "react js exception " + info);
    }
}
