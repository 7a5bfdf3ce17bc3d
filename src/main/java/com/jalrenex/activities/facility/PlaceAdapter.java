/*
 * Lists matchup items as calendar rows under sticky day headers. getView fills each row with
 * weekday, start time, price, name, resource and registration state. getHeaderId groups rows by
 * the calendar day of the start, and getHeaderView shows a weekday, month and day line plus a time
 * for the item at that position. Every date comes from the item's Unix begin date in seconds, read
 * in the default time zone, and a non-numeric value blanks the date and time text rather than
 * failing the row.
 */
package com.jalrenex.activities.facility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrenex.activities.R;
import com.jalrenex.activities.models.MatchupModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PlaceAdapter extends ArrayAdapter<MatchupModel> implements StickyListHeadersAdapter {
    /**
     * Same list given to the superclass; getCount, getItem and the header methods read it
     * directly.
     */
    private ArrayList<MatchupModel> items;
    private Context mContext;
    /**
     * Used only by getHeaderView; getView fetches its own inflater from the context.
     */
    private LayoutInflater inflater;

    public PlaceAdapter(Context context, ArrayList<MatchupModel> objects) {
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        items = objects;
        mContext = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MatchupModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled, so each view below is set again on every call, apart from the
        // registration views in the case noted further down.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)
                    mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView =
                    inflater.inflate(R.layout.matchup_detailed_item_calendar, parent, false);
        }

        // get the item for the selected position
        MatchupModel item = getItem(position);
        View matchupProgress = convertView.findViewById(R.id.matchup_progress_container);
        View matchupRegClose = convertView.findViewById(R.id.matchup_closed_container);

        TextView dayTv = (TextView) convertView.findViewById(R.id.matchup_day_tv);
        TextView timeTv = (TextView) convertView.findViewById(R.id.matchup_time_tv);
        TextView priceTv = (TextView) convertView.findViewById(R.id.matchup_price);
        TextView nameTv = (TextView) convertView.findViewById(R.id.matchup_name);
        TextView resourceNameTv = (TextView) convertView.findViewById(R.id.resource_name);
        TextView spaceAvailableTv = (TextView) convertView.findViewById(R.id.matchup_space_available);
        ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.spots_progress_bar);

        // Registration is closed when the flag is empty or "0": the progress and space count are
        // hidden and the closed banner is shown. "1" shows the bar and count instead. Any other
        // value, including null, runs neither branch and leaves these three views as the recycled
        // row had them.
        if (item.getMatchupOpenRegistration() != null && (item.getMatchupOpenRegistration().isEmpty() || item.getMatchupOpenRegistration().equals("0"))) {

            matchupProgress.setVisibility(View.GONE);
            spaceAvailableTv.setVisibility(View.GONE);
            matchupRegClose.setVisibility(View.VISIBLE);

        } else if (item.getMatchupOpenRegistration() != null && item.getMatchupOpenRegistration().equals("1")) {

            //set up progress bar values and visibility:

            setUpProgressBar(item, progressBar);

            matchupProgress.setVisibility(View.VISIBLE);
            spaceAvailableTv.setVisibility(View.VISIBLE);
            matchupRegClose.setVisibility(View.GONE);

            // The strings are inserted unparsed, so free space "5" and capacity "20" give "5
            // spaces left of 20 total".
            String str = String.format("%s spaces left of %s total", item.getFreeSpace(), item.getMatchupCapacityMax());
            spaceAvailableTv.setText(str);
        }

        String price;
        // An empty or "0" cost shows "Free"; otherwise the symbol is prefixed, so "$" and "12"
        // give "$12".
        if (item.getMatchupCost().equals("") || item.getMatchupCost().equals("0")) {
            price = "Free";
        } else {
            price = item.getMatchupCostSymbol() + item.getMatchupCost();
        }

        priceTv.setText(price);

        try {
            // The begin date is Unix seconds, and multiplying by 1000 gives the milliseconds Date
            // expects. A non-numeric string throws NumberFormatException, which is caught below to
            // blank day and time.
            Date date = new Date(Long.valueOf(item.getMatchupUnixBeginDate()) * 1000);
            GregorianCalendar c = new GregorianCalendar();
            c.setTime(date);
            // A new GregorianCalendar uses the default time zone, the same zone set on the time
            // formatter, so weekday and time agree.
            int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

            Calendar calendar = Calendar.getInstance();
            TimeZone timeZone = calendar.getTimeZone();
            // h:mmaa gives a 12-hour clock without a leading zero, such as "2:05PM" in an English
            // locale, which is lowercased below to "2:05pm".
            SimpleDateFormat sdf = new SimpleDateFormat("h:mmaa");
            sdf.setTimeZone(timeZone);
            String time = sdf.format(date);


            dayTv.setText(getDayOfWeek(dayOfWeek));
            timeTv.setText(time.toLowerCase());
        } catch (NumberFormatException exception) {
            dayTv.setText("");
            timeTv.setText("");
        }

        nameTv.setText(item.getMatchupName());

        // A blank or whitespace-only resource name hides the field, so a recycled row never keeps
        // an earlier item's name.
        if (item.getResourceName().trim().isEmpty()) {
            resourceNameTv.setVisibility(View.GONE);
        } else {
            resourceNameTv.setVisibility(View.VISIBLE);
            resourceNameTv.setText(item.getResourceName());
        }

        // This runs after the date block, so an item flagged as having no time ("0") ends with
        // blank day and time even when its begin date parsed.
        if (item.getMatchupUnixHasTime().equals("0")) {
            dayTv.setText("");
            timeTv.setText("");
        }

        return convertView;
    }

    /**
     * The bar's maximum is the capacity and its progress is the spaces taken: capacity "20" with
     * "5" free gives 15 of 20. More free space than capacity would go negative and is clamped to
     * 0. An empty or null capacity, or either value failing to parse, leaves both at 0, which is
     * an empty bar with maximum 0.
     */
    private void setUpProgressBar(MatchupModel item, ProgressBar progressBar) {
        int capacity = 0;
        int capacityAvailable = 0;

        if (item.getMatchupCapacityMax() != null && !item.getMatchupCapacityMax().isEmpty()) {
            try {
                capacity = Integer.parseInt(item.getMatchupCapacityMax());
                capacityAvailable = Integer.parseInt(item.getFreeSpace());

            } catch (NumberFormatException e) {
                e.printStackTrace();
                capacity = 0;
                capacityAvailable = 0;
            }
        }
        progressBar.setMax(capacity);
        int progress = capacity - capacityAvailable;
        if (progress < 0){
            progress = 0;
        }
        progressBar.setProgress(progress);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The holder is stored as the view's tag, so a recycled header reuses its TextViews
        // without looking them up again.
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.place_header, parent, false);
            holder.dayText = (TextView) convertView.findViewById(R.id.place_header_txt);
            holder.timeText = (TextView) convertView.findViewById(R.id.place_header_time_txt);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // A non-numeric begin date clears both, as in getView.
        try {
            // Both texts come from the item at this position; the time is not lowercased here,
            // unlike in the row.
            holder.dayText.setText(getHolderDate(position));
            holder.timeText.setText(getHolderTime(position));
        } catch (NumberFormatException exception) {
            holder.dayText.setText("");
            holder.timeText.setText("");
        }

        return convertView;
    }

    /**
     * Maps Calendar's day constants to three-letter English names; any other value gives an empty
     * string.
     */
    private String getDayOfWeek(int dayOfWeek) {

        String date = "";
        if (dayOfWeek == Calendar.MONDAY) {
            date = "Mon";
        } else if (dayOfWeek == Calendar.TUESDAY) {
            date = "Tue";
        } else if (dayOfWeek == Calendar.WEDNESDAY) {
            date = "Wed";
        } else if (dayOfWeek == Calendar.THURSDAY) {
            date = "Thu";
        } else if (dayOfWeek == Calendar.FRIDAY) {
            date = "Fri";
        } else if (dayOfWeek == Calendar.SATURDAY) {
            date = "Sat";
        } else if (dayOfWeek == Calendar.SUNDAY) {
            date = "Sun";
        }
        return date;
    }

    /**
     * The same mapping as getDayOfWeek, with full English names.
     */
    private String getFullDayOfWeek(int dayOfWeek) {
        String date = "";
        if (dayOfWeek == Calendar.MONDAY) {
            date = "Monday";
        } else if (dayOfWeek == Calendar.TUESDAY) {
            date = "Tuesday";
        } else if (dayOfWeek == Calendar.WEDNESDAY) {
            date = "Wednesday";
        } else if (dayOfWeek == Calendar.THURSDAY) {
            date = "Thursday";
        } else if (dayOfWeek == Calendar.FRIDAY) {
            date = "Friday";
        } else if (dayOfWeek == Calendar.SATURDAY) {
            date = "Saturday";
        } else if (dayOfWeek == Calendar.SUNDAY) {
            date = "Sunday";
        }
        return date;
    }

    @Override
    public long getHeaderId(int position) {
        // headers are grouped by the day of the start date, the day the header shows
        return getCalendarDay(items.get(position));
    }

    /**
     * Returns the start's calendar day (year and day of year) in the default time zone, not a
     * weekday. An unparsable begin date returns 0.
     */
    private int getCalendarDay(MatchupModel item) {
        int day = 0;
        try {
            Date date = new Date(Long.valueOf(item.getMatchupUnixBeginDate()) * 1000);
            GregorianCalendar c = new GregorianCalendar();
            c.setTime(date);
            // DAY_OF_YEAR is at most 366, so year*1000 + day is unique per day: day 45 of year Y
            // gives Y*1000+45. Items whose date fails to parse all get 0 and share one header.
            day = c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return day;
    }

    private String getDate(MatchupModel item) {
        // There is no catch here; a non-numeric begin date throws up to getHeaderView, which
        // blanks the header.
        Date date = new Date(Long.valueOf(item.getMatchupUnixBeginDate()) * 1000);
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(date);
        // English weekday and month names, then two spaces and the numeric day of the month in the
        // default time zone.
        SimpleDateFormat format = new SimpleDateFormat("EEEE MMMM", Locale.ENGLISH);
        String monthName = format.format(date);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return monthName + "  " + day;
    }

    /**
     * The same time format and zone as the row; like getDate, it throws on a non-numeric begin
     * date.
     */
    private String getTime(MatchupModel item) {
        Date date = new Date(Long.valueOf(item.getMatchupUnixBeginDate()) * 1000);
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = calendar.getTimeZone();
        SimpleDateFormat sdf = new SimpleDateFormat("h:mmaa");
        sdf.setTimeZone(timeZone);
        return sdf.format(date);
    }

    private String getHolderDate(int position) {
        return getDate(items.get(position));
    }

    private String getHolderTime(int position) {
        return getTime(items.get(position));
    }

    /**
     * Cached header text views, kept as the header view's tag.
     */
    class HeaderViewHolder {
        TextView dayText;
        TextView timeText;
    }
}
