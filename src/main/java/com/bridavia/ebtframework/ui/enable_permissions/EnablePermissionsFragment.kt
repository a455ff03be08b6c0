/*
 * Runs the permissions step of the flow: the turn-on button asks for location first and then, on
 * API 31 (S) and later, for Bluetooth scan and connect. Each of the two result launchers re-checks
 * the outcome through permissionHelper. On a grant it calls checkBluetoothPrerequisites and, if
 * that passes, navigates to the action getActionIdForFlow picks from the framework's flowState. On
 * a denial it navigates to the matching permission-disabled screen. Every navigation carries
 * args.isClearingTag through toIsClearingBundle, and state events go to the framework's optional
 * analytics listener.
 */
package com.bridavia.ebtframework.ui.enable_permissions

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.databinding.BridaviaFragmentEnablePermissionsBinding
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtframework.model.analytics.StateEvent
import com.bridavia.ebtframework.model.analytics.ViewAppearEvent
import com.bridavia.ebtframework.ui.BridaviaFragment
import com.bridavia.ebtframework.util.ext.toIsClearingBundle

internal class EnablePermissionsFragment : BridaviaFragment() {

    /**
     * Parsed lazily on first access from the fragment's arguments, so a flag absent from them
     * reads as false.
     */
    private val args: EnablePermissionsFragmentArgs by navArgs()

    /**
     * Captured once when the fragment is constructed and may be null, so every report below uses a
     * safe call and is silently skipped without a listener.
     */
    private val analyticsListener = BridaviaEbtFramework.getInstance().analyticsListener

    /**
     * Registered in a property initializer so the launcher exists before the fragment is created,
     * which the Activity Result API requires; launching it later from the click handler is then
     * allowed.
     */
    private val locationPermissionResultLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            // The callback ignores the result map and re-queries permissionHelper, so the branch
            // follows that helper's idea of granted rather than the dialog's raw answers.
            if (permissionHelper.isLocationPermissionGranted()) {

                // just need to make sure we have the permissions for the next step

                // bluetooth scan permission required for 31
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && !permissionHelper.isBluetoothPermissionGranted()) {
                    requestBluetoothPermission()
                } else {
                    // When the prerequisites check fails, this callback neither navigates nor
                    // reports the accepted event.
                    if (checkBluetoothPrerequisites(args.isClearingTag)) {
                        // The target is chosen from flowState as it stands when the result
                        // arrives, not when the fragment was created.
                        val action = getActionIdForFlow(BridaviaEbtFramework.getInstance().flowState)
                        findNavController().navigate(action, args.isClearingTag.toIsClearingBundle())

                        analyticsListener?.onStateChange(StateEvent.REQUEST_PERMISSIONS_LOCATION_ACCEPTED)
                    }
                }
            } else {
                // The denied event is sent before navigating to the location-permission-disabled
                // screen.
                analyticsListener?.onStateChange(StateEvent.REQUEST_PERMISSIONS_LOCATION_DENIED)

                // proceed to next step w/out required data (disabled screen)
                findNavController().navigate(
                    R.id.global_action_to_destination_location_permission_disabled,
                    args.isClearingTag.toIsClearingBundle()
                )
            }
        }

    /**
     * Mirrors the location launcher for Bluetooth; it is only launched through
     * requestBluetoothPermission, and both of its callers guard on API 31 and later.
     */
    private val bluetoothPermissionResultLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            if (permissionHelper.isBluetoothPermissionGranted()) {

                // make sure the other prerequisites are fulfilled before moving forward
                if (checkBluetoothPrerequisites(args.isClearingTag)) {
                    val action = getActionIdForFlow(BridaviaEbtFramework.getInstance().flowState)
                    findNavController().navigate(action, args.isClearingTag.toIsClearingBundle())

                    analyticsListener?.onStateChange(StateEvent.REQUEST_PERMISSIONS_BLUETOOTH_ACCEPTED)
                }
            } else {
                analyticsListener?.onStateChange(StateEvent.REQUEST_PERMISSIONS_BLUETOOTH_DENIED)

                // proceed to next step w/out required data (disabled screen)
                findNavController().navigate(
                    R.id.global_action_to_destination_bluetooth_permission_disabled,
                    args.isClearingTag.toIsClearingBundle()
                )
            }
        }

    private fun requestBluetoothPermission() {
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT exist as runtime permissions only from API 31,
        // which is why every call site checks VERSION_CODES.S first.
        bluetoothPermissionResultLauncher.launch(
            arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        )
    }

    private fun requestLocationPermission() {
        // Coarse and fine location are requested in one dialog, and the callback fires once for
        // the pair.
        locationPermissionResultLauncher.launch(
            arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
            )
        )
    }

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: BridaviaFragmentEnablePermissionsBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BridaviaFragmentEnablePermissionsBinding.inflate(inflater, container, false)
        // Lets data-binding expressions in the layout observe LiveData under this fragment's
        // lifecycle.
        binding.lifecycleOwner = this

        setupToolbar(binding.toolbar, false)

        // Missing permissions are reported as denied as soon as the view is built, before any tap,
        // so one denial can be reported here and again from a launcher callback.
        if (!permissionHelper.isLocationPermissionGranted()) {
            analyticsListener?.onStateChange(StateEvent.REQUEST_PERMISSIONS_LOCATION_DENIED)
        }

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && !permissionHelper.isBluetoothPermissionGranted()) {
            analyticsListener?.onStateChange(StateEvent.REQUEST_PERMISSIONS_BLUETOOTH_DENIED)
        }

        // If location is granted and Bluetooth is either granted or not needed below API 31, no
        // dialog opens and the tap only reports the action event.
        binding.actionTurnOn.setOnClickListener {
            // start with location permissions
            if (!permissionHelper.isLocationPermissionGranted()) {
                requestLocationPermission()
            } else {
                // the location permission callback also performs this check
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && !permissionHelper.isBluetoothPermissionGranted()) {
                    requestBluetoothPermission()
                }
            }

            // Reported on every tap, right after any launch call, because launch only starts the
            // request and returns at once.
            BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.REQUEST_PERMISSIONS_TURN_ON)
        }

        analyticsListener?.onViewAppear(ViewAppearEvent.REQUEST_PERMISSIONS)

        return binding.root
    }
}
