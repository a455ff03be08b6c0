/*
 * Profile model that implements Validator by returning its stored strings directly and by parsing
 * date strings held in dd-MM-yyyy form. The birth and passport-expiry dates parse to
 * java.util.Date, print a stack trace on bad input and return null. The password expiry date
 * parses to a ZonedDateTime at UTC midnight and logs failures through NetworkLogger. A few setters
 * update the postpone period, flyer status, password-change URL and raw expiry string; every other
 * field is only read here.
 */
package com.jalvalor.android.account.data;

import account.Validator;

import app.core.NetworkLogger;
import app.core.SettingsHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class MyAegeanUserProfile implements Validator {
    /**
     * Used by all three date getters: two-digit day, two-digit month and four-digit year,
     * separated by hyphens.
     */
    protected static final String DD_MM_YYYY = "dd-MM-yyyy";
    private String avatarURL;
    private String birthdayDate;
    private String email;
    private int expiryPostponePeriod;
    private String firstname;
    private String frequentFlyerId;
    private String identityCardCountry;
    private String identityCardNumber;
    private String lastname;
    private String milesPassword;
    private String mobileNumber;
    private String mobilePrefix;
    private String nationality;
    private String passportExpiryDate;
    private String passportNumber;
    private String passwordChangeUrl;
    private String passwordExpiryDate;
    /**
     * Marked transient, so serializers that honour the modifier skip it.
     */
    private transient SettingsHelper settingsHelper = SettingsHelper.getInstance();
    /**
     * Reused by getBirthDate only. SimpleDateFormat keeps parse state between calls, so calls on
     * one profile should not run concurrently.
     */
    private final transient SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DD_MM_YYYY);
    private String title;
    /**
     * Starts as an empty string rather than null, so getFrequentFlyerStatus returns an empty
     * string until the setter is called.
     */
    private String frequentFlyerStatus = "";

    public String getAvatarUrl() {
        return this.avatarURL;
    }

    @Override // account.Validator
    public Date getBirthDate() {
        String str = this.birthdayDate;
        // A missing value yields null without any parsing.
        if (str == null) {
            return null;
        }
        try {
            // SimpleDateFormat is lenient by default, so a day of 32 in January rolls over to the
            // first of February instead of failing.
            return this.simpleDateFormat.parse(str);
        } catch (ParseException e) {
            // Unparseable text is printed to standard error and then treated like a missing date.
            e.printStackTrace();
            return null;
        }
    }

    @Override // account.Validator
    public String getEmail() {
        return this.email;
    }

    public int getExpiryPostponePeriod() {
        return this.expiryPostponePeriod;
    }

    @Override // account.Validator
    public String getFirstName() {
        return this.firstname;
    }

    public String getFrequentFlyerStatus() {
        return this.frequentFlyerStatus;
    }

    @Override // account.Validator
    public String getIdentityCountry() {
        return this.identityCardCountry;
    }

    @Override // account.Validator
    public String getIdentityNumber() {
        return this.identityCardNumber;
    }

    @Override // account.Validator
    public String getLastName() {
        return this.lastname;
    }

    @Override // account.Validator
    public String getMilesMemberID() {
        // The member ID reported to Validator comes from the frequentFlyerId field.
        return this.frequentFlyerId;
    }

    @Override // account.Validator
    public String getMilesPassword() {
        return this.milesPassword;
    }

    public String getMobileCountryPrefix() {
        return this.mobilePrefix;
    }

    @Override // account.Validator
    public String getMobileNumber() {
        return this.mobileNumber;
    }

    public String getNationality() {
        return this.nationality;
    }

    @Override // account.Validator
    public Date getPassportExpiry() {
        Date date;
        // Builds a new formatter on each call rather than reusing the simpleDateFormat field that
        // getBirthDate uses.
        DateFormat simpleDateFormat = new SimpleDateFormat(DD_MM_YYYY);
        String str = this.passportExpiryDate;
        if (str == null) {
            return null;
        }
        try {
            date = simpleDateFormat.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }

    @Override // account.Validator
    public String getPassportNumber() {
        return this.passportNumber;
    }

    public String getPasswordChangeUrl() {
        return this.passwordChangeUrl;
    }

    public ZonedDateTime getPasswordExpiryDate() {
        ZonedDateTime zonedDateTime;
        String str = this.passwordExpiryDate;
        if (str == null) {
            return null;
        }
        try {
            // Parses the string as a calendar date and fixes it at 00:00 in UTC, so the result
            // never carries a local offset.
            zonedDateTime = LocalDate.parse(str, DateTimeFormatter.ofPattern(DD_MM_YYYY)).atStartOfDay(ZoneOffset.UTC);
        } catch (Exception e) {
            // Any exception, not only a parse error, is logged together with the raw string, and
            // the method returns null.
            NetworkLogger.logException(MyAegeanUserProfile.class.getName(), "Failed to parse expiry date:" + str, e);
            zonedDateTime = null;
        }
        return zonedDateTime;
    }

    @Override // account.Validator
    public String getTitle() {
        return this.title;
    }

    public void setExpiryPostponePeriod(int i) {
        this.expiryPostponePeriod = i;
    }

    public void setFrequentFlyerStatus(String str) {
        this.frequentFlyerStatus = str;
    }

    public void setPasswordChangeUrl(String str) {
        this.passwordChangeUrl = str;
    }

    /**
     * Stores the raw string unchecked. It is parsed only when getPasswordExpiryDate is called, so
     * bad input shows up there.
     */
    public void setPasswordExpiryDate(String str) {
        this.passwordExpiryDate = str;
    }
}
