/*
 * Carries one activity record as text fields that Gson maps from JSON keys: matchup, event,
 * facility, user, payment and check-in values. It passes that record between Android components as
 * a Parcelable. Instances come from four constructors: a no-argument one, two that copy only
 * facility and location fields from a facility model, and a private Parcel one used by CREATOR.
 * writeToParcel and the Parcel constructor share one fixed order over the 37 strings, and that
 * order must stay aligned. hasPaid() and hasCheckedIn() turn the flag strings into booleans.
 */
package com.jalrenex.activities.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Every field is a String, including those named for costs, capacities, coordinates and dates.
 * Callers must parse any numeric use themselves; this class stores text unchanged and never
 * validates it.
 */
public class ActivityModel  implements Parcelable{

    /**
     * Every field carries Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation still
     * reads and writes all of them. A new field added without Expose would be skipped by such a
     * Gson.
     */
    @Expose
    @SerializedName("mm_checked_in_unix_date")
    private String mmCheckedInUnixDate;
    @Expose
    @SerializedName("matchup_open_payment")
    private String matchupOpenPayment;
    @Expose
    @SerializedName("matchup_scoring_id")
    private String matchupScoringId;
    @Expose
    @SerializedName("facility_address2")
    private String facilityAddress2;
    @Expose
    @SerializedName("facility_address1")
    private String facilityAddress1;
    @Expose
    @SerializedName("matchup_user_guid")
    private String matchupUserGuid;
    @Expose
    @SerializedName("matchup_unix_has_time")
    private String matchupUnixHasTime;
    @Expose
    @SerializedName("transaction_date")
    private String transactionDate;
    @Expose
    @SerializedName("event_id")
    private String eventId;
    /**
     * Both facility constructors set this field. From FacilityDetailsModel the id is converted
     * with toString(), so the value here is always text.
     */
    @Expose
    @SerializedName("facility_id")
    private String facilityId;
    @Expose
    @SerializedName("facility_long")
    private String facilityLong;
    @Expose
    @SerializedName("event_org_id")
    private String eventOrgId;
    @Expose
    @SerializedName("matchup_open_registration")
    private String matchupOpenRegistration;
    @Expose
    @SerializedName("matchup_friends_count")
    private String matchupFriendsCount;
    @Expose
    @SerializedName("facility_postalcode")
    private String facilityPostalcode;
    @Expose
    @SerializedName("matchup_cost")
    private String matchupCost;
    @Expose
    @SerializedName("user_photo")
    private String userPhoto;
    @Expose
    @SerializedName("user_guid")
    private String userGuid;
    @Expose
    @SerializedName("matchup_id")
    private String matchupId;
    @Expose
    @SerializedName("matchup_meetup_area")
    private String matchupMeetupArea;
    @Expose
    @SerializedName("facility_business_name")
    private String facilityBusinessName;
    @Expose
    @SerializedName("event_details")
    private String eventDetails;
    @Expose
    @SerializedName("matchup_cost_symbol")
    private String matchupCostSymbol;
    /**
     * Raw flag text, which may be null. hasPaid() treats only the exact string "1" as paid.
     */
    @Expose
    @SerializedName("has_paid")
    private String hasPaid;
    @Expose
    @SerializedName("event_what")
    private String eventWhat;
    @Expose
    @SerializedName("matchup_capacity_max")
    private String matchupCapacityMax;
    @Expose
    @SerializedName("facility_state")
    private String facilityState;
    @Expose
    @SerializedName("facility_city")
    private String facilityCity;
    /**
     * Raw flag text, which may be null. hasCheckedIn() treats only the exact string "1" as checked
     * in.
     */
    @Expose
    @SerializedName("has_checked_in")
    private String hasCheckedIn;
    @Expose
    @SerializedName("matchup_capacity_min")
    private String matchupCapacityMin;
    @Expose
    @SerializedName("matchup_unix_end_date")
    private String matchupUnixEndDate;
    @Expose
    @SerializedName("matchup_unix_begin_date")
    private String matchupUnixBeginDate;
    @Expose
    @SerializedName("resource_name")
    private String resourceName;
    /**
     * Latitude and longitude are stored as text, copied by both facility constructors. They must
     * be parsed before any numeric use.
     */
    @Expose
    @SerializedName("facility_lat")
    private String facilityLat;
    @Expose
    @SerializedName("facility_yelp_id")
    private String facilityYelpId;
    @Expose
    @SerializedName("payment_method")
    private String paymentMethod;
    @Expose
    @SerializedName("matchup_space_available")
    private String matchupSpaceAvailable;

    /**
     *
     * @return
     * The mmCheckedInUnixDate
     */
    public String getMmCheckedInUnixDate() {
        // Returns the stored text as is; no date parsing happens in this class.
        return mmCheckedInUnixDate;
    }

    /**
     *
     * @param mmCheckedInUnixDate
     * The mm_checked_in_unix_date
     */
    public void setMmCheckedInUnixDate(String mmCheckedInUnixDate) {
        this.mmCheckedInUnixDate = mmCheckedInUnixDate;
    }

    /**
     * 
     * @return
     *     The matchupOpenPayment
     */
    public String getMatchupOpenPayment() {
        return matchupOpenPayment;
    }

    /**
     * 
     * @param matchupOpenPayment
     *     The matchup_open_payment
     */
    public void setMatchupOpenPayment(String matchupOpenPayment) {
        this.matchupOpenPayment = matchupOpenPayment;
    }

    /**
     * 
     * @return
     *     The matchupScoringId
     */
    public String getMatchupScoringId() {
        return matchupScoringId;
    }

    /**
     * 
     * @param matchupScoringId
     *     The matchup_scoring_id
     */
    public void setMatchupScoringId(String matchupScoringId) {
        this.matchupScoringId = matchupScoringId;
    }

    /**
     * 
     * @return
     *     The facilityAddress2
     */
    public String getFacilityAddress2() {
        return facilityAddress2;
    }

    /**
     * 
     * @param facilityAddress2
     *     The facility_address2
     */
    public void setFacilityAddress2(String facilityAddress2) {
        this.facilityAddress2 = facilityAddress2;
    }

    /**
     * 
     * @return
     *     The facilityAddress1
     */
    public String getFacilityAddress1() {
        return facilityAddress1;
    }

    /**
     * 
     * @param facilityAddress1
     *     The facility_address1
     */
    public void setFacilityAddress1(String facilityAddress1) {
        this.facilityAddress1 = facilityAddress1;
    }

    /**
     * 
     * @return
     *     The matchupUserGuid
     */
    public String getMatchupUserGuid() {
        return matchupUserGuid;
    }

    /**
     * 
     * @param matchupUserGuid
     *     The matchup_user_guid
     */
    public void setMatchupUserGuid(String matchupUserGuid) {
        this.matchupUserGuid = matchupUserGuid;
    }

    /**
     * 
     * @return
     *     The matchupUnixHasTime
     */
    public String getMatchupUnixHasTime() {
        return matchupUnixHasTime;
    }

    /**
     * 
     * @param matchupUnixHasTime
     *     The matchup_unix_has_time
     */
    public void setMatchupUnixHasTime(String matchupUnixHasTime) {
        this.matchupUnixHasTime = matchupUnixHasTime;
    }

    /**
     * 
     * @return
     *     The transactionDate
     */
    public String getTransactionDate() {
        return transactionDate;
    }

    /**
     * 
     * @param transactionDate
     *     The transaction_date
     */
    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    /**
     * 
     * @return
     *     The eventId
     */
    public String getEventId() {
        return eventId;
    }

    /**
     * 
     * @param eventId
     *     The event_id
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * 
     * @return
     *     The facilityId
     */
    public String getFacilityId() {
        return facilityId;
    }

    /**
     * 
     * @param facilityId
     *     The facility_id
     */
    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    /**
     * 
     * @return
     *     The facilityLong
     */
    public String getFacilityLong() {
        return facilityLong;
    }

    /**
     * 
     * @param facilityLong
     *     The facility_long
     */
    public void setFacilityLong(String facilityLong) {
        this.facilityLong = facilityLong;
    }

    /**
     * 
     * @return
     *     The eventOrgId
     */
    public String getEventOrgId() {
        return eventOrgId;
    }

    /**
     * 
     * @param eventOrgId
     *     The event_org_id
     */
    public void setEventOrgId(String eventOrgId) {
        this.eventOrgId = eventOrgId;
    }

    /**
     * 
     * @return
     *     The matchupOpenRegistration
     */
    public String getMatchupOpenRegistration() {
        return matchupOpenRegistration;
    }

    /**
     * 
     * @param matchupOpenRegistration
     *     The matchup_open_registration
     */
    public void setMatchupOpenRegistration(String matchupOpenRegistration) {
        this.matchupOpenRegistration = matchupOpenRegistration;
    }

    /**
     * 
     * @return
     *     The matchupFriendsCount
     */
    public String getMatchupFriendsCount() {
        return matchupFriendsCount;
    }

    /**
     * 
     * @param matchupFriendsCount
     *     The matchup_friends_count
     */
    public void setMatchupFriendsCount(String matchupFriendsCount) {
        this.matchupFriendsCount = matchupFriendsCount;
    }

    /**
     * 
     * @return
     *     The facilityPostalcode
     */
    public String getFacilityPostalcode() {
        return facilityPostalcode;
    }

    /**
     * 
     * @param facilityPostalcode
     *     The facility_postalcode
     */
    public void setFacilityPostalcode(String facilityPostalcode) {
        this.facilityPostalcode = facilityPostalcode;
    }

    /**
     * 
     * @return
     *     The matchupCost
     */
    public String getMatchupCost() {
        return matchupCost;
    }

    /**
     * 
     * @param matchupCost
     *     The matchup_cost
     */
    public void setMatchupCost(String matchupCost) {
        this.matchupCost = matchupCost;
    }

    /**
     * 
     * @return
     *     The userPhoto
     */
    public String getUserPhoto() {
        return userPhoto;
    }

    /**
     * 
     * @param userPhoto
     *     The user_photo
     */
    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    /**
     * 
     * @return
     *     The userGuid
     */
    public String getUserGuid() {
        return userGuid;
    }

    /**
     * 
     * @param userGuid
     *     The user_guid
     */
    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    /**
     * 
     * @return
     *     The matchupId
     */
    public String getMatchupId() {
        return matchupId;
    }

    /**
     * 
     * @param matchupId
     *     The matchup_id
     */
    public void setMatchupId(String matchupId) {
        this.matchupId = matchupId;
    }

    /**
     * 
     * @return
     *     The matchupMeetupArea
     */
    public String getMatchupMeetupArea() {
        return matchupMeetupArea;
    }

    /**
     * 
     * @param matchupMeetupArea
     *     The matchup_meetup_area
     */
    public void setMatchupMeetupArea(String matchupMeetupArea) {
        this.matchupMeetupArea = matchupMeetupArea;
    }

    /**
     * 
     * @return
     *     The facilityBusinessName
     */
    public String getFacilityBusinessName() {
        return facilityBusinessName;
    }

    /**
     * 
     * @param facilityBusinessName
     *     The facility_business_name
     */
    public void setFacilityBusinessName(String facilityBusinessName) {
        this.facilityBusinessName = facilityBusinessName;
    }

    /**
     * 
     * @return
     *     The eventDetails
     */
    public String getEventDetails() {
        return eventDetails;
    }

    /**
     * 
     * @param eventDetails
     *     The event_details
     */
    public void setEventDetails(String eventDetails) {
        this.eventDetails = eventDetails;
    }

    /**
     * 
     * @return
     *     The matchupCostSymbol
     */
    public String getMatchupCostSymbol() {
        return matchupCostSymbol;
    }

    /**
     * 
     * @param matchupCostSymbol
     *     The matchup_cost_symbol
     */
    public void setMatchupCostSymbol(String matchupCostSymbol) {
        this.matchupCostSymbol = matchupCostSymbol;
    }

    /**
     * 
     * @return
     *     The hasPaid
     */
    public String getHasPaid() {
        // Returns the raw flag text, possibly null; hasPaid() gives the boolean reading of the
        // same field.
        return hasPaid;
    }

    /**
     * 
     * @param hasPaid
     *     The has_paid
     */
    public void setHasPaid(String hasPaid) {
        // Stores the value unchanged. hasPaid() becomes true only after storing exactly "1";
        // values such as "true" or " 1" leave it false.
        this.hasPaid = hasPaid;
    }

    /**
     * 
     * @return
     *     The eventWhat
     */
    public String getEventWhat() {
        return eventWhat;
    }

    /**
     * 
     * @param eventWhat
     *     The event_what
     */
    public void setEventWhat(String eventWhat) {
        this.eventWhat = eventWhat;
    }

    /**
     * 
     * @return
     *     The matchupCapacityMax
     */
    public String getMatchupCapacityMax() {
        return matchupCapacityMax;
    }

    /**
     * 
     * @param matchupCapacityMax
     *     The matchup_capacity_max
     */
    public void setMatchupCapacityMax(String matchupCapacityMax) {
        this.matchupCapacityMax = matchupCapacityMax;
    }

    /**
     * 
     * @return
     *     The facilityState
     */
    public String getFacilityState() {
        return facilityState;
    }

    /**
     * 
     * @param facilityState
     *     The facility_state
     */
    public void setFacilityState(String facilityState) {
        this.facilityState = facilityState;
    }

    /**
     * 
     * @return
     *     The facilityCity
     */
    public String getFacilityCity() {
        return facilityCity;
    }

    /**
     * 
     * @param facilityCity
     *     The facility_city
     */
    public void setFacilityCity(String facilityCity) {
        this.facilityCity = facilityCity;
    }

    /**
     * 
     * @return
     *     The hasCheckedIn
     */
    public String getHasCheckedIn() {
        // Returns the raw flag text, possibly null; hasCheckedIn() gives the boolean reading.
        return hasCheckedIn;
    }

    /**
     * 
     * @param hasCheckedIn
     *     The has_checked_in
     */
    public void setHasCheckedIn(String hasCheckedIn) {
        // Stores the value unchanged. hasCheckedIn() becomes true only for exactly "1".
        this.hasCheckedIn = hasCheckedIn;
    }

    /**
     * 
     * @return
     *     The matchupCapacityMin
     */
    public String getMatchupCapacityMin() {
        return matchupCapacityMin;
    }

    /**
     * 
     * @param matchupCapacityMin
     *     The matchup_capacity_min
     */
    public void setMatchupCapacityMin(String matchupCapacityMin) {
        this.matchupCapacityMin = matchupCapacityMin;
    }

    /**
     * 
     * @return
     *     The matchupUnixEndDate
     */
    public String getMatchupUnixEndDate() {
        return matchupUnixEndDate;
    }

    /**
     * 
     * @param matchupUnixEndDate
     *     The matchup_unix_end_date
     */
    public void setMatchupUnixEndDate(String matchupUnixEndDate) {
        this.matchupUnixEndDate = matchupUnixEndDate;
    }

    /**
     * 
     * @return
     *     The matchupUnixBeginDate
     */
    public String getMatchupUnixBeginDate() {
        return matchupUnixBeginDate;
    }

    /**
     * 
     * @param matchupUnixBeginDate
     *     The matchup_unix_begin_date
     */
    public void setMatchupUnixBeginDate(String matchupUnixBeginDate) {
        this.matchupUnixBeginDate = matchupUnixBeginDate;
    }

    /**
     * 
     * @return
     *     The resourceName
     */
    public String getResourceName() {
        return resourceName;
    }

    /**
     * 
     * @param resourceName
     *     The resource_name
     */
    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    /**
     * 
     * @return
     *     The facilityLat
     */
    public String getFacilityLat() {
        return facilityLat;
    }

    /**
     * 
     * @param facilityLat
     *     The facility_lat
     */
    public void setFacilityLat(String facilityLat) {
        this.facilityLat = facilityLat;
    }

    /**
     * 
     * @return
     *     The facilityYelpId
     */
    public String getFacilityYelpId() {
        return facilityYelpId;
    }

    /**
     * 
     * @param facilityYelpId
     *     The facility_yelp_id
     */
    public void setFacilityYelpId(String facilityYelpId) {
        this.facilityYelpId = facilityYelpId;
    }

    /**
     * 
     * @return
     *     The paymentMethod
     */
    public String getPaymentMethod() {
        return paymentMethod;
    }

    /**
     * 
     * @param paymentMethod
     *     The payment_method
     */
    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * 
     * @return
     *     The matchupSpaceAvailable
     */
    public String getMatchupSpaceAvailable() {
        return matchupSpaceAvailable;
    }

    /**
     * 
     * @param matchupSpaceAvailable
     *     The matchup_space_available
     */
    public void setMatchupSpaceAvailable(String matchupSpaceAvailable) {
        this.matchupSpaceAvailable = matchupSpaceAvailable;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes all 37 fields in declaration order, and the Parcel constructor reads them in this
        // same order. Adding a field means one write here and one read at the matching position
        // there. Otherwise every later field shifts by one: matchupSpaceAvailable would take
        // another field's value, or a read would run past the data.
        dest.writeString( mmCheckedInUnixDate );
        dest.writeString( matchupOpenPayment );
        dest.writeString( matchupScoringId );
        dest.writeString( facilityAddress2 );
        dest.writeString( facilityAddress1 );
        dest.writeString( matchupUserGuid );
        dest.writeString( matchupUnixHasTime );
        dest.writeString( transactionDate );
        dest.writeString( eventId );
        dest.writeString( facilityId );
        dest.writeString( facilityLong );
        dest.writeString( eventOrgId );
        dest.writeString( matchupOpenRegistration );
        dest.writeString( matchupFriendsCount );
        dest.writeString( facilityPostalcode );
        dest.writeString( matchupCost );
        dest.writeString( userPhoto );
        dest.writeString( userGuid );
        dest.writeString( matchupId );
        dest.writeString( matchupMeetupArea );
        dest.writeString( facilityBusinessName );
        dest.writeString( eventDetails );
        dest.writeString( matchupCostSymbol );
        // The paid flag is written as raw text, so hasPaid() gives the same answer after the round
        // trip.
        dest.writeString( hasPaid );
        dest.writeString( eventWhat );
        dest.writeString( matchupCapacityMax );
        dest.writeString( facilityState );
        dest.writeString( facilityCity );
        dest.writeString( hasCheckedIn );
        dest.writeString( matchupCapacityMin );
        dest.writeString( matchupUnixEndDate );
        dest.writeString( matchupUnixBeginDate );
        dest.writeString( resourceName );
        dest.writeString( facilityLat );
        dest.writeString( facilityYelpId );
        dest.writeString( paymentMethod );
        // Final write; it pairs with the final read of matchupSpaceAvailable in the Parcel
        // constructor.
        dest.writeString( matchupSpaceAvailable );
    }

    /**
     * Android looks up this public static CREATOR field to rebuild ActivityModel instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<ActivityModel> CREATOR = new Parcelable.Creator<ActivityModel>() {

        @Override
        public ActivityModel createFromParcel(Parcel source) {
            // Delegates to the private Parcel constructor, which depends on writeToParcel's field
            // order.
            return new ActivityModel( source );
        }

        @Override
        public ActivityModel[] newArray(int size) {
            // Only allocates an array of nulls of the requested size; nothing is read from a
            // Parcel here.
            return new ActivityModel[ size ];
        }
    };

    /**
     * Declared because other constructors exist, and Java adds no implicit no-argument constructor
     * in that case. Every field starts null, so hasPaid() and hasCheckedIn() return false until a
     * setter or deserializer fills them.
     */
    public ActivityModel(){

    }

    /**
     * Checks for null first, so a missing flag returns false instead of throwing. For example, "1"
     * gives true, while null, "0", "true" or "01" give false.
     */
    public boolean hasPaid(){
        return hasPaid != null && hasPaid.equals( "1" );
    }

    /**
     * Same rule as hasPaid(): only the exact string "1" counts, and null gives false.
     */
    public boolean hasCheckedIn(){
        return hasCheckedIn != null && hasCheckedIn.equals( "1" );
    }

    /**
     * Copies only the ten facility and location fields. Every matchup, event, user and payment
     * field stays null, so both flag methods return false. facilityDetailsModel and its
     * getFacilityId() result must be non-null, because toString() is called on that result.
     */
    public ActivityModel(FacilityDetailsModel facilityDetailsModel)
    {
        // toString() turns the id into text; a numeric id such as 42 is stored as "42".
        this.facilityId = facilityDetailsModel.getFacilityId().toString();
        this.facilityYelpId = facilityDetailsModel.getFacilityYelpId();
        this.facilityBusinessName = facilityDetailsModel.getFacilityBusinessName();
        this.facilityAddress1 = facilityDetailsModel.getFacilityAddress1();
        this.facilityAddress2 = facilityDetailsModel.getFacilityAddress2();
        this.facilityCity = facilityDetailsModel.getFacilityCity();
        this.facilityState = facilityDetailsModel.getFacilityState();
        this.facilityPostalcode = facilityDetailsModel.getFacilityPostalcode();
        this.facilityLat = facilityDetailsModel.getFacilityLat();
        this.facilityLong = facilityDetailsModel.getFacilityLong();
    }

    public ActivityModel(FacilityModel facilityModel)
    {
        this.facilityId = facilityModel.getId();
        this.facilityYelpId = facilityModel.getYelpId();
        this.facilityBusinessName = facilityModel.getBussinessName();
        // The single address from FacilityModel goes into facilityAddress1 only.
        this.facilityAddress1 = facilityModel.getAddress();
        this.facilityLat = facilityModel.getLatitude();
        this.facilityLong = facilityModel.getLongitude();
    }

    /**
     * Private, so only CREATOR rebuilds from a Parcel. Each read consumes the next string in the
     * order writeToParcel wrote it.
     */
    private ActivityModel(Parcel in)
    {
        // The first read pairs with the first write in writeToParcel, the check-in date text.
        this.mmCheckedInUnixDate = in.readString();
        this.matchupOpenPayment = in.readString();
        this.matchupScoringId = in.readString();
        this.facilityAddress2 = in.readString();
        this.facilityAddress1 = in.readString();
        this.matchupUserGuid = in.readString();
        this.matchupUnixHasTime = in.readString();
        this.transactionDate = in.readString();
        this.eventId = in.readString();
        this.facilityId = in.readString();
        this.facilityLong = in.readString();
        this.eventOrgId = in.readString();
        this.matchupOpenRegistration = in.readString();
        this.matchupFriendsCount = in.readString();
        this.facilityPostalcode = in.readString();
        this.matchupCost = in.readString();
        this.userPhoto = in.readString();
        this.userGuid = in.readString();
        this.matchupId = in.readString();
        this.matchupMeetupArea = in.readString();
        this.facilityBusinessName = in.readString();
        this.eventDetails = in.readString();
        this.matchupCostSymbol = in.readString();
        // Reads the paid flag at the same position where writeToParcel wrote it, between the cost
        // symbol and eventWhat.
        this.hasPaid = in.readString();
        this.eventWhat = in.readString();
        this.matchupCapacityMax = in.readString();
        this.facilityState = in.readString();
        this.facilityCity = in.readString();
        this.hasCheckedIn = in.readString();
        this.matchupCapacityMin = in.readString();
        this.matchupUnixEndDate = in.readString();
        this.matchupUnixBeginDate = in.readString();
        this.resourceName = in.readString();
        this.facilityLat = in.readString();
        this.facilityYelpId = in.readString();
        this.paymentMethod = in.readString();
        // Final read, matching the last write in writeToParcel. Any field added after
        // matchupSpaceAvailable must be read below this line in the same order.
        this.matchupSpaceAvailable = in.readString();
    }

}
