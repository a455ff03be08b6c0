/*
 * Holds three small enums of the two-factor flow. OtpDeliveryMethod's API value is simply its
 * constant name, so EMAIL sends "EMAIL".
 */
package auth.twofactor

/** Quick-login method; stored in the preferences by ordinal. */
enum class AuthMethod { PIN, FINGERPRINT }

/** Channel the OTP is sent through; apiValue is the SendOTP "Channel" field. */
enum class OtpDeliveryMethod {
    EMAIL, SMS;

    fun apiValue(): String = name
}

/** What the main button of TwoFAPopUpDialog does. */
enum class DialogAction { CLOSE_DIALOG, OPEN_MY_PROFILE, RESET_PIN }
