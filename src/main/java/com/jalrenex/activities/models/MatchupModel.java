/*
 * Holds one matchup record decoded by Gson from JSON through the SerializedName keys and passed
 * between Android components as a Parcelable. All 26 fields are Strings, including ids, dates,
 * capacities, cost and the policy flags, so any numeric or boolean reading of them is left to
 * callers. The Parcel constructor reads the 26 values back in writeToParcel's order. The one
 * getter with logic, getMatchupCostSymbol, rewrites two specific stored values in place, so
 * reading the symbol can change what is later parcelled.
 */
package com.jalrenex.activities.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Match up Class for GSON
 */
public class MatchupModel implements Parcelable {
    /**
     * Framework entry point for unparcelling; createFromParcel delegates to the private Parcel
     * constructor, and newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<MatchupModel> CREATOR = new Parcelable.Creator<MatchupModel>() {
        @Override
        public MatchupModel createFromParcel(Parcel source) {
            return new MatchupModel(source);
        }

        @Override
        public MatchupModel[] newArray(int size) {
            return new MatchupModel[size];
        }
    };
    /**
     * Text here, whereas FacilityDetailsModel keeps facility_id as an Integer, so matching a
     * matchup to a facility needs a conversion such as Integer.parseInt, which throws on null or
     * non-digit input.
     */
    @SerializedName("facility_id")
    private String facilityId;
    @SerializedName("resource_name")
    private String resourceName;
    @SerializedName("resource_type")
    private String resourceType;
    @SerializedName("resource_type_image_url")
    private String resourceTypeImageUrl;
    @SerializedName("matchup_id")
    private String matchupId;
    @SerializedName("matchup_friends")
    private String matchupFriends;
    @SerializedName("matchup_available")
    private String matchupAvailable;
    @SerializedName("matchup_resource_id")
    private String matchupResourceId;
    @SerializedName("matchup_name")
    private String matchupName;
    /**
     * The begin and end dates each arrive as a raw value plus a separate converted one; all four
     * are stored as delivered, and nothing here keeps them consistent with each other.
     */
    @SerializedName("matchup_unix_begin_date")
    private String matchupUnixBeginDate;
    @SerializedName("matchup_unix_begin_date_converted")
    private String matchupUnixBeginDateConverted;
    @SerializedName("matchup_unix_end_date")
    private String matchupUnixEndDate;
    @SerializedName("matchup_unix_end_date_converted")
    private String matchupUnixEndDateConverted;
    @SerializedName("matchup_unix_has_time")
    private String matchupUnixHasTime;
    @SerializedName("matchup_skill_rating")
    private String matchupSkillRating;
    @SerializedName("matchup_classification")
    private String matchupClassification;
    @SerializedName("matchup_capacity_min")
    private String matchupCapacityMin;
    @SerializedName("matchup_capacity_max")
    private String matchupCapacityMax;
    /**
     * Stored alongside the capacity bounds, but no code here derives it from them or checks it
     * against them.
     */
    @SerializedName("free_space")
    private String freeSpace;
    @SerializedName("matchup_cost_symbol")
    private String matchupCostSymbol;
    @SerializedName("matchup_cost")
    private String matchupCost;
    @SerializedName("matchup_open_registration")
    private String matchupOpenRegistration;
    @SerializedName("date_filter")
    private String dateFilter;
    @SerializedName("matchup_payment_timeout")
    private String matchupPaymentTimeout;
    /**
     * The two policy flags have getters but no setters, so after construction they change only
     * through Gson or unparcelling.
     */
    @SerializedName("has_refund_policy")
    private String hasRefundPolicy;
    @SerializedName("has_terms_privacy_policy")
    private String hasTermsPrivacyPolicy;

    public String getHasRefundPolicy() {
        return hasRefundPolicy;
    }

    public String getHasTermsPrivacyPolicy() {
        return hasTermsPrivacyPolicy;
    }

    public String getFacilityId() {
        return facilityId;
    }

    public void setFacilityId(String facilityId) {
        this.facilityId = facilityId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getResourceTypeImageUrl() {
        return resourceTypeImageUrl;
    }

    public void setResourceTypeImageUrl(String resourceTypeImageUrl) {
        this.resourceTypeImageUrl = resourceTypeImageUrl;
    }

    public String getMatchupId() {
        return matchupId;
    }

    public void setMatchupId(String matchupId) {
        this.matchupId = matchupId;
    }

    public String getMatchupFriends() {
        return matchupFriends;
    }

    public void setMatchupFriends(String matchupFriends) {
        this.matchupFriends = matchupFriends;
    }

    public String getMatchupAvailable() {
        return matchupAvailable;
    }

    public void setMatchupAvailable(String matchupAvailable) {
        this.matchupAvailable = matchupAvailable;
    }

    public String getMatchupResourceId() {
        return matchupResourceId;
    }

    public void setMatchupResourceId(String matchupResourceId) {
        this.matchupResourceId = matchupResourceId;
    }

    public String getMatchupName() {
        return matchupName;
    }

    public void setMatchupName(String matchupName) {
        this.matchupName = matchupName;
    }

    public String getMatchupUnixBeginDate() {
        return matchupUnixBeginDate;
    }

    public void setMatchupUnixBeginDate(String matchupUnixBeginDate) {
        this.matchupUnixBeginDate = matchupUnixBeginDate;
    }

    public String getMatchupUnixBeginDateConverted() {
        return matchupUnixBeginDateConverted;
    }

    public void setMatchupUnixBeginDateConverted(String matchupUnixBeginDateConverted) {
        this.matchupUnixBeginDateConverted = matchupUnixBeginDateConverted;
    }

    public String getMatchupUnixEndDate() {
        return matchupUnixEndDate;
    }

    public void setMatchupUnixEndDate(String matchupUnixEndDate) {
        this.matchupUnixEndDate = matchupUnixEndDate;
    }

    public String getMatchupUnixEndDateConverted() {
        return matchupUnixEndDateConverted;
    }

    public void setMatchupUnixEndDateConverted(String matchupUnixEndDateConverted) {
        this.matchupUnixEndDateConverted = matchupUnixEndDateConverted;
    }

    public String getMatchupUnixHasTime() {
        return matchupUnixHasTime;
    }

    public void setMatchupUnixHasTime(String matchupUnixHasTime) {
        this.matchupUnixHasTime = matchupUnixHasTime;
    }

    public String getMatchupSkillRating() {
        return matchupSkillRating;
    }

    public void setMatchupSkillRating(String matchupSkillRating) {
        this.matchupSkillRating = matchupSkillRating;
    }

    public String getMatchupClassification() {
        return matchupClassification;
    }

    public void setMatchupClassification(String matchupClassification) {
        this.matchupClassification = matchupClassification;
    }

    public String getMatchupCapacityMin() {
        return matchupCapacityMin;
    }

    public void setMatchupCapacityMin(String matchupCapacityMin) {
        this.matchupCapacityMin = matchupCapacityMin;
    }

    public String getMatchupCapacityMax() {
        return matchupCapacityMax;
    }

    public void setMatchupCapacityMax(String matchupCapacityMax) {
        this.matchupCapacityMax = matchupCapacityMax;
    }

    public String getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(String freeSpace) {
        this.freeSpace = freeSpace;
    }

    public String getMatchupCostSymbol() {
        // A null symbol is returned as is, skipping both replacements below.
        if (matchupCostSymbol == null) {
            return null;
        } else {
            // Compares against two exact multi-character values and stores the one-character
            // replacement back into the field, so the rewrite happens on the first call and later
            // calls return the replaced value directly. Any other symbol, for example "$", is
            // returned unchanged.
            if (matchupCostSymbol.equals("\u00c2\u00a3")) {
                //fix pound symbol
                matchupCostSymbol = "\u00a3";
            } else if (matchupCostSymbol.equals("\u00e2\u0082\u00ac")) {
                //fix euro symbol
                matchupCostSymbol = "\u20ac";
            }
            // Because the field itself was updated, a writeToParcel after this call sends the
            // replaced symbol, while an instance never read this way parcels the value as
            // received.
            return matchupCostSymbol;
        }
    }

    public void setMatchupCostSymbol(String matchupCostSymbol) {
        // Stores the value as given; the replacement is applied only on the next
        // getMatchupCostSymbol call.
        this.matchupCostSymbol = matchupCostSymbol;
    }

    public String getMatchupCost() {
        return matchupCost;
    }

    public void setMatchupCost(String matchupCost) {
        this.matchupCost = matchupCost;
    }

    public String getMatchupOpenRegistration() {
        return matchupOpenRegistration;
    }

    public void setMatchupOpenRegistration(String matchupOpenRegistration) {
        this.matchupOpenRegistration = matchupOpenRegistration;
    }

    public String getDateFilter() {
        return dateFilter;
    }

    public void setDateFilter(String dateFilter) {
        this.dateFilter = dateFilter;
    }

    public String getMatchupPaymentTimeout() {
        return matchupPaymentTimeout;
    }

    public void setMatchupPaymentTimeout(String matchupPaymentTimeout) {
        this.matchupPaymentTimeout = matchupPaymentTimeout;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled form holds no file descriptors; every field is a String.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format that the Parcel constructor reads back. All 26 values
        // are Strings written with writeString, which accepts null. A new field must be inserted
        // at the same position in both methods, or every later value lands in the wrong field.
        dest.writeString(this.facilityId);
        dest.writeString(this.resourceName);
        dest.writeString(this.resourceType);
        dest.writeString(this.resourceTypeImageUrl);
        dest.writeString(this.matchupId);
        dest.writeString(this.matchupFriends);
        dest.writeString(this.matchupAvailable);
        dest.writeString(this.matchupResourceId);
        dest.writeString(this.matchupName);
        dest.writeString(this.matchupUnixBeginDate);
        dest.writeString(this.matchupUnixBeginDateConverted);
        dest.writeString(this.matchupUnixEndDate);
        dest.writeString(this.matchupUnixEndDateConverted);
        dest.writeString(this.matchupUnixHasTime);
        dest.writeString(this.matchupSkillRating);
        dest.writeString(this.matchupClassification);
        dest.writeString(this.matchupCapacityMin);
        dest.writeString(this.matchupCapacityMax);
        dest.writeString(this.freeSpace);
        dest.writeString(this.matchupCostSymbol);
        dest.writeString(this.matchupCost);
        dest.writeString(this.matchupOpenRegistration);
        dest.writeString(this.dateFilter);
        dest.writeString(this.matchupPaymentTimeout);
        dest.writeString(this.hasRefundPolicy);
        dest.writeString(this.hasTermsPrivacyPolicy);
    }

    /**
     * Leaves every field null; Gson can construct through it and then fill the fields by
     * reflection, which is how the setter-less policy flags receive values.
     */
    public MatchupModel() {
    }

    /**
     * Private, so outside this class only CREATOR builds instances from a Parcel; a Parcel with a
     * different field sequence would shift every value after the first mismatch.
     */
    private MatchupModel(Parcel in) {
        this.facilityId = in.readString();
        this.resourceName = in.readString();
        this.resourceType = in.readString();
        this.resourceTypeImageUrl = in.readString();
        this.matchupId = in.readString();
        this.matchupFriends = in.readString();
        this.matchupAvailable = in.readString();
        this.matchupResourceId = in.readString();
        this.matchupName = in.readString();
        this.matchupUnixBeginDate = in.readString();
        this.matchupUnixBeginDateConverted = in.readString();
        this.matchupUnixEndDate = in.readString();
        this.matchupUnixEndDateConverted = in.readString();
        this.matchupUnixHasTime = in.readString();
        this.matchupSkillRating = in.readString();
        this.matchupClassification = in.readString();
        this.matchupCapacityMin = in.readString();
        this.matchupCapacityMax = in.readString();
        this.freeSpace = in.readString();
        // The symbol is restored as written, so a value the getter already rewrote comes back
        // rewritten, and one never read comes back as received.
        this.matchupCostSymbol = in.readString();
        this.matchupCost = in.readString();
        this.matchupOpenRegistration = in.readString();
        this.dateFilter = in.readString();
        this.matchupPaymentTimeout = in.readString();
        this.hasRefundPolicy = in.readString();
        this.hasTermsPrivacyPolicy = in.readString();
    }
}
