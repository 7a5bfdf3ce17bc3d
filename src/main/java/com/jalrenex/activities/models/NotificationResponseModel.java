/*
 * Represents one response record, a user GUID plus three Integer values, that Gson maps from JSON
 * and Android can parcel. writeToParcel and the private constructor follow the same four-step
 * sequence, and CREATOR hands unparceling to that constructor.
 */
package com.jalrenex.activities.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NotificationResponseModel implements Parcelable{

    @SerializedName("nr_user_guid")
    private String nrUserGuid;
    /**
     * Boxed Integer rather than int, so a key absent from the JSON stays null instead of becoming
     * zero.
     */
    @SerializedName("nr_response")
    private Integer nrResponse;
    @SerializedName("nr_notification_id")
    private Integer nrNotificationId;
    @SerializedName("nr_id")
    private Integer nrId;

    public String getNrUserGuid() {
        return nrUserGuid;
    }

    public void setNrUserGuid(String nrUserGuid) {
        this.nrUserGuid = nrUserGuid;
    }

    public Integer getNrResponse() {
        return nrResponse;
    }

    public void setNrResponse(Integer nrResponse) {
        this.nrResponse = nrResponse;
    }

    public Integer getNrNotificationId() {
        return nrNotificationId;
    }

    public void setNrNotificationId(Integer nrNotificationId) {
        this.nrNotificationId = nrNotificationId;
    }

    public Integer getNrId() {
        return nrId;
    }

    public void setNrId(Integer nrId) {
        this.nrId = nrId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nrUserGuid);
        // writeValue is used because writeInt cannot carry null; it writes a type tag ahead of
        // each value, so a null Integer comes back as null.
        dest.writeValue(this.nrResponse);
        dest.writeValue(this.nrNotificationId);
        dest.writeValue(this.nrId);
    }

    public NotificationResponseModel() {
    }

    public static final Creator<NotificationResponseModel> CREATOR = new Creator<NotificationResponseModel>() {
        public NotificationResponseModel createFromParcel(Parcel source) {
            return new NotificationResponseModel(source);
        }

        public NotificationResponseModel[] newArray(int size) {
            return new NotificationResponseModel[size];
        }
    };

    private NotificationResponseModel(Parcel in) {
        this.nrUserGuid = in.readString();
        // readValue returns Object and needs a class loader, so the result is cast back to
        // Integer; the read order must match the writes exactly.
        this.nrResponse = (Integer) in.readValue(Integer.class.getClassLoader());
        this.nrNotificationId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.nrId = (Integer) in.readValue(Integer.class.getClassLoader());
    }
}
