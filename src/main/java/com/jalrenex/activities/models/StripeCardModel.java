/*
 * Mutable holder with a getter and setter per field and no checks of its own; every value, expiry
 * month and year included, is kept as text exactly as set. Unset fields stay null. The required
 * ones, number, expiry and CVC, are checked by AddCardActivity before the model is sent.
 */
package com.jalrenex.activities.models;

/**
 * A new card as typed in, before it is stored. NetworkHelper.setupPaymentCard sends these values
 * under the Stripe keys named beside each field; empty optional values are left out.
 */
public class StripeCardModel {
    // number
    private String cardNumber;
    // cvc
    private String cvc;
    // exp_month
    private String expMonth;
    // exp_year
    private String expYear;
    // name
    private String cardHolderName;
    // address_line1
    private String address1;
    // address_line2
    private String address2;
    // address_city
    private String city;
    // address_state
    private String state;
    // address_zip
    private String zip;
    // address_country
    private String country;

    /**
     * Holds the full card number as typed; no formatting or digit check is applied here.
     */
    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCvc() {
        return cvc;
    }

    /**
     * The CVC is kept as a string, so a leading zero survives.
     */
    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public String getExpMonth() {
        return expMonth;
    }

    /**
     * The month as typed, for example "07"; nothing here checks that it lies between 1 and 12.
     */
    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
