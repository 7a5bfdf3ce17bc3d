/*
 * Plain row filled by GSON from the user_* keys and passed in Intents as a Parcelable. The four
 * strings travel through the Parcel in a fixed order shared by writeToParcel and the private
 * constructor, and any of them may be null. The guid and photo are read-only; the first and last
 * names can be changed.
 */
package com.jalrenex.activities.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the users invited to a matchup (user_invited). Kept apart from AcceptedFriendModel:
 * event.FriendsAdapter tells the two lists apart by type.
 */
public class InvitedFriendModel implements Parcelable {

    /**
     * Push recipients are addressed by this guid.
     */
    @SerializedName("user_guid")
    private String userGuid;
    /**
     * Kept as received; it is null when the reply has no user_photo key, and a null survives the
     * Parcel round trip.
     */
    @SerializedName("user_photo")
    private String userPhoto;
    @SerializedName("user_fname")
    private String userFname;
    @SerializedName("user_lname")
    private String userLname;

    /**
     * Reads the four strings in exactly the order writeToParcel writes them.
     */
    private InvitedFriendModel(Parcel in)
    {
        this.userGuid = in.readString();
        this.userPhoto = in.readString();
        this.userFname = in.readString();
        this.userLname = in.readString();
    }

    /**
     * Write order must stay the same as the read order in the private constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userGuid);
        dest.writeString(userPhoto);
        dest.writeString(userFname);
        dest.writeString(userLname);
    }

    /**
     *
     * @return
     * The userGuid
     */
    public String getUserGuid() {
        return userGuid;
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
        // The names are the only mutable fields; a change is carried along the next time the
        // object is written to a Parcel.
        this.userFname = userFname;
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
     * Android looks up this field by the exact name CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<InvitedFriendModel> CREATOR = new Parcelable.Creator<InvitedFriendModel>() {

        @Override
        public InvitedFriendModel createFromParcel(Parcel source) {
            // The only way besides GSON to get an instance, since the sole constructor is private.
            return new InvitedFriendModel(source);
        }

        @Override
        public InvitedFriendModel[] newArray(int size) {
            return new InvitedFriendModel[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
