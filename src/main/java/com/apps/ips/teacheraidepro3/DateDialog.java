package com.apps.ips.teacheraidepro3;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker for the progress report: opens on the given day and hands the chosen year, month
 * (0-based, as Calendar uses it) and day to the listener.
 */
public class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public ProgressReport.OnChoiceListener listener;
    public Calendar calendar;

    public static DateDialog newInstance(ProgressReport report, ProgressReport.OnChoiceListener listener, Calendar calendar) {
        DateDialog dialog = new DateDialog();
        dialog.listener = listener;
        dialog.calendar = calendar;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brought back by the system after the screen is recreated, the picker has lost its
        // listener and day, so it closes.
        if (listener == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        listener.onChoice(year, month, day);
    }
}
