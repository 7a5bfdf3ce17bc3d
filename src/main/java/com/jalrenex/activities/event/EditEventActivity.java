/*
 * Opens the event-creation form prefilled from an ActivityModel passed under the "event" intent
 * extra, so the inherited form edits that event. onCreate stores the model before running the
 * parent's setup. initViews then marks the form as an update, runs the inherited view setup, and
 * copies the model's name, ids, date range, location, details, cost and open-registration flag
 * into the inherited fields.
 */
package com.jalrenex.activities.event;

import android.os.Bundle;

import com.jalrenex.activities.discover.add_event.AddActivityActivity;
import com.jalrenex.activities.models.ActivityModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class EditEventActivity extends AddActivityActivity {

    private ActivityModel mEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The model is stored before super.onCreate, so it is already set if the parent's setup
        // reaches initViews.
        if(getIntent()!=null){
            mEvent = getIntent().getParcelableExtra("event");
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void initViews() {
        setIsUpdate();
        super.initViews();

        mEventName.setText(mEvent.getEventWhat());
        mEventId=mEvent.getEventId();
        mMatchupId=mEvent.getMatchupId();
        model=mEvent;
        long beginDate = 0;
        long endDate = 0;

        try {
            // Unix seconds are scaled to milliseconds for Date, e.g. "90" gives 90000. A parse
            // failure leaves the value at 0.
            beginDate = Long.parseLong(mEvent.getMatchupUnixBeginDate())*1000;
            endDate = Long.parseLong(mEvent.getMatchupUnixEndDate())*1000;
        }catch (NumberFormatException e){}
        // A zero for either bound skips the date fields, e.g. a valid begin with an unparsable
        // end.
        if(beginDate!=0 && endDate!=0) {
            DateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
            DateFormat timeFormatter = new SimpleDateFormat("HH:mm");
            String beginTime=timeFormatter.format(new Date(beginDate));
            String endTime=timeFormatter.format(new Date(endDate));
            String eventDay=dateFormatter.format(new Date(beginDate));


            mEventDate.setText(eventDay+" "+beginTime+"-"+endTime);
            HashMap<String,String> currentDate = new HashMap<>();
            currentDate.put("startTime",beginTime);
            currentDate.put("endTime",endTime);
            currentDate.put("date",eventDay);
            setDateData(currentDate);
        }
        mEventLocation.setText(mEvent.getFacilityBusinessName());
        mEventDescription.setText(mEvent.getEventDetails());
        // Cost is shown when either part is present, joined by a space, so a symbol with an empty
        // amount still fills the field.
        if( !mEvent.getMatchupCostSymbol().isEmpty()||
                !mEvent.getMatchupCost().isEmpty()) {
            String cost = mEvent.getMatchupCostSymbol()+" "+mEvent.getMatchupCost();
            mEventCost.setText(cost);
        }

        // The toggle is checked only for the exact string "1".
        mEventPublicToogle.setChecked(mEvent.getMatchupOpenRegistration().equals("1"));
    }
}
