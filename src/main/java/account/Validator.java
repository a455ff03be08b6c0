/*
 * A read-only view of a traveller's profile, covering personal, contact, loyalty and passport
 * fields, with dates as java.util.Date. Form-filling code reads it without knowing the concrete
 * class.
 */
package account;

import java.util.Date;

/**
 * The profile fields that forms are filled from (implemented by MyAegeanUserProfile).
 */
public interface Validator {

    Date getBirthDate();

    String getEmail();

    String getFirstName();

    String getIdentityCountry();

    String getIdentityNumber();

    String getLastName();

    String getMilesMemberID();

    String getMilesPassword();

    String getMobileNumber();

    Date getPassportExpiry();

    String getPassportNumber();

    String getTitle();
}
