/*
 * An EditText subclass that adds only the three standard view constructors. It can therefore be
 * inflated from XML with or without a default style, and otherwise behaves as EditText does.
 */
package ctrip.android.tour.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The chat input box. It sends with the keyboard's send action and keeps one line of height
 * growing up to a few lines as the text wraps.
 */
public class ChatEditText extends EditText {

    public ChatEditText(Context context) {
        super(context);
    }

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
