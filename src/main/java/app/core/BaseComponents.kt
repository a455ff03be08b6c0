/*
 * Supplies app-wide helpers, each built once per instance from the AegeanApp singleton as the
 * object is constructed. It exposes them through open getters and factory methods that subclasses
 * can override. Property initializers run top to bottom, so storage exists before the status and
 * teaser repositories that share it. Several getters delegate to another open method instead of to
 * a field, so overriding the inner one changes both.
 */
package app.core

import android.content.Context
import account.AccountRepository
import app.analytics.AbstractScreenTracker
import app.analytics.CombinedTracker
import app.analytics.DefaultScreenTracker
import app.analytics.ScreenTracker
import baggage.BaggageStatusNetworkRepository
import baggage.BaggageStatusRepositoryBase
import app.boardingpass.MBPHelper
import app.checkin.AirportCheckInCache
import app.home.HomeDataSource
import app.killswitch.KillSwitchRepository
import app.rating.InAppRatingManager
import app.status.StatusRepository
import app.status.StatusRepositoryImpl
import app.storage.StorageHelper
import app.teaser.TeaserRepository
import app.teaser.TeaserRepositoryImpl
import app.telemetry.AnalyticsTracker
import app.telemetry.CrashReporter
import app.telemetry.PerformanceTracer
import app.trips.BookingRepository
import com.jalvalor.android.core.AegeanApp
import com.jalvalor.android.webview.WebViewCallbacks

// Holds the components shared across the app
abstract class BaseComponents {

    var enabled: Boolean = false

    var statusTag: String? = null

    var loaded: Boolean = false

    /**
     * Shared by statusStore and cacheManager, so it must stay declared above them: an initializer
     * that reads a property declared later gets null.
     */
    private val storage: HomeDataSource = HomeDataSource(AegeanApp.getInstance())

    private val lazyHelper: AbstractScreenTracker by lazy { DefaultScreenTracker(AegeanApp.getInstance()) }

    /**
     * Reading lazyHelper here makes the lazy block build the DefaultScreenTracker during
     * construction; localRepository and remoteRepository then hold that same object under two
     * interfaces.
     */
    @JvmField
    val localRepository: CombinedTracker = lazyHelper

    private val remoteRepository: ScreenTracker = lazyHelper

    /**
     * Status data lives in the private STATUS_PREFS preferences file, alongside the shared
     * storage.
     */
    @JvmField
    val statusStore: StatusRepository = StatusRepositoryImpl(
        AegeanApp.getInstance().getSharedPreferences("STATUS_PREFS", Context.MODE_PRIVATE),
        storage
    )

    @JvmField
    val cacheManager: TeaserRepository = TeaserRepositoryImpl(storage)

    private val storageHelper: StorageHelper = StorageHelper(AegeanApp.getInstance())

    val airportCheckInCache: AirportCheckInCache = AirportCheckInCache(AegeanApp.getInstance())

    val preferenceStore: AnalyticsTracker = AnalyticsTracker(AegeanApp.getInstance())

    val fileStore: KillSwitchRepository = KillSwitchRepository(AegeanApp.getInstance())

    val settings: CrashReporter = CrashReporter()

    val userStore: PerformanceTracer = PerformanceTracer(AegeanApp.getInstance())

    val notificationStore: InAppRatingManager = InAppRatingManager(AegeanApp.getInstance())

    open fun createDefaultConfig(): AccountRepository = AccountRepository.instance

    /**
     * Calls createDefaultConfig rather than the singleton directly, so overriding
     * createDefaultConfig also changes this result; getTripsRepository and getMbpHelper follow the
     * same pattern.
     */
    open fun getAccountRepository(): AccountRepository = createDefaultConfig()

    open fun getLocalRepository(): CombinedTracker {
        return localRepository
    }

    /**
     * Returns the field, not getLocalRepository(), so overriding getLocalRepository leaves
     * getAnalytics unchanged.
     */
    open fun getAnalytics(): CombinedTracker = localRepository

    open fun getStatusStore(): StatusRepository = statusStore

    open fun getSessionManager(): BookingRepository = BookingRepository.getInstance()

    open fun getTripsRepository(): BookingRepository = getSessionManager()

    /** Hook for a failed boarding-pass download; nothing to do by default. */
    open fun onMbpDownloadFailed() {}

    /** Ghost boarding passes (stored for other passengers of the booking) are shown. */
    open fun isGhostMbpSupported(): Boolean = true

    open fun getStorageHelper(): StorageHelper = storageHelper

    open fun createWebViewClient(context: Context): WebViewCallbacks = WebViewCallbacks()

    open fun createRequestFactory(): BaggageStatusRepositoryBase = BaggageStatusNetworkRepository()

    open fun getRemoteRepository(): ScreenTracker = remoteRepository

    open fun createPlatform(): MBPHelper = MBPHelper.instance

    open fun getMbpHelper(): MBPHelper = createPlatform()

    open fun getCacheManager(): TeaserRepository = cacheManager
}
