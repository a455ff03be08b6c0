/*
 * Runs the bag check-in step and shows its progress. onCreate gets the activity-scoped
 * BridaviaViewModel and starts a check-in. Each BagCheckInState event from bagCheckInState is
 * written into the layout binding and sets whether the close button shows. A Success state
 * schedules navigation to the tag update after SHOW_BAGGAGE_CHECK_IN_SUCCESS_DELAY_MILLIS. onStop
 * clears the handler's pending work, so that delayed navigation cannot run after the screen has
 * stopped.
 */
package com.bridavia.ebtframework.ui.checking_bag_in

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.databinding.BridaviaFragmentCheckingBagInBinding
import com.bridavia.ebtframework.di.injection
import com.bridavia.ebtframework.model.BagCheckInState
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtframework.model.analytics.ViewAppearEvent
import com.bridavia.ebtframework.ui.BridaviaFragment
import com.bridavia.ebtframework.ui.BridaviaViewModel
import com.bridavia.ebtframework.util.mvvm.EventObserver

internal class CheckingBagInFragment : BridaviaFragment() {


    private lateinit var binding: BridaviaFragmentCheckingBagInBinding
    private lateinit var viewModel: BridaviaViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModelFactory = injection().viewModelFactory
        // The ViewModel is taken from the activity's viewModelStore rather than the fragment's, so
        // this screen and other fragments in the same activity share one instance and its check-in
        // state.
        viewModel = ViewModelProvider(requireActivity().viewModelStore, viewModelFactory).get(
                BridaviaViewModel::class.java
        )
        // The check-in starts in onCreate, not onCreateView, so it runs once per fragment
        // instance. It is not restarted each time the view is rebuilt, for example after returning
        // from the back stack.
        viewModel.checkIn()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        binding = BridaviaFragmentCheckingBagInBinding.inflate(layoutInflater, container, false)
        binding.lifecycleOwner = this
        setupToolbar(binding.toolbar, showBack = false, showClose = false)
        setupClickListeners()
        BridaviaEbtFramework.getInstance().analyticsListener?.onViewAppear(ViewAppearEvent.CHECK_IN_LOADING)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupLiveData()
    }


    override fun onStop() {
        super.onStop()
        // Passing null removes every pending callback and message on the handler, including the
        // delayed navigation posted on Success. If the screen stops within the 2,000 ms window,
        // that navigation never happens.
        handler.removeCallbacksAndMessages(null)
    }

    /*
     * Private methods
     */

    private fun setupLiveData() {
        // Observing with viewLifecycleOwner ties the observer to the view, so it is dropped when
        // the view is destroyed even if the fragment itself survives.
        viewModel.bagCheckInState.observe(viewLifecycleOwner, EventObserver { bagCheckInState ->
            renderBagCheckInState(bagCheckInState)
        })
    }

    private fun setupClickListeners() {
        // The retry uses the same checkIn() call as onCreate, so the same state sequence is
        // delivered to renderBagCheckInState.
        binding.layoutBagCheckInError.btnTryAgain.setOnClickListener {
            viewModel.checkIn()
            BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.CHECK_IN_LOADING_TRY_AGAIN)
        }
    }

    private fun renderBagCheckInState(bagCheckInState: BagCheckInState) {
        binding.bagCheckInState = bagCheckInState
        // Example: a Success state first shows the success layout through the binding, and then
        // 2,000 ms later navigates to the update-EBT destination.
        if (bagCheckInState == BagCheckInState.Success) {
            handler.postDelayed(
                    { findNavController().navigate(R.id.action_destination_checking_bag_in_to_destination_update_ebt) },
                    SHOW_BAGGAGE_CHECK_IN_SUCCESS_DELAY_MILLIS
            )
        }
        // Close is hidden only during Loading. Success and every other state show it.
        binding.toolbar.btnClose.visibility = when (bagCheckInState) {
            BagCheckInState.Loading -> { View.INVISIBLE} //Hide the close button while loading
            else -> { View.VISIBLE }
        }
    }

}

/** How long the check-in success stays on screen before the tag update starts. */
const val SHOW_BAGGAGE_CHECK_IN_SUCCESS_DELAY_MILLIS = 2_000L
