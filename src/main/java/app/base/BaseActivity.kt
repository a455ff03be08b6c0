/*
 * Gives activities a shared shell: it inflates the subclass layout, sets up an optional toolbar
 * whose title or logo shows depending on the title text, and adds the first fragment from
 * createFragment on a fresh start. Base context and resources are wrapped so the locale chosen in
 * LocaleManager applies. While resumed, it listens for a FORCE_UPDATE broadcast and asks the file
 * store to check the kill switch. The broadcast adds a KillSwitchView overlay window unless the
 * kill switch is suppressed or bypassed, and onDestroy removes that window. It also keeps VIEW
 * deep-link URIs, offers an optional leave-confirmation dialog, and resets navigation, retrying on
 * the next onResume through shared preferences if the reset fails.
 */
package app.base

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.jalvalor.android.core.ApplicationInitService
import com.jalvalor.android.core.ui.CoreActivity
import com.google.android.material.appbar.CollapsingToolbarLayout
import app.core.NetworkLogger
import app.core.AppResources
import app.core.DefaultBaseComponents
import app.core.LocaleManager
import app.core.SettingsHelper
import app.core.getColorCompat
import app.core.makeStatusBarTransparent
import app.core.registerContextReceiver
import app.core.setStatusBarColorCompat
import app.killswitch.KillSwitchActions
import app.killswitch.KillSwitchView
import app.boardingpass.MBPHelper
import permissions.PermissionListener
import permissions.PermissionManager
import app.res.ColorRes
import app.res.DrawableRes
import app.res.StringIds
import res.ViewIds
import tracking.TrackedAction
import tracking.from
import tracking.track

/**
 * Subclasses supply the layout, title and first fragment. As KillSwitchActions, the activity
 * passes itself to the kill-switch view, which can then call openStoreUrl.
 */
abstract class BaseActivity : CoreActivity(), KillSwitchActions {

    private var collapsingToolbar: CollapsingToolbarLayout? = null
    private var titleView: TextView? = null
    private var logoView: ImageView? = null
    /**
     * Kept as a plain View and null when the layout has no ViewIds.toolbar; hideToolbar then does
     * nothing.
     */
    private var toolbar: View? = null
    /**
     * Suppression is one-shot: forceUpdate clears it after the next broadcast. Bypass stays in
     * force until set back to false. Either flag also stops refreshSession from checking.
     */
    private var suppressKillSwitch = false
    private var bypassKillSwitch = false
    private var deepLinkUri: Uri? = null
    /**
     * Cache for getResources; attachBaseContext sets it to null so the wrapper is rebuilt over the
     * locale-configured base resources.
     */
    private var wrappedResources: Resources? = null
    private var enableLeaveConfirmation = false

    /**
     * Set once the overlay window is added. It stops killView being added twice and tells
     * onDestroy whether there is a window to remove; killView is only initialized when this
     * becomes true.
     */
    private var killSwitchDisplayed = false

    private lateinit var killView: KillSwitchView
    private val settingsHelper: SettingsHelper by lazy { SettingsHelper.getInstance() }

    /**
     * Registered in onResume and unregistered in onPause, so only the resumed activity reacts;
     * other actions are ignored.
     */
    private val forceUpdateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                "FORCE_UPDATE" -> {
                    forceUpdate()
                }
            }
        }
    }

    /**
     * Despite its name, this holds the primary color. Lazy so resources are resolved on first use,
     * after the context is attached.
     */
    private val resTextColor by lazy {
        ResourcesCompat.getColor(resources, ColorRes.primary, null)
    }

    /**
     * SRC_IN replaces an icon's colors with the primary color but keeps its alpha shape.
     */
    private val colorFilter by lazy {
        PorterDuffColorFilter(primaryColor, PorterDuff.Mode.SRC_IN)
    }

    private val resAccentColor by lazy {
        ResourcesCompat.getColor(resources, ColorRes.accent, null)
    }

    private val resAccentColorFilter by lazy {
        PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Only a VIEW intent that carries data counts as a deep link. A later matching intent from
     * onNewIntent replaces the stored URI; an intent without data leaves the old one in place.
     */
    private fun handleIntentData(intent: Intent?) {
        if (intent?.data != null && Intent.ACTION_VIEW == intent.action) {
            deepLinkUri = intent.data
            ApplicationInitService.enqueueWork(applicationContext)
        }
    }

    /**
     * With neither flag set, the overlay is shown or made visible again. Suppression is cleared in
     * every case.
     */
    private fun forceUpdate() {
        if (!bypassKillSwitch && !suppressKillSwitch) {
            setKillSwitchVisible(true)
        }
        suppressKillSwitch = false
    }

    /**
     * The new view is added to the window manager before showKillSwitch fills it with the file
     * store's title, message and store URL.
     */
    private fun showKillSwitchPopup() {
        killView = KillSwitchView(this)
        addKillSwitchWindow()
        val components = DefaultBaseComponents

        killView.showKillSwitch(
            components.fileStore.getTitle(),
            components.fileStore.getDetailedMessage(),
            components.fileStore.getGoogleStoreUrl(),
            this
        )
        killSwitchDisplayed = true
    }

    private fun setReceiverRegistered(registered: Boolean) {
        if (registered) {
            val filter = IntentFilter()
            filter.addAction("FORCE_UPDATE")
            registerContextReceiver(baseContext, forceUpdateReceiver, filter)
        } else {
            this.baseContext.unregisterReceiver(forceUpdateReceiver)
        }
    }

    /**
     * Only the first call adds the overlay window; later calls only toggle visibility. Hiding
     * therefore never removes the window, only onDestroy does.
     */
    private fun setKillSwitchVisible(visible: Boolean) {
        if (!killSwitchDisplayed) {
            showKillSwitchPopup()
        }
        val visibility = if (visible) View.VISIBLE else View.GONE
        killView.visibility = visibility
    }

    private fun addKillSwitchWindow() {
        // Full-width overlay window. The flag and format values marked inline make it
        // non-focusable and translucent.
        val layoutParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            -1,
            1000,
            8, // FLAG_NOT_FOCUSABLE
            -3 // PixelFormat.TRANSLUCENT
        )
        val windowManager = this.getSystemService("window") as WindowManager
        windowManager.addView(killView, layoutParams)
    }

    /**
     * onResume registers the FORCE_UPDATE receiver before calling this, so the check runs while
     * broadcasts can be received.
     */
    private fun refreshSession() {
        if (!suppressKillSwitch && !bypassKillSwitch) {
            val components = DefaultBaseComponents
            components.fileStore.checkKillSwitch()
        }
    }

    private val accentColor: Int
        get() = resAccentColor

    private val accentColorFilter: PorterDuffColorFilter
        get() = resAccentColorFilter

    private val primaryColor: Int
        get() = resTextColor

    private val primaryColorFilter: PorterDuffColorFilter
        get() = colorFilter

    /**
     * Returns false without showing anything when confirmation is off, so the caller must handle
     * leaving itself. The listener runs only for the leave button, after tracking and dismissal.
     * The stay button, back, or a tap outside only close the dialog.
     */
    fun showLeaveDialog(listener: DialogInterface.OnClickListener): Boolean {
        if (enableLeaveConfirmation) {
            val builder = AlertDialog.Builder(this)
            val dialog = builder.create()
            dialog.setTitle(getString(StringIds.leaveDialogTitle))
            dialog.setMessage(getString(StringIds.leaveDialogMessage))
            dialog.setButton(-1, getString(StringIds.leaveDialogStay)) { di, _ ->
                di.dismiss()
            }
            dialog.setButton(-2, getString(StringIds.leaveDialogLeave)) { di, which ->
                MBPHelper.from(this).track(TrackedAction.LEAVE_CONFIRMED)
                di.dismiss()
                listener.onClick(di, which)
            }
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
            return true
        }
        return false
    }

    /**
     * Does nothing when no view has focus; onRestart calls it.
     */
    fun hideKeyboard() {
        if (currentFocus != null) {
            val manager = this.getSystemService("input_method") as InputMethodManager
            manager.hideSoftInputFromWindow(currentFocus!!.applicationWindowToken, 0)
        }
    }

    protected fun hideToolbar() {
        toolbar?.visibility = View.GONE
    }

    protected abstract fun getLayoutResId(): Int

    protected abstract fun getScreenTitle(): String?

    protected abstract fun createFragment(): Fragment

    /**
     * Pops the fragment back stack at once and restores the screen title. If the pop throws
     * IllegalStateException (for example after state is saved), a preference flag is stored and
     * onResume calls this again.
     */
    open fun resetNavigation() {
        try {
            supportFragmentManager.popBackStackImmediate(null, 1)
            title = getScreenTitle()
        } catch (e: IllegalStateException) {
            this.getSharedPreferences("NewBaseActivityPreferences", 0)
                .edit()
                .putBoolean("resetOnRestart", true)
                .apply()
        }
    }

    fun getDeepLinkUri(): Uri? {
        return deepLinkUri
    }

    protected fun applyWindowStyle() {
        makeStatusBarTransparent(this)
    }

    fun requestAppPermissions(
        permissions: Array<String>,
        requestCode: Int,
        listener: PermissionListener
    ) {
        // Results come back through onRequestPermissionsResult, which lets PermissionManager
        // handle them first.
        PermissionManager.getInstance().requestPermissions(this, permissions, requestCode, listener)
    }

    fun setLeaveConfirmEnabled(enabled: Boolean) {
        this.enableLeaveConfirmation = enabled
    }

    fun setKillSwitchSuppressed(suppressed: Boolean) {
        this.suppressKillSwitch = suppressed
    }

    fun setKillSwitchBypassed(bypassed: Boolean) {
        this.bypassKillSwitch = bypassed
    }

    /**
     * Highlight gives accent text and icons on a primary background with a primary status bar.
     * Otherwise primary text and icons sit on a transparent background. The toolbar menu must have
     * at least one item, because index 0 is read directly on the assignment below.
     */
    fun styleToolbar(titleView: TextView, toolbarView: Toolbar, highlight: Boolean) {
        // The icons are mutated so the color filter does not tint other users of the same
        // drawable.
        val navIcon = toolbarView.navigationIcon?.mutate()
        val menuIcon = toolbarView.menu?.getItem(0)?.icon?.mutate()
        
        val textColor = if (highlight) this.accentColor else this.primaryColor
        val filter = if (highlight) this.accentColorFilter else this.primaryColorFilter

        val bgColor = if (highlight) this.primaryColor else 0x00000000 // transparent

        titleView.setTextColor(textColor)
        collapsingToolbar?.setCollapsedTitleTextColor(textColor)
        
        navIcon?.colorFilter = filter
        toolbarView.navigationIcon = navIcon
        
        menuIcon?.colorFilter = filter
        toolbarView.menu.getItem(0).icon = menuIcon

        collapsingToolbar?.setBackgroundColor(bgColor)
        setStatusBarColorCompat(this, if (highlight) ColorRes.primary else android.R.color.transparent)
    }

    /**
     * The selected locale is set before super so the override configuration carries it.
     */
    override fun applyOverrideConfiguration(configuration: Configuration?) {
        configuration?.setLocale(LocaleManager.getInstance().selectedLocale)
        super.applyOverrideConfiguration(configuration)
    }

    /**
     * The context gets the LocaleManager configuration. Below API 28 the base resources are also
     * updated in place, and the resources cache is cleared so getResources wraps the new base.
     */
    override fun attachBaseContext(baseContext: Context) {
        val config = LocaleManager.getInstance().createConfiguration(baseContext)
        super.attachBaseContext(baseContext.createConfigurationContext(config))
        
        if (Build.VERSION.SDK_INT < 28) {
            val resources = super.getResources()
            resources.updateConfiguration(config, resources.displayMetrics)
        }
        
        this.wrappedResources = null
    }

    /**
     * If no app can open the URL, the failure is ignored and nothing happens.
     */
    override fun openStoreUrl(url: String) {
        val uri = Uri.parse(url)
        try {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // ignore
        }
    }

    /**
     * Wraps super.getResources once through AppResources and returns the cached wrapper until
     * attachBaseContext clears it.
     */
    override fun getResources(): Resources {
        if (wrappedResources == null) {
            val base = super.getResources()
            wrappedResources = AppResources.wrapResources(base)
        }
        return wrappedResources!!
    }

    fun clearDeepLink() {
        deepLinkUri = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before the findViewById calls. The title and logo views
        // must be found before title is assigned, because the overridden setTitle uses them.
        val contentView = View.inflate(this, getLayoutResId(), null)
        this.setContentView(contentView)
        handleIntentData(intent)
        this.titleView = findViewById(ViewIds.toolbarTitle)
        this.logoView = findViewById(ViewIds.toolbarLogo)
        this.collapsingToolbar = findViewById(ViewIds.collapsingToolbar)
        
        val toolbarView = findViewById<View>(ViewIds.toolbar)
        this.toolbar = toolbarView
        
        if (toolbarView != null) {
            this.setSupportActionBar(toolbarView as Toolbar)
            // Null keeps the layout's own toolbar background; a value is a color resource ID
            // resolved through getColorCompat.
            val bgRes = getToolbarBackgroundColor()
            if (bgRes != null) {
                toolbarView.setBackgroundColor(getColorCompat(this, bgRes))
            }
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
            getSupportActionBar()?.setDisplayShowTitleEnabled(false)
            getToolbarStyleRes()?.let {
                getSupportActionBar()?.setHomeAsUpIndicator(it)
            }
        }
        
        // Goes through the overridden setTitle, so a null or empty title shows the logo instead of
        // the text.
        title = getScreenTitle()
        
        setStatusBarColorCompat(this, getStatusBarColor())
        
        // On recreation the fragment manager restores the existing fragment; adding another here
        // would duplicate it. The fragment's simple class name is its tag.
        if (savedInstanceState == null) {
            val fragment = createFragment()
            supportFragmentManager.beginTransaction()
                .add(ViewIds.fragmentContainer, fragment, fragment.javaClass.getSimpleName())
                .commit()
        }
    }

    /**
     * The overlay window is removed before super; the flag is reset so it is not removed twice.
     */
    override fun onDestroy() {
        if (killSwitchDisplayed) {
            val windowManager = this.getSystemService("window") as WindowManager
            windowManager.removeViewImmediate(killView)
            killSwitchDisplayed = false
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        NetworkLogger.log(2, this.toString(), "onNewIntent")
        handleIntentData(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // When the item id matches this fixed id, the activity finishes instead of passing the
        // item on.
        if (item.itemId == 16908332) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        NetworkLogger.log(2, this.toString(), "onPause")
        setReceiverRegistered(false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        // super is called only when PermissionManager reports that it did not handle the request.
        val result = PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (!result) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onRestart() {
        super.onRestart()
        NetworkLogger.log(2, this.toString(), "onRestart")
        hideKeyboard()
    }

    override fun onResume() {
        super.onResume()
        NetworkLogger.log(2, this.toString(), "onResume")
        // Consumes a pending reset stored by resetNavigation. The flag is removed before the
        // retry, so a repeated failure stores it again.
        val prefs = getSharedPreferences("NewBaseActivityPreferences", 0)
        if (prefs.getBoolean("resetOnRestart", false)) {
            prefs.edit().remove("resetOnRestart").apply()
            resetNavigation()
        }
        setReceiverRegistered(true)
        refreshSession()
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        // IllegalStateException from the platform is swallowed; the orientation then stays as it
        // was.
        try {
            super.setRequestedOrientation(requestedOrientation)
        } catch (e: IllegalStateException) {
        }
    }

    override fun setTitle(title: CharSequence?) {
        if (TextUtils.isEmpty(title)) {
            logoView?.visibility = View.VISIBLE
            titleView?.visibility = View.GONE
        } else {
            logoView?.visibility = View.GONE
            titleView?.visibility = View.VISIBLE
            titleView?.text = title
        }
    }

    /**
     * Only sets the text; unlike the CharSequence overload, it does not switch visibility between
     * logo and title.
     */
    override fun setTitle(titleId: Int) {
        titleView?.setText(titleId)
    }

    open fun getToolbarStyleRes(): Int? {
        return DrawableRes.homeIndicator
    }

    /**
     * Returns a color resource ID: the toolbar background color if there is one, otherwise
     * transparent.
     */
    open fun getStatusBarColor(): Int {
        return getToolbarBackgroundColor() ?: android.R.color.transparent
    }

    open fun getToolbarBackgroundColor(): Int? {
        return null
    }
}
