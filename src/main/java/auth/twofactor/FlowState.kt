/*
 * The four kinds of two-factor flow a screen can run.
 */
package auth.twofactor

enum class FlowState {

    INITIAL_SETUP,

    QUICK_LOGIN,

    TWO_FACTOR_VERIFICATION,

    FORGOT_PIN
}
