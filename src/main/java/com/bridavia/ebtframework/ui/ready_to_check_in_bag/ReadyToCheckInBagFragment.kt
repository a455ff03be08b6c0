/*
 * Shows the ready-to-check-in-bag screen and decides where the check-in button leads. It shares
 * the activity-scoped BridaviaViewModel, watches its dangerous-goods URL once the view exists,
 * loads that URL into the layout's web view and records whether it was non-empty. The button then
 * routes to the dangerous-goods screen when that flag is set, and otherwise straight to checking
 * the bag in.
 */
package com.bridavia.ebtframework.ui.ready_to_check_in_bag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.databinding.BridaviaFragmentReadyToCheckInBagBinding
import com.bridavia.ebtframework.di.injection
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtframework.ui.BridaviaFragment
import com.bridavia.ebtframework.ui.BridaviaViewModel

class ReadyToCheckInBagFragment : BridaviaFragment() {

    private lateinit var binding: BridaviaFragmentReadyToCheckInBagBinding
    private lateinit var viewModel: BridaviaViewModel
    /**
     * Stays false until the first URL arrives, so a tap before then takes the direct check-in
     * path.
     */
    private var showDangerousGoods: Boolean = false

    private fun setObserver() {
        // Tied to the view's lifecycle, so the observer is dropped when the view is destroyed and
        // re-added on the next onViewCreated, where LiveData hands over the latest URL again.
        viewModel.dangerousGoodsUrl.observe(viewLifecycleOwner,  { dangerousGoodsUrl ->
            showDangerousGoods = dangerousGoodsUrl.isNotEmpty()
            binding.webViewPreLoad.loadUrl(dangerousGoodsUrl)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val viewModelFactory = injection().viewModelFactory
        // Uses the activity's store so this fragment shares one BridaviaViewModel with the others in
        // the activity.
        viewModel = ViewModelProvider(requireActivity().viewModelStore, viewModelFactory).get(BridaviaViewModel::class.java)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = BridaviaFragmentReadyToCheckInBagBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = this
        setupToolbar(binding.toolbar,true)
        binding.btnCheckIn.setOnClickListener {

            if (showDangerousGoods) {
                findNavController().navigate(R.id.action_destination_ready_to_check_in_bag_to_destination_dangerous_goods)
            } else {
                findNavController().navigate(R.id.action_destination_ready_to_check_in_bag_to_destination_checking_bag_in)
                // Analytics fires only on this direct path, and the call is skipped when no
                // listener is registered.
                BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.CHECK_IN_BAG)

            }

        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setObserver()
    }

}
