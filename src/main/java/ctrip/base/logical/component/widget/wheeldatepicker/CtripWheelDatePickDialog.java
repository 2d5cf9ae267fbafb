/*
 * Wraps one platform DatePickerDialog. The constructor works out the opening date, builds the
 * dialog with a listener that passes the picked date on, and then sets the picker's bounds through
 * localDay. show and dismiss only act on that single dialog.
 */
package ctrip.base.logical.component.widget.wheeldatepicker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * A date picker limited to [min, max], opening on the default date (today when none is given,
 * moved into the range). The chosen date is reported with a 0-based month, as DatePicker gives
 * it.
 */
public class CtripWheelDatePickDialog {

    public interface OnDateChangedListener {
        void birthDateChanged(int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePickerDialog mDialog;

    public CtripWheelDatePickDialog(Activity activity, Calendar defaultDate, Calendar minDate,
                                    Calendar maxDate, final OnDateChangedListener listener) {
        // The default date is cloned, so the clamping below never changes the caller's calendar.
        Calendar start = defaultDate != null ? (Calendar) defaultDate.clone() : Calendar.getInstance();
        // The minimum is applied first and the maximum second, so with inverted bounds the maximum
        // wins. For example, default 1 Jan, min 1 Mar and max 1 Feb first give 1 Mar and then 1
        // Feb.
        if (minDate != null && start.before(minDate)) {
            start = (Calendar) minDate.clone();
        }
        if (maxDate != null && start.after(maxDate)) {
            start = (Calendar) maxDate.clone();
        }
        mDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // With a null listener, picking a date does nothing.
                if (listener != null) {
                    listener.birthDateChanged(year, monthOfYear, dayOfMonth);
                }
            }
        }, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        DatePicker picker = mDialog.getDatePicker();
        // A bound is set only when it does not contradict the other one. With min after max,
        // neither bound is set and the picker stays unbounded.
        if (minDate != null && (maxDate == null || !minDate.after(maxDate))) {
            picker.setMinDate(localDay(minDate));
        }
        if (maxDate != null && (minDate == null || !maxDate.before(minDate))) {
            picker.setMaxDate(localDay(maxDate));
        }
    }

    /**
     * The start of the calendar's day (its own year, month and day) in the device's time zone,
     * which the picker counts in; the app's dates are GMT+8.
     */
    private static long localDay(Calendar date) {
        Calendar local = Calendar.getInstance();
        // clear() drops the current time, so the result is midnight at the start of the day.
        local.clear();
        // The fields are read in the given calendar's own zone. 1 March there stays 1 March here,
        // even when the two instants differ.
        local.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        return local.getTimeInMillis();
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
