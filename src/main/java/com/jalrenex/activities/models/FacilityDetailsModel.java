/*
 * Holds one facility's details as decoded by Gson from JSON, whose snake_case keys map onto fields
 * through SerializedName, and carries them between Android components as a Parcelable. Values come
 * in through Gson, the setters, or CREATOR, which rebuilds an instance by reading the fields back
 * in the exact order writeToParcel wrote them. Every field is a String except the id, an Integer
 * that may be null. Equality and hashing come from the Yelp id alone, so two instances with
 * different addresses but the same non-empty Yelp id compare equal, which decides how they behave
 * in lists and hash-based collections.
 */
package com.jalrenex.activities.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Facility Class for GSON
 */
public class FacilityDetailsModel implements Parcelable {
    /**
     * Android requires this public static CREATOR for unparcelling; createFromParcel hands the
     * Parcel to the private constructor, and newArray only allocates an array of nulls of the
     * given size.
     */
    public static final Parcelable.Creator<FacilityDetailsModel> CREATOR = new Parcelable.Creator<FacilityDetailsModel>() {
        @Override
        public FacilityDetailsModel createFromParcel(Parcel source) {
            return new FacilityDetailsModel(source);
        }

        @Override
        public FacilityDetailsModel[] newArray(int size) {
            return new FacilityDetailsModel[size];
        }
    };
    @SerializedName("facility_country")
    private String facilityCountry;
    @SerializedName("facility_business_name")
    private String facilityBusinessName;
    @SerializedName("facility_address2")
    private String facilityAddress2;
    @SerializedName("facility_address1")
    private String facilityAddress1;
    @SerializedName("facility_provence")
    private String facilityProvence;
    @SerializedName("facility_website")
    private String facilityWebsite;
    @SerializedName("facility_org_id")
    private String facilityOrgId;
    @SerializedName("facility_state")
    private String facilityState;
    /**
     * The only non-String field; it is boxed so that an absent JSON key or a parcelled null stays
     * null instead of becoming 0.
     */
    @SerializedName("facility_id")
    private Integer facilityId;
    @SerializedName("facility_google_place_id")
    private String facilityGooglePlaceId;
    @SerializedName("facility_phone2")
    private String facilityPhone2;
    /**
     * facilityLong and facilityLat are held as text exactly as received; nothing here parses or
     * range-checks them, so a non-numeric value survives a parcel round trip unchanged.
     */
    @SerializedName("facility_long")
    private String facilityLong;
    @SerializedName("facility_phone3")
    private String facilityPhone3;
    @SerializedName("facility_city")
    private String facilityCity;
    @SerializedName("facility_phone1")
    private String facilityPhone1;
    @SerializedName("facility_postalcode")
    private String facilityPostalcode;
    @SerializedName("facility_lat")
    private String facilityLat;
    /**
     * Key for equals and hashCode below; changing it through setFacilityYelpId while the object is
     * stored in a HashSet or used as a HashMap key leaves it filed under its old hash.
     */
    @SerializedName("facility_yelp_id")
    private String facilityYelpId;
    @SerializedName("facility_mobile1")
    private String facilityMobile1;
    @SerializedName("facility_mobile2")
    private String facilityMobile2;
    @SerializedName("facility_profile_name")
    private String facilityProfileName;

    public String getFacilityCountry() {
        return facilityCountry;
    }

    public void setFacilityCountry(String facilityCountry) {
        this.facilityCountry = facilityCountry;
    }

    public String getFacilityBusinessName() {
        return facilityBusinessName;
    }

    public void setFacilityBusinessName(String facilityBusinessName) {
        this.facilityBusinessName = facilityBusinessName;
    }

    public String getFacilityAddress2() {
        return facilityAddress2;
    }

    public void setFacilityAddress2(String facilityAddress2) {
        this.facilityAddress2 = facilityAddress2;
    }

    public String getFacilityAddress1() {
        return facilityAddress1;
    }

    public void setFacilityAddress1(String facilityAddress1) {
        this.facilityAddress1 = facilityAddress1;
    }

    public String getFacilityProvence() {
        return facilityProvence;
    }

    public void setFacilityProvence(String facilityProvence) {
        this.facilityProvence = facilityProvence;
    }

    public String getFacilityWebsite() {
        return facilityWebsite;
    }

    public void setFacilityWebsite(String facilityWebsite) {
        this.facilityWebsite = facilityWebsite;
    }

    public String getFacilityOrgId() {
        return facilityOrgId;
    }

    public void setFacilityOrgId(String facilityOrgId) {
        this.facilityOrgId = facilityOrgId;
    }

    public String getFacilityState() {
        return facilityState;
    }

    public void setFacilityState(String facilityState) {
        this.facilityState = facilityState;
    }

    public Integer getFacilityId() {
        // Maps a null id to 0 so callers can unbox the result without a null check. The field
        // itself stays null, and writeToParcel writes the field, not this getter's value. Example:
        // JSON without facility_id gives getFacilityId() == 0 both before and after a parcel round
        // trip, while the stored value stays null throughout.
        return facilityId == null ? 0 : facilityId;
    }

    public void setFacilityId(Integer facilityId) {
        this.facilityId = facilityId;
    }

    public String getFacilityGooglePlaceId() {
        return facilityGooglePlaceId;
    }

    public void setFacilityGooglePlaceId(String facilityGooglePlaceId) {
        this.facilityGooglePlaceId = facilityGooglePlaceId;
    }

    public String getFacilityPhone2() {
        return facilityPhone2;
    }

    public void setFacilityPhone2(String facilityPhone2) {
        this.facilityPhone2 = facilityPhone2;
    }

    public String getFacilityLong() {
        return facilityLong;
    }

    public void setFacilityLong(String facilityLong) {
        this.facilityLong = facilityLong;
    }

    public String getFacilityPhone3() {
        return facilityPhone3;
    }

    public void setFacilityPhone3(String facilityPhone3) {
        this.facilityPhone3 = facilityPhone3;
    }

    public String getFacilityCity() {
        return facilityCity;
    }

    public void setFacilityCity(String facilityCity) {
        this.facilityCity = facilityCity;
    }

    public String getFacilityPhone1() {
        return facilityPhone1;
    }

    public void setFacilityPhone1(String facilityPhone1) {
        this.facilityPhone1 = facilityPhone1;
    }

    public String getFacilityPostalcode() {
        return facilityPostalcode;
    }

    public void setFacilityPostalcode(String facilityPostalcode) {
        this.facilityPostalcode = facilityPostalcode;
    }

    public String getFacilityLat() {
        return facilityLat;
    }

    public void setFacilityLat(String facilityLat) {
        this.facilityLat = facilityLat;
    }

    public String getFacilityYelpId() {
        return facilityYelpId;
    }

    public void setFacilityYelpId(String facilityYelpId) {
        this.facilityYelpId = facilityYelpId;
    }

    public String getFacilityMobile1() {
        return facilityMobile1;
    }

    public void setFacilityMobile1(String facilityMobile1) {
        this.facilityMobile1 = facilityMobile1;
    }

    public String getFacilityMobile2() {
        return facilityMobile2;
    }

    public void setFacilityMobile2(String facilityMobile2) {
        this.facilityMobile2 = facilityMobile2;
    }

    public String getFacilityProfileName() {
        return facilityProfileName;
    }

    public void setFacilityProfileName(String facilityProfileName) {
        this.facilityProfileName = facilityProfileName;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled form holds no file descriptors; every field is a String or an
        // Integer.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the wire format. The Parcel constructor must read the same 21
        // values in the same sequence, so adding, removing or moving a field means editing both
        // places, or every later field is read into the wrong slot.
        dest.writeString(this.facilityCountry);
        dest.writeString(this.facilityBusinessName);
        dest.writeString(this.facilityAddress2);
        dest.writeString(this.facilityAddress1);
        dest.writeString(this.facilityProvence);
        dest.writeString(this.facilityWebsite);
        dest.writeString(this.facilityOrgId);
        dest.writeString(this.facilityState);
        // writeValue tags the value's type and accepts null, whereas writeInt would need a
        // non-null int.
        dest.writeValue(this.facilityId);
        dest.writeString(this.facilityGooglePlaceId);
        dest.writeString(this.facilityPhone2);
        dest.writeString(this.facilityLong);
        dest.writeString(this.facilityPhone3);
        dest.writeString(this.facilityCity);
        dest.writeString(this.facilityPhone1);
        dest.writeString(this.facilityPostalcode);
        dest.writeString(this.facilityLat);
        dest.writeString(this.facilityYelpId);
        dest.writeString(this.facilityMobile1);
        dest.writeString(this.facilityMobile2);
        dest.writeString(this.facilityProfileName);
    }

    /**
     * Leaves every field null; Gson can construct through it and then fill the fields by
     * reflection.
     */
    public FacilityDetailsModel() {
    }

    /**
     * Reads the values in writeToParcel's order; being private, it is reached from outside this
     * class only through CREATOR.
     */
    private FacilityDetailsModel(Parcel in) {
        this.facilityCountry = in.readString();
        this.facilityBusinessName = in.readString();
        this.facilityAddress2 = in.readString();
        this.facilityAddress1 = in.readString();
        this.facilityProvence = in.readString();
        this.facilityWebsite = in.readString();
        this.facilityOrgId = in.readString();
        this.facilityState = in.readString();
        // readValue returns Object; the cast succeeds because this position holds the Integer or
        // null that writeToParcel wrote, and null casts without error.
        this.facilityId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.facilityGooglePlaceId = in.readString();
        this.facilityPhone2 = in.readString();
        this.facilityLong = in.readString();
        this.facilityPhone3 = in.readString();
        this.facilityCity = in.readString();
        this.facilityPhone1 = in.readString();
        this.facilityPostalcode = in.readString();
        this.facilityLat = in.readString();
        this.facilityYelpId = in.readString();
        this.facilityMobile1 = in.readString();
        this.facilityMobile2 = in.readString();
        this.facilityProfileName = in.readString();
    }

    /**
     * Equality rests on the Yelp id alone, and every other field is ignored. If the other object's
     * Yelp id is null or empty, the result is false, unless it is the same instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FacilityDetailsModel)) return false;
        FacilityDetailsModel other = (FacilityDetailsModel) o;
        String otherYelpId = other.getFacilityYelpId();
        // facilities without a Yelp id never match
        if (otherYelpId != null && !otherYelpId.equals("")) {
            // The other object's id is used as the receiver because it is known to be non-null
            // here, so a null id on this object yields false rather than a NullPointerException.
            // Example: this id "abc" and other id "abc" give true even if every other field
            // differs.
            return otherYelpId.equals(this.facilityYelpId);
        } else return false;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: instances that compare equal hold equal Yelp id strings and so equal
        // hashes. A null id hashes to 0, and such an instance equals only itself.
        return facilityYelpId != null ? facilityYelpId.hashCode() : 0;
    }
}
