/*
 * Provides the shared base for the framework's screens: it checks the Bluetooth prerequisites,
 * maps flow states to navigation actions, builds the two toolbar variants with their profile
 * popup, and animates loading dots. Helpers are resolved in onCreate, so subclasses must not call
 * checkBluetoothPrerequisites earlier. Each setupToolbar call rebuilds the popup. The back
 * callback registered in onStart then either closes that popup or hands the press on to the
 * overridable onBackPressed lambda. The loading-dot animation loops on the shared handler until
 * stopAnimatingLoadingDots clears it.
 */
package com.bridavia.ebtframework.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.databinding.BridaviaPopupProfileBinding
import com.bridavia.ebtframework.databinding.BridaviaToolbarBinding
import com.bridavia.ebtframework.databinding.BridaviaToolbarEbtBinding
import com.bridavia.ebtframework.di.injection
import com.bridavia.ebtframework.model.Closable
import com.bridavia.ebtframework.model.FrameWorkFlowState
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtframework.ui.ready_to_check_in_bag.ReadyToCheckInBagFragment
import com.bridavia.ebtframework.ui.ready_to_check_in_bag.ReadyToCheckInBagFragmentDirections
import com.bridavia.ebtframework.ui.ready_to_check_in_boarding_passes.ReadyToCheckInBoardingPassesFragment
import com.bridavia.ebtframework.ui.ready_to_check_in_boarding_passes.ReadyToCheckInBoardingPassesFragmentDirections
import com.bridavia.ebtframework.ui.start.StartFragment
import com.bridavia.ebtframework.util.ext.toIsClearingBundle
import com.bridavia.ebtframework.util.helper.BluetoothHelper
import com.bridavia.ebtframework.util.helper.LocationHelper
import com.bridavia.ebtframework.util.helper.PermissionHelper

/**
 * Abstract base type for fragments in this framework
 * Handles functions regarding permission, location and bluetooth
 * Manages the profile popup and provides 'back/get out' handling for each screen
 */
abstract class BridaviaFragment : Fragment() {
    protected lateinit var locationHelper: LocationHelper
    protected lateinit var permissionHelper: PermissionHelper
    /**
     * Created with no Looper argument, so it posts to the looper of the thread constructing the
     * fragment. Subclasses may share it, and stopAnimatingLoadingDots removes everything queued on
     * it.
     */
    internal val handler = Handler()
    private lateinit var bluetoothHelper: BluetoothHelper
    private lateinit var popupWindow: PopupWindow
    private lateinit var toolbarBinding: BridaviaToolbarBinding
    private lateinit var toolbarEbtBinding: BridaviaToolbarEbtBinding

    /**
     * Subclasses override this lambda to change what the EBT toolbar's back button and the
     * fall-through of the back callback do. By default it forwards the press to the activity.
     */
    open val onBackPressed = { activity?.onBackPressed() }

    /**
     * Returns true if the needed permissions are granted and location and bluetooth are enabled.
     * Otherwise ensures the necessary screen is navigated to and returns false.
     */
    protected fun checkBluetoothPrerequisites(isClearingTag: Boolean = false): Boolean {
        val args = isClearingTag.toIsClearingBundle()
        // The Bluetooth permission is only required from Android 12 (S) on; below it, location
        // permission alone passes this check. Permissions are checked first, then location, then
        // Bluetooth, so only the first missing prerequisite gets a screen, and each carries the
        // same clearing flag bundle.
        return if (permissionHelper.isLocationPermissionGranted() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || permissionHelper.isBluetoothPermissionGranted())) {
            if (!locationHelper.isLocationEnabled()) {
                findNavController().navigate(R.id.global_action_to_destination_location_disabled, args)
                false
            } else if (!bluetoothHelper.isBluetoothEnabled(context)) {
                findNavController().navigate(R.id.global_action_to_destination_bluetooth_disabled, args)
                false
            } else {
                true
            }
        } else {
            findNavController().navigate(R.id.global_action_to_destination_enable_permissions, args)
            false
        }
    }

    /**
     * Maps a flow state to the corresponding navigation action id, for example to navigate to ready to check or clearing.
     */
    protected fun getActionIdForFlow(flowState: FrameWorkFlowState) = when (flowState) {
        // Used as an expression over the enum, this when must cover every flow state, so adding a
        // state fails compilation until it gets an action here.
        FrameWorkFlowState.BOARDING_PASSES_FLOW -> R.id.global_action_to_destination_ready_to_check_in_boarding_passes
        FrameWorkFlowState.CHECK_IN_FLOW -> R.id.global_action_to_destination_ready_to_check_in
        FrameWorkFlowState.REGISTER_EBT_FLOW -> R.id.global_action_to_destination_start
        FrameWorkFlowState.CLEAR_EBT_FLOW -> R.id.global_action_to_destination_update_ebt
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These lateinit helpers are filled here, so any use before onCreate throws.
        bluetoothHelper = injection().bluetoothHelper
        locationHelper = injection().locationHelper
        permissionHelper = injection().permissionHelper
    }

    // We need this to override the back button callback when the popup is shown
    private val closePopupOnBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // While the popup is open, a back press only closes it and navigation is untouched.
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            } else {
                // Disable this callback, which enables the default behavior on the next call of onBackPressed()
                isEnabled = false
                // Invokes the onBackPressed property, not the activity method. With the default
                // lambda, the activity dispatches again and skips this now-disabled callback.
                onBackPressed()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering with the fragment as lifecycle owner means the dispatcher only consults this
        // callback while the fragment is started.
        requireActivity().onBackPressedDispatcher.addCallback(this, closePopupOnBackPressedCallback)
    }

    /**
     * Sets up the default toolbar
     */
    protected fun setupToolbar(
        binding: BridaviaToolbarBinding,
        showProfile: Boolean = false,
        showClose: Boolean = true,
        showBack: Boolean = false,
        titleResource: Int? = null,
        onBackPressed: () -> Unit = { findNavController().navigateUp() },
    ) {
        toolbarBinding = binding
        with(toolbarBinding) {
            // Uses the onBackPressed parameter, which shadows the property, so this toolbar
            // navigates up by default rather than calling the activity.
            btnBack.setOnClickListener { onBackPressed.invoke() }
            btnClose.setOnClickListener { (activity as? Closable)?.showCloseBridaviaFrameworkDialog() }
            btnProfile.setOnClickListener {
                showProfilePopupMenu()
                BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.PROFILE_OPEN)
            }
            // Only the start screen tints its close icon, using the login header colour.
            if (this@BridaviaFragment is StartFragment) {
                context?.let { btnClose.setColorFilter(ContextCompat.getColor(it, R.color.bridaviaLoginHeaderIcon)) }
            }
            btnBack.isVisible = showBack
            btnClose.isVisible = showClose
            btnProfile.isVisible = showProfile
            titleResource?.let {
                labelTitle.setText(titleResource)
            }
        }
        // Rebuilds the popup each time, so it shows the email address read at this moment.
        setupProfilePopupMenu()
    }

    /**
     * Sets up the EBT toolbar
     */
    protected fun setupToolbar(
        binding: BridaviaToolbarEbtBinding,
        showClose: Boolean = true,
        showBack: Boolean = false,
    ) {
        toolbarEbtBinding = binding
        with(toolbarEbtBinding) {
            // Qualified explicitly so the overridable property is used; this toolbar has no back
            // parameter of its own.
            btnBack.setOnClickListener { this@BridaviaFragment.onBackPressed.invoke() }
            btnClose.setOnClickListener { (activity as? Closable)?.showCloseBridaviaFrameworkDialog() }
            btnBack.isVisible = showBack
            btnClose.isVisible = showClose
        }
        // hide close button when back button is shown and close is requested
        if (showClose && showBack) {
            // Back wins: with both flags true, only the back button is visible.
            toolbarEbtBinding.btnClose.isVisible = false
        }

        setupProfilePopupMenu()
    }

    fun showNfcDisabled() {
        // Offers a shortcut to the system wireless settings, where NFC can be switched on.
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.bridavia_enable_nfc_title)
            .setMessage(R.string.bridavia_enable_nfc_description)
            .setPositiveButton(R.string.bridavia_enable_nfc_open_settings_button) { dialog, _ ->
                startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
                dialog.dismiss()
            }
            .setNegativeButton(R.string.bridavia_enable_nfc_cancel_button) { dialog, _ -> dialog.dismiss() }
            .create()
            .show()
    }

    private fun setupProfilePopupMenu() {
        val popupBinding = BridaviaPopupProfileBinding.inflate(LayoutInflater.from(requireContext()))
        // The address is copied into the binding once; later changes in the library are not
        // reflected until the popup is rebuilt.
        popupBinding.emailAddress = injection().bridaviaEbtLibrary.emailAddress

        popupWindow = PopupWindow(
            popupBinding.root,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // Touches outside the popup dismiss it.
            isOutsideTouchable = true
            elevation = 8f
        }

        popupBinding.holderChangeEmail.setOnClickListener {
            // The boarding-passes screen uses its own direction with a true argument. Every other
            // screen uses the global action to start.
            if (this@BridaviaFragment is ReadyToCheckInBoardingPassesFragment) {
                findNavController().navigate(
                    ReadyToCheckInBoardingPassesFragmentDirections.actionDestinationReadyToCheckInBoardingPassesToDestinationStart(true)
                )
            } else {
                findNavController().navigate(R.id.global_action_to_destination_start)
            }
            BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.PROFILE_CHANGE_EMAIL)
            popupWindow.dismiss()
        }

        popupBinding.holderClearTag.setOnClickListener {
            // Both screens pass true for both arguments of their update-EBT direction. On any
            // other screen this click only closes the popup.
            if (this@BridaviaFragment is ReadyToCheckInBoardingPassesFragment) {
                findNavController().navigate(
                    ReadyToCheckInBoardingPassesFragmentDirections.actionDestinationReadyToCheckInBoardingPassesToDestinationUpdateEbt(
                        true,
                        true
                    )
                )
            } else if (this@BridaviaFragment is ReadyToCheckInBagFragment) {
                findNavController().navigate(
                    ReadyToCheckInBagFragmentDirections.actionDestinationReadyToCheckInBagToDestinationUpdateEbt(
                        true,
                        true
                    )
                )
            }
            popupWindow.dismiss()
        }
    }

    private fun showProfilePopupMenu() {
        // Anchors to the default toolbar's profile button, so it relies on the
        // BridaviaToolbarBinding overload having run.
        popupWindow.showAsDropDown(toolbarBinding.btnProfile)
    }

    @SuppressLint("SetTextI18n")
    fun startAnimatingLoadingDots(textView: TextView, text: String) {
        // Clears any running loop first so that only one animation drives the text.
        stopAnimatingLoadingDots()
        // Trailing spaces keep the string length at text plus three from the first frame on.
        textView.text = text + " ".repeat(3)

        val runnable = object : Runnable {
            private var count = 1

            override fun run() {
                // Dots and spaces always total three. For "Loading" the frames cycle "Loading.  ",
                // "Loading.. ", "Loading..." and then back to one dot.
                textView.text = text + ".".repeat(count) + " ".repeat(3 - count)
                count++
                if (count > 3) count = 1
                // Reschedules itself every 800 ms until the handler is cleared.
                handler.postDelayed(this, 800)
            }
        }

        handler.post(runnable)
    }

    /**
     * The extension compiles to the same JVM signature (TextView, String) as the member above, so
     * it needs a distinct JVM name.
     */
    @JvmName("startAnimatingLoadingDotsOn")
    fun TextView.startAnimatingLoadingDots(text: String) = startAnimatingLoadingDots(this, text)

    fun stopAnimatingLoadingDots() {
        // A null token removes every pending callback and message on the handler, not only the dot
        // runnable.
        handler.removeCallbacksAndMessages(null)
    }
}
