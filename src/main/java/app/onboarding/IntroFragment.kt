/*
 * Hosts a four-page intro carousel whose dot indicator follows the selected page, and wires the
 * login, register and back controls. After the view is created, onViewCreated builds the pager and
 * its adapter first, then registers the page-change listener, and last applies the depth
 * transformer. Every view lookup goes through requireView, so these helpers only work while the
 * view exists.
 */
package app.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.api.AegeanUrls
import app.core.setDepthPageTransformer
import app.res.ColorResourceIds
import app.res.DimenResourceIds
import app.res.StringIds
import com.jalvalor.android.core.ui.BaseActivity
import com.jalvalor.android.login.milesandbonuslandingscreen.DotIndicatorLayout
import com.jalvalor.android.login.milesandbonuslandingscreen.MilesAndBonusLandingActivity
import com.jalvalor.android.webview.WebViewActivity

class IntroFragment : Fragment() {
    /**
     * Set in setupViewPager; reading it before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: IntroPagerAdapter
    /**
     * Fragment List to be set in the ViewPager Adapter
     */
    private val fragments = arrayListOf<Fragment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?  {
        return inflater.inflate(DimenResourceIds.introLayout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
        setupListeners()
        resetPager()
    }

    /**
     * Sets up the view pager
     */
    private fun setupViewPager() {
        // A new adapter is made each time the view is created. It is built from the activity, so
        // the activity's FragmentManager manages its page fragments.
        adapter = IntroPagerAdapter(requireActivity())
        val viewPager = requireView().findViewById<ViewPager2>(ColorResourceIds.introViewPager)!!
        viewPager.adapter = this.adapter
        // Cleared first so a recreated view holds exactly four pages instead of gaining another
        // four.
        fragments.clear()
        fragments.addAll(arrayListOf(
            IntroPageFragment.newInstance(
                0
            ),
            IntroPageFragment.newInstance(
                1
            ),
            IntroPageFragment.newInstance(
                2
            ),
            IntroPageFragment.newInstance(
                3
            )
        ))
        // The adapter copies the list into its own and notifies the pager, so the item count
        // becomes four.
        adapter.setFragments(fragments)

        // The pager starts at position 0, so the first dot is selected before any page-change
        // callback fires.
        requireView().findViewById<DotIndicatorLayout>(ColorResourceIds.dotIndicator)!!.selectDot(0)

        viewPager.isUserInputEnabled = true
    }

    private fun setupListeners() {
        requireView().findViewById<ViewPager2>(ColorResourceIds.introViewPager)!!.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                requireView().findViewById<DotIndicatorLayout>(ColorResourceIds.dotIndicator)!!.selectDot(position)
            }
        })

        // The cast assumes the host is the landing activity; any other host, or a detached
        // fragment, throws here.
        requireView().findViewById<Button>(ColorResourceIds.loginButton)!!.setOnClickListener {
            (activity as MilesAndBonusLandingActivity).startLoginForResult()
        }

        requireView().findViewById<Button>(ColorResourceIds.registerButton)!!.setOnClickListener {
            BaseActivity.openWebView(WebViewActivity::class.java,
                AegeanUrls.AegeanWebSite(context?.getString(StringIds.registrationPage)).uri,
                null,
                StringIds.registrationTitle,
                false)
        }

        requireView().findViewById<ImageView>(ColorResourceIds.backButton)!!.setOnClickListener {
            activity?.onBackPressed()
        }
    }

    /**
     * Public, but requireView throws if it is called when no view exists.
     */
    fun resetPager() {
        val pager = requireView().findViewById<ViewPager2>(ColorResourceIds.introViewPager)!!
        pager.setDepthPageTransformer()
    }
}
