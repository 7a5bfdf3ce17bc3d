/*
 * Base fragment that pages through facility results from the network and keeps them in a
 * de-duplicated list that survives recreation through saved state. getActivitiesByLocation resets
 * the filter to the current coordinates and offset 0, then getActivities requests one page of
 * filterLimit items for the current tag. addMoreActivitiesToList advances the offset by one page.
 * Each successful page is decoded with Gson, merged into facilities, and updates the
 * no-more-results flag before an UpdateObserver host is told to refresh. getStarredActivities
 * replaces the list with starred results, and sortActivities orders it by distance.
 */
package com.jalrenex.activities.discover;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrenex.activities.BaseFragment;
import com.jalrenex.activities.models.FacilityModel;
import com.jalrenex.activities.networking.NetworkCallback;
import com.jalrenex.activities.networking.NetworkHelper;
import com.jalrenex.activities.utils.AppusLog;
import com.jalrenex.activities.utils.PAUtils;
import com.jalrenex.activities.utils.interfaces.FacilityServiceErrorListener;
import com.jalrenex.activities.utils.interfaces.UpdateObserver;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseFacilityFragment extends BaseFragment {
    private static final String TAG = "BaseFacilityFragment";
    /**
     * Query fragment sent to the server, such as "ll=52.1,4.3" after getActivitiesByLocation. Its
     * "ll=" part is what the empty-first-page checks look for before calling the error listener.
     */
    private String filterLocationString;
    private int filterOffset;
    /**
     * Value passed to the most recent isCountChanged call.
     */
    private int prevCount = 0;
    /**
     * Page size, and also the step added to filterOffset when more items are requested.
     */
    private int filterLimit = 10;
    /**
     * Parcelable list, so it can be saved in onSaveInstanceState and restored in onViewCreated.
     */
    private ArrayList<FacilityModel> facilities = new ArrayList<>();
    /**
     * An empty string means no tag filter. The no-argument getActivitiesByLocation resets it; the
     * listener overload keeps it.
     */
    private String currentTag = "";
    private FacilityServiceErrorListener facilityServiceErrorListener;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("facilities", facilities);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restoring replaces the field with the saved list. On a fresh start the field keeps its
        // initial empty list.
        if (savedInstanceState != null) {
            facilities = savedInstanceState.getParcelableArrayList("facilities");
        }
    }

    public void getActivitiesByLocation(){
        filterLocationString = "ll=" + getLatitude()+","+getLongitude();
        filterOffset = 0;
        currentTag = "";
        clearFacilities();
        getActivities();
    }
    /**
     * Unlike the no-argument form, currentTag is kept, so a tag filter stays active across a
     * location refresh.
     */
    public void getActivitiesByLocation(final ActivityUpdateListener listener){
        filterLocationString = "ll=" + getLatitude()+","+getLongitude();
        filterOffset = 0;
        clearFacilities();
        getActivities(listener);
    }

    /**
     * Marks the list as exhausted and calls clearFacilities. The error listener then fires only if
     * getFacilities() is empty, this was the first page (offset 0) and the filter is location
     * based.
     */
    private void onError(){
        setIsNoMoreActivities(true);
        clearFacilities();
        if(getFacilities().size() == 0 && facilityServiceErrorListener != null && filterOffset == 0 && filterLocationString.contains("ll=")) {
            facilityServiceErrorListener.onError();
        }
        hideProgressBar();
    }

    public abstract void clearFacilities();

    /**
     * Each call raises the progress count. It is lowered when a non-null success response arrives
     * or through onError.
     */
    public void getActivities(){
        showProgressBar();

        NetworkCallback activitiesReceived = new NetworkCallback() {
            @Override
            public void successResponseReceived(JSONObject response) {
                if (response != null){
                    // parseYELPResponse returns null when the response object is missing or
                    // success is not "true". In that case nothing is merged and no observer is
                    // notified.
                    JSONArray content = parseYELPResponse(response);
                    hideProgressBar();
                    if (content != null){
                        Gson g = new Gson();
                        Type collectionType = new TypeToken<Collection<FacilityModel>>(){}.getType();
                        Collection<FacilityModel> facs = g.fromJson(content.toString(), collectionType);
                        addFacilitiesToExistCollection(facs);
                        // An empty first page of a location search goes to the error listener,
                        // under the same condition as onError.
                        if (getFacilities().size() == 0  && facilityServiceErrorListener != null && filterOffset == 0 && filterLocationString.contains("ll=")) {
                            facilityServiceErrorListener.onError();
                        }
                        // An empty page marks the list exhausted even when earlier pages exist.
                        // Any non-empty page turns loading back on.
                        if (facs.size() == 0) {
                            setIsNoMoreActivities(true);
                        }else {
                            setIsNoMoreActivities(false);
                        }
                        if (getActivity() instanceof UpdateObserver){
                            ((UpdateObserver) getActivity()).updateData();
                        }
                    }
                }
            }

            @Override
            public void errorResponseReceived() {
                onError();
            }
        };
        NetworkHelper.getUserActivities(getActivity(), filterLocationString, currentTag, filterOffset, filterLimit, activitiesReceived);
    }
    /**
     * Same flow as getActivities(), plus listener.onActivityHasUpdate after the data is merged and
     * the host is notified. The listener is not called on error or on null content.
     */
    public void getActivities(final ActivityUpdateListener listener){
        showProgressBar();

        NetworkCallback activitiesReceived = new NetworkCallback() {
            @Override
            public void successResponseReceived(JSONObject response) {
                if (response != null){
                    JSONArray content = parseYELPResponse(response);
                    hideProgressBar();
                    if (content != null){
                        Gson g = new Gson();
                        Type collectionType = new TypeToken<Collection<FacilityModel>>(){}.getType();
                        Collection<FacilityModel> facs = g.fromJson(content.toString(), collectionType);
                        addFacilitiesToExistCollection(facs);
                        if (getFacilities().size() == 0 && facilityServiceErrorListener != null && filterOffset == 0 && filterLocationString.contains("ll=")) {
                            facilityServiceErrorListener.onError();
                        }
                        if (facs.size() == 0) {
                            setIsNoMoreActivities(true);
                        }else {
                            setIsNoMoreActivities(false);
                        }
                        if (getActivity() instanceof UpdateObserver){
                            ((UpdateObserver) getActivity()).updateData();
                        }
                        listener.onActivityHasUpdate();
                    }
                }
            }

            @Override
            public void errorResponseReceived() {
                onError();
            }
        };
        NetworkHelper.getUserActivities(getActivity(), filterLocationString, currentTag, filterOffset, filterLimit, activitiesReceived);
    }

    /**
     * Starred results replace the list: it is cleared before the request and again on success
     * before merging. offset and limit here are separate from filterOffset and filterLimit.
     * Parsing uses PAUtils.parseResponse, and errors neither set the no-more flag nor call the
     * error listener.
     */
    public void getStarredActivities(int offset, int limit){
        showProgressBar();
        clearFacilities();
        NetworkCallback activitiesReceived = new NetworkCallback() {
            @Override
            public void successResponseReceived(JSONObject response) {
                if (response != null){
                    JSONArray content = PAUtils.parseResponse(response);
                    hideProgressBar();
                    if (content != null){
                        clearFacilities();
                        Gson g = new Gson();
                        Type collectionType = new TypeToken<Collection<FacilityModel>>(){}.getType();
                        Collection<FacilityModel> facs = g.fromJson(content.toString(), collectionType);
                        addFacilitiesToExistCollection(facs);
                        if (facs.size() == 0) {
                            setIsNoMoreActivities(true);
                        }else {
                            setIsNoMoreActivities(false);
                        }
                        if (getActivity() instanceof UpdateObserver){
                            ((UpdateObserver) getActivity()).updateData();
                        }
                    }
                }
            }

            @Override
            public void errorResponseReceived() {
                hideProgressBar();
                clearFacilities();
            }
        };
        NetworkHelper.getStarredUserActivities(getActivity(), offset, limit, activitiesReceived);
    }

    /**
     * Example: with limit 10, successive calls request offsets 10, 20, 30 after the first page at
     * 0. Each new page is merged onto the existing list rather than replacing it.
     */
    public void addMoreActivitiesToList() {
        filterOffset += filterLimit;
        getActivities();
    }

    /**
     * Expects an object under "response" whose success value reads as the string "true" and whose
     * "content" is an array. Otherwise it logs the error string and returns null; a missing or
     * non-array content also yields null.
     */
    public static JSONArray parseYELPResponse(JSONObject response) {
        JSONArray content = null;
        JSONObject responseObject = response.optJSONObject("response");
        if (responseObject != null) {
            if (responseObject.optString("success").equals("true")) {
                content = responseObject.optJSONArray("content");
            } else {
                AppusLog.e(TAG, responseObject.optString("error"));
            }
        }
        return content;
    }

    /**
     * Duplicates are removed by FacilityModel equality. The LinkedHashSet keeps the order the
     * pages came in, nearest first.
     */
    public void addFacilitiesToExistCollection(Collection<FacilityModel> newFacilities){
        // Clearing and refilling the same ArrayList, rather than assigning a new one, lets holders
        // of getFacilities() see the merged result.
        Set<FacilityModel> temp = new LinkedHashSet<>(facilities);
        temp.addAll(newFacilities);
        facilities.clear();
        facilities.addAll(temp);
        temp.clear();
    }
    /**
     * Sorts the live list in place, nearest first, measured from the current latitude and
     * longitude, then asks an UpdateObserver host to refresh.
     */
    public void sortActivities(){
        ArrayList <FacilityModel> facilityModels = getFacilities();
        final LatLng currentLocation = new LatLng(getLatitude(), getLongitude());
        Collections.sort(facilityModels, new Comparator<FacilityModel>() {
            @Override
            public int compare(FacilityModel lhs, FacilityModel rhs) {
                // Returns 1 when lhs is farther, -1 when it is nearer and 0 when the distances are
                // equal. For example, distances 3 and 5 give -1, so lhs sorts first. If either
                // coordinate string fails to parse, the pair compares as equal.
                int i = 0;
                try {
                    double distanceFirst = PAUtils.getDistance(currentLocation, new LatLng(Double.parseDouble(lhs.getLatitude()), Double.parseDouble(lhs.getLongitude())));
                    double distanceSec = PAUtils.getDistance(currentLocation, new LatLng(Double.parseDouble(rhs.getLatitude()), Double.parseDouble(rhs.getLongitude())));
                    i = (distanceFirst > distanceSec) ? 1 : 0;
                    if(i == 0) {
                        i = (distanceFirst == distanceSec) ? 0 : - 1;
                    }
                } catch (NumberFormatException e){

                }
                return i;
            }
        });
        if (getActivity() instanceof UpdateObserver){
            ((UpdateObserver) getActivity()).updateData();
        }
    }
    public String getCurrentTag(){
        return currentTag;
    }
    public void setCurrentTag(String currentTag){
        this.currentTag = currentTag;
    }
    public String getFilterLocationString() {
        return filterLocationString;
    }
    public void setFilterLocationString(String filterLocationString) {
        this.filterLocationString = filterLocationString;
    }
    public int getFilterOffset() {
        return filterOffset;
    }
    public void setFilterOffset(int filterOffset) {
        this.filterOffset = filterOffset;
    }
    public int getFilterLimit() {
        return filterLimit;
    }
    public void setFilterLimit(int filterLimit) {
        this.filterLimit = filterLimit;
    }
    public void setFacilities(ArrayList <FacilityModel> facilities) {
        this.facilities = facilities;
    }
    public ArrayList <FacilityModel> getFacilities() {
        return facilities;
    }
    public void setFacilityServiceErrorListener(FacilityServiceErrorListener facilityServiceErrorListener){
        this.facilityServiceErrorListener = facilityServiceErrorListener;
    }

    /**
     * Records count and reports whether it differs from the value of the previous call. The first
     * call compares against 0, so isCountChanged(0) first returns false and a following
     * isCountChanged(5) returns true.
     */
    public boolean isCountChanged(int count){
        int previousCount = prevCount;
        prevCount = count;
        return (previousCount != count);
    }
    /**
     * Callback for the listener overloads, run after a successful page has been merged and the
     * host notified.
     */
    public interface ActivityUpdateListener {
        void onActivityHasUpdate();
    }
}
