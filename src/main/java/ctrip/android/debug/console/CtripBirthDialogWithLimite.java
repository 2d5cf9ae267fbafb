/*
 * Test screen for the wheel date picker with limits. Tapping the show button reads a default,
 * minimum and maximum date from three text fields, parses each with DateUtil and opens the picker
 * with them. Each date change is shown as a toast, and the title logo closes the screen.
 */
package ctrip.android.debug.console;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import ctrip.android.debug.R;
import ctrip.base.logical.component.widget.CtripTitleView;
import ctrip.base.logical.component.widget.wheeldatepicker.CtripWheelDatePickDialog;
import ctrip.foundation.util.DateUtil;

public class CtripBirthDialogWithLimite extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_birthdialog_limite);

		// The activity itself is the click listener, so onClick serves only this button.
		findViewById(R.id.dialog_show).setOnClickListener(this);

		((CtripTitleView) findViewById(R.id.title_view)).setOnTitleClickListener(new CtripTitleView.OnTitleClickListener() {

			@Override
			public void onLogoClick(View v) {
				finish();
			}

			@Override
			public void onButtonClick(View v) {

			}

			@Override
			public void onTitleClick(View v) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		String defaultTimeString = ((EditText) findViewById(R.id.dialog_defaulttime)).getText().toString();
		String minTimeString = ((EditText) findViewById(R.id.dialog_mintime)).getText().toString();
		String maxTimeString = ((EditText) findViewById(R.id.dialog_maxtime)).getText().toString();

		// The text goes to DateUtil.getCalendarByDateStr exactly as typed, so empty or malformed
		// input is handled there. A new dialog is built on every click.
		CtripWheelDatePickDialog birthDialog = new CtripWheelDatePickDialog(CtripBirthDialogWithLimite.this,
				DateUtil.getCalendarByDateStr(defaultTimeString), DateUtil.getCalendarByDateStr(minTimeString),
				DateUtil.getCalendarByDateStr(maxTimeString), new CtripWheelDatePickDialog.OnDateChangedListener() {

					@Override
					public void birthDateChanged(int year, int monthOfYear, int dayOfMonth) {
						Toast.makeText(getApplicationContext(),
								"year : " + year + ", month : " + monthOfYear + ", day : " + dayOfMonth,
								Toast.LENGTH_SHORT).show();
					}
				});

		birthDialog.show();

	}

}
