/*
 * Builds a borderless popup that shows a white, centred label on the chat bubble background, sized
 * to fit its text. No text is set here. Because outside touches are enabled and a background is
 * set, any touch outside the popup closes it.
 */
package ctrip.android.tour.im.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import ctrip.android.tour.R;

/**
 * A small tip bubble for the group chat screen, made when the screen starts; it closes on any
 * touch outside.
 */
public class ChatPopView extends PopupWindow {

    public ChatPopView(Activity activity) {
        super(activity);
        TextView tip = new TextView(activity);
        tip.setBackgroundResource(R.drawable.cttour_chat_pop_bg);
        tip.setTextColor(activity.getResources().getColor(R.color.cttour_chat_white));
        tip.setGravity(Gravity.CENTER);
        // This converts 8 dp into pixels and truncates toward zero. At density 2.0 that gives 16
        // px on every side, and at density 1.5 it gives 12 px.
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding, padding, padding);
        setContentView(tip);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        // PopupWindow only handles outside touches when it has a background drawable. A fully
        // transparent ColorDrawable meets that need without drawing anything behind the label.
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
