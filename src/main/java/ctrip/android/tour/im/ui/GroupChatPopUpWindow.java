/*
 * Shows a one-off tip label below an anchor view, using a focusable PopupWindow created fresh on
 * each call. The window is dismissed by tapping the label itself or by touching outside it. A
 * missing anchor or a finishing activity skips the popup entirely.
 */
package ctrip.android.tour.im.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import ctrip.android.tour.R;

/**
 * The one-time hint under the group tool icon telling the user about the travel toolkit. A tap on
 * it, or outside it, closes it.
 */
public class GroupChatPopUpWindow {

    private final Activity activity;

    public GroupChatPopUpWindow(Activity activity) {
        this.activity = activity;
    }

    public void showPopUpWindow(View anchor) {
        // Showing a window for an activity that is finishing would attach it to a token that is
        // going away, so that case returns early.
        if (anchor == null || activity.isFinishing()) {
            return;
        }
        TextView tip = new TextView(activity);
        tip.setText(R.string.cttour_chat_group_tool_tip);
        tip.setTextColor(activity.getResources().getColor(R.color.cttour_chat_white));
        tip.setBackgroundResource(R.drawable.cttour_chat_pop_bg);
        tip.setGravity(Gravity.CENTER);
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        tip.setPadding(padding, padding, padding, padding);
        // The final argument makes the window focusable, so it takes key events such as back and
        // closes on them.
        final PopupWindow window = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // showAsDropDown can throw, for example when the anchor's window token is no longer valid.
        // The error is only printed and no tip appears.
        try {
            window.showAsDropDown(anchor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
