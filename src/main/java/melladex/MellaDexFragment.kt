/*
 * Shows the miles bonus web page in a WebView under a toolbar whose icon and colours follow the
 * login state. onCreateView finds the views, onActivityCreated sets up downloads, back-press
 * routing and the toolbar's status-bar padding, and onViewCreated installs the web client and
 * makes the first load. refreshContent runs on resume and on visibility changes, and reloads the
 * page whenever the login token differs from lastUrl. The web client keeps lastUrl, the loading
 * dialog and confirmExit current as pages start and finish, and opens main-frame link clicks in a
 * separate WebViewActivity.
 */
package melladex

import account.AccountRepository
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import app.api.AegeanUrls
import app.core.DefaultBaseComponents
import app.core.DownloadHelper
import app.core.getBaseActivity
import app.core.setLightStatusBar
import app.navigation.NavigationController
import app.res.BuildConfig
import app.res.R
import com.jalvalor.android.core.ui.BaseActivity
import com.jalvalor.android.core.ui.MainTabBarActivity
import com.jalvalor.android.webview.AppWebViewClient
import com.jalvalor.android.webview.WebFragment
import com.jalvalor.android.webview.WebViewActivity
import com.jalvalor.android.webview.WebViewJSInterface
import loading.DialogConstants
import loading.LoadingDialogController

class MellaDexFragment : Fragment(), BaseActivity.BackPressHandler {
    private val tag = MellaDexFragment::class.java.simpleName

    /**
     * The repository is fetched on the first use of accountRepository, not when the fragment is
     * constructed.
     */
    private val accountRepositoryLazy = lazy { DefaultBaseComponents.getAccountRepository() }

    private val accountRepository: AccountRepository
        get() = accountRepositoryLazy.value

    private lateinit var webView: WebView

    private lateinit var toolBar: Toolbar

    private var webBridge: DownloadHelper? = null
    private var jsInterface: WebViewJSInterface? = null

    /**
     * True between a page starting and finishing, so that onHiddenChanged knows a load is still in
     * progress.
     */
    private var confirmExit = false

    // Login token the page was last loaded with
    private var lastUrl: String? = null

    // Set when history must be cleared once the page for a new login token finishes
    private var clearHistoryOnLoad = false

    companion object Factory {
        fun create(): MellaDexFragment {
            return MellaDexFragment()
        }
    }

    /**
     * Used both when the view is built and on each refreshContent, so the icon tracks the current
     * login state.
     */
    private fun getNavigationIconRes(): Int {
        return if (accountRepository.isLoggedIn()) {
            R.drawable.ic_profile_logged_in
        } else {
            R.drawable.ic_profile_logged_out
        }
    }

    private fun refreshContent() {
        toolBar.navigationIcon =
            ResourcesCompat.getDrawable(resources, getNavigationIconRes(), null)

        // Reload the page when the login token changed
        if (!TextUtils.equals(lastUrl, accountRepository.getLoginToken())) {
            lastUrl = accountRepository.getLoginToken()

            // Blanking the page and clearing history again once the new page finishes keeps back
            // navigation from returning to pages loaded under the previous login token.
            webView.loadUrl("about:blank")
            webView.clearHistory()
            clearHistoryOnLoad = true

            // Same page URL as the first load in onViewCreated.
            val webBuilder = AegeanUrls.WebPageUrl(getString(R.string.miles_bonus_path))
            webView.loadUrl(webBuilder.build().toString())
        }
    }

    /**
     * The host must be a MainTabBarActivity, or this cast throws ClassCastException.
     */
    private fun showTabBar() {
        (activity as MainTabBarActivity).popAllFragments()
    }

    private fun updateToolbarStyle() {
        // A non-empty stored token counts as logged in, so the style follows the token of the
        // latest page load rather than a fresh repository check.
        val loggedIn = !lastUrl.isNullOrEmpty()

        getBaseActivity()?.setLightStatusBar(loggedIn)

        if (loggedIn) {
            toolBar.setBackgroundResource(R.color.toolbar_background_logged_in)
            // The !! throws if the toolbar has no toolbar_title view.
            toolBar.findViewById<TextView>(R.id.toolbar_title)!!
                .setTextColor(resources.getColor(R.color.toolbar_title_logged_in, null))
        } else {
            toolBar.setBackgroundResource(R.color.toolbar_background_logged_out)
            toolBar.findViewById<TextView>(R.id.toolbar_title)!!
                .setTextColor(Color.WHITE)
        }
    }

    /**
     * Consumes the back press only while the WebView has history; returning false leaves it to the
     * activity.
     */
    override fun handleBackPress(): Boolean {
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        webBridge = DownloadHelper(this)

        // Remote WebView debugging is on for every build type except release.
        if (BuildConfig.BUILD_TYPE == "release") {
            WebView.setWebContentsDebuggingEnabled(false)
        } else {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // Registers this fragment so the activity routes back presses to handleBackPress; a host
        // that is not a BaseActivity fails with a rethrown ClassCastException.
        try {
            (activity as BaseActivity).addBackPressHandler(this)
        } catch (ignore: ClassCastException) {
            throw ClassCastException(this.context.toString() + " must implement Listener")
        }

        // Reads the theme's action bar height in pixels, or 0 if the attribute is missing.
        val array = requireActivity().theme
            .obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
        val actionBarHeight = array.getDimension(0, 0f).toInt()
        array.recycle()

        val finalActionBarHeight = actionBarHeight
        // toolBar is already set here because onCreateView runs before onActivityCreated. A 168 px
        // action bar with a 72 px top inset gives 72 px of top padding and a 240 px toolbar, and
        // once the padding matches, later inset dispatches skip the relayout.
        ViewCompat.setOnApplyWindowInsetsListener(toolBar) { v, insets ->
            if (v.paddingTop != insets.systemWindowInsetTop) {
                v.setPadding(
                    v.paddingLeft, insets.systemWindowInsetTop, v.paddingRight,
                    v.paddingBottom
                )

                val layoutParams = v.layoutParams
                layoutParams.height = finalActionBarHeight + insets.systemWindowInsetTop
                v.layoutParams = layoutParams
                v.requestLayout()
            }
            // The insets are returned unconsumed, so other views still receive them.
            insets
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_miles_bonus, container, false).apply {
            // These !! calls fail at once if the layout lacks the views, and both lateinit fields
            // must be set before the later lifecycle methods use them.
            webView = findViewById<WebView>(R.id.home_miles_bonus_webview)!!
            toolBar = findViewById<Toolbar>(R.id.mbtoolbar)!!
            toolBar.navigationIcon =
                ResourcesCompat.getDrawable(
                    this@MellaDexFragment.resources,
                    getNavigationIconRes(),
                    null
                )

            toolBar.setNavigationOnClickListener { openProfile() }

        }

    }

    override fun onDestroy() {
        webView.stopLoading()
        webView.destroy()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * When the fragment is shown mid-load, the loading dialog comes back and cancelling it acts as
     * back. When it is hidden mid-load, the dialog is dismissed so it does not cover another tab.
     * Either way, the page reloads if the login token changed.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            getBaseActivity()?.hideLoading()
            if (confirmExit) {
                getBaseActivity()?.showLoading(onCancelListener = DialogInterface.OnCancelListener {
                    getBaseActivity()?.onBackPressed()
                })
            }

            getBaseActivity()?.hideKeyboard()

            DefaultBaseComponents.getAnalytics().trackScreen("Home - Miles+Bonus")
        } else if (confirmExit) {
            getBaseActivity()?.hideLoading()
        }
        refreshContent()

        // The toolbar style also changes the activity's status bar, so it is applied only while
        // this fragment is visible.
        if (isVisible) {
            updateToolbarStyle()
        }
    }

    override fun onPause() {
        super.onPause()
        webBridge?.pause()
    }

    override fun onResume() {
        super.onResume()

        webBridge?.resume()

        refreshContent()

        if (isVisible) {
            updateToolbarStyle()
        }

        // A logged-out user is returned to the tab bar by popping all fragments.
        if (!accountRepository.isLoggedIn()) {
            showTabBar()
        }
    }

    /**
     * Passed to WebViewJSInterface. It does nothing when the host activity is not a
     * DialogConstants.
     */
    private val loadingHelper: DialogConstants = LoadingDialogController { isLoading, listener ->
        (activity as? DialogConstants)?.let {
            if (isLoading) {
                it.showLoading(onCancelListener = listener)
            } else {
                it.hideLoading()
            }
        }
    }

    private fun openProfile() {
        DefaultBaseComponents.userStore
            .startProfileTrace(getString(R.string._path_myaegean_profile_))
        getBaseActivity()?.navigateTo(NavigationController.NavOpt.Help)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has set webView, and the client is installed before the first
        // loadUrl, so the first page start and finish are tracked.
        WebFragment.configureWebView(webView)

        val compatActivity = getBaseActivity()

        jsInterface = WebViewJSInterface(webView, compatActivity, loadingHelper)

        webView.webViewClient = object : AppWebViewClient(this.activity) {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)

                DefaultBaseComponents.userStore
                    .stopDashboardTrace(url, view.progress)

                // The first finish after refreshContent is the about:blank load, which is skipped.
                // History is cleared on the next finished page, which leaves that page as the only
                // entry.
                if (clearHistoryOnLoad && url != "about:blank") {
                    clearHistoryOnLoad = false
                    view.clearHistory()
                }

                if (isVisible) {
                    this@MellaDexFragment.getBaseActivity()?.hideLoading()

                    updateToolbarStyle()
                }

                // The load has ended, so onHiddenChanged stops showing or hiding the dialog.
                confirmExit = false

                // The toolbar title mirrors the title of the loaded page.
                toolBar.findViewById<TextView>(R.id.toolbar_title)!!.text = view.title

            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)

                DefaultBaseComponents.userStore
                    .startDashboardTrace(url)

                // Records the token in effect when this page started, which is the value
                // refreshContent compares against later.
                lastUrl = accountRepository.getLoginToken()

                if (isVisible) {
                    this@MellaDexFragment.getBaseActivity()?.showLoading(
                        onCancelListener = DialogInterface.OnCancelListener {
                            this@MellaDexFragment.getBaseActivity()?.onBackPressed()
                        }
                    )
                }

                confirmExit = true
            }

            @SuppressLint("NewApi")
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {

                val isRedirect = request?.isRedirect

                // Only user-initiated main-frame navigations are taken over: they open in
                // WebViewActivity with close_on_login set, and returning true keeps this WebView
                // on its page. Redirects, subframe loads and a null request return false and load
                // in place.
                if (request?.isForMainFrame == true && isRedirect == false) {
                    val extras = Bundle()
                    extras.putBoolean("close_on_login", true)

                    BaseActivity.navigator.openWebView(
                        WebViewActivity::class.java,
                        request.url,
                        null,
                        R.string.web_view_title, false,
                        extras,
                        true
                    )

                    return true
                }

                return false
            }
        }

        // Downloads go to webBridge with the URL, content disposition and MIME type.
        webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            webBridge!!.download(url, contentDisposition, mimetype)
        }

        // This is the initial load; later reloads come from refreshContent when the login token
        // changes.
        val webBuilder = AegeanUrls.WebPageUrl(getString(R.string.miles_bonus_path))

        webView.loadUrl(webBuilder.build().toString())

    }

}
