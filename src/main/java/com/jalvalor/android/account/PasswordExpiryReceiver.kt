/*
 * Shows password-expiry dialogs on a BaseActivity in response to two broadcast actions, listening
 * only while the activity is resumed. The constructor adds the receiver as a lifecycle observer.
 * ON_RESUME registers it for "PASSWORD_EXPIRED" and "PASSWORD_WILL_EXPIRE", ON_PAUSE unregisters
 * it, and ON_DESTROY removes the observer. onReceive routes each action to its dialog builder,
 * which reads the change URL and, for the warning, the days left from the intent extras. Each
 * positive button opens that URL in WebViewActivity; the warning's button first clears the
 * postponed flag on the default config.
 */
package com.jalvalor.android.account

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import app.core.DefaultBaseComponents
import app.core.registerActivityReceiver
import res.R

import com.jalvalor.android.core.ui.BaseActivity
import com.jalvalor.android.webview.WebViewActivity

class PasswordExpiryReceiver(private val activity: BaseActivity) : BroadcastReceiver(), LifecycleObserver {

    /**
     * Added in init, so the resume and pause pairing is active from construction. An observer
     * added later is brought up to the current state, so ON_RESUME still reaches it if the
     * activity is already resumed.
     */
    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * this method shows a dialog telling the user that their password has expired
     */
    private fun showPasswordExpiredDialog(intent: Intent) {
        val url = intent.getStringExtra("passwordChangeUrl")
        val dialog = AlertDialog.Builder(activity)
        dialog.setTitle(R.string.password_expired_title)
        dialog.setMessage(R.string.password_expired_message)
        dialog.setNegativeButton(R.string.password_expired_dismiss) { d, i -> dismissDialog(d, i) }
        dialog.setPositiveButton(R.string.change_password) { d, i -> openPasswordChangeUrl(url, d, i) }
        // Back press and outside taps cannot close it; only the two buttons do.
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun dismissDialog(d: DialogInterface, it: Int) {
        d.dismiss()
    }

    private fun openPasswordChangeUrl(url: String?, d: DialogInterface, it: Int) {
        // A missing or empty URL opens nothing.
        if (!url.isNullOrEmpty()) {
            BaseActivity.navigator.openWebView(
                WebViewActivity::class.java,
                Uri.parse(url), null, R.string.password_expired_title, false
            )

        }
    }

    /**
     * this method shows a dialog notify the user their passwords are about to expire
     */
    private fun showPasswordWillExpireDialog(intent: Intent) {
        // A missing extra defaults to 0, which takes the "soon" title. For example, 0 or 1 shows
        // password_will_expire_soon, while 5 formats password_will_expire_in_days with "5".
        val daysLeft = intent.getLongExtra("daysLeft", 0L)
        val url = intent.getStringExtra("passwordChangeUrl")
        val dialog = AlertDialog.Builder(activity)
        dialog.setTitle(
            if (daysLeft <= 1) activity.getString(R.string.password_will_expire_soon)
            else activity.getString(R.string.password_will_expire_in_days, "$daysLeft")
        )
        dialog.setMessage(R.string.password_will_expire_message)
        dialog.setNegativeButton(R.string.password_will_expire_dismiss) { d, i -> dismissWillExpireDialog(d, i) }
        dialog.setPositiveButton(R.string.change_password) { d, i -> openPasswordChangeUrlAndClear(url, d, i) }
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun dismissWillExpireDialog(d: DialogInterface, it: Int) {
        d.dismiss()
    }

    private fun openPasswordChangeUrlAndClear(url: String?, d: DialogInterface, it: Int) {
        // Cleared before the URL check, so the postponement is reset even when no URL is present.
        DefaultBaseComponents.createDefaultConfig().pwcPostponed = null

        if (!url.isNullOrEmpty()) {
            BaseActivity.navigator.openWebView(
                WebViewActivity::class.java,
                Uri.parse(url), null, R.string.password_expired_title, false
            )
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        activity.lifecycle.removeObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        activity.unregisterReceiver(this)
    }

    /**
     * A null intent, a null action or any other action string is ignored.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        if (intent != null && action != null) {
            when (action) {
                "PASSWORD_EXPIRED" -> {
                    showPasswordExpiredDialog(intent)
                }
                "PASSWORD_WILL_EXPIRE" -> {
                    showPasswordWillExpireDialog(intent)
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("PASSWORD_EXPIRED")
        intentFilter.addAction("PASSWORD_WILL_EXPIRE")
        // Registered anew on each resume to pair with the unregister in onPause.
        activity.registerActivityReceiver(this, intentFilter)
    }
}
