package com.jalvalor.android.login

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.jalvalor.android.core.ui.BaseActivity
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.utils.EditTextBinding
import com.jalvalor.android.webview.WebViewActivity
import com.google.android.material.button.MaterialButton
import account.AccountRepository
import app.core.DefaultBaseComponents
import app.core.getBaseActivity
import app.onboarding.dpToPx
import app.res.BookingBools
import app.res.DrawableRes
import app.res.ViewIds
import app.signin.GoogleSignInHelper
import app.signin.LoginViewModel
import app.signin.handleSignInResult
import auth.twofactor.FlowState

class LoginFragmentDelegate(val fragment: Fragment) : LifecycleObserver {

	private var layoutPending = false

	@SuppressLint("ClickableViewAccessibility")
	private val passwordTouchListener = View.OnTouchListener { v, event ->
		return@OnTouchListener onPasswordTouch(v,event)
	}

	private var fromMainTab: Boolean = false

	/**
	 * setupButtonLayout runs before the interface check and reads requireView() and context as
	 * Activity, so the delegate must be built once the fragment has a view and is attached to an
	 * Activity.
	 */
	init {
		setupButtonLayout()

		// getLoginFragmentInterface casts without checking, so this check is what keeps the later
		// requestLogin and startActivityForResult2 calls from failing.
		if (fragment !is LoginFragmentInterface){
			throw IllegalArgumentException("Fragment must implement LoginFragmentInterface")
		}

		fragment.lifecycle.addObserver(this)
	}

	interface LoginFragmentInterface {
		fun startActivityForResult2(intent: Intent, requestCode: Int)
		fun requestLogin()
	}

	private fun onLayoutReady() {
		attachLayoutListener()
	}

	private fun setLayoutPending(value: Boolean) {
		layoutPending = value
	}

	private var firstLayout = true

	private fun attachLayoutListener() {
		fragment.requireView().findViewById<View>(ViewIds.loginLayout).addOnLayoutChangeListener(layoutChangeListener)
	}

	private val loginPrefs: AccountRepository =
		DefaultBaseComponents.getAccountRepository()
	private val viewModel: LoginViewModel by lazy {
		ViewModelProvider(fragment)[LoginViewModel::class.java]
	}

	private val eventObserver = Observer<LoginViewModel.Event> { event ->
		handleViewEvent(event)
	}

	private fun handleViewEvent(event: LoginViewModel.Event) {
		when (event) {
			is LoginViewModel.Event.OpenWebView -> BaseActivity.navigator.openWebView(
				WebViewActivity::class.java,
				event.uri,
				null,
				event.titleRes,
				false
			)

			is LoginViewModel.Event.ShowAlert -> showAlertDialog(event)
			is LoginViewModel.Event.OpenAppleLogin -> openAppleLogin()
			is LoginViewModel.Event.LaunchActivityForResult -> launchActivityForResult()
			is LoginViewModel.Event.ShowMessage -> showToast(event.text)
			is LoginViewModel.Event.ShowMessageRes -> showToast(event.text.resolve(fragment.activity))
			is LoginViewModel.Event.NavigateAfterLogin -> navigateAfterLogin()
		}
	}

	private val layoutChangeListener = View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
		onLayoutChanged(
			view,
			left, top, right, bottom,
			oldLeft, oldTop, oldRight, oldBottom
		)
	}

	private fun getLoginFragmentInterface(): LoginFragmentInterface {
		return fragment as LoginFragmentInterface
	}

	private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
		override fun onGlobalLayout() {
			// This is one-shot: it attaches the layout-change listener and then unregisters
			// itself, so each registration adds at most one layout-change listener.
			setLayoutPending(true)
			onLayoutReady()
			requireView().findViewById<View>(ViewIds.loginLayout).viewTreeObserver.removeOnGlobalLayoutListener(this)
		}
	}

	private fun setupButtonLayout() {
		val button = requireView().findViewById<MaterialButton>(ViewIds.continueButton)
		val params = button.layoutParams

		requireView().findViewById<MaterialButton>(ViewIds.continueButton).visibility = View.VISIBLE

		params.height = dpToPx(44f, context as Activity)
		requireView().findViewById<MaterialButton>(ViewIds.continueButton).layoutParams = params

	}

	private fun onLayoutChanged(
		view: View?, left: Int, top: Int, right: Int, bottom: Int,
		oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
	) {
		onKeyboardVisibility(fragment)
	}


	private fun onPasswordTouch(view:View, event: MotionEvent):Boolean {
		// Only ACTION_UP is considered. True consumes the touch; false lets the EditText handle it
		// normally (focus, cursor placement).
		if (event.action == MotionEvent.ACTION_UP) {
			// touch released over the trailing drawable of the password field
			if (event.rawX >= requireView().findViewById<EditText>(ViewIds.passwordInput).right - requireView().findViewById<EditText>(ViewIds.passwordInput).compoundDrawables[2].bounds.width() - requireView().findViewById<EditText>(ViewIds.passwordInput).getPaddingEnd()) {
				// A release at or past right minus end-drawable width minus end padding counts as
				// a tap on the eye icon. For example, right 1000, icon 48 and padding 16 give rawX
				// >= 936.
				togglePasswordVisibility(false)
				return true
			}
		}
		return false
	}

	private fun navigateAfterLogin() {
		if (!fromMainTab) {
			(requireActivity() as MyAegeanLoginActivity).showTwoFaFragment(FlowState.entries[loginPrefs.twoFANextLoginFlow])
		} else {
			(requireActivity() as MainTabBarActivity).openMainTabBar()
			openTwoFactorAuth()
		}
	}

	private fun onContinueClick() {
		loginPrefs.setLongTermToken(requireView().findViewById<CheckBox>(ViewIds.longTermCheckBox).isChecked)
		viewModel.onContinue()
	}

	private fun onSignInClick() {
		val longTerm = fragment.view?.findViewById<CompoundButton>(ViewIds.longTermCheckBox)
		// If the view is gone, the long-term token preference defaults to true. onContinueClick
		// instead requires the view.
		loginPrefs.setLongTermToken(longTerm?.isChecked ?: true)
		viewModel.onSignIn()
	}

	private fun togglePasswordVisibility(eye_icon: Boolean) {
		// This compares against the shared PasswordTransformationMethod instance; any other method
		// is treated as "shown" and gets switched to hidden.
		if (requireView().findViewById<EditText>(ViewIds.passwordInput).transformationMethod.equals(PasswordTransformationMethod.getInstance())) { // pass hidden
			requireView().findViewById<EditText>(ViewIds.passwordInput).transformationMethod =
				HideReturnsTransformationMethod.getInstance() //show pass

			var uv: Drawable?=null
			val activity = requireActivity()
			if (activity != null) {
				uv = ContextCompat.getDrawable(activity,
					DrawableRes.passwordVisibleIcon)
			}

			// eye_icon false puts the icon in the EditText's end drawable slot, which
			// onPasswordTouch measures. True puts it on the separate passwordToggle view.
			if(!eye_icon) {
				requireView().findViewById<EditText>(ViewIds.passwordInput)
					.setCompoundDrawablesWithIntrinsicBounds(null,
						null,
						uv,
						null)
			}else{
				if(requireView().findViewById<ImageView>(ViewIds.passwordToggle)!=null){
					requireView().findViewById<ImageView>(ViewIds.passwordToggle).background = uv
				}
			}

		} else { // pass shown
			requireView().findViewById<EditText>(ViewIds.passwordInput).transformationMethod =
				PasswordTransformationMethod.getInstance() //hide pass

			var uv: Drawable?=null
			val activity = requireActivity()
			if (activity != null) {
				uv = ContextCompat.getDrawable(activity, DrawableRes.passwordHiddenIcon
				)
			}

			if(!eye_icon) {
				requireView().findViewById<EditText>(ViewIds.passwordInput)
					.setCompoundDrawablesWithIntrinsicBounds(null,
						null,
						uv,
						null)
			}else{
				if(requireView().findViewById<ImageView>(ViewIds.passwordToggle)!=null){
					requireView().findViewById<ImageView>(ViewIds.passwordToggle).background = uv
				}
			}

		}
	}

	private fun updateButtonEnabled(fragment:Fragment, enabled: Boolean?) {
		// A null value disables the button.
		fragment.requireView().findViewById<Button>(ViewIds.signInButton).isEnabled = enabled == true
	}

	private fun onLoadingChanged(fragment:Fragment, loading: Boolean?) {
		// A null value is treated as not loading and hides the progress.
		if (loading == true) {
			fragment.getBaseActivity()?.let { activity ->
				activity.showProgress {
					onProgressDismissed(fragment,it)
				}
			}
		} else {
			fragment.getBaseActivity()?.let { activity ->
				activity.hideProgress()
			}
		}
	}

	private fun onProgressDismissed(fragment:Fragment, dialog: DialogInterface)=when{
		// Dismissals reported while the fragment is below RESUMED are dropped and never reach the
		// view model.
		fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) -> viewModel.onProgressDismissed()
		else -> {}
	}

	private fun onAutoLogin(autoLogin: Boolean) {
		getLoginFragmentInterface().requestLogin()
	}

	private fun onMessageChanged(fragment:Fragment, res: Int?) {
		setInfoText(res?.let { fragment.getString(it) })
	}

	private fun onErrorChanged(fragment:Fragment,  res: Int?) {
		setErrorText(res?.let { fragment.getString(it) })
	}

	private val context: Context?
		get() = fragment.context

	private val requireView: () -> View
		get() = fragment::requireView

	/**
	 * Despite the name, this returns getActivity(), which is null once the fragment is detached;
	 * callers check for null.
	 */
	private val requireActivity: () -> Activity?
		get() = fragment::getActivity

	private fun openTwoFactorAuth() {
		val intent = Intent(context, MyAegeanLoginActivity::class.java)
		// This extra marks that the login activity was opened from the main tab flow rather than
		// the normal login path.
		intent.putExtra("two_fa_opened_from_nagscreen", true)
		fragment.startActivity(intent)
	}

	private fun setErrorText(text: String?) {
		requireView().findViewById<TextView>(ViewIds.errorText).text = text
		// Only null hides the container. An empty string keeps it visible with no text.
		if (text == null) {
			requireView().findViewById<View>(ViewIds.errorContainer).setVisibility(View.GONE)
			requireView().findViewById<View>(ViewIds.errorText).setVisibility(View.GONE)
		} else {
			requireView().findViewById<View>(ViewIds.errorContainer).setVisibility(View.VISIBLE)
			requireView().findViewById<View>(ViewIds.errorText).setVisibility(View.VISIBLE)
		}
	}

	private fun openAppleLogin() {
		val extras = Bundle()
		extras.putBoolean("apple_login", true)
		extras.putBoolean("close_on_login", true)

		BaseActivity.navigator.startActivity2(WebViewActivity::class.java, extras)
	}

	private fun launchActivityForResult() {
		val (intent, requestCode) = run {
			val helper = GoogleSignInHelper
			helper.signInRequest()
		}
		val webviewClient = DefaultBaseComponents.createWebViewClient(fragment.requireContext())
		webviewClient.onHide()
		// The result comes back only if the host fragment forwards onActivityResult to this
		// delegate.
		getLoginFragmentInterface().startActivityForResult2(intent, requestCode)
	}

	private fun registerGlobalLayout() {
		layoutPending = false
		requireView().findViewById<View>(ViewIds.loginLayout).viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
	}

	private fun onKeyboardVisibility(fragment: Fragment) {
		val r = Rect()
		fragment.requireView().findViewById<View>(ViewIds.loginLayout).getWindowVisibleDisplayFrame(r)
		val screenHeight = fragment.requireView().findViewById<View>(ViewIds.loginLayout).rootView.height
		// The root view spans the whole window, and the visible frame's bottom rises when the
		// keyboard covers the bottom part.
		val keypadHeight = screenHeight - r.bottom

		// The keyboard counts as open when it covers more than 15% of the root height. For
		// example, a height of 2000 with r.bottom 1400 gives 600, which is more than 300.
		if (keypadHeight > screenHeight * 0.15) { // keyboard is probably open

			fragment.requireView().findViewById<View>(ViewIds.keyboardSpacer).setVisibility(View.VISIBLE)

			val scrollView = fragment.requireView().findViewById<ScrollView>(ViewIds.scrollView)
			scrollView.smoothScrollTo(0, fragment.requireView().findViewById<EditText>(ViewIds.passwordInput).bottom)

			// The spacer is sized only on the first keyboard opening; later openings reuse that
			// height.
			if (firstLayout) {
				adjustSpacerHeight(keypadHeight)
				firstLayout = false
			}
		} else {
			// When the keyboard closes, layout-change tracking stops. registerGlobalLayout
			// re-attaches it on the next global layout, and that listener removes itself after one
			// call.
			fragment.requireView().findViewById<View>(ViewIds.loginLayout).removeOnLayoutChangeListener(layoutChangeListener)
			fragment.requireView().findViewById<View>(ViewIds.keyboardSpacer).setVisibility(View.GONE)
			fragment.requireView().findViewById<ScrollView>(ViewIds.scrollView).smoothScrollTo(0, 0)
			fragment.requireView().findViewById<ScrollView>(ViewIds.scrollView).requestLayout()
			fragment.requireView().findViewById<ScrollView>(ViewIds.scrollView).forceLayout()
			registerGlobalLayout()
		}
	}

	// Sizes the spacer below the form from the keyboard height
	private fun adjustSpacerHeight(height: Int) {
		var spacerHeight = height
		// With fromMainTab false, phones get 90% of the keyboard height and tablets get all of it.
		// With fromMainTab true, tablets get 0 and phones get 65%. For example, 600 becomes 540 or
		// 390.
		if (!fromMainTab) {
			if (!fragment.resources.getBoolean(BookingBools.isTablet)) {
				spacerHeight = (spacerHeight * 0.9).toInt()
			}
		} else if (fragment.resources.getBoolean(BookingBools.isTablet)) {
			spacerHeight *= 0
		} else {
			spacerHeight = (spacerHeight * 0.65).toInt()
		}
		val lp = requireView().findViewById<View>(ViewIds.keyboardSpacer).layoutParams
		lp.height = spacerHeight
		requireView().findViewById<View>(ViewIds.keyboardSpacer).layoutParams = lp
	}

	private fun setupClickListeners(fragment:Fragment) {
		// Back / Close
		fragment.requireView().findViewById<ImageView>(ViewIds.backButton).setOnClickListener { onBackClick(fragment,it) }

		// Continue / Sign In
		fragment.requireView().findViewById<MaterialButton>(ViewIds.continueButton).setOnClickListener { onContinueButtonClick(it) }
		fragment.requireView().findViewById<MaterialButton>(ViewIds.createAccountButton).setOnClickListener { onCreateAccountClick(it) }
		fragment.requireView().findViewById<Button>(ViewIds.signInButton).setOnClickListener { onSignInButtonClick(it) }

		// Forgot password / Help
		fragment.requireView().findViewById<Button>(ViewIds.forgotPasswordButton).setOnClickListener { onForgotClick(it) }
		fragment.requireView().findViewById<TextView>(ViewIds.helpText).setOnClickListener { onHelpClick(it) }

		// Terms
		fragment.requireView().findViewById<TextView>(ViewIds.termsText).setOnClickListener { onTermsClick(it) }

		// Password field
		fragment.requireView().findViewById<EditText>(ViewIds.passwordInput).setOnEditorActionListener { v, actionId, event ->
			onEditorAction(v,actionId, event)
		}

		// Tablets with a separate passwordToggle view use its click. Every other layout detects
		// taps on the password field's end drawable.
		if (fragment.resources.getBoolean(BookingBools.isTablet)) {
			if (fragment.requireView().findViewById<ImageView>(ViewIds.passwordToggle) != null){
				fragment.requireView().findViewById<ImageView>(ViewIds.passwordToggle).setOnClickListener {
					onPasswordToggleClick(
						it
					)
				}
			}else{
				fragment.requireView().findViewById<EditText>(ViewIds.passwordInput).setOnTouchListener(passwordTouchListener)
			}
		}else{
			fragment.requireView().findViewById<EditText>(ViewIds.passwordInput).setOnTouchListener(passwordTouchListener)
		}

		// Layout listener
		fragment.view?.findViewById<View>(ViewIds.loginLayout)?.let { loginLayout ->
			loginLayout.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
		}
	}

	private fun onBackClick(fragment:Fragment,view:View) {
		fragment.activity?.onBackPressed()
	}
	private fun onContinueButtonClick(view:View) = onContinueClick()
	private fun onCreateAccountClick(view:View) = viewModel.onCreateAccount()
	private fun onSignInButtonClick(view:View) = onSignInClick()
	private fun onForgotClick(view:View)= viewModel.onForgotPassword()
	private fun onHelpClick(view:View)= viewModel.onHelp()
	private fun onTermsClick(view:View) = viewModel.onTerms()
	private fun onEditorAction(view:View, actionId:Int, event: KeyEvent?): Boolean {
		// Enter with a key event, or IME "done", triggers sign-in. Returning false leaves the
		// action unhandled, so the default editor behaviour still runs.
		if ((event != null) && (event.keyCode == KeyEvent.KEYCODE_ENTER)|| actionId==EditorInfo.IME_ACTION_DONE) {
			onSignInClick() // Trigger the same action
		}
		return false
	}
	private fun onPasswordToggleClick(view: View) {
		togglePasswordVisibility(true)
	}

	private fun showAlertDialog(alert: LoginViewModel.Event.ShowAlert) {
		val builder = AlertDialog.Builder(fragment.requireActivity())
		builder.setMessage(alert.message)
		builder.setNegativeButton(alert.negativeText) { dialog, which ->
			onAlertPositive(alert,dialog,which)
			return@setNegativeButton
		}

		val dialog = builder.create()
		// Outside touches don't close the dialog, but back still cancels it. Both the button and
		// cancelling run alert.onConfirm, so every way out of the dialog confirms.
		dialog.setCanceledOnTouchOutside(false)
		dialog.setOnCancelListener { onAlertCancel(alert,it) }
		dialog.show()
	}

	private fun onAlertPositive(alert: LoginViewModel.Event.ShowAlert, dialog:DialogInterface?, which:Int) {
		alert.onConfirm()
		dialog?.dismiss()
	}
	private fun onAlertCancel(alert:LoginViewModel.Event.ShowAlert, dialog:DialogInterface) = alert.onConfirm()


	private fun showToast(text: String?) {
		val activity = requireActivity()
		if (activity != null) {
			Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
		}
	}

	private fun setInfoText(text: String?) {
		requireView().findViewById<TextView>(ViewIds.infoText).text = text
		if (text == null) {
			requireView().findViewById<View>(ViewIds.infoContainer).visibility = View.GONE
			requireView().findViewById<View>(ViewIds.infoText).visibility = View.GONE
		} else {
			requireView().findViewById<View>(ViewIds.infoContainer).visibility = View.VISIBLE
			requireView().findViewById<View>(ViewIds.infoText).visibility = View.VISIBLE
		}
	}

	fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// resultCode is not passed on; handleSignInResult gets only the request code and data.
		handleSignInResult(viewModel, fragment.requireContext(), requestCode, data)
	}

	fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		val arguments = fragment.arguments
		if (arguments != null) {
			arguments.size()
		}

		EditTextBinding(viewModel.usernameLiveData(), fragment.requireView().findViewById(ViewIds.usernameInput))
		EditTextBinding(viewModel.passwordLiveData(), fragment.requireView().findViewById(ViewIds.passwordInput))

		// The observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
		// and are added again on the next onViewCreated.
		viewModel.messageLiveData().observe(fragment.viewLifecycleOwner) {
			onMessageChanged(fragment, it)
		}
		viewModel.errorLiveData().observe(fragment.viewLifecycleOwner) {
			onErrorChanged(fragment, it)
		}
		viewModel.buttonEnabledLiveData().observe(fragment.viewLifecycleOwner) {
			updateButtonEnabled(fragment ,it)
		}
		viewModel.loadingLiveData().observe(fragment.viewLifecycleOwner) {
			onLoadingChanged(fragment, it)
		}
		viewModel.eventLiveData().observe(fragment.viewLifecycleOwner, eventObserver)
		viewModel.autoLoginLiveData().observe(fragment.viewLifecycleOwner) {
			onAutoLogin(it)
		}

		// This runs after the bindings and observers. It also registers the global layout listener
		// that starts keyboard tracking.
		setupClickListeners(fragment)
	}

	/**
	 * This affects both the spacer height and where navigateAfterLogin goes, so it must be set
	 * before the keyboard first opens and before login completes.
	 */
	fun setFromMainTab(value: Boolean) {
		fromMainTab = value
	}
}
