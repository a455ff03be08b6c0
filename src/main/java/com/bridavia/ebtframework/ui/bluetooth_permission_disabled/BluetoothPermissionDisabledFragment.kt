/*
 * Shows a screen saying the app's Bluetooth permission is off, with the app's label filled into
 * the message and a button that opens the app's system settings. Every time the screen resumes, it
 * rechecks the permissions and prerequisites and may navigate onward, passing on the isClearingTag
 * argument it received through navArgs unchanged. It reports when the view appears, when the
 * settings button is tapped, and the Bluetooth permission state on each resume to the framework's
 * analytics listener, if one is set.
 */
package com.bridavia.ebtframework.ui.bluetooth_permission_disabled

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.databinding.BridaviaFragmentBluetoothPermissionDisabledBinding
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtframework.model.analytics.StateEvent
import com.bridavia.ebtframework.model.analytics.ViewAppearEvent
import com.bridavia.ebtframework.ui.BridaviaFragment
import com.bridavia.ebtframework.util.ext.openAppSettings
import com.bridavia.ebtframework.util.ext.toIsClearingBundle

internal class BluetoothPermissionDisabledFragment : BridaviaFragment() {

    private lateinit var binding: BridaviaFragmentBluetoothPermissionDisabledBinding

    /**
     * Recomputed on every access from the application's label resource id, so it needs an attached
     * context because requireContext throws once the fragment is detached.
     */
    private val appName: String
        get() = requireContext().getString(requireContext().applicationInfo.labelRes)

    private val args: BluetoothPermissionDisabledFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =
            BridaviaFragmentBluetoothPermissionDisabledBinding.inflate(inflater, container, false)
        // Lets any LiveData bound in the layout update the views while this fragment is active.
        binding.lifecycleOwner = this

        setupToolbar(binding.toolbar, false)

        binding.labelBluetoothPermissionDisabledDescription.text =
            getString(R.string.bridavia_bluetooth_permission_off_text, appName)

        binding.actionOpenSettings.setOnClickListener {
            // If the fragment has no activity, the safe call skips opening settings, but the
            // analytics event below is still sent.
            activity?.openAppSettings()
            BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.BLUETOOTH_DISABLED_OPEN_SETTINGS)
        }

        BridaviaEbtFramework.getInstance().analyticsListener?.onViewAppear(ViewAppearEvent.BLUETOOTH_DISABLED)
        return binding.root
    }

    /**
     * Runs on first show and after each return from settings. Navigation happens only on API 31+
     * when both permissions are granted and the prerequisite check passes for the current
     * isClearingTag, to the running flow's screen with the same isClearingTag.
     */
    override fun onResume() {
        super.onResume()

        // The conditions short-circuit from left to right, so checkBluetoothPrerequisites runs
        // only on API 31+ after both permission checks return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            permissionHelper.isBluetoothPermissionGranted() &&
            permissionHelper.isLocationPermissionGranted() &&
            checkBluetoothPrerequisites(args.isClearingTag)
        ) {
            // The destination depends on the framework's current flowState, so the same resume can
            // lead to different screens in different flows.
            findNavController().navigate(
                getActionIdForFlow(BridaviaEbtFramework.getInstance().flowState),
                args.isClearingTag.toIsClearingBundle()
            )
        }

        // This runs on every resume, even right after the navigation above, so returning from
        // settings twice without a change reports the same state twice.
        if (permissionHelper.isBluetoothPermissionGranted()) {
            BridaviaEbtFramework.getInstance().analyticsListener?.onStateChange(StateEvent.REQUEST_PERMISSIONS_BLUETOOTH_ACCEPTED)
        } else {
            BridaviaEbtFramework.getInstance().analyticsListener?.onStateChange(StateEvent.REQUEST_PERMISSIONS_BLUETOOTH_DENIED)
        }
    }
}
