/*
 * Replaces the base AlertDialog with a hand-built Dialog: an optional title and message, a
 * single-line input, and a row of equal-width buttons, all sized in dp. The model and bIsSpaceable
 * come from the base onCreate, so nothing here reads the arguments. Callers read the input with
 * getEditContent and can close the keyboard with hideInputSoft. A button without a caller listener
 * falls back to the base click report, which dismisses and then notifies the target.
 */
package ctrip.android.fragment.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.imm.CtripInputMethodManager;

/**
 * A two-button dialog with an input field (CtripDialogType.EDIT). Listeners set by the caller
 * replace the default click reports; the positive listener leaves the dialog open, so the caller
 * can check the input first. A tap on the dialog outside the field goes to the touch-outside
 * listener.
 */
public class CtripEditDialogFragment extends CtripBaseDialogFragmentV2 {

    /**
     * A new field is created in each onCreateDialog, and it is null before the first one, which
     * getEditContent and hideInputSoft check for.
     */
    private EditText mEditText;
    /**
     * The listeners are plain fields, not part of the arguments, so they are null in a recreated
     * instance until set again.
     */
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;
    private View.OnClickListener mTouchOutsideListener;

    public void setPositiveListener(View.OnClickListener listener) {
        mPositiveListener = listener;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        mNegativeListener = listener;
    }

    public void setOnTouchOutsideListener(View.OnClickListener listener) {
        mTouchOutsideListener = listener;
    }

    public String getEditContent() {
        // Returns an empty string, never null, when no field exists yet. The text is not trimmed.
        return mEditText == null ? "" : mEditText.getText().toString();
    }

    public void hideInputSoft() {
        if (mEditText != null && getActivity() != null) {
            CtripInputMethodManager.hideSoftInput(getActivity(), mEditText);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Window features must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // pad is used in full around the panel and halved for the gaps between the text, the field
        // and the buttons.
        int pad = dp(16);

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        // Fires for taps on the panel itself, such as its padding or the text views, because the
        // field and buttons consume their own clicks. Taps beyond the panel go to the dialog's own
        // touch-outside handling instead.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTouchOutsideListener != null) {
                    mTouchOutsideListener.onClick(v);
                }
            }
        });

        if (mModel != null && !TextUtils.isEmpty(mModel.getDialogTitle())) {
            TextView title = new TextView(getActivity());
            title.setText(mModel.getDialogTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTextColor(Color.BLACK);
            title.setGravity(Gravity.CENTER);
            root.addView(title);
        }
        if (mModel != null && !TextUtils.isEmpty(mModel.getDialogContext())) {
            TextView content = new TextView(getActivity());
            content.setText(mModel.getDialogContext());
            content.setTextColor(Color.DKGRAY);
            content.setPadding(0, pad / 2, 0, pad / 2);
            root.addView(content);
        }
        mEditText = new EditText(getActivity());
        mEditText.setSingleLine(true);
        mEditText.setTextColor(Color.BLACK);
        if (mModel != null) {
            mEditText.setHint(mModel.getEditHint());
        }
        root.addView(mEditText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(getActivity());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, pad / 2, 0, 0);
        // No negative text means no negative button, and the positive button then fills the whole
        // row.
        String negativeText = mModel == null ? "" : mModel.getNegativeText();
        if (!TextUtils.isEmpty(negativeText)) {
            Button negative = new Button(getActivity());
            negative.setText(negativeText);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNegativeListener != null) {
                        // A caller's negative listener also replaces the default, so the dialog
                        // closes only if that listener closes it.
                        mNegativeListener.onClick(v);
                    } else {
                        onNegativeBtnClick();
                    }
                }
            });
            // A width of 0 with weight 1 shares the row evenly among the buttons present.
            buttons.addView(negative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        Button positive = new Button(getActivity());
        // Unlike the negative button, the positive one always exists, with a default label when
        // the model has no text.
        positive.setText(textOr(mModel == null ? "" : mModel.getPostiveText(), "确定"));
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(v);
                } else {
                    onPositiveBtnClick();
                }
            }
        });
        buttons.addView(positive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);

        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            // A transparent window background leaves only the white panel visible, without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Only outside touches are set here; the back key follows setCancelable from the base
        // onCreate.
        dialog.setCanceledOnTouchOutside(bIsSpaceable);
        return dialog;
    }

    private int dp(int value) {
        // Converts dp to pixels with the screen density and truncates: 16 dp at density 1.5 gives
        // 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
