/*
 * Holds one notification record as twelve String fields mapped from JSON keys by Gson's
 * SerializedName annotations, and makes it a Parcelable so Android can pass it between components.
 * writeToParcel and the private Parcel constructor share one fixed field sequence, and CREATOR
 * connects the platform's unparceling to that constructor. The expire and display dates, the type
 * and both option fields are stored as raw text, so interpreting them is left to callers.
 */
package com.jalrenex.activities.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Gson writes the private fields directly by reflection; a JSON key that is missing leaves its
 * field null, and an extra key not named in any annotation is ignored.
 */
public class NotificationModel implements Parcelable{

    @SerializedName("user_lname")
    private String userLname;
    /**
     * A separate JSON key from notification_options below; the two are stored and parcelled
     * independently, and nothing here links their values.
     */
    @SerializedName("notification_optionsvalue")
    private String notificationOptionsvalue;
    @SerializedName("notification_type")
    private String notificationType;
    @SerializedName("user_photo")
    private String userPhoto;
    @SerializedName("notification_created_utc_date")
    private String notificationCreatedUtcDate;
    @SerializedName("notification_id")
    private String notificationId;
    @SerializedName("notification_user_guid")
    private String notificationUserGuid;
    /**
     * Kept as text exactly as received; nothing in this class compares it with the current time or
     * hides expired notifications.
     */
    @SerializedName("notification_unix_expire_date")
    private String notificationUnixExpireDate;
    @SerializedName("notification_options")
    private String notificationOptions;
    @SerializedName("user_fname")
    private String userFname;
    @SerializedName("notification_unix_display_date")
    private String notificationUnixDisplayDate;
    @SerializedName("notification_message")
    private String notificationMessage;

    public String getUserLname() {
        return userLname;
    }

    public void setUserLname(String userLname) {
        this.userLname = userLname;
    }

    public String getNotificationOptionsvalue() {
        return notificationOptionsvalue;
    }

    public void setNotificationOptionsvalue(String notificationOptionsvalue) {
        this.notificationOptionsvalue = notificationOptionsvalue;
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getNotificationCreatedUtcDate() {
        return notificationCreatedUtcDate;
    }

    public void setNotificationCreatedUtcDate(String notificationCreatedUtcDate) {
        this.notificationCreatedUtcDate = notificationCreatedUtcDate;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getNotificationUserGuid() {
        return notificationUserGuid;
    }

    public void setNotificationUserGuid(String notificationUserGuid) {
        this.notificationUserGuid = notificationUserGuid;
    }

    public String getNotificationUnixExpireDate() {
        return notificationUnixExpireDate;
    }

    public void setNotificationUnixExpireDate(String notificationUnixExpireDate) {
        this.notificationUnixExpireDate = notificationUnixExpireDate;
    }

    public String getNotificationOptions() {
        return notificationOptions;
    }

    public void setNotificationOptions(String notificationOptions) {
        this.notificationOptions = notificationOptions;
    }

    public String getUserFname() {
        return userFname;
    }

    public void setUserFname(String userFname) {
        this.userFname = userFname;
    }

    public String getNotificationUnixDisplayDate() {
        return notificationUnixDisplayDate;
    }

    public void setNotificationUnixDisplayDate(String notificationUnixDisplayDate) {
        this.notificationUnixDisplayDate = notificationUnixDisplayDate;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }


    @Override
    public int describeContents() {
        // Returns zero because the parcel carries only Strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel is positional: this sequence of twelve writes must match the reads in the
        // private constructor one for one. For instance, notificationUserGuid is the seventh
        // string written, so it must also be the seventh read. writeString handles null, so an
        // unset field round-trips as null.
        dest.writeString(this.userLname);
        dest.writeString(this.notificationOptionsvalue);
        dest.writeString(this.notificationType);
        dest.writeString(this.userPhoto);
        dest.writeString(this.notificationCreatedUtcDate);
        dest.writeString(this.notificationId);
        dest.writeString(this.notificationUserGuid);
        dest.writeString(this.notificationUnixExpireDate);
        dest.writeString(this.notificationOptions);
        dest.writeString(this.userFname);
        dest.writeString(this.notificationUnixDisplayDate);
        dest.writeString(this.notificationMessage);
    }

    /**
     * Gson and callers use this no-argument constructor; every field starts as null until filled.
     */
    public NotificationModel() {
    }

    /**
     * The platform looks for a public static field named exactly CREATOR to rebuild instances from
     * a Parcel; createFromParcel delegates to the private constructor and newArray allocates typed
     * arrays.
     */
    public static final Creator<NotificationModel> CREATOR = new Creator<NotificationModel>() {
        public NotificationModel createFromParcel(Parcel source) {
            return new NotificationModel(source);
        }

        public NotificationModel[] newArray(int size) {
            return new NotificationModel[size];
        }
    };

    /**
     * Restores fields in the order writeToParcel emitted them. Reading one string too few would
     * shift every later value into the neighbouring field, so notificationMessage would silently
     * receive what was written as notificationUnixDisplayDate.
     */
    private NotificationModel(Parcel in) {
        this.userLname = in.readString();
        this.notificationOptionsvalue = in.readString();
        this.notificationType = in.readString();
        this.userPhoto = in.readString();
        this.notificationCreatedUtcDate = in.readString();
        this.notificationId = in.readString();
        this.notificationUserGuid = in.readString();
        this.notificationUnixExpireDate = in.readString();
        this.notificationOptions = in.readString();
        this.userFname = in.readString();
        this.notificationUnixDisplayDate = in.readString();
        this.notificationMessage = in.readString();
    }
}
