/*
 * Wraps CurrencyPickerDialog in a DialogFragment, passing it the TextView set beforehand, and runs
 * an optional extra callback when the dialog is dismissed.
 */
package com.jalrenex.activities.utils.pickers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

public class CurrencyPickerFragment extends DialogFragment implements DialogInterface.OnDismissListener {

	private TextView textView;
	private DismissAdditional dismissAdditional;


	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	/**
	 * setTextView has to be called before this runs, since the view is handed over only here.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new CurrencyPickerDialog(getActivity(), textView);
	}

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The extra callback runs before the fragment's own dismiss handling.
        if(dismissAdditional != null) {
            dismissAdditional.onDialogDismissed();
        }
        super.onDismiss(dialog);
    }

    public void setDismissAdditional(DismissAdditional dismissAdditional) {
        this.dismissAdditional = dismissAdditional;
    }

    public interface DismissAdditional {
        void onDialogDismissed();
    }
}
