/*
 * Base activity that keeps the foreground activity in a shared static reference, launches screens
 * and web views through it, and owns one loading dialog per activity. currentActivity is set in
 * onCreate and onResume and cleared in onDestroy. The companion launch helpers act through
 * whichever activity last came forward, and they do nothing when none is recorded. Every show and
 * hide dialog variant calls showLoading or hideLoading, which run on the UI thread and tie the
 * dialog's cancel event to a callback held in dialogHelper. Back presses go to registered handlers
 * in the order they were added before the default behavior runs.
 */
package com.jalvalor.android.core.ui

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import loading.DialogConstants
import loading.LoadingDialog
import app.core.CallbackHolder
import app.core.NetworkLogger
import app.core.ScreenUtil
import app.navigation.NavigationController
import res.R
import com.jalvalor.android.account.PasswordExpiryReceiver
import com.jalvalor.android.webview.WebViewActivity

abstract class BaseActivity : AppCompatActivity(), DialogConstants {

    companion object {

        // Most recently created or resumed activity, used to launch new screens
        private var currentActivity: BaseActivity? = null

        @JvmField
        val navigator = Navigator

        /**
         * Returns without launching when no activity is current. The bundle's extras are copied
         * onto the intent unchanged.
         */
        fun startActivity(activityClass: Class<*>, bundle: Bundle?) {
            val intent = Intent(currentActivity ?: return, activityClass)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            currentActivity?.startActivity(intent)
        }

        @JvmStatic
        fun openWebView(
            activityClass: Class<*>,
            uri: Uri,
            postBody: String?,
            titleRes: Int?,
            requiresLocation: Boolean,
            extras: Bundle? = null,
            isUploadDocumentsWebView: Boolean = false
        ) {
            launchWithExtras(activityClass, uri, postBody, titleRes, requiresLocation, extras, isUploadDocumentsWebView)
        }

        /**
         * Same as startActivity, except that FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
         * instance of the target already in the task to the front instead of creating a new one.
         */
        fun startActivity2(activityClass: Class<*>, bundle: Bundle?) {
            val intent = Intent(currentActivity ?: return, activityClass)
            if (bundle != null){
                intent.putExtras(bundle);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            currentActivity?.startActivity(intent)
        }

        /**
         * Equivalent to launchWithExtras with no extra bundle and the upload-documents flag false.
         */
        @JvmStatic
        fun launchWithUri(activityClass: Class<*>, uri: Uri, postBody: String?, titleRes: Int?, requiresLocation: Boolean) {
            launchWithExtras(activityClass, uri, postBody, titleRes, requiresLocation)
        }

        @JvmStatic
        fun launchWithExtras(
            activityClass: Class<*>,
            uri: Uri,
            postBody: String?,
            titleRes: Int?,
            requiresLocation: Boolean,
            extras: Bundle? = null,
            isUploadDocumentsWebView: Boolean = false
        ) { //NOSONAR
            // The caller's extras are copied before the four fixed keys are put. A bundle that
            // also carries "post_body" therefore has that entry overwritten by the postBody
            // argument.
            val intent = Intent(currentActivity ?: return, activityClass)
            intent.data = uri
            extras?.let { bundle ->
                intent.putExtras(bundle)
            }
            intent.putExtra("title_extra", titleRes)
            intent.putExtra("post_body", postBody)
            intent.putExtra("requires_location", requiresLocation)
            intent.putExtra("is_upload_docs_web_view", isUploadDocumentsWebView)

            // The checks inside run later on the UI thread and read currentActivity again, so they
            // see whichever activity is current at that moment.
            currentActivity?.runOnUiThread {

                //Do not reload webview that is already opened if browsing for the same uri
                if (currentActivity is WebViewActivity && uri == (currentActivity?.intent?.data)) {
                    return@runOnUiThread
                }

                //Do not open webview if no connection is available
                if (NetworkLogger.isNetworkAvailable()) {
                    currentActivity?.startActivity(intent)
                } else {
                    Toast.makeText(
                        currentActivity,
                        R.string.no_internet_connection,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    /**
     * The dialog's cancel listener always calls dialogHelper.invokeCallback, so the behaviour on
     * cancel depends on whichever callback was stored last. A null listener calls setCallback with
     * no argument.
     */
    private fun bindCancelListener(dialogInterfaceCancelListener: DialogInterface.OnCancelListener?) {
        if (dialogInterfaceCancelListener == null)
            dialogHelper.setCallback()
        else
            dialogHelper.setCallback {dialogInterfaceCancelListener.onCancel(progressDialog)}

        progressDialog?.setOnCancelListener{ dialogHelper.invokeCallback() }
    }

    private var passwordExpiryReceiver: PasswordExpiryReceiver? = null

    private var progressDialog: LoadingDialog? = null

    /**
     * Handlers are consulted in insertion order, and the first one that returns true consumes the
     * back press.
     */
    private val backPressHandlers: MutableList<BackPressHandler> = mutableListOf()

    /**
     * Handle all navigation for app.
     */
    val navigationController: NavigationController by lazy { NavigationController(this) }
    /**
     * Holds the cancel callback that bindCancelListener stores. showLoading and hideLoading also
     * call onStart and clearCallback on it.
     */
    val dialogHelper: CallbackHolder by lazy { CallbackHolder() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Until this runs, progressDialog is null and the safe calls in showLoading and
        // hideLoading do nothing.
        progressDialog = LoadingDialog(this)

        NetworkLogger.log(Log.INFO, this.toString(), "onCreate")

        // Setup Orientation
        if (ScreenUtil.isXLargeScreen(baseContext)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            try {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        //Setup password expiry receiver.
        passwordExpiryReceiver = PasswordExpiryReceiver(this)

        // Set the current activity
        currentActivity = this
    }

    override fun onResume() {
        super.onResume()
        // Ensure current activity is up-to-date
        currentActivity = this
    }

    override fun onDestroy() {
        // A newer activity's onCreate or onResume can run before this onDestroy. The identity
        // check keeps that newer reference instead of clearing it.
        if (currentActivity === this) {
            currentActivity = null
        }
        super.onDestroy()
    }

    open fun openMainTabBar() {
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainTabBarActivity in the task and finishes
        // the activities above it.
        val loginIntent = Intent(baseContext, MainTabBarActivity::class.java)
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(loginIntent)
    }

    open fun navigateToHome() {
        navigationController.navigate(NavigationController.NavOpt.MilesAndBonus)
    }

    /**
     * Navigating from mapped list of navigation control items.
     */
    fun navigateTo (navItem: NavigationController.NavOpt) {
        navigateToWithBundle(navItem)
    }

    fun navigateToWithBundle (navItem: NavigationController.NavOpt, bundle: Bundle? = null) {
        navigationController.navigate(navItem, bundle)
    }

    fun openBooking() {
        navigateTo(NavigationController.NavOpt.BookFlight)
    }

    /**
     * The transaction is added to the back stack, so a back press pops it. The layout must contain
     * R.id.fragmentContainer.
     */
    fun replaceFragment(fragment: Fragment) {
        this.supportFragmentManager
            .beginTransaction()
            .setReorderingAllowed(true)
            .addToBackStack("")
            .replace(R.id.fragmentContainer, fragment)
            .commit()
    }

    fun addBackPressHandler(listener: BackPressHandler) {
        backPressHandlers.add(listener)
    }

    fun removeBackPressHandler(listener: BackPressHandler) {
        backPressHandlers.remove(listener)
    }

    /* Methods that handle progress dialog */

    override fun showLoading(source: DialogConstants.DialogScope, onCancelListener: DialogInterface.OnCancelListener?) {
        runOnUiThread {
            // onStart runs on every call, but the cancel listener is bound only when the dialog is
            // newly shown. If a second call comes while the dialog is already visible, the first
            // caller's listener stays in place.
            dialogHelper.onStart()
            if (!isFinishing && progressDialog?.isShowing == false) {
                progressDialog?.show()
                bindCancelListener(onCancelListener)
            }
        }
    }

    override fun hideLoading(source: DialogConstants.DialogScope) {
        // The callback is reset on the calling thread first, and then cleared again on the UI
        // thread before the dialog is dismissed.
        bindCancelListener(null)
        runOnUiThread {
            dialogHelper.clearCallback()
            // Exceptions from dismiss are swallowed, so hiding never fails for the caller.
            try {
                if (progressDialog?.isShowing == true) {
                    progressDialog?.dismiss()
                }
            } catch (ignore: Exception) {
                // Ignore the exception
            }
        }
    }

    fun showDialog(type: DialogConstants.DialogType, onCancelListener: DialogInterface.OnCancelListener?) {
        // Always uses scope UNKNOWN whatever type is given, the same as showProgress.
        showLoading(DialogConstants.DialogScope.UNKNOWN, onCancelListener)
    }

    fun dismissDialog(type: DialogConstants.DialogType) {
        hideLoading(DialogConstants.DialogScope.UNKNOWN)
    }

    fun showDialog(scope: DialogConstants.DialogScope, onCancelListener: DialogInterface.OnCancelListener?) {
        showLoading(scope, onCancelListener)
    }

    fun dismissDialog(scope: DialogConstants.DialogScope) {
        hideLoading(scope)
    }

    fun showProgress(type: DialogConstants.DialogType = DialogConstants.DialogType.UNKNOWN, onCancelListener: DialogInterface.OnCancelListener?) {
        showLoading(DialogConstants.DialogScope.UNKNOWN, onCancelListener)
    }

    fun hideProgress(type: DialogConstants.DialogType = DialogConstants.DialogType.UNKNOWN) {
        hideLoading(DialogConstants.DialogScope.UNKNOWN)
    }

    fun showProgressDialog(onCancelListener: DialogInterface.OnCancelListener? = null) {
        // Uses scope APP, unlike the type-based variants, which use UNKNOWN.
        showLoading(DialogConstants.DialogScope.APP, onCancelListener)
    }

    fun hideProgressDialog() {
        hideLoading(DialogConstants.DialogScope.APP)
    }

    /**
     * Hides the loading dialog and tells the user that the request failed; the dialog's button runs [onClose].
     */
    open fun showErrorDialog(scope: DialogConstants.DialogScope, onClose: () -> Unit) {
        // The loading dialog is hidden first so the error is not left beneath it. The alert cannot
        // be cancelled, so only its OK button runs onClose. If the activity is finishing, no alert
        // is shown and onClose never runs.
        hideLoading(scope)
        runOnUiThread {
            if (!isFinishing) {
                AlertDialog.Builder(this)
                    .setMessage(R.string.generic_error_message)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok) { _, _ -> onClose() }
                    .show()
            }
        }
    }

    override fun onBackPressed() {
        for (handler in backPressHandlers) {
            // Once a handler returns true, the handlers after it and the default back behavior are
            // skipped.
            if (handler.handleBackPress()) {
                return
            }
        }
        // Fall back to default behavior
        super.onBackPressed()
    }

    /**
     * Implementations return true when they have consumed the back press themselves.
     */
    interface BackPressHandler {
        fun handleBackPress(): Boolean
    }
}
