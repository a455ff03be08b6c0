/*
 * Builds the request for a flight-event subscription. It carries the carrier, flight number and
 * date, the passenger's name and pnr, their contact details and locale, plus one PushAddress for
 * push delivery. The push setters on this class forward to that nested object, creating it on
 * first use. Because of this, device token, disabled events and channel type can be set in any
 * order and all end up on one shared PushAddress. toString uses reflection and lists every field,
 * nested object included.
 */
package com.jalvalor.android.notifications.data;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class OFESubscriptionRequest {

    private String carrierCode;
    private String emailAddress;
    private String firstName;
    private String flightDate;
    private String flightNumber;
    private String lastName;
    private Locale locale;
    private String mobilePhoneNumber;
    private String pnr;
    private PushAddress pushAddress;

    /**
     * Only creates the object when none exists, so values written by earlier push setters are
     * kept.
     */
    private void createPushAddress() {
        if (pushAddress == null) {
            pushAddress = new PushAddress();
        }
    }

    public String getCarrierCode() {
        return carrierCode;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public String getLastName() {
        return lastName;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public String getPnr() {
        return pnr;
    }

    public PushAddress getPushAddress() {
        return pushAddress;
    }

    public void setCarrierCode(String carrierCode) {
        this.carrierCode = carrierCode;
    }

    public void setDeviceToken(String token) {
        createPushAddress();
        // Safe to call before any other push setter, since createPushAddress has just made sure
        // the object exists.
        pushAddress.setDeviceToken(token);
    }

    public void setDisabledEvents(List<String> disabledEvents) {
        createPushAddress();
        // The list is stored by reference, so later changes to the caller's list show up in the
        // request.
        pushAddress.setDisabledEvents(disabledEvents);
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setPnr(String pnr) {
        this.pnr = pnr;
    }

    public void setPushAddress(PushAddress pushAddress) {
        // Replaces the whole nested object, so push values set earlier through the forwarding
        // setters are dropped. Passing null lets the next forwarding setter start from an empty
        // PushAddress.
        this.pushAddress = pushAddress;
    }

    public void setPushChannelType(String pushChannelType) {
        createPushAddress();
        pushAddress.setChannelType(pushChannelType);
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this);
    }

}
