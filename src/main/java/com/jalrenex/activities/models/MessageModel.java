/*
 * Holds one message record as eleven String fields that Gson fills from the JSON keys named in the
 * SerializedName annotations, and lets Android pass it between components as a Parcelable.
 * writeToParcel writes the fields in a fixed sequence, and the private Parcel constructor, reached
 * through CREATOR, reads them back in that same sequence. The dates are also kept as Strings, so
 * any parsing happens outside this class.
 */
package com.jalrenex.activities.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Gson sets the private fields directly by reflection using the annotated keys, so a key absent
 * from the JSON simply leaves its field null.
 */
public class MessageModel implements Parcelable{

    @SerializedName("user_lname")
    private String userLname;
    @SerializedName("org_id")
    private String orgId;
    @SerializedName("message_unix_date")
    private String messageUnixDate;
    @SerializedName("message_text")
    private String messageText;
    @SerializedName("user_photo")
    private String userPhoto;
    @SerializedName("event_id")
    private String eventId;
    @SerializedName("message_id")
    private String messageId;
    @SerializedName("user_guid")
    private String userGuid;
    @SerializedName("message_created_utc_date")
    private String messageCreatedUtcDate;
    @SerializedName("user_fname")
    private String userFname;
    @SerializedName("message_icon")
    private String messageIcon;

    public String getUserLname() {
        return userLname;
    }

    public void setUserLname(String userLname) {
        this.userLname = userLname;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getMessageUnixDate() {
        return messageUnixDate;
    }

    public void setMessageUnixDate(String messageUnixDate) {
        this.messageUnixDate = messageUnixDate;
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getMessageCreatedUtcDate() {
        return messageCreatedUtcDate;
    }

    public void setMessageCreatedUtcDate(String messageCreatedUtcDate) {
        this.messageCreatedUtcDate = messageCreatedUtcDate;
    }

    public String getUserFname() {
        return userFname;
    }

    public void setUserFname(String userFname) {
        this.userFname = userFname;
    }

    public String getMessageIcon() {
        return messageIcon;
    }

    public void setMessageIcon(String messageIcon) {
        this.messageIcon = messageIcon;
    }


    @Override
    public int describeContents() {
        // Zero declares that no field holds a file descriptor; every value written here is a plain
        // String.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these eleven writes is the parcel format that the private constructor must
        // mirror, so adding, removing or moving a field means editing both places together.
        // writeString accepts null, so unset fields come back as null.
        dest.writeString(this.userLname);
        dest.writeString(this.orgId);
        dest.writeString(this.messageUnixDate);
        dest.writeString(this.messageText);
        dest.writeString(this.userPhoto);
        dest.writeString(this.eventId);
        dest.writeString(this.messageId);
        dest.writeString(this.userGuid);
        dest.writeString(this.messageCreatedUtcDate);
        dest.writeString(this.userFname);
        dest.writeString(this.messageIcon);
    }

    public MessageModel() {
    }

    /**
     * Android finds this field by the exact name CREATOR when unparceling, so it must stay public
     * and static. newArray lets the platform build typed arrays.
     */
    public static final Creator<MessageModel> CREATOR = new Creator<MessageModel>() {
        public MessageModel createFromParcel(Parcel source) {
            return new MessageModel(source);
        }

        public MessageModel[] newArray(int size) {
            return new MessageModel[size];
        }
    };

    /**
     * Reads in writeToParcel's order. Swapping the first two reads, for example, would put the
     * orgId value into userLname and the last name into orgId, with no error raised.
     */
    private MessageModel(Parcel in) {
        this.userLname = in.readString();
        this.orgId = in.readString();
        this.messageUnixDate = in.readString();
        this.messageText = in.readString();
        this.userPhoto = in.readString();
        this.eventId = in.readString();
        this.messageId = in.readString();
        this.userGuid = in.readString();
        this.messageCreatedUtcDate = in.readString();
        this.userFname = in.readString();
        this.messageIcon = in.readString();
    }
}
