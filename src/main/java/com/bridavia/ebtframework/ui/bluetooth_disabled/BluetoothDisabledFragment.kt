/*
 * Shows a screen asking the user to turn Bluetooth on and leaves it once the adapter reports that
 * it is on. The button either asks the system to enable Bluetooth or calls enable() directly, and
 * reports the tap to analytics. A receiver, active only between onStart and onStop, watches
 * adapter state broadcasts. On STATE_ON, if checkBluetoothPrerequisites accepts the isClearingTag
 * argument, it navigates to the action id that getActionIdForFlow picks for the framework's
 * current flow state, forwarding the same flag.
 */
package com.bridavia.ebtframework.ui.bluetooth_disabled

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.databinding.BridaviaFragmentBluetoothDisabledBinding
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtframework.model.analytics.ViewAppearEvent
import com.bridavia.ebtframework.ui.BridaviaFragment
import com.bridavia.ebtframework.util.ext.toIsClearingBundle

internal class BluetoothDisabledFragment : BridaviaFragment() {

    /**
     * Read lazily from the fragment's arguments; if the key is absent, isClearingTag is false.
     */
    private val args: BluetoothDisabledFragmentArgs by navArgs()
    /**
     * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: BridaviaFragmentBluetoothDisabledBinding

    override fun onStart() {
        super.onStart()
        // Registered here so that it pairs with the unregistration in onStop
        requireActivity().registerReceiver(bluetoothBroadcastReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = BridaviaFragmentBluetoothDisabledBinding.inflate(inflater, container, false)
        // Lets data-bound expressions in the layout observe LiveData against this fragment's
        // lifecycle.
        binding.lifecycleOwner = this@BluetoothDisabledFragment

        setupToolbar(binding.toolbar, false)

        binding.btnEnableBluetooth.setOnClickListener {
            // enable() only requests the change, so the screen moves on when the state broadcast
            // arrives, not here. From Android 13 enable() does nothing, so the system is asked to.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            } else {
                BluetoothAdapter.getDefaultAdapter().enable()
            }
            // The event is sent only when a listener is set, and it is sent as soon as the request
            // is made, whether or not Bluetooth actually turns on.
            BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.BLUETOOTH_DISABLED_TURN_ON)
        }

        // Sent each time the view is created, not once per fragment instance.
        BridaviaEbtFramework.getInstance().analyticsListener?.onViewAppear(ViewAppearEvent.BLUETOOTH_DISABLED)
        return binding.root
    }

    override fun onStop() {
        super.onStop()
        // Must stay paired with the registration in onStart, because unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        requireActivity().unregisterReceiver(bluetoothBroadcastReceiver)
    }

    /**
     * Although declared below onStart, the property is initialised when the fragment is
     * constructed, so it exists before onStart registers it.
     */
    private val bluetoothBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != null && action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                val state =
                    intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                // Only STATE_ON acts; TURNING_ON, TURNING_OFF and OFF leave the screen where it
                // is.
                when (state) {
                    BluetoothAdapter.STATE_ON -> {
                        // If the check fails, the screen stays and waits for a later broadcast.
                        if (checkBluetoothPrerequisites(args.isClearingTag)) {
                            // The destination follows the flow state at the moment the broadcast
                            // arrives, and the flag is passed on so the next screen keeps the same
                            // mode.
                            this@BluetoothDisabledFragment.findNavController().navigate(
                                getActionIdForFlow(
                                    BridaviaEbtFramework.getInstance().flowState
                                ),
                                args.isClearingTag.toIsClearingBundle(),
                            )
                        }
                    }
                }
            }
        }
    }
}
