/*
 * Shows a scrolling menu of navigation options: either the hosting activity's root list, or the
 * children of one group passed in as a serialized argument. onCreate reads that argument first,
 * and onViewCreated then builds a MoreMenuAdapter over the chosen options, puts it in a
 * RecyclerView added to the menu container, and registers this fragment as the adapter's listener.
 * Clicks come back through that listener. Leaf entries go to a NavigationController, entries with
 * children open a group activity, tiles navigate to fixed options, and icons open external pages.
 * The other overrides give BaseFragment the toolbar, color, title and layout resources.
 */
package app.more.menu

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseFragment
import app.core.Language
import app.core.LocaleManager
import app.core.getBaseActivity
import app.navigation.NavigationController
import app.navigation.NavigationController.NavOpt
import app.res.ColorRes
import app.res.ColorResourceIds
import app.res.DimenResourceIds
import app.res.DrawableRes
import app.res.StringIds
import com.jalvalor.android.core.ui.BaseActivity as BaseNavigationActivity
import com.jalvalor.android.more.MoreGroupActivity
import com.jalvalor.android.view.CustomButtonTileLayout

class MoreFragment : BaseFragment(), MoreMenuAdapter.MenuListener {
    /**
     * Group whose children are listed. It is null when the fragment comes from create(), which
     * selects the root menu and keeps the toolbar visible.
     */
    private var moreGroup: NavOpt? = null
    /**
     * Assigned in onViewCreated; because it is lateinit, reading it before then throws.
     */
    private lateinit var moreMenuNavigationAdapter: MoreMenuAdapter

    private fun readArguments() {
        // The key must match the one newInstance writes. A missing bundle or key leaves the group
        // null, so the root menu is shown.
        moreGroup = arguments?.get("MORE_GROUP") as NavOpt?
    }

    override fun getScreenName(): String {
        // Only the three listed group subtypes get a name; any other non-null group yields an
        // empty string.
        return when (moreGroup) {
            null -> {
                "Home - More"
            }
            is NavOpt.Home -> {
                "Home - More - Bank Loyalty Schemes Menu"
            }
            is NavOpt.Menu2 -> {
                "Home - More - Info and Services Menu"
            }
            is NavOpt.Flights -> {
                "Home - More - Miles+Bonus Menu"
            }
            else -> ""
        }
    }

    override fun hasBackButton(): Boolean = false

    override fun hasHamburger(): Boolean = true

    override fun getHideActionBarOnScrollStartRes(): Int? = null

    override fun getTitleRes(): Int = DrawableRes.more_title_image

    override fun getBackground(): Int? = StringIds.more_title

    override fun getLogo(): Int? = ColorRes.more_logo

    override fun getToolbarColorRes(): Int = ColorRes.more_primary

    override fun getContentLayout(): Int = DimenResourceIds.fragment_more

    override fun getStatusBarColorRes(): Int = ColorRes.more_primary

    override fun getFragmentBackgroundColor(): Int? = ColorRes.more_primary

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onViewCreated, so moreGroup is already set when the options are chosen
        // there.
        readArguments()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a group argument the root menu of the hosting activity is shown
        val options = moreGroup?.childOptions ?: (activity as BaseNavigationActivity).navigationController.options
        // The non-null assertion throws if the fragment has no context at this point.
        moreMenuNavigationAdapter = context?.let { MoreMenuAdapter(it, options) }!!
        moreMenuNavigationAdapter.setListener(this)

        // Inside a group the fragment's own toolbar is hidden, while the root menu keeps it.
        if (moreGroup != null) {
            requireView().findViewById<Toolbar>(ColorResourceIds.toolbar)!!
                    .visibility = View.GONE
        }

        // The list is created in code and appended to the menu container from the layout. Fixed
        // size is declared because adapter changes are not expected to resize the list itself.
        val rv = MenuRecyclerView(requireActivity())
        rv.setBackgroundColor(ResourcesCompat.getColor(resources, ColorRes.more_menu_background, null))
        rv.layoutManager = LinearLayoutManager(activity)
        rv.setHasFixedSize(true)

        requireView()
                .findViewById<LinearLayout>(ColorResourceIds.menu_container)!!
                .addView(rv)
        rv.adapter = moreMenuNavigationAdapter
    }

    class MenuRecyclerView(activity: FragmentActivity) : RecyclerView(activity)

    override fun onItemClicked(nav: NavOpt, hasChildren: Boolean) {
        if (!hasChildren) {
            // A new NavigationController is built around the base activity on each click; with no
            // base activity the click does nothing.
            val controller = getBaseActivity()?.let { NavigationController(it) }
            controller?.navigate(nav)
        } else {
            // Entries with children open their own group screen
            MoreGroupActivity.start(nav)
        }
    }

    override fun onIconClick(v: View?) {
        // Dispatch is by the clicked view's id; a null view or an unlisted id does nothing.
        when (v?.id) {
            ColorResourceIds.social_facebook -> {
                // The Greek language selects one page id, and every other language selects the
                // other.
                if (LocaleManager.getInstance().getSelectedLanguage() == Language.GREEK) {
                    openFacebookPage(42477353781L)
                } else {
                    openFacebookPage(163548200416750L)
                }
            }
            ColorResourceIds.social_twitter -> {
                // These three open fixed web URLs directly, with no app-scheme attempt.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplecarrier")))
            }
            ColorResourceIds.social_instagram -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/examplecarrier/")))
            }
            ColorResourceIds.social_youtube -> {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/examplecarriervideo")))
            }
        }
    }

    /**
     * Both the app URI and the web URI are built from the same numeric page id.
     */
    private fun openFacebookPage(id: Long) {
        // Falls back to the web page when no app handles the fb:// link
        try {
            val uri = "fb://page/$id"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        } catch (e: Exception) {
            val uri = "https://www.facebook.com/$id"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        }
    }

    /**
     * The tile callback passes a child view, so the tile id is read from its parent. The cast
     * throws if v is null or its parent is not a CustomButtonTileLayout.
     */
    override fun onTileClick(v: View?) {
        val info = v?.parent as CustomButtonTileLayout
        // Tile ids other than the three listed are ignored.
        when (info.id) {
            ColorResourceIds.tile_check_in -> {
                navigateTo(NavOpt.CheckIn)
            }
            ColorResourceIds.tile_main_tab_home -> {
                navigateTo(NavOpt.MainTabHome)
            }
            ColorResourceIds.tile_mbp_full -> {
                navigateTo(NavOpt.MbpFull)
            }
        }
    }

    companion object {
        /**
         * Stores the group under the same key readArguments reads, so NavOpt values must be
         * Serializable for putSerializable to accept them.
         */
        fun newInstance(nav: NavOpt): MoreFragment {
            val args = Bundle()
            args.putSerializable("MORE_GROUP", nav)
            return MoreFragment().also {
                it.arguments = args
            }
        }

        /**
         * Created without arguments, the fragment shows the activity's root menu.
         */
        fun create(): BaseFragment = MoreFragment()
    }
}
