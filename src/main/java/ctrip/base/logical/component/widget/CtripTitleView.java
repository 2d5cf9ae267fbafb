/*
 * Builds a blue bar at least 48dp high from three TextViews: the "<" logo, the title centred in
 * the remaining width, and a right-hand button. Each of the three forwards its clicks to one
 * OnTitleClickListener method; clicks are dropped while no listener is set. The button starts
 * INVISIBLE rather than GONE, so it keeps its space and the title stays in the same place whether
 * the button shows or not.
 */
package ctrip.base.logical.component.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A page title bar: a back "logo" on the left, the title (android:text) in the middle and an
 * optional text button on the right (hidden until it gets a text or is made visible).
 */
public class CtripTitleView extends LinearLayout {

    public interface OnTitleClickListener {
        void onTitleClick(View v);

        void onLogoClick(View v);

        void onButtonClick(View v);
    }

    private TextView mLogo;
    private TextView mTitle;
    private TextView mButton;
    /**
     * Looked up on every click, so it can be set or replaced after construction.
     */
    private OnTitleClickListener mListener;

    public CtripTitleView(Context context) {
        this(context, null);
    }

    public CtripTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.rgb(0x33, 0x99, 0xff));
        int pad = WidgetAttrs.dp(context, 12);
        setMinimumHeight(WidgetAttrs.dp(context, 48));

        mLogo = new TextView(context);
        mLogo.setText("<");
        mLogo.setContentDescription("back");
        mLogo.setTextColor(Color.WHITE);
        mLogo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mLogo.setPadding(pad, pad / 2, pad, pad / 2);
        addView(mLogo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setGravity(Gravity.CENTER);
        // Single line, so a long title stays on one line instead of making the bar taller.
        mTitle.setSingleLine(true);
        CharSequence text = WidgetAttrs.text(context, attrs, android.R.attr.text);
        mTitle.setText(text == null ? "" : text);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mButton = new TextView(context);
        mButton.setTextColor(Color.WHITE);
        mButton.setPadding(pad, pad / 2, pad, pad / 2);
        mButton.setVisibility(INVISIBLE);
        addView(mButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mLogo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLogoClick(v);
                }
            }
        });
        mTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onTitleClick(v);
                }
            }
        });
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onButtonClick(v);
                }
            }
        });
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        mListener = listener;
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public String getTitleText() {
        return mTitle.getText().toString();
    }

    public void setTitleButtonText(String text) {
        mButton.setText(text);
        // Non-empty text shows the button; null or empty text leaves visibility as it was, so
        // hiding needs setTitleButtonVisible.
        if (text != null && text.length() > 0) {
            mButton.setVisibility(VISIBLE);
        }
    }

    public void setTitleButtonVisible(boolean visible) {
        // Hiding uses INVISIBLE to keep the title's position; GONE is possible only through
        // setTitleButtonVisibility.
        mButton.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setTitleButtonVisibility(int visibility) {
        mButton.setVisibility(visibility);
    }
}
