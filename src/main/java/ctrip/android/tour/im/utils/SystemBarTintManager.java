/*
 * Lazily adds one tint View to the window's decor the first time tinting is enabled, and
 * afterwards only toggles its visibility. setStatusBarTintResource paints that view. The activity
 * must already have its window, since the decor is read when tinting is enabled.
 */
package ctrip.android.tour.im.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours the status bar area of a screen whose window has a translucent status bar: a view of
 * the status bar's height is laid over the top of the window's decor.
 */
public class SystemBarTintManager {

    private final Activity activity;
    private View statusBarTintView;
    private boolean statusBarTintEnabled;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintEnabled = enabled;
        // The view is created once and reused later, so repeated enable calls never stack views.
        if (enabled && statusBarTintView == null) {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            statusBarTintView = new View(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
            params.gravity = Gravity.TOP;
            statusBarTintView.setLayoutParams(params);
            decor.addView(statusBarTintView);
        }
        if (statusBarTintView != null) {
            statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets the colour (or drawable) resource of the tint. It has an effect once the tint is
     * enabled.
     */
    public void setStatusBarTintResource(int res) {
        // A resource set while tinting is disabled is dropped, not stored, so call this after
        // enabling.
        if (statusBarTintEnabled && statusBarTintView != null) {
            statusBarTintView.setBackgroundResource(res);
        }
    }

    private int getStatusBarHeight() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
