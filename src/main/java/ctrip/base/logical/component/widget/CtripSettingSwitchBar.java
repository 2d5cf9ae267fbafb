/*
 * Lays out a title that takes the free width and a Switch at the end, with 12dp side padding and
 * half that above and below. A tap anywhere on the row toggles the switch, which fires the
 * listener from setOnCheckdChangeListener just as a tap on the switch itself does.
 * setSwitchChecked also fires that listener when the state actually changes.
 */
package ctrip.base.logical.component.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * A settings row: a title (android:text) and a switch, a direct child of this bar. A tap on the
 * row toggles the switch.
 */
public class CtripSettingSwitchBar extends LinearLayout {

    private TextView mTitle;
    private Switch mSwitch;

    public CtripSettingSwitchBar(Context context) {
        this(context, null);
    }

    public CtripSettingSwitchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = WidgetAttrs.dp(context, 12);
        // Integer halving: 12dp at 1.5 density is 18px, so the vertical padding is 9px; odd pixel
        // counts round down.
        setPadding(pad, pad / 2, pad, pad / 2);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.BLACK);
        CharSequence text = WidgetAttrs.text(context, attrs, android.R.attr.text);
        mTitle.setText(text == null ? "" : text);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSwitch = new Switch(context);
        addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                mSwitch.toggle();
            }
        });
    }

    /**
     * The listener gets the switch as its button; the switch's parent is this bar, so callers
     * tell bars apart by the parent's id.
     */
    public void setOnCheckdChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mSwitch.setOnCheckedChangeListener(listener);
    }

    public void setSwitchChecked(boolean checked) {
        mSwitch.setChecked(checked);
    }

    public boolean isSwitchChecked() {
        return mSwitch.isChecked();
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    /**
     * Returns the switch so callers can compare it with the button their listener receives.
     */
    public CompoundButton getSwitchButton() {
        return mSwitch;
    }
}
