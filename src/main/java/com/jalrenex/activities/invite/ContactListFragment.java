/*
 * Builds the list of people who can be invited to one event, taken from two sources: users the
 * server returns for the event, and device contacts with an email address. Both go into the shared
 * set mUsers. reinitAdapter copies a set into mAdapterList, sorts it by first name and notifies
 * InvitableAdapter, and search does the same with a name-filtered subset. Tapping a row toggles
 * its checked state in the adapter and sends an ADD or REMOVE request for that user.
 * onActivityCreated needs the list view from onViewCreated and the event from the host activity
 * before it starts both loads.
 */
package com.jalrenex.activities.invite;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrenex.activities.BaseFragment;
import com.jalrenex.activities.ProgressBarActivity;
import com.jalrenex.activities.R;
import com.jalrenex.activities.models.ActivityModel;
import com.jalrenex.activities.models.UserModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.utils.AppusLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "Contacts list";

    private InvitableAdapter mAdapter;

    private ListView mContactsList;

    private ActivityModel mEvent;

    /**
     * Whether a contact and a server user with the same person collapse into one entry depends on
     * UserModel's equals and hashCode.
     */
    HashSet<UserModel> mUsers = new HashSet<>();

    /**
     * The single list instance handed to the adapter; it is only cleared and refilled, never
     * replaced, so the adapter always sees it.
     */
    ArrayList<UserModel> mAdapterList = new ArrayList<>();

    NetworkCallback networkCallback = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject content) {
            if (content != null) {
                // Expects the users under response.content as a JSON array, which Gson turns into
                // UserModel objects.
                JSONArray data = content.optJSONObject("response").optJSONArray("content");
                Gson gson = new Gson();
                Type collectionType = new TypeToken<Collection<UserModel>>() {
                }.getType();
                Collection<UserModel> users = gson.fromJson(data.toString(), collectionType);
                for (UserModel userModel : users) {
                    // && binds tighter than ||, so a user is kept when either the first or the
                    // last name is non-null and non-empty.
                    if (userModel.getUserFname() != null && !userModel.getUserFname().isEmpty() || userModel.getUserLname() != null && !userModel.getUserLname().isEmpty()) {
                        mUsers.add(userModel);
                    }
                }
                // Runs after each source finishes, so the list shows whichever source has arrived,
                // then both.
                refreshDataInAdapter();
            }
            // The progress bar is hidden whether or not content was null.
            hideProgressBar();
        }

        @Override
        public void errorResponseReceived() {
            hideProgressBar();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contacts_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContactsList = (ListView) view.findViewById(R.id.contacts_list_view);
    }

    private void getUsersFromAddressBook() {
        showProgressBar();
        ContentResolver cr = getActivity().getContentResolver();
        final String[] PROJECTION = new String[]{
                ContactsContract.CommonDataKinds.Email._ID,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI,
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
        };
        // Rows whose display name has no '@' sort first, rows whose name looks like an address
        // sort after them, then by name and by address ignoring case. The list on screen is
        // ordered again by reinitAdapter.
        String order = "CASE WHEN "
                + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME
                + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
                + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME
                + ", "
                + ContactsContract.CommonDataKinds.Email.DATA
                + " COLLATE NOCASE";
        // Skips rows whose email column is the empty string.
        String filter = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
        Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, filter, null, order);

        // With no rows the adapter is left untouched.
        if (cursor.getCount() != 0) {

            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                    String photo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI));
                    String emailAddress = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    String emailId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email._ID));

                    // Contacts get the display name as first name, plus the photo and email, and
                    // no last name.
                    if (emailAddress != null && !emailAddress.isEmpty()){
                        UserModel friend = new UserModel();
                        friend.setUserFname(name);
                        friend.setUserPhoto(photo);
                        friend.setUserEmail(emailAddress);

                        mUsers.add(friend);
                    }

                } while (cursor.moveToNext());
            }

            refreshDataInAdapter();
        }
        // The cursor is closed after all rows are read.
        cursor.close();
        hideProgressBar();
    }

    private void getUsersFromServer() {
        showProgressBar();
        // mEvent must be set by onActivityCreated before this runs; the reply arrives later
        // through networkCallback.
        NetworkHelper.getUsersList(getActivity(), mEvent.getEventId(), networkCallback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int position, long rowID) {
        // Position indexes the adapter's own list. Checked state is kept per user, so it follows
        // the user when a search or refresh re-sorts the list.
        UserModel chosenUser = mAdapterList.get(position);
        ImageView plus = (ImageView) item.findViewById(R.id.invite_user_button);
        // A checked user is unchecked and removed from the invite; an unchecked one is checked and
        // added.
        if (mAdapter.isItemChecked(position)) {
            mAdapter.removeChecked(position);
            inviteUserByService(chosenUser, "REMOVE");
            // The tapped row's icon is changed directly because the adapter is not notified here;
            // getView draws the same icon from the checked state on later redraws.
            plus.setImageDrawable(getResources().getDrawable(R.drawable.ic_plus2x));
        } else {
            mAdapter.addChecked(position);
            inviteUserByService(chosenUser, "ADD");
            plus.setImageDrawable(getResources().getDrawable(R.drawable.ic_plus_pressed2x));
        }
    }

    private void inviteUserByService(UserModel user, String action) {
        NetworkHelper.invitePAUser(getActivity(), user, mEvent.getEventId(),
                action, inviteCallback);

    }

    private NetworkCallback inviteCallback = new NetworkCallback() {
        @Override
        public void successResponseReceived(JSONObject content) {
            // The success popup appears only when the host activity is a ProgressBarActivity.
            AppusLog.d(TAG, content.toString());
            if (getActivity() instanceof ProgressBarActivity) {
                ((ProgressBarActivity) getActivity()).showActionBarPopup(getString(R.string.succes_update), ProgressBarActivity.POPUP_TYPE_INFORMATION);
            }
        }

        @Override
        public void errorResponseReceived() {
            AppusLog.e(TAG, "error");
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mEvent is set only when the host is an InviteFriendsActivity.
        if (getActivity() instanceof InviteFriendsActivity){
            mEvent = ((InviteFriendsActivity)getActivity()).getEvent();
        }
        mAdapter = new InvitableAdapter(getActivity(), mAdapterList);
        mContactsList.setAdapter(mAdapter);
        mContactsList.setOnItemClickListener(this);

        // The server request returns at once and completes through its callback, while the address
        // book is read on this thread before this method returns.
        getUsersFromServer();
        getUsersFromAddressBook();
    }

    private void refreshDataInAdapter() {
        reinitAdapter(mUsers);
    }

    public void search(String query) {
        // An empty query shows every loaded user again.
        if (query.isEmpty()) {
            refreshDataInAdapter();
        } else {
            HashSet<UserModel> searchQueryList = new HashSet<>();
            for (UserModel userModel : mUsers) {
                // Case-insensitive substring match on the first or last name, so "ann" matches a
                // first name "Joanna".
                if (userModel.getUserFname() != null && userModel.getUserFname().toLowerCase().contains(query.toLowerCase()) || userModel.getUserLname() != null && userModel.getUserLname().toLowerCase().contains(query.toLowerCase())) {
                    searchQueryList.add(userModel);
                }
            }
            reinitAdapter(searchQueryList);
        }
    }

    private void reinitAdapter(HashSet<UserModel> data) {
        // Clearing and refilling the same list keeps the adapter's reference valid.
        mAdapterList.clear();
        mAdapterList.addAll(data);
        Collections.sort(mAdapterList, new Comparator<UserModel>() {
            @Override
            public int compare(UserModel obj1, UserModel obj2) {
                // users may have only a last name, so a missing first name sorts as empty
                String name1 = obj1.getUserFname() != null ? obj1.getUserFname() : "";
                String name2 = obj2.getUserFname() != null ? obj2.getUserFname() : "";
                // A missing first name becomes "", which sorts before every non-empty name.
                return name1.compareToIgnoreCase(name2);
            }
        });
        mAdapter.notifyDataSetChanged();
    }
}
