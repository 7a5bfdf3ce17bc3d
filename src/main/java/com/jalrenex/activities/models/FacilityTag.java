/*
 * Holds one tag attached to a facility, decoded by Gson from JSON through the SerializedName keys
 * and passed between Android components as a Parcelable. It links to a facility through
 * facility_yelp_id, the same key that FacilityDetailsModel bases its equality on. It does not
 * override equals or hashCode, so two tags with identical fields are still distinct objects.
 */
package com.jalrenex.activities.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Tags Class for GSON
 */
public class FacilityTag implements Parcelable {
    /**
     * Framework entry point for unparcelling; it delegates to the private Parcel constructor, and
     * newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<FacilityTag> CREATOR = new Parcelable.Creator<FacilityTag>() {
        @Override
        public FacilityTag createFromParcel(Parcel source) {
            return new FacilityTag(source);
        }

        @Override
        public FacilityTag[] newArray(int size) {
            return new FacilityTag[size];
        }
    };
    @SerializedName("facility_yelp_id")
    private String facilityYelpId;
    @SerializedName("facility_business_name")
    private String facilityBusinessName;
    @SerializedName("tag_value")
    private String tagValue;
    @SerializedName("tag_type_image_url")
    private String tagTypeImageUrl;
    @SerializedName("tag_type")
    private String tagType;
    /**
     * Boxed so a missing tag_id stays null; unlike getFacilityId in FacilityDetailsModel, getTagId
     * does not turn null into 0, so unboxing a missing id throws a NullPointerException.
     */
    @SerializedName("tag_id")
    private Integer tagId;

    public String getFacilityYelpId() {
        return facilityYelpId;
    }

    public void setFacilityYelpId(String facilityYelpId) {
        this.facilityYelpId = facilityYelpId;
    }

    public String getFacilityBusinessName() {
        return facilityBusinessName;
    }

    public void setFacilityBusinessName(String facilityBusinessName) {
        this.facilityBusinessName = facilityBusinessName;
    }

    public String getTagValue() {
        return tagValue;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }

    public String getTagTypeImageUrl() {
        return tagTypeImageUrl;
    }

    public void setTagTypeImageUrl(String tagTypeImageUrl) {
        this.tagTypeImageUrl = tagTypeImageUrl;
    }

    public String getTagType() {
        return tagType;
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }

    public Integer getTagId() {
        return tagId;
    }

    public void setTagId(Integer tagId) {
        this.tagId = tagId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Six values in a fixed order that the Parcel constructor mirrors; the Integer goes last
        // through writeValue so that a null id is preserved.
        dest.writeString(this.facilityYelpId);
        dest.writeString(this.facilityBusinessName);
        dest.writeString(this.tagValue);
        dest.writeString(this.tagTypeImageUrl);
        dest.writeString(this.tagType);
        dest.writeValue(this.tagId);
    }

    public FacilityTag() {
    }

    private FacilityTag(Parcel in) {
        this.facilityYelpId = in.readString();
        this.facilityBusinessName = in.readString();
        this.tagValue = in.readString();
        this.tagTypeImageUrl = in.readString();
        this.tagType = in.readString();
        // The cast succeeds because this position holds the Integer or null that writeToParcel
        // wrote.
        this.tagId = (Integer) in.readValue(Integer.class.getClassLoader());
    }
}
