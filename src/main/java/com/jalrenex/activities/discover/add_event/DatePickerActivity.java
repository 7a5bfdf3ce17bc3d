/*
 * Lets the user choose a date, a start time and an end time through picker dialogs tied to three
 * labels, then returns them to the caller. Save checks that all three labels are filled and sends
 * them back as a HashMap under DATE_DATA, keyed with AddActivityActivity's DATE, START_TIME and
 * END_TIME. Cancel closes without setting a result, so the caller receives no data.
 */
package com.jalrenex.activities.discover.add_event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.utils.pickers.DatePickerFragment;
import com.jalrenex.activities.utils.pickers.TimePickerFragment;

import java.util.HashMap;

public class DatePickerActivity extends ProgressBarActivity implements View.OnClickListener {

    private TextView mDateTv;

    private TextView mEndTimeTv;

    private TextView mStartTimeTv;

    /**
     * Filled only when save passes its checks, then put into the result intent.
     */
    private HashMap<String, String> mDateData = new HashMap<>();

    public static final String DATE_DATA = "date_data";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.date_setup_activity);
        initViews();

    }

    /**
     * Both action buttons share this activity's listener, and onClick tells them apart by their
     * ids.
     */
    protected void setupActionBar() {
        super.setupActionBar();
        setTitle(getString(R.string.select_date));
        TextView cancelBtn = getLeftActionButton();
        TextView saveBtn = getRightActionButton();
        cancelBtn.setText(getString(R.string.cancel));
        saveBtn.setText(getString(R.string.save));
        saveBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    private void initViews() {
        mDateTv = (TextView) findViewById(R.id.date_txt);
        mStartTimeTv = (TextView) findViewById(R.id.start_time_txt);
        mEndTimeTv = (TextView) findViewById(R.id.end_time_txt);

        mDateTv.setOnClickListener(this);
        mStartTimeTv.setOnClickListener(this);
        mEndTimeTv.setOnClickListener(this);
    }

    /**
     * The label handed to the picker is the one checkPickedData reads later.
     */
    private void showTimePicker(TextView label) {
        TimePickerFragment newFragment = new TimePickerFragment();
        newFragment.setTextView(label);
        newFragment.show(getFragmentManager(), "timePicker");
    }

    private void showDatePicker(TextView label) {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.setTextView(label);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_action_left:
                finish();
                break;
            case R.id.actionbar_action_right:
                checkPickedData();
                break;
            case R.id.date_txt:
                showDatePicker(mDateTv);
                break;
            case R.id.start_time_txt:
                showTimePicker(mStartTimeTv);
                break;
            case R.id.end_time_txt:
                showTimePicker(mEndTimeTv);
                break;
        }
    }

    /**
     * Checks run end, start, then date, each overwriting the message, so a missing date is
     * reported over missing times. AddActivityActivity joins the stored date and time text with a
     * space and parses it with DATE_PARSE_FORMAT.
     */
    private void checkPickedData() {
        String message = "";

        if (mEndTimeTv.getText().toString().equals("")) {
            message = getString(R.string.fill_time);
        }
        if (mStartTimeTv.getText().toString().equals("")) {
            message = getString(R.string.fill_time);
        }
        if (mDateTv.getText().toString().equals("")) {
            message = getString(R.string.fill_date);
        }
        if (!message.equals("")) {
            showActionBarPopup(message, POPUP_TYPE_ERROR);
        } else {

            mDateData.put(AddActivityActivity.END_TIME, mEndTimeTv.getText().toString());
            mDateData.put(AddActivityActivity.START_TIME, mStartTimeTv.getText().toString());
            mDateData.put(AddActivityActivity.DATE, mDateTv.getText().toString());

            Intent intent = new Intent();
            intent.putExtra(DATE_DATA, mDateData);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


}
