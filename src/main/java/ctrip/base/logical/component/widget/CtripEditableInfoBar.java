/*
 * Puts a TextView label and a CtripEditText side by side and forwards the editor methods to the
 * inner field, so callers need not reach into it. The label is hidden whenever its text is null or
 * empty, both at inflation and through setLabelText. By default the label takes one quarter of the
 * width and the editor three quarters.
 */
package ctrip.base.logical.component.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A labelled input row: the label (android:text) on the left, a CtripEditText (android:hint) on
 * the right. setLayoutParams(label, editor) sets how the width is shared.
 */
public class CtripEditableInfoBar extends LinearLayout {

    private TextView mLabel;
    private CtripEditText mEditText;

    public CtripEditableInfoBar(Context context) {
        this(context, null);
    }

    public CtripEditableInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mLabel = new TextView(context);
        mLabel.setTextColor(Color.DKGRAY);
        CharSequence label = WidgetAttrs.text(context, attrs, android.R.attr.text);
        mLabel.setText(label == null ? "" : label);
        // A missing or empty label is GONE, so it takes no space and the editor gets the whole
        // row.
        mLabel.setVisibility(label == null || label.length() == 0 ? GONE : VISIBLE);
        addView(mLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // The inner field gets no attributes, so it reads neither text nor hint itself; the hint
        // is passed on explicitly below.
        mEditText = new CtripEditText(context);
        CharSequence hint = WidgetAttrs.text(context, attrs, android.R.attr.hint);
        if (hint != null) {
            mEditText.setEditorHint(hint.toString());
        }
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
    }

    /** width shares of the label and the editor */
    public void setLayoutParams(int labelWeight, int editorWeight) {
        // New params replace the old ones; for example, weights 1 and 1 split the row in half.
        mLabel.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, labelWeight));
        mEditText.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, editorWeight));
    }

    public void setLabelText(String text) {
        mLabel.setText(text);
        mLabel.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public EditText getmEditText() {
        return mEditText.getmEditText();
    }

    public CtripEditText getEditText() {
        return mEditText;
    }

    public String getEditorText() {
        return mEditText.getEditorText();
    }

    public void setEditorText(String text) {
        mEditText.setEditorText(text);
    }

    public void setEditorHint(String hint) {
        mEditText.setEditorHint(hint);
    }

    public void setEditorHint(int resId) {
        mEditText.setEditorHint(resId);
    }

    public void showClearButton(boolean show) {
        mEditText.showClearButton(show);
    }

    public void requestEditFocus() {
        // Focus first, then the caret moves to the end of any existing text.
        getmEditText().requestFocus();
        getmEditText().setSelection(getmEditText().length());
    }
}
