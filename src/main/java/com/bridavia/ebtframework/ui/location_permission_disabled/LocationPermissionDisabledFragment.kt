/*
 * Shows a screen saying location permission is off, with a button that opens the app's system
 * settings. Each time the fragment resumes, including on return from settings, it checks the
 * permissions again. Once location permission is granted, Bluetooth permission is granted on API
 * 31 and above, and the Bluetooth prerequisites pass, it navigates to the action chosen for the
 * current flow state. That navigation passes on the isClearingTag argument it received. Screen
 * views, settings clicks and the location permission result are reported to the analytics listener
 * when one is set.
 */
package com.bridavia.ebtframework.ui.location_permission_disabled

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.databinding.BridaviaFragmentLocationPermissionDisabledBinding
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtframework.model.analytics.StateEvent
import com.bridavia.ebtframework.model.analytics.ViewAppearEvent
import com.bridavia.ebtframework.ui.BridaviaFragment
import com.bridavia.ebtframework.util.ext.openAppSettings
import com.bridavia.ebtframework.util.ext.toIsClearingBundle

class LocationPermissionDisabledFragment : BridaviaFragment() {

    private val args: LocationPermissionDisabledFragmentArgs by navArgs()

    private lateinit var binding: BridaviaFragmentLocationPermissionDisabledBinding

    /**
     * Looks up the app's label on every access, so it needs the fragment to be attached, because
     * requireContext throws otherwise.
     */
    private val appName: String
        get() = requireContext().getString(requireContext().applicationInfo.labelRes)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =
            BridaviaFragmentLocationPermissionDisabledBinding.inflate(inflater, container, false)
        // Lets data-bound expressions in the layout follow this fragment's lifecycle.
        binding.lifecycleOwner = this

        setupToolbar(binding.toolbar, false)

        binding.tvLocationPermissionDisabledDescription.text =
            getString(R.string.bridavia_location_permission_off_text, appName)

        binding.actionOpenSettings.setOnClickListener {
            // If the fragment is detached, activity is null and no settings screen opens, but the
            // analytics action below is still sent.
            activity?.openAppSettings()
            BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.LOCATION_DISABLED_OPEN_SETTINGS)
        }

        BridaviaEbtFramework.getInstance().analyticsListener?.onViewAppear(ViewAppearEvent.LOCATION_DISABLED)

        return binding.root
    }

    /**
     * Checking here rather than once in onCreateView means that granting the permission in system
     * settings moves the flow on as soon as the user comes back.
     */
    override fun onResume() {
        super.onResume()

        // Below API 31 Bluetooth has no runtime permission, so there the location permission
        // alone lets the screen continue.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || permissionHelper.isBluetoothPermissionGranted()) {
            // All permissions and Bluetooth prerequisites are fulfilled -> continue with the running flow
            if (permissionHelper.isLocationPermissionGranted()
                && checkBluetoothPrerequisites(args.isClearingTag)
            ) {
                // The destination depends on the framework-wide flowState, and the clearing flag
                // is forwarded so the next screen keeps the same mode.
                findNavController().navigate(
                    getActionIdForFlow(BridaviaEbtFramework.getInstance().flowState),
                    args.isClearingTag.toIsClearingBundle()
                )
            }
        }

        // This state event is sent on every resume, even when the navigation above has just run,
        // so repeated resumes report the result repeatedly.
        if (permissionHelper.isLocationPermissionGranted())
            BridaviaEbtFramework.getInstance().analyticsListener?.onStateChange(StateEvent.REQUEST_PERMISSIONS_LOCATION_ACCEPTED)
        else
            BridaviaEbtFramework.getInstance().analyticsListener?.onStateChange(StateEvent.REQUEST_PERMISSIONS_LOCATION_DENIED)
    }
}
