/*
 * A user profile that the app reads through UserProfile: names, contact details, passport,
 * identity card, loyalty id and password-expiry data. Dates are stored as dd-MM-yyyy strings and
 * parsed only when a getter asks for them, so a bad string shows up as a null result rather than
 * failing when the profile loads. Birth and passport dates become java.util.Date, while the
 * password expiry becomes a ZonedDateTime at midnight UTC.
 */
package com.jalvalor.android.data;

import com.jalvalor.android.api.UserProfile;
import com.jalvalor.android.util.Logger;
import com.jalvalor.android.util.SettingsHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class MyAegeanUserProfile implements UserProfile {

    private String title;

    private String lastname;

    private String birthdayDate;

    private String firstname;

    private String nationality;

    private String email;

    private String passportNumber;

    private String passportExpiryDate;

    private String mobilePrefix;

    private String mobileNumber;

    private String identityCardCountry;

    private String identityCardNumber;

    private String frequentFlyerId;

    private String milesPassword;

    private  String avatarURL;

    private String passwordExpiryDate;

    private int expiryPostponePeriod;

    private String passwordChangeUrl;

    private transient SettingsHelper settingsHelper = SettingsHelper.getInstance();
    /**
     * All three date getters use this pattern: a two-digit day, a two-digit month and a four-digit
     * year, separated by dashes.
     */
    protected static final String DD_MM_YYYY = "dd-MM-yyyy";
    /**
     * Only getBirthDate uses this per-profile formatter; the other two date getters build their
     * own.
     */
    private final transient SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DD_MM_YYYY);


    /**
     * Returns a fresh profile in which every string is null and expiryPostponePeriod is 0, so all
     * the date getters return null.
     */
    public static MyAegeanUserProfile getDefaultProfile() {
        return new MyAegeanUserProfile();
    }

    @Override
    public String getMobileNumber() {
        return mobileNumber;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getLastName() {
        return lastname;
    }

    @Override
    public Date getBirthDate() {
        // Returns null both when no birth date is stored and when the text does not parse as
        // dd-MM-yyyy. The parse error is printed, not rethrown.
        if (birthdayDate != null) try {
            return simpleDateFormat.parse(birthdayDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getFirstName() {
        return firstname;
    }

    @Override
    public String getNationality() {
        return nationality;
    }

    @Override
    public String getMobileCountryPrefix() {
        return mobilePrefix;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getPassportNumber() {
        return passportNumber;
    }


    @Override
    public Date getPassportExpiry() {
        // Creates a new formatter on each call instead of using the field, and otherwise behaves
        // like getBirthDate, giving null on missing or unparsable input.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DD_MM_YYYY);
        if (passportExpiryDate != null) try {
            return simpleDateFormat.parse(passportExpiryDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getIdentityNumber() {
        return identityCardNumber;
    }

    @Override
    public String getIdentityCountry() {
        return identityCardCountry;
    }

    @Override
    public String getMilesMemberID() {
        return frequentFlyerId;
    }

    @Override
    public String getMilesPassword() {
        return milesPassword;
    }

    public String getAvatarUrl() {
        return avatarURL;
    }


    public ZonedDateTime getPasswordExpiryDate() {
        if (passwordExpiryDate != null) {
            try {
                // Parses the stored day-month-year text as a LocalDate and pins it to 00:00 at
                // offset UTC, so the result has no time-of-day part.
                return LocalDate.parse(passwordExpiryDate, DateTimeFormatter.ofPattern(DD_MM_YYYY)).atStartOfDay(ZoneOffset.UTC);
            } catch (Exception e) {
                // Any parse failure is logged together with the raw text and yields null, as a
                // missing value does.
                Logger.logError(MyAegeanUserProfile.class.getName(), "Failed to parse expiry date:" + passwordExpiryDate, e);
            }
        }
        return null;
    }

    /**
     * Stores the raw text without checking it; a malformed value is only detected, and then
     * logged, when getPasswordExpiryDate runs.
     */
    public void setPasswordExpiryDate(String passwordExpiryDate) {
        this.passwordExpiryDate = passwordExpiryDate;
    }

    public int getExpiryPostponePeriod() {
        return expiryPostponePeriod;
    }

    public void setExpiryPostponePeriod(int expiryPostponePeriod) {
        this.expiryPostponePeriod = expiryPostponePeriod;
    }

    public String getPasswordChangeUrl() {
        return passwordChangeUrl;
    }

    public void setPasswordChangeUrl(String passwordChangeUrl) {
        this.passwordChangeUrl = passwordChangeUrl;
    }
}
