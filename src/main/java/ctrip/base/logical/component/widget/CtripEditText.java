/*
 * Builds the field in code from a single-line EditText that takes the remaining width and a text
 * "×" button after it, with android:hint and android:text read from the layout. Every text change
 * runs updateClearButton, so the button's visibility always follows the current text and
 * mClearAllowed. showClearButton changes the flag and applies the rule again at once. The inner
 * EditText is exposed for callers that need more than the wrappers, and added TextWatchers run
 * beside the internal one.
 */
package ctrip.base.logical.component.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An input field with a clear button. The clear button shows while the field has text and
 * showClearButton allows it (for example only while the field has focus). The action code names
 * the field for the action log.
 */
public class CtripEditText extends LinearLayout {

    private EditText mEditText;
    private TextView mClearButton;
    /**
     * True by default, so the button shows as soon as there is text.
     */
    private boolean mClearAllowed = true;
    /**
     * Never null; setmActionCode maps null to an empty string.
     */
    private String mActionCode = "";

    public CtripEditText(Context context) {
        this(context, null);
    }

    public CtripEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        mEditText.setTextColor(Color.BLACK);
        mEditText.setHintTextColor(Color.GRAY);
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        CharSequence hint = WidgetAttrs.text(context, attrs, android.R.attr.hint);
        if (hint != null) {
            mEditText.setHint(hint);
        }
        CharSequence text = WidgetAttrs.text(context, attrs, android.R.attr.text);
        if (text != null) {
            mEditText.setText(text);
        }
        // Width 0 with weight 1 lets the EditText fill whatever the clear button leaves.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        mClearButton = new TextView(context);
        mClearButton.setText("×");
        mClearButton.setTextColor(Color.GRAY);
        mClearButton.setTextSize(18);
        int pad = WidgetAttrs.dp(context, 8);
        mClearButton.setPadding(pad, 0, pad, 0);
        mClearButton.setContentDescription("clear");
        mClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires afterTextChanged, which hides the button; focus goes back to the
                // field so typing can continue.
                mEditText.setText("");
                mEditText.requestFocus();
            }
        });
        addView(mClearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        // Sets the initial state; for example, text given in the layout shows the button at once.
        updateClearButton();
    }

    private void updateClearButton() {
        // Both conditions must hold: with text "abc" and clearing not allowed, the button is GONE.
        mClearButton.setVisibility(mClearAllowed && mEditText.length() > 0 ? VISIBLE : GONE);
    }

    public EditText getmEditText() {
        return mEditText;
    }

    public String getEditorText() {
        return mEditText.getText().toString();
    }

    public void setEditorText(String text) {
        // Null is shown as empty, and the caret moves to the end of the new text.
        mEditText.setText(text == null ? "" : text);
        mEditText.setSelection(mEditText.length());
    }

    public void setEditorHint(String hint) {
        mEditText.setHint(hint);
    }

    public void setEditorHint(int resId) {
        mEditText.setHint(resId);
    }

    public void setEditorWatchListener(TextWatcher watcher) {
        // Adds rather than replaces, so the internal watcher keeps updating the button; null is
        // ignored.
        if (watcher != null) {
            mEditText.addTextChangedListener(watcher);
        }
    }

    public void setInputType(int inputType) {
        mEditText.setInputType(inputType);
        // Puts the caret back at the end after the input type changes.
        mEditText.setSelection(mEditText.length());
    }

    public void showClearButton(boolean show) {
        mClearAllowed = show;
        updateClearButton();
    }

    public void setmActionCode(String actionCode) {
        mActionCode = actionCode == null ? "" : actionCode;
    }

    public String getmActionCode() {
        return mActionCode;
    }
}
