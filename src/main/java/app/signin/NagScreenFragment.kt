/*
 * Shows the login screen either as a dialog or as embedded content, chosen from arguments set by
 * the companion factories. View setup and activity results go to LoginFragmentDelegate. Its
 * requestLogin callback, which the close and don't-show-again buttons also use, tells the host
 * activity through NagScreenListener that the screen is closed. The don't-show-again button also
 * stores a flag in private shared preferences, and the What's New variant hides the close button
 * and header.
 */
package app.signin

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import analytics.ScreenNameProvider
import com.jalvalor.android.login.LoginFragmentDelegate
import app.core.setLightStatusBar
import app.res.ColorResourceIds
import app.res.DimenResourceIds

class NagScreenFragment : DialogFragment(), ScreenNameProvider, LoginFragmentDelegate.LoginFragmentInterface {

    /**
     * Implemented by the host activity; a host without it gets no close notification.
     */
    interface NagScreenListener {
        fun onNagScreenClosed()
    }

    private val delegate: LoginFragmentDelegate by lazy {
        LoginFragmentDelegate(this)
    }

    /**
     * Read from arguments in onCreate; when true, onViewCreated hides the close button and header.
     */
    private var shownInWhatsNewScreen: Boolean = false

    override fun startActivityForResult2(intent: Intent, requestCode: Int) {
        // Uses the fragment's own startActivityForResult so the result returns to onActivityResult
        // below.
        super.startActivityForResult(intent, requestCode)
    }

    override fun getScreenName(): String {
        return "Nag Screen"
    }

    override fun requestLogin() {
        val listener = (activity as? NagScreenListener)
        listener?.onNagScreenClosed()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The dialog gets no title bar, keeps the keyboard hidden and pans for it, and is not
        // cancelled by touches outside it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        delegate.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when no arguments are set, and the factories always set both
        // keys. showsDialog is set here, before views and the dialog are created, so it decides
        // whether a dialog is built.
        shownInWhatsNewScreen = requireArguments().getBoolean("SHOWN_IN_WHATS_NEW_SCREEN", false)
        showsDialog = requireArguments().getBoolean("SHOWN_IN_DIALOG", false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(DimenResourceIds.fragment_nag_screen, container, false)
        // Also applied to the activity window, which covers the embedded case where no dialog
        // exists.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        return view
    }

    override fun onResume() {
        super.onResume()
        setLightStatusBar(requireActivity(), true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        delegate.attachView(view, savedInstanceState)
        // Unlike LoginFragment, the delegate is told this screen comes from the main tab.
        delegate.setFromMainTab(true)

        requireView().findViewById<ImageButton>(ColorResourceIds.nag_screen_close)!!.setOnClickListener { onCloseClicked() }
        requireView().findViewById<TextView>(ColorResourceIds.nag_screen_dont_show_again)!!.setOnClickListener { onDontShowAgainClicked() }

        if (shownInWhatsNewScreen) {
            view.findViewById<View>(ColorResourceIds.nag_screen_close)!!.visibility = View.GONE
            view.findViewById<View>(ColorResourceIds.nag_screen_header)!!.visibility = View.GONE
        }
    }

    private fun onCloseClicked() {
        requestLogin()
    }

    private fun onDontShowAgainClicked() {
        // Writes true under nag_screen_dont_show_anymore, then closes the same way as the close
        // button.
        requireActivity().getSharedPreferences("nag_screen_prefs",
            Context.MODE_PRIVATE).edit().putBoolean("nag_screen_dont_show_anymore", true).apply()
        requestLogin()
    }

    companion object {

        private fun newInstance(shownInWhatsNewScreen: Boolean, shownInDialog: Boolean): NagScreenFragment {
            val args = Bundle()
            args.putBoolean("SHOWN_IN_WHATS_NEW_SCREEN", shownInWhatsNewScreen)
            args.putBoolean("SHOWN_IN_DIALOG", shownInDialog)
            val fragment = NagScreenFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Never the What's New variant; the caller picks dialog or embedded display.
         */
        fun newDialogInstance(shownInDialog: Boolean): NagScreenFragment {
            return newInstance(false, shownInDialog)
        }

        @JvmStatic
        fun createWhatsNewInstance(): NagScreenFragment {
            return newInstance(true, false)
        }
    }
}
