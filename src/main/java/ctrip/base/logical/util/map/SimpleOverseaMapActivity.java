/*
 * Reuses the parent's list, tap handling and geo: link; only the started class and the heading
 * differ, set through start and getScreenTitle.
 */
package ctrip.base.logical.util.map;

import android.app.Activity;

/**
 * Map screen for points outside China; same list of points as the domestic screen.
 */
public class SimpleOverseaMapActivity extends CtripBaiduMapActivity {

    public static void startFrom(Activity activity, SimpleMapItemInfo[] items) {
        start(activity, SimpleOverseaMapActivity.class, items);
    }

    @Override
    protected String getScreenTitle() {
        return "地图(海外)";
    }
}
