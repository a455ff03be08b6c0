/*
 * Keeps the signed-in account's session. The login token and quick-login PIN are kept encrypted in
 * SecureStorage, the names and two-factor flags in a private SharedPreferences file, and the
 * profile in memory. A login response that carries a token sets the two-factor global-disable
 * flag, stores the token, puts it in x-matoken WebView cookies and loads the profile; a response
 * without a token keeps the contact details for a later two-factor step. Loading a profile stores
 * it, copies the .ASPXAUTH cookie from the request, broadcasts USER_LOGGED_IN and then any
 * password-expiry intent. Logging out first picks the next two-factor flow, then clears the
 * session and broadcasts USER_LOGGED_OUT.
 */
package account

import app.analytics.AnalyticsTracker.AnalyticsEvent
import app.analytics.AnalyticsTracker.LoginMethod
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.AndroidRuntimeException
import android.util.Log
import android.webkit.CookieManager
import androidx.core.content.edit
import app.api.AegeanApi
import com.jalvalor.android.account.data.LogInResponse
import com.jalvalor.android.account.data.MyAegeanUserProfile
import com.jalvalor.android.core.AegeanApp
import com.jalvalor.android.login.MyAegeanLoginActivity
import app.core.AppException
import app.core.BooleanPreferenceDelegate
import common.Callback
import app.core.CallbackHolder
import app.core.DefaultBaseComponents
import app.core.ErrorListener
import app.core.HttpResponseException
import app.core.IntPreferenceDelegate
import app.core.InvalidAuthCodeException
import app.core.LongPrefDelegate
import app.core.NetworkLogger
import app.core.NotificationsHelper
import app.core.SecureStorage
import app.core.SocialLoginRequiredException
import app.core.StringPrefDelegate
import common.UnauthorizedException
import common.ifNotNullOrEmpty
import app.core.isNotNullOrEmpty
import com.koushikdutta.async.future.FutureCallback
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.temporal.ChronoUnit
import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.Response
import auth.twofactor.AuthMethod
import auth.twofactor.FlowState
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Single process-wide instance reached through the companion's instance property; the protected
 * constructor still allows subclasses, which can override the open members. Property initializers
 * and the init block run in the order they are written, so anything the init block reads must be
 * declared above it.
 */
open class AccountRepository protected constructor() {

    /**
     * Application-wide context used for preferences, secure storage, Ion requests, broadcasts and
     * starting the login activity.
     */
    private fun getAppContext(): Context {
        val context = AegeanApp.getInstance()
        return context
    }
    /**
     * Despite being lazy, this is opened while the object is being built, because the
     * preference-backed properties further down call getPrefs() in their initializers.
     */
    private val prefsLazy = lazy {
        getAppContext().getSharedPreferences("parking_prefs", Context.MODE_PRIVATE)
    }

    protected fun getPrefs(): SharedPreferences = prefsLazy.value

    /**
     * Backed by its own single thread. Only loadInitialProfileData launches here, and
     * requestProfile just queues an Ion request, so the coroutine ends as soon as the request is
     * started.
     */
    private val coroutineScope = CoroutineScope(
        Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    )

    /**
     * These three are filled only from a login response without a token (storeLoginDetails) and
     * are cleared on logout; they live in memory only.
     */
    var mobileNumber: String? = null
        private set
    var email: String? = null
        private set
    var username: String? = null
        private set
    /**
     * Kept only in memory, so it is false again after a restart; both login requests send it as
     * their long-term-token flag.
     */
    private var longTermToken: Boolean = false

    fun hasLongTermToken(): Boolean = longTermToken

    private var nativeLogin: Boolean = false

    fun isNativeLogin(): Boolean = nativeLogin

    private var pendingPasswordChange: Boolean = false

    open fun isPendingPasswordChange(): Boolean = pendingPasswordChange

    /**
     * Holds the encrypted login token under "2fa_login_token" and the encrypted PIN under
     * "2fa_quick_login_pin". Callers encrypt before each write and decrypt after each read.
     */
    private val secureStore = SecureStorage(
        getAppContext(),
        "2FA_SECRET_KEY_NAME",
        "2FA_OLD_PREFS_MASTER_KEY"
    )

    /**
     * Only the stored token is checked, not the profile, so this is true as soon as a token is
     * saved, even before any profile has loaded.
     */
    open fun isLoggedIn(): Boolean = getLoginToken() != null

    /**
     * Starts as the shared empty profile and is replaced only through setUserProfile.
     */
    private var userProfileState: MyAegeanUserProfile = EMPTY_PROFILE

    fun getUserProfile() = userProfileState

    /**
     * Passes no cancel holder and no listener, so the result only shows up in the stored profile
     * and the broadcasts sent by handleProfileResult.
     */
    fun loadInitialProfileData() {
        coroutineScope.launch {
            requestProfile(null, null)
        }
    }

    /**
     * Built from the persisted names, so it also works after a restart before any profile loads;
     * for example, lastName "Smith" and firstName "Anna" give "SMITH/ANNA", and empty names give
     * "/".
     */
    fun getAccountKey(): String =
        "${lastName.uppercase(Locale.getDefault())}/${firstName.uppercase(Locale.getDefault())}"

    /**
     * Null when nothing is stored or when decryption yields null.
     */
    fun getLoginToken(): String? =
        secureStore.read("2fa_login_token")
            ?.let { secureStore.decrypt(it) }

    /**
     * If encryption returns null, nothing is written and any previously stored token is kept.
     */
    private fun saveLoginToken(token: String) {
        secureStore.encrypt(token)?.also {
            secureStore.write("2fa_login_token", it)
        }
    }
    /**
     * Same as saveLoginToken: a null encryption result leaves the old PIN in place.
     */
    fun saveQuickLoginPin(pin: String) {
        secureStore.encrypt(pin)?.also {
            secureStore.write("2fa_quick_login_pin", it)
        }
    }

    // Returns the stored PIN in its encrypted form.
    fun getQuickLoginPin(): String? =
        secureStore.read("2fa_quick_login_pin")

    /**
     * The typed PIN is compared in plain text with the decrypted stored one; with no stored PIN
     * the right side is null, so the result is false.
     */
    fun verifyQuickLoginPin(enteredPIN: String): Boolean =
        enteredPIN == getQuickLoginPin()?.let { secureStore.decrypt(it) }

    /**
     * Quick login needs both a usable PIN and a stored token, since the token is what restores the
     * session.
     */
    fun hasQuickLoginSetup(): Boolean =
        getQuickLoginPin()?.let { secureStore.decrypt(it) }.isNotNullOrEmpty() && getLoginToken().isNotNullOrEmpty()

    /**
     * Only Expired and ExpiringSoon supply an intent; the other cases leave it null, so profile
     * loading broadcasts nothing for them.
     */
    sealed class PasswordStatus {
        open val intent: Intent? = null

        object NotLoggedIn : PasswordStatus()
        object NoExpiry : PasswordStatus()
        // Each read of intent builds a new Intent with action PASSWORD_EXPIRED and the change URL
        // as an extra.
        class Expired(private val passwordChangeUrl: String) : PasswordStatus() {
            override val intent: Intent
                get() = Intent("PASSWORD_EXPIRED").putExtra("passwordChangeUrl", passwordChangeUrl)
        }
        // Like Expired, but with action PASSWORD_WILL_EXPIRE and daysLeft added as a Long extra.
        class ExpiringSoon(private val daysLeft: Long, private val passwordChangeUrl: String) : PasswordStatus() {
            override val intent: Intent
                get() = Intent("PASSWORD_WILL_EXPIRE").putExtra("passwordChangeUrl", passwordChangeUrl)
                    .putExtra("daysLeft", daysLeft)
        }
        object Valid : PasswordStatus()
    }

    // An expired password logs the user out; an upcoming expiry is reported
    // at most once every max(1, expiryPostponePeriod / 4) days.
    fun getPasswordExpiryStatus(): PasswordStatus {
        // The checks run in this order: not logged in, no expiry date, outside the warning window,
        // already expired, then the reminder throttle.
        if (!isLoggedIn()) return PasswordStatus.NotLoggedIn
        val user = getUserProfile()
        // A profile without an expiry date also resets the reminder timestamp, so a later expiry
        // window starts with a fresh throttle.
        val expiryDate = user.passwordExpiryDate ?: run {
            pwcPostponed = null
            return PasswordStatus.NoExpiry
        }

        val now = ZonedDateTime.now()

        // The warning window opens expiryPostponePeriod days before expiry. For example, with
        // expiry on the 30th and a period of 14, the result is Valid until the 16th.
        if (!expiryDate.minusDays(user.expiryPostponePeriod.toLong()).isBefore(now)) return PasswordStatus.Valid

        // Called with its defaults, this logout sets the next flow to TWO_FACTOR_VERIFICATION
        // unless two-factor is globally disabled.
        if (expiryDate.isBefore(now)) {
            logUserOutFor2FA()
            return PasswordStatus.Expired(user.passwordChangeUrl)
        }

        // A missing timestamp becomes epoch second 0, so the first check inside the window passes
        // the grace test.
        val lastPostponedZoned = Instant.ofEpochSecond(pwcPostponed ?: 0L).atZone(ZoneId.systemDefault())
        // The grace length uses integer division: a period of 14 gives 3 days, and a period of 2
        // gives 0, which maxOf raises to 1.
        val gracePeriodPassed = lastPostponedZoned
            .plusDays(maxOf(1, user.expiryPostponePeriod / 4).toLong())
            .isBefore(ZonedDateTime.now())

        if (gracePeriodPassed) {
            // Recording the time now holds back the next ExpiringSoon until another grace period
            // has passed.
            pwcPostponed = ZonedDateTime.now().toEpochSecond()
            // Counts whole days from UTC midnight today to the expiry time, dropping any part day;
            // an expiry 2.5 days away gives 2.
            val daysLeft = LocalDate.now().atStartOfDay(ZoneOffset.UTC)
                .until(user.passwordExpiryDate, ChronoUnit.DAYS)
            return PasswordStatus.ExpiringSoon(daysLeft, user.passwordChangeUrl)
        }

        return PasswordStatus.Valid
    }

    /**
     * Decrements the persisted counter and returns true; at zero it returns false and leaves the
     * counter unchanged.
     */
    fun consumeQuickLoginAttempt(): Boolean {
        return if (twoFARemainingQuickLoginAttempts > 0) {
            twoFARemainingQuickLoginAttempts = twoFARemainingQuickLoginAttempts - 1
            true
        } else false
    }

    /**
     * Resets the counter to 3, the same as the preference default; logUserOutFor2FA calls this
     * after every logout.
     */
    fun resetQuickLoginAttempts() {
        twoFARemainingQuickLoginAttempts = 3
    }

    /**
     * Persisted so getAccountKey keeps working after a restart; setUserProfile writes both names.
     */
    var lastName: String by StringPrefDelegate(getPrefs(), "LASTNAME", "")
    var firstName: String by StringPrefDelegate(getPrefs(), "FIRSTNAME", "")

    /**
     * Epoch seconds of the last ExpiringSoon result, read and written by getPasswordExpiryStatus.
     */
    var pwcPostponed: Long? by LongPrefDelegate(getPrefs(), "PWC_POSTPONED", 0L)

    /**
     * Stored as a FlowState ordinal, so reordering that enum changes what values already saved on
     * a device mean.
     */
    var twoFANextLoginFlow: Int by IntPreferenceDelegate(
        getPrefs(),
        "2fa_next_login_flow",
        FlowState.INITIAL_SETUP.ordinal
    )

    /**
     * Stored as an AuthMethod ordinal, with PIN as the default.
     */
    var twoFAPreferredQuickLoginMethod: Int by IntPreferenceDelegate(
        getPrefs(),
        "2fa_preferred_login_method",
        AuthMethod.PIN.ordinal
    )

    /**
     * Persisted, so used-up attempts stay used up across restarts until resetQuickLoginAttempts
     * runs.
     */
    var twoFARemainingQuickLoginAttempts: Int by IntPreferenceDelegate(
        getPrefs(),
        "2fa_remaining_login_attempts",
        3
    )

    var isTwoFASetupFlowInProgress: Boolean by BooleanPreferenceDelegate(
        getPrefs(),
        "2fa_setup_flow_in_progress",
        false
    )

    /**
     * Set to true when a login response already carries a token, and to false when a two-factor
     * step follows; on logout, true forces the next flow back to INITIAL_SETUP.
     */
    var isTwoFAGlobalDisable: Boolean by BooleanPreferenceDelegate(
        getPrefs(), "2fa_global_disable", false
    )

    // Restores the token cookies for a login that is already stored.
    init {
        // Runs after secureStore exists, because getLoginToken reads it; this puts the x-matoken
        // cookies back for a token saved in an earlier session.
        getLoginToken()?.let { setMaTokenCookies(it) }
    }

    fun setLongTermToken(value: Boolean) { longTermToken = value }
    fun setNativeLogin(value: Boolean) { nativeLogin = value }
    /**
     * Null names are saved as empty strings, so after clearSessionState removes the name keys they
     * are written again with the empty profile's values.
     */
    fun setUserProfile(value: MyAegeanUserProfile) {
        userProfileState = value
        lastName = value.lastName ?: ""
        firstName = value.firstName ?: ""
    }

    companion object {
        /**
         * The lazy default is synchronized, so concurrent first calls still get one shared
         * instance.
         */
        private val lazyInstance = lazy { AccountRepository() }
        val instance: AccountRepository
            get() = lazyInstance.value

        private val EMPTY_PROFILE = MyAegeanUserProfile()
    }

    private fun clearLoginDetails() {
        mobileNumber = null
        email = null
        username = null
    }

    /**
     * When the next flow is TWO_FACTOR_VERIFICATION, the token is removed but the PIN is kept; in
     * every other flow both are removed.
     */
    fun clearSessionState() {
        if (twoFANextLoginFlow == FlowState.TWO_FACTOR_VERIFICATION.ordinal) {
            clearLoginPINAndTokenFromEncryptedPrefs(false)
        } else clearLoginPINAndTokenFromEncryptedPrefs()

        // The name keys are removed here, then setUserProfile below writes the empty profile's
        // names back.
        getPrefs().edit {
            remove("LASTNAME")
            remove("FIRSTNAME")
        }

        setUserProfile(EMPTY_PROFILE)
        // The x-matoken cookies are expired by giving them an expiry date in the past. If no
        // CookieManager can be obtained, the cookies are left as they are.
        getCookieManager()?.apply {
            setCookie(".portal.example", "x-matoken=;expires=Sat, 1 Jan 2016 00:00:01 UTC;")
            setCookie(".partner.example", "x-matoken=;expires=Sat, 1 Jan 2016 00:00:01 UTC;")
            flush()
        }
    }

    /**
     * With the default argument both entries go; passing false keeps the quick-login PIN.
     */
    private fun clearLoginPINAndTokenFromEncryptedPrefs(clearPin: Boolean = true) {
        secureStore.remove("2fa_login_token")
        if (clearPin) {
            secureStore.remove("2fa_quick_login_pin")
        }
    }

    /**
     * Clearing happens before the USER_LOGGED_OUT broadcast, so receivers already see the cleared
     * state.
     */
    open fun resetSessionStateAfterLogout() {
        NotificationsHelper.getInstance().updateFlightTracking(false)
        clearLoginDetails()
        clearSessionState()
        NotificationsHelper.getInstance().persistLatestTimestamp()
        AegeanApp.getInstance().sendBroadcast(Intent("USER_LOGGED_OUT"))
    }

    /**
     * Global disable or forceReset selects INITIAL_SETUP; otherwise clearSetupOnly selects
     * TWO_FACTOR_VERIFICATION; if both are false the flow is left unchanged. The flow is set
     * before the reset because clearSessionState reads it to decide whether to keep the PIN.
     */
    fun logUserOutFor2FA(clearSetupOnly: Boolean = true, forceReset: Boolean = false) {
        if (isTwoFAGlobalDisable || forceReset) twoFANextLoginFlow = FlowState.INITIAL_SETUP.ordinal
        else if (clearSetupOnly) twoFANextLoginFlow = FlowState.TWO_FACTOR_VERIFICATION.ordinal
        resetSessionStateAfterLogout()
        resetQuickLoginAttempts()
    }

    /**
     * Here forceReset defaults to true, so the next flow becomes INITIAL_SETUP and
     * clearSessionState then removes the PIN too.
     */
    fun unsubMabAndLogOut(clearSetupOnly: Boolean = true, forceReset: Boolean = true) {
        NotificationsHelper.getInstance().resetMilesAndBonus()
        logUserOutFor2FA(clearSetupOnly, forceReset)
    }

    /**
     * Saves the token only; it does not set cookies or load the profile.
     */
    fun storeLoginTokenAndFrequentFlyer(token: String, frequentFlyerId: String?) {
        saveLoginToken(token)
        if (frequentFlyerId.isNotNullOrEmpty()) NotificationsHelper.getInstance().setMilesAndBonusId(frequentFlyerId!!)
    }

    private fun storeLoginDetails(response: LogInResponse) {
        mobileNumber = response.mobileNumber
        email = response.email
        username = response.username
    }

    /**
     * A null response or an empty token takes the second branch. A null response stores no details
     * but still starts the login activity.
     */
    fun handleLoginResponse(response: LogInResponse?, callback: CallbackHolder?) {
        val token = response?.token

        if (token.isNotNullOrEmpty()) {
            response?.frequentFlyerId?.let { id ->
                if (id.isNotNullOrEmpty()) NotificationsHelper.getInstance().setMilesAndBonusId(id)
            }
            token?.let { completeLogin(it, callback, null) }
            isTwoFAGlobalDisable = true
            DefaultBaseComponents.localRepository.sendEvent(AnalyticsEvent.factory.twoFaLegacyLoginTypeSelected())

        } else {
            response?.let { storeLoginDetails(it) }
            isTwoFAGlobalDisable = false
            launchLoginActivity()
            DefaultBaseComponents.localRepository.sendEvent(AnalyticsEvent.factory.twoFaLoginTypeSelected())
        }

        DefaultBaseComponents.localRepository.sendEvent(AnalyticsEvent.factory.twoFaLoginMethodSelected(LoginMethod.APPLE_LOGIN))
    }
    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context rather than from an activity.
     */
    private fun launchLoginActivity() {
        val loginIntent = Intent(getAppContext(), MyAegeanLoginActivity::class.java)
        loginIntent.putExtra("two_fa_opened_from_apple_login", true)
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK)
        getAppContext().startActivity(loginIntent)
    }

    /**
     * The token is saved and put in cookies before the profile request, so the request goes out
     * with the x-matoken cookie set. The wrapper passes onError to listeners that are
     * ErrorListeners and sends onFail to all others.
     */
    open fun completeLogin(token: String, callback: CallbackHolder?, listener: Callback?) {
        saveLoginToken(token)
        setMaTokenCookies(token)
        requestProfile(callback, object : ErrorListener {
            override fun onError(e: Throwable?) {
                if (listener is ErrorListener) listener.onError(e) else listener?.onFail()
            }

            override fun onSuccess() {
                listener?.onSuccess()
            }

            override fun onFail() { listener?.onFail() }

            override fun onCancel() { listener?.onCancel() }
        })
    }

    /**
     * The cancel action cancels every Ion request in the AccountLogger tag group, not just this
     * one, and then reports onCancel to the listener.
     */
    open fun requestProfile(callback: CallbackHolder?, listener: Callback?) {
        val profileRequest = AegeanApi.ProfileRequest()
        callback?.setCallback {
            Ion.getDefault(getAppContext()).cancelAll(AccountLogger.tag())
            listener?.onCancel()
        }
        Ion.with(getAppContext())
            .load(profileRequest.getUri().toString())
            .addHeaders(AegeanApi.getHeaders())
            .group(AccountLogger.tag())
            .`as`(MyAegeanUserProfile::class.java)
            .withResponse()
            .setCallback { e, result -> handleProfileResult(listener, e, result) }
    }

    /**
     * Success needs a response, an HTTP 200 status and a parsed body. The profile is stored before
     * getPasswordExpiryStatus runs, because that method reads it.
     */
    private fun handleProfileResult(f: Callback?, e: Exception?, y: Response<MyAegeanUserProfile>?) {
        if (y != null && y.headers.code() == 200 && y.result != null) {
            // The ASPXAUTH value is taken from the cookie header that was sent with the request.
            val cookieHeader = y.request?.headers?.get("cookie")
            cookieHeader?.let { setAspxAuthCookie(it) }

            onProfileLoaded(y.result, f)
            NotificationsHelper.getInstance().persistLatestTimestamp()
            getAppContext().sendBroadcast(Intent("USER_LOGGED_IN"))
            getPasswordExpiryStatus().intent?.let { getAppContext().sendBroadcast(it) }
        } else {
            if (y != null && DefaultBaseComponents.settings.isNetworkLoggingEnabled()) {
                NetworkLogger.logFailure(AccountLogger.tag(), y, RuntimeException("Failed to get user profile"))
            }
            // For a non-200 status or a missing body, e may be null, so ErrorListener callers can
            // receive onError(null).
            if (f is ErrorListener) f.onError(e) else f?.onFail()
        }
    }

    /**
     * Results map as follows: an Ion exception is rethrown, 200 with a body returns the profile,
     * 401 becomes an HttpResponseException, and anything else a RuntimeException. Cancelling the
     * coroutine cancels the Ion request.
     */
    open suspend fun fetchUserProfile(): MyAegeanUserProfile = suspendCancellableCoroutine { continuation ->
        val profileRequest = AegeanApi.ProfileRequest()
        val task = Ion.with(getAppContext())
            .load(profileRequest.getUri().toString())
            .addHeaders(AegeanApi.getHeaders())
            .group(AccountLogger.tag())
            .`as`(MyAegeanUserProfile::class.java)
            .withResponse()

        continuation.invokeOnCancellation { task.cancel() }
        task.setCallback { e, result ->
            NetworkLogger.logFailure(AccountLogger.tag(), result, RuntimeException("Failed to get user profile"))
            val profile = result?.result
            val statusCode = result?.headers?.code()
            if (e != null) {
                continuation.resumeWithException(e)
            } else if (profile != null && statusCode == 200) {
                // The same steps as the success path of handleProfileResult, run before the
                // continuation resumes, so the caller sees the stored profile and the broadcasts
                // have already been sent.
                result?.request?.headers?.get("cookie")?.let { setAspxAuthCookie(it) }
                onProfileLoaded(profile, null)
                NotificationsHelper.getInstance().persistLatestTimestamp()
                getAppContext().sendBroadcast(Intent("USER_LOGGED_IN"))
                getPasswordExpiryStatus().intent?.let { getAppContext().sendBroadcast(it) }
                continuation.resume(profile)
            } else if (result != null && statusCode == 401) {
                continuation.resumeWithException(HttpResponseException(statusCode, result.headers.message()))
            } else {
                continuation.resumeWithException(RuntimeException("Failed to get user profile"))
            }
        }
    }

    /**
     * The token is stored only when two-factor is globally disabled; otherwise it goes into
     * cookies only, so isLoggedIn is not changed by this call.
     */
    open suspend fun fetchProfile(token: String): MyAegeanUserProfile = kotlinx.coroutines.coroutineScope {
        if (isTwoFAGlobalDisable) {
            saveLoginToken(token)
        }
        setMaTokenCookies(token)
        fetchUserProfile()
    }

    /**
     * CookieManager.getInstance can fail when the WebView package is missing, either with
     * NameNotFoundException directly or wrapped in AndroidRuntimeException. Any other
     * AndroidRuntimeException is rethrown.
     */
    private fun getCookieManager(): CookieManager? = try {
        CookieManager.getInstance()?.apply { setAcceptCookie(true) }
    } catch (e: PackageManager.NameNotFoundException) {
        NetworkLogger.logException(AccountLogger.tag(), "Cannot get an instance of a CookieManager", e)
        null
    } catch (e: AndroidRuntimeException) {
        if (e.cause !is PackageManager.NameNotFoundException) throw e
        NetworkLogger.logException(AccountLogger.tag(), "Cannot get an instance of a CookieManager", e.cause)
        null
    }

    /**
     * Empty tokens are skipped, so no empty x-matoken cookie is ever set here.
     */
    private fun setMaTokenCookies(token: String) {
        if (!TextUtils.isEmpty(token)) {
            getCookieManager()?.apply {
                setCookie(".portal.example", "x-matoken=$token")
                setCookie(".partner.example", "x-matoken=$token")
                flush()
            }
        }
    }

    /**
     * For example, a header "a=1; .ASPXAUTH=XYZ; b=2" sets the cookie ".ASPXAUTH=XYZ"; with no
     * match or a null header nothing happens.
     */
    fun setAspxAuthCookie(s: String?) {
        val aspxAuthCookie = s?.let { extractAspxAuthCookie(it) }
        aspxAuthCookie?.let {
            CookieManager.getInstance()?.apply {
                this.setAcceptCookie(true)
                this.setCookie(".portal.example", it)
                flush()
            }
        }
    }

    // Returns the whole ".ASPXAUTH=<value>" pair found in the cookie header.
    private fun extractAspxAuthCookie(cookie: String): String? {
        // The captured value runs up to the next semicolon or to the end of the header.
        val regex = ".ASPXAUTH=([^;]+)".toRegex()
        return regex.find(cookie)?.groupValues?.getOrNull(0)
    }

    /**
     * The body comes from the request's body map; NativeLoginCallback turns the reply into a
     * response or an exception, which this suspension then returns or throws.
     */
    private suspend fun requestCredentialsLogin(username: String, password: String, longTermToken: Boolean): LogInResponse = suspendCancellableCoroutine { continuation ->
        val request = AegeanApi.LoginRequest2(username, password, longTermToken)
        val task = Ion.with(getAppContext())
            .load(request.getUri().toString())
            .addHeaders(AegeanApi.getHeaders())
            .setBodyParameters(request.getBodyMap())
            .group(AccountLogger.tag())
            .`as`(LogInResponse::class.java)
            .withResponse()

        continuation.invokeOnCancellation { task.cancel() }
        task.setCallback(NativeLoginCallback(continuation))
    }
    /**
     * Username and password are null here; the auth code and the LongTermToken flag are sent as
     * the body, with the flag as the string "true" or "false".
     */
    private suspend fun requestLoginWithGoogleAuthCode(googleAuthCode: String, longTermToken: Boolean): LogInResponse = suspendCancellableCoroutine { continuation ->
        val request = AegeanApi.LoginRequest2(null, null, longTermToken)
        val task = Ion.with(getAppContext())
            .load("POST", request.getUri().toString())
            .addHeaders(AegeanApi.getHeaders())
            .setBodyParameter("googleAuthCode", googleAuthCode)
            .setBodyParameter("LongTermToken", longTermToken.toString())
            .group(AccountLogger.tag())
            .`as`(LogInResponse::class.java)
            .withResponse()

        continuation.invokeOnCancellation { task.cancel() }
        task.setCallback(LoginCallback(continuation))
    }
    /**
     * Returns the loaded profile when the response carries a token, and Unit when a two-factor
     * step must follow; callers tell the two apart by type. Request and profile failures are
     * thrown to the caller.
     */
    open suspend fun performNativeLoginFirstStep(username: String, password: String): Any = kotlinx.coroutines.coroutineScope {
        val response = requestCredentialsLogin(username, password, hasLongTermToken())

        if (response.token.isNotNullOrEmpty()) {
            response.frequentFlyerId?.takeIf { it.isNotNullOrEmpty() }
                ?.let { NotificationsHelper.getInstance().setMilesAndBonusId(it) }
            DefaultBaseComponents.localRepository.sendEvent(
                AnalyticsEvent.factory.twoFaLegacyLoginTypeSelected()
            )
            isTwoFAGlobalDisable = true
            fetchProfile(response.token)
        } else {
            storeLoginDetails(response)
            isTwoFAGlobalDisable = false
            DefaultBaseComponents.localRepository.sendEvent(AnalyticsEvent.factory.twoFaLoginTypeSelected())
            DefaultBaseComponents.localRepository.sendEvent(AnalyticsEvent.factory.twoFaLoginMethodSelected(LoginMethod.NATIVE_LOGIN))
            Unit
        }
    }

    /**
     * The GOOGLE_LOGIN event is sent after either branch, but not when the request or the profile
     * fetch throws.
     */
    suspend fun performGoogleLoginFirstStep(googleAuthCode: String) {
        kotlinx.coroutines.coroutineScope {
            val response = requestLoginWithGoogleAuthCode(googleAuthCode, hasLongTermToken())

            if (response.token.isNotNullOrEmpty()) {
                DefaultBaseComponents.localRepository.sendEvent(AnalyticsEvent.factory.twoFaLegacyLoginTypeSelected())
                isTwoFAGlobalDisable = true
                fetchProfile(response.token)
            } else {
                storeLoginDetails(response)
                isTwoFAGlobalDisable = false
                DefaultBaseComponents.localRepository.sendEvent(AnalyticsEvent.factory.twoFaLoginTypeSelected())
            }
            DefaultBaseComponents.localRepository.sendEvent(AnalyticsEvent.factory.twoFaLoginMethodSelected(LoginMethod.GOOGLE_LOGIN))
        }
    }

    // Sends the given profile fields to the server; the outcome is only logged.
    open fun updateUserProfile(map: HashMap<String, String>) {
        // run gives the block access to the request's uri and bodyMap.
        AegeanApi.UpdateProfileRequest(map).run {
            Ion.with(AegeanApp.getInstance())
                .load(uri.toString())
                .addHeaders(AegeanApi.getHeaders())
                .setBodyParameters(bodyMap)
                .group(AccountLogger.tag())
                .asString()
                .withResponse()
                .setCallback { e, y -> onProfileUpdated(e, y) }
        }
    }

    /**
     * A null profile is stored as the empty profile, and the callback still gets onSuccess.
     */
    open fun onProfileLoaded(profile: MyAegeanUserProfile?, callback: Callback?) {
        setUserProfile(profile ?: EMPTY_PROFILE)
        callback?.onSuccess()
    }
    /**
     * With headers present, a 200 is logged at debug level and any other status as a failure;
     * without headers, the exception is logged.
     */
    private fun onProfileUpdated(e: Exception?, y: Response<*>?) {

        if (y?.headers != null) {
            if (y.headers.code() == 200) Log.d(AccountLogger.tag(), "Updated user profile")
            else NetworkLogger.logFailure(AccountLogger.tag(), y, RuntimeException("Failed to update user profile"))
        } else {
            NetworkLogger.logException(AccountLogger.tag(), "Exception while updating user profile", e)
        }
    }

    // Turns the Google login response into a LogInResponse or a failure.
    private class LoginCallback(private val continuation: CancellableContinuation<LogInResponse>) : FutureCallback<Response<LogInResponse>> {
        /**
         * Error codes 19 and 22 are checked before the status code, so they produce failures even
         * on an HTTP 200. Code 19 uses the first element of errorData.
         */
        override fun onCompleted(e: Exception?, y: Response<LogInResponse>?) {
            val response = y?.result
            val statusCode = y?.headers?.code()
            when {
                e != null -> continuation.resumeWithException(e)
                response != null && response.errorCode == 19 -> {
                    continuation.resumeWithException(
                        InvalidAuthCodeException(response.errorData[0])
                    )
                }
                response != null && response.errorCode == 22 -> {
                    continuation.resumeWithException(
                        SocialLoginRequiredException(response)
                    )
                }
                statusCode == 401 -> {
                    continuation.resumeWithException(UnauthorizedException())
                }
                statusCode == 200 && response != null -> {
                    continuation.resume(response)
                }
                // For any other result, a non-zero errorCode becomes an AppException with its
                // message. An errorCode of 0, or no parsed body, becomes an HttpResponseException.
                y != null -> {
                    if (response != null && response.errorCode != 0) {
                        continuation.resumeWithException(AppException(response.errorMessage))
                    } else {
                        continuation.resumeWithException(HttpResponseException(y, "@ native Login"))
                    }
                }
                // Reached only when there is no exception and no response at all.
                response == null -> {
                    continuation.resumeWithException(Throwable("social login call failed"))
                }
            }
        }
    }
    // Turns the username/password login response into a LogInResponse or a failure.
    private class NativeLoginCallback(private val continuation: CancellableContinuation<LogInResponse>) : FutureCallback<Response<LogInResponse>> {
        /**
         * A parsed body is required. A 200 resumes with the body after setting the miles-and-bonus
         * id; error code 19 becomes InvalidAuthCodeException, any other non-zero code becomes
         * AppException, code 0 becomes HttpResponseException, and no body becomes a Throwable.
         */
        override fun onCompleted(e: Exception?, y: Response<LogInResponse>?) {
            val response = y?.result
            when {
                e != null -> continuation.resumeWithException(e)
                y?.result != null -> {
                    if (y.headers.code() == 200) {
                        y.result?.let {
                            it.frequentFlyerId.ifNotNullOrEmpty { id ->
                                NotificationsHelper.getInstance().setMilesAndBonusId(id)
                            }
                            continuation.resume(it)
                        }
                    } else if (response != null && response.errorCode == 19) {
                        continuation.resumeWithException(InvalidAuthCodeException(response.errorData[0]))
                    } else if (response == null || response.errorCode != 0) {
                        response?.let { continuation.resumeWithException(AppException(it.errorMessage)) }
                    } else {
                        continuation.resumeWithException(HttpResponseException(y, "@ native Login"))
                    }
                }
                else -> continuation.resumeWithException(Throwable("native login call failed"))
            }
            // Runs after every completion, success included, with whatever response and exception
            // were received.
            NetworkLogger.logFailure(AccountLogger.tag(), y, e)
        }
    }
}
