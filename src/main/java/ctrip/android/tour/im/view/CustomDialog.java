/*
 * Builds a confirm dialog from the cttour_chat_custom_dialog layout. Builder collects the message,
 * button texts and listeners. create inflates the layout, fills the message and wires both buttons
 * through bindButton before setting the content. Each create call makes a new dialog, so a Builder
 * can be reused; create does not show the dialog.
 */
package ctrip.android.tour.im.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ctrip.android.tour.R;

/**
 * A small confirm dialog: a message with a negative and a positive button. Each button passes
 * the dialog and its DialogInterface button constant to its listener.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        // Applies the cttour_chat_CustomDialog theme to every instance.
        super(context, R.style.cttour_chat_CustomDialog);
    }

    /**
     * Setters return the Builder so calls can chain. A later call to the same setter replaces the
     * earlier text and listener.
     */
    public static class Builder {
        private final Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Builds the dialog from what was set. A button with no text is hidden; a button with text
         * but no listener just closes the dialog.
         */
        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Called before setContentView, because Dialog requires window features to be
            // requested before content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = LayoutInflater.from(context).inflate(R.layout.cttour_chat_custom_dialog, null);
            TextView messageView = (TextView) layout.findViewById(R.id.cttour_chat_dialog_message);
            // A null message is shown as empty text.
            messageView.setText(message == null ? "" : message);
            bindButton(dialog, (Button) layout.findViewById(R.id.cttour_chat_dialog_negative),
                    negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            bindButton(dialog, (Button) layout.findViewById(R.id.cttour_chat_dialog_positive),
                    positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            // The layout was inflated without a parent, so its root view's XML layout parameters
            // are not applied.
            dialog.setContentView(layout);
            return dialog;
        }

        private void bindButton(final CustomDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            if (TextUtils.isEmpty(text)) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener takes over closing: the dialog stays open unless the listener
                    // dismisses it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
