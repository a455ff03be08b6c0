/*
 * Serves a fixed list of fragments to a pager by position, with the page count equal to the list
 * size.
 */
package app.trips

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TripsPagerAdapter(
        fm: FragmentManager,
        private val fragments: List<Fragment>
) : FragmentPagerAdapter(fm, 1) { // 1: only the current fragment is resumed

    override fun getCount() = fragments.size

    override fun getItem(position: Int) = fragments[position]

}
