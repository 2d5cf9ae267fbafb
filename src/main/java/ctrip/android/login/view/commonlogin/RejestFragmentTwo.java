/*
 * Second registration step that holds a phone number and a resend-code button driven by a
 * countdown timer. getVerify starts the TimeCount countdown and asks GetVersionSender to send a
 * code to mobileNum. While the timer ticks, the resend button is disabled and shows the remaining
 * seconds; onFinish re-enables it. The isCounting flag is shared between the timer and the
 * fragment to record whether a countdown is running. The timer must exist before getVerify runs,
 * since getVerify calls start on it.
 */
package ctrip.android.login.view.commonlogin;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.login.R;
import ctrip.vbooking.link.vbk.sender.BaseSender;
import ctrip.android.login.sender.GetVersionSender;

public class RejestFragmentTwo extends Fragment {
	@Nullable
	private Bundle bundle;
	private RejestFragmentOne one;
	private static boolean isQuickLogin = false;
	private TextView name, phone,title,resendButton,btnText;
	private String mobileNum;
	private ImageView back;
	private TimeCount time;
    private boolean isCounting;
	private FragmentActivity mCx;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity and arguments are captured once here; bundle stays null when the
		// fragment was added without arguments.
		mCx = getActivity();
		bundle = getArguments();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void getVerify() {
		// The countdown starts before the send request, so the button is locked at once, even
		// while the request is in flight.
		time.start();
		GetVersionSender.getInstance()
		.Send(mobileNum,null,new BaseSender.CallBackObject() {

			@Override
			public void CallbackFunction(boolean isSuccess, Object callBackObj) {
			}
		});
	}




	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Resetting the flag and re-enabling the button lets the user request a new code.
			isCounting = false;
			resendButton.setEnabled(true);
			resendButton.setText("重发验证码");
			resendButton.setTextColor(Color.parseColor("#439df0"));
			resendButton.setBackgroundResource(R.drawable.rj2_btn_bg_nomar);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			isCounting = true;
			// Integer division truncates, so with 59,400 ms left the label shows 59.
			resendButton.setText((millisUntilFinished / 1000) + "s后可重发");
			resendButton.setTextColor(Color.parseColor("#bbbbbb"));
			resendButton.setBackgroundResource(R.drawable.rj2_btn_bg_sending);
			resendButton.setEnabled(false);
		}
	}
}
