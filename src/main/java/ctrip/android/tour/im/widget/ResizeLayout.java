/*
 * Reports soft keyboard show and hide from onSizeChanged. keyboardShown remembers the last report,
 * so each direction fires once until the other one happens. Only height changes at an unchanged
 * width are considered.
 */
package ctrip.android.tour.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root layout of the chat screens. With the window resized for the soft keyboard, a shrink of
 * more than a quarter of its height means the keyboard opened and a growth back means it closed;
 * the listener gets the keyboard height.
 */
public class ResizeLayout extends LinearLayout {

    public interface OnSoftKeyboardListener {
        void onShow(int keyboardHeight);

        void onHide(int keyboardHeight);
    }

    private OnSoftKeyboardListener listener;
    private boolean keyboardShown;

    public ResizeLayout(Context context) {
        super(context);
    }

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0 || w != oldw) {
            // First layout or a rotation: no keyboard change to report.
            return;
        }
        int diff = oldh - h;
        // Show needs a drop larger than a quarter of the old height. From 1600 to 1000, diff is
        // 600, which exceeds 400, so onShow(600) runs.
        if (diff > oldh / 4 && !keyboardShown) {
            keyboardShown = true;
            if (listener != null) {
                listener.onShow(diff);
            }
        } else if (-diff > h / 4 && keyboardShown) {
            keyboardShown = false;
            if (listener != null) {
                listener.onHide(-diff);
            }
        }
    }
}
