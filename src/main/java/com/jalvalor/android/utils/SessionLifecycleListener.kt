/*
 * Records when the observed lifecycle pauses and, on the next resume, decides whether to send the
 * user back to login. If two-factor is not globally disabled, at least one whole hour has passed,
 * and the next login flow is quick login, it starts the login activity and turns native login off.
 * The kill switch is checked on each resume that passes the two-factor check. Stopping clears the
 * screen tracker's events.
 */
package com.jalvalor.android.utils

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.analytics.ScreenTracker
import app.core.DefaultBaseComponents
import auth.twofactor.FlowState
import com.jalvalor.android.login.MyAegeanLoginActivity
import java.util.concurrent.TimeUnit

@Keep
class SessionLifecycleListener(private val trackingSession: ScreenTracker, private val context: Context) : LifecycleObserver {

    private fun startLoginActivityForQuickLogin() {
        val intent = Intent(context, MyAegeanLoginActivity::class.java)
        // NEW_TASK allows starting an activity from a non-Activity context; NO_HISTORY keeps the
        // login screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_HISTORY)
        context.startActivity(intent)
    }

    private var appEnteredBackgroundTimeMillis: Long? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onAppOnPause() {
        appEnteredBackgroundTimeMillis = System.currentTimeMillis()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onAppOnResume() {
        val accountManager = DefaultBaseComponents.createDefaultConfig()
        // The value is null until the first pause, so a resume before any pause does nothing.
        appEnteredBackgroundTimeMillis?.let {
            if (accountManager.isTwoFAGlobalDisable == false) {
                val now = System.currentTimeMillis()
                // toHours truncates: 59 minutes away gives 0 and no relogin, while 61 minutes
                // gives 1.
                val hours = TimeUnit.MILLISECONDS.toHours(now - it)
                // After at least an hour in the background, quick-login users log in again
                if (hours >= 1 && accountManager.twoFANextLoginFlow == FlowState.QUICK_LOGIN.ordinal) {
                    startLoginActivityForQuickLogin()
                    accountManager.setNativeLogin(false)
                }
                DefaultBaseComponents.fileStore.checkKillSwitch()
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    @Keep
    fun onMoveToBackground() {
        trackingSession.clearEvents()
    }

}
