/*
 * Non-cancelable progress dialog. init inflates the download layout, keeps the title text and
 * progress bar, and sizes the window to 80% of the screen width. setBar mirrors one value into
 * both the label and the bar. The stored message and click listener are held, but no view here is
 * wired to them.
 */
package ctrip.vbooking.link.vbk.component;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import ctrip.vbooking.link.vbk.R;

public class downDialog extends Dialog {

	private Context context;

    private String title;

    private TextView titleTv;

	private TextView tvCancel;

	private View line;

	private ProgressBar bar;

    private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {

		public void doConfirm();

		public void doCancel();
	}

	public downDialog(Context context, String msg, ClickListenerInterface clickListenerInterface) {
		super(context, R.style.customDialog);
		this.context = context;
		this.title = msg;
		this.clickListenerInterface = clickListenerInterface;
		init();

	}

	public void init() {
        setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.fragment_xiangce_dialog_down, null);
		setContentView(view);

		titleTv = (TextView) view.findViewById(R.id.title);
		bar = (ProgressBar) view.findViewById(R.id.prg);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		lp.width = (int) (d.widthPixels * 0.8);
		dialogWindow.setAttributes(lp);

	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;

	}

	public void setBar(int value){
		// The label assumes a 0–100 scale. For example, 45 writes 45/100 into the label and sets
		// the bar's progress to 45.
		titleTv.setText("正在下载..."+value+"/100");
		bar.setProgress(value);
	}
}
