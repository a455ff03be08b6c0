/*
 * Hosts the login layout and hands view setup and activity results to LoginFragmentDelegate, which
 * calls back through the LoginFragmentInterface methods. A requested login finishes the host
 * activity, each resume records the screen for analytics, and the delegate is told this screen is
 * not from the main tab.
 */
package app.signin

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jalvalor.android.login.LoginFragmentDelegate
import app.core.DefaultBaseComponents
import app.res.DimenResourceIds

class LoginFragment : Fragment(), LoginFragmentDelegate.LoginFragmentInterface {

    private val delegate: LoginFragmentDelegate by lazy {
        LoginFragmentDelegate(this)
    }

    override fun startActivityForResult2(intent: Intent, requestCode: Int) {
        // Routes the delegate's requests through the fragment, so the result comes back to
        // onActivityResult here.
        this.startActivityForResult(intent, requestCode)
    }

    override fun requestLogin() {
        activity?.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        delegate.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(DimenResourceIds.fragment_login, container, false)
    }

    override fun onResume() {
        super.onResume()
        DefaultBaseComponents.getAnalytics().trackScreen("My Aegean Login")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        delegate.attachView(view, savedInstanceState)
        delegate.setFromMainTab(false)
    }
}
