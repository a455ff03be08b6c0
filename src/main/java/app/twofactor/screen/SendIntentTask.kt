/*
 * Shows the security information layout as one step of the two-factor flow run by the
 * TwoFactorAuthMainViewModel passed in. Once the view exists it asks the view model to show
 * progress if needed. On every resume it sets the step to SECURITY_INFO again and logs the screen
 * view.
 */
package app.twofactor.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.core.DefaultBaseComponents
import app.res.R
import auth.twofactor.AuthStep
import auth.twofactor.TwoFactorAuthMainViewModel

/**
 * First step of the initial 2FA setup: the security information. Continue moves the flow on.
 */
class SendIntentTask(private val viewmodel: TwoFactorAuthMainViewModel) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_security_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewmodel.showProgressIfNeeded()
    }

    override fun onResume() {
        super.onResume()
        viewmodel.setScreenState(AuthStep.SECURITY_INFO)
        DefaultBaseComponents.getAnalytics().trackScreen("2FA - Security Info")
    }
}
