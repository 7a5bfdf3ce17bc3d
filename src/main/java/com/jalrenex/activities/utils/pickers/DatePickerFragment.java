/*
 * A DialogFragment that opens a DatePickerDialog on today's date and, when the user confirms,
 * writes the chosen date into the TextView set through setTextView. That TextView must be set
 * before a date is confirmed, because onDateSet writes into it directly.
 */
package com.jalrenex.activities.utils.pickers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker starting at today. The picked date is written into textView as "dd-MM-yyyy", the
 * date part AddActivityActivity parses.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private TextView textView;

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, which is also what DatePickerDialog expects, so the value
        // is passed on unchanged.
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // monthOfYear is zero-based as well, matching Calendar.set: month index 0 with day 5 is
        // formatted as 05-01 followed by the year.
        c.set(year, monthOfYear, dayOfMonth);
        // Locale.US keeps the digits and the format the same whatever the device locale is.
        textView.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(c.getTime()));
    }
}
