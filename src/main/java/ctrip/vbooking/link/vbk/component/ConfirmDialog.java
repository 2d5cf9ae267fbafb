/*
 * Modal confirm/cancel dialog. The constructor stores the message and listener, then init inflates
 * the layout, wires both buttons and sizes the window to 80% of the screen width. A button tap
 * calls the matching listener method and then dismisses. With a null listener, taps do nothing,
 * and since the dialog is not cancelable it stays open. setForceOf and setTitle touch views that
 * init creates, so they work only after construction.
 */
package ctrip.vbooking.link.vbk.component;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import ctrip.vbooking.link.vbk.R;

public class ConfirmDialog extends Dialog {

	private Context context;

    private String title;

    private TextView titleTextView;

	private TextView tvCancel;

	private View line;

    private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {

		public void doConfirm();

		public void doCancel();
	}

	public ConfirmDialog(Context context, String msg, ClickListenerInterface clickListenerInterface) {
		super(context, R.style.customDialog);
		this.context = context;
		this.title = msg;
		this.clickListenerInterface = clickListenerInterface;
		init();

	}

	public void init() {
        // Back presses and outside taps are ignored, so only the buttons close the dialog.
        setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.fragment_xiangce_dialog, null);
		setContentView(view);

		TextView text = (TextView) view.findViewById(R.id.text);
		TextView tvConfirm = (TextView) view.findViewById(R.id.queren);
		titleTextView = (TextView) view.findViewById(R.id.title);
		tvCancel = (TextView) view.findViewById(R.id.quxiao);
		line = view.findViewById(R.id.line);

        text.setText(title);

		tvConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (clickListenerInterface != null) {
					clickListenerInterface.doConfirm();
					dismiss();

				}
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (clickListenerInterface != null) {
					clickListenerInterface.doCancel();
					dismiss();

				}

			}
		});

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		// For example, a 1080-pixel-wide screen gives 864 pixels; the int cast drops any fraction.
		lp.width = (int) (d.widthPixels * 0.8);
		dialogWindow.setAttributes(lp);

	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;

	}

	/**
	 * true makes the dialog confirm-only; false leaves the views as they are rather than restoring
	 * them.
	 */
	public void setForceOf(boolean isShow){
		if (isShow){
			tvCancel.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
	}

    public void setTitle(String title){
        titleTextView.setText(title);
    }

}
