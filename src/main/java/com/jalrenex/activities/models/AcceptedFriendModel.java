/*
 * Holds one accepted friend's profile as six text fields, which Gson's SerializedName annotations
 * map from JSON keys, and lets that record pass between Android components as a Parcelable.
 * writeToParcel writes the six strings in a fixed order. The private Parcel constructor, reached
 * through CREATOR, reads them back in that same order. The two sequences must be kept in step
 * whenever a field is added, removed or moved.
 */
package com.jalrenex.activities.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The only declared constructor is private and takes a Parcel, so Java supplies no no-argument
 * constructor. Outside this class, instances are rebuilt from a Parcel through CREATOR.
 */
public class AcceptedFriendModel implements Parcelable {

    /**
     * Each SerializedName gives the JSON key for its field, so renaming a Java field leaves the
     * JSON mapping unchanged as long as the annotation stays.
     */
    @SerializedName("user_photo")
    private String userPhoto;
    @SerializedName("user_lname")
    private String userLname;
    @SerializedName("user_username")
    private String userUsername;
    @SerializedName("user_email")
    private String userEmail;
    /**
     * Kept as received; nothing in this class checks or interprets its value.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("user_fname")
    private String userFname;

    private AcceptedFriendModel(Parcel in)
    {
        // Reads must follow writeToParcel's order exactly: photo, last name, username, email,
        // status, first name. Parcel strings carry no key, so swapping two reads would silently
        // put, for example, the email into the username field.
        this.userPhoto = in.readString();
        this.userLname = in.readString();
        this.userUsername = in.readString();
        this.userEmail = in.readString();
        this.status = in.readString();
        this.userFname = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields pass through: writeString records a null and readString returns null on the
        // receiving side.
        dest.writeString(userPhoto);
        dest.writeString(userLname);
        dest.writeString(userUsername);
        dest.writeString(userEmail);
        dest.writeString(status);
        dest.writeString(userFname);
    }

    /**
     *
     * @return
     * The userPhoto
     */
    public String getUserPhoto() {
        return userPhoto;
    }

    /**
     *
     * @param userPhoto
     * The user_photo
     */
    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    /**
     *
     * @return
     * The userLname
     */
    public String getUserLname() {
        return userLname;
    }

    /**
     *
     * @param userLname
     * The user_lname
     */
    public void setUserLname(String userLname) {
        this.userLname = userLname;
    }

    /**
     *
     * @return
     * The userUsername
     */
    public String getUserUsername() {
        return userUsername;
    }

    /**
     *
     * @param userUsername
     * The user_username
     */
    public void setUserUsername(String userUsername) {
        this.userUsername = userUsername;
    }

    /**
     *
     * @return
     * The userEmail
     */
    public String getUserEmail() {
        return userEmail;
    }

    /**
     *
     * @param userEmail
     * The user_email
     */
    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     *
     * @return
     * The status
     */
    public String getStatus() {
        return status;
    }

    /**
     *
     * @param status
     * The status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     *
     * @return
     * The userFname
     */
    public String getUserFname() {
        return userFname;
    }

    /**
     *
     * @param userFname
     * The user_fname
     */
    public void setUserFname(String userFname) {
        this.userFname = userFname;
    }

    /**
     * Android looks up a public static field named CREATOR on every Parcelable to rebuild it.
     * newArray only allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<AcceptedFriendModel> CREATOR = new Parcelable.Creator<AcceptedFriendModel>() {

        @Override
        public AcceptedFriendModel createFromParcel(Parcel source) {
            return new AcceptedFriendModel(source);
        }

        @Override
        public AcceptedFriendModel[] newArray(int size) {
            return new AcceptedFriendModel[size];
        }
    };


    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }
}
