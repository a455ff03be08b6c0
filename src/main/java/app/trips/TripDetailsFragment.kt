/*
 * Shows a trip's legs as pages of a view pager, one ItineraryFragment per leg, with one tab per
 * leg in a TabLayout owned by the host TripDetailsActivity. The activity-scoped
 * TripDetailsViewModel drives it: pagerData builds the adapter and the tabs, and selectedIndex
 * selects a tab. A tab click moves the pager and writes the index back to the view model, which
 * then selects that same tab again. Swiping is turned off, so the tabs are the only way to change
 * pages.
 */
package app.trips

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.R
import app.core.DefaultBaseComponents
import com.jalvalor.android.trips.TripDetailsActivity
import com.jalvalor.android.view.LockableViewPager
import com.jalvalor.android.view.TabTextView
import com.google.android.material.tabs.TabLayout

class TripDetailsFragment : Fragment() {
    /**
     * Scoped to the activity, so the view model outlives this fragment's view and is shared with
     * anything else in that activity.
     */
    private val viewModel: TripDetailsViewModel by lazy {
        return@lazy ViewModelProvider(requireActivity()).get(TripDetailsViewModel::class.java)
    }

    /**
     * Null when the fragment is detached or hosted by another activity, and callers then skip the
     * tab work.
     */
    private val tabLayout: TabLayout?
        get() = (activity as? TripDetailsActivity)?.getTabLayout()

    /**
     * Kept so the listener from setupTabs can be removed before a new one is added and when the
     * view is destroyed, because the tab layout belongs to the activity and outlives this view.
     */
    private var tabSelectedListener: TabLayout.OnTabSelectedListener? = null

    private fun createTabView(tab: TripDetailsViewModel.PagerAndTabData): View {
        val tabView = LayoutInflater.from(context)
                .inflate(R.layout.tab_trip_legs_header_tab, null)

        tabView.findViewById<TabTextView>(R.id.tab_trip_leg_header_date_tab_title)
                .text = tab.locationsText.resolve(activity)
        tabView.findViewById<TabTextView>(R.id.tab_trip_leg_header_date_tab_subtitle)
                .text = tab.dateText

        tabView.findViewById<ImageView>(R.id.ic_trip_leg).setImageResource(tab.imageResourceId)

        return tabView
    }

    /**
     * setupWithViewPager creates one tab per adapter page, so this must run after onTabsLoaded
     * sets the adapter. The loop then matches tabs to items by index.
     */
    private fun setupTabs(items: List<TripDetailsViewModel.PagerAndTabData>) {
        val tabsLayout = tabLayout ?: return
        var i = 0

        requireView().findViewById<LockableViewPager>(R.id.tripsViewPager).apply {
            tabsLayout.setupWithViewPager(this)
        }
        // One tab fills and scrolls, two tabs share the width equally, and three or more scroll
        // centered. An empty list also takes the last branch.
        when (items.size) {
            1 -> {
                tabsLayout.tabGravity = TabLayout.GRAVITY_FILL
                tabsLayout.tabMode = TabLayout.MODE_SCROLLABLE
            }
            2 -> {
                tabsLayout.tabGravity = TabLayout.GRAVITY_FILL
                tabsLayout.tabMode = TabLayout.MODE_FIXED
            }
            else -> {
                tabsLayout.tabGravity = TabLayout.GRAVITY_CENTER
                tabsLayout.tabMode = TabLayout.MODE_SCROLLABLE
            }
        }

        for (tab in items) {
            tabsLayout.getTabAt(i++)?.apply {
                customView = createTabView(tab)
                // Tabs are selected here before the new listener below is attached.
                if (tab.isSelected) select()
            }
        }

        // Removing the previous listener stops duplicate callbacks when pagerData emits again.
        tabSelectedListener?.let { tabsLayout.removeOnTabSelectedListener(it) }
        tabsLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit

            override fun onTabSelected(tab: TabLayout.Tab) {
                requireView().findViewById<LockableViewPager>(R.id.tripsViewPager).currentItem = tab.position
                viewModel.setSelectedIndex(tab.position)
            }
        }.also { tabSelectedListener = it })
    }

    private fun onTabsLoaded(loadedTabs: List<TripDetailsViewModel.PagerAndTabData>) {
        // Creates new fragments on each pagerData emission. Passing childFragmentManager ties them
        // to this fragment.
        val fragments = loadedTabs.map { ItineraryFragment.newInstance(it.fragmentArguments) }

        requireView().findViewById<LockableViewPager>(R.id.tripsViewPager).apply {
            adapter = TripsPagerAdapter(childFragmentManager, fragments)
        }

        setupTabs(loadedTabs)
    }

    /**
     * A null tab layout or an index outside the tab count makes getTabAt return null, and the
     * selection stays unchanged.
     */
    private fun onSelectedTab(selectedIndex: Int) {
        tabLayout?.getTabAt(selectedIndex)?.select()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.trips_mbp_details_root, container, false) as ViewGroup

    override fun onDestroyView() {
        // The tab layout outlives this view, and its listener calls requireView, so the listener
        // is detached before the view goes away.
        tabSelectedListener?.let { tabLayout?.removeOnTabSelectedListener(it) }
        tabSelectedListener = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        DefaultBaseComponents.localRepository.trackScreen("Home - MyTrips - Details")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Disable horizontal swiping through the fragments, navigation goes through the tabs
        this.requireView().findViewById<LockableViewPager>(R.id.tripsViewPager).setSwipeable(false)
        // Both observers are bound to the view's lifecycle, so they stop with the view and deliver
        // the latest values again when a new view is created.
        viewModel.pagerData.observe(viewLifecycleOwner) { onTabsLoaded(it) }
        viewModel.selectedIndex.observe(viewLifecycleOwner) { onSelectedTab(it) }
    }
}
