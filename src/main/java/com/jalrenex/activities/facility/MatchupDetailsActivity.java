/*
 * Shows one matchup received through intent extras. It fills a header with name, price and begin
 * time, loads the attending friends into a FriendsAdapter list, and offers back, a more-options
 * picker and a reserve button. Reserving starts ReserveActivity for a result; on success the
 * screen either finishes or fetches the available space and returns the updated matchup to its own
 * caller. View setup and the friends request run only when a matchup was supplied.
 */
package com.jalrenex.activities.facility;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.InvitedFriendModel;
import com.jalrenex.activities.models.MatchupModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.payments.ReserveActivity;
import com.jalrenex.activities.utils.AppusLog;
import com.jalrenex.activities.utils.PAUtils;
import com.jalrenex.activities.utils.pickers.NavigationPickerDialog;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchupDetailsActivity extends ProgressBarActivity implements
		View.OnClickListener {

	private static final String TAG = "MatchupDetailsActivity";

	private MatchupModel mMathcup;
	/**
	 * Passed unchanged to ReserveActivity; getStringExtra gives null when the extra is missing,
	 * replacing the "" default.
	 */
	private String mAddress = "";
	/**
	 * Request code for ReserveActivity; onActivityResult acts only on results carrying it.
	 */
	private static final int RESERVE_HAS_UPDATE = 1010101;
	private ActivityModel mActivityModel;

	private ListView mFriendsListView;
	private View mSimpleHeaderView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.matchup_details_activity);

		if (getIntent() != null) {
			mMathcup = getIntent().getParcelableExtra("matchup");
			mAddress = getIntent().getStringExtra("matchup_address");
			mActivityModel = getIntent().getParcelableExtra("activity_model");
		}

		// Without a matchup no buttons in the layout are wired, no header is filled and no friends
		// are requested.
		if (mMathcup == null) {
			AppusLog.e(TAG, "Matchup is null.");
		} else {

			initViews();
			prepareMatchupInfo();
			getFriendsAttend();
		}

	}

	private void initViews() {
		// reserve button
		findViewById(R.id.reserve_button).setOnClickListener(this);
		mFriendsListView = (ListView) findViewById(R.id.friends_attending_list);
		mFriendsListView.setEmptyView(findViewById(R.id.no_user_empty_view));
		mSimpleHeaderView = findViewById(R.id.matchup_details_simple_header);
	}

	@Override
	protected void setupActionBar() {
		super.setupActionBar();
		// specifisc for this activity
		setTitle(getString(R.string.activity));

		// Both action-bar image buttons share this activity as listener; onClick tells them apart
		// by view id.
		ImageView back = getLeftImageActionButton();
		back.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_arrow_back2x));
		back.setOnClickListener(this);
		// more options menu
		ImageView info = getRightImageActionButton();
		info.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_more_options_48));
		info.setOnClickListener(this);

	}

	/**
	 * PAUtils.parseGetResponse extracts a JSON array, and Gson turns it into InvitedFriendModel
	 * objects. A new FriendsAdapter then replaces any adapter the list had; a null body changes
	 * nothing.
	 */
	private NetworkCallback friendsCallback = new NetworkCallback() {

		@Override
		public void successResponseReceived(JSONObject content) {
			if (content != null) {
				JSONArray data = PAUtils.parseGetResponse(content);

				Gson gson = new Gson();
				Type collectionType = new TypeToken<Collection<InvitedFriendModel>>() {
				}.getType();
				Collection<InvitedFriendModel> items = gson.fromJson(
						data.toString(), collectionType);
				ArrayList<InvitedFriendModel> friendList = new ArrayList<InvitedFriendModel>();
				// Guards against Gson returning null; an empty list still gets an adapter, so the
				// list's empty view shows.
				if (items != null) {
					friendList.addAll(items);
				}

				FriendsAdapter adapter = new FriendsAdapter(
						MatchupDetailsActivity.this, friendList);
				mFriendsListView.setAdapter(adapter);
			}
		}

		@Override
		public void errorResponseReceived() {
			showActionBarPopup(getString(R.string.get_info_problem),
					POPUP_TYPE_ERROR);

		}
	};

	/**
	 * Sends nothing when the matchup or its id is null or empty. Otherwise it asks NetworkHelper
	 * for attending friends, passing 0 and 100, and the answer arrives in friendsCallback.
	 */
	private void getFriendsAttend() {
		if (mMathcup == null || mMathcup.getMatchupId() == null
				|| mMathcup.getMatchupId().isEmpty()) {
			return;
		}

		NetworkHelper.receiveEventFriendsAttending(this,
				mMathcup.getMatchupId(), 0, 100, friendsCallback);

	}

	private void prepareMatchupInfo() {

		// Header small
		TextView simpleNameTv = (TextView) findViewById(R.id.header_simplified_title);
		TextView simpleEndTimeTv = (TextView) findViewById(R.id.header_simplified_end_time);
		TextView simplePriceTv = (TextView) findViewById(R.id.header_simplified_price);

		// "Free" when the cost is "" or "0"; otherwise symbol, a space and the cost, e.g. symbol
		// "$" and cost "15" give "$ 15".
		String price = "Free";
		if (!mMathcup.getMatchupCost().equals("")
				&& !mMathcup.getMatchupCost().equals("0")) {
			price = mMathcup.getMatchupCostSymbol() + " " + mMathcup.getMatchupCost();
		}
		
		if ((mMathcup.getMatchupOpenRegistration() != null
				&& (mMathcup.getMatchupOpenRegistration().isEmpty()
				|| mMathcup.getMatchupOpenRegistration().equals("0"))
				|| (mMathcup.getMatchupOpenRegistration() == null) || (!mMathcup
				.getMatchupOpenRegistration().equals("1")))) { // unable to
																// register
		}

		simplePriceTv.setText(price);

		simpleNameTv.setText(mMathcup.getMatchupName());
		TextView view = (TextView) findViewById(R.id.matchup_adress);

		try {
			// Begin date is stored in seconds and multiplied by 1000 for Date. A null or
			// non-numeric value throws NumberFormatException, which is caught below, so the time
			// view keeps its layout text.
			Date date = new Date(Long.valueOf(mMathcup.getMatchupUnixBeginDate())
					.longValue() * 1000);

			final Calendar calendar = Calendar.getInstance();
			TimeZone timeZone = calendar.getTimeZone();

			// No locale is given, so the AM/PM marker follows the default locale; in English, 1:05
			// PM prints as "1:05pm" after lowercasing.
			SimpleDateFormat timeFormat = new SimpleDateFormat(
					"h:mmaa");
			timeFormat.setTimeZone(timeZone);

			String time = timeFormat.format(date);

			simpleEndTimeTv.setText(time.toLowerCase());
		} catch (NumberFormatException e) {
		}

	}

	/**
	 * Maps the day of week, in the default time zone, to a three-letter English abbreviation such
	 * as "Mon".
	 */
	private String getDayOfWeek(Date date) {
		String dayOfTheWeek = "";
		GregorianCalendar gregorianCalendar = new GregorianCalendar();
		gregorianCalendar.setTime(date);

		int day = gregorianCalendar.get(Calendar.DAY_OF_WEEK);
		if (day == Calendar.MONDAY) {
			dayOfTheWeek = "Mon";
		} else if (day == Calendar.TUESDAY) {
			dayOfTheWeek = "Tue";
		} else if (day == Calendar.WEDNESDAY) {
			dayOfTheWeek = "Wed";
		} else if (day == Calendar.THURSDAY) {
			dayOfTheWeek = "Thu";
		} else if (day == Calendar.FRIDAY) {
			dayOfTheWeek = "Fri";
		} else if (day == Calendar.SATURDAY) {
			dayOfTheWeek = "Sat";
		} else if (day == Calendar.SUNDAY) {
			dayOfTheWeek = "Sun";
		}
		return dayOfTheWeek;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_action_image_left: {
			finish();
		}
			break;
		// Opens the picker with activity-info, invite and share entries, passing mActivityModel
		// along.
		case R.id.actionbar_action_image_right: {
			// show popup menu
			NavigationPickerDialog.TypeDialog[] dialogs = {
					NavigationPickerDialog.TypeDialog.ACTIVITY_INFO,
					NavigationPickerDialog.TypeDialog.INVITE,
					NavigationPickerDialog.TypeDialog.SHARE };
			
			NavigationPickerDialog picker = new NavigationPickerDialog(this,
					mActivityModel, dialogs);
			picker.show();
		}
			break;
		case R.id.reserve_button: {
			// Forwards the three extras this screen received and waits for a result under
			// RESERVE_HAS_UPDATE; overridePendingTransition follows the start call so the custom
			// animations apply.
			Intent intent = new Intent(this, ReserveActivity.class);
			intent.putExtra("matchup", mMathcup);
			intent.putExtra("matchup_address", mAddress);
			intent.putExtra("activity_model", mActivityModel);

			startActivityForResult(intent, RESERVE_HAS_UPDATE);
			overridePendingTransition(R.anim.activ_in, R.anim.activ_out);
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Max and progress both stay 0 when capacity is null or empty, and both reset to 0 if either
	 * fails to parse. For example, capacity "20" with free space "5" gives 20 and 5, but free
	 * space "" gives 0 and 0.
	 */
	private void setUpProgressBar(MatchupModel item,
			ProgressBar progressAvailablInvitation) {

		int maxValue = 0;
		int progressValue = 0;
		if (!(item.getMatchupCapacityMax() == null || item
				.getMatchupCapacityMax().isEmpty())) {
			try {
				maxValue = Integer.parseInt(item.getMatchupCapacityMax());
				progressValue = Integer.parseInt(item.getFreeSpace());
			} catch (NumberFormatException e) {
				maxValue = 0;
				progressValue = 0;
				e.printStackTrace();
			}

		}
		progressAvailablInvitation.setMax(maxValue);
		progressAvailablInvitation.setProgress(progressValue);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK && requestCode == RESERVE_HAS_UPDATE) {
			// reserve has been changed - need to update matchup model info, and
			// back to the root activities list to update this model
			if (data != null) {
				// == compares references; it matches a boxed 1 because Integer.valueOf returns a
				// cached instance for values from -128 to 127. On a match the screen closes
				// without refreshing.
				if (data.getExtras().get("need_to_update") == Integer.valueOf(1)) {
					finish();
					return;
				}
				
			}
			
			// An id that fails to parse stays 0, and an id of 0 sends no request.
			int mathupId = 0;
			try {
				mathupId = Integer.parseInt(mMathcup.getMatchupId());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (mathupId != 0) {
				showProgressBar();
				NetworkHelper.getQuantityCount(this, mathupId,
						new NetworkCallback() {
							@Override
							public void successResponseReceived(
									JSONObject content) {
								// Reads response.content[0].space_available. A missing key or a
								// non-number lands in the catch and skips setResult, and the
								// progress bar is hidden on both success and error.
								if (content != null) {
									try {
										int proggress = Integer
												.parseInt(content
														.optJSONObject(
																"response")
														.getJSONArray("content")
														.getJSONObject(0)
														.getString(
																"space_available"));
										mMathcup.setFreeSpace(String
												.valueOf(proggress));

										// The updated matchup becomes this activity's result and
										// reaches its caller when it finishes.
										Intent intent = new Intent();
										intent.putExtra("matchup", mMathcup);					
										setResult(RESULT_OK, intent);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								hideProgressBar();
							}

							@Override
							public void errorResponseReceived() {
								hideProgressBar();
							}
						});
			}

		}

	}

}
