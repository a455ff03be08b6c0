/*
 * Lists the screens of the two-factor flow, each with a default title string resource, and picks
 * the title a step shows within a given flow.
 */
package auth.twofactor

import app.res.StringIds

enum class AuthStep(
    private val titleResId: Int
) {
    SECURITY_INFO(
        StringIds.security_info_title
    ),
    OTP_CHANNEL_PREFERENCE(
        StringIds.otp_title
    ),
    OTP_SUBMIT(
        StringIds.otp_title
    ),
    QUICK_LOGIN_PIN(
        StringIds.quick_login_title
    ),
    QUICK_LOGIN_FINGERPRINT(
        StringIds.quick_login_title
    );

    /**
     * In FORGOT_PIN or TWO_FACTOR_VERIFICATION both OTP steps get verification_otp_title, while
     * OTP_SUBMIT in INITIAL_SETUP keeps otp_title.
     */
    fun titleFor(flowState: FlowState): Int =
        when (flowState) {

            FlowState.FORGOT_PIN,
            FlowState.TWO_FACTOR_VERIFICATION -> when (this) {

                OTP_CHANNEL_PREFERENCE,
                OTP_SUBMIT ->
                    StringIds.verification_otp_title

                else -> titleResId
            }

            else -> titleResId
        }
}
