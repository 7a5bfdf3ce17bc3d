/*
 * Holds a user profile as fifteen String fields, fourteen of them mapped by Gson from annotated
 * JSON keys, and parcels all fifteen so Android can pass a user between components. CREATOR
 * rebuilds an instance through the private constructor, which reads the same sequence that
 * writeToParcel writes. equals and hashCode compare only the email, so two instances with the same
 * email count as the same user in hash sets, maps and list lookups, whatever their other fields
 * hold.
 */
package com.jalrenex.activities.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Every field is a String, including coordinates, the over-13 value and hasActivities, so numeric
 * or boolean checks must be done by callers.
 */
public class UserModel implements Parcelable{

    @SerializedName("user_postalcode")
    private String userPostalcode;
    @SerializedName("user_lat")
    private String userLat;
    @SerializedName("user_lname")
    private String userLname;
    @SerializedName("user_passcode")
    private String userPasscode;
    @SerializedName("user_active_code")
    private String userActiveCode;
    @SerializedName("user_server_node")
    private String userServerNode;
    @SerializedName("user_over13")
    private String userOver13;
    @SerializedName("user_guid")
    private String userGuid;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("has_activities")
    private String hasActivities;
    @SerializedName("user_long")
    private String userLong;
    @SerializedName("user_username")
    private String userUsername;
    @SerializedName("user_email")
    private String userEmail;
    @SerializedName("user_fname")
    private String userFname;
    /**
     * Unlike the other fields it has no SerializedName annotation, so under Gson's default naming
     * policy it maps to a JSON key spelled exactly userPhoto. It is still parcelled as the last
     * string.
     */
    private String userPhoto;

    public String getUserPostalcode() {
        return userPostalcode;
    }

    public void setUserPostalcode(String userPostalcode) {
        this.userPostalcode = userPostalcode;
    }

    public String getUserLat() {
        return userLat;
    }

    public void setUserLat(String userLat) {
        this.userLat = userLat;
    }

    public String getUserLname() {
        return userLname;
    }

    public void setUserLname(String userLname) {
        this.userLname = userLname;
    }

    public String getUserPasscode() {
        return userPasscode;
    }

    public void setUserPasscode(String userPasscode) {
        this.userPasscode = userPasscode;
    }

    public String getUserActiveCode() {
        return userActiveCode;
    }

    public void setUserActiveCode(String userActiveCode) {
        this.userActiveCode = userActiveCode;
    }

    public String getUserServerNode() {
        return userServerNode;
    }

    public void setUserServerNode(String userServerNode) {
        this.userServerNode = userServerNode;
    }

    public String getUserOver13() {
        return userOver13;
    }

    public void setUserOver13(String userOver13) {
        this.userOver13 = userOver13;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHasActivities() {
        return hasActivities;
    }

    public void setHasActivities(String hasActivities) {
        this.hasActivities = hasActivities;
    }

    public String getUserLong() {
        return userLong;
    }

    public void setUserLong(String userLong) {
        this.userLong = userLong;
    }

    public String getUserUsername() {
        return userUsername;
    }

    public void setUserUsername(String userUsername) {
        this.userUsername = userUsername;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getUserFname() {
        return userFname;
    }

    public void setUserFname(String userFname) {
        this.userFname = userFname;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fifteen strings whose order must match UserModel(Parcel) exactly. Parcel data is
     * positional, so a mismatch silently puts values into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userPostalcode);
        dest.writeString(this.userLat);
        dest.writeString(this.userLname);
        dest.writeString(this.userPasscode);
        dest.writeString(this.userActiveCode);
        dest.writeString(this.userServerNode);
        dest.writeString(this.userOver13);
        dest.writeString(this.userGuid);
        dest.writeString(this.userId);
        dest.writeString(this.hasActivities);
        dest.writeString(this.userLong);
        dest.writeString(this.userUsername);
        dest.writeString(this.userEmail);
        dest.writeString(this.userFname);
        // Written last to match the last read in the private constructor; a field added after it
        // must be appended at the same position in both methods.
        dest.writeString(this.userPhoto);
    }

    /**
     * Gson uses this constructor, so every field starts null and stays null for any key absent
     * from the JSON.
     */
    public UserModel() {
    }

    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        public UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    /**
     * Mirrors writeToParcel's fifteen writes one for one. Dropping the userPasscode read, for
     * example, would push userActiveCode's value into userPasscode and shift every later field by
     * one.
     */
    private UserModel(Parcel in) {
        this.userPostalcode = in.readString();
        this.userLat = in.readString();
        this.userLname = in.readString();
        this.userPasscode = in.readString();
        this.userActiveCode = in.readString();
        this.userServerNode = in.readString();
        this.userOver13 = in.readString();
        this.userGuid = in.readString();
        this.userId = in.readString();
        this.hasActivities = in.readString();
        this.userLong = in.readString();
        this.userUsername = in.readString();
        this.userEmail = in.readString();
        this.userFname = in.readString();
        this.userPhoto = in.readString();
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    /**
     * Hashes only the email to stay consistent with equals. A null email makes this throw
     * NullPointerException, so any instance placed in a HashSet or used as a HashMap key needs its
     * email set first.
     */
    @Override
    public int hashCode() {
        return this.userEmail.hashCode();
    }

    /**
     * Two users are equal when their emails match, even if names or IDs differ, so adding two
     * instances with email a@b and different userIds to a HashSet keeps only one. The comparison
     * calls equals on the other object's email, so a null email there throws NullPointerException.
     * When only this object's email is null, the result is false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof UserModel)
            return ((UserModel) o).getUserEmail().equals(this.getUserEmail());
        else
            return false;
    }
}
