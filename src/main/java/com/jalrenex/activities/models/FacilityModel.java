/*
 * Data holder filled by GSON through the SerializedName keys, or by hand through the setters, and
 * passed between screens as a Parcelable. Coordinates and distance stay strings as received, and
 * the tag list is repaired to empty when a reply nulls it. equals and hashCode take their identity
 * from the Yelp id. writeToParcel and the Parcel constructor must list the fields in the same
 * order, with the tags last as a typed list.
 */
package com.jalrenex.activities.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One facility row of the Yelp-proxy search and of the starred list, for GSON. Screens also
 * build it by hand from an activity or a picked place.
 */
public class FacilityModel implements Parcelable {
    /**
     * The tags go through FacilityTag's own CREATOR, in the order writeToParcel writes them.
     */
    public static final Parcelable.Creator<FacilityModel> CREATOR = new Parcelable.Creator<FacilityModel>() {
        @Override
        public FacilityModel createFromParcel(Parcel source) {
            return new FacilityModel(source);
        }

        @Override
        public FacilityModel[] newArray(int size) {
            return new FacilityModel[size];
        }
    };
    /**
     * The backend's facility id, the same value as facility_id elsewhere. Null for a place the
     * backend does not hold yet.
     */
    @SerializedName("id")
    private String id;
    /**
     * The key of equals and hashCode; two objects with the same Yelp id but different backend ids
     * still compare equal.
     */
    @SerializedName("yelp_id")
    private String yelpId;
    @SerializedName("business_name")
    private String bussinessName;
    @SerializedName("address")
    private String address;
    @SerializedName("latitude")
    private String latitude;
    @SerializedName("longitude")
    private String longitude;
    /**
     * Written to the parcel as one byte, 1 for closed and 0 for open; it has no setter, so only
     * GSON or a parcel sets it.
     */
    @SerializedName("is_closed")
    private boolean closed;
    @SerializedName("distance")
    private String distance;
    /**
     * Not final: getTags reassigns it, and the Parcel constructor replaces it with the list read
     * back.
     */
    @SerializedName("tags")
    private List<FacilityTag> tags = new ArrayList<FacilityTag>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getYelpId() {
        return yelpId;
    }

    public void setYelpId(String yelpId) {
        this.yelpId = yelpId;
    }

    public String getBussinessName() {
        return bussinessName;
    }

    public void setBussinessName(String bussinessName) {
        this.bussinessName = bussinessName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * A number as text; callers parse it with Double.parseDouble.
     */
    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Shown as it is, so it stays text.
     */
    public String getDistance() {
        return distance;
    }

    /**
     * Never null: a reply with "tags": null gives an empty list.
     */
    public List<FacilityTag> getTags() {
        if (tags == null) {
            tags = new ArrayList<FacilityTag>();
        }
        return tags;
    }

    /**
     * Equality rests on the Yelp id alone, as in FacilityDetailsModel, so the same facility from
     * two result pages counts once. Without a Yelp id a facility equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FacilityModel)) return false;
        return yelpId != null && yelpId.equals(((FacilityModel) o).yelpId);
    }

    @Override
    public int hashCode() {
        // Objects without a Yelp id all hash to 0 but are equal only to themselves, which keeps
        // equals and hashCode consistent.
        return yelpId != null ? yelpId.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.yelpId);
        dest.writeString(this.bussinessName);
        dest.writeString(this.address);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeByte(this.closed ? (byte) 1 : (byte) 0);
        dest.writeString(this.distance);
        // Going through getTags writes an empty list rather than a null one, so the reader always
        // gets a list back.
        dest.writeTypedList(getTags());
    }

    /**
     * Public no-argument constructor for GSON and for screens that fill the fields by hand; id and
     * the other strings start null.
     */
    public FacilityModel() {
    }

    private FacilityModel(Parcel in) {
        this.id = in.readString();
        this.yelpId = in.readString();
        this.bussinessName = in.readString();
        this.address = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.closed = in.readByte() != 0;
        this.distance = in.readString();
        // Must read in the exact order of writeToParcel; the tags come back as a new list built by
        // FacilityTag.CREATOR.
        this.tags = in.createTypedArrayList(FacilityTag.CREATOR);
    }
}
