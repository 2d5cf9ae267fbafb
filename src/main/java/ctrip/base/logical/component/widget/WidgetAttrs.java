/*
 * Static helpers for the widget constructors: text reads one framework attribute, such as
 * android:text, from a layout's attribute set, and dp converts density-independent pixels to whole
 * pixels for the current screen.
 */
package ctrip.base.logical.component.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Reads the android:text and android:hint a layout gives one of the app's compound widgets.
 */
final class WidgetAttrs {

    private WidgetAttrs() {
    }

    static CharSequence text(Context context, AttributeSet attrs, int attr) {
        // Views built in code pass null attributes, so this returns null and callers treat the
        // value as absent.
        if (attrs == null) {
            return null;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        try {
            return a.getText(0);
        } finally {
            // Recycled in finally, so the array is released even if reading throws.
            a.recycle();
        }
    }

    static int dp(Context context, float value) {
        // The cast truncates: 8dp at density 1.5 gives 12, and 8.5dp at density 1 gives 8.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
