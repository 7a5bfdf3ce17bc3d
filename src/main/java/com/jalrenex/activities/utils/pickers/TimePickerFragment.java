/*
 * A DialogFragment that opens a 24-hour TimePickerDialog at the current hour and minute and writes
 * the chosen time into the TextView set through setTextView. That TextView must be set before the
 * user confirms a time.
 */
package com.jalrenex.activities.utils.pickers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 24-hour time picker starting at the current time. The picked time is written into textView as
 * "HH:mm", the time part AddActivityActivity parses.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private TextView textView;

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // The final true selects the 24-hour view, matching the HH:mm text written back.
        return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Zero padding keeps the width fixed: hour 9 and minute 5 become 09:05.
        textView.setText(String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
    }
}
