/*
 * Shows a screen asking the user to turn device location on, with a button that opens the system
 * location settings. On every resume it checks location again and, if location is on and the
 * Bluetooth prerequisites pass, navigates to the action chosen for the framework's current flow
 * state, carrying isClearingTag forward. Analytics go to the framework's optional listener on
 * appearance, on the button tap and on each resume.
 */
package com.bridavia.ebtframework.ui.location_disabled

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.databinding.BridaviaFragmentLocationDisabledBinding
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtframework.model.analytics.StateEvent
import com.bridavia.ebtframework.model.analytics.ViewAppearEvent
import com.bridavia.ebtframework.ui.BridaviaFragment
import com.bridavia.ebtframework.util.ext.toIsClearingBundle

class LocationDisabledFragment : BridaviaFragment() {
    private lateinit var binding: BridaviaFragmentLocationDisabledBinding
    /**
     * Read from the navigation arguments; isClearingTag is false when the caller did not set it.
     */
    private val args: LocationDisabledFragmentArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BridaviaFragmentLocationDisabledBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = this
        setupToolbar(binding.toolbar, false)
        binding.btnEnableLocation.setOnClickListener {
            // Hands off to the system settings screen; the user's choice is picked up in onResume
            // on return, not through a result callback.
            val settingsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivity(settingsIntent)
            BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.LOCATION_DISABLED_TURN_ON)
        }
        BridaviaEbtFramework.getInstance().analyticsListener?.onViewAppear(ViewAppearEvent.LOCATION_DISABLED)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Navigation happens only when both checks pass, so coming back with location still off
        // keeps the user on this screen.
        if (locationHelper.isLocationEnabled() && checkBluetoothPrerequisites(args.isClearingTag)) {
            this.findNavController().navigate(
                getActionIdForFlow(BridaviaEbtFramework.getInstance().flowState),
                args.isClearingTag.toIsClearingBundle()
            )
        }
        // Runs on every resume whether or not navigation fired above, so a resume that navigates
        // away still reports the location state.
        if (locationHelper.isLocationEnabled()) {
            BridaviaEbtFramework.getInstance().analyticsListener?.onStateChange(StateEvent.REQUEST_PERMISSIONS_LOCATION_ON)
        } else {
            BridaviaEbtFramework.getInstance().analyticsListener?.onStateChange(StateEvent.REQUEST_PERMISSIONS_LOCATION_OFF)
        }
    }
}
