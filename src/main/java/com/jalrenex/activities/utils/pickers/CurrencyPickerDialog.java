/*
 * Dialog with three number pickers that build a price label and write it into a supplied TextView
 * on every change. The pickers choose whole units 0–999, hundredths 0–99 and a currency symbol.
 * The latest values are kept in fields, and buildCurrencyString turns them into text.
 */
package com.jalrenex.activities.utils.pickers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalrenex.activities.R;

public class CurrencyPickerDialog extends AlertDialog {

	NumberPicker mIntCostPicker;
	NumberPicker mFloatCostPicker;
	NumberPicker mCharPicker;

	String currency = "Free";
	int firstNum = 0;
	int secondNum = 0;

	private TextView textView;

	protected CurrencyPickerDialog(Context context) {
		super(context);
	}

	protected CurrencyPickerDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * The TextView must be set, here or through setTextView, before any picker changes, because
	 * each change writes into it.
	 */
	protected CurrencyPickerDialog(Context context, TextView tv) {
		super(context);
		textView = tv;
	}

	protected CurrencyPickerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.currency_picker_dialog);

		mIntCostPicker = (NumberPicker) findViewById(R.id.firstPicker);
		mFloatCostPicker = (NumberPicker) findViewById(R.id.secondPicker);
		mCharPicker = (NumberPicker) findViewById(R.id.symbolPicker);

		mIntCostPicker.setOnValueChangedListener(changeListener);
		mFloatCostPicker.setOnValueChangedListener(changeListener);
		mCharPicker.setOnValueChangedListener(changeListener);

		mIntCostPicker.setMinValue(0);
		mIntCostPicker.setMaxValue(999);

		mFloatCostPicker.setMinValue(0);
		mFloatCostPicker.setMaxValue(99);

		mCharPicker.setMinValue(0);
		mCharPicker.setMaxValue(3);

		// Index 0 shows a blank symbol but is stored as "Free" by the change listener.
		String[] displayedValues = { " ", "$", "£", "€" };
		mCharPicker.setDisplayedValues(displayedValues);

	}

	/**
	 * One listener serves all three pickers and tells them apart by view id; each change rewrites
	 * the label from the latest values of all three.
	 */
	NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			switch (picker.getId()) {
			case R.id.firstPicker:
				firstNum = newVal;
				break;
			case R.id.secondPicker:
				secondNum = newVal;
				break;
			case R.id.symbolPicker:
				switch (newVal) {
				case 0:
					currency = "Free";
					break;
				case 1:
					currency = "$";
					break;
				case 2:
					currency = "£";
					break;
				case 3:
					currency = "€";
					break;

				default:
					break;
				}
			}
			textView.setText(buildCurrencyString());
		}
	};

	/**
	 * Example: 12 and 5 with "$" give 12 + 0.05 = 12.05 and "$ 12.05"; with "Free" the amount is
	 * dropped. String.format uses the default locale, so the decimal separator follows it.
	 */
	private String buildCurrencyString() {
		float price = (float) firstNum + (float) secondNum * .01f;

		String cost = String.format("%.02f", price);

		return currency.equals("Free") ? currency : currency + " " + cost;
	}
}
