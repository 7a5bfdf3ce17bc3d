/*
 * Builds each list row for an ActivityModel and routes its clicks. getView inflates a new row on
 * every call, picks a detailed or a no-reserve inner layout, caches the row's views in
 * RecordHolder and HolderContent, and then updateContentHolder fills texts, visibilities and click
 * handlers. Item and delete clicks go back through MyActivitiesListener, while the reserve, map
 * and check-availability clicks start activities directly from mContext. Dates are unix seconds
 * held as strings and multiplied by 1000; getTimeLeft and getTimeEnd return 0 when the time flag
 * is not "1" or a date does not parse. getPayType decides which mode the pay button shows.
 */
package com.jalrenex.activities.discover;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrenex.activities.R;
import com.jalrenex.activities.event.MapPathActivity;
import com.jalrenex.activities.facility.PlaceActivity;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.FacilityModel;
import com.jalrenex.activities.payments.ReserveActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MyActivitiesListAdapter extends ArrayAdapter {

    /**
     * Intent extra key under which an ActivityModel is passed to ReserveActivity and
     * PlaceActivity.
     */
    public static final String ACTIVITY_MODEL = "activity_model";
    private static final String TAG = MyActivitiesListAdapter.class.getSimpleName();
    private final MyActivitiesListener mListener;
    private Context mContext;
    private int layoutResourceId;
    /**
     * Holds the caller's list itself, so in-place changes made by the owner show up after
     * notifyDataSetChanged because getCount and getItem read it directly.
     */
    private ArrayList<ActivityModel> mItems = new ArrayList<ActivityModel>();

    public MyActivitiesListAdapter(Context context, ArrayList<ActivityModel> items, int textViewResourceId,
                                   MyActivitiesListener listener) {
        super(context, textViewResourceId, items);
        layoutResourceId = textViewResourceId;
        mContext = context;
        mItems = items;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ActivityModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items are removed or reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ActivityModel item = getItem(position);
        RecordHolder holder = new RecordHolder();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // convertView is never reused; a fresh row is inflated each time, so no view state carries
        // over between items.
        convertView = inflater.inflate(layoutResourceId, parent, false);

        holder.activityHolder = (FrameLayout) convertView.findViewById(R.id.my_activity_container);
        holder.delete = (Button) convertView.findViewById(R.id.delete_button);
        holder.holderContent = new HolderContent();

        // The detailed layout is chosen on the same test that getPayType uses for reservable: a
        // non-empty business name, a begin time still ahead (timeLeft > 0, which also needs the
        // time flag "1"), and a capacity that is non-null, not "0" and not "". Example: begin 10
        // minutes from now, capacity "10" and a business name set gives the detailed layout.
        long timeLeft = getTimeLeft(item, System.currentTimeMillis());
        if (!item.getFacilityBusinessName().equals("")
                && (timeLeft > 0)
                && (item.getMatchupCapacityMax() != null)
                && !item.getMatchupCapacityMax().equals("0")
                && !item.getMatchupCapacityMax().equals("")) {
            // Inflated without a parent and attached through addView, so the inner layout sits
            // inside the row's FrameLayout.
            holder.activityHolder.addView(LayoutInflater.from(mContext).inflate(R.layout.matchup_detailed_item, null, false));

        } else {
            holder.activityHolder.addView(LayoutInflater.from(mContext).inflate(R.layout.matchup_no_reserve_item, null, false));
        }
        initContentHolder(holder);
        convertView.setTag(holder);

        updateContentHolder(holder, item, position);

        return convertView;
    }

    /**
     * Builds a FacilityModel from the activity's facility fields and opens PlaceActivity with both
     * the facility under "facility" and the activity under ACTIVITY_MODEL.
     */
    private void startCheckInActivity(ActivityModel activity) {
        FacilityModel facilityModel = new FacilityModel();
        facilityModel.setId(activity.getFacilityId());
        facilityModel.setYelpId(activity.getFacilityYelpId());
        facilityModel.setBussinessName(activity.getFacilityBusinessName());
        facilityModel.setAddress(activity.getFacilityAddress1());
        facilityModel.setLatitude(activity.getFacilityLat());
        facilityModel.setLongitude(activity.getFacilityLong());

        Intent intent = new Intent(mContext, PlaceActivity.class);
        intent.putExtra("facility", facilityModel);
        intent.putExtra(ACTIVITY_MODEL, activity);
        mContext.startActivity(intent);
    }

    /**
     * Max is the capacity and progress is the number of taken spaces, capacity minus available,
     * never below 0. Example: capacity "10" and available "3" give max 10 and progress 7;
     * available "12" would give -2, shown as 0. An empty or null capacity, or a parse failure of
     * either value, leaves both at 0.
     */
    private static View setUpProgressBar(ActivityModel item, ProgressBar progressBar) {
        int capacity = 0;
        int capacityAvailable = 0;
        if (item.getMatchupCapacityMax() != null && !item.getMatchupCapacityMax().isEmpty()) {
            try {
                capacity = Integer.parseInt(item.getMatchupCapacityMax());
                capacityAvailable = Integer.parseInt(item.getMatchupSpaceAvailable());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                capacity = 0;
                capacityAvailable = 0;
            }
        }
        progressBar.setMax(capacity);
        int progress = capacity - capacityAvailable;
        if (progress < 0) {
            progress = 0;
        }
        progressBar.setProgress(progress);
        return progressBar;
    }

    /**
     * All lookups are inside the inflated inner layout, so an id that layout lacks gives null.
     */
    private void initContentHolder(RecordHolder holder) {
        holder.holderContent.matchupProgress = holder.activityHolder.findViewById(R.id.matchup_progress_container);
        holder.holderContent.matchupRegClose = holder.activityHolder.findViewById(R.id.matchup_closed_container);
        holder.holderContent.resourceNameTv = (TextView) holder.activityHolder.findViewById(R.id.resource_name);
        holder.holderContent.spotsLeftTv = (TextView) holder.activityHolder.findViewById(R.id.matchup_space_available);
        holder.holderContent.locationTv = (TextView) holder.activityHolder.findViewById(R.id.matchup_adress);
        holder.holderContent.progressBar = (ProgressBar) holder.activityHolder.findViewById(R.id.spots_progress_bar);
        holder.holderContent.nameTv = (TextView) holder.activityHolder.findViewById(R.id.matchup_name);
        holder.holderContent.dayTv = (TextView) holder.activityHolder.findViewById(R.id.matchup_day_tv);
        holder.holderContent.timeTv = (TextView) holder.activityHolder.findViewById(R.id.matchup_time_tv);
        holder.holderContent.priceTv = (TextView) holder.activityHolder.findViewById(R.id.matchup_price);
        holder.holderContent.matchupReserved = (TextView) holder.activityHolder.findViewById(R.id.reserved_tv);
        holder.holderContent.lastDivider = holder.activityHolder.findViewById(R.id.divider);
    }

    private void updateContentHolder(RecordHolder holder, final ActivityModel item, int position) {
        // Blank names hide the view; nothing sets it visible again because rows are never reused.
        if (item.getResourceName().trim().isEmpty()) {
            holder.holderContent.resourceNameTv.setVisibility(View.GONE);
        } else {
            holder.holderContent.resourceNameTv.setText(item.getResourceName());
        }
        holder.holderContent.nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(item);
            }
        });
        // Registration counts as open only with spaces left, a begin date and an end date present,
        // and the end time (seconds times 1000) not yet past.
        if ((item.getMatchupSpaceAvailable() != null)
                && !item.getMatchupSpaceAvailable().isEmpty()
                && !item.getMatchupSpaceAvailable().equals("0")
                && (item.getMatchupUnixBeginDate() != null)
                && !item.getMatchupUnixBeginDate().isEmpty()
                && (item.getMatchupUnixEndDate() != null)
                && !item.getMatchupUnixEndDate().isEmpty()
                && ((Long.parseLong(item.getMatchupUnixEndDate()) * 1000) >= System.currentTimeMillis())) {

            // Within open registration, the progress section is filled and shown only when the
            // open-registration flag is "1"; otherwise its visibility stays as inflated.
            if (item.getMatchupOpenRegistration() != null && item.getMatchupOpenRegistration().equals("1")) {
                // The click listener goes on the progress bar's parent, so tapping anywhere in
                // that container opens ReserveActivity.
                View progressBarView = setUpProgressBar(item, holder.holderContent.progressBar);
                ((View) progressBarView.getParent()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ReserveActivity.class);
                        intent.putExtra(ACTIVITY_MODEL, item);
                        mContext.startActivity(intent);
                    }
                });
                // E.g. available "3" and capacity "10" give "3 spaces left of 10 total".
                String spotsLeftText = String.format("%s spaces left of %s total", item.getMatchupSpaceAvailable(),
                        item.getMatchupCapacityMax());
                holder.holderContent.spotsLeftTv.setText(spotsLeftText);
                holder.holderContent.matchupProgress.setVisibility(View.VISIBLE);
                holder.holderContent.matchupRegClose.setVisibility(View.GONE);
            }

        } else {
            holder.holderContent.matchupProgress.setVisibility(View.GONE);
            holder.holderContent.matchupRegClose.setVisibility(View.VISIBLE);
        }

        // getTimeEnd returns 0 without a time, so this also hides price, day and time whenever the
        // flag is not "1"; INVISIBLE keeps their space in the layout while GONE removes the price.
        if (item.getMatchupUnixHasTime().equals("0")
                || getTimeEnd(item) < System.currentTimeMillis()) {
            holder.holderContent.priceTv.setVisibility(View.GONE);
            holder.holderContent.dayTv.setVisibility(View.INVISIBLE);
            holder.holderContent.timeTv.setVisibility(View.INVISIBLE);
        }
        // Whatever the registration branch above set, the closed-registration container ends
        // hidden here.
        holder.holderContent.matchupRegClose.setVisibility(View.GONE);
        holder.holderContent.locationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MapPathActivity.class);
                intent.putExtra("event", item);
                mContext.startActivity(intent);
            }
        });

        holder.holderContent.locationTv.setText(item.getFacilityBusinessName());
        holder.holderContent.nameTv.setText(item.getEventWhat());


        // Missing cost, an empty cost, a null symbol or cost "0" show "Free"; otherwise symbol and
        // cost are joined, e.g. "$" and "15" give "$15". getPrice returns "" instead in the
        // missing case.
        if (item.getMatchupUnixHasTime().equals("1")) {
            String price = "";
            if ((item.getMatchupCost() != null) && (!item.getMatchupCost().isEmpty()) && (item.getMatchupCostSymbol() != null)) {
                if (item.getMatchupCost().equals("0")) {
                    price = "Free";
                } else {
                    price = item.getMatchupCostSymbol() + item.getMatchupCost();
                }
            } else {
                price = "Free";
            }
            holder.holderContent.priceTv.setText(price);
        }
        try {
            // A begin date that does not parse to a number lands in the catch below and clears day
            // and time.
            Date date = new Date(Long.valueOf(item.getMatchupUnixBeginDate()) * 1000);
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            // Maps the Calendar weekday constant to a fixed English abbreviation, using the
            // device's default time zone.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            String dayOfTheWeek = "";
            if (dayOfWeek == Calendar.MONDAY) {
                dayOfTheWeek = "Mon";
            } else if (dayOfWeek == Calendar.TUESDAY) {
                dayOfTheWeek = "Tue";
            } else if (dayOfWeek == Calendar.WEDNESDAY) {
                dayOfTheWeek = "Wed";
            } else if (dayOfWeek == Calendar.THURSDAY) {
                dayOfTheWeek = "Thu";
            } else if (dayOfWeek == Calendar.FRIDAY) {
                dayOfTheWeek = "Fri";
            } else if (dayOfWeek == Calendar.SATURDAY) {
                dayOfTheWeek = "Sat";
            } else if (dayOfWeek == Calendar.SUNDAY) {
                dayOfTheWeek = "Sun";
            }

            Calendar cal = Calendar.getInstance();
            TimeZone tz = cal.getTimeZone();
            String time = "";

            // "h:mmaa" is lowercased afterwards, so 3:05 PM is shown as "3:05pm".
            SimpleDateFormat sdf = new SimpleDateFormat("h:mmaa");
            sdf.setTimeZone(tz);// give a timezone reference for formatting
            time = sdf.format(date);

            holder.holderContent.dayTv.setText(dayOfTheWeek);
            holder.holderContent.timeTv.setText(time.toLowerCase());
        } catch (NumberFormatException e) {
            holder.holderContent.dayTv.setText("");
            holder.holderContent.timeTv.setText("");
        }

        // The reserved label follows hasPaid here; the RESERVED case below also forces it visible.
        if (item.hasPaid()) {
            holder.holderContent.matchupReserved.setVisibility(View.VISIBLE);
        } else {
            holder.holderContent.matchupReserved.setVisibility(View.GONE);
        }

        Button button = (Button) holder.activityHolder.findViewById(R.id.pay_button);
        // Only some inner layouts contain the pay button, so the switch runs only when it exists.
        if (button != null) {
            switch (getPayType(item)) {
                case AVAILABLE:
                    button.setText(mContext.getString(R.string.check_availability));
                    button.setVisibility(View.VISIBLE);
                    holder.holderContent.lastDivider.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "check if available");
                            startCheckInActivity(item);
                        }
                    });
                    break;
                case RESERVED:
                    button.setVisibility(View.GONE);
                    holder.holderContent.lastDivider.setVisibility(View.VISIBLE);
                    holder.holderContent.matchupReserved.setVisibility(View.VISIBLE);
                    break;
                case RESERVABLE:
                    button.setText(mContext.getString(R.string.reserve));
                    button.setVisibility(View.VISIBLE);
                    holder.holderContent.lastDivider.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ReserveActivity.class);
                            intent.putExtra(ACTIVITY_MODEL, item);
                            mContext.startActivity(intent);
                        }
                    });
                    break;
            }
        }

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onRemoveClick(item);
            }
        });
    }

    /**
     * RESERVED needs the reservable test, a paid item and a non-null matchup id; a paid item
     * without an id is still RESERVABLE, and anything failing the test is AVAILABLE.
     */
    private PayType getPayType(ActivityModel item) {
        PayType type;
        long timeLeft = getTimeLeft(item, System.currentTimeMillis());

        boolean isReservable = (!item.getFacilityBusinessName().equals("")
                && (timeLeft > 0)
                && (item.getMatchupCapacityMax() != null)
                && !item.getMatchupCapacityMax().equals("0")
                && !item.getMatchupCapacityMax().equals(""));
        if (isReservable) {
            if (item.hasPaid() && item.getMatchupId() != null) {
                type = PayType.RESERVED;
            } else {
                type = PayType.RESERVABLE;
            }
        } else {
            type = PayType.AVAILABLE;
        }
        return type;
    }

    /**
     * Returns the begin time in milliseconds minus currentTime, negative once the start has
     * passed. Example: begin "100" seconds and currentTime 40000 ms give 100000 - 40000 = 60000.
     * It is 0 when the time flag is not "1" or the begin date does not parse.
     */
    long getTimeLeft(ActivityModel item, long currentTime) {
        long timeLeft = 0;
        try {
            if (item.getMatchupUnixHasTime().equals("1")) {
                timeLeft = (Long.valueOf(item.getMatchupUnixBeginDate()) * 1000) - currentTime;
            }
        } catch (NumberFormatException e) {
        }
        return timeLeft;
    }

    /**
     * End time in milliseconds, or 0 under the same conditions as getTimeLeft.
     */
    long getTimeEnd(ActivityModel item) {
        long timeEnd = 0;
        try {
            if (item.getMatchupUnixHasTime().equals("1")) {
                timeEnd = (Long.valueOf(item.getMatchupUnixEndDate()) * 1000);
            }
        } catch (NumberFormatException e) {
        }
        return timeEnd;
    }

    /**
     * Same price rule as updateContentHolder, except that missing cost data yields "" rather than
     * "Free".
     */
    String getPrice(ActivityModel item) {
        String price = "";
        if ((item.getMatchupCost() != null) && (!item.getMatchupCost().isEmpty()) && (item.getMatchupCostSymbol() != null)) {
            if (item.getMatchupCost().equals("0")) {
                price = "Free";
            } else {
                price = item.getMatchupCostSymbol() + item.getMatchupCost();
            }
        }
        return price;
    }

    /**
     * Implemented by the list's owner to handle taps on an item's name and on its delete button.
     */
    public interface MyActivitiesListener {

        public void onItemClick(ActivityModel model);

        public void onRemoveClick(ActivityModel model);
    }

    /**
     * Modes of the pay button: check availability, hidden because already paid, or reserve.
     */
    enum PayType {AVAILABLE, RESERVED, RESERVABLE}

    /**
     * Views found inside the inner layout added to each row.
     */
    private static class HolderContent {
        ProgressBar progressBar;
        TextView nameTv;
        TextView dayTv;
        TextView timeTv;
        TextView priceTv;
        TextView matchupReserved;
        TextView locationTv;
        View lastDivider;
        View matchupRegClose;
        TextView resourceNameTv;
        TextView spotsLeftTv;
        View matchupProgress;
    }

    /**
     * Views of the outer row layout plus the inner layout's views.
     */
    private static class RecordHolder {
        FrameLayout activityHolder;
        Button delete;
        HolderContent holderContent;
    }
}
