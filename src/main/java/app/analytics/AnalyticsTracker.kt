/*
 * Defines the tracking interface and the immutable AnalyticsEvent value that callers pass to it.
 * Callers build an event through the factory companion, which fixes a category and action from the
 * nested enums plus an optional label and dimensions, and then hand it to sendEvent or
 * reportEvent. Each enum constant carries the label string that toString prints. TwoFaFlow,
 * LoginMethod, ErrorType and DialogState only supply label values. The star imports of EventAction
 * and EventCategory let the factories name constants bare, which works only while no constant name
 * appears in both enums.
 */
package app.analytics

import app.analytics.AnalyticsTracker.EventAction.*
import app.analytics.AnalyticsTracker.EventCategory.*

interface AnalyticsTracker {

    // sendEvent and reportEvent accept the same immutable AnalyticsEvent type, so one instance can
    // be passed to either without conversion.
    fun sendEvent(event: AnalyticsEvent)

    fun reportEvent(event: AnalyticsEvent)

    // Each category pairs a constant with the label that toString prints, and the two need not
    // match: GOV_WALLET_SUPPORT prints as "IxreTixSupport". Renaming a constant leaves the printed
    // text unchanged, while editing a label changes it.
    enum class EventCategory(val label: String) {
        // Labels mix styles: the first four use spaced words such as "Important Popup", the rest
        // are single tokens such as "JailbreakRoot" or "2FA", and toString quotes them verbatim.
        IMPORTANT_POPUP("Important Popup"),
        IMPORTANT_MESSAGE("Important Message"),
        HOME_SCREEN_TEASER("Home Screen Teaser"),
        NOTIFICATION("Notification"),

        JAILBREAK_ROOT("JailbreakRoot"),
        HEALTH_CERTIFICATE("HealthCertificate"),

        MCP("MCP"),

        TWO_FA("2FA"),
        GOV_WALLET_SUPPORT("IxreTixSupport"),

        BRIDAVIA("Bridavia"),
        IN_APP_RATING("InAppRating"),
    }

    // Several actions are shared across categories: OPEN is used for teasers, important messages
    // and notifications, SEEN for teasers, messages and JAILBREAK_ROOT, and MORE for popups and
    // notifications. An action label alone therefore does not identify the flow without its
    // category.
    enum class EventAction(val label: String) {
        CLOSE("Close"),
        MORE("More"),
        DISMISS("Dismiss"),
        OPEN("Open"),

        /**
         * The first-time variant is used only by homeScreenTeaserSeenFirstTime, which is also the
         * only factory that sets identifier.
         */
        SEEN("Seen"),
        SEEN_FIRST_TIME_IN_SESSION("SeenFirstTimeInSession"),

        /**
         * Among the factories, RECEIVE and DELETE appear only with NOTIFICATION.
         */
        RECEIVE("Receive"),
        DELETE("Delete"),

        /**
         * The error action carries the caller's failure type as its label, while the skip action
         * is built with an empty label.
         */
        HC_SCAN_RESULT_ERROR("HealthCertificateScanError"),
        HC_SCAN_RESULT_SKIP("HealthCertificateScanSkip"),

        /**
         * Neither MCP action label contains "MCP", so the factories put MCP.label in the label
         * field. The printed event reads Category="MCP", Action="BookAFlightUpdateCurrency",
         * Label="MCP".
         */
        MCP_MODIFIED_DEFAULT_CURRENCY("BookAFlightUpdateCurrency"),
        BOOKING_ADDED_VOUCHER("BookAFlightAddVoucher"),

        /**
         * The 2FA factories pair these actions with "start"/"abort" from TwoFaFlow or with fixed
         * literals. TWOFA_LOGIN_TYPE and TWOFA_QUICK_LOGIN each receive several different labels,
         * so the label is what separates those outcomes.
         */
        TWOFA_SETUP("2faSetup"),
        TWOFA_QUICK_LOGIN("2faQuickLogin"),
        TWOFA_VERIFY("2faVerify"),
        TWOFA_FORGOT_PASSWORD("2faForgot"),
        TWOFA_LOGIN_TYPE("2faLoginType"),
        TWOFA_LOGIN_METHOD("2faLoginMethod"),

        /**
         * Among the GOV_WALLET actions, only the two error actions and the pending-dialog action
         * get a label, from ErrorType or DialogState. The remaining factories leave the label
         * empty.
         */
        GOV_WALLET_MAIN_CONTINUE("IxreTixMainContinue"),
        GOV_WALLET_MAIN_ADD_DIGITAL_ID("IxreTixMainAddDigitalID"),
        GOV_WALLET_DETAILS_VERIFY_ID("IxreTixDetailsVerifyID"),
        GOV_WALLET_PENDING_ID_AUTH_DIALOG_CONTINUE("IxreTixPendingIDAuthDialogContinue"),
        GOV_WALLET_DETAILS_VERIFICATION_ERROR("IxreTixDetailsVerificationError"),
        GOV_WALLET_DETAILS_DATA_RETRIEVAL_ERROR("IxreTixDetailsDataRetrievalError"),
        GOV_WALLET_PROCEDURE_SUCCEED("IxreTixProcedureSucceed"),
        GOV_WALLET_PROCEDURE_START_OVER("IxreTixProcedureStartOver"),

        /**
         * Only the two state labels below carry a "Bridavia" prefix. The other bridavia actions rely
         * on the BRIDAVIA category to group them.
         */
        BRIDAVIA_HOW_IT_WORKS("HowItWorksPressed"),
        BRIDAVIA_MAIN_SCREEN_CONTINUE("MainScreenContinuePressed"),
        BRIDAVIA_USER_EMAIL_EDITED("UserEmailEdited"),

        BRIDAVIA_GO_TO_SETTINGS("GoToSettingsPressed"),

        BRIDAVIA_CLOSE_BUTTON_PRESSED("CloseButtonPressed"),
        BRIDAVIA_CANCEL_ABORT_PROCESS("CancelAbortProcess"),
        BRIDAVIA_PROCEED_ABORT("ProceedAbortProcess"),
        BRIDAVIA_CHECK_IN_BAGGAGE("CheckInBaggage"),
        BRIDAVIA_TRY_AGAIN_CHECK_IN_BAGGAGE("TryAgainCheckInBaggage"),

        BRIDAVIA_ACTIVATE_WITH_NFC("ActivateWithNFC"),
        BRIDAVIA_CLOSE_AFTER_SUCCESS("CloseAfterSuccessPressed"),
        BRIDAVIA_CHECK_IN_MORE_BAGS("CheckInMoreBagsPressed"),
        BRIDAVIA_TRY_AGAIN("TryAgainPressed"),
        BRIDAVIA_CHECKED_IN_BAGGAGE_SUCCESS("BaggageCheckInSucceeded"),

        BRIDAVIA_STATE_LOADING_FLIGHT_ERROR("BridaviaStateLoadingFlightError"),
        BRIDAVIA_STATE_EBT_SUCCESS("BridaviaEbtPairSuccess"),

        /**
         * Used only with the IN_APP_RATING category. The caller's entry point becomes the label.
         */
        IN_APP_RATING_ATTEMPT("InAppRatingPopupShowAttempt"),
    }

    // The factories never store TwoFaFlow, LoginMethod, ErrorType or DialogState constants on an
    // event; they read only the label string into AnalyticsEvent.label.
    enum class TwoFaFlow(val label: String) {
        TWOFA_FLOW_START("start"),
        TWOFA_FLOW_ABORT("abort"),
    }

    // twoFaLoginMethodSelected copies the chosen constant's label. For example, GOOGLE_LOGIN
    // yields Label="googleLogin" under action "2faLoginMethod".
    enum class LoginMethod(val label: String) {
        NATIVE_LOGIN("nativeLogin"),
        GOOGLE_LOGIN("googleLogin"),
        FACEBOOK_LOGIN("facebookLogin"),
        APPLE_LOGIN("appleLogin"),
    }

    // Shared by ixreTixDataRetrievalError and ixreTixVerificationError, so callers of those two
    // factories can express only "network" or "other".
    enum class ErrorType(val label: String) {
        NETWORK_ERROR("network"),
        OTHER("other"),
    }

    // Supplies the label of ixreTixPendingAuthContinue.
    enum class DialogState(val label: String) {
        INITIAL_STATE("dialog_initial_state"),
        OTP_ENTERED_STATE("dialog_OTP_entered_state"),
    }

    // Only category and action are required. Every other argument defaults to an empty string, so
    // omitting label and passing "" give equal events. customData1..5 are plain constructor
    // parameters, kept only through the dimension fields. identifier is private, so code outside
    // this class cannot read it.
    class AnalyticsEvent(
        val category: EventCategory,
        val action: EventAction,
        val label: String = "",
        customData1: String = "",
        customData2: String = "",
        customData3: String = "",
        customData4: String = "",
        customData5: String = "",
        private val identifier: String = "",
    ) {
        /**
         * Each dimension copies its constructor argument unchanged. Among the factories, only
         * dimension1 (the teaser index) and dimension2 (the notification CTA title) are ever set.
         */
        val dimension1: String = customData1
        val dimension2: String = customData2
        val dimension3: String = customData3
        val dimension4: String = customData4
        val dimension5: String = customData5

        /**
         * Compares all nine fields, including the private identifier that toString never prints.
         * For example, two first-time teaser events with the same title and index but identifiers
         * "a" and "b" print identically yet are unequal, which affects any set, map or
         * equality-based deduplication.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Kotlin classes are final by default, so no subclass can reach this check and break
            // symmetry.
            if (other !is AnalyticsEvent) return false

            if (category != other.category) return false
            if (action != other.action) return false
            if (label != other.label) return false
            if (dimension1 != other.dimension1) return false
            if (dimension2 != other.dimension2) return false
            if (dimension3 != other.dimension3) return false
            if (dimension4 != other.dimension4) return false
            if (dimension5 != other.dimension5) return false
            if (identifier != other.identifier) return false

            return true
        }

        /**
         * Folds the same nine fields as equals with multiplier 31, so equal events always share a
         * hash. Int overflow simply wraps. Any field added to equals must be added here too.
         */
        override fun hashCode(): Int {
            var result = category.hashCode()
            result = 31 * result + action.hashCode()
            result = 31 * result + label.hashCode()
            result = 31 * result + dimension1.hashCode()
            result = 31 * result + dimension2.hashCode()
            result = 31 * result + dimension3.hashCode()
            result = 31 * result + dimension4.hashCode()
            result = 31 * result + dimension5.hashCode()
            result = 31 * result + identifier.hashCode()
            return result
        }

        /**
         * Always prints category, action and label, even an empty label as Label="", then appends
         * only non-empty dimensions in order 1 to 5. For example, homeScreenTeaserOpened("Summer",
         * "2") gives Event: Category="Home Screen Teaser", Action="Open", Label="Summer",
         * CustomDimension1="2".
         */
        override fun toString(): String {
            // Triple-quoted raw strings let the literal double quotes around each value appear
            // without escaping. In the four quotes at the end, the first is printed and the last
            // three close the string.
            var result = """Event: Category="${category.label}", Action="${action.label}", Label="$label""""
            if (dimension1.isNotEmpty()) {
                result += """, CustomDimension1="$dimension1""""
            }
            if (dimension2.isNotEmpty()) {
                result += """, CustomDimension2="$dimension2""""
            }
            if (dimension3.isNotEmpty()) {
                result += """, CustomDimension3="$dimension3""""
            }
            if (dimension4.isNotEmpty()) {
                result += """, CustomDimension4="$dimension4""""
            }
            if (dimension5.isNotEmpty()) {
                result += """, CustomDimension5="$dimension5""""
            }
            return result
        }

        companion object factory {
            fun healthCertificateScanError(failureType: String): AnalyticsEvent {
                return AnalyticsEvent(
                    category = HEALTH_CERTIFICATE,
                    action = HC_SCAN_RESULT_ERROR,
                    label = failureType,
                )
            }

            /**
             * With an empty label, only the action separates this event from a scan error.
             */
            fun healthCertificateSkipped(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = HEALTH_CERTIFICATE,
                    action = HC_SCAN_RESULT_SKIP,
                )
            }

            /**
             * index is a String placed in dimension1. The open and seen events for the same teaser
             * and index differ only in action, so they are unequal.
             */
            fun homeScreenTeaserOpened(teaserTitle: String, index: String): AnalyticsEvent {
                return AnalyticsEvent(
                    category = HOME_SCREEN_TEASER,
                    action = OPEN,
                    label = teaserTitle,
                    customData1 = index,
                )
            }

            fun homeScreenTeaserSeen(teaserTitle: String, index: String): AnalyticsEvent {
                return AnalyticsEvent(
                    category = HOME_SCREEN_TEASER,
                    action = SEEN,
                    label = teaserTitle,
                    customData1 = index,
                )
            }

            /**
             * Passing a different identifier keeps otherwise identical first-time events distinct
             * under equals and hashCode, while their toString output stays the same.
             */
            fun homeScreenTeaserSeenFirstTime(teaserTitle: String, index: String, identifier: String): AnalyticsEvent {
                return AnalyticsEvent(
                    category = HOME_SCREEN_TEASER,
                    action = SEEN_FIRST_TIME_IN_SESSION,
                    label = teaserTitle,
                    customData1 = index,
                    identifier = identifier,
                )
            }

            fun importantMessageOpened(messageTitle: String): AnalyticsEvent {
                return AnalyticsEvent(
                    category = IMPORTANT_MESSAGE,
                    action = OPEN,
                    label = messageTitle,
                )
            }

            fun importantMessageSeen(messageTitle: String): AnalyticsEvent {
                return AnalyticsEvent(
                    category = IMPORTANT_MESSAGE,
                    action = SEEN,
                    label = messageTitle,
                )
            }

            /**
             * Close, dismiss and more all use the popup title as label and differ only in action.
             */
            fun importantPopupClosed(popupTitle: String): AnalyticsEvent {
                return AnalyticsEvent(
                    category = IMPORTANT_POPUP,
                    action = CLOSE,
                    label = popupTitle,
                )
            }

            fun importantPopupDismissed(popupTitle: String): AnalyticsEvent {
                return AnalyticsEvent(
                    category = IMPORTANT_POPUP,
                    action = DISMISS,
                    label = popupTitle,
                )
            }

            fun importantPopupMore(popupTitle: String): AnalyticsEvent {
                return AnalyticsEvent(
                    category = IMPORTANT_POPUP,
                    action = MORE,
                    label = popupTitle,
                )
            }

            /**
             * Builds the same category, action and label as importantPopupClosed, so for the same
             * title the two results are equal and print identically.
             */
            fun importantPopupClosedAgain(popupTitle: String): AnalyticsEvent {
                return AnalyticsEvent(
                    category = IMPORTANT_POPUP,
                    action = CLOSE,
                    label = popupTitle,
                )
            }

            /**
             * The suppression only silences an IDE spelling inspection and has no runtime effect.
             */
            @Suppress("SpellCheckingInspection")
            fun inAppRatingAttempt(entryPoint: String): AnalyticsEvent {
                return AnalyticsEvent(
                    category = IN_APP_RATING,
                    action = IN_APP_RATING_ATTEMPT,
                    label = entryPoint,
                )
            }

            /**
             * Passing label "" explicitly matches the default, so the result equals
             * AnalyticsEvent(JAILBREAK_ROOT, SEEN).
             */
            fun jailbreakRootSeen(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = JAILBREAK_ROOT,
                    action = SEEN,
                    label = "",
                )
            }

            fun mcpCurrencyModified(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = MCP,
                    action = MCP_MODIFIED_DEFAULT_CURRENCY,
                    label = MCP.label,
                )
            }

            @JvmStatic
            fun notificationDeleted(notificationTitle: String): AnalyticsEvent {
                return AnalyticsEvent(
                    category = NOTIFICATION,
                    action = DELETE,
                    label = notificationTitle,
                )
            }

            @JvmStatic
            fun notificationOpened(notificationTitle: String): AnalyticsEvent {
                return AnalyticsEvent(
                    category = NOTIFICATION,
                    action = OPEN,
                    label = notificationTitle,
                )
            }

            /**
             * ctaTitle goes into customData2 while dimension1 stays empty, so toString shows
             * CustomDimension2 with no CustomDimension1 before it.
             */
            @JvmStatic
            fun notificationMore(notificationTitle: String, ctaTitle: String): AnalyticsEvent {
                return AnalyticsEvent(
                    category = NOTIFICATION,
                    action = MORE,
                    label = notificationTitle,
                    customData2 = ctaTitle,
                )
            }

            @JvmStatic
            fun notificationReceived(notificationTitle: String): AnalyticsEvent {
                return AnalyticsEvent(
                    category = NOTIFICATION,
                    action = RECEIVE,
                    label = notificationTitle,
                )
            }

            /**
             * Taking the enum rather than a string means only the four LoginMethod labels can
             * reach this event.
             */
            fun twoFaLoginMethodSelected(loginMethodLabel: LoginMethod): AnalyticsEvent {
                return AnalyticsEvent(
                    category = TWO_FA,
                    action = TWOFA_LOGIN_METHOD,
                    label = loginMethodLabel.label,
                )
            }

            /**
             * twoFaLegacyLoginTypeSelected uses the same action with "legacyLogin", so the literal
             * label is the only difference between the two events.
             */
            fun twoFaLoginTypeSelected(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = TWO_FA,
                    action = TWOFA_LOGIN_TYPE,
                    label = "2faLogin"
                )
            }

            /**
             * The forgot-password, setup and verify factories all take their labels from
             * TwoFaFlow, so each of those actions carries exactly "start" or "abort".
             */
            fun twoFaForgotPasswordAborted(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = TWO_FA,
                    action = TWOFA_FORGOT_PASSWORD,
                    label = TwoFaFlow.TWOFA_FLOW_ABORT.label,
                )
            }

            fun twoFaForgotPasswordStarted(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = TWO_FA,
                    action = TWOFA_FORGOT_PASSWORD,
                    label = TwoFaFlow.TWOFA_FLOW_START.label,
                )
            }

            fun twoFaLegacyLoginTypeSelected(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = TWO_FA,
                    action = TWOFA_LOGIN_TYPE,
                    label = "legacyLogin"
                )
            }

            /**
             * Quick login mixes TwoFaFlow's "start" with the literal outcomes "successBio",
             * "successPin" and "abortForgot" under one action. "abortForgot" is a separate string,
             * not TwoFaFlow's "abort".
             */
            fun twoFaQuickLoginStarted(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = TWO_FA,
                    action = TWOFA_QUICK_LOGIN,
                    label = TwoFaFlow.TWOFA_FLOW_START.label,
                )
            }

            fun twoFaQuickLoginBioSucceeded(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = TWO_FA,
                    action = TWOFA_QUICK_LOGIN,
                    label = "successBio",
                )
            }

            fun twoFaQuickLoginPinSucceeded(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = TWO_FA,
                    action = TWOFA_QUICK_LOGIN,
                    label = "successPin",
                )
            }

            fun twoFaQuickLoginForgotAborted(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = TWO_FA,
                    action = TWOFA_QUICK_LOGIN,
                    label = "abortForgot",
                )
            }

            /**
             * Track event when a voucher is added to a booking.
             */
            fun mcpVoucherAdded(): AnalyticsEvent {
                // Uses the same MCP.label label as mcpCurrencyModified, so only the action
                // distinguishes the two MCP events.
                return AnalyticsEvent(
                    category = MCP,
                    action = BOOKING_ADDED_VOUCHER,
                    label = MCP.label,
                )
            }

            fun twoFaSetupAborted(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = TWO_FA,
                    action = TWOFA_SETUP,
                    label = TwoFaFlow.TWOFA_FLOW_ABORT.label,
                )
            }

            fun twoFaSetupStarted(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = TWO_FA,
                    action = TWOFA_SETUP,
                    label = TwoFaFlow.TWOFA_FLOW_START.label,
                )
            }

            fun twoFaVerifyAborted(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = TWO_FA,
                    action = TWOFA_VERIFY,
                    label = TwoFaFlow.TWOFA_FLOW_ABORT.label,
                )
            }

            fun twoFaVerifyStarted(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = TWO_FA,
                    action = TWOFA_VERIFY,
                    label = TwoFaFlow.TWOFA_FLOW_START.label,
                )
            }

            /**
             * GOV_WALLET_SUPPORT factories without a parameter print Label="" and the category as
             * "IxreTixSupport".
             */
            fun ixreTixAddDigitalId(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = GOV_WALLET_SUPPORT,
                    action = GOV_WALLET_MAIN_ADD_DIGITAL_ID,
                )
            }

            fun ixreTixMainContinue(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = GOV_WALLET_SUPPORT,
                    action = GOV_WALLET_MAIN_CONTINUE,
                )
            }

            /**
             * The parameter named label is an ErrorType; its label string, "network" or "other",
             * becomes the event label.
             */
            fun ixreTixDataRetrievalError(label: ErrorType): AnalyticsEvent {
                return AnalyticsEvent(
                    category = GOV_WALLET_SUPPORT,
                    action = GOV_WALLET_DETAILS_DATA_RETRIEVAL_ERROR,
                    label = label.label,
                )
            }

            fun ixreTixStartOver(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = GOV_WALLET_SUPPORT,
                    action = GOV_WALLET_PROCEDURE_START_OVER,
                )
            }

            fun ixreTixProcedureSucceeded(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = GOV_WALLET_SUPPORT,
                    action = GOV_WALLET_PROCEDURE_SUCCEED,
                )
            }

            /**
             * Uses the same ErrorType labels as ixreTixDataRetrievalError, so only the action
             * tells verification errors from retrieval errors.
             */
            fun ixreTixVerificationError(label: ErrorType): AnalyticsEvent {
                return AnalyticsEvent(
                    category = GOV_WALLET_SUPPORT,
                    action = GOV_WALLET_DETAILS_VERIFICATION_ERROR,
                    label = label.label,
                )
            }

            fun ixreTixVerifyId(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = GOV_WALLET_SUPPORT,
                    action = GOV_WALLET_DETAILS_VERIFY_ID,
                )
            }

            /**
             * For example, DialogState.OTP_ENTERED_STATE yields Label="dialog_OTP_entered_state"
             * under action "IxreTixPendingIDAuthDialogContinue".
             */
            fun ixreTixPendingAuthContinue(label: DialogState): AnalyticsEvent {
                return AnalyticsEvent(
                    category = GOV_WALLET_SUPPORT,
                    action = GOV_WALLET_PENDING_ID_AUTH_DIALOG_CONTINUE,
                    label = label.label,
                )
            }

            /**
             * Every bridavia factory passes "" explicitly, which equals the default. Only the action
             * varies between them.
             */
            fun bridaviaActivateWithNfc(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = BRIDAVIA,
                    action = BRIDAVIA_ACTIVATE_WITH_NFC,
                    label = "",
                )
            }

            /**
             * Paired with bridaviaProceedAbort: both have the same category and empty label, so
             * the action alone separates cancelling from proceeding.
             */
            fun bridaviaCancelAbort(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = BRIDAVIA,
                    action = BRIDAVIA_CANCEL_ABORT_PROCESS,
                    label = "",
                )
            }

            fun bridaviaCheckInBaggage(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = BRIDAVIA,
                    action = BRIDAVIA_CHECK_IN_BAGGAGE,
                    label = "",
                )
            }

            /**
             * Differs from bridaviaTryAgain, whose action prints "TryAgainPressed" rather than
             * "TryAgainCheckInBaggage".
             */
            fun bridaviaTryAgainCheckIn(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = BRIDAVIA,
                    action = BRIDAVIA_TRY_AGAIN_CHECK_IN_BAGGAGE,
                    label = "",
                )
            }

            fun bridaviaCheckInMoreBags(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = BRIDAVIA,
                    action = BRIDAVIA_CHECK_IN_MORE_BAGS,
                    label = "",
                )
            }

            fun bridaviaCheckedInSuccess(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = BRIDAVIA,
                    action = BRIDAVIA_CHECKED_IN_BAGGAGE_SUCCESS,
                    label = "",
                )
            }

            fun bridaviaCloseAfterSuccess(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = BRIDAVIA,
                    action = BRIDAVIA_CLOSE_AFTER_SUCCESS,
                    label = "",
                )
            }

            fun bridaviaCloseButton(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = BRIDAVIA,
                    action = BRIDAVIA_CLOSE_BUTTON_PRESSED,
                    label = "",
                )
            }

            fun bridaviaGoToSettings(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = BRIDAVIA,
                    action = BRIDAVIA_GO_TO_SETTINGS,
                    label = "",
                )
            }

            fun bridaviaHowItWorks(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = BRIDAVIA,
                    action = BRIDAVIA_HOW_IT_WORKS,
                    label = "",
                )
            }

            fun bridaviaMainScreenContinue(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = BRIDAVIA,
                    action = BRIDAVIA_MAIN_SCREEN_CONTINUE,
                    label = "",
                )
            }

            fun bridaviaProceedAbort(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = BRIDAVIA,
                    action = BRIDAVIA_PROCEED_ABORT,
                    label = "",
                )
            }

            /**
             * Because its action label carries the prefix, the printed event shows "Bridavia" in
             * both category and action.
             */
            fun bridaviaEbtSuccess(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = BRIDAVIA,
                    action = BRIDAVIA_STATE_EBT_SUCCESS,
                    label = "",
                )
            }

            fun bridaviaLoadingFlightError(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = BRIDAVIA,
                    action = BRIDAVIA_STATE_LOADING_FLIGHT_ERROR,
                    label = "",
                )
            }

            fun bridaviaTryAgain(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = BRIDAVIA,
                    action = BRIDAVIA_TRY_AGAIN,
                    label = "",
                )
            }

            /**
             * Records only that the email was edited; no email text is placed in the label or
             * dimensions.
             */
            fun bridaviaUserEmailEdited(): AnalyticsEvent {
                return AnalyticsEvent(
                    category = BRIDAVIA,
                    action = BRIDAVIA_USER_EMAIL_EDITED,
                    label = "",
                )
            }
        }
    }
}
