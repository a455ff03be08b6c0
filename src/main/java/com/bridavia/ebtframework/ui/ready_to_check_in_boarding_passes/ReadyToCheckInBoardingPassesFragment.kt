/*
 * Renders a check-in list of each passenger's bags from an eligibility state held in a view model
 * obtained from the activity's store. Creation fetches the view model, inflates the binding and
 * reports a view-appear event, then view setup requests eligibility and starts observing. Each
 * state emission clears the container and inflates a loading row, an error row, or passenger
 * headers with bag rows. Tapping a bag stores it through selectBag and navigates either to the
 * dangerous-goods screen or straight to the checking-bag-in screen, depending on whether a
 * non-empty dangerous-goods URL has been observed.
 */
package com.bridavia.ebtframework.ui.ready_to_check_in_boarding_passes

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bridavia.ebtframework.BridaviaEbtFramework
import com.bridavia.ebtframework.R
import com.bridavia.ebtframework.databinding.BridaviaFragmentReadyToCheckInBoardingPassesBinding
import com.bridavia.ebtframework.databinding.BridaviaLayoutPassengerBagBinding
import com.bridavia.ebtframework.databinding.BridaviaLayoutPassengerBagLoadingBinding
import com.bridavia.ebtframework.databinding.BridaviaLayoutPassengerNameBinding
import com.bridavia.ebtframework.databinding.BridaviaLayoutPassengerNoBagsBinding
import com.bridavia.ebtframework.databinding.BridaviaLayoutPassengerUnableToGetFlightsBinding
import com.bridavia.ebtframework.di.injection
import com.bridavia.ebtframework.model.Bag
import com.bridavia.ebtframework.model.EligibleResponse
import com.bridavia.ebtframework.model.EligibleState
import com.bridavia.ebtframework.model.analytics.ActionEvent
import com.bridavia.ebtframework.model.analytics.ViewAppearEvent
import com.bridavia.ebtframework.ui.BridaviaFragment
import com.bridavia.ebtframework.ui.BridaviaViewModel
import com.bridavia.ebtframework.util.ext.capitalizeWords
import java.util.Locale

/**
 * Boarding Passes - Ready to Check In
 */
class ReadyToCheckInBoardingPassesFragment : BridaviaFragment() {

    /**
     * Requested from the activity's ViewModelStore, so fragments that ask that same store for
     * BridaviaViewModel receive this instance, which is how the bag passed to selectBag reaches
     * the next screen.
     */
    private lateinit var viewModel: BridaviaViewModel
    private lateinit var binding: BridaviaFragmentReadyToCheckInBoardingPassesBinding
    /**
     * Written by the dangerousGoodsUrl observer and read only inside bag click listeners, so the
     * value current at tap time picks the destination, even for rows drawn before the URL arrived.
     */
    private var showDangerousGoods = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val factory = injection().viewModelFactory
        val owner = requireActivity().viewModelStore
        viewModel = ViewModelProvider(owner, factory)[BridaviaViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = BridaviaFragmentReadyToCheckInBoardingPassesBinding.inflate(
            inflater,
            container,
            false
        )
        // Lets data-bound expressions in the layout, such as the bag bound on each row, follow
        // this fragment's lifecycle.
        binding.lifecycleOwner = this

        setupToolbar(binding.toolbar, true)
        BridaviaEbtFramework.getInstance().analyticsListener?.onViewAppear(ViewAppearEvent.CHECK_IN)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, so coming back to this screen asks for eligibility again.
        viewModel.eligible()
        setObservers()
    }

    private fun setObservers() {
        // Observing with the view lifecycle detaches these callbacks when the view is destroyed,
        // before the binding is replaced.
        viewModel.eligibleState.observe(viewLifecycleOwner) { eligibleState ->
            renderEligibleState(eligibleState)
        }
        viewModel.dangerousGoodsUrl.observe(viewLifecycleOwner) { url ->
            showDangerousGoods = url.isNotEmpty()
            // Any non-empty URL turns on the dangerous-goods route; the page is loaded into the
            // preload web view.
            binding.webViewPreLoad.loadUrl(url)
        }
    }

    private fun renderEligibleState(eligibleState: EligibleState) {
        // Clearing first makes each emission replace the list instead of appending to it.
        binding.layoutBoardingPasses.removeAllViews()
        when (eligibleState) {
            is EligibleState.Loading -> BridaviaLayoutPassengerBagLoadingBinding.inflate(
                layoutInflater,
                binding.layoutBoardingPasses,
                true
            )
            is EligibleState.Error -> BridaviaLayoutPassengerUnableToGetFlightsBinding.inflate(
                layoutInflater,
                binding.layoutBoardingPasses,
                true
            )
            is EligibleState.Success -> renderBagsList(eligibleState.eligibleResponses)
        }
    }

    @SuppressLint("DefaultLocale")
    private fun renderBagsList(eligibleResponses: List<EligibleResponse>) {
        // Only consecutive responses with the same name share a header: names A, A, B give two
        // headers, while A, B, A give three. Starting at null means a first response whose name is
        // null gets no header.
        var previousPassengerName: String? = null

        eligibleResponses.forEach { eligibleResponse ->
            // Passenger name
            if (previousPassengerName != eligibleResponse.passengerName) {
                val passengerNameBinding =
                    BridaviaLayoutPassengerNameBinding.inflate(
                        layoutInflater,
                        binding.layoutBoardingPasses,
                        true
                    )
                // A header is still inflated for a null name that follows a non-null one, but its
                // text stays unset.
                eligibleResponse.passengerName?.let { passengerName ->
                    passengerNameBinding.tvPassengerName.text =
                        passengerName.lowercase(Locale.getDefault()).capitalizeWords()
                }
            }
            previousPassengerName = eligibleResponse.passengerName

            // Passenger bags
            if (getAllGroupedBags(eligibleResponses).isEmpty()) {
                // No bags found for this trip
                BridaviaLayoutPassengerNoBagsBinding.inflate(
                    layoutInflater,
                    binding.layoutBoardingPasses,
                    true
                )
                // Skipping here also skips the trailing space row; when the whole trip has no
                // bags, each response adds its own no-bags row.
                return@forEach
            } else if (eligibleResponse.bags.isNullOrEmpty()) {
                // No bags found for this passenger
                BridaviaLayoutPassengerNoBagsBinding.inflate(
                    layoutInflater,
                    binding.layoutBoardingPasses,
                    true
                )
            } else {
                // Bag rows
                eligibleResponse.bags?.forEachIndexed { index, bag ->
                    val bagBinding =
                        BridaviaLayoutPassengerBagBinding.inflate(
                            layoutInflater,
                            binding.layoutBoardingPasses,
                            true
                        )

                    // Set background and click listener
                    bagBinding.root.setOnClickListener {
                        // Save selected object
                        viewModel.selectBag(bag)
                        // Navigation
                        if (showDangerousGoods) {
                            // The selected bag was saved just above, so the next screen can read
                            // it from the shared view model.
                            findNavController().navigate(
                                R.id.action_destination_ready_to_check_in_boarding_passes_to_destination_dangerous_goods
                            )
                        } else {
                            findNavController().navigate(
                                R.id.action_destination_ready_to_check_in_boarding_passes_to_destination_checking_bag_in
                            )
                            // The check-in analytics event is sent only on this direct route, not
                            // when going through dangerous goods.
                            BridaviaEbtFramework.getInstance().analyticsListener?.onAction(ActionEvent.CHECK_IN_BAG)
                        }
                    }
                    // The shape depends on the bag's position within this passenger's list, so the
                    // rows look like one grouped card.
                    bagBinding.root.background = ResourcesCompat.getDrawable(
                        bagBinding.root.resources,
                        getBackgroundDrawableId(
                            eligibleResponse.bags!!.size,
                            index
                        ), null
                    )

                    // Bag info
                    bagBinding.bag = bag

                    // Bag divider
                    if (needToAddBagDivider(eligibleResponse.bags!!.size, index)) {
                        // The divider goes after the bag row just inflated, separating it from the
                        // next bag.
                        layoutInflater.inflate(
                            R.layout.bridavia_layout_passenger_bag_divider,
                            binding.layoutBoardingPasses,
                            true
                        )
                    }
                }
            }

            // Empty space
            layoutInflater.inflate(
                R.layout.bridavia_layout_passenger_bag_space,
                binding.layoutBoardingPasses,
                true
            )
        }
    }

    /**
     * Flattens every passenger's bags, treating null as empty, and groups them by line1; the
     * caller only tests whether the map is empty, which happens when no response has any bag.
     */
    private fun getAllGroupedBags(eligibleResponses: List<EligibleResponse>): Map<String, List<Bag>> =
        eligibleResponses.flatMap {
            it.bags ?: emptyList()
        }.groupBy { it.line1 }

    /**
     * Example with size 3: index 0 gets rounded_top, index 1 the plain background, index 2
     * rounded_bottom; a single bag gets fully rounded corners.
     */
    private fun getBackgroundDrawableId(size: Int, index: Int): Int {
        if (size == 1) {
            return R.drawable.bridavia_bg_bag_rounded
        } else if (size > 1 && index == 0) {
            return R.drawable.bridavia_bg_bag_rounded_top
        } else if (size > 1 && index == (size - 1)) {
            return R.drawable.bridavia_bg_bag_rounded_bottom
        }
        return R.drawable.bridavia_bg_bag
    }

    /**
     * True exactly when size > 1 and index < size - 1, so every bag but the last gets a divider:
     * size 3 puts dividers after indexes 0 and 1, and size 1 adds none.
     */
    private fun needToAddBagDivider(size: Int, index: Int) =
        (size > 1 && index == 0) || (size > 1 && index < (size - 1))

}
