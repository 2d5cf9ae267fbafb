/*
 * Wraps the platform InputMethodManager to hide or show the soft keyboard for an EditText, a
 * Fragment's activity or an Activity's focused view. Overloads without a Context fall back to
 * FoundationContextHolder.context. Showing also schedules a delayed check that toggles the
 * keyboard when the show request did not report it visible.
 */
package ctrip.android.imm;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import ctrip.foundation.FoundationContextHolder;

public class CtripInputMethodManager {

	/**
	 * Uses the holder's context only to reach the input method service; the window token still
	 * comes from et.
	 */
	public static void hideSoftInput(EditText et) {
		hideSoftInput(FoundationContextHolder.context, et);
	}

	public static void hideSoftInput(Context context, EditText et) {
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		IMMResult result = new IMMResult();
		// A null et sends no hide request, but the service lookup above still runs.
		if (et != null) {
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0, result);
		}
	}
	public static void hideSoftInput(Fragment fragment){
		if(fragment != null){
			// getActivity() can return null for a detached fragment, and the Activity overload
			// returns early on null.
			hideSoftInput(fragment.getActivity());
		}
	}
	
	public static void hideSoftInput(Activity activity) {
		if (activity == null) {
			return;
		}
		final InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		IMMResult result = new IMMResult();
		if (activity != null) {
			// Hides only when the input method is active and some view holds focus, using that
			// view's window token.
			if (imm.isActive() && activity.getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), 0, result);
			}
		}
	}

	public static void showSoftInput(EditText et) {
		showSoftInput(FoundationContextHolder.context, et);
	}

	public static void showSoftInput(Context context, final EditText et) {
		final InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		final IMMResult result = new IMMResult();
		// The result object is shared with the delayed runnable below, which reads whatever the
		// service recorded into it.
		imm.showSoftInput(et, 0, result);
		// Toggle the keyboard if the show request did not take effect
		et.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 500 ms later on et's thread and reads whatever result was recorded by then;
				// the toggle is skipped only for RESULT_SHOWN and RESULT_UNCHANGED_SHOWN.
				if (result.getResult() != InputMethodManager.RESULT_SHOWN
						&& result.getResult() != InputMethodManager.RESULT_UNCHANGED_SHOWN) {
					imm.toggleSoftInput(0, 0);
				}
			}
		}, 500);
		// Focus is requested after the show call; the toggle check scheduled above still runs 500
		// ms later either way.
		et.requestFocus();
	}

}
