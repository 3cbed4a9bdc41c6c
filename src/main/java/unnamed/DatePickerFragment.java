package unnamed;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * The platform date picker in a dialog, between a first and last date, with a title. A disabled
 * day cannot be picked: the picker goes back to the last day it showed.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, DatePicker.OnDateChangedListener {

    /** Told the date set; month is zero-based, as in Calendar. */
    public interface OnDateSetListener {
        void onDateSet(DatePickerFragment view, int year, int month, int day);
    }

    private OnDateSetListener listener;
    /**
     * The last date the picker accepted; onDateChanged returns to it when a disabled day is
     * picked.
     */
    private int year, month, day;
    private Calendar minDate, maxDate;
    /**
     * Empty, not null, so onDateChanged can loop when no days are disabled.
     */
    private Calendar[] disabledDays = new Calendar[0];
    private String title;

    public static DatePickerFragment newInstance(OnDateSetListener listener, int year, int month, int day) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.initialize(listener, year, month, day);
        return fragment;
    }

    public void initialize(OnDateSetListener listener, int year, int month, int day) {
        this.listener = listener;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** The platform picker does not vibrate; the setting has no effect. */
    public void setVibrate(boolean vibrate) {
    }

    public void setMinDate(Calendar minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Calendar maxDate) {
        this.maxDate = maxDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDisabledDays(Calendar[] disabledDays) {
        this.disabledDays = disabledDays;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        // setMinDate and setMaxDate must be called before the dialog is created; both are read
        // without a null check.
        dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        // Every date change passes through onDateChanged, which screens out disabled days.
        dialog.getDatePicker().setOnDateChangedListener(this);
        dialog.setTitle(title);
        return dialog;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        // Only year, month and day are compared, so the time of day of a disabled Calendar does
        // not matter.
        for (Calendar disabled : disabledDays) {
            if (disabled.get(Calendar.YEAR) == year && disabled.get(Calendar.MONTH) == month && disabled.get(Calendar.DAY_OF_MONTH) == day) {
                // Puts the picker back on the last accepted date; the stored date stays as it was.
                view.updateDate(this.year, this.month, this.day);
                return;
            }
        }
        // Keeps the listener and stores the new date as the one to return to.
        initialize(listener, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // month is passed on zero-based, as the platform picker gives it.
        listener.onDateSet(this, year, month, day);
    }
}
