/*
 * Holds the login form as LiveData and turns user actions into one-shot events and state changes
 * that the fragment observes. Both sign-in paths run through login. It clears the error, sets
 * loading, runs the repository's first step in viewModelScope and routes the outcome. A profile
 * sets autoLogin, any other result sends NavigateAfterLogin, and a failure sends a message event
 * or sets the generic error title. The running job is kept so that onProgressDismissed can cancel
 * it.
 */
package app.signin

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import account.AccountRepository
import app.api.AegeanUrls
import app.core.DefaultBaseComponents
import app.core.FormattedText
import app.core.SingleLiveEvent
import app.res.R
import app.res.StringIds
import com.jalvalor.android.account.data.MyAegeanUserProfile
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * State and events of the login screen (LoginFragmentDelegate): credentials sign-in, Google
 * sign-in and the web pages the screen links to.
 */
class LoginViewModel(application: Application) : AndroidViewModel(application) {

    sealed class Event {
        class OpenWebView(val uri: Uri, val titleRes: Int?) : Event()
        class ShowAlert(val message: String, val negativeText: String, val onConfirm: () -> Unit) : Event()
        object OpenAppleLogin : Event()
        object LaunchActivityForResult : Event()
        class ShowMessage(val text: String?) : Event()
        class ShowMessageRes(val text: FormattedText) : Event()
        object NavigateAfterLogin : Event()
    }

    private val repository: AccountRepository = DefaultBaseComponents.createDefaultConfig()

    private val username = MutableLiveData("")
    private val password = MutableLiveData("")
    private val message = MutableLiveData<Int?>()
    private val error = MutableLiveData<Int?>()
    private val loading = MutableLiveData(false)
    private val events = SingleLiveEvent<Event>()
    private val autoLogin = SingleLiveEvent<Boolean>()
    private val buttonEnabled = MediatorLiveData<Boolean>().apply {
        // The lambda ignores its argument and reads both current values, so a change to either
        // field recomputes the flag. With username "a" and password "  " the result is false,
        // because blank counts as empty.
        val update = { _: String? -> value = !username.value.isNullOrBlank() && !password.value.isNullOrBlank() }
        addSource(username, update)
        addSource(password, update)
    }
    private var loginJob: Job? = null

    fun usernameLiveData(): MutableLiveData<String> = username
    fun passwordLiveData(): MutableLiveData<String> = password
    fun messageLiveData(): LiveData<Int?> = message
    fun errorLiveData(): LiveData<Int?> = error
    fun buttonEnabledLiveData(): LiveData<Boolean> = buttonEnabled
    fun loadingLiveData(): LiveData<Boolean> = loading
    fun eventLiveData(): LiveData<Event> = events
    fun autoLoginLiveData(): LiveData<Boolean> = autoLogin

    /** Continue with Google: the fragment starts the sign-in intent. */
    fun onContinue() {
        events.value = Event.LaunchActivityForResult
    }

    /** Sign in with the typed username and password. */
    fun onSignIn() {
        // The username is trimmed but the password is not, so spaces in a password are kept.
        val user = username.value?.trim().orEmpty()
        val pass = password.value.orEmpty()
        // Empty input returns silently: no loading, no error.
        if (user.isEmpty() || pass.isEmpty()) return
        login { repository.performNativeLoginFirstStep(user, pass) }
    }

    /** The Google account's token from handleSignInResult. */
    fun onIdToken(idToken: String) {
        login { repository.performGoogleLoginFirstStep(idToken) }
    }

    /**
     * A returned profile means the login is complete (no second factor): the screen closes.
     * Otherwise the two-factor flow stored by the repository follows.
     */
    private fun login(call: suspend () -> Any?) {
        error.value = null
        loading.value = true
        // Another login started while one runs replaces this reference, so onProgressDismissed
        // then cancels only the newest job.
        loginJob = viewModelScope.launch {
            try {
                val result = call()
                // loading is cleared before the result is routed, so observers see the spinner end
                // before navigating.
                loading.value = false
                if (result is MyAegeanUserProfile) autoLogin.value = true
                else events.value = Event.NavigateAfterLogin
            } catch (e: kotlinx.coroutines.CancellationException) {
                // Cancellation, from onProgressDismissed or from the scope closing, only ends
                // loading and shows no error. This clause comes before Throwable so a cancellation
                // is not reported as a failure.
                loading.value = false
            } catch (e: Throwable) {
                loading.value = false
                // An AppException's errorMessage wins over the raw message. If both are null or
                // blank, the error LiveData gets the generic title id instead of a message event.
                val text = (e as? app.core.AppException)?.errorMessage ?: e.message
                if (text.isNullOrBlank()) error.value = StringIds.errorTitle
                else events.value = Event.ShowMessage(text)
            }
        }
    }

    fun onProgressDismissed() {
        loginJob?.cancel()
    }

    /**
     * Each page is a path string resolved against the web site and opened with its title.
     * Forgot-password reads its strings from R.string, and the other pages read theirs from
     * StringIds.
     */
    fun onCreateAccount() = openPage(StringIds.registrationPage, StringIds.registrationTitle)
    fun onForgotPassword() = openPage(R.string.forgotPasswordPath, R.string.forgotPasswordTitle)
    fun onHelp() = openPage(StringIds.helpPath, StringIds.helpTitle)
    fun onTerms() = openPage(StringIds.termsPath, StringIds.termsTitle)

    private fun openPage(pathRes: Int, titleRes: Int) {
        events.value = Event.OpenWebView(AegeanUrls.AegeanWebSite(getApplication<Application>().getString(pathRes)).uri, titleRes)
    }
}
