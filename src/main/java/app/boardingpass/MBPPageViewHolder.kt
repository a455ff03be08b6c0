/*
 * Shows one mobile boarding pass in a WebView. Assigning `mbp` calls `bindView`, which decodes the
 * pass's Base64 HTML off the main thread and loads it into the page. The WebView client set up in
 * `init` routes links: paths containing "passbook" load in place, and the custom scheme opens
 * fullscreen or share. Other links go to `NotificationAction`, then to external handling, then to
 * a `WebViewActivity`. After each page load, `showDigitalId` decrypts the stored ID photo and QR
 * and passes them to the page's script, and a rating prompt may be offered.
 */
package app.boardingpass

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.base.BaseActivity
import app.core.DefaultBaseComponents
import app.core.DownloadHelper
import app.core.SecureStorage
import app.core.isNotNullOrEmpty
import com.jalvalor.android.core.AegeanApp
import com.jalvalor.android.mbp.data.MobileBoardingPass
import com.jalvalor.android.notifications.data.NotificationAction
import com.jalvalor.android.webview.AppWebViewClient
import com.jalvalor.android.webview.WebActionHandler
import com.jalvalor.android.webview.WebFragment
import com.jalvalor.android.webview.WebViewActivity
import com.jalvalor.android.webview.WebViewJSInterface
import kotlin.properties.Delegates
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MBPPageViewHolder(
    itemView: View,
    viewLifecycleOwner: LifecycleOwner,
    private val downloadHelper: DownloadHelper,
    private var showFullMbpClickListener: ((mbp: MobileBoardingPass, initialState: Boolean?) -> Unit)?,
    private val webActionNavigateHandler: WebActionHandler?,
    private val activity: Activity
) : RecyclerView.ViewHolder(itemView), CoroutineScope {


    /**
     * The scope keeps the lifecycle scope's dispatcher but makes this Job the parent, so
     * `cancelChildren` in `bindView` cancels only coroutines launched by this holder.
     */
    private val job = Job()
    override val coroutineContext = viewLifecycleOwner.lifecycleScope.coroutineContext + job

    val webView: WebView = itemView.findViewById(R.id.webview)
    /**
     * Every non-null assignment rebinds, even of the same pass; assigning null leaves the WebView
     * showing its current page.
     */
    var mbp: MobileBoardingPass? by Delegates.observable<MobileBoardingPass?>(null) { _, _, newValue ->
        newValue?.let { bindView(it) }
    }

    //health certificate
    val uploadMessageContainer       : LinearLayout = itemView.findViewById(R.id.upload_message_container)
    /**
     * `MBPPagerAdapter` toggles these messages so that at most one is visible for a given upload
     * state.
     */
    val successStateMessage          : TextView = itemView.findViewById(R.id.success_state_message_mbp)
    val pendingStateMessage          : TextView = itemView.findViewById(R.id.pending_state_message_mbp)
    val deniedStateMessage           : TextView = itemView.findViewById(R.id.denied_state_message_mbp)
    val loadedStateMessage           : TextView = itemView.findViewById(R.id.loaded_state_message_mbp)

    @SuppressLint("SetJavaScriptEnabled")
    private fun bindView(mbp: MobileBoardingPass) {
        // Cancels a decode still running for a previous pass, so a recycled holder cannot load an
        // older pass after a newer one.
        job.cancelChildren()
        launch {
            // Decoding runs on `Dispatchers.Default`; execution resumes on the lifecycle scope's
            // main dispatcher before the WebView is touched.
            val htmlData = withContext(Dispatchers.Default) { getHtmlBytes(mbp) }
            if (htmlData != null) {
                webView.settings?.javaScriptEnabled = true
                webView.settings?.domStorageEnabled = true
                // The HTML is loaded with a fixed http base URL and no history URL; the content
                // itself never comes from the network.
                webView.loadDataWithBaseURL(
                    "http://dummy/",
                    htmlData.toString(Charsets.UTF_8),
                    "text/html",
                    "utf-8",
                    null
                )
                (activity as? BaseActivity)?.let { WebViewJSInterface(webView, it, null) }
            } else {
                // A malformed payload leaves the WebView unchanged and only logs the raw value.
                Log.d(
                    MBPPagerAdapter::class.java.simpleName,
                    "Failed to decode mbp html:" + mbp.html
                )
            }
        }
    }

    /**
     * Returns null instead of throwing when the text is not valid Base64, so `bindView` can log
     * the failure rather than crash.
     */
    private fun getHtmlBytes(mbp: MobileBoardingPass): ByteArray? =
        try {
            Base64.decode(mbp.html, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            null
        }

    init {
        // Shared WebView configuration is applied once per holder, before the client and download
        // listener are installed.
        WebFragment.configureWebView(webView)
        webView.webViewClient = object : AppWebViewClient(itemView.context) {
            init {
                setNavigationHandler(webActionNavigateHandler)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs after every finished load, because the page's `displayDigitalId` function
                // exists only once the HTML is loaded.
                showDigitalId()
                // The rating store is called only when the flag is present; a false value is still
                // passed through.
                mbp?.metaData?.inAppRatingsEnabled?.let { inAppRatingEnabled ->
                    DefaultBaseComponents.notificationStore
                        .maybeShowRating(activity, inAppRatingEnabled)
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                webResourceRequest: WebResourceRequest
            ): Boolean {
                // If the base client handles the request it is consumed; the holder's WebView is
                // passed rather than the `view` argument.
                if (super.shouldOverrideUrlLoading(
                        this@MBPPageViewHolder.webView,
                        webResourceRequest
                    )
                ) return true

                val urlString = webResourceRequest.url.toString()
                // An empty URL is swallowed without navigating.
                if (TextUtils.isEmpty(urlString)) return true
                val uri = Uri.parse(urlString)

                // Returning false lets the WebView load passbook paths itself, so a resulting
                // download reaches the download listener.
                if (uri.path?.contains("passbook") == true) return false
                // For this scheme the host selects the action; an unknown or missing host does
                // nothing but is still consumed by the final `return true`.
                if (uri.scheme == "aegeanapp") {
                    uri.host?.let { host ->
                        when (host) {
                            "fullscreenmbp" -> mbp?.let { mbp -> showFullMbpClickListener?.invoke(mbp, true) }
                            "nativeshare" -> uri.getQueryParameter("content")?.let {
                                shareText(
                                    it
                                )
                            }
                        }
                    }
                } else if (!NotificationAction.handleUri(
                        itemView.context,
                        uri
                    ) && !WebFragment.handleExternalUrl(itemView.context, urlString)
                ) {
                    // Fallback: the URL opens in `WebViewActivity`, with the title passed as a
                    // string resource id rather than as text.
                    val intent = Intent(itemView.context, WebViewActivity::class.java)
                    intent.data = Uri.parse(urlString)
                    intent.putExtra(
                        "title_extra",
                        R.string.app_fragment_mbp_title
                    )
                    itemView.context.startActivity(intent)
                }
                return true
            }
        }
        webView.setDownloadListener(
            fun(
                url: String,
                _: String,
                contentDisposition: String,
                mimetype: String,
                _: Long
            ) {
                // The user agent and content length are ignored; only URL, content disposition and
                // MIME type reach the helper.
                downloadHelper.download(url, contentDisposition, mimetype)
            }
        )
    }

    private fun showDigitalId() {
        // A new `SecureStorage` is built on each page load, using the two alias names shown.
        val secureStorage = SecureStorage(
            AegeanApp.getInstance(),
            "GOV_WALLET_SECRET_KEY_ALIAS",
            "GOV_WALLET_OLD_PREFS_MASTER_KEY_ALIAS"
        )
        // `toString()` on a missing field yields the text "null", so the lookup still runs with
        // that value.
        DefaultBaseComponents.createPlatform().getIdDetailsForPassenger(
            mbp?.metaData?.pnr.toString(),
            mbp?.metaData?.nameFull.toString(),
            mbp?.metaData?.seatNumber.toString(),
            mbp?.metaData?.flightNumber.toString()
        )?.let { storedIdStatusResponse ->
            val photoDecrypted =
                storedIdStatusResponse.id_photo?.let { secureStorage.decrypt(it) }
            val qrDecrypted = storedIdStatusResponse.id_qr?.let { secureStorage.decrypt(it) }
            // Both decrypted values must be non-empty; otherwise nothing is injected and the page
            // keeps its default content.
            if (photoDecrypted.isNotNullOrEmpty() && qrDecrypted.isNotNullOrEmpty()) {
                WebViewJSInterface.evaluateScript(
                    "displayDigitalId('${photoDecrypted}','${qrDecrypted}');",
                    webView
                )
            }
        }
    }

    /**
     * `content64` is Base64 text from the share link's "content" query parameter.
     */
    private fun shareText(content64: String) {
        val text = try {
            String(Base64.decode(content64, Base64.DEFAULT), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            // Malformed Base64 aborts silently, without showing a chooser.
            return
        }
        if (!TextUtils.isEmpty(text)) {
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, text)
            // The flag is set on the inner send intent, not on the chooser intent that is actually
            // started.
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            itemView.context.startActivity(Intent.createChooser(sendIntent, "Share via"))
        }
    }
}
