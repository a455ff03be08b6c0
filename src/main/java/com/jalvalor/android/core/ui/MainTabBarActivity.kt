/*
 * Hosts the tab bar. The start tab comes from the start-page extra, through both startItemId and
 * createFragment. Tab taps clear the back stack and swap the tab fragment in the container. The
 * home bell pushes the notification centre onto the back stack, and that centre's back-press
 * handler is kept while it is shown. Notification taps and new start pages arrive through onCreate
 * and onNewIntent. A counter in its own preferences file decides when the login prompt is laid
 * over everything.
 */
package com.jalvalor.android.core.ui

import account.AccountRepository
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.api.ApiFormRequest
import app.base.BaseActivity
import app.core.NotificationsHelper
import app.core.TravelDateFormatter
import app.home.HomeFragment
import app.signin.NagScreenFragment
import app.more.menu.MoreFragment
import app.res.StringIds
import app.res.ViewIds
import app.tabs.MainTabs
import app.trips.MyTripsTabFragment
import com.jalvalor.android.core.ApplicationInitService
import com.jalvalor.android.notifications.AegeanMessagingService
import com.jalvalor.android.notifications.NotificationActionEvent
import com.jalvalor.android.notifications.NotificationCenterFragment
import com.jalvalor.android.notifications.data.Notification
import com.jalvalor.android.view.CustomBottomNavigationView
import com.jalvalor.android.webview.WebFragment
import com.jalvalor.android.webview.WebViewActivity
import melladex.MellaDexFragment
import res.R
import unnamed.BookingFragment

/**
 * The launcher: the main tab bar (home, book a flight, miles and bonus, my trips, more), one tab fragment at a time
 * in the fragment container. A start page comes in the extra [MainTabs.startPageKey]; a notification tap comes in
 * [NOTIFICATION_EXTRA_ACTION].
 */
class MainTabBarActivity : BaseActivity(), CustomBottomNavigationView.NavigationItemListener, BookingFragment.BookingHost,
    NotificationsHelper.ViewListener, WebFragment.WebFragmentCallback, NagScreenFragment.NagScreenListener {

    companion object {
        const val NOTIFICATION_EXTRA_ACTION = "NOTIFICATION_EXTRA_ACTION"
    }

    /**
     * Looked up on every access. The !! throws if the layout has no view with this id.
     */
    private val navigation: CustomBottomNavigationView
        get() = findViewById(R.id.navigationToolbar)!!

    override fun getLayoutResId(): Int = R.layout.activity_main_tab_bar

    override fun getScreenTitle(): String? = null

    /**
     * Uses the same start id that onCreate later marks in the bar, so the shown fragment and the
     * highlighted tab agree.
     */
    override fun createFragment(): Fragment = fragmentFor(startItemId(), intent.extras)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Selected before the listener is set, so it only marks the start tab: its fragment is already added.
        navigation.selectItem(startItemId())
        navigation.setOnCustomNavigationItemSelectedListener(this)
        ApplicationInitService.startInitFromActivity(this)
        handleNotificationAction(intent)
        // The counter only runs on a fresh creation, so a rotation neither shows the prompt again
        // nor counts a start.
        if (savedInstanceState == null) showNagScreenIfNeeded()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An intent to this activity (openMainTabBar's, after a login from the prompt) brings up the tabs, not the prompt.
        if (supportFragmentManager.fragments.any { it is NagScreenFragment }) onNagScreenClosed()
        intent ?: return
        // Storing the new intent makes later reads of intent, such as startItemId, see its extras.
        setIntent(intent)
        // A missing or unknown page id leaves the current tab as it is.
        MainTabs.Page.fromId(intent.getStringExtra(MainTabs.startPageKey))?.let {
            selectNavigationItem(itemIdFor(it), intent.extras)
        }
        handleNotificationAction(intent)
    }

    fun selectNavigationItem(id: Int, bundle: Bundle? = null) {
        navigation.selectItem(id, bundle)
    }

    fun popAllFragments() {
        // A null name with INCLUSIVE pops every entry on the back stack, including a pushed
        // notification centre or prompt.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    override fun onItemSelected(item: MenuItem?, bundle: Bundle?) {
        item ?: return
        // Run together with the pop, so that the fragment popped back to (the my-trips tab, which pushes its trips
        // list when resumed) is not resumed on the way.
        popAllFragments()
        // replace swaps only the container's fragment and is not put on the back stack, so back
        // from a tab leaves the activity.
        supportFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .replace(R.id.fragmentContainer, fragmentFor(item.itemId, bundle))
            .commit()
    }

    /**
     * Long presses are ignored.
     */
    override fun onItemLongPressed(item: MenuItem?) = Unit

    /** A booking search is posted to the booking web page. */
    override fun onBookingAction(api: ApiFormRequest) =
        openWebView(WebViewActivity::class.java, api.uri, api.body, StringIds.book_a_flight, false)

    /**
     * Kept so that onRefresh can remove the exact handler that was added.
     */
    private var notificationCenterHandler: com.jalvalor.android.core.ui.BaseActivity.BackPressHandler? = null

    /** The home bell: opens the notification centre over the current tab. */
    override fun onEmpty() {
        // Put on the back stack, so back returns to the tab that was showing.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, NotificationCenterFragment())
            .addToBackStack(null)
            .commit()
    }

    /** The centre hands in its back-press handler when attached and asks for it to go when detached. */
    override fun onItemClicked(handler: com.jalvalor.android.core.ui.BaseActivity.BackPressHandler) {
        notificationCenterHandler = handler
        addBackPressHandler(handler)
    }

    override fun onRefresh() {
        // Safe to call when no handler is held; it then only sets the field to null again.
        notificationCenterHandler?.let { removeBackPressHandler(it) }
        notificationCenterHandler = null
    }

    override fun onItemSelected(count: Int) = Unit

    override fun onNotificationsRead(count: Int) = Unit

    /**
     * The login prompt over the tabs, on the start counter in nag_screen_prefs: a guest sees it when the counter reads
     * 0; each start counts on, 10 wrapping to 0, until "don't show again", which also ends the prompt.
     */
    private fun showNagScreenIfNeeded() {
        val preferences = getSharedPreferences("nag_screen_prefs", MODE_PRIVATE)
        // Once the flag is set, the counter is neither read nor advanced again.
        if (preferences.getBoolean("nag_screen_dont_show_anymore", false)) return
        // Example: a guest with counter 0 sees the prompt and 1 is stored. Starts 1 to 9 show
        // nothing, and 9 stores 0, so the next start shows it again. A logged-in user still
        // advances the counter.
        val counter = preferences.getInt("screen_prefs_counter", 0)
        if (counter == 0 && !AccountRepository.instance.isLoggedIn()) {
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in_phone, 0, R.anim.abc_popup_enter, R.anim.abc_popup_exit)
                .add(android.R.id.content, NagScreenFragment.newDialogInstance(false)).addToBackStack(null).commit()
        }
        preferences.edit().putInt("screen_prefs_counter", (counter + 1) % 10).apply()
    }

    /**
     * Pops only the top back-stack entry, which is the prompt when it was pushed last.
     */
    override fun onNagScreenClosed() = supportFragmentManager.popBackStack()

    /** The home tab's dark-site page (a web fragment in the tab) has no title bar and no history to leave. */
    override fun onPageTitleReceived(title: String?) = Unit

    override fun onNoMoreHistory() = Unit

    private fun startItemId(): Int =
        itemIdFor(MainTabs.Page.fromId(intent.getStringExtra(MainTabs.startPageKey)) ?: MainTabs.Page.ID_HOME)

    private fun itemIdFor(page: MainTabs.Page): Int = when (page) {
        MainTabs.Page.ID_HOME -> R.id.homeTab
        MainTabs.Page.ID_BOOK_FLIGHT -> ViewIds.bookFlightTab
        MainTabs.Page.ID_MILES_AND_BONUS -> R.id.milesAndBonusTab
        MainTabs.Page.ID_MY_BOOKINGS -> ViewIds.myBookingsTab
        MainTabs.Page.ID_MORE -> R.id.moreTab
    }

    /**
     * Any id not listed, including the home tab's own id, gives the home fragment.
     */
    private fun fragmentFor(itemId: Int, bundle: Bundle?): Fragment = when (itemId) {
        // Only the booking tab gets the bundle, as its arguments. The other tabs ignore it.
        ViewIds.bookFlightTab -> BookingFragment().apply { arguments = bundle }
        R.id.milesAndBonusTab -> MellaDexFragment.create()
        ViewIds.myBookingsTab -> MyTripsTabFragment.newInstance()
        R.id.moreTab -> MoreFragment.create()
        else -> HomeFragment.create()
    }

    /**
     * A tap on a notification's action runs that action; a tap on its body just opens the app. Either way the
     * notification is taken off the shade.
     */
    private fun handleNotificationAction(intent: Intent?) {
        // An extra of another type, or none at all, ends here without effect.
        val event = intent?.getSerializableExtra(NOTIFICATION_EXTRA_ACTION) as? NotificationActionEvent ?: return
        // Removing the extra keeps the same intent, read again later or after a recreation, from
        // running the action a second time.
        intent.removeExtra(NOTIFICATION_EXTRA_ACTION)
        // If the JSON parses to null, nothing is cancelled.
        val notification = TravelDateFormatter.getGson().fromJson(event.notificationJson, Notification::class.java) ?: return
        AegeanMessagingService.cancelNotification(this, notification)
        val actions = notification.actions ?: return
        // An index outside the list runs nothing. For example, with two actions, index 2 or -1
        // only cancels the notification.
        if (event.actionIndex in actions.indices) {
            actions[event.actionIndex].perform(this)
        }
    }
}
