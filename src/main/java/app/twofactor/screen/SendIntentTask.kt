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
import auth.twofactor.TwoFactorFragment

/**
 * First step of the initial 2FA setup: the security information. Continue moves the flow on.
 */
class SendIntentTask(viewmodel: TwoFactorAuthMainViewModel? = null) : Fragment() {

    // Rebuilt by the framework (no-argument constructor, after a turn), the screen takes the flow's view model.
    private val viewmodel by lazy { viewmodel ?: TwoFactorFragment.viewModelOf(this) }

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
