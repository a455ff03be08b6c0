package app.onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class IntroPagerAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
    /**
     *  Only the fragments set by calling the setFragments() method
     *  are displayed in the view pager
     */
    private val fragments: MutableList<Fragment> = mutableListOf<Fragment>()

    override fun getItemCount() = fragments.size

    override fun createFragment(position: Int) = fragments[position]

    /**
     * Replaces the whole list and refreshes the pager; createFragment returns these same instances
     * rather than building new ones.
     */
    fun setFragments(list: List<Fragment>) {
        fragments.apply {
            clear(); addAll(list)
        }
        notifyDataSetChanged()
    }
}
