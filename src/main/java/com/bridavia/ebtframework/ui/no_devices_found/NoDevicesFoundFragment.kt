/*
 * Shows the screen reached when no devices are found, with a toolbar and a button that sends the
 * user back to the update-EBT destination through the navigation graph.
 */
package com.bridavia.ebtframework.ui.no_devices_found

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.databinding.BridaviaFragmentNoDevicesFoundBinding
import com.bridavia.ebtframework.ui.BridaviaFragment

class NoDevicesFoundFragment : BridaviaFragment() {

    private lateinit var binding: BridaviaFragmentNoDevicesFoundBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        binding = BridaviaFragmentNoDevicesFoundBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = this
        setupToolbar(binding.toolbar,false)

        binding.btnTryAgain.setOnClickListener {
            // Navigates by raw action ID, so no arguments bundle is passed and the two flags that
            // NoDevicesFoundFragmentDirections can carry are not set here.
            findNavController().navigate(R.id.action_destination_no_devices_found_to_destination_update_ebt)
        }

        return binding.root
    }
}
