/*
 * Holds one stored card as GSON reads it from the card list reply and carries it between screens
 * in a Parcel. The ten strings are written and read in one fixed order, id first and country last,
 * so a new field must go in at the same place in both writeToParcel and the private constructor.
 * The id, brand and last four digits have getters only, so a parcelled copy keeps them as
 * received.
 */
package com.jalrenex.activities.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One saved card of the card list (the "data" array, Stripe card keys), for GSON. Passed between
 * the card screens as a Parcelable. Only the holder name and billing address can be changed.
 */
public class PaymentCardModel implements Parcelable {
    /**
     * The card's id as the list reply gives it; with no setter, every copy made through the Parcel
     * carries the same id.
     */
    @SerializedName("id")
    private String id;
    @SerializedName("brand")
    private String brand;
    /**
     * Only the last four digits are held; this model has no field for a full number or CVC.
     */
    @SerializedName("last4")
    private String last4;
    /**
     * The holder name; like the address fields, it is null when the reply lacks its key.
     */
    @SerializedName("name")
    private String name;
    /**
     * Each billing field may be null; writeString and readString carry a null through the Parcel
     * unchanged.
     */
    @SerializedName("address_line1")
    private String addressLine1;
    @SerializedName("address_line2")
    private String addressLine2;
    @SerializedName("address_city")
    private String addressCity;
    @SerializedName("address_state")
    private String addressState;
    @SerializedName("address_zip")
    private String addressZip;
    @SerializedName("address_country")
    private String addressCountry;

    /**
     * Reads the strings in exactly the order writeToParcel writes them.
     */
    private PaymentCardModel(Parcel in)
    {
        this.id = in.readString();
        this.brand = in.readString();
        this.last4 = in.readString();
        this.name = in.readString();
        this.addressLine1 = in.readString();
        this.addressLine2 = in.readString();
        this.addressCity = in.readString();
        this.addressState = in.readString();
        this.addressZip = in.readString();
        this.addressCountry = in.readString();
    }

    /**
     * Write order must stay the same as the read order in the private constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(brand);
        dest.writeString(last4);
        dest.writeString(name);
        dest.writeString(addressLine1);
        dest.writeString(addressLine2);
        dest.writeString(addressCity);
        dest.writeString(addressState);
        dest.writeString(addressZip);
        dest.writeString(addressCountry);
    }

    /**
     *
     * @return
     * The id
     */
    public String getId() {
        return id;
    }

    /**
     *
     * @return
     * The brand
     */
    public String getBrand() {
        return brand;
    }

    /**
     *
     * @return
     * The last4
     */
    public String getLast4() {
        return last4;
    }

    /**
     *
     * @return
     * The name
     */
    public String getName() {
        return name;
    }

    /**
     *
     * @param name
     * The name
     */
    public void setName(String name) {
        // Setters change only this object; nothing in the model sends the change anywhere.
        this.name = name;
    }

    /**
     *
     * @return
     * The addressLine1
     */
    public String getAddressLine1() {
        return addressLine1;
    }

    /**
     *
     * @param addressLine1
     * The address_line1
     */
    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    /**
     *
     * @return
     * The addressLine2
     */
    public String getAddressLine2() {
        return addressLine2;
    }

    /**
     *
     * @param addressLine2
     * The address_line2
     */
    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    /**
     *
     * @return
     * The addressCity
     */
    public String getAddressCity() {
        return addressCity;
    }

    /**
     *
     * @param addressCity
     * The address_city
     */
    public void setAddressCity(String addressCity) {
        this.addressCity = addressCity;
    }

    /**
     *
     * @return
     * The addressState
     */
    public String getAddressState() {
        return addressState;
    }

    /**
     *
     * @param addressState
     * The address_state
     */
    public void setAddressState(String addressState) {
        this.addressState = addressState;
    }

    /**
     *
     * @return
     * The addressZip
     */
    public String getAddressZip() {
        return addressZip;
    }

    /**
     *
     * @param addressZip
     * The address_zip
     */
    public void setAddressZip(String addressZip) {
        this.addressZip = addressZip;
    }

    /**
     *
     * @return
     * The addressCountry
     */
    public String getAddressCountry() {
        return addressCountry;
    }

    /**
     *
     * @param addressCountry
     * The address_country
     */
    public void setAddressCountry(String addressCountry) {
        this.addressCountry = addressCountry;
    }

    /**
     * Android looks up this field by the exact name CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<PaymentCardModel> CREATOR = new Parcelable.Creator<PaymentCardModel>() {

        @Override
        public PaymentCardModel createFromParcel(Parcel source) {
            // The only path to an instance besides GSON, because the sole constructor is private
            // and reads a Parcel.
            return new PaymentCardModel(source);
        }

        @Override
        public PaymentCardModel[] newArray(int size) {
            // Used by Android when a Parcel holds an array of cards; the slots start null.
            return new PaymentCardModel[size];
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
