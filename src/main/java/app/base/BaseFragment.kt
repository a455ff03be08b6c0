/*
 * Base fragment that builds a screen's view from overridable hooks. onCreateView inflates the
 * content layout, can stack a toolbar layout above it, and sets the toolbar up. onViewCreated
 * applies the background and top padding, and resuming or unhiding applies the status bar colour.
 * Many hooks default to a sibling hook, so a subclass may override either name of a pair. Loading,
 * navigation and header images go through the host activity or through views looked up by id, and
 * do nothing when those are absent.
 */
package app.base

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.core.getColorCompat
import app.core.setStatusBarColorCompat
import app.navigation.NavigationController
import com.koushikdutta.ion.Ion
import com.jalvalor.android.core.ui.BaseActivity as HostActivity
import loading.DialogConstants
import res.R

/**
 * Base of the app's tab and content fragments: inflates the content layout and dresses the
 * toolbar, background and status bar from the hooks a screen overrides.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Each of these hooks is null or false by default, which leaves the matching part of the
     * screen untouched.
     */
    open val iconRes: Int? = null
    /**
     * A dimension resource that replaces only the view's top padding in onViewCreated.
     */
    open val topPaddingRes: Int? = null
    open val secondaryTitleRes: Int? = null
    open val backgroundRes: Int? = null
    open val primaryColorRes: Int? = null
    open val toolbarTitleColor: Int? = null
    open val accentColor: Int? = null
    open val accentColorFilter: Int? = null
    open val accentColorRes: Int? = null
    open val darkToolbarColorRes: Int? = null
    open val shouldShowNavigationIcon: Boolean = false
    open val isHomeEnabled: Boolean = false
    open val isBackEnabled: Boolean = false
    /**
     * When true, setupToolbar ignores getToolbarColorRes, so the toolbar keeps its layout
     * background.
     */
    open val isToolbarTransparent: Boolean = false

    open fun getScreenName(): String? = null

    /**
     * Falls back to the screen name. setupToolbar does not read this; it uses getTitleResId.
     */
    open fun getTitle(): String? = getScreenName()

    /**
     * 0 means no layout, and onCreateView then falls back to Fragment's own handling.
     */
    open fun getLayoutResId(): Int = 0

    open fun getContentLayout(): Int = getLayoutResId()

    open fun getToolbarLayoutResId(): Int? = null

    open fun getTitleRes(): Int? = null

    open fun getTitleResId(): Int? = getTitleRes()

    open fun getSubtitleRes(): Int? = secondaryTitleRes

    open fun getMenuRes(): Int? = null

    open fun getMenuResId(): Int? = getMenuRes()

    open fun getHomeIconRes(): Int? = null

    open fun getNavigationIconRes(): Int? = getHomeIconRes()

    open fun getToolbarTintRes(): Int? = toolbarTitleColor

    open fun getToolbarColorRes(): Int? = null

    open fun getStatusBarColorRes(): Int? = null

    open fun getBackgroundColorRes(): Int? = null

    open fun getFragmentBackgroundColor(): Int? = getBackgroundColorRes()

    open fun getBackground(): Int? = null

    open fun getLogo(): Int? = null

    open fun getHeaderBackgroundRes(): Int? = null

    open fun getHeaderImageRes(): Int? = null

    open fun getWindowBackgroundRes(): Int? = backgroundRes

    open fun getLayoutBackgroundRes(): Int? = null

    open fun getHideActionBarOnScrollStartRes(): Int? = null

    open fun hasToolbar(): Boolean = true

    open fun hasBackButton(): Boolean = isBackEnabled

    open fun hasBackNavigation(): Boolean = hasBackButton()

    open fun hasHamburger(): Boolean = false

    open fun hasToolbarShadow(): Boolean = true

    open fun onRetry() {}

    open fun onConnectionRestored() {}

    /** Shows the host's loading dialog; cancelling it goes to [onCancelListener]. */
    open fun setCancelListener(onCancelListener: DialogInterface.OnCancelListener) {
        (activity as? HostActivity)?.showLoading(DialogConstants.DialogScope.APP, onCancelListener)
    }

    open fun hideLoading() {
        (activity as? HostActivity)?.hideLoading(DialogConstants.DialogScope.APP)
    }

    /**
     * Does nothing when the host is not the app's base activity; the bundle defaults to none.
     */
    fun navigate(navOpt: NavigationController.NavOpt, bundle: Bundle? = null) {
        (activity as? HostActivity)?.navigateToWithBundle(navOpt, bundle)
    }

    fun navigateTo(navOpt: NavigationController.NavOpt) {
        navigate(navOpt)
    }

    /** Colours the header with [colorRes], or else shows [drawableRes] in it. */
    fun setBackground(colorRes: Int?, drawableRes: Int) {
        // Nothing happens when there is no view or no header_image view. A colour wins over the
        // drawable.
        val header = view?.findViewById<ImageView>(R.id.header_image) ?: return
        if (colorRes != null) header.setBackgroundColor(requireContext().getColorCompat(colorRes))
        else header.setImageResource(drawableRes)
    }

    fun setBackground(uri: Uri) {
        loadHeaderImage(uri)
    }

    fun loadHeaderImage(uri: Uri? = null, resId: Int? = null) {
        loadImage(R.id.header_image, uri, resId)
    }

    fun loadToolbarImage(uri: Uri? = null, resId: Int? = null) {
        loadImage(R.id.toolbar_image, uri, resId)
    }

    /** Gives the toolbar the background of the screen now shown. */
    fun onBarStyle(backgroundRes: Int) {
        view?.findViewById<Toolbar>(R.id.toolbar)?.setBackgroundResource(backgroundRes)
    }

    private fun loadImage(viewId: Int, uri: Uri?, resId: Int?) {
        val imageView = view?.findViewById<ImageView>(viewId) ?: return
        // A URI wins over a resource id, and Ion loads it into the view asynchronously. With
        // neither, the view keeps its current image.
        if (uri != null) Ion.with(imageView).load(uri.toString())
        else if (resId != null) imageView.setImageResource(resId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layout = getContentLayout()
        if (layout == 0) return super.onCreateView(inflater, container, savedInstanceState)
        val content = inflater.inflate(layout, container, false)
        // A screen with its own toolbar layout gets it above its content.
        val toolbarLayout = getToolbarLayoutResId()
        // Vertical LinearLayout: the toolbar takes its natural height, and the content gets height
        // 0 with weight 1 so it fills the rest.
        val view = if (toolbarLayout == null) content else android.widget.LinearLayout(inflater.context).apply {
            orientation = android.widget.LinearLayout.VERTICAL
            addView(inflater.inflate(toolbarLayout, this, false))
            addView(content, android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        // Set up here, so a screen whose onViewCreated does not call super still gets its toolbar.
        view.findViewById<Toolbar>(R.id.toolbar)?.let { setupToolbar(it) }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The colour hook wins; the window background resource applies only when no colour is
        // given.
        val backgroundColor = getFragmentBackgroundColor()
        val background = getWindowBackgroundRes()
        if (backgroundColor != null) {
            view.setBackgroundColor(requireContext().getColorCompat(backgroundColor))
        } else if (background != null) {
            view.setBackgroundResource(background)
        }
        topPaddingRes?.let {
            view.setPadding(view.paddingLeft, resources.getDimensionPixelSize(it), view.paddingRight, view.paddingBottom)
        }
    }

    override fun onResume() {
        super.onResume()
        // Skipped while hidden, so a fragment hidden behind another does not overwrite the shown
        // screen's status bar. onHiddenChanged applies it when a show transaction reveals the
        // fragment.
        if (!isHidden) applyStatusBarColor()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) applyStatusBarColor()
    }

    private fun applyStatusBarColor() {
        // A null resource leaves the status bar as it is.
        getStatusBarColorRes()?.let { activity?.setStatusBarColorCompat(it) }
    }

    /**
     * Title, subtitle, colours, menu and navigation icon come from the hooks; the navigation
     * icon goes back.
     */
    private fun setupToolbar(toolbar: Toolbar) {
        // A hidden toolbar skips all other setup, including the menu and navigation.
        if (!hasToolbar()) {
            toolbar.visibility = View.GONE
            return
        }
        getTitleResId()?.let { toolbar.setTitle(it) }
        getSubtitleRes()?.let { toolbar.setSubtitle(it) }
        // Only the title text takes this colour.
        getToolbarTintRes()?.let { toolbar.setTitleTextColor(requireContext().getColorCompat(it)) }
        val toolbarColor = if (isToolbarTransparent) null else getToolbarColorRes()
        toolbarColor?.let { toolbar.setBackgroundColor(requireContext().getColorCompat(it)) }
        getLogo()?.let { toolbar.setLogo(it) }
        // Only clears elevation; a toolbar with a shadow keeps whatever elevation its layout
        // gives.
        if (!hasToolbarShadow()) toolbar.elevation = 0f
        getMenuResId()?.let { menuRes ->
            toolbar.inflateMenu(menuRes)
            // Menu clicks go to the fragment's own onOptionsItemSelected.
            toolbar.setOnMenuItemClickListener { onOptionsItemSelected(it) }
        }
        // Any of the three flags enables the navigation click. The click goes to the activity's
        // onBackPressed even when no icon resource is given.
        if (hasBackNavigation() || shouldShowNavigationIcon || isHomeEnabled) {
            getNavigationIconRes()?.let { toolbar.setNavigationIcon(it) }
            toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        }
    }
}
